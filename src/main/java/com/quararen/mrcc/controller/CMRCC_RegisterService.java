/*
 * Registers a new account through a signed GET request that carries the SMS verify code, and
 * reports the reply through the inherited success or failure path. startRequest stores the five
 * arguments in public fields and hashes the password with the mobile number. It signs a list of
 * the project id, mobile, verify code, hash, real name, sex, send time and location, then appends
 * that sign after the encoded parameters. The reply goes through the generic envelope parser only,
 * so callers read Code and Message, and Result stays null.
 */
package com.quararen.mrcc.controller;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseWebService;
import com.quararen.base.BaseWebServiceParam;
import com.quararen.lib.HttpUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class CMRCC_RegisterService extends BaseWebService {

    public String realName;
    public String mobile;
    public String verifyCode;
    public String password;
    public String sex;


    public void startRequest(String realName, String mobile, String verifyCode, String password, String sex) {
        this.realName = realName;
        this.mobile = mobile;
        this.verifyCode = verifyCode;
        this.password = password;
        this.sex = sex;


        String send_time = BaseWebServiceParam.GetSendTime();
        // The hash is made with the mobile number as the account argument, the same helper the
        // login request uses. A later login with this mobile and password therefore hands the
        // helper identical inputs.
        String passwordMd5 = AppHelper.getPasswordMd5(mobile, this.password);


        ArrayList<BaseWebServiceParam> lstParams = new ArrayList<BaseWebServiceParam>();
        // None of these entries come from AppHelper.LoginResult, so registration can run before
        // any login.
        lstParams.add(new BaseWebServiceParam("project_id", AppHelper.ProjectId, true));
        lstParams.add(new BaseWebServiceParam("mobile", mobile, true));
        lstParams.add(new BaseWebServiceParam("verify_code", verifyCode, true));
        lstParams.add(new BaseWebServiceParam("password", passwordMd5, true));
        lstParams.add(new BaseWebServiceParam("realname", realName, true));
        lstParams.add(new BaseWebServiceParam("sex", sex, true));
        lstParams.add(new BaseWebServiceParam("send_time", send_time, true));
        lstParams.add(new BaseWebServiceParam("return_sign", "1", false));
        lstParams.add(new BaseWebServiceParam("map_source", "BAIDU", false));
        lstParams.add(new BaseWebServiceParam("longitude", AppHelper.Longitude, false));
        lstParams.add(new BaseWebServiceParam("latitude", AppHelper.Latitude, false));


        // The sign covers every entry added above. It is appended after the encoded parameters
        // rather than placed in the list.
        String sign = BaseWebServiceParam.GetSign(lstParams);


        String urlParams = buildUrlParams(lstParams);


        m_url = "http://" + AppHelper.getServer() + "/webapi/mrcc_account_reg_with_code.ashx?" + urlParams + "&sign=" + sign;


        m_inRunning = true;
        HttpUtil.get(m_url,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                m_inRunning = false;

                CMRCC_WebServiceResult wsResult = null;
                // A null body is replaced with a result whose Code is "-1". A body that is not a
                // valid envelope gives null, and postSuccess receives null.
                if (responseBody != null) {
                    String result = new String(responseBody);
                    wsResult = CMRCC_WebServiceResult.parse(result);
                } else {
                    wsResult = new CMRCC_WebServiceResult();
                    wsResult.Code = "-1";
                }

                if (wsResult != null) {
                    wsResult.Service = CMRCC_RegisterService.this;
                }

                postSuccess(wsResult);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                m_inRunning = false;
                String err = "";
                // The failure text is the body if there is one, otherwise the exception message,
                // and "" if both are absent.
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
