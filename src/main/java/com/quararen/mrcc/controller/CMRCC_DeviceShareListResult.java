/*
 * Parses a device-share list response. The common CMRCC_WebServiceResult parsing runs first, then
 * the DeviceShareList array inside its JsonResultObject becomes MRCC_Device_Share objects stored
 * as the wrapper's Result. parse returns that wrapper, not an instance of this class.
 */
package com.quararen.mrcc.controller;

import com.quararen.mrcc.model.MRCC_Device_Share;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMRCC_DeviceShareListResult
{
    public ArrayList<MRCC_Device_Share> DeviceShareList;
    public CMRCC_DeviceShareListResult()
    {
        DeviceShareList=new ArrayList<MRCC_Device_Share>();
    }

    public static CMRCC_WebServiceResult parse(String jsonString)
    {
        CMRCC_WebServiceResult wsResult= CMRCC_WebServiceResult.parse(jsonString);
        if(wsResult!=null&&wsResult.JsonResultObject!=null)
        {
            try
            {
                CMRCC_DeviceShareListResult result = new CMRCC_DeviceShareListResult();
                // If the key is missing or not an array, org.json throws here; the outer catch
                // leaves Result unassigned, and the wrapper is still returned.
                JSONArray jsonDeviceShares = wsResult.JsonResultObject.getJSONArray("DeviceShareList");
                if (jsonDeviceShares != null)
                {
                    for (int i = 0; i < jsonDeviceShares.length(); i++)
                    {
                        try
                        {
                            // Each element is caught on its own, so with three entries where index
                            // 1 fails, the list ends with two.
                            JSONObject jsonDeviceShare = jsonDeviceShares.getJSONObject(i);
                            MRCC_Device_Share deviceShare = MRCC_Device_Share.parse(jsonDeviceShare);
                            result.DeviceShareList.add(deviceShare);
                        }
                        catch (Exception ex1)
                        {}
                    }
                }
                wsResult.Result = result;
            }
            catch (Exception ex2)
            {}
        }
        return  wsResult;
    }
}
