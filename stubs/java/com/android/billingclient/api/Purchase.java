// Stand-in for a Play Billing purchase: a JSON record with productId, purchaseToken and purchaseState
// (a PurchaseState value).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The signature is neither kept nor checked, getProducts lists one id, and missing fields read as
 * 0 or empty.
 */
public class Purchase {
    private final String json;
    private final JSONObject parsed;

    public Purchase(String json, String signature) throws JSONException { this(json, new JSONObject(json)); }

    private Purchase(String json, JSONObject parsed) {
        this.json = json;
        this.parsed = parsed;
    }

    static Purchase paid(String sku, String token) {
        JSONObject o = new JSONObject(Map.of("productId", sku, "purchaseToken", token, "purchaseState", PurchaseState.PURCHASED));
        return new Purchase(o.toString(), o);
    }

    public int getPurchaseState() { return parsed.optInt("purchaseState"); }

    public List<String> getProducts() { return List.of(parsed.optString("productId")); }

    public String getPurchaseToken() { return parsed.optString("purchaseToken"); }

    public String getOriginalJson() { return json; }

    public interface PurchaseState {
        int PURCHASED = 1, PENDING = 2;
    }
}
