// Stand-in for Google Play services' availability check: the services are there when their package is
// installed on the device.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil
{
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * Only checks that the package is installed; the library also returns codes for an outdated,
	 * disabled or invalid install.
	 */
	public static int isGooglePlayServicesAvailable(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		if(errorCode != ConnectionResult.SERVICE_MISSING)
		{
			return null;
		}
		return new AlertDialog.Builder(activity)
			.setTitle("Google Play services")
			.setMessage("This game needs Google Play services, which is not installed.")
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
