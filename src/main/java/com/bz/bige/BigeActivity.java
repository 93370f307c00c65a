/*
 * Connects the Cocos2d-x activity to Google Play Games so native game code can sign in, submit
 * scores and achievements, and open the leaderboard or achievement screens. The client is built in
 * onCreate. It is connected by gcSignIn, or in onStart once a sign-in was requested, and
 * disconnected in onStop. Connection results set isSignedIn and are passed to native code through
 * processGameCenterAuth: 0 on connect, 1 on failure or sign-out. A failed connection can start a
 * resolution activity whose result returns in onActivityResult under RC_SIGN_IN.
 */
package com.bz.bige;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bz.dcs.google.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BigeActivity 
extends 
	Cocos2dxActivity 
	implements
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener

{
	final int RC_RESOLVE		= 5000;
	/**
	 * Request code for the leaderboard and achievement screens; onActivityResult does nothing with
	 * their results.
	 */
	final int RC_UNUSED			= 5001;
	/**
	 * onActivityResult acts only on results that carry this code.
	 */
	private static final int RC_SIGN_IN = 9001;
	
	private     boolean 			isSignedIn				= false;
	/**
	 * Stays true while a resolution activity is pending, so failures arriving in that time do not
	 * launch another one.
	 */
	private     boolean 			mResolvingConnectionFailure = false;
	/**
	 * Lets the first failure start a resolution without a sign-in click; it is cleared on that
	 * attempt.
	 */
	private     boolean 			mAutoStartSignInflow    = true;
	private     boolean 			mSignInClicked          = false;
	/**
	 * Set by gcSignIn and cleared by gcSignOut; onStart reconnects only while it is true.
	 */
	private     boolean 			mRequireSigned			= false;

	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 mGoogleApiClient = new GoogleApiClient.Builder(this)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
	        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
	        .build();
		 
	}
	
	public void gcReportScore(int hiscore, String ofId) {
		// While disconnected the score is not sent, and it is neither queued nor retried.
		if ( mGoogleApiClient.isConnected() )
		{	
			Games.Leaderboards.submitScore(mGoogleApiClient, ofId, hiscore);
		}
	}
	
	public void gcShowLeaderboard(String gcId) {
		if ( mGoogleApiClient.isConnected() )
		{	
	    	Intent intent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, gcId);
	    	startActivityForResult(intent, RC_UNUSED);
		}        
	}
	
	public void gcShowAchievement() {
		if ( mGoogleApiClient.isConnected() )
		{	
	    	Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
			startActivityForResult(intent, RC_UNUSED);    	
		}
	}

	public void gcSubmitAchievement(final String identifier, double percentComplete) {
		// Only full completion unlocks, so 99.9 does nothing; no partial progress is reported.
		if ( mGoogleApiClient.isConnected() && percentComplete >= 100.0)
		{	
			Games.Achievements.unlock(mGoogleApiClient, identifier);
		}
	}
		
	public void gcSignIn()
	{
		mRequireSigned = true;
		mSignInClicked = true;
		mGoogleApiClient.connect();
	}

	public void gcSignOut()
	{
		mSignInClicked = false;
		mRequireSigned = false;
		// Native code hears of sign-out only if a connection had succeeded; otherwise only the
		// flags are cleared.
		if ( isSignedIn() )
		{	   		
			mGoogleApiClient.disconnect();
			isSignedIn = false;
	    	bigeJNI.processGameCenterAuth(1);
		}
	}
	
	public boolean isSignedIn() 
	{
		return isSignedIn;
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
		if ( mRequireSigned )
		{
			mGoogleApiClient.connect();
		}

	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		if ( mGoogleApiClient.isConnected() ) 
		{
			mGoogleApiClient.disconnect();
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	    Log.e("BigeActivity", "onConnectionFailed " + connectionResult.toString());
	    isSignedIn = false;
		// The failure is reported before the pending-resolution check, so native code can get 1
		// several times during one resolution.
		bigeJNI.processGameCenterAuth(1);
	    
	    if (mResolvingConnectionFailure) {
		    return;
		}
		    
		// A resolution runs only after a sign-in click or on the first automatic attempt; both
		// flags are cleared, so later failures only report 1.
		if (mSignInClicked || mAutoStartSignInflow) {
		    mAutoStartSignInflow = false;
		    mSignInClicked = false;
		    mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this,
		    		mGoogleApiClient, connectionResult,
		            RC_SIGN_IN, getString(R.string.signin_other_error));
		 }
	}
	
	
	@Override
	public void onConnected(Bundle bundle) {
	    Log.e("BigeActivity", "onConnected");
	    isSignedIn = true;
		bigeJNI.processGameCenterAuth(0);
	}
	 
	@Override
	public void onConnectionSuspended(int cause) {
		Log.e("BigeActivity", "onConnectionSuspended");
	    // Reconnects at once; isSignedIn keeps its value until onConnected or onConnectionFailed
	    // runs again.
	    mGoogleApiClient.connect();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
	    if (requestCode == RC_SIGN_IN) {
	        mSignInClicked = false;
	        mResolvingConnectionFailure = false;
	        // On success the connect is retried, which leads back to onConnected or
	        // onConnectionFailed; any other response shows an error dialog.
	        if (responseCode == RESULT_OK) {
	            mGoogleApiClient.connect();
	        } else {
	            BaseGameUtils.showActivityResultError(this,
	                    requestCode, responseCode, R.string.signin_failure, R.string.signin_other_error);
	        }
	    }

	}
	 
}
