/*
 * Base for in-app store backends: subclasses supply setup, availability checks, lifecycle hooks
 * and purchase requests, while this class holds the app and GL view and tracks whether the store
 * is initialized.
 */
package com.bz.bige;

import android.content.Intent;
import android.opengl.GLSurfaceView;

public abstract class bzStoreKitManager {

    /**
     * Starts true, so isInitedStoreKit reports ready until something calls
     * setInitedStoreKit(false).
     */
    private boolean mIsInitedStorekit = true;
    protected BigeMain mAppMain;
    protected GLSurfaceView mGLview;

    public bzStoreKitManager(BigeMain appMain, GLSurfaceView glView) {
        mAppMain = appMain;
        mGLview = glView;
    }

    public abstract void initStoreKit();

    public abstract boolean isCanUseStore();

    // lifecycle
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onDestroy();
    public void onResume() {
    }
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false; // InApp did not process
    }

    public void startStoreKit() {}

    public abstract boolean requestPurchase(String productId);
    
    public boolean isInitedStoreKit() {
        return mIsInitedStorekit;
    }

    /**
     * Also pushes the flag to native code, so writing the field directly would leave the native
     * side with the old value.
     */
    public void setInitedStoreKit(boolean isInitedStoreKit) {
        mIsInitedStorekit = isInitedStoreKit;
        bigeJNI.nativeSetInitedStoreKit(isInitedStoreKit);
    }
}
