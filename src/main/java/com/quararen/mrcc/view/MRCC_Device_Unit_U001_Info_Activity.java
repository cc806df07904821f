/*
 * Shows a detail screen for one device with a title bar and a four-icon toolbar. onCreate requests
 * the custom title, sets the layout and binds the title bar, then reads the extras, binds the
 * content layout and runs doInit. The title and device extras are read into fields, but doInit
 * then sets m_title to a fixed caption before the title bar is filled, so the caption always comes
 * from that string. The service and update callbacks do nothing.
 */
package com.quararen.mrcc.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quararen.base.BaseActivity;
import com.quararen.base.IBaseServiceListener;
import com.quararen.base.MRTitlebar;
import com.quararen.mrcc.model.MRCC_Device;
import com.quararen.mrcc.model.MRCC_DeviceConnection;
import com.quararen.smartdoor.R;

@SuppressLint("ShowToast")
public class MRCC_Device_Unit_U001_Info_Activity extends BaseActivity implements IBaseServiceListener {
	public MRCC_Device m_device; //设备
	public MRCC_DeviceConnection m_deviceConnection;
	public String m_title; //标题
	public String m_url;
	public MRTitlebar titlebar;
	public MRCC_Device_Unit_U001_Toolbar toolbar;
	public MRCC_Device_Unit_U001_Info_Activity thisActivity=MRCC_Device_Unit_U001_Info_Activity.this; 
	
	public 	RelativeLayout layoutContent;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		
		this.setContentView(R.layout.mrc_device_unit_u001_info);
		
		titlebar = MRTitlebar.SetTitlebar(this);

		getBundles();
		
		getControllers();
		
		doInit();
	 }
	 
	@Override
	public void getControllers() {
		layoutContent=(RelativeLayout)this.findViewById(R.id.layoutContent);
	}
	@Override
	public void getBundles() {
		Bundle bundle= this.getIntent().getExtras();
		if(bundle!=null){
			try {
				// Both values come from Serializable extras; a missing key leaves the field null,
				// and a ClassCastException from a wrong type is swallowed.
				m_title=(String) bundle.getSerializable("title");
				m_device=(MRCC_Device) bundle.getSerializable("device");
			} 
			catch (Exception e) {
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void doInit() {
		this.setFinishOnTouchOutside(false); 
		
		m_title="智能插座详细信息";
		initTitlebar();
		initToolbar();
	}
	
	private void initTitlebar(){
		 
			// There is no null check here, so titlebar must have been bound by SetTitlebar in
			// onCreate.
			titlebar.tvTitleCaption.setText(m_title);
			titlebar.btnLeftButton.setVisibility(View.VISIBLE);
			// GONE removes the right button from the layout, although it is still given the edit
			// icon.
			titlebar.btnRightButton.setVisibility(View.GONE);
			titlebar.btnRightButton.setBackgroundResource(R.drawable.ic_device_edit_white);
			titlebar.setOnClickListenter(m_onClickListener);
	
	}
	
	private void initToolbar(){
			// Binds the four toolbar image views from this activity's layout, which must contain
			// them.
			toolbar=MRCC_Device_Unit_U001_Toolbar.SetToolbar(this);
	}
	
	@Override
	public void onBarCodeReadCompleted(String barcode) {
		
	}
	
	  /**
	     * 对按钮设置监听
	     */
	    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titlebar.isLeftButtonOnClick(v)) {
					getThisActivity().finish();
				}
				else if(titlebar.isRightButtonOnClick(v)){
					
				}
			}
		};
	
	
	@Override
	public void onObjectUpdate(Object object) {
		
		
	}

	@Override
	public void OnSuccess(Object object) {
		
		
	}

	@Override
	public void OnFail(String errorDescription) {
		
		
	}
	
	
	private void showMessage(final String msg){
			// Posting through runOnUiThread lets callers on background threads show a toast, which
			// has to be created on the UI thread.
			thisActivity.runOnUiThread(new Runnable() {
				public void run(){
					Toast.makeText(thisActivity, msg,Toast.LENGTH_LONG).show();
				}	
			});
	}
	  
}
