/*
 * Wraps four image views of a toolbar found in the activity's layout and lets one OnClickListener
 * be attached to them. SetToolbar returns null for a null activity. Otherwise it looks the views
 * up, so they must already be in the content view. Whether the listener gets attached depends on
 * the scope string passed in.
 */
package com.quararen.base;

import android.app.Activity;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.quararen.smartdoor.R;

public class MRToolbar {
	//属性
	public static final String SCOPE_IMAGEVIEW		= "0";
	public static final String SCOPE_TEXTVIEW 	= "1";
	public static final String SCOPE_ALLVIEW 		= "2";


	//Titlebar的控制
	public ImageView ivToolbarHome;
	public ImageView ivToolbarMyQuoteTask;
	public ImageView ivToolbarMyTask;
	public ImageView ivToolbarAccount;

	//设置工具栏的显示
	public static MRToolbar SetToolbar(Activity activity)
	{
		MRToolbar objToolbar = null;
		if(activity != null)
		{
			objToolbar = new MRToolbar();
			objToolbar.getControls(activity);
		}
		return objToolbar;
	}

	//获取页面控件的引用
	private void getControls(final Activity activity)
	{
		ivToolbarHome = (ImageView)activity.findViewById(R.id.ivToolBarHome);
		ivToolbarMyQuoteTask = (ImageView)activity.findViewById(R.id.ivToolBarMyQuoteTask);
		ivToolbarMyTask = (ImageView)activity.findViewById(R.id.ivToolBarMyTask);
		ivToolbarAccount = (ImageView)activity.findViewById(R.id.ivToolBarAccount);


	}

	//给4个按钮添加单击事件
	public void setOnClickListenter(OnClickListener onClickListener,String ScopeView)
	{
		try{
			// The scope is compared as a string. "0" (SCOPE_IMAGEVIEW) or "2" (SCOPE_ALLVIEW)
			// attaches the listener to all four views. Any other value, including "1", attaches
			// nothing. A null scope throws inside the try and is dropped.
			if(ScopeView.equals(SCOPE_IMAGEVIEW) || ScopeView.equals(SCOPE_ALLVIEW))
			{
				ivToolbarHome.setOnClickListener(onClickListener);
				ivToolbarMyQuoteTask.setOnClickListener(onClickListener);
				ivToolbarMyTask.setOnClickListener(onClickListener);
				ivToolbarAccount.setOnClickListener(onClickListener);
			}
			if(ScopeView.equals(SCOPE_TEXTVIEW) || ScopeView.equals(SCOPE_ALLVIEW))
			{
			}

		}catch (Exception e) {
		}
	}


}
