/*
 * Lets the user share one device, identified by the intent's device_id, with other accounts by
 * mobile number, and revoke existing shares. onCreate reads the extras, binds the views, then
 * loads the current share list through a list service. The share button and each row's remove
 * button start their own services. All three services report back to this activity's OnSuccess or
 * OnFail, which tell them apart by the result's Service field and then edit m_deviceShareList in
 * place or replace it. The adapter reads that field on every call, so notifyDataSetChanged after a
 * change is all the list view needs.
 */
package com.quararen.mrcc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.quararen.base.AppHelper;
import com.quararen.base.BaseActivity;
import com.quararen.base.IBaseServiceListener;
import com.quararen.base.MRTitlebar;
import com.quararen.mrcc.controller.CMRCC_DeviceShareListResult;
import com.quararen.mrcc.controller.CMRCC_DeviceShareListService;
import com.quararen.mrcc.controller.CMRCC_DeviceShareRemoveService;
import com.quararen.mrcc.controller.CMRCC_DeviceShareResult;
import com.quararen.mrcc.controller.CMRCC_DeviceShareService;
import com.quararen.mrcc.controller.CMRCC_WebServiceResult;
import com.quararen.mrcc.model.MRCC_Device_Share;
import com.quararen.smartdoor.R;

import java.util.ArrayList;

@SuppressLint("ShowToast")
public class MRCC_Device_Share_Activity extends BaseActivity implements IBaseServiceListener {	
	public MRTitlebar titlebar;
	public TextView tvDeviceName;
	public EditText etMobile;
	public Button btnShare;
	
	public ListView lv;
	
	private String m_device_id; //设备ID
	private String m_device_name; //设备名称
	
	/**
	 * Backing data for the adapter: replaced wholesale when a list result arrives, appended to by
	 * a share result and trimmed by a remove result.
	 */
	private ArrayList<MRCC_Device_Share> m_deviceShareList=new ArrayList<MRCC_Device_Share>();
	private ListItemAdapter m_lvAdapter;
	
	/**
	 * Share picked in the confirm dialog; set before startShareRemove runs and read again when the
	 * remove result arrives, so it must still point at the same row then.
	 */
	private MRCC_Device_Share m_waitRemoveDeviceShare=null;	
	
	/**
	 * One instance per request: each start method replaces its field with a new service, and the
	 * previous one is only consulted through inRunning to refuse an overlapping request.
	 */
	private CMRCC_DeviceShareService m_deviceShareService; 
	private CMRCC_DeviceShareListService m_deviceShareListService;
	private CMRCC_DeviceShareRemoveService m_deviceShareRemoveService;
 	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView adds content, otherwise
		// Android throws; MRTitlebar.SetTitlebar then binds the bar once the layout is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		
		this.setContentView(R.layout.mrc_activity_device_share);
		
		titlebar = MRTitlebar.SetTitlebar(this);

		// Extras are read before doInit because it uses the device id and name, and views are
		// bound before doInit because it writes to them.
		getBundles();
		
		getControllers();
		
