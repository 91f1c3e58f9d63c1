// Stand-in for Google Play services' OAuth scope names: only what the game uses.
package com.google.android.gms.common;

public final class Scopes
{
	public static final String GAMES = "https://www.googleapis.com/auth/games";
}
