package com.quararen.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class AppConfig
{
	public static String ITEMOBJECT_KEY = "ItemObject";

	/**
	 * 获得设置实例
	 * 
	 * @param context
	 * @return
	 */
	private static SharedPreferences GetSettings(Context context)
	{
		return context.getSharedPreferences("MRCC", Context.MODE_PRIVATE);
	}

	/**
	 * 获取对应键的字符串值。
	 * 
	 * @param context
	 * @param key
	 *            获取key。
	 * @param defValue
	 *            默认值。
	 * @return 返回key对应的value。
	 */
	public static String GetValueByKey(Context context, String key, String defValue)
	{
		String value = "";
		try
		{
			value = GetSettings(context).getString(key, defValue);
		}
		catch (Exception e)
		{
			value = defValue;
		}
		return value;
	}

	/**
	 * 获取对应键的long型值。
	 * 
	 * @param context
	 * @param key
	 *            获取key。
	 * @param defValue
	 *            默认值。
	 * @return 返回key对应的value。
	 */
	public static long GetValueByKey(Context context, String key, long defValue)
	{
		long value = 0L;
		try
		{
			value = GetSettings(context).getLong(key, defValue);
		}
		catch (Exception e)
		{
			value = defValue;
		}
		return value;
	}

	/**
	 * 获取对应键的object对象。
	 * 
	 * @param context
	 * @param key
	 *            获取的key。
	 * @return 返回key对应的object对象。
	 */
	public static Object GetObjectByKey(Context context, String key)
	{
		Object object = null;
		try
		{
			String strObj = GetSettings(context).getString(key, "");
			if (strObj != null && strObj.equals("") == false)
			{
				object = DeSerialization(strObj);
			}
		}
		catch (Exception e)
		{
			object = null;
		}
		return object;
	}

	/**
	 * 设置指定键的字符串值
	 * 
	 * @param context
	 * @param key
	 *            设置的key
	 * @param value
	 *            设置的value
	 * @return 返回是否设置成功。
	 */
	public static boolean SetValueByKey(Context context, String key, String value)
	{
		boolean boreturnValue = false;
		try
		{
			SharedPreferences.Editor editor = GetSettings(context).edit();
			editor.putString(key, value);
			editor.commit();
			boreturnValue = true;
		}
		catch (Exception e)
		{
			boreturnValue = false;
		}
		return boreturnValue;
	}

	/**
	 * 设置指定键的long型值
	 * 
	 * @param context
	 * @param key
	 *            设置的key
	 * @param value
	 *            设置的value
	 * @return 返回是否设置成功。
	 */
	public static boolean SetValueByKey(Context context, String key, long value)
	{
		boolean boreturnValue = false;
		try
		{
			SharedPreferences.Editor editor = GetSettings(context).edit();
			editor.putLong(key, value);
			editor.commit();
			boreturnValue = true;
		}
		catch (Exception e)
		{
			boreturnValue = false;
		}
		return boreturnValue;
	}

	/**
	 * 设置指定键的obj值
	 * 
	 * @param context
	 * @param key
	 *            设置的key
	 * @param value
	 *            设置的value
	 * @return 返回是否设置成功。
	 */
	public static boolean SetObjectByKey(Context context, String key, Object value)
	{
		boolean boreturnValue = false;
		try
		{
			if (value == null)
			{
				return boreturnValue;
			}

			String strObject = Serialization(value);
			if (strObject == null || strObject.equals(""))
			{
				return boreturnValue;
			}

			SharedPreferences.Editor editor = GetSettings(context).edit();
			editor.putString(key, strObject);
			editor.commit();
			boreturnValue = true;
		}
		catch (Exception ex)
		{
			boreturnValue = false;
			Log.e("AppConfig.SetObjectByKey", ex.toString());
		}
		return boreturnValue;
	}

	public static String GetValueFromBundle(Bundle bundle, String key, String defValue)
	{
		String result = "";
		try
		{
			if (bundle != null)
			{
				result = bundle.getString(key);
				if (result == null)
				{
					result = defValue;
				}
			}
			else
			{
				result = defValue;
			}
		}
		catch (Exception ex)
		{
			result = defValue;
		}
		return result;
	}

	public static Object getObjectFromBundle(Bundle bundle, String key)
	{
		Object value = null;
		try
		{
			if (bundle != null)
			{
				value = bundle.getSerializable(key);
			}
		}
		catch (Exception e)
		{
		}

		return value;
	}

	/**
	 * 序化对象为String型
	 * 
	 * @param obj
	 * @return String
	 */
	public static String Serialization(Object obj) throws IOException
	{
		String serStr = "";
		try
		{
			// 创建字节输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// 创建对象输出流,并封装字节流
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			// 将对象写入字节流
			oos.writeObject(obj);

			// 将字节流按ISO-8859-1转成字符串，再做URL编码
			serStr = baos.toString("ISO-8859-1");

			serStr = URLEncoder.encode(serStr, "UTF-8");

			oos.close();
			baos.close();
		}
		catch (Exception e)
		{
			serStr = "";
		}
		return serStr;
	}

	/**
	 * 反序列化对象
	 * 
	 * @param serStr
	 * @return Object
	 */
	public static Object DeSerialization(String serStr) throws IOException, ClassNotFoundException
	{
		Object obj = null;
		try
		{

			// 反序列化
			String redStr = URLDecoder.decode(serStr, "UTF-8");
			ByteArrayInputStream bais = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
			ObjectInputStream ois = new ObjectInputStream(bais);

			obj = ois.readObject();

			ois.close();
			bais.close();
		}
		catch (Exception e)
		{
		}
		return obj;
	}

}
