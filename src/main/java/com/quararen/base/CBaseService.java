/*
 * Keeps a list of IBaseServiceListener callbacks and passes results on to them. postSuccess gives
 * an object to each non-null listener's OnSuccess, and postFail gives an error text to each
 * OnFail. buildUrlParams joins key/value pairs into a query string. Nothing here sets m_inRunning,
 * so inRunning() returns false unless a subclass changes it.
 */
package com.quararen.base;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

public class CBaseService {
	protected String m_url = "";
	private ArrayList<IBaseServiceListener> m_serviceListeners = new ArrayList<IBaseServiceListener>();

	protected boolean m_inRunning = false;
	public boolean inRunning() {
		return m_inRunning;
	}
	
	/**
	 * 组件URL参数
	 */
	public String buildUrlParams(ArrayList<BaseWebServiceParam> lstParams)
	{
		// Builds "k1=v1&k2=v2", with no '&' before the first pair. Only values are URL-encoded:
		// Key a, Value 1 followed by Key b, Value "x y" gives "a=1&b=x+y". A null Value becomes
		// the text null, and null list entries are skipped. A null list returns "".
		String urlParams = "";
		if (lstParams != null) {
			for (int i = 0; i < lstParams.size(); i++) {
				try {
					if (lstParams.get(i) instanceof BaseWebServiceParam) {
						BaseWebServiceParam p = lstParams.get(i);
						
						if (urlParams.equals("")){
							urlParams = p.Key + "=" + URLEncoder.encode(String.valueOf(p.Value));
						}
						else{
							urlParams = urlParams + "&" + p.Key + "=" + URLEncoder.encode(String.valueOf(p.Value));
						}
					}
					
				} catch (Exception ex) {
					// A pair that throws is left out and the loop goes on to the next one.
					ex.printStackTrace();
				}
			}
			
			return urlParams;
		}
		else{
			return urlParams;
		}
	}

	/**
	 * 添加事件监听器
	 */
	public void AddServiceListener(IBaseServiceListener listener){
		// Duplicates are allowed, so a listener added twice is called twice, and
		// RemoveServiceListener takes out only one copy.
		m_serviceListeners.add(listener);
	}
	
	/**
	 * 释放当行的事件监听器
	 */
	 public void RemoveServiceListener(IBaseServiceListener listener){
		 if (m_serviceListeners != null) {
			try {
				if (m_serviceListeners.contains(listener)){
					m_serviceListeners.remove(listener);
				}
			} catch (Exception e) {
				}
			}
	 }
		
	 public void RemoveAllServiceListener(){
		 if (m_serviceListeners != null) {
			try {
				m_serviceListeners.clear();
			} catch (Exception e) {
			}
		}
	 }
	
	public void postSuccess(Object object){
		if (m_serviceListeners != null) {
			// Listeners run synchronously in list order. An exception from one is logged, and the
			// rest still get the object.
			for (int i = 0; i < m_serviceListeners.size(); i++) {
				try {
					if (m_serviceListeners.get(i) != null){
						
						m_serviceListeners.get(i).OnSuccess(object);
					}
					
				} catch (Exception e) {
					Log.i("postSuccess", e.toString());
				}
			}
		}
	}

	public void postFail(String errorDescription){
		if (m_serviceListeners != null) {
			for (int i = 0; i < m_serviceListeners.size(); i++) {
				// Same order as postSuccess, but exceptions from a listener are dropped without
				// logging.
				try {
					if (m_serviceListeners.get(i) != null){
						m_serviceListeners.get(i).OnFail(errorDescription);
					}
					
				} catch (Exception e) {
				}
			}
		}
	}
}
