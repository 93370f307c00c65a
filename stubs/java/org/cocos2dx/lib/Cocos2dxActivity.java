/*
 * Stand-in for cocos2d-x's Java side, Cocos2dxActivity (shipped with the engine, served by no registry):
 * onCreate makes the GL view with onCreateView() and shows it; runOnGLThread queues on that view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	private Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = onCreateView();
		setContentView(mGLSurfaceView);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(final Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}
}
