// Stand-in for Play services' GoogleApiClient, a sign-in service that is not rebuilt here:
// a connect that the player asks for succeeds at once, and the player's best score on each
// leaderboard is kept here, in memory.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient
{
	private boolean connected = false;
	public final Map<String, Long> bestScores = new HashMap<String, Long>();

	public GoogleApiClient(Context context)
	{
	}

	public void connect()
	{
		// Connects at once here; in Play services connect() is asynchronous and reports through
		// callbacks.
		connected = true;
	}

	public boolean isConnected()
	{
		return connected;
	}
}
