package com.quararen.base;

import com.quararen.lib.JSONHelper;

import org.json.JSONObject;

public class AppVersion
{
	public String NewVer = "";
	public int NewVerCode = 0;
	public String UpdateLog = "";
	public String ApkUrl = "";
	public String Action = "donwload";// 动作： open 打开网页下载/donwload 直接下载APK

	public static AppVersion parse(String json)
	{
		AppVersion app = null;
		try
		{
			//去掉UTF8前面的BOM
			
			if (json != null && json.startsWith("\uFEFF"))
			{
				json = json.substring(1);
			}

			JSONObject jo = new JSONObject(json);
			if (jo != null)
			{
				app = new AppVersion();
				app.NewVer = JSONHelper.getStringValue(jo, "new_ver", "");
				app.NewVerCode = JSONHelper.getIntValue(jo, "new_ver_code", 0);
				app.UpdateLog = JSONHelper.getStringValue(jo, "update_log", "");
				app.ApkUrl = JSONHelper.getStringValue(jo, "apk_url", "");
				app.Action = JSONHelper.getStringValue(jo, "action", "open");
			}
		}
		catch (Exception ex)
		{
		}

		return app;
	}
}
