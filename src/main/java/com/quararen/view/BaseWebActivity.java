package com.quararen.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quararen.base.BaseActivity;
import com.quararen.base.IBaseServiceListener;
import com.quararen.base.MRTitlebar;
import com.quararen.smartdoor.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("ShowToast")
@SuppressWarnings("deprecation")
public class BaseWebActivity extends BaseActivity implements IBaseServiceListener {
	
	public String m_title;
	public String m_url;
	
	public MRTitlebar titlebar;
	public RelativeLayout layoutContent;
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay above it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mrc_web_activity);
		titlebar = MRTitlebar.SetTitlebar(this);
		// Order matters: getBundles fills m_title and m_url, and getControllers finds the WebView.
		// doInit uses all three, so it must run last.
		getBundles();
		getControllers();
		doInit();
	}
	
	@Override
	public void getControllers() {
		layoutContent = (RelativeLayout) findViewById(R.id.layoutContent);
		webview = (WebView) findViewById(R.id.webview);
	}

	@Override
	public void getBundles() {
		Bundle extras = getIntent().getExtras();
		// Any exception is swallowed, including the one contains throws when the url extra is
		// missing. m_url can then stay null or lack the time parameter, and doInit loads whatever
		// it holds.
		try {
			if (extras != null)	{
				m_title = (String) extras.getSerializable("title");
				m_url = (String) extras.getSerializable("url");
				// The stamp is 14 digits in yyyyMMddHHmmss form, so URLs built in different
				// seconds differ. For example, a?x=1 becomes a?x=1&acctime= plus the digits, and a
				// bare a becomes a?acctime= plus the digits.
				DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
				String curTime = fmt.format(new Date());								// 附加访问时间参数
				if (m_url.contains("?")) {
					m_url = m_url + "&acctime=" + curTime;
				}
				else {
					m_url = m_url + "?acctime=" + curTime;
				}
			}
		} 
		catch (Exception e) {
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void doInit() {
		// Keeps the activity open when the user touches outside its window.
		setFinishOnTouchOutside(false);
		initTitlebar();
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setJavaScriptEnabled(true);
		DisplayMetrics  dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		Log.d("maomao", "densityDpi = " + densityDpi);
		// The default zoom is chosen by exact density bucket. High, extra-high and TV map to FAR,
		// medium to MEDIUM and low to CLOSE. Any other value, such as a denser bucket, falls to
		// MEDIUM.
		if (densityDpi == DisplayMetrics.DENSITY_HIGH) {// 高分辨率
			webview.getSettings().setDefaultZoom(  ZoomDensity.FAR);
		} 
		else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {// 中分辨率
			webview.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
		} 
		else if (densityDpi == DisplayMetrics.DENSITY_LOW) {// 低分辨率
			webview.getSettings().setDefaultZoom(  ZoomDensity.CLOSE);
		} 
		else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {// 超高分辨率 
			webview.getSettings().setDefaultZoom(  ZoomDensity.FAR);

		} 
		else if (densityDpi == DisplayMetrics.DENSITY_TV) {// TV分辨率 
			webview.getSettings().setDefaultZoom(  ZoomDensity.FAR);

		} 
		else {// 中分辨率
			webview.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
		}
		
		webview.requestFocus();
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url){
				// Returning true tells the WebView the app handled the URL, so the close link is
				// never loaded as a page. Every other URL returns false and loads in this WebView.
				boolean toClose = false;
				if(url.startsWith("app://close_window") ){
					BaseWebActivity.this.finish();
					toClose = true;
				}
				return toClose;
			}
		});
		webview.loadUrl(m_url);
	}

	//
	// 初始化标题栏
	//
	private void initTitlebar() {
		// Called from doInit after getBundles, so m_title is already set, or null if the intent
		// had no extras.
		titlebar.tvTitleCaption.setText(m_title);
		titlebar.btnLeftButton.setVisibility(View.VISIBLE);													// 显示左键
		titlebar.btnRightButton.setVisibility(View.INVISIBLE);												// 隐藏右键
		// 事件
		titlebar.btnLeftButton.setOnClickListener(new View.OnClickListener() {								// 事件-左键
			public void onClick(View v) {
				finish();
			}
		});
	}


	@Override public void onObjectUpdate(Object obj) {}														// 对象更新
	@Override public void OnSuccess(Object obj) {}															// OnSucess
	@Override public void OnFail(String msg) {}																// OnFail
	@Override public void onBarCodeReadCompleted(String barcode) {}											// 读取条码
	
}
