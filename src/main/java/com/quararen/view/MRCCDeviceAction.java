/*
 * Static helpers that send firmware-upgrade and reboot commands to a device through its
 * connection. Both look up the connection by DeviceId. They act only when a connection exists and
 * the device status equals CONNECT_OPEN, ignoring case; otherwise they show a prompt to connect
 * first.
 */
package com.quararen.view;

import android.content.Context;
import android.content.DialogInterface;

import com.quararen.base.AppHelper;
import com.quararen.mrcc.model.MRCC_Device;
import com.quararen.mrcc.model.MRCC_DeviceConnection;

public class MRCCDeviceAction {
	
	public static void startUpgrade(Context context, MRCC_Device device){
		// The upgrade starts only after the user confirms, and the negative button does nothing.
		// device is checked when the button is tapped, not when the dialog opens.
		AppHelper.showDialog(context, "您确认要进行固件升级吗?","提示","立即升级",
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(device != null){
					MRCC_DeviceConnection cnn = AppHelper.MyDeviceHelper.findDeviceConnectionByDeviceId(device.DeviceId);
					if (cnn != null && device.DeviceConnectStatus.equalsIgnoreCase(MRCC_Device.CONNECT_OPEN)){
						// The upgrade server address and port must both be non-null and non-empty;
						// otherwise an error dialog is shown instead of the upgrade.
						if(device.upgradeServerIp == null||device.upgradePort==null
								||device.upgradeServerIp.equals("")||device.upgradePort.equals("")){
							AppHelper.showDialog(context, "固件升级服务器地址未设置","提示");
							return;
						}
						cnn.startUpgradeRom(device.upgradeServerIp, device.upgradePort);
					}
					else{
						AppHelper.showDialog(context, "固件升级请先连接设备","提示");
					}
				}
			}
		},
		"不升级",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}
	
	public static void startReboot(Context context, MRCC_Device device){
		// Unlike the upgrade, reboot asks for no confirmation, and a null device is silently
		// ignored.
		if(device != null){
			MRCC_DeviceConnection cnn = AppHelper
					.MyDeviceHelper.findDeviceConnectionByDeviceId(device.DeviceId);
			if (cnn != null && device.DeviceConnectStatus.equalsIgnoreCase(MRCC_Device.CONNECT_OPEN)){
				cnn.startReboot();
			}
			else{
				AppHelper.showDialog(context, "请先连接设备","提示");
			}
		}
	}
}
