/*
 * Checks that a launch on a device with Play services and a Google account builds both managers
 * and that the game services sign-in reaches the engine as event 100.
 */
package net.galnorex.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EvolutionTest
{
	@Test
	public void launchCreatesManagersAndSignsInThroughTheEngine()
	{
		// Echoes everything logged to standard output while the test runs.
		ShadowLog.stream = System.out;
		Devices.installPlayServices();
		Devices.addGoogleAccount();

		Evolution evolution = Robolectric.buildActivity(Evolution.class).setup().get();

		assertNotNull(evolution.imageShareHandler);
		assertNotNull(evolution.billingManager);
		assertEquals("event 100", Devices.lastEngineEvent());
	}
}
