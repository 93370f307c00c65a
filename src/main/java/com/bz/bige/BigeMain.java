/*
 * Main game activity: it hands the native engine its Java helpers, holds the screen awake on
 * request, passes lifecycle events on, and asks for confirmation before quitting on Back. onCreate
 * stores this instance in the static bigeMain and gives native code a bzOesRoot, a bzAndroidFile
 * over the assets, the files directory and the package version. Start, stop and destroy go to the
 * store manager when isUseStoreKitActivity is false, start and stop also go to analytics, and
 * native code gets start and stop through glView.queueEvent. The wake lock set up by
 * setIdleTimerDisabled is released on pause and taken again on resume.
 */
package com.bz.bige;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bz.bige.track.bzAnalytics;

import java.io.File;

public class BigeMain extends BigeActivity {
	/**
	 * Set in onCreate from getAssets and passed to initAndroidFile.
	 */
	static AssetManager assetManager = null;
	protected int requestedOrientation	= ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;


	////////////////////////////////////////////////////////////////////////////////////////////////////
	static public BigeMain bigeMain = null;
	/**
	 * Null here; once set, and while isUseStoreKitActivity is false, it sees activity results
	 * first and gets onStart, onStop and onDestroy.
	 */
	static public bzStoreKitManager mStoreKitManager = null;
	static public boolean isUseStoreKitActivity = false;
	private PowerManager.WakeLock mWakeLock = null;
	private bzOesRoot mOesRoot = null;
	protected bzAnalytics mAnalytics =  null;
	/**
	 * Read by initAndroidFile during onCreate, so a subclass must set it before calling this
	 * onCreate.
	 */
	protected boolean useExtensionApk =  false;
	/**
	 * True from onCreate and onResume until onPause.
	 */
	public boolean isRunning = false; 
	
	static public String mainActivityClassName = null;			// BigeMain 대신 사용될 정보
	
	static public int app_icon_id = -1;

	// 현재 GLSurfaceView
	protected GLSurfaceView glView = null;
	
	public void setMainActivityClass(Class<?> clazz) {
		mainActivityClassName = clazz.getName();
	}
	
	public bzOesRoot getOesRoot() {
		return mOesRoot;
	}
	
