/*
 * Maps each sold item to its store sku; inserting a constant anywhere but the end shifts the
 * ordinals the engine already relies on.
 */
package net.galnorex.billing;

/**
 * The items the game sells. The engine knows them by ordinal, so the order is that of event 4's prices.
 */
public class DefaultBillingResources
{
	public static enum PURCHASABLE_ITEM
	{
		SMALL_ENERGY_PACK("small_energy_pack"),
		MEDIUM_ENERGY_PACK("medium_energy_pack"),
		LARGE_ENERGY_PACK("large_energy_pack");

		public final String sku;

		PURCHASABLE_ITEM(String sku)
		{
			this.sku = sku;
		}
	}
}
