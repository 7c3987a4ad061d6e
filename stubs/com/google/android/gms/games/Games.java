// Stand-in for Play Games' leaderboards and achievements, a sign-in service that is not rebuilt
// here: each leaderboard's best score is kept in memory by the client, and the screens to show are
// Intents that name what they would show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Scores stay in the client, and the higher always wins, even on a leaderboard that ranks lower
 * scores first.
 */
public final class Games
{
	public static final class Leaderboards
	{
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
			client.bestScores.merge(leaderboardId, score, Math::max);
		}

		// extras: "leaderboard", the id, and "score", its best score when it has one
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
		{
			Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD");
			intent.putExtra("leaderboard", leaderboardId);
			if(client.bestScores.containsKey(leaderboardId))
				intent.putExtra("score", client.bestScores.get(leaderboardId).longValue());
			return intent;
		}
	}

	public static final class Achievements
	{
		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}
}
