/*
 * Declares a serializable callback that receives a newly added MRCC_Device.
 */
package com.quararen.mrcc.model;

import java.io.Serializable;

public interface IDeviceAddListener extends Serializable {
	void onDeviceAdd(MRCC_Device device);
}
