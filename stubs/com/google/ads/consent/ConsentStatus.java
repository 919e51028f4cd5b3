// Stand-in for the Google Mobile Ads Consent SDK, which this project does not ship.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
