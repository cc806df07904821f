/*
 * Search outcome: device strings with their count, or failure.
 */
package com.selvovan.mn828w;

public interface UDP_Socket_Callback {
	
	public abstract void find_device_successed(String[] devices,int num);
	
	public abstract void find_device_failed();

}
