/*
 * Removes one device from the server through the mrcc_device_remove endpoint. startRequest saves
 * the device id and combines it with the project id, logged-in credentials, send time, fixed flags
 * and location into a signed query string. It then launches an asynchronous GET via HttpUtil. The
 * callbacks reset m_inRunning and route either a parsed CMRCC_WebServiceResult, linked back to
 * this service, to postSuccess, or an error string to postFail.
 */
package com.quararen.mrcc.controller;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseWebService;
import com.quararen.base.BaseWebServiceParam;
import com.quararen.lib.HttpUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class CMRCC_DeviceRemoveService extends BaseWebService
{
    /**
     * Kept so the result handler, through wsResult.Service, can tell which device the removal was
     * for.
     */
    public String device_id;

    public void startRequest(String device_id)
    {
        this.device_id=device_id;

        String send_time= BaseWebServiceParam.GetSendTime();

        ArrayList<BaseWebServiceParam> lstParams = new ArrayList<BaseWebServiceParam>();
        lstParams.add(new BaseWebServiceParam("project_id", AppHelper.ProjectId,true));
        lstParams.add(new BaseWebServiceParam("user_id", AppHelper.LoginResult.UserId,true));
        lstParams.add(new BaseWebServiceParam("password", AppHelper.LoginResult.Password,true));
        lstParams.add(new BaseWebServiceParam("send_time", send_time,true));
        lstParams.add(new BaseWebServiceParam("return_sign", "1", false));
        lstParams.add(new BaseWebServiceParam("map_source", "BAIDU", false));
        lstParams.add(new BaseWebServiceParam("longitude", AppHelper.Longitude, false));
        lstParams.add(new BaseWebServiceParam("latitude", AppHelper.Latitude, false));

        lstParams.add(new BaseWebServiceParam("device_id", device_id,true));

        String sign = BaseWebServiceParam.GetSign(lstParams);
        String urlParams = buildUrlParams(lstParams);

        // m_url holds the full URL of the latest request, ending with the sign; a new call
        // replaces it.
        m_url = "http://" + AppHelper.getServer() + "/webapi/mrcc_device_remove.ashx?" + urlParams + "&sign=" + sign;

        // Stays true from here until either callback starts.
        m_inRunning=true;
        HttpUtil.get(m_url,new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes)
            {
                m_inRunning=false;

                CMRCC_WebServiceResult wsResult;

                if (bytes != null)
                {
                    String result = new String(bytes);
                    wsResult = CMRCC_WebServiceResult.parse(result);
                } else {
                    wsResult = new CMRCC_WebServiceResult();
                    wsResult.Code = "-1";
                }

                if (wsResult != null) {
                    wsResult.Service = CMRCC_DeviceRemoveService.this;
                }
                postSuccess(wsResult);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
            {
                m_inRunning=false;

                String err="";

                // A failed response with body text reports that text even when a throwable is also
                // present; with no body and no throwable the reported error is empty.
                if(bytes!=null)
                {
                    err=new String(bytes);
                }
                else if(throwable!=null)
                {
                    err=throwable.getMessage();
                }
                postFail(err);
            }
        });
    }
}
