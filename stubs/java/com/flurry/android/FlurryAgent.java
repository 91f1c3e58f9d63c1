// Stand-in for Flurry's analytics SDK, whose servers can't be had here: each event is logged under the tag
// FlurryAgent instead of being sent.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void logEvent(String eventId)
	{
		Log.i(TAG, eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, eventId + " " + parameters);
	}
}
