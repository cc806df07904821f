/*
 * Gets link status changes from P2P_Thread, with one method for each mapped event action.
 */
package com.selvovan.mn828w;

public interface P2P_ThreadCallback {
	
	public void PG_EVENT_CONNECT();//连接服务器成功

	public void PG_EVENT_CLOSE();//关闭服务器
	
	public void PG_EVENT_OFFLINE();//离线
	
}
