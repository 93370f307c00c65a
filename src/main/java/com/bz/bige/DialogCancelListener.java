/*
 * Reports a dialog click to native code as result 0 for dialog id mId, posted on the activity's UI
 * thread.
 */
package com.bz.bige;

import android.content.DialogInterface;
import android.util.Log;

class DialogCancelListener implements DialogInterface.OnClickListener
{
	private BigeMain 	mActivity = null;
	/**
	 * Defaults to -1, so the caller must set it before the click.
	 */
	public int 			mId = -1;

	public DialogCancelListener(BigeMain activity)
	{
		mActivity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id)
	{
		// 취소 결과를 UI 스레드에서 엔진에 전달
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("showMessageBox", "00000000 mId=" + mId);
				// Result 0 marks cancel; DialogOkListener sends 1.
				bigeJNI.nativeOnClickDialogBox(mId, 0);
			}
		});
	}
}
