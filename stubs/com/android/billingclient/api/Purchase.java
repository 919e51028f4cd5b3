// Stand-in for the Google Play Billing Library, which this project does not ship.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final JSONObject info;
    boolean acknowledged;

    // Reads "productId", "purchaseToken" and "acknowledged" from the purchase JSON.
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        info = new JSONObject(jsonPurchaseInfo);
        acknowledged = info.optBoolean("acknowledged", true);
    }

    public List<String> getProducts() {
        return Collections.singletonList(info.optString("productId"));
    }

    public String getPurchaseToken() {
        return info.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
