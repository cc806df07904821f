/*
 * Puts the mr_titlebar layout into the activity's custom window title and keeps references to its
 * buttons and captions. SetTitlebar returns null for a null activity. Otherwise it sets the title
 * feature first and then looks up the views, so the lookups depend on that layout being in place.
 * One OnClickListener is shared by both button containers and both buttons. isLeftButtonOnClick
 * and isRightButtonOnClick tell which side a clicked view belongs to.
 */
package com.quararen.base;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararen.smartdoor.R;

public class MRTitlebar 
{
	//属性
	public static final String SCOPE_IMAGEVIEW		= "0"; 
	public static final String SCOPE_TEXTVIEW 	= "1"; 
	public static final String SCOPE_ALLVIEW 		= "2";
	
	//Titlebar的控制
	public LinearLayout layoutLeftButton;
	public LinearLayout layoutRightButton;
	public Button btnLeftButton;
	public TextView tvTitleCaption;
	public TextView tvTitleSubTitle;
	public Button btnRightButton;
	
	public static MRTitlebar SetTitlebar(Activity activity)
	{
		MRTitlebar objTitlebar = null;
		if(activity != null)
		{
			// The activity must have requested Window.FEATURE_CUSTOM_TITLE before it set its
			// content view, or this layout is not used for the title.
			activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mr_titlebar);
			objTitlebar = new MRTitlebar();
			objTitlebar.getControls(activity);
		}
		return objTitlebar;
	}
	
	private void getControls(final Activity activity)
	{
		layoutLeftButton = (LinearLayout)activity.findViewById(R.id.layoutLeftButton);
		layoutRightButton = (LinearLayout)activity.findViewById(R.id.layoutRightButton);
		
		btnLeftButton = (Button)activity.findViewById(R.id.btnLeftButton);
		tvTitleCaption = (TextView)activity.findViewById(R.id.tvTitleCaption);
		tvTitleSubTitle = (TextView)activity.findViewById(R.id.tvTitleSubTitle);
		btnRightButton = (Button)activity.findViewById(R.id.btnRightButton);
		
		// The subtitle starts hidden, and callers must make it visible to show one.
		tvTitleSubTitle.setVisibility(View.GONE);
		
		layoutLeftButton.setFocusable(true);
		layoutLeftButton.setFocusableInTouchMode(true);
		layoutRightButton.setFocusable(true);
		layoutRightButton.setFocusableInTouchMode(true);
	}
	
	/**
	 * If a view was not found, the NullPointerException is caught here. Listeners attached before
	 * that point stay attached, and the remaining views get none.
	 */
	public void setOnClickListenter(OnClickListener onClickListener)
	{
		try{
			layoutLeftButton.setOnClickListener(onClickListener);
			layoutRightButton.setOnClickListener(onClickListener);
			btnLeftButton.setOnClickListener(onClickListener);
			btnRightButton.setOnClickListener(onClickListener);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Compares by reference, so only the exact container or button object counts; a child view
	 * inside the container returns false.
	 */
	public boolean isLeftButtonOnClick(View v) 
	{
		boolean blnResult = false;
		try 
		{
			if(v == layoutLeftButton 
				|| v == btnLeftButton) 
			{
				blnResult = true;
			}
		} catch (Exception e) 
		{
			blnResult = false;
		}
		return blnResult;
	}
	
	public boolean isRightButtonOnClick(View v) 
	{
		boolean blnResult = false;
		try 
		{
			if(v == layoutRightButton 
				|| v == btnRightButton) 
			{
				blnResult = true;
			}
		} catch (Exception e) 
		{
			blnResult = false;
		}
		return blnResult;
	}

}
