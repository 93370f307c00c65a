package com.bz.bige;

import android.content.Context;
import android.content.res.AssetManager;

/*
 * 네이티브 엔진이 에셋과 파일을 읽을 때 쓰는 정보.
 * BigeMain 생성시 bigeJNI.nativeSetAndroidFile 로 엔진에 넘긴다.
 */
public class bzAndroidFile {
	public AssetManager mAssetManager = null;
	public Context mContext = null;
	public boolean mUseExtensionApk = false;

	public bzAndroidFile(AssetManager assetManager, Context context, boolean useExtensionApk)
	{
		mAssetManager = assetManager;
		mContext = context;
		mUseExtensionApk = useExtensionApk;
	}
}
