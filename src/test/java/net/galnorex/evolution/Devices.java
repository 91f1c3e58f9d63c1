/*
 * Helpers the Robolectric tests share: two shape what the game finds on the device, the Play
 * services package and a Google account, which the availability check and GamesClient look for,
 * and the rest drain the main looper and read back messages logged under a tag.
 */
package net.galnorex.evolution;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/** The device as the tests set it up, and what the engine stand-in logged. */
final class Devices
{
	static void installPlayServices()
	{
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// The availability check only asks the package manager for this name, so an otherwise
		// empty PackageInfo is enough.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	static void addGoogleAccount()
	{
		// GamesClient connects only when an account of type com.google exists; without one its
		// connect fails with SIGN_IN_REQUIRED.
		Shadows.shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
			.addAccount(new Account("player@example.com", "com.google"));
	}

	/** Runs what waits on the main thread: the stand-ins answer there. */
	static void idle()
	{
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Messages come back in the order they were logged under the tag.
	 */
	static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	static String lastEngineEvent()
	{
		List<String> events = logs("NativeBridge");
		// Null when the engine has been told nothing yet, which tests check with assertNull.
		return events.isEmpty() ? null : events.get(events.size() - 1);
	}
}
