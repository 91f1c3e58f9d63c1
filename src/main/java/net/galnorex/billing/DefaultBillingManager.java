/*
 * Two static flags hold what is known of the store for the whole process, and
 * notifyPurchaseComplete turns a store sku into the engine's purchase events by searching the
 * items the game sells.
 */
package net.galnorex.billing;

import android.app.Activity;

import net.galnorex.jni.NativeBridge;

/**
 * The store-independent part of billing: what is known of the store, and what the engine is told.
 */
public class DefaultBillingManager
{
	public static boolean isBillingDataAcquired = false;
	public static boolean isBillingSupported = false;

	/**
	 * Tells the engine which item was bought (event 5), or that a purchase failed (event 6) when the sku is
	 * not one the game sells.
	 */
	protected void notifyPurchaseComplete(Activity activity, String sku)
	{
		for(DefaultBillingResources.PURCHASABLE_ITEM item : DefaultBillingResources.PURCHASABLE_ITEM.values())
		{
			// A null or unknown sku matches no item and falls through to event 6;
			// large_energy_pack stops the loop at ordinal 2 and sends event 5 with 2.
			if(item.sku.equals(sku))
			{
				NativeBridge.eventCallback(5, item.ordinal());
				return;
			}
		}
		NativeBridge.eventCallback(6);
	}
}
