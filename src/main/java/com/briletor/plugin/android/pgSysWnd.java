package com.briletor.plugin.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class pgSysWnd extends SurfaceView {
	private Handler m_Handler = new Handler(Looper.getMainLooper());

	public pgSysWnd(Context ctx) {
		super(ctx);
	}

	// run oRun on the UI thread after iDelay milliseconds
	public boolean PostRunnable(Runnable oRun, int iDelay) {
		return m_Handler.postDelayed(oRun, iDelay);
	}
}
