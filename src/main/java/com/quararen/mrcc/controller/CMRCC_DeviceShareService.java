/*
 * Sends a signed GET request that shares a device with another mobile number and reports the
 * outcome through the inherited success or failure path. startRequest records the device id and
 * target mobile. It builds the parameter list from the project id, stored login credentials, send
 * time, location and those two values, then signs that list and appends the sign after the encoded
 * parameters. The reply is parsed by CMRCC_DeviceShareResult, so a successful body can carry the
 * shared device model in Result. m_inRunning marks the span between issuing the request and either
 * callback.
 */
package com.quararen.mrcc.controller;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseWebService;
import com.quararen.base.BaseWebServiceParam;
import com.quararen.lib.HttpUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class CMRCC_DeviceShareService extends BaseWebService {
    public String device_id;
    public String to_mobile;


    public void startRequest(String device_id, String to_mobile) {
        this.device_id = device_id;
        this.to_mobile = to_mobile;

        String send_time = BaseWebServiceParam.GetSendTime();


        ArrayList<BaseWebServiceParam> lstParams = new ArrayList<BaseWebServiceParam>();
        lstParams.add(new BaseWebServiceParam("project_id", AppHelper.ProjectId, true));
        // The user id and password are read from AppHelper.LoginResult, so a login must have
        // completed before this request is built.
        lstParams.add(new BaseWebServiceParam("user_id", AppHelper.LoginResult.UserId, true));
        lstParams.add(new BaseWebServiceParam("password", AppHelper.LoginResult.Password, true));
        lstParams.add(new BaseWebServiceParam("send_time", send_time, true));
        lstParams.add(new BaseWebServiceParam("return_sign", "1", false));
        lstParams.add(new BaseWebServiceParam("map_source", "BAIDU", false));
        lstParams.add(new BaseWebServiceParam("longitude", AppHelper.Longitude, false));
        lstParams.add(new BaseWebServiceParam("latitude", AppHelper.Latitude, false));
        lstParams.add(new BaseWebServiceParam("device_id", device_id, true));
        lstParams.add(new BaseWebServiceParam("to_mobile", to_mobile, true));


        // The signature is taken over every entry in lstParams. Any new parameter has to be added
        // before this line, or it will be sent outside what the sign covers.
        String sign = BaseWebServiceParam.GetSign(lstParams);


        String urlParams = buildUrlParams(lstParams);


        m_url = "http://" + AppHelper.getServer() + "/webapi/mrcc_device_share.ashx?" + urlParams + "&sign=" + sign;


        m_inRunning = true;
        HttpUtil.get(m_url,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                m_inRunning = false;

                CMRCC_WebServiceResult wsResult = null;
                // A null body is turned into a result with Code "-1", so listeners still get an
                // envelope. A body that is not valid JSON, or that lacks Code or Description,
                // yields null instead.
                if (responseBody != null) {
                    String result = new String(responseBody);
                    wsResult = CMRCC_DeviceShareResult.parse(result);
                } else {
                    wsResult = new CMRCC_WebServiceResult();
                    wsResult.Code = "-1";
                }

                if (wsResult != null) {
                    wsResult.Service = CMRCC_DeviceShareService.this;
                }

                postSuccess(wsResult);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                m_inRunning = false;
                String err = "";
                // The response body is preferred over the exception message as the failure text.
                // The text stays "" only when both are null.
                if (responseBody != null) {
                    err = new String(responseBody);
                } else if (error != null) {
                    err = error.getMessage();
                }
                postFail(err);
            }
        });
    }
}
