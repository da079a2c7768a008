/*
 * Stand-in for the store's billing helper; billing services are not rebuilt here. It answers
 * unpaid: every purchase flow ends with a failed result and no Purchase. Only a test's own call
 * to sellForTests makes it sell. As with the store's helper, launching a purchase before setup
 * has finished throws.
 */
package com.landavan.zampona.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {

    private static boolean selling = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context) {
    }

    /**
     * For tests alone: whether the purchase flows that follow sell.
     */
    public static void sellForTests(boolean sell) {
        selling = sell;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!selling) {
                    listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing is not available"), null);
                    return;
                }
                try {
                    JSONObject json = new JSONObject().put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0);
                    listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Success"),
                            new Purchase(json.toString(), ""));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
