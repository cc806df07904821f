/*
 * Declares a single no-argument callback for a refreshed device list; unlike the other listeners,
 * it is not Serializable.
 */
package com.quararen.mrcc.model;

public interface IMRCC_Device_List_Refresh_Listener
{
	void deviceListRefresh();
}
