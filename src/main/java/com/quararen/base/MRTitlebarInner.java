/*
 * Wraps a title bar that sits inside the activity's own content: a title text between left and
 * right image buttons held in RelativeLayout containers. Unlike MRTitlebar, it changes no window
 * feature, so the Titlebar_* views must already be in the content view when SetTitlebar runs. A
 * single OnClickListener covers the containers, the images and the title text.
 * isLeftButtonOnClick, isRightButtonOnClick and isTitleCaption then sort a clicked view by
 * identity.
 */
package com.quararen.base;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararen.smartdoor.R;

public class MRTitlebarInner {

	//Titlebar的控制
	public RelativeLayout layoutTitlebar;
	public RelativeLayout layoutLeftButton;
	public RelativeLayout layoutRightButton;
	public ImageView btnLeftButton;
	public TextView tvTitleCaption;
	public ImageView btnRightButton;

	/**
	 * A null activity gives null, so callers must check for null before using the result.
	 */
	public static MRTitlebarInner SetTitlebar(Activity activity) {
		MRTitlebarInner objTitlebar = null;
		if (activity != null) {
			objTitlebar = new MRTitlebarInner();
			objTitlebar.getControls(activity);
		}
		return objTitlebar;
	}

	public void SetTitle(String str) {
		// If the title view was not found, the text is skipped without any error.
		if (tvTitleCaption != null) {
			tvTitleCaption.setText(str);
		}
	}

	/**
	 * Takes View visibility constants such as View.VISIBLE or View.GONE for each side. A container
	 * that was not found is skipped.
	 */
	public void setButtonVisible(int leftVisibility, int rightVisibility) {
		try {
				if (layoutLeftButton != null) {
					layoutLeftButton.setVisibility(leftVisibility);
				}
				if (layoutRightButton != null) {
					layoutRightButton.setVisibility(rightVisibility);
				}
		} catch (Exception e) {
		}
	}

	private void getControls(final Activity activity) {
		layoutTitlebar = (RelativeLayout) activity
				.findViewById(R.id.layoutTitlebar);
		layoutLeftButton = (RelativeLayout) activity
				.findViewById(R.id.Titlebar_layoutLeftButton);
		layoutRightButton = (RelativeLayout) activity
				.findViewById(R.id.Titlebar_layoutRightButton);

		btnLeftButton = (ImageView) activity
				.findViewById(R.id.Titlebar_ivLeftButton);
		tvTitleCaption = (TextView) activity
				.findViewById(R.id.Titlebar_tvTitle);
		btnRightButton = (ImageView) activity
				.findViewById(R.id.Titlebar_ivRightButton);

		// No try block here, so a missing container makes SetTitlebar throw a
		// NullPointerException.
		layoutLeftButton.setFocusable(true);
		layoutLeftButton.setFocusableInTouchMode(true);
		layoutRightButton.setFocusable(true);
		layoutRightButton.setFocusableInTouchMode(true);
	}

	public void setOnClickListenter(OnClickListener onClickListener) {
		try {
			layoutLeftButton.setOnClickListener(onClickListener);
			layoutRightButton.setOnClickListener(onClickListener);
			btnLeftButton.setOnClickListener(onClickListener);
			btnRightButton.setOnClickListener(onClickListener);
			// The title text also gets the listener, which is what lets isTitleCaption detect taps
			// on it.
			tvTitleCaption.setOnClickListener(onClickListener);
		} catch (Exception e) {
		}
	}

	public boolean isTitleCaption(View v) {
		boolean blnResult = false;
		try {
			if (v == tvTitleCaption ) {
				blnResult = true;
			}
		} catch (Exception e) {
			blnResult = false;
		}
		return blnResult;
	}

	public boolean isLeftButtonOnClick(View v) {
		boolean blnResult = false;
		try {
			if (v == layoutLeftButton || v == btnLeftButton) {
				blnResult = true;
			}
		} catch (Exception e) {
			blnResult = false;
		}
		return blnResult;
	}

	public boolean isRightButtonOnClick(View v) {
		boolean blnResult = false;
		try {
			if (v == layoutRightButton || v == btnRightButton) {
				blnResult = true;
			}
		} catch (Exception e) {
			blnResult = false;
		}
		return blnResult;
	}

}
