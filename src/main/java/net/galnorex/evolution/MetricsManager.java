/*
 * Static helpers that send analytics events to Flurry, each named after a METRICS_EVENT constant.
 * The era and tutorial helpers attach one numeric parameter as a string.
 */
package net.galnorex.evolution;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class MetricsManager
{
	public static void logEvent(METRICS_EVENT metric)
	{
		// The event name is the constant's name, for example "TUTORIAL_DELETE_COMPLETE".
		FlurryAgent.logEvent(metric.name());
	}
	
	public static void logEraUnlocked(int unlockedEraNumber)
	{
		Map<String,String> params = new HashMap<String,String>();
		// Era 3 is logged as ERA_UNLOCKED with {"Era": "3"}.
		params.put("Era", Integer.toString(unlockedEraNumber));
		FlurryAgent.logEvent(METRICS_EVENT.ERA_UNLOCKED.name(), params);
	}
	
	public static void logTutorialStepReached(int tutorialStep)
	{
		Map<String,String> params = new HashMap<String,String>();
		params.put("Step", Integer.toString(tutorialStep));
		FlurryAgent.logEvent(METRICS_EVENT.TUTORIAL_STEP_REACHED.name(), params);
	}
	
	public static enum METRICS_EVENT
	{
		TUTORIAL_STEP_REACHED,
		TUTORIAL_DELETE_COMPLETE,
		ERA_UNLOCKED
	}
}
