package com.quararen.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.quararen.lib.MD5Util;
import com.quararen.lib.NetworkUtil;
import com.quararen.mrcc.controller.CMRCC_LoginResult;
import com.quararen.mrcc.model.IDeviceAddListener;
import com.quararen.mrcc.model.IDeviceUpdateListener;
import com.quararen.mrcc.model.MRCC_Device;
import com.quararen.mrcc.model.MRCC_DeviceHelper;
import com.quararen.view.SysTabMainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppHelper
{
	public static BaseApplication MyApplication = null; // APP管理器
	public static Context MyContext = null; // 当前Activity
	public static SysTabMainActivity MainActivity = null; // 当前SysTabMainActivity
	public static String PackageName = "";

	public static MRCC_DeviceHelper MyDeviceHelper = null;
	public static CMRCC_LoginResult LoginResult = null;
	public static IDeviceAddListener DeviceAddListener = null;
	public static IDeviceUpdateListener DeviceUpdateListener = null;

	public static String ProjectId = "PRO201607001";
	public static String ServerHost = "cloud.example";
	public static String ServerDefaultIp = "203.0.113.10";// 备用地址
	public static String ServerIp = ""; // 本地IP
	public static String UpdateCheckUrl = "http://update.example/app-smartdoor/update.json";
	public static boolean IsLocalMode = false; // 是否为本地模式，本地模式需先配置好

	/**
	 * 获取网址IP
	 */
	public static String[] ServerArray =
	{ "www.gateway.example" };
	public static Hashtable<String, String> ServerHashtable = new Hashtable<String, String>();

	public static String AppUrlRegDocument = "http://mp.weixin.qq.com/s?__biz=MjM5ODIzNTAxNg==&mid=401710408&idx=1&sn=887491ade772f534608004acaa4860d5&scene=0&previewkey=2iRqS1SNK4sow6omWkWIdMNS9bJajjJKzz%2F0By7ITJA%3D#wechat_redirect"; // 注册手机号的App使用说明URL
	public static String AppUrlGuideDocument = "#"; // 升级[用户指南]的URL
	public static String AppUrlAboutDocument = "#"; // 升级[关于我们]的URL
	public static String AppUrlQQ = "mqqwpa://im/chat?chat_type=wpa&uin=12345678&version=1"; // QQ群
	public static boolean IsLoginFirst = true; // 是否属于首次登陆

	public static String GeTuiClientId = "";

	public static boolean isDevModel = false;
	public static String LastSMSCode = ""; // 最后一次验证码

	public static BaiduMapHelper baiduMapHelper = new BaiduMapHelper(); // 百度地图
	public static BDLocation bdLocation = null; // 百度地图。
	public static String MapSource = "baidu"; // 纬度来源
	public static double Longitude = 0; // 经度
	public static double Latitude = 0; // 纬度
	public static String CityCode = ""; // 百度城市代码
	public static String City = ""; // 百度城市
	public static String Poi = ""; // 位置
	public static String Address = ""; // 地址

	public static boolean AppIsBackground = false; // app是否处于后台
	public static boolean HasAutoCheckUpdate = false; // 是否已经启动自动更新

	public static String[] DeviceTypeWhiteList =
	{ MRCC_Device.DEV_GATE };

	/**
	 * 同步域名IP地，keepalive线程调用
	 */
	public static void startGetServerIpThread(final Context context)
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < ServerArray.length; i++)
				{
					try
					{
						String HostUrl = AppHelper.ServerArray[i];
						String IpUrl = NetworkUtil.GetInetAddress(HostUrl, "");

						if (ServerHashtable.containsKey(HostUrl))
						{
							ServerHashtable.remove(HostUrl);
						}
						ServerHashtable.put(HostUrl, IpUrl);
					}
					catch (Exception ex)
					{

					}
				}
			}
		}

		);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * @Title: getHostIp
	 * @param HostUrl 域名
	 * @return 返回值
	 * @return String 返回类型
	 */
	public static String getHostIp(String HostUrl)
	{
		String IpUrl = "";
		if (ServerHashtable.containsKey(HostUrl))
		{
			IpUrl = ServerHashtable.get(HostUrl);
		}

		return IpUrl;
	}

	/** 升级检测 */
	public static void startCheckUpdate(Context context, boolean onlyCheckVer, MR_AppUpdateServiceListener checkListener)
	{
		MR_AppUpdateService.update(AppHelper.UpdateCheckUrl, context, onlyCheckVer, checkListener);
	}

	/** keepalive线程调用，检测app是否处于后台 */
	public static void startCheckAppIsBackgroundThread(final Context context)
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				while (true)
				{
					try
					{
						AppHelper.AppIsBackground = isBackground(context);
						if (AppHelper.AppIsBackground && AppHelper.MyDeviceHelper != null)
						{
							try
							{
								AppHelper.MyDeviceHelper.closeDeviceConnection();
							}
							catch (Exception ex)
							{
							}
						}

						try
						{
							Thread.sleep(10000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					catch (Exception ex)
					{

					}
				}
			}
		}

		);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * 获取服务器
	 */
	public static String getServer()
	{
		String server = AppHelper.ServerHost;
		if (AppHelper.ServerIp.equals("") == false)
		{
			server = AppHelper.ServerIp;
		}
		return server;
	}

	public static String getRegUrl()
	{
		return "";
	}

	/**
	 * 是否合法设备类型
	 * 
	 * @param deviceType 设备类型
	 * @return 是否
	 */
	public static boolean isValidDeviceType(String deviceType)
	{
		deviceType = deviceType.toLowerCase();

		if (DeviceTypeWhiteList != null)
		{
			for (int i = 0; i < DeviceTypeWhiteList.length; i++)
			{
				if (deviceType.equals(DeviceTypeWhiteList[i].toLowerCase()))
				{
					return true;
				}
			}
		}

		return false;
	}

	public static String getMobileDeviceType()
	{
		return "1";
	}

	public static String getDeviceToken()
	{
		String device_token = AppHelper.GeTuiClientId;

		if (device_token.equals(""))
		{
			device_token = AppConfig.GetValueByKey(AppHelper.MyApplication, "getui_clientid", "unknown");
		}

		return device_token;
	}

	/**
	 * 获取修改用户信息的URL
	 */
	public static String getModifyUserUrl(String userId)
	{
		return "http://" + AppHelper.getServer() + "/index.php/Home/Index/edit/id/" + userId + ".html";
	}

	/** 获取邮件主题 [发送反馈],邮件标题 */
	public static String getMailSubject()
	{
		return "云控App";
	}

	/**
	 * 获取当前程序的名称
	 */
	public static String getAppName(Context context)
	{
		String pName = "Package Name";
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pName = info.applicationInfo.loadLabel(context.getPackageManager()).toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{

		}
		return pName;

	}

	/**
	 * 获取当前程序的版本号
	 * 
	 * @param context 上下文。
	 * @return 返回当前程序的版本号。
	 */

	public static String getVersion(Context context)
	{
		String versionName = "";

		try
		{
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return versionName;

	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getCurrentVersionCode(Context context)
	{
		int version = 0;
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{

		}
		return version;
	}

	/**
	 * 激活一个Activity窗体
	 * 
	 * @param context
	 * @param targetClass
	 */
	public static void ShowActivity(Context context, Class<?> targetClass)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, targetClass);
		context.startActivity(intent);
		if (context instanceof Activity)
		{
			((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	/**
	 * 激活一个Activity窗体
	 * 
	 * @param context
	 * @param targetClass
	 * @param bundle
	 */
	public static void ShowActivity(Context context, Class<?> targetClass, Bundle bundle)
	{
		try
		{

			Intent intent = new Intent(Intent.ACTION_MAIN);
			if (bundle != null)
			{
				intent.putExtras(bundle);
			}
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, targetClass);
			context.startActivity(intent);

			if (context instanceof Activity)
			{
				((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * 启动一个服务
	 * 
	 * @param context
	 * @param targetClass
	 * @param bundle
	 */
	public static void StartService(Context context, Class<?> targetClass, Bundle bundle)
	{

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, targetClass);
		context.startService(intent);

	}

	/**
	 * 弹出一个显示窗口；
	 * 
	 * @param context
	 * @param message
	 *            显示的内容。
	 * @param title
	 *            显示的标题。
	 */
	public static void showDialog(Context context, String message, String title)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		alertDialogBuilder.create().show();

	}

	/**
	 * 弹出一个显示窗口；
	 * 
	 * @param context
	 * @param message
	 *            显示的内容。
	 * @param title
	 *            显示的标题。
	 * @param clickListener
	 *            确定的事件。
	 */
	public static void showDialog(Context context, String message, String title, DialogInterface.OnClickListener clickListener)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton("确定", clickListener);

		alertDialogBuilder.create().show();

	}

	/**
	 * 弹出一个显示窗口，带两个按钮；
	 * 
	 * @param context
	 * @param message
	 *            显示的内容。
	 * @param title
	 *            显示的标题。
	 * @param button1Listener
	 *            第一个按钮的事件。
	 * @param button2Listener
	 *            第二个按钮的事件。
	 */
	public static void showDialog(Context context, String message, String title, String button1Text, DialogInterface.OnClickListener button1Listener, String button2Text,
			DialogInterface.OnClickListener button2Listener)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(button1Text, button1Listener);
		alertDialogBuilder.setNegativeButton(button2Text, button2Listener);
		alertDialogBuilder.create().show();

	}

	/**
	 * 弹出一个单选多菜单。
	 * 
	 * @param context
	 * @param list
	 *            显示列表内容。
	 * @param checkedItem
	 *            预先选择的那一项。-1为不选
	 * @param title
	 *            显示的标题。
	 * @param singleChoiceItemClickListener
	 *            选择菜单项的事件。
	 */
	public static void showSingleChoiceDialog(Context context, String[] list, int checkedItem, String title, DialogInterface.OnClickListener singleChoiceItemClickListener)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setSingleChoiceItems(list, checkedItem, singleChoiceItemClickListener);
		alertDialogBuilder.create().show();

	}

	/**
	 * 打开一个进度条。
	 * 
	 * @param context
	 * @param message
	 *            显示的消息。
	 * @param title
	 *            显示的标题。
	 * @return 返回ProgressDialog实例
	 */
	public static ProgressDialog showProgressDialog(Context context, String message, String title)
	{
		ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		try
		{
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.show();
			progressDialog.setCancelable(false);
		}
		catch (Exception ex)
		{
		}
		return progressDialog;
	}

	/**
	 * 打开一个进度条。
	 * 
	 * @param context
	 * @param message
	 *            显示的消息。
	 * @param title
	 *            显示的标题。
	 * @param onCancleListener
	 *            返回的事件。
	 * @return 返回ProgressDialog实例
	 */
	public static ProgressDialog showProgressDialog(Context context, String message, String title, DialogInterface.OnCancelListener onCancleListener)
	{
		ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));

		try
		{
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.show();
			progressDialog.setCancelable(true);
			// 返回键事件
			progressDialog.setOnCancelListener(onCancleListener);
		}
		catch (Exception ex)
		{
		}
		return progressDialog;

	}

	/**
	 * 隐藏虚拟键盘
	 * 
	 * @param context
	 *            当前的Activity对象。
	 */
	public static void hideKeyboard(Activity context)
	{
		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 过滤【】 ！：字符。
	 * 
	 * @param str
	 *            需要过滤的字符串
	 * @return 过滤后的字符串
	 */
	public static String stringFilter(String str)
	{

		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		String regEx = "[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);

		return m.replaceAll("").trim();

	}

	/**
	 * bitmap转base64字符串。
	 * 
	 * @param bitmap
	 * @return 字符串。
	 */
	public static String bitmapToBase64(Bitmap bitmap)
	{

		String result = null;
		ByteArrayOutputStream baos = null;
		try
		{
			if (bitmap != null)
			{
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (baos != null)
				{
					baos.flush();
					baos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return result;

	}

	/**
	 * base64字符串转化成bitmap。
	 * 
	 * @param base64Str
	 *            base64字符串。
	 * @return
	 */
	public static Bitmap base64ToBitmap(String base64Str)
	{

		byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 生成加密的密码统一使用AppHelper.getPasswordMd5()
	 * 
	 * @param user
	 *            用户名
	 * @param pass
	 *            密码
	 */
	public static String getPasswordMd5(String user, String pass)
	{
		String MD5Password = "";
		try
		{
			MD5Password = MD5Util.getMD5(user + pass, "utf-8").toUpperCase(Locale.ENGLISH);
		}
		catch (Exception e)
		{
			Log.d("getPasswordMd5", e.toString());
		}
		return MD5Password;
	}

	/**
	 * 判断app是否处于后台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isBackground(Context context)
	{
		boolean isBackground = false;

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			if (appProcess.processName.equals(context.getPackageName()))
			{
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					isBackground = true;
				}
				else
				{
					isBackground = false;
				}
				break;
			}
		}

		return isBackground;
	}

	/**
	 * 判断网络是否连接，默认在无网时提示
	 * 
	 * @return
	 */
	public static boolean isConnectionOk()
	{
		boolean isOk = false;
		if (AppHelper.MyApplication != null)
		{
			isOk = NetworkUtil.isNetworkConnected(AppHelper.MyApplication);
		}

		if (isOk == false)
		{
			Toast.makeText(AppHelper.MyApplication, "网络没有连接，请检查网络设置", Toast.LENGTH_LONG).show();
		}

		return isOk;
	}

	/**
	 * 判断网络是否连接，可按需要提示
	 * 
	 * @return
	 */
	public static boolean isConnectionOk(boolean isShowTip)
	{
		boolean isOk = false;
		if (AppHelper.MyApplication != null)
		{
			isOk = NetworkUtil.isNetworkConnected(AppHelper.MyApplication);
		}

		if (isOk == false)
		{
			if (isShowTip)
			{
				Toast.makeText(AppHelper.MyApplication, "网络没有连接，请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}

		return isOk;
	}
}
