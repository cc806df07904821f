/*
 * Registers a device with the server through the mrcc_device_add endpoint. It sends the order
 * number, name, type, model and serial number, plus Wi-Fi details: GUID, MAC, keys, access point
 * and access point password. startRequest copies the twelve arguments into public fields and
 * builds the shared credential, time, flag and location parameters followed by eleven device
 * parameters. It signs the list and runs an asynchronous GET via HttpUtil. The callbacks clear
 * m_inRunning and report either a parsed CMRCC_WebServiceResult that refers back to this service,
 * or an error text.
 */
package com.quararen.mrcc.controller;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseWebService;
import com.quararen.base.BaseWebServiceParam;
import com.quararen.lib.HttpUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class CMRCC_DeviceAddService extends BaseWebService
{
    /**
     * There is one field per startRequest argument, overwritten on each call, so after a second
     * call they describe the newer request even while the first one's response is still pending.
     */
    public String OrderNo;
    public String UserId;
    public String DeviceName;
    public String DeviceType;
    public String DeviceModel;
    public String DeviceSn;
    public String WifiGuid;
    public String WifiMac;
    public String WifiSecretKey;
    public String WifiXTeaKey;
    public String WifiAp;
    public String WifiApPassword;

    public void startRequest(String orderNo, String userId, String deviceName, String deviceType,String deviceModel, String deviceSn, String wifiGuid, String wifiMac, String wifiSecretKey, String wifiXTeaKey, String wifiAp, String wifiApPassword)
    {
        OrderNo=orderNo;
        UserId=userId;
        DeviceName=deviceName;
        DeviceType=deviceType;
        DeviceModel=deviceModel;
        DeviceSn=deviceSn;
        WifiGuid=wifiGuid;
        WifiMac=wifiMac;
        WifiSecretKey=wifiSecretKey;
        WifiXTeaKey=wifiXTeaKey;
        WifiAp=wifiAp;
        WifiApPassword=wifiApPassword;

        String send_time= BaseWebServiceParam.GetSendTime();

        ArrayList<BaseWebServiceParam> lstParams = new ArrayList<BaseWebServiceParam>();
        lstParams.add(new BaseWebServiceParam("project_id", AppHelper.ProjectId,true));
        // user_id comes from AppHelper.LoginResult, not from the userId argument; that argument
        // only ends up in the UserId field.
        lstParams.add(new BaseWebServiceParam("user_id", AppHelper.LoginResult.UserId,true));
        lstParams.add(new BaseWebServiceParam("password", AppHelper.LoginResult.Password,true));
        lstParams.add(new BaseWebServiceParam("send_time", send_time,true));
        lstParams.add(new BaseWebServiceParam("return_sign", "1", false));
        lstParams.add(new BaseWebServiceParam("map_source", "BAIDU", false));
        lstParams.add(new BaseWebServiceParam("longitude", AppHelper.Longitude, false));
        lstParams.add(new BaseWebServiceParam("latitude", AppHelper.Latitude, false));

        // Device values are added after the shared entries and before GetSign, so each one is part
        // of the sign's input and appears in the query in this order.
        lstParams.add(new BaseWebServiceParam("order_no", orderNo,true));
        lstParams.add(new BaseWebServiceParam("device_name", deviceName,true));
        lstParams.add(new BaseWebServiceParam("device_type", deviceType,true));
        lstParams.add(new BaseWebServiceParam("device_model", deviceModel,true));
        lstParams.add(new BaseWebServiceParam("device_sn", deviceSn,true));
        lstParams.add(new BaseWebServiceParam("wifi_guid", wifiGuid,true));
        lstParams.add(new BaseWebServiceParam("wifi_mac", wifiMac,true));
        lstParams.add(new BaseWebServiceParam("wifi_secret_key", wifiSecretKey,true));
        lstParams.add(new BaseWebServiceParam("wifi_xtea_key", wifiXTeaKey,true));
        lstParams.add(new BaseWebServiceParam("wifi_ap", wifiAp,true));
        lstParams.add(new BaseWebServiceParam("wifi_ap_password", wifiApPassword,true));

        String sign = BaseWebServiceParam.GetSign(lstParams);
        String urlParams = buildUrlParams(lstParams);

        m_url = "http://" + AppHelper.getServer() + "/webapi/mrcc_device_add.ashx?" + urlParams + "&sign=" + sign;

        m_inRunning=true;
        HttpUtil.get(m_url,new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes)
            {
                m_inRunning=false;

                CMRCC_WebServiceResult wsResult;

                // A null body yields a result with Code "-1" and no parsed content, delivered
                // through the success path.
                if (bytes != null)
                {
                    String result = new String(bytes);
                    wsResult = CMRCC_WebServiceResult.parse(result);
                } else {
                    wsResult = new CMRCC_WebServiceResult();
                    wsResult.Code = "-1";
                }

                if (wsResult != null) {
                    wsResult.Service = CMRCC_DeviceAddService.this;
                }
                postSuccess(wsResult);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
            {
                m_inRunning=false;

                String err="";

                // The error text is built from the response body, decoded in the platform default
                // charset, when there is one; otherwise it comes from the exception message.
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
