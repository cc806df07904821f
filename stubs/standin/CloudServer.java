// Stand-in for the smartdoor cloud: the signed web API (GET /webapi/<name>.ashx) and the app update check (update.json + apk), in memory.
package standin;

import com.quararen.base.AppHelper;
import com.quararen.base.BaseWebServiceParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.UUID;

public class CloudServer implements HttpHandler
{
	public static int updateVersionCode = 1;

	private static final List<String> UNSIGNED = Arrays.asList("sign", "return_sign", "map_source", "longitude", "latitude");
	private static final String[] DOOR_KEYS = { "OrderNo", "order_no", "DeviceName", "device_name", "DeviceType", "device_type", "DeviceModel", "device_model",
			"DeviceSn", "device_sn", "WifiGuid", "wifi_guid", "WifiMac", "wifi_mac", "WifiSecretKey", "wifi_secret_key", "WifiXTeaKey", "wifi_xtea_key",
			"WifiAp", "wifi_ap", "WifiApPassword", "wifi_ap_password" };
	private static final List<String> NAMES = Arrays.asList("mrcc_server_ip", "mrcc_account_login", "mrcc_account_reg_with_code", "mrcc_account_change_password",
			"mrcc_account_get", "mrcc_account_save", "mrcc_device_list_by_userid", "mrcc_device_add", "mrcc_device_remove", "mrcc_device_change_name",
			"mrcc_device_share", "mrcc_device_share_list", "mrcc_device_share_remove");
	private static final byte[] APK = { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; // empty zip

	private static class User
	{
		String id, mobile, pwd, name, sex, birthday, session = "";
	}

	private static class Refusal extends RuntimeException
	{
		final String code;

		Refusal(String code, String description)
		{
			super(description);
			this.code = code;
		}
	}

	private final HttpServer m_server;
	private final Map<String, User> m_users = new LinkedHashMap<String, User>();
	private final Map<String, JSONObject> m_doors = new LinkedHashMap<String, JSONObject>();
	private final List<String[]> m_shares = new ArrayList<String[]>(); // ShareId, DeviceId, UserId, ShareTime
	private final JSONObject m_seedDoor;
	private int m_userIds = 1, m_doorIds = 1, m_shareIds = 1;

	private CloudServer() throws IOException
	{
		User a = addUser("13800000001", AppHelper.getPasswordMd5("13800000001", "123456"), "张三", "男", "1990-01-01");
		addUser("13800000002", AppHelper.getPasswordMd5("13800000002", "123456"), "李四", "女", "1992-02-02");
		m_seedDoor = obj("DeviceId", String.valueOf(m_doorIds++), "UserId", a.id, "OrderNo", "00", "DeviceName", "我的卷帘门", "DeviceType", "Motor CTRL",
				"DeviceModel", "1", "WifiSecretKey", DoorController.SECRET, "WifiAp", "", "WifiApPassword", "");
		m_doors.put(m_seedDoor.optString("DeviceId"), m_seedDoor);
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		m_server.createContext("/", this);
		m_server.start();
	}

	public static CloudServer start()
	{
		try
		{
			return new CloudServer();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public int port()
	{
		return m_server.getAddress().getPort();
	}

	public void stop()
	{
		m_server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		byte[] body;
		if (path.equals("/update.json"))
		{
			body = obj("new_ver", "1.0." + updateVersionCode, "new_ver_code", updateVersionCode, "update_log", "版本 1.0." + updateVersionCode + " 更新说明",
					"apk_url", "http://127.0.0.1:" + port() + "/smartdoor.apk", "action", "donwload").toString().getBytes("UTF-8");
		}
		else if (path.equals("/smartdoor.apk"))
		{
			body = APK;
			type = "application/octet-stream";
		}
		else if (path.startsWith("/webapi/") && path.endsWith(".ashx"))
		{
			Map<String, String> p = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null)
				for (String kv : query.split("&"))
				{
					int i = kv.indexOf('=');
					p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			JSONObject answer = obj("Code", "0", "Description", "操作成功", "Result", new JSONObject());
			try
			{
				if (!sign(p).equals(p.get("sign")))
					throw new Refusal("-2", "签名验证失败");
				put(answer, "Result", call(path.substring(8, path.length() - 5), p));
			}
			catch (Refusal r)
			{
				put(answer, "Code", r.code, "Description", r.getMessage());
			}
			body = answer.toString().getBytes("UTF-8");
		}
		else
		{
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The app's own rule (BaseWebServiceParam.GetSign) over the received params, all but UNSIGNED signed. */
	private static String sign(Map<String, String> p)
	{
		ArrayList<BaseWebServiceParam> list = new ArrayList<BaseWebServiceParam>();
		for (Map.Entry<String, String> e : p.entrySet())
			list.add(new BaseWebServiceParam(e.getKey(), e.getValue(), !UNSIGNED.contains(e.getKey())));
		return BaseWebServiceParam.GetSign(list);
	}

	private JSONObject call(String name, Map<String, String> p)
	{
		String mobile = p.get("mobile"), id = p.get("device_id");
		if (!NAMES.contains(name))
			throw new Refusal("-1", "接口不存在：" + name);
		if (name.equals("mrcc_server_ip"))
			return obj("Host", p.get("host"), "Ip", "127.0.0.1");
		if (name.equals("mrcc_account_login"))
		{
			User u = mobile == null ? null : m_users.get(mobile);
			if (u == null || !u.pwd.equals(p.get("password")))
				throw new Refusal("1", "账号或密码错误");
			u.session = UUID.randomUUID().toString().replace("-", "");
			return put(user(u), "SessionId", u.session);
		}
		if (name.equals("mrcc_account_reg_with_code"))
		{
			checkCode(p);
			if (mobile == null || !mobile.matches("1\\d{10}"))
				throw new Refusal("1", "手机号格式不正确");
			if (m_users.containsKey(mobile))
				throw new Refusal("1", "该手机号已注册");
			return user(addUser(mobile, p.get("password"), p.get("realname"), p.get("sex"), ""));
		}
		if (name.equals("mrcc_account_change_password"))
		{
			User u = registered(mobile);
			String old = p.get("old_password");
			if (old == null || old.equals("") || old.equals("null"))
				checkCode(p);
			else if (!u.pwd.equals(AppHelper.getPasswordMd5(mobile, old)))
				throw new Refusal("1", "原密码错误");
			u.pwd = p.get("password");
			return user(u);
		}
		User u = auth(p);
		if (name.equals("mrcc_account_get"))
			return user(registered(mobile));
		if (name.equals("mrcc_account_save"))
		{
			if (!u.mobile.equals(mobile))
				throw new Refusal("1", "只能修改自己的账号");
			u.name = p.get("realname");
			u.sex = p.get("sex");
			u.birthday = p.get("birthday");
			return user(u);
		}
		if (name.equals("mrcc_device_list_by_userid"))
		{
			JSONArray a = new JSONArray();
			for (JSONObject d : m_doors.values())
				if (u.id.equals(d.optString("UserId")) || findShare(d.optString("DeviceId"), u.id, null) != null)
					a.put(door(d));
			return obj("UserId", u.id, "Data", a);
		}
		if (name.equals("mrcc_device_add"))
		{
			JSONObject d = null;
			for (JSONObject o : m_doors.values())
				if (u.id.equals(o.optString("UserId")) && door(o).optString("WifiGuid").equals(p.get("wifi_guid")))
					d = o;
			if (d == null)
				m_doors.put(String.valueOf(m_doorIds), d = obj("DeviceId", String.valueOf(m_doorIds++), "UserId", u.id));
			for (int i = 0; i < DOOR_KEYS.length; i += 2)
				put(d, DOOR_KEYS[i], p.get(DOOR_KEYS[i + 1]));
			return door(d);
		}
		if (name.equals("mrcc_device_remove"))
		{
			String[] s = findShare(id, u.id, null);
			if (s != null)
				m_shares.remove(s);
			else
			{
				own(u, id);
				m_doors.remove(id);
				for (Iterator<String[]> i = m_shares.iterator(); i.hasNext();)
					if (i.next()[1].equals(id))
						i.remove();
			}
			return obj("DeviceId", id);
		}
		JSONObject d = own(u, id);
		if (name.equals("mrcc_device_change_name"))
			return door(put(d, "DeviceName", p.get("device_name")));
		if (name.equals("mrcc_device_share"))
		{
			User to = m_users.get(p.get("to_mobile"));
			if (to == null)
				throw new Refusal("1", "该手机号尚未注册，无法分享");
			if (to == u)
				throw new Refusal("1", "不能分享给自己");
			if (findShare(id, to.id, null) != null)
				throw new Refusal("1", "已经分享给该用户");
			String[] s = { String.valueOf(m_shareIds++), id, to.id, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) };
			m_shares.add(s);
			return obj("DeviceShare", share(s));
		}
		if (name.equals("mrcc_device_share_list"))
		{
			JSONArray a = new JSONArray();
			for (String[] s : m_shares)
				if (s[1].equals(id))
					a.put(share(s));
			return obj("DeviceShareList", a);
		}
		String[] s = findShare(id, null, p.get("share_id")); // mrcc_device_share_remove
		if (s == null)
			throw new Refusal("1", "分享记录不存在");
		m_shares.remove(s);
		return share(s);
	}

	private User addUser(String mobile, String pwd, String name, String sex, String birthday)
	{
		User u = new User();
		u.id = String.valueOf(m_userIds++);
		u.mobile = mobile;
		u.pwd = pwd;
		u.name = name;
		u.sex = sex;
		u.birthday = birthday;
		m_users.put(mobile, u);
		return u;
	}

	private User auth(Map<String, String> p)
	{
		for (User u : m_users.values())
			if (u.id.equals(p.get("user_id")) && u.pwd.equals(p.get("password")))
				return u;
		throw new Refusal("-5", "登录已失效，请重新登录");
	}

	private User registered(String mobile)
	{
		User u = mobile == null ? null : m_users.get(mobile);
		if (u == null)
			throw new Refusal("1", "该手机号未注册");
		return u;
	}

	private static void checkCode(Map<String, String> p)
	{
		String code = p.get("verify_code");
		if (code == null || !code.matches("\\d{4,6}"))
			throw new Refusal("1", "验证码错误");
	}

	private JSONObject own(User u, String id)
	{
		JSONObject d = id == null ? null : m_doors.get(id);
		if (d == null || !u.id.equals(d.optString("UserId")))
			throw new Refusal("1", "设备不存在或无权操作");
		return d;
	}

	private String[] findShare(String deviceId, String userId, String shareId)
	{
		for (String[] s : m_shares)
			if (s[1].equals(deviceId) && (userId == null || s[2].equals(userId)) && (shareId == null || s[0].equals(shareId)))
				return s;
		return null;
	}

	private JSONObject share(String[] s)
	{
		for (User u : m_users.values())
			if (u.id.equals(s[2]))
				return obj("ShareId", s[0], "DeviceId", s[1], "UserId", s[2], "Mobile", u.mobile, "RealName", u.name, "ShareTime", s[3]);
		return obj("ShareId", s[0], "DeviceId", s[1], "UserId", s[2], "ShareTime", s[3]);
	}

	private static JSONObject user(User u)
	{
		return obj("UserId", u.id, "RealName", u.name, "Mobile", u.mobile, "Sex", u.sex, "Birthday", u.birthday);
	}

	private JSONObject door(JSONObject d)
	{
		String p2p = String.valueOf(P2PRelay.port);
		JSONObject o = obj("AppP2PServer", "127.0.0.1", "AppP2PServerPort", p2p, "ModuleP2PServer", "127.0.0.1", "ModuleP2PServerPort", p2p,
				"ModuleUpgradeServer", "127.0.0.1", "ModuleUpgradeServerPort", "11600");
		for (Iterator<String> k = d.keys(); k.hasNext();)
		{
			String key = k.next();
			put(o, key, d.opt(key));
		}
		if (d == m_seedDoor)
			put(o, "DeviceSn", DoorController.GUID, "WifiGuid", DoorController.GUID, "WifiMac", DoorController.MAC, "WifiXTeaKey", DoorController.keyHex());
		return o;
	}

	private static JSONObject obj(Object... kv)
	{
		return put(new JSONObject(), kv);
	}

	private static JSONObject put(JSONObject o, Object... kv)
	{
		try
		{
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}
}
