package com.selvovan.mn828w;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {

	private Context mContext;

	public EspWifiAdminSimple(Context context) {
		mContext = context;
	}

	public String getWifiConnectedSsid() {
		WifiInfo info = getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public String getWifiConnectedBssid() {
		WifiInfo info = getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}

	// 已连接Wi-Fi时返回连接信息，否则为null
	private WifiInfo getConnectionInfo() {
		WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		return info != null && info.getSupplicantState() == SupplicantState.COMPLETED ? info : null;
	}
}
