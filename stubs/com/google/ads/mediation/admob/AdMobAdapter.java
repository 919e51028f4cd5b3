// Stand-in for the Google Mobile Ads SDK, which this project does not ship.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
