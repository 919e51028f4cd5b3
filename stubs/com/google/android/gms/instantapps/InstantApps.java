// Stand-in for the Google Play services Instant Apps API, which this project does not ship.
package com.google.android.gms.instantapps;

import android.app.Activity;
import android.content.Intent;

public final class InstantApps {
    // Starts the given intent instead of showing the store's install dialog.
    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
        activity.startActivity(postInstallIntent);
        return true;
    }
}
