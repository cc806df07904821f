/*
 * Loads the native library named by pgSysCmn.sLibName the first time the class is used, and
 * declares the native entry points. SysGetContext supplies the Context that pgSysCmn uses; the
 * other methods pass audio, video and window events, with their IDs and data buffers, into native
 * code.
 */
package com.briletor.plugin.android;

import android.content.Context;
import android.util.Log;

public class pgSysJNI {
	static {
		Log.d("pgnpp", "pgSysJNI LinName=" + pgSysCmn.sLibName);
		System.loadLibrary(pgSysCmn.sLibName);
	}

	public static native Context SysGetContext(int iFlag);

	public static native void AudioOutOnClose(int iSndID);

	public static native void AudioOutOnOpen(int iSndID);

	public static native void AudioOutOnPlayed(int iSndID);

	public static native void AudioInOnClose(int iSndID);

	public static native void AudioInOnOpen(int iSndID);

	public static native void AudioInOnRecord(int iSndID, byte[] arrData,
			int iLen);

	public static native void VideoInOnOpen(int iVdoID);

	public static native void VideoInOnClose(int iVdoID);

	public static native void VideoInOnCapture(int iVdoID, byte[] arrData,
			int iLen);

	public static native void WndEventProc(int iWndID, int iDw, int iWTotal,
			int iHTotal);

	public static native void WndBoardOnReport(int iWndID, int iKey, int iCode,
			int[] arrData, int iDataLen);
}
