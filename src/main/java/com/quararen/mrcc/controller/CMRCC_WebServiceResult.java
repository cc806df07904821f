/*
 * Reads the JSON envelope shared by the result parsers in this package. Code and Description are
 * required, and the Result object is kept unparsed so each typed parser can read its own fields
 * from it.
 */
package com.quararen.mrcc.controller;

import com.quararen.base.BaseWebService;

import org.json.JSONException;
import org.json.JSONObject;

public class CMRCC_WebServiceResult {
    public String Code;
    public String Message;
    public Object Result;
    public JSONObject JsonResultObject;
    public BaseWebService Service;


    public static CMRCC_WebServiceResult parse(String jsonString) {
        try {

            // A leading byte order mark is removed before parsing, since JSONObject would not
            // accept it at the start of the text.
            if (jsonString != null && jsonString.startsWith("\ufeff")) {
                jsonString = jsonString.substring(1);
            }

            JSONObject jsonObj = new JSONObject(jsonString);
            CMRCC_WebServiceResult ws = new CMRCC_WebServiceResult();
            ws.Code = jsonObj.getString("Code");
            ws.Message = jsonObj.getString("Description");
            // Result is optional. When it is missing or is not an object, the exception is
            // printed, JsonResultObject stays null, and the envelope is still returned.
            try {
                ws.JsonResultObject = jsonObj.getJSONObject("Result");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ws;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
