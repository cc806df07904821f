/*
 * Wraps one pgLibDevTcp channel to a device reached through a P2P server. P2P_SocketConnect builds
 * the library object, registers the listener, initializes it with the server address and opens the
 * channel under the given ID, which later sends and closes reuse. Incoming data and connection
 * events flow back through the listener to the constructor's P2P_SocketCallback. After
 * P2P_SocketClose the library object is dropped, so sends do nothing until the next connect.
 */
package com.selvovan.Socket;

import android.content.Context;
import android.util.Log;

import com.briletor.android.devtcp.pgLibDevTcp;

public class P2P_Socket {

	private String TAG = "P2P_Socket";
	private Context mctx = null;
	private P2P_SocketCallback callback = null;
	private pgLibDevTcp devTcp = null;
	private String sDevTcpID = null;

	public P2P_Socket(Context context, P2P_SocketCallback p2p_callback) {
		mctx = context;
		callback = p2p_callback;
	}

	public void P2P_SocketConnect(String ID, String p2p_addr) {
		sDevTcpID = ID;
		Log.d(TAG, "P2P_Init ID:" + ID + " P2P_Server:" + p2p_addr);

		devTcp = new pgLibDevTcp();
		devTcp.SetEventListener(eventListener);

		devTcp.Initialize("test", "", p2p_addr, "", 0, mctx);

		devTcp.Open(ID);// 打开DevTcp通道,*****可以在这里发起连接

	}

	public void P2P_SocketSend(byte[] byData) {
		if ((sDevTcpID != null) && (devTcp != null)) {
			if (!devTcp.Send(sDevTcpID, byData)) {
				Log.e(TAG, "pgLibDevTcp.Send fail");
			}

		}
	}

	public void P2P_SocketClose() {
		if (devTcp != null) {
			if (sDevTcpID != null) {
				devTcp.Close(sDevTcpID);
			}

			// Clean DevTcp
			devTcp.Clean();
			devTcp = null;
		}
	}

	private pgLibDevTcp.OnEventListener eventListener = new pgLibDevTcp.OnEventListener() {

		@Override
		public void receiveStr(String sDevTcpID, String sData) {
			if (callback != null) {
				// String data is turned into bytes with the platform default charset so callers
				// see a single receive path.
				callback.receive(sData.getBytes());
			}
		}

		@Override
		public void receive(String sDevTcpID, byte[] byData) {
			if (callback != null) {
				callback.receive(byData);
			}
		}

		@Override
		public void event(String sAction, String sData, String sPeer) {
			Log.w(TAG, "sAction:" + sAction);

			// Only Connect, Disconnect and Offline reach the callback; other actions are just
			// logged.
			if (sAction.equals("Connect")) {
				callback.PG_EVENT_CONNECT();
			} else if (sAction.equals("Disconnect")) {
				callback.PG_EVENT_CLOSE();
			} else if (sAction.equals("Offline")) {
				callback.PG_EVENT_OFFLINE();
			} else if (sAction.equals("Login")) {
			} else if (sAction.equals("Logout")) {
			}
		}
	};
}
