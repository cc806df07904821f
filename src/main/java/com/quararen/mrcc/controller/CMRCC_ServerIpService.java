/*
 * Sends a signed GET request carrying a single host value and reports the reply through the
 * inherited success or failure path. A successful body is parsed into a CMRCC_ServerIpResult, so
 * Result holds the returned Host and Ip. m_inRunning is set just before the request and cleared at
 * the start of either callback.
 */
package com.quararen.mrcc.controller;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseWebService;
import com.quararen.base.BaseWebServiceParam;
import com.quararen.lib.HttpUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class CMRCC_ServerIpService extends BaseWebService {
    public String host;

    public void startRequest(String host) {
        this.host = host;


        ArrayList<BaseWebServiceParam> lstParams = new ArrayList<BaseWebServiceParam>();
        // This is the only parameter. There is no project id, credentials, send time or location,
        // so this request does not read AppHelper.LoginResult.
        lstParams.add(new BaseWebServiceParam("host", host, true));


        String sign = BaseWebServiceParam.GetSign(lstParams);


        String urlParams = buildUrlParams(lstParams);


        // The request itself still goes to AppHelper.getServer(). The host argument is only a
        // parameter in the query and is not the address being contacted.
        m_url = "http://" + AppHelper.getServer() + "/webapi/mrcc_server_ip.ashx?" + urlParams + "&sign=" + sign;


        m_inRunning = true;
        HttpUtil.get(m_url,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                m_inRunning = false;

                CMRCC_WebServiceResult wsResult = null;
                // A null body gives a result with Code "-1". A body that is not a valid envelope
                // gives null.
                if (responseBody != null) {
                    String result = new String(responseBody);
                    wsResult = CMRCC_ServerIpResult.parse(result);
                } else {
                    wsResult = new CMRCC_WebServiceResult();
                    wsResult.Code = "-1";
                }

                if (wsResult != null) {
                    wsResult.Service = CMRCC_ServerIpService.this;
                }

                postSuccess(wsResult);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                m_inRunning = false;
                String err = "";
                // The failure text falls back from the body to the exception message, and to ""
                // when neither is present.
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
