/*
 * Parses a device-share response. The generic envelope is read first, then the DeviceShare object
 * inside Result becomes a model, and the holder for it is attached as Result.
 */
package com.quararen.mrcc.controller;

import com.quararen.mrcc.model.MRCC_Device_Share;

import org.json.JSONObject;

public class CMRCC_DeviceShareResult {
    public MRCC_Device_Share DeviceShare = null;


    public static CMRCC_WebServiceResult parse(String jsonString) {
        CMRCC_WebServiceResult wsResult = CMRCC_WebServiceResult.parse(jsonString);

        if (wsResult != null && wsResult.JsonResultObject != null) {
            try {
                CMRCC_DeviceShareResult result = new CMRCC_DeviceShareResult();

                // If the DeviceShare key is missing, getJSONObject throws and Result stays null.
                // If the model itself fails to parse, Result is still set, but its DeviceShare
                // field is left null.
                JSONObject jsonObject = wsResult.JsonResultObject.getJSONObject("DeviceShare");
                try{
                    result.DeviceShare = MRCC_Device_Share.parse(jsonObject);
                }catch(Exception ex) {
                }

                wsResult.Result = result;


            } catch (Exception ex) {
            }
        }

        return wsResult;
    }

}
