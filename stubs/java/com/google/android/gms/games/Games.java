/*
 * Stand-in for Google Play services' Games (a game service, not had here): the leaderboards keep
 * the best score for each leaderboard id and the achievements the ids unlocked; the intents for
 * their screens carry them. Calls on a client that is not connected throw IllegalStateException.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	public static final class Leaderboards {
		private static final Map<String, Long> sBest = new HashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			Long best = sBest.get(leaderboardId);
			if (best == null || score > best) sBest.put(leaderboardId, score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
					.putExtra("leaderboardId", leaderboardId).putExtra("score", sBest.get(leaderboardId));
		}
	}

	public static final class Achievements {
		private static final ArrayList<String> sUnlocked = new ArrayList<String>();

		public static void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			if (!sUnlocked.contains(id)) sUnlocked.add(id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
					.putStringArrayListExtra("unlocked", new ArrayList<String>(sUnlocked));
		}
	}
}
