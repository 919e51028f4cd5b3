// Stand-in for the Google Play Billing Library, which this project does not ship.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
