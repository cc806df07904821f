/*
 * Parses a device-list response. After the generic envelope is read, each element of the Data
 * array inside Result is converted to a device model and collected in DeviceList, which is then
 * attached as Result.
 */
package com.quararen.mrcc.controller;

import com.quararen.mrcc.model.MRCC_Device;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMRCC_GetDeviceListByUserIdResult {
    public String UserId;
    /**
     * Starts as an empty list rather than null, so an empty Data array still gives callers a list
     * to iterate.
     */
    public ArrayList<MRCC_Device> DeviceList = new ArrayList<MRCC_Device>();


    public static CMRCC_WebServiceResult parse(String jsonString) {
        CMRCC_WebServiceResult wsResult = CMRCC_WebServiceResult.parse(jsonString);

        if (wsResult != null && wsResult.JsonResultObject != null) {
            try {
                CMRCC_GetDeviceListByUserIdResult result = new CMRCC_GetDeviceListByUserIdResult();

                // A missing Data key makes getJSONArray throw, which skips the outer block and
                // leaves Result null.
                JSONArray jsonDevices = wsResult.JsonResultObject.getJSONArray("Data");
                if(jsonDevices != null) {
                    for (int i = 0; i < jsonDevices.length(); i++) {
                        // Elements that fail to parse are skipped one by one, and the rest keep
                        // their order. For example, three entries with the second one malformed
                        // give a two-device list holding the first and third.
                        try {
                            JSONObject jsonDevice = jsonDevices.getJSONObject(i);
                            MRCC_Device device = MRCC_Device.parse(jsonDevice);
                            result.DeviceList.add(device);
                        } catch (Exception ex) {
                        }
                    }
                }

                wsResult.Result = result;
            } catch (Exception ex) {
            }
        }

        return wsResult;
    }
}
