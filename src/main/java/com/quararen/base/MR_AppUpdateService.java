package com.quararen.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.quararen.lib.HttpUtil;

import org.apache.http.Header;

import java.io.File;

/**
 * 应用版本更新：读取升级信息(AppVersion)，与当前版本号比较，按需提示并下载/打开新版本
 */
public class MR_AppUpdateService
{
	public static void update(String url, final Context context, final boolean onlyCheckVer, final MR_AppUpdateServiceListener listener)
	{
		HttpUtil.get(url, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				AppVersion ver = responseBody == null ? null : AppVersion.parse(new String(responseBody));
				if (ver == null)
				{
					listener.checkUpdateOnError("升级信息格式错误");
				}
				else if (ver.NewVerCode <= AppHelper.getCurrentVersionCode(context))
				{
					listener.onNoUpdate();
				}
				else
				{
					listener.onNeedUpdate();
					if (!onlyCheckVer)
					{
						showUpdateDialog(context, ver);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				listener.checkUpdateOnError(error != null ? error.getMessage() : "HTTP " + statusCode);
			}
		});
	}

	private static void showUpdateDialog(final Context context, final AppVersion ver)
	{
		AppHelper.showDialog(context, ver.UpdateLog, "发现新版本 " + ver.NewVer, "立即更新", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (ver.Action.equals("open"))
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ver.ApkUrl)));
				}
				else
				{
					download(context, ver.ApkUrl);
				}
			}
		}, "以后再说", null);
	}

	/** 下载APK到外部缓存目录后交给安装程序 */
	private static void download(final Context context, String apkUrl)
	{
		final ProgressDialog progressDialog = AppHelper.showProgressDialog(context, "正在下载新版本....", "提示");
		HttpUtil.get(apkUrl, new FileAsyncHttpResponseHandler(new File(context.getExternalCacheDir(), "update.apk"))
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file)
			{
				progressDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, File file)
			{
				progressDialog.dismiss();
				AppHelper.showDialog(context, "下载出错，内容：" + (error != null ? error.getMessage() : "HTTP " + statusCode), "错误");
			}
		});
	}
}
