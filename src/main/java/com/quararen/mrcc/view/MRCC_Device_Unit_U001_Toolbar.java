/*
 * Finds the four toolbar image views in the current activity's layout and wires one click listener
 * to all of them. SetToolbar builds and binds an instance, and returns null when given no
 * activity.
 */
package com.quararen.mrcc.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.quararen.smartdoor.R;

public class MRCC_Device_Unit_U001_Toolbar {
	public ImageView ivTool1;
	public ImageView ivTool2;
	public ImageView ivTool3;
	public ImageView ivTool4;
	
	 /**
	  * Scope codes, compared by string equality in setOnClickListenter.
	  */
	 public final static String SCOPE_IMAGEVIEW="0";  
	 public final static String SCOPE_TEXTVIEW="1";
	 public final static String SCOPE_ALLVIEW="2";
	 
	public static MRCC_Device_Unit_U001_Toolbar SetToolbar(Activity activity){
		MRCC_Device_Unit_U001_Toolbar toolbar=null;
		if(activity!=null){
			toolbar = new MRCC_Device_Unit_U001_Toolbar();
			toolbar.getControls(activity);
		}
		return toolbar;
	}
	
	private void getControls(Activity activity){
		ivTool1=(ImageView)activity.findViewById(R.id.ivTool1);
		ivTool2=(ImageView)activity.findViewById(R.id.ivTool2);
		ivTool3=(ImageView)activity.findViewById(R.id.ivTool3);
		ivTool4=(ImageView)activity.findViewById(R.id.ivTool4);
	} 
	/** 
	 * 对工具栏图片设置监听事件 
	 */  
	public void setOnClickListenter(View.OnClickListener onClickListener,String ScopeView) { 
	
		// The same listener handles all four icons, so it must tell them apart by the view passed
		// to onClick. Any exception, such as one from a view missing from the layout or a null
		// ScopeView, is swallowed, leaving the icons before the failure wired and the later ones
		// not.
		try {
			ivTool1.setOnClickListener(onClickListener);
			ivTool2.setOnClickListener(onClickListener);
			ivTool3.setOnClickListener(onClickListener);
			ivTool4.setOnClickListener(onClickListener);
			
			if(ScopeView.equals(SCOPE_IMAGEVIEW)||ScopeView.equals(SCOPE_ALLVIEW)){ 
			}
			if(ScopeView.equals(SCOPE_TEXTVIEW)||ScopeView.equals(SCOPE_ALLVIEW)){
			}
		} 
		catch (Exception e) {
		}   
	}  
}
