/*
 * A single static helper that shows a string resource id as a short or long toast for the given
 * activity.
 */
package net.galnorex.evolution;

import android.app.Activity;
import android.widget.Toast;

public class ActivityUtil
{
	/**
	 * Shows the string messageId as a toast, long when isLong is set. Call it on the UI thread.
	 */
	public static void toastMessage(Activity activity, int messageId, boolean isLong)
	{
		Toast.makeText(activity, messageId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
