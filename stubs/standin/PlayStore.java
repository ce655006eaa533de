/*
 * Stand-in for the Google Play Store app, which these machines lack: its in-app billing service and
 * the version its listing offers. Billing is supported, every purchase answers unpaid and the newest
 * version is the installed one, unless a test's own call sets otherwise. Nothing else sets them.
 */
package standin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class PlayStore {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;

    private static boolean billingSupported = true;
    private static boolean paid;
    private static int newestVersionCode = -1;

    private PlayStore() {}

    /** For a test's own call only. */
    public static void setBillingSupported(boolean supported) {
        billingSupported = supported;
    }

    /** For a test's own call only. */
    public static void setPaid(boolean purchasesPaid) {
        paid = purchasesPaid;
    }

    /** For a test's own call only; -1 lists the installed version. */
    public static void setNewestVersionCode(int versionCode) {
        newestVersionCode = versionCode;
    }

    public static boolean isBillingSupported(String packageName) {
        return billingSupported;
    }

    /** The store's JSON details of each product id. */
    public static List<String> getSkuDetails(String packageName, List<String> productIds) {
        List<String> details = new ArrayList<>();
        for (String productId : productIds) {
            // Holds only productId, type and title, with the id as the title; the store's details
            // also carry price and description.
            details.add("{\"productId\":" + JSONObject.quote(productId) + ",\"type\":\"inapp\",\"title\":"
                    + JSONObject.quote(productId) + "}");
        }
        return details;
    }

    /** The intent that opens the store's purchase screen for a product. */
    public static Intent getBuyIntent(String packageName, String productId) {
        return new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("PACKAGE_NAME", packageName).putExtra("ITEM_ID", productId);
    }

    /** What the purchase screen answers to a buy intent: cancelled, unpaid, unless a test set paid. */
    public static Intent answer(Intent buyIntent) {
        // Even a paid answer carries no purchase data or signature, which the store's billing
        // result adds on success.
        return new Intent().putExtra(RESPONSE_CODE, paid ? RESPONSE_OK : RESPONSE_USER_CANCELED)
                .putExtra("ITEM_ID", buyIntent.getStringExtra("ITEM_ID"));
    }

    /** The newest version code the listing offers. */
    public static int newestVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return newestVersionCode >= 0 ? newestVersionCode
                : context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
