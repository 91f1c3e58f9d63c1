/*
 * Robolectric tests of GameServicesManager, driven through the Evolution activity with the
 * GamesClient stub, which connects only when the device has a Google account and otherwise fails
 * with an add-account resolution. Each test sets up the device, launches, then feeds activity
 * results or connection failures by hand, drains the main looper where the client's answers are
 * posted, and checks the resolutions and activities started, the toasts shown and the engine
 * events: 100 for connected and 101 for disconnected. Achievement unlocks and sign-out are read
 * from the GamesClient log tag.
 */
package net.galnorex.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameServicesManagerTest
{
	/**
	 * The request code the manager starts its sign-in resolution with, as
	 * resolutionResultReconnectsOnOkAndReconnectRequired asserts.
	 */
	private static final int RC_RESOLVE = 9001;
	private ActivityController<Evolution> controller;
	private Evolution evolution;
	private GameServicesManager games;

	/** Starts the game on a device with Play services, and a Google account if asked. */
	private void launch(boolean withAccount)
	{
		// Installed before building, since setup already checks availability and connects.
		Devices.installPlayServices();
		if(withAccount)
		{
			Devices.addGoogleAccount();
		}
		controller = Robolectric.buildActivity(Evolution.class).setup();
		evolution = controller.get();
		games = evolution.gameServicesManager;
	}

	@Test
	public void withoutPlayServicesStartShowsTheErrorDialogInsteadOfConnecting()
	{
		// No Play services package here, so the availability check gives SERVICE_MISSING and setup
		// shows its dialog, with no connect and no engine event.
		Robolectric.buildActivity(Evolution.class).setup();

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(Devices.lastEngineEvent());
	}

	@Test
	public void resolutionResultReconnectsOnOkAndReconnectRequired()
	{
		launch(false);
		// With no account, setup's connect fails with SIGN_IN_REQUIRED and the manager starts the
		// add-account resolution.
		ShadowActivity.IntentSenderRequest resolution = shadowOf(evolution).getLastIntentSenderRequest();
		assertEquals(RC_RESOLVE, resolution.requestCode);

		// RESULT_RECONNECT_REQUIRED makes the manager connect again; with still no account that
		// fails and starts a new resolution, a different request object.
		evolution.onActivityResult(RC_RESOLVE, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		Devices.idle();
		assertNotSame(resolution, shadowOf(evolution).getLastIntentSenderRequest());

		Devices.addGoogleAccount();
		// Once an account exists, RESULT_OK reconnects, and the connection reaches the engine as
		// event 100 with no failure toast.
		evolution.onActivityResult(RC_RESOLVE, Activity.RESULT_OK, null);
		Devices.idle();
		assertEquals("event 100", Devices.lastEngineEvent());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void cancelledUserSignInDisconnectsWithAToast()
	{
		launch(false);
		// A sign-in the player asked for; its connect fails and starts a resolution once the
		// looper runs.
		games.signIn(true);
		Devices.idle();
		evolution.onActivityResult(RC_RESOLVE, Activity.RESULT_CANCELED, null);
		assertEquals(evolution.getString(R.string.games_services_could_not_connect), ShadowToast.getTextOfLatestToast());

		Devices.addGoogleAccount();
		// After the cancel, a later RESULT_OK does not reconnect, so the engine hears nothing.
		evolution.onActivityResult(RC_RESOLVE, Activity.RESULT_OK, null);
		Devices.idle();
		assertNull(Devices.lastEngineEvent());
	}

	@Test
	public void userSignInFailureWithoutResolutionToastsOnlyThatOnce()
	{
		launch(true);
		// Signing out disconnects, so signIn(true) connects afresh; the failures below are then
		// fed by hand.
		games.signOut();
		games.signIn(true);
		// SIGN_IN_REQUIRED with a null PendingIntent has no resolution, so the manager can only
		// show the toast.
		games.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
		assertEquals(evolution.getString(R.string.games_services_could_not_connect), ShadowToast.getTextOfLatestToast());

		// The same failure again adds no toast: the toast comes only for the first failure after a
		// sign-in the player asked for.
		games.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void resolutionThatCannotStartRetriesTheConnect()
	{
		launch(true);
		games.signOut();
		// With no account the connect fails with a resolution, and setThrowIntentSenderException
		// makes starting it throw.
		shadowOf(AccountManager.get(evolution)).removeAllAccounts();
		shadowOf(evolution).setThrowIntentSenderException(true);
		games.signIn(true);
		// Clears the logs, so event 100 from the launch cannot satisfy the check below.
		ShadowLog.clear();
		// Runs only the failing connect; the manager answers the thrown exception by connecting
		// again, which is the next queued task.
		shadowOf(Looper.getMainLooper()).runOneTask();

		Devices.addGoogleAccount();
		// The retried connect now finds the account and signs in.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("event 100", Devices.lastEngineEvent());
	}

	@Test
	public void showAchievementsConnectsFirstWhenSignedOut()
	{
		launch(true);
		games.signOut();
		// Signed out, the call first connects, and nothing is started until that connect answers.
		games.showAchievements();
		assertNull(shadowOf(evolution).getNextStartedActivityForResult());

		Devices.idle();
		// 9002 is the request code the achievements screen is started with.
		assertEquals(9002, shadowOf(evolution).getNextStartedActivityForResult().requestCode);
		games.showAchievements();
		// Connected now, the second call starts the screen at once;
		// getNextStartedActivityForResult removes what it returns, so this is a new start.
		assertEquals(9002, shadowOf(evolution).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void completedErasUnlockTheirAchievementsOnlyWhileConnected()
	{
		launch(true);
		List<String> unlocked = new ArrayList<String>();
		for(AbstractEvolution.ACHIEVEMENT era : AbstractEvolution.ACHIEVEMENT.values())
		{
			games.onAchievementCompleted(era);
			// Era ordinal 0 unlocks placeholder_achievement_era_1, so each constant maps to the id
			// numbered one above its ordinal.
			unlocked.add("unlockAchievement placeholder_achievement_era_" + (era.ordinal() + 1));
		}
		assertEquals(unlocked, Devices.logs("GamesClient"));

		// Pausing and stopping disconnects, so the next unlock is skipped and the log stays as it
		// was.
		controller.pause().stop();
		games.onAchievementCompleted(AbstractEvolution.ACHIEVEMENT.COMPLETED_ERA_1);
		assertEquals(unlocked, Devices.logs("GamesClient"));
	}

	@Test
	public void signOutAndDisconnectReachTheClientAndTheEngine()
	{
		launch(true);
		games.signOut();
		games.onAchievementCompleted(AbstractEvolution.ACHIEVEMENT.COMPLETED_ERA_1);
		// Only signOut is logged, because after signing out the unlock is skipped.
		assertEquals(Arrays.asList("signOut"), Devices.logs("GamesClient"));

		// onDisconnected is called by hand; the manager passes it to the engine as event 101.
		games.onDisconnected();
		assertEquals("event 101", Devices.lastEngineEvent());
	}
}
