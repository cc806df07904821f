// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient): no positioning service here,
// so start() delivers one unknown BDLocation to the registered listener on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private BDLocationListener listener;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceiveLocation(new BDLocation());
				}
			}
		});
	}
}
