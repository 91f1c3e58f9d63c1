/*
 * Base activity for every build: loading the class loads the native evolution library before any
 * instance exists, and each created activity gets its own ImageShareHandler.
 */
package net.galnorex.evolution;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity that every build of the game shares: it loads the engine and handles its screenshots.
 */
public abstract class AbstractEvolution extends Activity
{
	public static enum ACHIEVEMENT
	{
		/**
		 * Ordinals run one below the era number, so COMPLETED_ERA_1 is 0 and COMPLETED_ERA_12 is
		 * 11.
		 */
		COMPLETED_ERA_1,
		COMPLETED_ERA_2,
		COMPLETED_ERA_3,
		COMPLETED_ERA_4,
		COMPLETED_ERA_5,
		COMPLETED_ERA_6,
		COMPLETED_ERA_7,
		COMPLETED_ERA_8,
		COMPLETED_ERA_9,
		COMPLETED_ERA_10,
		COMPLETED_ERA_11,
		COMPLETED_ERA_12
	}

	static
	{
		// Runs once, when the class is first used, so the native code is loaded before any
		// subclass's onCreate; a missing library throws UnsatisfiedLinkError here.
		System.loadLibrary("evolution");
	}

	ImageShareHandler imageShareHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		imageShareHandler = new ImageShareHandler(this);
	}
}
