/*
 * Binds the run-mode and power icons of the current activity's layout and attaches one shared
 * click listener to both. SetToolbar returns null for a null activity.
 */
package com.quararen.mrcc.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.quararen.smartdoor.R;

public class MRCC_ReShuiQi01_Toolbar {
	public ImageView ivToolbarRunMode;
	public ImageView ivToolbarPower;
	
	 public final static String SCOPE_IMAGEVIEW="0";  
	 public final static String SCOPE_TEXTVIEW="1";
	 public final static String SCOPE_ALLVIEW="2";
	 
	public static MRCC_ReShuiQi01_Toolbar SetToolbar(Activity activity){
		MRCC_ReShuiQi01_Toolbar toolbar=null;
		if(activity!=null){
			toolbar = new MRCC_ReShuiQi01_Toolbar();
			toolbar.getControls(activity);
		}
		return toolbar;
	}
	
	private void getControls(Activity activity){
		ivToolbarRunMode=(ImageView)activity.findViewById(R.id.ivToolBarRunMode);
		ivToolbarPower=(ImageView)activity.findViewById(R.id.ivToolBarPower);
	} 
	/** 
	 * 对工具栏图片设置监听事件 
	 */  
	public void setOnClickListenter(View.OnClickListener onClickListener,String ScopeView) { 
		// The listener must tell the two icons apart by the clicked view. A null icon or a null
		// ScopeView raises an exception that is swallowed.
		try {
			ivToolbarRunMode.setOnClickListener(onClickListener);
			ivToolbarPower.setOnClickListener(onClickListener);
			if(ScopeView.equals(SCOPE_IMAGEVIEW)||ScopeView.equals(SCOPE_ALLVIEW)){ 
			}
			if(ScopeView.equals(SCOPE_TEXTVIEW)||ScopeView.equals(SCOPE_ALLVIEW)){
				
			}
		} 
		catch (Exception e) {
		}   
	}  
}
