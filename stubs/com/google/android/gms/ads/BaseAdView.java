// Stand-in for the Google Mobile Ads SDK, which this project does not ship.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

// Loads nothing: the view stays blank.
public abstract class BaseAdView extends ViewGroup {
    BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
