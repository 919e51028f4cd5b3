// Stand-in for the Google Mobile Ads Consent SDK, which this project does not ship.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// The location is unknown, so the status stays UNKNOWN.
public class ConsentInformation {
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
