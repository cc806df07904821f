// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): an unknown position (no location service here).
package com.baidu.location;

public class BDLocation {
	private double latitude = 0;
	private double longitude = 0;
	private String city = "";
	private String cityCode = "";
	private String addr = "";
	private String describe = "";

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddrStr() {
		return addr;
	}

	public String getLocationDescribe() {
		return describe;
	}
}
