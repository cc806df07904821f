/*
 * Logs in through a signed GET request and passes the parsed login reply to the inherited success
 * path, or an error text to the failure path. startRequest keeps the raw arguments in public
 * fields and hashes the password together with the account. It then signs a list of the project
 * id, mobile, hashed password, send time, device type and token, and location, and appends the
 * sign after the encoded parameters. Because it identifies the user by mobile and hash, this
 * request does not depend on AppHelper.LoginResult. A successful body becomes a CMRCC_LoginResult
 * in Result.
 */
package com.quararen.mrcc.controller;

import android.annotation.SuppressLint;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseWebService;
import com.quararen.base.BaseWebServiceParam;
import com.quararen.lib.HttpUtil;

import java.util.ArrayList;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class CMRCC_LoginService extends BaseWebService {

    public String account;
    public String password;
    public String device_type;
    public String device_token;


    public void startRequest(String account, String password, String device_type, String device_token) {
        this.account = account;
        this.password = password;
        this.device_type = device_type;
        this.device_token = device_token;

        String send_time = BaseWebServiceParam.GetSendTime();
        // Only the hash goes into the request. It is derived from both the account and the
        // password, so changing either one changes the transmitted value. The plain password stays
        // in the public password field.
        String passwordMd5 = AppHelper.getPasswordMd5(account, this.password);


        ArrayList<BaseWebServiceParam> lstParams = new ArrayList<BaseWebServiceParam>();
        lstParams.add(new BaseWebServiceParam("project_id", AppHelper.ProjectId, true));
        lstParams.add(new BaseWebServiceParam("mobile", account, true));
        lstParams.add(new BaseWebServiceParam("password", passwordMd5, true));
        lstParams.add(new BaseWebServiceParam("send_time", send_time, true));
        // The device type and token are inside the signed list, so they are covered by the sign
        // like the credentials are.
        lstParams.add(new BaseWebServiceParam("device_type", device_type, true));
        lstParams.add(new BaseWebServiceParam("device_token", device_token, true));
        lstParams.add(new BaseWebServiceParam("map_source", "BAIDU", false));
        lstParams.add(new BaseWebServiceParam("longitude", AppHelper.Longitude, false));
        lstParams.add(new BaseWebServiceParam("latitude", AppHelper.Latitude, false));
        lstParams.add(new BaseWebServiceParam("return_sign", "1", false));


        // The sign is computed over the finished list. The list order here differs from the other
        // services, which has no effect on which entries are covered.
        String sign = BaseWebServiceParam.GetSign(lstParams);


        String urlParams = buildUrlParams(lstParams);


        m_url = "http://" + AppHelper.getServer() + "/webapi/mrcc_account_login.ashx?" + urlParams + "&sign=" + sign;



        m_inRunning = true;
        HttpUtil.get(m_url,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                m_inRunning = false;

                CMRCC_WebServiceResult wsResult = null;
                // A null body produces a result with Code "-1". A body that is not a valid
                // envelope makes CMRCC_LoginResult.parse return null, which is posted as is.
                if (responseBody != null) {
                    String result = new String(responseBody);
                    wsResult = CMRCC_LoginResult.parse(result);
                } else {
                    wsResult = new CMRCC_WebServiceResult();
                    wsResult.Code = "-1";
                }

                if (wsResult != null) {
                    wsResult.Service = CMRCC_LoginService.this;
                }

                postSuccess(wsResult);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                m_inRunning = false;
                String err = "";
                // The body text is used first, then the exception message. err remains "" only
                // when both are null.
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
