// Stand-in for the Google Mobile Ads SDK, which this project does not ship.
package com.google.android.gms.ads;

public class AdError {
}
