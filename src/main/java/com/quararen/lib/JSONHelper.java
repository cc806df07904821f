/*
 * Reads typed values from an org.json JSONObject without ever throwing. Each getter returns the
 * caller's default when the object is null, the key is missing, the value is null, or parsing
 * fails. The numeric getters read the value as text through getStringValue and then parse that
 * text.
 */
package com.quararen.lib;

import android.annotation.SuppressLint;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class JSONHelper {

	public static String getStringValue(JSONObject jsonObject, String key, String defaultValue)
	{
		String result = defaultValue;
		try
		{
			Object obj = jsonObject.get(key);
			result =  String.valueOf(obj);
			
			// The check ignores case, so JSONObject.NULL and also the strings "null" or "NULL"
			// fall back to the default.
			if (result.toLowerCase().equals("null"))
			{
				result = defaultValue;
			}
		}
		catch(Exception ex)
		{
			
		}
		return result;
	}

	public static int getIntValue(JSONObject jsonObject, String key, int defaultValue)
	{
		int result = defaultValue;
		try
		{
			// With "" as the inner default, a missing key makes parseInt fail and lands on
			// defaultValue. "12.5" also falls back, because parseInt accepts only whole numbers.
			result = Integer.parseInt(getStringValue(jsonObject, key, ""));
		}
		catch(Exception ex)
		{
		}
		return result;
	}
	
	public static float getFloatValue(JSONObject jsonObject, String key, float defaultValue)
	{
		float result = defaultValue;
		try
		{
			result = Float.parseFloat(getStringValue(jsonObject, key, ""));
		}
		catch(Exception ex)
		{
			
		}
		return result;
	}
	
	public static double getDoubleValue(JSONObject jsonObject, String key, double defaultValue)
	{
		double result = defaultValue;
		try
		{
			result = Double.parseDouble(getStringValue(jsonObject, key, ""));
		}
		catch(Exception ex)
		{
			
		}
		return result;
	}
	
}
