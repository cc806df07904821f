/*
 * Sends every HTTP request through one shared static AsyncHttpClient from android-async-http and
 * logs each URL before sending. The calls return at once, and results arrive later through the
 * handler passed in. The overloads differ only in whether parameters are passed and which handler
 * type is accepted. getClient exposes that same client, so any setting changed on it affects every
 * request.
 */
package com.quararen.lib;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();
	static 
	{
		// Runs once when the class loads, giving every request an 11000 ms timeout.
		client.setTimeout(11000);
	}

	public static void get(String urlString, AsyncHttpResponseHandler res)
	{
	    Log.i("HTTP GET", urlString);
	    client.get(urlString, res);
	}
	public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res)
	{
	    Log.i("HTTP GET", urlString);
	    client.get(urlString, params, res);
	}
	/**
	 * Only the URL is logged; the parameters sent with the request are not.
	 */
	public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res)
	{
	    Log.i("HTTP POST", urlString);
	    client.post(urlString, params, res);
	}
	
	public static void get(String urlString, JsonHttpResponseHandler res)
    {
        Log.i("HTTP GET", urlString);
        client.get(urlString, res);
    }
	public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res)
    {
        Log.i("HTTP GET", urlString);
        client.get(urlString, params, res);
    }
	
	public static void get(String urlString, BinaryHttpResponseHandler res)
    {
        Log.i("HTTP GET", urlString);
        client.get(urlString, res);
    }
	public static AsyncHttpClient getClient()
	{
		return client;
	}

}
