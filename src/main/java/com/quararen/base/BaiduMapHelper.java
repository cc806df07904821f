package com.quararen.base;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位，定位结果写入AppHelper
 */
public class BaiduMapHelper implements BDLocationListener
{
	private LocationClient m_locationClient = null;

	/** 开启定位 */
	public void startBaiduLocation(Context context)
	{
		if (m_locationClient == null)
		{
			m_locationClient = new LocationClient(context);
			m_locationClient.registerLocationListener(this);
		}
		m_locationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location)
	{
		if (location != null)
		{
			AppHelper.bdLocation = location;
			AppHelper.MapSource = "baidu";
			AppHelper.Longitude = location.getLongitude();
			AppHelper.Latitude = location.getLatitude();
			AppHelper.City = location.getCity();
			AppHelper.CityCode = location.getCityCode();
			AppHelper.Address = location.getAddrStr();
			AppHelper.Poi = location.getLocationDescribe();
		}
	}
}
