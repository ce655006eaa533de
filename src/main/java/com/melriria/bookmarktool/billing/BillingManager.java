/*
 * Builds the donation product list once, in the constructor, by asking the store for "donation_1"
 * and "donation_5". That list then gates purchases: launchPurchase starts a buy flow only for a
 * product whose details were loaded. The flow's result reaches the activity's onActivityResult,
 * which must pass it on to handleActivityResult. A successful purchase stores the current time in
 * the default shared preferences.
 */
package com.melriria.bookmarktool.billing;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.melriria.bookmarktool.purchase.SkuDetails;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.Logger;
import standin.PlayStore;

/**
 * In-app donations of $1 and $5 through the app store's billing service.
 */
public class BillingManager {
    /**
     * Request code that ties the store's result back to handleActivityResult; results carrying any
     * other code are left to the caller.
     */
    private static final int PURCHASE_REQUEST = 10001;

    private final Activity activity;
    /**
     * Stays empty when billing is unsupported, which makes every launchPurchase call throw.
     */
    private final List<SkuDetails> donations = new ArrayList<>();

    /**
     * Reads the donation products from the store; throws when the store's details can't be parsed.
     * With billing unsupported the list stays empty.
     */
    public BillingManager(Activity activity) throws JSONException {
        this.activity = activity;
        String packageName = activity.getPackageName();
        if (PlayStore.isBillingSupported(packageName)) {
            for (String json : PlayStore.getSkuDetails(packageName, Arrays.asList("donation_1", "donation_5"))) {
                donations.add(new SkuDetails("inapp", json));
            }
        }
    }

    /**
     * Starts the purchase of the donation of the given dollars, or throws IllegalStateException when
     * billing can't start.
     */
    public void launchPurchase(Activity activity, int dollars) {
        // Example: 5 gives "donation_5"; an amount with no loaded product, such as 2, finishes the
        // loop and reaches the throw.
        String productId = "donation_" + dollars;
        for (SkuDetails details : donations) {
            if (details.getProductId().equals(productId)) {
                // The activity passed here starts the flow, so its onActivityResult receives the
                // result.
                activity.startActivityForResult(
                        PlayStore.getBuyIntent(activity.getPackageName(), productId), PURCHASE_REQUEST);
                return;
            }
        }
        throw new IllegalStateException("In-app billing can't start for " + productId);
    }

    /**
     * A paid donation starts the 30-day wait before the donate dialog is offered again. Returns whether
     * the result was a purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST) {
            return false;
        }
        // Missing data or a missing response code counts as a cancellation, so only an explicit OK
        // from the store records a donation.
        int response = data == null ? PlayStore.RESPONSE_USER_CANCELED
                : data.getIntExtra(PlayStore.RESPONSE_CODE, PlayStore.RESPONSE_USER_CANCELED);
        if (resultCode == Activity.RESULT_OK && response == PlayStore.RESPONSE_OK) {
            // The stored value is epoch milliseconds from System.currentTimeMillis.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putLong("com.melriria.bookmarktool.donateDays", System.currentTimeMillis()).apply();
            Logger.debug("[handleActivityResult] donation paid.");
        } else {
            Logger.debug("[handleActivityResult] donation not paid, response: %d.", response);
        }
        // Returns true for a failed purchase as well, so the caller knows the result was consumed.
        return true;
    }
}
