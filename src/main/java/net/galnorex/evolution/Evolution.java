/*
 * Play build's activity: it creates the game services and billing managers, forwards start and
 * stop to game services, and gives every activity result to billing first, passing on only the
 * results billing leaves.
 */
package net.galnorex.evolution;

import android.content.Intent;
import android.os.Bundle;

import net.galnorex.evolution.billing.BillingManager;

/**
 * The Google Play build of the game, with Play Games and Play billing.
 */
public class Evolution extends AbstractEvolution
{
	GameServicesManager gameServicesManager;
	BillingManager billingManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gameServicesManager = new GameServicesManager(this);
		gameServicesManager.onCreate();
		billingManager = new BillingManager(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		gameServicesManager.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		gameServicesManager.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// True from handleActivityResult means billing took the result, so neither the superclass
		// nor game services sees it; any other result goes to both.
		if(!billingManager.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
			gameServicesManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Billing is released before the superclass tears the activity down.
		billingManager.destroy();
		super.onDestroy();
	}
}
