/*
 * Checks the game's sign-in, leaderboard and achievement calls through bzOesRoot. It reads the
 * engine's processGameCenterAuth lines, where 0 follows a sign-in and 1 a sign-out or a connection
 * failure. shown() takes the next activity started for result, or null when none was started.
 */
package com.bz.dcs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayGamesTest extends GameTest {
	private ShadowActivity.IntentForResult shown() {
		return shadowOf(game).getNextStartedActivityForResult();
	}

	@Test
	public void signedInPlayerReportsScoresAndSeesTheBest() {
		oes.gcSignIn();
		assertTrue(engine().endsWith("processGameCenterAuth(0)\n"));
		assertTrue(oes.gcIsSignedIn());
		// Of two scores reported, the leaderboard screen (request code 5001) is expected to carry
		// the best one, 1200.
		oes.gcReportScore(1200, "lb_best");
		oes.gcReportScore(900, "lb_best");
		oes.gcShowLeaderboard("lb_best");
		ShadowActivity.IntentForResult leaderboard = shown();
		assertEquals(5001, leaderboard.requestCode);
		assertEquals(1200L, leaderboard.intent.getSerializableExtra("score"));
	}

	@Test
	public void achievementUnlocksOnlyAtFullProgress() {
		oes.gcSignIn();
		idle();
		// Progress of 50 leaves the achievement locked; only 100 unlocks it.
		oes.gcSubmitAchievement("ach_first", 50.0);
		oes.gcShowAchievement();
		assertFalse(shown().intent.getStringArrayListExtra("unlocked").contains("ach_first"));
		oes.gcSubmitAchievement("ach_first", 100.0);
		oes.gcShowAchievement();
		assertTrue(shown().intent.getStringArrayListExtra("unlocked").contains("ach_first"));
	}

	@Test
	public void signOutEndsItAndNothingIsShownWhileSignedOut() {
		oes.gcSignIn();
		idle();
		oes.gcSignOut();
		assertTrue(engine().endsWith("processGameCenterAuth(1)\n"));
		assertFalse(oes.gcIsSignedIn());
		// While the player is signed out, these calls are expected to start nothing, and a stop
		// and start must not sign the player back in.
		oes.gcReportScore(5, "lb_out");
		oes.gcShowLeaderboard("lb_out");
		oes.gcShowAchievement();
		assertNull(shown());
		controller.pause().stop().start();
		assertFalse(engine().endsWith("processGameCenterAuth(0)\n"));
		assertFalse(oes.gcIsSignedIn());
	}

	@Test
	public void connectionFailureIsResolvedAndTheResultConnectsOrExplains() {
		PendingIntent resolution = PendingIntent.getActivity(game, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
		// A failure with a resolution is expected to report 1 and start it with request code 9001;
		// RESULT_OK then connects, and RESULT_CANCELED shows the signin_failure message.
		game.onConnectionFailed(new ConnectionResult(4, resolution));
		assertTrue(engine().endsWith("processGameCenterAuth(1)\n"));
		assertEquals(9001, shadowOf(game).getLastIntentSenderRequest().requestCode);
		shadowOf(game).callOnActivityResult(9001, Activity.RESULT_OK, null);
		assertTrue(engine().endsWith("processGameCenterAuth(0)\n"));

		shadowOf(game).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals(game.getString(R.string.signin_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void stopDisconnectsAndStartConnectsAgainOnceSignInWasAsked() {
		oes.gcSignIn();
		idle();
		// Once sign-in was asked for, stop disconnects so nothing is shown, and start reconnects
		// after the queued work runs.
		controller.pause().stop();
		oes.gcShowAchievement();
		assertNull(shown());
		controller.start();
		idle();
		oes.gcShowAchievement();
		assertNotNull(shown());
	}
}
