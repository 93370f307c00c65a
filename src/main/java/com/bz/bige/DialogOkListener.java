/*
 * Reports a dialog click to native code as result 1 for dialog id mId, posted on the activity's UI
 * thread.
 */
package com.bz.bige;

import android.content.DialogInterface;
import android.util.Log;

class DialogOkListener implements DialogInterface.OnClickListener
{
	private BigeMain 	mActivity = null;
	/**
	 * Defaults to -1, so the caller must set it before the click.
	 */
	public int 			mId = -1;

	public DialogOkListener(BigeMain activity)
	{
		this.mActivity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id)
	{
		// 확인 결과를 UI 스레드에서 엔진에 전달
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("showMessageBox", "11111111 mId=" + mId);
				// Result 1 marks confirm; DialogCancelListener sends 0.
				bigeJNI.nativeOnClickDialogBox(mId, 1);
			}
		});
	}
}
