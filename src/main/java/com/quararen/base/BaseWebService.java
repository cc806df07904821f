/*
 * Holds the shared parts of a web service caller: a list of listeners that receive each success
 * result or failure text, a busy flag, and a helper that turns parameters into a GET query string.
 * postSuccess and postFail notify each registered listener in the order it was added.
 */
package com.quararen.base;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * WebService基类<BR/>
 * 支持多监听器处理服务返回的数据或异常。
 */
public class BaseWebService {

    /**
     * WebService命名空间
     */
    public static String WEBSERVICE_NAMESPACE = "";

    /**
     * WebService地址
     */
    public static String WEBSERVICE_URL = "";

    /**
     * WebService请求地址
     */
    protected String m_url = "";

    /**
     * WebService监听器
     */
    private ArrayList<IBaseServiceListener> m_serviceListeners = new ArrayList<IBaseServiceListener>();

    /**
     * 是否处于调用WebService中
     */
    protected boolean m_inRunning = false;

    public boolean inRunning() {
        return m_inRunning;
    }

    /**
     * 构建GET方式的url参数列表
     */
    public String buildUrlParams(ArrayList<BaseWebServiceParam> lstParams) {
        // Joins key=value pairs with &, URL-encoding each value but not the key; e.g. a=1 and q="x
        // y" give a=1&q=x+y. Null entries are skipped, a null value is sent as the text null, and
        // a null or empty list gives an empty string.
        String urlParams = "";
        if (lstParams != null) {
            for (int i = 0; i < lstParams.size(); i++) {
                try {
                    if (lstParams.get(i) instanceof BaseWebServiceParam) {
                        BaseWebServiceParam p = lstParams.get(i);
                        if (urlParams.equals("")) {
                            urlParams = p.Key + "=" + URLEncoder.encode(String.valueOf(p.Value));
                        } else {
                            urlParams = urlParams + "&" + p.Key + "=" + URLEncoder.encode(String.valueOf(p.Value));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return urlParams;
        }

        return urlParams;
    }

    /**
     * 添加WebService服务的监听器
     */
    public void AddServiceListener(IBaseServiceListener listener) {
        // Duplicates are allowed, so a listener added twice is notified twice.
        m_serviceListeners.add(listener);
    }

    /**
     * 移除WebService服务的监听器
     **/
    public void RemoveServiceListener(IBaseServiceListener listener) {
        if (m_serviceListeners != null) {
            try {
                if (m_serviceListeners.contains(listener)) {
                    // remove takes out only the first occurrence of the listener.
                    m_serviceListeners.remove(listener);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * 移除所有WebService服务的监听器
     */
    public void RemoveAllServiceListener() {
        if (m_serviceListeners != null)
            try {
                m_serviceListeners.clear();
            } catch (Exception ex) {

            }
    }

    /**
     * 处理WebAPI返回结果
     */
    public void postSuccess(Object object) {
        if (m_serviceListeners != null) {
            // A listener that throws is logged and the rest still run; null entries are skipped.
            for (int i = 0; i < m_serviceListeners.size(); i++) {
                try {
                    if (m_serviceListeners.get(i) != null) {
                        m_serviceListeners.get(i).OnSuccess(object);
                    }
                } catch (Exception e) {
                    Log.i("postSuccess", e.toString());
                }
            }
        }
    }

    /**
     * 处理WebAPI返回错误
     */
    public void postFail(String errorDescription) {
        if (m_serviceListeners != null) {
            // Exceptions thrown by a listener are dropped silently, so each remaining listener
            // still gets the error.
            for (int i = 0; i < m_serviceListeners.size(); i++) {
                try {
                    if (m_serviceListeners.get(i) != null) {
                        m_serviceListeners.get(i).OnFail(errorDescription);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

}
