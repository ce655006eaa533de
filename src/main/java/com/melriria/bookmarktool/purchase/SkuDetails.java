/*
 * Holds an in-app product's details: the constructor keeps the item type and the raw JSON, then
 * reads five string fields from that JSON.
 */
package com.melriria.bookmarktool.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of an in-app product, parsed from its JSON description.
 */
public class SkuDetails {
    String itemType;
    String json;
    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;
        // Malformed JSON makes the constructor throw JSONException, while optString does not throw
        // for a missing key.
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        // Prints the raw JSON exactly as it was given to the constructor.
        return "SkuDetails:" + json;
    }
}
