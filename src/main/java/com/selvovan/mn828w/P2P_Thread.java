/*
 * Keeps a pgLibDevTcp peer link to one device. P2P_Open stores the device ID, builds and
 * initializes the library object with the given server address, and opens the link; P2P_Send then
 * sends bytes to that same ID. Incoming data and status events arrive at eventListener. It passes
 * payloads to the receive callback set by P2P_Set_Recv_Callback and maps the Connect, Disconnect
 * and Offline actions onto P2P_ThreadCallback. P2P_Close closes the ID and releases the library
 * object. P2P_Send needs P2P_Open to have run first, because devTcp starts as null.
 */
package com.selvovan.mn828w;

import android.content.Context;
import android.util.Log;

import com.briletor.android.devtcp.pgLibDevTcp;

public class P2P_Thread {
	
	
	private String TAG="P2P";
	private Context mctx;
	private P2P_ThreadCallback  callback;
	private pgLibDevTcp devTcp = null;
	private LocalSocket_Callback recv_callback;
	/**
	 * Set by P2P_Open and used as the target of every Send and Close.
	 */
	private String sDevTcpID = null;
	
	//构造函数
	public P2P_Thread(Context context,P2P_ThreadCallback p2p_callback){
		mctx = context;
		callback = p2p_callback;
		recv_callback = null;
	}
	//打开连接到设备的端口
	public void P2P_Open(String ID,String p2p_addr) { 
		sDevTcpID = ID;
		Log.d(TAG, "P2P_Init ID:"+ID+" P2P_Server:"+p2p_addr);
		devTcp = new pgLibDevTcp();
		devTcp.SetEventListener(eventListener);
		devTcp.Initialize("test", "",p2p_addr, "", 0, mctx);
		devTcp.Open(ID);
	};
	//设置接收数据回调类
	public void P2P_Set_Recv_Callback(LocalSocket_Callback callback) { 
		recv_callback = callback;
	};
	//发送数据到服务器信息
	public void P2P_Send(byte[] byData){
		if(!devTcp.Send(sDevTcpID, byData)){
			Log.e(TAG, "pgLibDevTcp.Send fail");
		}
	}
	//P2P服务器关闭
	public void P2P_Close(){
		if (devTcp != null) {
			if (sDevTcpID != null) {
				devTcp.Close(sDevTcpID);
			}
			devTcp.Clean();
			// Clearing the reference makes a second P2P_Close do nothing.
			devTcp = null;
		}
	}
	//通讯过程回调函数类
	private pgLibDevTcp.OnEventListener eventListener = new pgLibDevTcp.OnEventListener() {
		  @Override //收到服务器信息
		  public void receiveStr(String sDevTcpID, String sData) {
			  // Text payloads are converted with the platform default charset, so the receiver
			  // always gets a byte[].
			  if(recv_callback != null)
				  recv_callback.receive(sData.getBytes());
		  }
		  @Override //收到服务器信息
		  public void receive(String sDevTcpID, byte[] byData) {
			  if(recv_callback != null)
				  recv_callback.receive(byData);
		  }
		  @Override //各种事件状态返回，包括连接、登录、掉线等状态信息
		  public void event(String sAction, String sData, String sPeer) {  
			  Log.w(TAG, "sAction:"+ sAction);
			  // Login and Logout are matched but do nothing; any other action is only logged.
			  if(sAction.equals("Connect")){
				  callback.PG_EVENT_CONNECT();
			  }
			  else  if(sAction.equals("Disconnect")){
				  callback.PG_EVENT_CLOSE();
			  }
			  else  if(sAction.equals("Offline")){
				  callback.PG_EVENT_OFFLINE();  
			  }
			  else if(sAction.equals("Login")){
			  }
			  else if(sAction.equals("Logout")){
			  }
		  }
	};    	

}
