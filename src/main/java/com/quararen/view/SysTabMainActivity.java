package com.quararen.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quararen.base.AppHelper;
import com.quararen.base.BaseTabMainActivity;

/**
 * 主界面：首页、分享、我的
 */
public class SysTabMainActivity extends BaseTabMainActivity {
	public Fragment m_focusFragment = null; // 当前显示的Fragment

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.MainActivity = this;
	}

	@Override
	protected void onDestroy() {
		if (AppHelper.MainActivity == this) {
			AppHelper.MainActivity = null;
		}
		super.onDestroy();
	}
}
