/*
 * Configures the game's main activity on top of BigeMain and wires its Java services into native
 * code. The static block loads the native library before any bigeJNI call can run. onCreateView
 * builds the GL surface, then hands bigeJNI an analytics bridge and a store manager loaded with
 * the SKUs on sale.
 */
package com.bz.dcs.google;

import android.os.Bundle;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.bz.bige.track.bzAnalytics;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class DungeonCrushSaga extends BigeMain {

    public DungeonCrushSaga()
    {
        super();

        ////for google play
        bzStoreKitManagerAndroid.setPublicyKey("YOUR_GOOGLE_PLAY_LICENSE_PUBLIC_KEY");
        app_icon_id = R.drawable.icon;
        setMainActivityClass(DungeonCrushSaga.class);
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	static 
	{
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	public void clickBackButton(){
		// The native pause is queued on the GL thread, where the renderer runs, rather than run on
		// the UI thread that receives the back press.
		this.runOnGLThread(new Runnable() {
        @Override
        public void run() {
            bigeJNI.nativeOnPause();
        }
		});
    }

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
        // The chooser below asks for 5-6-5 bit RGB, no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // DungeonCrushSaga should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        glView = glSurfaceView;

        // create analytics link with native
        mAnalytics = new bzAnalytics(this, glSurfaceView);
        // Native code keeps this bridge, so its tracking calls reach the EasyTracker methods
        // above.
        bigeJNI.nativeSetAnalytics(mAnalytics);

        isUseStoreKitActivity = false;
               	bzStoreKitManagerAndroid storeKitManager = new bzStoreKitManagerAndroid(this, glSurfaceView);
                // Clearing first leaves exactly these six SKUs registered, and all of them are
                // added before initStoreKit runs.
                storeKitManager.clearAvailableSku();
                storeKitManager.addAvailableSku("dcs.ingot_10");
                storeKitManager.addAvailableSku("dcs.ingot_55");
                storeKitManager.addAvailableSku("dcs.ingot_120");
                storeKitManager.addAvailableSku("dcs.ingot_315");
                storeKitManager.addAvailableSku("dcs.ingot_650");
                storeKitManager.addAvailableSku("dcs.ingot_1400");
                storeKitManager.initStoreKit();

                mStoreKitManager = storeKitManager;
        // Native code gets the manager only after initStoreKit has been called on it.
        bigeJNI.nativeSetStoreKitManager(mStoreKitManager);
        return glSurfaceView;
    }
}
