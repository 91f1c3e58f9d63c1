/*
 * Drives sign-in to Google Play games services through one GamesClient and reports connect and
 * disconnect events to native code through NativeBridge. onCreate must build the client before
 * anything else; onStart then connects unless a resolution activity is pending, and onStop
 * disconnects. A failed connection that has a resolution launches it, and the outcome returns
 * through onActivityResult, which either reconnects or gives up. Two flags hold requests made
 * while offline (open achievements, user sign-in): onConnected carries them out, and a failure
 * clears them and shows a toast only if one was set. showAchievements, unlocks, signIn and signOut
 * all run their work on the UI thread.
 */
package net.galnorex.evolution;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;

import net.galnorex.jni.NativeBridge;

public class GameServicesManager implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
	/**
	 * Request code for the resolution activity; onActivityResult acts only on this code.
	 */
	private static final int RC_RESOLVE = 9001;
	private enum STATE { DISCONNECTED, CONNECTING, CONNECTED };
	private GamesClient gamesClient;
	private Activity activity;
	/**
	 * Request code for activities whose result is ignored, such as the achievements screen and the
	 * error dialog, since onActivityResult reacts only to RC_RESOLVE.
	 */
	private static final int RC_UNUSED = 9002;
	/**
	 * True while a resolution activity is open, so onStart does not start a second connect before
	 * its result arrives.
	 */
	private boolean mExpectingResolution;
	/**
	 * Pending user requests; they are set by showAchievements and signIn and cleared on connection
	 * or on a reported failure.
	 */
	private volatile boolean requestedShowAchievements;
	private volatile boolean isUserInitiatedSignIn;
	/**
	 * Read only in onActivityResult, where it decides whether a resolution result is still wanted.
	 */
	STATE state;
	
	public GameServicesManager(Activity activity)
	{
		this.gamesClient = null;
		mExpectingResolution = false;
		requestedShowAchievements = false;
		isUserInitiatedSignIn = false;
		state = STATE.DISCONNECTED;
		
		this.activity = activity;
	}
	
	public void onActivityResult(int requestCode, int responseCode, Intent intent) 
	{
		if(requestCode == RC_RESOLVE) 
		{
			mExpectingResolution = false;
			// A result that arrives when no connect attempt is in progress is dropped.
			if(state == STATE.CONNECTING) {
				boolean isSuccess = true;
				
				if(responseCode == Activity.RESULT_OK) 
				{
					connect();
				}
				else if(responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) 
				{
					connect();
				}
				else if(responseCode == Activity.RESULT_CANCELED)
				{
					// Cancelling the resolution ends the attempt and sets state to DISCONNECTED.
					disconnect();
					isSuccess = false;
				}
				else
				{
					isSuccess = false;
				}
				
				if(!isSuccess)
				{
					// Only a user request produces a toast, so a failed automatic connect from
					// onStart stays silent.
					if(requestedShowAchievements || isUserInitiatedSignIn)
					{
						requestedShowAchievements = false;
						isUserInitiatedSignIn = false;
						toastMessage(R.string.games_services_could_not_connect);
					}
				}
			}
		}
	}
	
	private void connect()
	{
		try
		{
			// Skipped while a connection exists or is under way, so repeated calls do not start
			// parallel attempts.
			if(!gamesClient.isConnected() && !gamesClient.isConnecting()) 
			{
				// Play services must be present and current before connecting; otherwise the
				// library's error dialog is shown, or a generic toast if it offers none.
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
				if(errorCode == ConnectionResult.SUCCESS) 
				{
					state = STATE.CONNECTING;
					gamesClient.connect();
				}
				else
				{
					Dialog d = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, RC_UNUSED);
					if(d != null)
					{
						d.show();
					}
					else
					{
						toastMessage(R.string.games_services_could_not_connect_generic);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void disconnect()
	{
		try {
			gamesClient.disconnect();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set even when the disconnect call threw.
		state = STATE.DISCONNECTED;
	}
	
	/**
	 * Registers this object as both the connection and the failure listener, so the callbacks
	 * below receive the client's events.
	 */
	public void onCreate()
	{
		String scopes[] = new String[] { Scopes.GAMES };
		gamesClient = new GamesClient.Builder(activity, this, this)
		.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
		.setScopes(scopes).setShowConnectingPopup(true)
		.create();
	}
	
	public void onStart()
	{
		if(gamesClient != null && !mExpectingResolution) 
		{
			connect();
		}
	}
	
	public void onStop()
	{
		// Unlike disconnect(), this leaves state unchanged.
		if(gamesClient != null && gamesClient.isConnected()) 
		{
			gamesClient.disconnect();
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		if(result.hasResolution()) 
		{
			try {
				// Set before launching, because the app's onStart runs again when the resolution
				// activity closes.
				mExpectingResolution = true;
				result.startResolutionForResult(activity, RC_RESOLVE);
			} catch (IntentSender.SendIntentException e) {
				connect();
				e.printStackTrace();
			}
		}
		else
		{
			// Both branches mark the attempt over; only a user request also clears the flags and
			// shows a toast.
			if(requestedShowAchievements || isUserInitiatedSignIn)
			{
				state = STATE.DISCONNECTED;
				requestedShowAchievements = false;
				isUserInitiatedSignIn = false;
				toastMessage(R.string.games_services_could_not_connect);
			}
			else
			{
				state = STATE.DISCONNECTED;
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		state = STATE.CONNECTED;
		// Games services connected event
		NativeBridge.eventCallback(100);
		// Opens an achievements screen that showAchievements deferred while offline.
		if(requestedShowAchievements)
		{
			requestedShowAchievements = false;
			activity.startActivityForResult(gamesClient.getAchievementsIntent(), RC_UNUSED);
		}

		if(isUserInitiatedSignIn)
		{
			// Cleared so that a later automatic failure does not show a toast.
			isUserInitiatedSignIn = false;
		}
	}
	
    /**
     * Posts to the UI thread so callers on any thread can use it.
     */
    private void toastMessage(final int messageId)
    {
    	activity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
				Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    		}
    	});
    }

	@Override
	public void onDisconnected()
	{
		state = STATE.DISCONNECTED;
		// Games services disconnected event
		NativeBridge.eventCallback(101);
	}
	
	public void showAchievements()
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					// When offline, it records the request and connects, and onConnected opens the
					// screen.
					if(gamesClient.isConnected())
					{
						activity.startActivityForResult(gamesClient.getAchievementsIntent(), RC_UNUSED);
					}
					else
					{
						requestedShowAchievements = true;
						connect();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
		});
	}
	
	public void onAchievementCompleted(final AbstractEvolution.ACHIEVEMENT achievement)
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					// Unlocks made while offline are dropped, not queued.
					if(gamesClient.isConnected())
					{
						String achievementKey = getAchievementId(achievement);
						gamesClient.unlockAchievement(achievementKey);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Maps an era achievement to the string resource that holds its id, for example
	 * COMPLETED_ERA_3 to achievement_stone_era; an unmapped value leaves key at -1 and returns
	 * null.
	 */
	private String getAchievementId(AbstractEvolution.ACHIEVEMENT achievement)
	{
		String result = null;
		int key = -1;
		switch(achievement)
		{
		case COMPLETED_ERA_1:
			key = R.string.achievement_postapocalyptic_era;
			break;
		case COMPLETED_ERA_2:
			key = R.string.achievement_age_of_ruins;
			break;
		case COMPLETED_ERA_3:
			key = R.string.achievement_stone_era;
			break;
		case COMPLETED_ERA_4:
			key = R.string.achievement_oasis_era;
			break;
		case COMPLETED_ERA_5:
			key = R.string.achievement_volcanic_age;
			break;
		case COMPLETED_ERA_6:
			key = R.string.achievement_woodland_era;
			break;
		case COMPLETED_ERA_7:
			key = R.string.achievement_taiga_era;
			break;
		 case COMPLETED_ERA_8:
			key = R.string.achievement_jurassic_era;
			break;
		case COMPLETED_ERA_9:
			key = R.string.achievement_ice_age;
			break;
		case COMPLETED_ERA_10:
			key = R.string.achievement_mythical_era;
			break;
		case COMPLETED_ERA_11:
			key = R.string.achievement_paleolithic_era;
			break;
		case COMPLETED_ERA_12:
			key = R.string.achievement_human_era;
			break;
		}
		
		if(key != -1)
		{
			result = activity.getResources().getString(key);
		}
		
		return result;
	}

	public void signIn(final boolean userInitiated)
	{
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try
				{
					// Set before connect so the failure and connect callbacks see whether the user
					// asked.
					isUserInitiatedSignIn = userInitiated;
					connect();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	public void signOut()
	{
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try
				{
					if(gamesClient != null && gamesClient.isConnected())
					{
						state = STATE.DISCONNECTED;
						gamesClient.signOut();
						disconnect();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
}
