// Stand-in for the Play Games client, a sign-in service that can't be had here. A connect signs in with a
// Google account on the device and answers later on the main thread: onConnected, or, with no account, a
// failure whose resolution lets the player add one. Unlocked achievements are logged under the tag GamesClient.
package com.google.android.gms.games;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public final class GamesClient
{
	private static final String TAG = "GamesClient";
	private static final String ACCOUNT_TYPE = "com.google";

	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	private GamesClient(Builder builder)
	{
		context = builder.context;
		callbacks = builder.callbacks;
		failedListener = builder.failedListener;
	}

	public void connect()
	{
		connecting = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(!connecting)
				{
					return;
				}
				connecting = false;
				if(AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).length == 0)
				{
					PendingIntent addAccount = PendingIntent.getActivity(context, 0,
						new Intent(Settings.ACTION_ADD_ACCOUNT), PendingIntent.FLAG_IMMUTABLE);
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
				}
				else
				{
					connected = true;
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect()
	{
		connecting = false;
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public boolean isConnecting()
	{
		return connecting;
	}

	public void signOut()
	{
		Log.i(TAG, "signOut");
	}

	/**
	 * Like signOut, this only logs, even while disconnected; the real client throws
	 * IllegalStateException unless connected.
	 */
	public void unlockAchievement(String id)
	{
		Log.i(TAG, "unlockAchievement " + id);
	}

	public Intent getAchievementsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public static final class Builder
	{
		private final Context context;
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener)
		{
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/** The connecting popup belongs to the Play Games service, so its gravity is not kept. */
		public Builder setGravityForPopups(int gravity)
		{
			return this;
		}

		/** Only the games scope is ever asked for. */
		public Builder setScopes(String... scopes)
		{
			return this;
		}

		/**
		 * The flag is dropped and no popup is ever shown, where the real client shows one while
		 * connecting when this is true.
		 */
		public Builder setShowConnectingPopup(boolean showConnectingPopup)
		{
			return this;
		}

		public GamesClient create()
		{
			return new GamesClient(this);
		}
	}
}
