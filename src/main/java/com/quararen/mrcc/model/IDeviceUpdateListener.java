/*
 * Declares the serializable callbacks that MRCC_Device uses to notify its listeners; each one
 * receives the device that raised the event, and most also receive a boolean result.
 */
package com.quararen.mrcc.model;

import java.io.Serializable;

public interface IDeviceUpdateListener extends Serializable {
	 void onDeviceHasUpdate(MRCC_Device device);
	 
	 void onSetModuleUpgrade(MRCC_Device device,boolean value);
	 
	 void onModuleUpgradeDone(MRCC_Device device,boolean result);
	 
	 void onMotorDownResult(MRCC_Device device,boolean bResult);
	 void onMotorUpResult(MRCC_Device device,boolean bResult);
	 void onMotorStopResult(MRCC_Device device,boolean bResult);
	 void onMotorLockResult(MRCC_Device device,boolean bResult);
	 void onDeviceSendCommandOverTime(MRCC_Device device);
}
