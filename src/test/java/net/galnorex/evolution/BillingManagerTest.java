/*
 * Robolectric tests of the Play billing manager against the IapHandler stub, whose catalogue,
 * owned purchases and approval flag are static and shared by all tests. Each test launches the
 * Evolution activity, makes requests, drains the main looper with Devices.idle so the store's
 * posted answers run, and then reads what reached the engine from the NativeBridge log tag. They
 * cover price fetching, paid and unpaid purchases, foreign payloads, purchases left owned at
 * start-up, and destroying the activity while a consume is still pending.
 */
package net.galnorex.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.IabResult;
import com.android.vending.billing.IapHandler;
import com.android.vending.billing.Purchase;

import java.util.Arrays;

import net.galnorex.billing.DefaultBillingManager;
import net.galnorex.evolution.billing.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest
{
	/**
	 * The store's maps and approval flag are static, so without this reset a price, an owned
	 * purchase or approval from one test would carry into the next.
	 */
	@After
	public void closeStore()
	{
		IapHandler.catalogue.clear();
		IapHandler.owned.clear();
		IapHandler.approvePurchases(false);
	}

	private static BillingManager launch()
	{
		// setup() drives the activity through create to resume;
		// purchasesStillOwnedAtStartAreConsumedAndCredited relies on the store's start-up answers
		// having run by the time it returns.
		return Robolectric.buildActivity(Evolution.class).setup().get().billingManager;
	}

	@Test
	public void pricesAreSentOnceInItemOrder()
	{
		// The flag is static: prices are fetched once per process.
		DefaultBillingManager.isBillingDataAcquired = false;
		IapHandler.catalogue.put("small_energy_pack", "$0.99");
		// A null price in the store listing is expected to reach the engine as an empty bracket.
		IapHandler.catalogue.put("medium_energy_pack", null);
		IapHandler.catalogue.put("large_energy_pack", "$4.99");
		BillingManager billing = launch();

		billing.requestPurchaseInfo();
		Devices.idle();
		// The second request finds the prices already fetched and sends nothing, so exactly one
		// event 4 is expected.
		billing.requestPurchaseInfo();
		Devices.idle();

		// The prices appear in PURCHASABLE_ITEM order, small, medium, large, each in brackets,
		// with [] for the null one.
		assertEquals(Arrays.asList("event 4: [$0.99] [] [$4.99]"), Devices.logs("NativeBridge"));
	}

	@Test
	public void unpaidPurchaseFailsAndAnApprovedOneIsConsumedAndCredited()
	{
		BillingManager billing = launch();
		// With purchases not approved the store answers user-cancelled, which the manager reports
		// as event 6.
		billing.requestPurchase("large_energy_pack");
		Devices.idle();
		assertEquals("event 6", Devices.lastEngineEvent());

		IapHandler.approvePurchases(true);
		billing.requestPurchase("large_energy_pack");
		Devices.idle();
		// 2 is LARGE_ENERGY_PACK's ordinal; the empty owned map shows the purchase was consumed as
		// well as credited.
		assertEquals("event 5: 2", Devices.lastEngineEvent());
		assertTrue(IapHandler.owned.isEmpty());
	}

	@Test
	public void foreignPayloadFailsAndNullSkuDoesNothing()
	{
		BillingManager billing = launch();
		// The payload "not ours" is not one the manager sent, so even a successful result is
		// reported as event 6.
		billing.onIabPurchaseFinished(new IabResult(IabResult.RESPONSE_OK), new Purchase("small_energy_pack", "not ours"));
		// A null sku starts no purchase flow and logs nothing, so the only event expected is the
		// one from the line above.
		billing.requestPurchase(null);
		Devices.idle();

		assertEquals(Arrays.asList("event 6"), Devices.logs("NativeBridge"));
	}

	@Test
	public void purchasesStillOwnedAtStartAreConsumedAndCredited()
	{
		// This purchase was already owned before launch; the manager is expected to credit it at
		// start-up despite its payload.
		IapHandler.owned.put("medium_energy_pack", new Purchase("medium_energy_pack", "an earlier payload"));

		launch();

		// 1 is MEDIUM_ENERGY_PACK's ordinal.
		assertEquals(Arrays.asList("event 5: 1"), Devices.logs("NativeBridge"));
		assertTrue(IapHandler.owned.isEmpty());
	}

	@Test
	public void destroyDuringAConsumeDisposesAfterItFinishes()
	{
		IapHandler.approvePurchases(true);
		// Paused and stopped but not destroyed, so the activity's billing manager is still live.
		ActivityController<Evolution> controller = Robolectric.buildActivity(Evolution.class).setup().pause().stop();
		controller.get().billingManager.requestPurchase("small_energy_pack");
		// runOneTask delivers only the approved purchase; the consume it leads to is still queued
		// when destroy() is called below.
		shadowOf(Looper.getMainLooper()).runOneTask();

		controller.destroy();
		Devices.idle();

		assertEquals(Arrays.asList("event 5: 0"), Devices.logs("NativeBridge"));
		// One dispose, and the credit above, show destroy waited for the pending consume instead
		// of dropping its answer, and disposed only once.
		assertEquals(Arrays.asList("disposed"), Devices.logs("IapHandler"));
	}
}
