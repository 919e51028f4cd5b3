// Stand-in for the Google Mobile Ads SDK, which this project does not ship.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