		doInit();
	 }
	 
	@Override
	public void getControllers() {
		tvDeviceName = (TextView) this.findViewById(R.id.tvDeviceName);		
		etMobile = (EditText) this.findViewById(R.id.etMobile);
		btnShare = (Button) this.findViewById(R.id.btnShare);
		lv=(ListView) this.findViewById(R.id.lv);		
	}
	@Override
	public void getBundles() {
		// A missing bundle or key leaves the id and name null; exceptions while reading are
		// swallowed.
		Bundle bundle= this.getIntent().getExtras();
		if(bundle!=null){
			try {
				m_device_id=bundle.getString("device_id");
				m_device_name=bundle.getString("device_name");
			} 
			catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops every SMSSDK event handler when this screen is destroyed.
		SMSSDK.unregisterAllEventHandler();
	}
	@Override
	public void doInit() {
		initTitlebar();
		this.setFinishOnTouchOutside(false); 
		btnShare.setOnClickListener(m_onClickListener);
		tvDeviceName.setText("设备名称："+m_device_name);
		initListView();
		// The first list request goes out as soon as the screen is built.
		startDeviceShareList();
	}
	
	
	private void initTitlebar(){
		if(titlebar!=null){
			titlebar.tvTitleCaption.setText("分享设备");
			titlebar.btnLeftButton.setVisibility(View.VISIBLE);
			titlebar.btnRightButton.setVisibility(View.INVISIBLE);
			titlebar.setOnClickListenter(m_onClickListener);
		}
	}
	
	@Override
	public void onBarCodeReadCompleted(String barcode) {
		
	}
	
	//获取设备共享列表
	private void startDeviceShareList(){
		// A second request while one is in flight only shows a toast, so repeated calls never
		// stack requests.
		if (m_deviceShareListService!=null&&m_deviceShareListService.inRunning()){
			Toast.makeText(this,"正在获取分享列表...", Toast.LENGTH_LONG).show();
			return;
		}
		boolean bCheckOK=true;	
		
		if (bCheckOK) {
			m_deviceShareListService = new CMRCC_DeviceShareListService();
			m_deviceShareListService.AddServiceListener(this);
			m_deviceShareListService.startRequest(m_device_id);
			// The dialog is kept in m_progressDialog; OnSuccess and OnFail both begin by calling
			// closeDialog.
			m_progressDialog=AppHelper.showProgressDialog(this, "正在获取分享列表...", "提示");
		}	
	}	

	//开始分享
	private void startShare(){
		if (m_deviceShareService!=null&&m_deviceShareService.inRunning()){
			Toast.makeText(this,"正在分享中...", Toast.LENGTH_LONG).show();
			return;
		}
		boolean bCheckOK=true;	
		String mobile=etMobile.getText().toString();
		if(bCheckOK){
			// Only an empty string is rejected; whitespace or a malformed number is passed to the
			// service as typed.
			if(mobile.equals("")){
				 showAlert("提示", "分享手机号不可为空。");
				 etMobile.requestFocus();
				 bCheckOK = false;
			}
		}
		
		if (bCheckOK) {
			m_deviceShareService = new CMRCC_DeviceShareService();
			m_deviceShareService.AddServiceListener(this);
			m_deviceShareService.startRequest(m_device_id,mobile);
			m_progressDialog=AppHelper.showProgressDialog(this, "正在分享....", "提示");
		}	
	}
	
	private void startShareRemove(){
		if (m_waitRemoveDeviceShare!=null){
			if (m_deviceShareRemoveService!=null&&m_deviceShareRemoveService.inRunning()){
				Toast.makeText(this,"正在取消分享...", Toast.LENGTH_LONG).show();
				return;
			}
			boolean bCheckOK=true;	
			
			if (bCheckOK) {
				m_deviceShareRemoveService = new CMRCC_DeviceShareRemoveService();
				m_deviceShareRemoveService.AddServiceListener(this);
				// The request carries the device id plus the ShareId of the row confirmed in the
				// dialog.
				m_deviceShareRemoveService.startRequest(m_device_id,m_waitRemoveDeviceShare.ShareId);
				m_progressDialog=AppHelper.showProgressDialog(this, "正在取消分享....", "提示");
			}
		}
	}
	@SuppressLint("DefaultLocale")
	@Override
	public void OnSuccess(Object object) {
		closeDialog();
		// A result that is not a CMRCC_WebServiceResult, or that comes from a service type not
		// listed below, only shows an error dialog.
		if(object instanceof CMRCC_WebServiceResult){
			CMRCC_WebServiceResult wsResult=(CMRCC_WebServiceResult) object;
			if(wsResult.Service instanceof CMRCC_DeviceShareService ){
				// A Code of "0" counts as success; any other code shows the server's Message.
				if(wsResult.Code.equals("0")){
					AppHelper.showDialog(this,"分享成功", "提示",null);
					etMobile.setText("");
					try {
						// The new share is appended locally when the result carries one, so the
						// list updates without a refetch; any exception here is swallowed after
						// the success dialog has already been shown.
						if(wsResult.Result!=null&&wsResult.Result instanceof CMRCC_DeviceShareResult){
							CMRCC_DeviceShareResult result=(CMRCC_DeviceShareResult) wsResult.Result;
							MRCC_Device_Share deviceShare=result.DeviceShare;
							if(deviceShare!=null){
								m_deviceShareList.add(deviceShare);
								m_lvAdapter.notifyDataSetChanged();
							}
							
						}
					} catch (Exception e) {
					}
					
				}
				else{
					 AppHelper.showDialog(this, wsResult.Message, "提示");
				}
			}
			else if(wsResult.Service instanceof CMRCC_DeviceShareRemoveService ){
				if(wsResult.Code.equals("0")){
					AppHelper.showDialog(this,"取消分享成功", "提示",null);
					if(m_waitRemoveDeviceShare!=null){
						try {
							// ArrayList.remove(Object) drops the first element equal to the
							// pending share; if none matches, the list stays unchanged.
							m_deviceShareList.remove(m_waitRemoveDeviceShare);
						} 
						catch (Exception e) {
						}
						m_lvAdapter.notifyDataSetChanged();
					}
				}
				else{
					AppHelper.showDialog(this,  "返回值："+wsResult.Code+" "+wsResult.Message,"提示");
				}
			}
			else if(wsResult.Service instanceof CMRCC_DeviceShareListService ){
				if(wsResult.Code.equals("0")){
					if(wsResult.Result!=null&&wsResult.Result instanceof CMRCC_DeviceShareListResult){
						CMRCC_DeviceShareListResult result=(CMRCC_DeviceShareListResult) wsResult.Result;
						// The adapter is not rebuilt because it reads m_deviceShareList through
						// getItemCount and getItemAtPosition on every call; a null list from the
						// result shows as zero rows.
						m_deviceShareList=result.DeviceShareList;
						m_lvAdapter.notifyDataSetChanged();
					}
				}
				else{
					AppHelper.showDialog(this,  "返回值："+wsResult.Code+" "+wsResult.Message,"提示");
				}
			}
			else{
				AppHelper.showDialog(this,"未处理的服务类型，请联系管理员", "提示");
			}
		}
		else{
			AppHelper.showDialog(this,"接口返回值错误，请联系管理员", "提示");
		}
	}
	
	@Override
	public void OnFail(String errorDescription) {
		 closeDialog();
		 AppHelper.showDialog(this,"网络访问出错，内容："+errorDescription, "错误");
	}
	
	  /**
	     * 对按钮设置监听
	     */
	    public View.OnClickListener m_onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shared by the title bar and the share button: the left title button closes the
				// screen, the right one does nothing, and only btnShare starts a share.
				if (titlebar.isLeftButtonOnClick(v)) {
					getThisActivity().finish();
				}
				else if(titlebar.isRightButtonOnClick(v)){
					 
				}
				else{
					if(v==btnShare){
						startShare();
					}
				}
			}
		};
		@Override
		public void onObjectUpdate(Object object) {
			
		}
		
		
	//List -----------------------------------------------------------------------------------------
	private void initListView() {
		// Row clicks reach m_listener; removal itself is started from each row's own remove
		// button.
		lv.setDividerHeight(0);
		
		m_lvAdapter = new ListItemAdapter();
		lv.setAdapter(m_lvAdapter);
		lv.setOnItemClickListener(m_listener);
	}

	public class ListItemAdapter extends BaseAdapter{
		private LayoutInflater m_inflater = (LayoutInflater)getThisActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private ViewHolder m_viewHolder;
			
		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return getItemAtPosition(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MRCC_Device_Share deviceShare=getItemAtPosition(position);
			if (deviceShare != null) {
				// Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
				// repeating findViewById for each bind.
				if (convertView == null) {
					convertView = m_inflater.inflate(R.layout.mrc_activity_device_share_listview_item, null);
					
					m_viewHolder = new ViewHolder(convertView);
					convertView.setTag(m_viewHolder);
				}
				else{
					m_viewHolder = (ViewHolder) convertView.getTag();
				}
				
				String title="";
				// A null or empty RealName shows the fixed placeholder instead, and the mobile
				// number becomes the subtitle.
				if(deviceShare.RealName!=null&&!deviceShare.RealName.equals("")){
					title=deviceShare.RealName;
				}
				else{
					title="(未填写姓名)";
				}
				String subTitle="";
				subTitle=deviceShare.Mobile;
				// Rebinding the holder's DeviceShare on every call keeps a recycled row's remove
				// button pointed at the share that row now shows.
				m_viewHolder.DeviceShare=deviceShare;
				m_viewHolder.tvTitle.setText(title);
				m_viewHolder.tvSubTitle.setText(subTitle);
			}

			return convertView;
		}
	
		class ViewHolder {

			public RelativeLayout layoutContent;
			
			public ImageView ivItem;
			public TextView tvTitle;
			public TextView tvSubTitle;
			public Button btnRemove;
			public ImageView ivLine;
			public MRCC_Device_Share DeviceShare;

			public ViewHolder(View view) {
				layoutContent=(RelativeLayout)view.findViewById(R.id.layoutContent);
				ivItem = (ImageView) view.findViewById(R.id.ivItem);
				tvTitle = (TextView) view.findViewById(R.id.tvTitle); 
				tvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle); 
				btnRemove = (Button) view.findViewById(R.id.btnRemove);
				ivLine =(ImageView) view.findViewById(R.id.ivLine);
				// Attached once per inflated row, it reads DeviceShare at click time rather than
				// capturing it. Only the dialog's confirming choice stores the share and starts
				// the removal; the other choice does nothing.
				btnRemove.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(DeviceShare!=null){
							AppHelper.showDialog(getThisActivity(), "您确认要取消分享吗?", "提示","取消分享",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									m_waitRemoveDeviceShare=DeviceShare;
									startShareRemove();
								}
							},"保持分享",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
						}
					}
				});
			}

			public void setViewBackgroundColor(int color){
				layoutContent.setBackgroundColor(color);
			}
		}
	}
		
	//获取列表项的个数
	public int getItemCount(){
		// A null list counts as empty.
		int count=0;
		
		if (m_deviceShareList!=null){
			count=m_deviceShareList.size();
		}
		return count;
	}
	
	//获取指定行
	public MRCC_Device_Share getItemAtPosition(int position){
		MRCC_Device_Share item=null;
		if (m_deviceShareList!=null){
			// position must lie inside the list, otherwise ArrayList.get throws
			// IndexOutOfBoundsException; a null list yields null.
			item=m_deviceShareList.get(position);
		}
		return item;
	} 
	
	private AdapterView.OnItemClickListener m_listener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			
		}

	};
}
