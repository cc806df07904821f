/*
 * Builds a device-share record from JSON. Null input gives null, and each field is read with ""
 * passed as its fallback.
 */
package com.quararen.mrcc.model;

import com.quararen.lib.JSONHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class MRCC_Device_Share implements Serializable {
	
	private static final long serialVersionUID = 8401437598729147559L;
	
	public String ShareId;
	public String DeviceId;
	public String UserId;
	public String Mobile;
	public String RealName;
	public String ShareTime;
	
	
	public static MRCC_Device_Share parse(JSONObject jsonObj){
		MRCC_Device_Share deviceShare = null;
		
		if (jsonObj != null){
			// The object exists before the fields are read, so an exception partway returns it
			// partly filled.
			try{
				deviceShare = new MRCC_Device_Share();
				deviceShare.ShareId = JSONHelper.getStringValue(jsonObj, "ShareId", "");
				deviceShare.DeviceId = JSONHelper.getStringValue(jsonObj, "DeviceId", "");
				deviceShare.UserId = JSONHelper.getStringValue(jsonObj, "UserId", "");
				deviceShare.Mobile = JSONHelper.getStringValue(jsonObj, "Mobile", "");
				deviceShare.RealName = JSONHelper.getStringValue(jsonObj, "RealName", "");
				deviceShare.ShareTime = JSONHelper.getStringValue(jsonObj, "ShareTime", "");
			}
			catch(Exception ex){}
		}
		
		return deviceShare;
	}
	
}
