/*
 * Parses a response that carries Host and Ip strings. Both are copied from the envelope's Result
 * object into a new instance attached as Result. Result stays null when the envelope has no Result
 * object.
 */
package com.quararen.mrcc.controller;

import com.quararen.lib.JSONHelper;

public class CMRCC_ServerIpResult {

    public String Host;
    public String Ip;


    public static CMRCC_WebServiceResult parse(String jsonString) {
        CMRCC_WebServiceResult wsResult = CMRCC_WebServiceResult.parse(jsonString);

        if (wsResult != null && wsResult.JsonResultObject != null) {
            try {
                CMRCC_ServerIpResult result = new CMRCC_ServerIpResult();
                // Both reads pass "" as the last argument of JSONHelper.getStringValue. An
                // exception in either one skips the assignment, so Result stays null.
                result.Host = JSONHelper.getStringValue(wsResult.JsonResultObject, "Host", "");
                result.Ip = JSONHelper.getStringValue(wsResult.JsonResultObject, "Ip", "");

                wsResult.Result = result;
            } catch (Exception ex) {
            }
        }

        return wsResult;
    }
}
