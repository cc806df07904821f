/*
 * Parses a login response. The generic envelope is read, then the user's profile fields and
 * session id are copied from the Result object into a new instance that becomes Result.
 */
package com.quararen.mrcc.controller;

import com.quararen.lib.JSONHelper;

public class CMRCC_LoginResult {

    public String UserId;
    public String RealName;
    public String Mobile;
    public String Password;
    public String Sex;
    public String Birthday;
    public String SessionId;


    public static CMRCC_WebServiceResult parse(String jsonString) {
        CMRCC_WebServiceResult wsResult = CMRCC_WebServiceResult.parse(jsonString);

        // The typed result is built only when the envelope carries a Result object. Otherwise the
        // envelope is returned with Code and Message set and Result null. A body that is not a
        // valid envelope returns null.
        if (wsResult != null && wsResult.JsonResultObject != null) {
            try {
                CMRCC_LoginResult result = new CMRCC_LoginResult();
                // Every read passes "" as the last argument of JSONHelper.getStringValue, and the
                // six reads are independent of one another. An exception in any of them skips the
                // assignment at the end, so Result stays null.
                result.UserId = JSONHelper.getStringValue(wsResult.JsonResultObject, "UserId", "");
                result.RealName = JSONHelper.getStringValue(wsResult.JsonResultObject, "RealName", "");
                result.Mobile = JSONHelper.getStringValue(wsResult.JsonResultObject, "Mobile", "");
                result.Sex = JSONHelper.getStringValue(wsResult.JsonResultObject, "Sex", "");
                result.Birthday = JSONHelper.getStringValue(wsResult.JsonResultObject, "Birthday", "");
                result.SessionId = JSONHelper.getStringValue(wsResult.JsonResultObject, "SessionId", "");


                wsResult.Result = result;
            } catch (Exception ex) {
            }
        }

        return wsResult;
    }
}
