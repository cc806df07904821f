/*
 * Tab page showing a share screen. Its view is inflated once and reused when the fragment's view
 * is recreated. It registers itself as the host tab activity's focused fragment. Each resume
 * resets the activity's inner title bar to the share caption with both buttons hidden.
 */
package com.quararen.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quararen.base.BaseFragment;
import com.quararen.base.IBaseServiceListener;
import com.quararen.base.MRTitlebarInner;
import com.quararen.smartdoor.R;

public class Fragment2 extends BaseFragment implements IBaseServiceListener {

	public String m_title;
	
	public RelativeLayout layoutContent;
	
	public MRTitlebarInner m_titlebar;

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Records itself as m_focusFragment only when hosted by SysTabMainActivity; in any other
		// activity nothing is stored.
		if (getActivity() instanceof SysTabMainActivity){
			SysTabMainActivity mainActivity = (SysTabMainActivity)getActivity();
			mainActivity.m_focusFragment = this;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try{
    	    m_layoutInflater = inflater; 
    	    // The inflated view is cached in m_view, so later calls reuse it and only detach it
    	    // from its old parent. A view can have one parent, and adding it while still attached
    	    // would throw.
    	    if(m_view==null){
    	    	m_view = inflater.inflate(R.layout.mrcc_fragment_share_activity, container,false);
	    	    getControllers();
	    	    doInit();
    	    }
    	    else{
    	    	ViewGroup parent = (ViewGroup)m_view.getParent();
    	    	if (parent != null){
    	    		parent.removeView(m_view);
    	    	}
    	    }
		}
		catch(Exception ex){
			// Errors are only printed, and m_view is still returned, which is null if inflation
			// failed.
			ex.printStackTrace();
		}
		return m_view;
	}
	
	@Override public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			// The title bar is set from the host activity on every resume, not once. Any exception
			// is ignored so the resume completes.
			initTitlebar();
		}
		catch(Exception ex){
		}
	}

	@Override public void getControllers() {
	}

	@Override
	public void getBundles() {}
	
	@Override
	public void doInit() {
		
	}
	
	//
	// 初始化标题栏
	//
	private void initTitlebar() {
		m_titlebar =MRTitlebarInner.SetTitlebar(getActivity());
		m_titlebar.SetTitle("分享");
		m_titlebar.setButtonVisible(View.INVISIBLE,View.INVISIBLE);
		
	}

	@Override public void onObjectUpdate(Object obj) {}														// 对象更新
	@Override public void onBarCodeReadCompleted(String barcode) {}											// 读取条码
	@Override public void OnSuccess(Object obj) {}															// OnSucess
	@Override public void OnFail(String msg) {}																// OnFail

}
