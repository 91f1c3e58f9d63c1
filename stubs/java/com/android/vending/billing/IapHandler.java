// Stand-in for Play billing, which can't be had here. It answers unpaid: a purchase fails unless a test's own
// call has approved purchases. The store's catalogue (sku to price) is empty until a run or a test fills it,
// and nothing is owned until an approved purchase or a test's own call adds it. Answers come later on the
// main thread, and none comes after dispose().
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IapHandler
{
    private static final String TAG = "IapHandler";

    public static final Map<String, String> catalogue = new HashMap<String, String>();
    public static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private static boolean purchasesApproved = false;

    /** Only a test's own call lets purchases succeed. */
    public static void approvePurchases(boolean approved) {
        purchasesApproved = approved;
    }

    /** Kept to check the store's signatures with; never printed. */
    private final String base64PublicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean disposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public IapHandler(Context context, String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Setup always succeeds here, without binding to any billing service; the real helper reports
     * a failure when the device offers no billing.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabResult.RESPONSE_OK));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(owned);
        if (querySkuDetails) {
            for (String sku : moreSkus) {
                if (catalogue.containsKey(sku)) inventory.addSkuDetails(sku, new SkuDetails(catalogue.get(sku)));
            }
        }
        answer(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabResult.RESPONSE_OK), inventory);
            }
        });
    }

    /**
     * The activity and requestCode are ignored and no purchase screen starts; the real helper
     * starts the store's screen and answers through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, final String developerPayload) {
        answer(new Runnable() {
            public void run() {
                if (!purchasesApproved) {
                    listener.onIabPurchaseFinished(new IabResult(IabResult.RESPONSE_USER_CANCELED), null);
                    return;
                }
                Purchase purchase = new Purchase(sku, developerPayload);
                owned.put(sku, purchase);
                listener.onIabPurchaseFinished(new IabResult(IabResult.RESPONSE_OK), purchase);
            }
        });
    }

    /**
     * Consuming always succeeds and only removes the sku from owned; the real call goes to the
     * store and can fail.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        answer(new Runnable() {
            public void run() {
                owned.remove(purchase.getSku());
                listener.onConsumeFinished(purchase, new IabResult(IabResult.RESPONSE_OK));
            }
        });
    }

    /** The purchase flow answers without an activity, so no result is ever this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        Log.i(TAG, "disposed");
    }

    private void answer(final Runnable answer) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (!disposed) answer.run();
            }
        });
    }
}