	protected static bzAndroidFile androidFile = null;
	/**
	 * Also registers the helper with native code; onCreate calls it right after the OES root is
	 * set.
	 */
	protected void initAndroidFile(AssetManager asm) {
		androidFile = new bzAndroidFile(asm, getApplicationContext(), useExtensionApk);
		bigeJNI.nativeSetAndroidFile(androidFile);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i("AppMain", "onCreate()");
		bigeMain = this;
		isRunning = true;
		// Both window settings come before super.onCreate, because requestWindowFeature has to be
		// called before the content view is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		assetManager = this.getAssets();

		mOesRoot = new bzOesRoot(this);
		bigeJNI.nativeSetOesRoot(mOesRoot);
		
		initAndroidFile(assetManager);

		// Creates the files directory if it is missing; if mkdirs fails this is only logged, and
		// the path is still passed to native code.
		File filesDir = getApplicationContext().getFilesDir();
		if (!filesDir.exists()) {
			if (!filesDir.mkdirs()) {
				Log.e("BigeMain", "create " + filesDir.toString() + " fail!");
			}               
		}
	    bigeJNI.nativeSetArchiveDir(filesDir.toString());

		try
		{
		    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		    // versionCode is sent as its decimal text, so 12 becomes "12", next to the versionName
		    // string.
		    bigeJNI.nativeSetVersion("" + info.versionCode);
		    bigeJNI.nativeSetVersionString(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		    Log.e("ERROR", "e="+e.toString());
		}
		
		NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();		// 푸쉬 메세지 클리어
		 
	}

	/**
	 * Set the idleTimer active or not in the native code
	 * @param isIdleDisable true if the idletimer should be disable
	 */
	public void setIdleTimerDisabled( final boolean isIdleDisable ) {
		// Enabling creates and acquires a lock only if none exists, so repeated true calls keep
		// one lock; disabling releases it and drops the reference.
		if (isIdleDisable) {
			if ( mWakeLock == null ) {
				// 켭니다.
				PowerManager powerManager = ( PowerManager )getApplicationContext().getSystemService( POWER_SERVICE );
				mWakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						, "wakelock" );
				
				mWakeLock.acquire();
			}
		} else {
			if ( mWakeLock != null) {
				if ( mWakeLock.isHeld() ) {
					mWakeLock.release();
				}
				mWakeLock = null;
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
	        try {
	            // The lock may be null or not held here; the exception is caught and logged, so
	            // super.onUserLeaveHint still runs.
	            mWakeLock.release();
	        } catch (Exception e) {
	            Log.e("Exception in on menu", "exception on menu");
	        }
	        super.onUserLeaveHint();
	 }
	
	

	@Override
	protected void onPause() {
		Log.i("BigeMain","onPause()");
		isRunning = false;
		super.onPause();
		// The lock object is kept after release so that onResume can acquire it again.
		if(mWakeLock != null) {
			if ( mWakeLock.isHeld() == true) {
				mWakeLock.release();
			}
		}
	}

	@Override
	protected void onResume() {
		Log.i("BigeMain","onResume()");
		isRunning = true;
		super.onResume();
		NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();		// 푸쉬 메세지 클리어
		{
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// When resumed behind the lock screen, a receiver is registered for
			// ACTION_USER_PRESENT and removes itself after unlock.
			if( km.inKeyguardRestrictedInputMode() ) {
				//it is locked
				IntentFilter unlockfilter = new IntentFilter();
				unlockfilter.addAction(Intent.ACTION_USER_PRESENT);
				unlockReceiver = new UnlockReceiver();
				registerReceiver(unlockReceiver, unlockfilter);
			}
		}
		
		if ( mWakeLock != null ) {
			mWakeLock.acquire();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With the store manager in this activity it gets the result first; only results it
		// returns false for reach BigeActivity, which handles the sign-in code.
		if ( isUseStoreKitActivity == false ) {
			if ( mStoreKitManager == null ) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				 if ( mStoreKitManager.onActivityResult(requestCode, resultCode, data) == false ) {
					 super.onActivityResult(requestCode, resultCode, data);
				 }
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onStart() {
		Log.i("BigeMain","onStart()");
		if ( isUseStoreKitActivity == false ) {
			// The store manager is told before the superclass, and the native start is queued
			// after it.
			if ( mStoreKitManager != null ) mStoreKitManager.onStart();
		}
		super.onStart();
		if(mAnalytics !=null) mAnalytics.onStart();
		// queueEvent runs the native call on the GL thread; with no glView the call is skipped.
		if (glView != null) glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				bigeJNI.nativeOnStart();
			}
		});
	}
	@Override
	protected void onRestart() {
		Log.i("BigeMain","onRestart()");
		super.onRestart();
	}
	@Override
	protected void onStop() {
		Log.i("BigeMain","onStop()");
		if ( isUseStoreKitActivity == false ) {
			if ( mStoreKitManager != null ) mStoreKitManager.onStop();
		}
		super.onStop();
		if(mAnalytics != null) mAnalytics.onStop();
		if (glView != null) glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				bigeJNI.nativeOnStop();
			}
		});
	}
	@Override
	public void onDestroy() {
		Log.i("BigeMain","onDestroy()");
		if ( isUseStoreKitActivity == false ) {
			if ( mStoreKitManager != null ) mStoreKitManager.onDestroy();
		}
		// Releases a lock that is still held so it does not outlast the activity.
		if(mWakeLock != null) {
			if ( mWakeLock.isHeld() == true) {
				mWakeLock.release();
			}
		}
		super.onDestroy();
	}

	//--------------------------------------------------------------------------------------------
	public void clickBackButton() {
		
	}
	private boolean isBackTouched = false;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)  {
		int action = event.getAction();
		if ( action == KeyEvent.ACTION_DOWN ) {
			int iKeyCode = event.getKeyCode();
			switch (iKeyCode) {
			case KeyEvent.KEYCODE_BACK: {
				Log.i("BigeMain","BACK pressed");
				if ( isBackTouched == true ) {}
				isBackTouched = true;
				this.clickBackButton();
				
				// The dialog is in Korean only when the country code is exactly "ko"; every other
				// code gets English.
				String countryCode = mOesRoot.getCountryCode();
				
				Log.i("INFO", "back " + isBackTouched + " countryCode = [" + countryCode + "]");
				String[] msgs = new String[4];
				if (countryCode.equals("ko") == true) {
					msgs[0] = "종료하시겠습니까?";
					msgs[1] = "예";
					msgs[2] = "아니오";
					msgs[3] = "종료";
				}
				else {
					msgs[0] = "Will you quit?";
					msgs[1] = "YES";
					msgs[2] = "NO";
					msgs[3] = "QUIT";
				}
				// Yes sends the task to the background, then ends the process through ExitGame; No
				// only clears isBackTouched.
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
				alt_bld.setMessage(msgs[0]);
				alt_bld.setPositiveButton(msgs[1], new DialogInterface.OnClickListener() {
					@Override 
					public void onClick(DialogInterface dialog, int which) {
						isBackTouched = false;
						moveTaskToBack(true);
						BigeMain.this.ExitGame(0);
					}
				});
				alt_bld.setNegativeButton(msgs[2], new DialogInterface.OnClickListener() {
					@Override 
					public void onClick(DialogInterface dialog, int which) {
						isBackTouched = false;
					}
				});
				AlertDialog alert = alt_bld.create();
				alert.setTitle(msgs[3]);
				alert.show();
			} break;
			default: {
				// Only Back is consumed on key down; other keys and every non-down event go to the
				// default dispatch.
				return super.dispatchKeyEvent(event);
			} 
			} 
		}
		else return super.dispatchKeyEvent(event);	
		// Returning true marks Back as handled, so the default Back action that finishes the
		// activity does not run.
		return true;
	}

	public void ExitGame(int exitcode) {		
		// Finishes the activity, then ends the process with System.exit(0), followed by
		// killProcess on its own pid.
		this.finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	// --------------------------------------------------------------------------------------------
	// Unlock signaler
	private UnlockReceiver unlockReceiver = null;
	/**
	 * Registered in onResume only while the keyguard is locked; on the first user-present
	 * broadcast it unregisters itself and nulls the field so it is not unregistered twice.
	 */
	private class UnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				if ( unlockReceiver != null ) {
					unregisterReceiver( unlockReceiver );
					unlockReceiver = null;
				}
			}
		}
	}
	
}
