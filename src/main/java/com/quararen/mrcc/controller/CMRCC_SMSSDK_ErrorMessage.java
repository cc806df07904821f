/*
 * Reads a Throwable's message as a JSON object and copies its status, description and detail
 * strings into a new instance. Null input, input that is not a Throwable, and messages that do not
 * fit this shape all give null.
 */
package com.quararen.mrcc.controller;

import org.json.JSONException;
import org.json.JSONObject;

public class CMRCC_SMSSDK_ErrorMessage {
    public JSONObject JsonResultObject;

    public String status = "";
    public String description = "";
    public String detail = "";

    public static CMRCC_SMSSDK_ErrorMessage parse(Object obj) {
        CMRCC_SMSSDK_ErrorMessage msg = null;
        if (obj != null && obj instanceof Throwable) {
            Throwable objErr = (Throwable)obj;
            String jsonString = objErr.getMessage();
            // A Throwable without a message returns null before any parsing is attempted.
            if (jsonString == null) {
                return null;
            }
            try {

                // A leading byte order mark is dropped, since JSONObject would not accept it as
                // the start of the text.
                if (jsonString != null && jsonString.startsWith("\ufeff")) {
                    jsonString = jsonString.substring(1);
                }

                JSONObject jsonObj = new JSONObject(jsonString);
                msg = new CMRCC_SMSSDK_ErrorMessage();
                // getString throws when a key is missing, so all three keys have to be present.
                // Otherwise the catch below sets msg back to null.
                msg.status = jsonObj.getString("status");
                msg.description = jsonObj.getString("description");
                msg.detail = jsonObj.getString("detail");

            } catch (JSONException e) {
                msg = null;
            }
        }

        return msg;
    }

}
