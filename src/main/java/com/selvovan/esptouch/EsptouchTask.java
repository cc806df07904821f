package com.selvovan.esptouch;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Esptouch 一键配网: 引导码与数据码以UDP包的长度发往设备端口7001，在18266端口等待设备的11字节应答。
 */
public class EsptouchTask implements IEsptouchTask {

	public static String TargetAddr = "255.255.255.255"; // 配网包的目标地址
	public static int TimeoutMillis = 20000;
	private static final int TARGET_PORT = 7001, LISTEN_PORT = 18266, EXTRA_LEN = 40;
	private static final int[] GUIDE_CODE = { 515, 514, 513, 512 };

	private final byte[] mSsid, mPassword, mBssid = new byte[6];
	private final int mLocalIp;
	private volatile boolean mIsInterrupted = false;
	private IEsptouchListener mListener;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
		Charset utf8 = Charset.forName("UTF-8");
		mSsid = apSsid.getBytes(utf8);
		mPassword = apPassword.getBytes(utf8);
		String hex = apBssid == null ? "" : apBssid.replace(":", "");
		for (int i = 0; i < 6 && 2 * i + 2 <= hex.length(); i++) {
			mBssid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mLocalIp = manager.getConnectionInfo().getIpAddress();
	}

	// 数据: 总长, 密码长, ssid crc, bssid crc, 异或校验, 本机ip, 密码, ssid; 每字节编为三个包长
	private int[] dataCode() {
		int len = 9 + mPassword.length + mSsid.length, x = 0;
		byte[] d = new byte[len];
		d[0] = (byte) len;
		d[1] = (byte) mPassword.length;
		d[2] = (byte) crc8(mSsid);
		d[3] = (byte) crc8(mBssid);
		for (int i = 0; i < 4; i++) {
			d[5 + i] = (byte) (mLocalIp >> (8 * i));
		}
		System.arraycopy(mPassword, 0, d, 9, mPassword.length);
		System.arraycopy(mSsid, 0, d, 9 + mPassword.length, mSsid.length);
		for (byte b : d) {
			x ^= b;
		}
		d[4] = (byte) x;
		int[] code = new int[3 * len];
		for (int i = 0; i < len; i++) {
			int v = d[i] & 0xff, crc = crc8(new byte[] { d[i], (byte) i });
			code[3 * i] = ((crc & 0xf0) | (v >> 4)) + EXTRA_LEN;
			code[3 * i + 1] = 0x100 + i + EXTRA_LEN;
			code[3 * i + 2] = ((crc << 4 & 0xf0) | (v & 0x0f)) + EXTRA_LEN;
		}
		return code;
	}

	public static int crc8(byte[] b) {
		int c = 0;
		for (byte v : b) {
			c ^= v & 0xff;
			for (int i = 0; i < 8; i++) {
				c = (c & 1) != 0 ? (c >>> 1) ^ 0x8c : c >>> 1;
			}
		}
		return c;
	}

	@Override
	public void interrupt() {
		mIsInterrupted = true;
	}

	@Override
	public boolean isCancelled() {
		return mIsInterrupted;
	}

	@Override
	public void setEsptouchListener(IEsptouchListener listener) {
		mListener = listener;
	}

	@Override
	public IEsptouchResult executeForResult() throws RuntimeException {
		return executeForResults(1).get(0);
	}

	// 引导码2秒、数据码4秒交替发送，每包间隔8毫秒，直到收到应答、超时或被中断
	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
		List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
		List<String> bssids = new ArrayList<String>();
		int[] data = dataCode();
		byte[] answer = new byte[11];
		DatagramSocket sender = null, listener = null;
		try {
			sender = new DatagramSocket();
			listener = new DatagramSocket(LISTEN_PORT);
			listener.setSoTimeout(8);
			InetAddress target = InetAddress.getByName(TargetAddr);
			long start = System.currentTimeMillis();
			for (int n = 0; !mIsInterrupted && results.size() < expectTaskResultCount; n++) {
				long t = System.currentTimeMillis() - start;
				if (t > TimeoutMillis) {
					break;
				}
				int len = t % 6000 < 2000 ? GUIDE_CODE[n % 4] : data[n % data.length];
				sender.send(new DatagramPacket(new byte[len], len, target, TARGET_PORT));
				DatagramPacket p = new DatagramPacket(answer, 11);
				try {
					listener.receive(p);
				} catch (SocketTimeoutException e) {
					continue;
				}
				if (p.getLength() != 11 || answer[0] != (byte) (mSsid.length + mPassword.length + 9)) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= 6; i++) {
					sb.append(String.format("%02x", answer[i]));
				}
				if (!bssids.contains(sb.toString())) {
					bssids.add(sb.toString());
					IEsptouchResult r = new EsptouchResult(true, false, sb.toString(),
							InetAddress.getByAddress(Arrays.copyOfRange(answer, 7, 11)));
					results.add(r);
					if (mListener != null) {
						mListener.onEsptouchResultAdded(r);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (sender != null) {
				sender.close();
			}
			if (listener != null) {
				listener.close();
			}
		}
		if (results.isEmpty()) {
			results.add(new EsptouchResult(false, mIsInterrupted, null, null));
		}
		return results;
	}
}
