// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer): no map engine here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
		// nothing to set up: no map engine
	}
}
