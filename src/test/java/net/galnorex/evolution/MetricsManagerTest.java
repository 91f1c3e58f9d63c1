/*
 * Checks what MetricsManager hands to FlurryAgent, whose stub logs each event under its own tag: a
 * plain event by its constant's name, and era and tutorial events with a one-entry parameter map
 * printed as {key=value}.
 */
package net.galnorex.evolution;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetricsManagerTest
{
	@Test
	public void eventsReachFlurryByNameWithTheirParameters()
	{
		MetricsManager.logEvent(MetricsManager.METRICS_EVENT.TUTORIAL_DELETE_COMPLETE);
		MetricsManager.logEraUnlocked(3);
		MetricsManager.logTutorialStepReached(12);

		assertEquals(Arrays.asList("TUTORIAL_DELETE_COMPLETE", "ERA_UNLOCKED {Era=3}", "TUTORIAL_STEP_REACHED {Step=12}"),
			Devices.logs("FlurryAgent"));
	}
}
