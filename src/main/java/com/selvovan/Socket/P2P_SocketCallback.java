/*
 * Receives P2P_Socket's connect, close and offline events plus incoming bytes.
 */
package com.selvovan.Socket;

public interface P2P_SocketCallback {
	public void PG_EVENT_CONNECT();
	public void PG_EVENT_CLOSE();
	public void PG_EVENT_OFFLINE();
	public void receive(byte[] byData);
}
