// Stand-in for the GeTui push SDK (com.igexin.sdk.PushManager): no push service here.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		// nothing to set up: no push service
	}
}
