/*
 * Runs in-app purchases through IapHandler and reports results to native code as numbered
 * NativeBridge events. The constructor builds the key, starts setup and creates a random payload
 * for this instance. When setup finishes, items the user already owns are looked up and consumed.
 * requestPurchaseInfo fetches a price for every PURCHASABLE_ITEM and sends them as event 4. A
 * purchase is accepted only if its developer payload matches the one sent, and is then consumed; a
 * successful consume calls notifyPurchaseComplete, while a destroy during a pending consume waits
 * until onConsumeFinished.
 */
package net.galnorex.evolution.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.IabResult;
import com.android.vending.billing.IapHandler;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.galnorex.billing.DefaultBillingManager;
import net.galnorex.billing.DefaultBillingResources;
import net.galnorex.jni.NativeBridge;

public class BillingManager extends DefaultBillingManager
    implements
    IapHandler.OnIabSetupFinishedListener,
    IapHandler.OnIabPurchaseFinishedListener,
    IapHandler.OnConsumeFinishedListener
{
    private IapHandler iapHelper = null;
    private Activity activity = null;

    private InventoryDetailsListener inventoryDetailsListener = new InventoryDetailsListener();
    private OwnedInventoryListener ownedInventoryListener = new OwnedInventoryListener();

    private String payload = "";

    /**
     * Lock that keeps the pending-consume flag and the deferred dispose request consistent between
     * destroy and onConsumeFinished.
     */
    private Object consumeDisposeSync = new Object();
    private volatile boolean isPendingConsumeConfirmation = false;
    private volatile boolean requestDispose = false;

    public BillingManager(Activity activity) {
        this.activity = activity;

        // License public key placeholder, stored XOR-encoded with 0x19
        byte[] data0 = {64,86,76,75,70,73,76,91,85,80,90,70,82,92,64};

        int totalSize = data0.length;

        byte[] encryptedData = new byte[totalSize];
        int pos = 0;

        // Copies the single stored segment into one buffer, byte for byte.
        for (int i = 0 ; i < data0.length ; i++) {
            encryptedData[pos++] = data0[i];
        }

        char[] decryptedData = new char[encryptedData.length];

        // Each stored byte is XORed with 0x19 and widened to a char, so the key string has one
        // char per stored byte.
        for (int i = 0 ; i < encryptedData.length ; i++) {
            decryptedData[i] = (char)(encryptedData[i] ^ 0x19);
        }

        String base64EncodedPublicKey = new String(decryptedData);

        iapHelper = new IapHandler(activity, base64EncodedPublicKey);
        iapHelper.startSetup(this);

        // Sixteen random bytes, Base64-encoded without wrapping, give a 24-character payload that
        // goes with every purchase from this instance and is checked on return.
        SecureRandom sr = new SecureRandom();
        byte[] data = new byte[16];
        sr.nextBytes(data);
        payload = Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when there is no helper, for example after dispose, so the caller can
        // handle the result itself.
        if (iapHelper == null) return false;
        return iapHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        synchronized(consumeDisposeSync) {
            // While a consume is in flight, disposal is only flagged here; onConsumeFinished
            // carries it out after reporting the result.
            if (isPendingConsumeConfirmation) requestDispose = true;
            else dispose();
        }
    }

    private void dispose() {
        if (iapHelper != null) {
            try {
                iapHelper.dispose();
            } catch(Exception e) {
                e.printStackTrace();
            }
            // With the helper set to null, later setup, purchase and owned-inventory callbacks
            // return early.
            iapHelper = null;
        }
        requestDispose = false;
    }

    public void requestPurchase(String purchaseableType) {
        if (purchaseableType != null) {
            final String purchaseable = purchaseableType;
            // The purchase flow is launched on the UI thread with request code 100, and its result
            // comes back through handleActivityResult.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    iapHelper.launchPurchaseFlow(activity,
                        purchaseable,
                        100,
                        BillingManager.this,
                        payload
                    );
                }
            });
        }
    }

    public void requestPurchaseInfo() {
        // Prices are fetched only once: the flag is set only after a full price report succeeds.
        if (isBillingDataAcquired) return;

        final List<String> skuList = new ArrayList<String>();
        for(DefaultBillingResources.PURCHASABLE_ITEM item : DefaultBillingResources.PURCHASABLE_ITEM.values()) {
            skuList.add(item.sku);
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                iapHelper.queryInventoryAsync(true, skuList, inventoryDetailsListener);
            }
        });
    }

    public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            System.err.println("IAP: Error connecting.");
        } else {
            // Setup can finish after destroy has already cleared the helper.
            if (iapHelper == null) return;
            isBillingSupported = true;
            // Any owned, unconsumed purchases are consumed, and each one then goes through
            // onConsumeFinished.
            iapHelper.queryInventoryAsync(ownedInventoryListener);
        }
    }

    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // If any of these is missing, event 6 is reported and nothing else happens.
        if (iapHelper == null || result == null || purchase == null) {
            NativeBridge.eventCallback(6);
            return;
        }

        if (result.isFailure()) {
            System.err.println("Error purchasing. ");
            NativeBridge.eventCallback(6);
        } else {

            String p = purchase.getDeveloperPayload();
            if (p == null) {
                NativeBridge.eventCallback(6);
            } else {
                // The payload is trimmed before the exact comparison. A missing or different
                // payload rejects the purchase as event 6.
                p = p.trim();
                if (!p.equals(payload)) {
                    NativeBridge.eventCallback(6);
                } else {
                    // The flag is set and the consume started under the lock, so a concurrent
                    // destroy defers disposal instead of disposing in the middle of a consume.
                    synchronized(consumeDisposeSync) {
                        isPendingConsumeConfirmation = true;
                        iapHelper.consumeAsync(purchase, this);
                    }
                }
            }
        }
    }

    public void onConsumeFinished(Purchase purchase, IabResult result) {
        synchronized(consumeDisposeSync) {
            // Only a successful consume of a non-null purchase notifies completion with its SKU;
            // every other case reports event 6.
            if ((purchase != null) && (result != null)) {
                if (result.isSuccess()) {
                    notifyPurchaseComplete(activity, purchase.getSku());
                    isPendingConsumeConfirmation = false;
                } else {
                    NativeBridge.eventCallback(6);
                }
            } else {
                NativeBridge.eventCallback(6);
            }

            // Carries out a dispose that destroy requested while this consume was pending.
            if (requestDispose) dispose();
        }
    }

    class InventoryDetailsListener implements IapHandler.QueryInventoryFinishedListener {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Any exception skips the report and leaves isBillingDataAcquired false, so a later
            // requestPurchaseInfo tries again.
            try {
                // Slot i holds the price of the enum constant with ordinal i.
                final String[] prices = new String[DefaultBillingResources.PURCHASABLE_ITEM.values().length];
                for (DefaultBillingResources.PURCHASABLE_ITEM item : DefaultBillingResources.PURCHASABLE_ITEM.values()) {
                    prices[item.ordinal()] = inventory.getSkuDetails(item.sku).getPrice();
                    // A null price becomes an empty string, so native code gets one non-null entry
                    // per item; for three items with the middle one missing, the array is {p0, "",
                    // p2}.
                    if (prices[item.ordinal()] == null) {
                        prices[item.ordinal()] = "";
                    }
                }

                NativeBridge.eventCallback(4, prices);
                DefaultBillingManager.isBillingDataAcquired = true;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    class OwnedInventoryListener implements IapHandler.QueryInventoryFinishedListener {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (iapHelper == null) return;
            // A failed or incomplete query is ignored without reporting anything.
            if ((result == null) || (inventory == null) || result.isFailure()) return;

            for (DefaultBillingResources.PURCHASABLE_ITEM item : DefaultBillingResources.PURCHASABLE_ITEM.values()) {
                final Purchase p = inventory.getPurchase(item.sku);
                if (p != null) {
                    // This manager is the listener, so an owned item goes through the same
                    // onConsumeFinished path as a new purchase.
                    iapHelper.consumeAsync(p, BillingManager.this);
                }
            }
        }
    }
}
