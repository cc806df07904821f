/*
 * Gets SocketBase data, the first connect result, teardowns and later link up or down changes.
 */
package com.selvovan.mn828w;

public interface SocketBase_Callback {
	
	public abstract void receive(byte[] recvdata);
	
	public abstract void connect_Fail();
	
	public abstract void connect_Ok();

	public abstract void disconnect();
	
	public abstract void is_connect();
	
	public abstract void is_disconnect();
}
