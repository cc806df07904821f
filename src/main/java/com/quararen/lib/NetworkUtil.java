package com.quararen.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;

public class NetworkUtil
{
	// 域名解析为IP，失败时返回def
	public static String GetInetAddress(String host, String def)
	{
		try
		{
			return InetAddress.getByName(host).getHostAddress();
		}
		catch (Exception ex)
		{
			return def;
		}
	}

	// 网络是否已连接
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
