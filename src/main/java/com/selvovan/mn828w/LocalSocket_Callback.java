/*
 * Declares argument-free callbacks for Socket set-up, loss, connect success and connect failure,
 * plus receive, which hands over the raw bytes that arrived.
 */
package com.selvovan.mn828w;

public interface LocalSocket_Callback {
	/*******************************************************************************
	 * 以下为回调函数
	 ******************************************************************************/
	// 已建立Socket
	public abstract void is_connect();

	// 已断开Socket
	public abstract void is_disconnect();

	// Socket连接状态
	public abstract void connect_Ok();

	// Socket连接状态
	public abstract void disconnect();

	// 连接失败
	public abstract void connect_Fail();

	// 收到数据
	public abstract void receive(byte[] byData);

}
