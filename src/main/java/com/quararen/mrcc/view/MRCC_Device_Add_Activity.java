/*
 * Adds a smart device to the account in one chain of asynchronous steps: the button starts an
 * ESP-Touch broadcast of the phone's Wi-Fi credentials, the first device that answers is reached
 * over a TCP socket, and its query reply fills an MRCC_Device. That device is saved locally and,
 * for a logged-in user, also registered through CMRCC_DeviceAddService, whose OnSuccess or OnFail
 * ends the flow. The steps share m_device, m_deviceAccredit, m_socketBase and m_mor_Socket_Package
 * across the UI thread, the AsyncTask and a connect thread. onDestroy closes the socket.
 */
package com.quararen.mrcc.view;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quararen.base.AppHelper;
import com.quararen.base.BaseActivity;
import com.quararen.base.IBaseServiceListener;
import com.quararen.base.MRTitlebar;
import com.quararen.lib.BinaryHelper;
import com.quararen.mrcc.controller.CMRCC_DeviceAddService;
import com.quararen.mrcc.controller.CMRCC_WebServiceResult;
import com.quararen.mrcc.model.MRCC_Device;
import com.quararen.smartdoor.R;
import com.selvovan.Socket.Mor_Package;
import com.selvovan.Socket.Mor_Package_callback;
import com.selvovan.esptouch.EsptouchTask;
import com.selvovan.esptouch.IEsptouchResult;
import com.selvovan.esptouch.IEsptouchTask;
import com.selvovan.mn828w.EspWifiAdminSimple;
import com.selvovan.mn828w.SocketBase;
import com.selvovan.mn828w.SocketBase_Callback;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class MRCC_Device_Add_Activity extends BaseActivity implements IBaseServiceListener
{
	/**
	 * Lets the anonymous listeners and the inner task pass the activity as a Context or service
	 * listener.
	 */
	public MRCC_Device_Add_Activity thisActivity = this;
	public MRTitlebar titlebar;
	public String TAG = "MRCC_Device_Add";
	/**
	 * Replaced for each configured device in onPostExecute, filled in query_dev_done, and handed
	 * to DeviceAddListener once the server confirms the save.
	 */
	private MRCC_Device m_device = new MRCC_Device();
	private Mor_Package m_mor_Socket_Package;

	/**
	 * Seeded in connect_Ok and overwritten at most once by query_dev_done; m_device keeps this
	 * same array rather than a copy.
	 */
	private byte[] m_deviceAccredit;
	private EspWifiAdminSimple mWifiAdmin;
	/**
	 * Read once in getControllers from the currently connected network; a null SSID blocks the add
	 * button.
	 */
	private String SSID;
	private String BSSID;
	private EditText ssid_editext, password;
	private Button btn_cont;
	CMRCC_DeviceAddService m_deviceAddService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mrc_activity_device_add);
		titlebar = MRTitlebar.SetTitlebar(this);
		// Runs after setContentView because getControllers looks up views in the layout, and after
		// SetTitlebar because initTitlebar uses titlebar.
		doInit();
	}

	private void initTitlebar()
	{
		titlebar.tvTitleCaption.setText("添加设备");
		titlebar.btnLeftButton.setVisibility(View.VISIBLE);
		titlebar.btnRightButton.setVisibility(View.INVISIBLE);
		titlebar.setOnClickListenter(m_onClickListener);
	}

	public View.OnClickListener m_onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (titlebar.isLeftButtonOnClick(v))
			{
				getThisActivity().finish();
			}
			else
			{
				titlebar.isRightButtonOnClick(v);
			}
		}
	};

	private View.OnClickListener btn_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Button btn = (Button) v;
			switch (btn.getId())
			{
			case R.id.btn_cont:
				String apPassword = password.getText().toString();
				// The flag is fixed at true, so the task always receives "YES" for a hidden SSID
				// and "1" as the expected number of devices.
				Boolean isSsidHidden = true;
				String isSsidHiddenStr = "NO", taskResultCountStr = "1";
				if (isSsidHidden)
				{
					isSsidHiddenStr = "YES";
				}
				// A null SSID means no connected network was read, so the user is told to connect
				// first and no task starts.
				if (SSID == null)
				{
					Toast.makeText(thisActivity, "请先将手机连接到路由器", Toast.LENGTH_SHORT).show();
					break;
				}
				Log.d(TAG, "isSsidHiddenStr=" + isSsidHiddenStr);
				// The order of these five strings must match the indexes 0 to 4 that
				// doInBackground reads.
				new EsptouchAsyncTask()
						.execute(SSID, BSSID, apPassword, isSsidHiddenStr, taskResultCountStr);
				break;
			}
		}
	};

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.w(TAG, "start onStart~~~");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.w(TAG, "start onStop~~~");
	}

	@Override
	protected void onDestroy()
	{
		closeDeviceConnect();
		super.onDestroy();
	}

	/**
	 * Posts to the UI thread because callers include the connect thread and socket callbacks; the
	 * null check skips the update if the dialog is already gone.
	 */
	protected void updateProgressDialog(final String message)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_progressDialog != null)
				{
					m_progressDialog.setMessage(message);
				}
			}
		});
	}

	@Override
	public void getBundles()
	{

	}

	@Override
	public void getControllers()
	{
		mWifiAdmin = new EspWifiAdminSimple(this);
		password = (EditText) findViewById(R.id.password);
		ssid_editext = (EditText) findViewById(R.id.SSIDeditText);

		btn_cont = (Button) findViewById(R.id.btn_cont);
		btn_cont.setOnClickListener(btn_listener);

		// The SSID is shown in a disabled field, so the user types only the password.
		SSID = mWifiAdmin.getWifiConnectedSsid();
		BSSID = mWifiAdmin.getWifiConnectedBssid();
		ssid_editext.setEnabled(false);
		ssid_editext.setText(SSID);
	}

	@Override
	public void doInit()
	{
		getControllers();
		initTitlebar();

	}

	@Override
	public void onBarCodeReadCompleted(String barcode)
	{

	}

	@Override
	public void onObjectUpdate(Object object)
	{

	}

	/**
	 * Runs the ESP-Touch configuration off the UI thread behind a cancelable progress dialog, then
	 * starts the socket connection to the device that answered.
	 */
	private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>>
	{
		private IEsptouchTask mEsptouchTask;
		/**
		 * Guards mEsptouchTask between doInBackground, which creates it, and the cancel listener,
		 * which interrupts it; a cancel before creation finds null and interrupts nothing.
		 */
		private final Object mLock = new Object();

		@Override
		protected void onPreExecute()
		{
			m_progressDialog = AppHelper.showProgressDialog(thisActivity, "正在添加设备，请稍候...",
					"提示");
			m_progressDialog.setCanceledOnTouchOutside(false);
			m_progressDialog.setCancelable(true);
			m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					synchronized (mLock)
					{
						Toast.makeText(MRCC_Device_Add_Activity.this, "已成功退出", Toast.LENGTH_LONG)
								.show();
						Log.i(TAG, "progress dialog is canceled");
						if (mEsptouchTask != null)
						{
							mEsptouchTask.interrupt();
						}
					}
				}
			});
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params)
		{
			int taskResultCount = -1;
			synchronized (mLock)
			{
				String apSsid = params[0];
				String apBssid = params[1];
				String apPassword = params[2];
				String isSsidHiddenStr = params[3];
				String taskResultCountStr = params[4];
				boolean isSsidHidden = false;
				if (isSsidHiddenStr.equals("YES"))
				{
					isSsidHidden = true;
				}
				taskResultCount = Integer.parseInt(taskResultCountStr);
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden,
						thisActivity);
			}
			// Runs outside the lock so the cancel listener can take it and interrupt this blocking
			// call.
			List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result)
		{
			// The first result alone decides between cancelled, success and failure for the whole
			// list.
			IEsptouchResult firstResult = result.get(0);
			// nothing to do if the task was cancelled
			if (!firstResult.isCancelled())
			{
				int count = 0;
				// only the first device found is connected
				final int maxDisplayCount = 1;
				if (firstResult.isSuc())
				{
					StringBuilder sb = new StringBuilder();
					for (IEsptouchResult resultInList : result)
					{
						Log.d(TAG, "添加设备成功");
						// Each success needs the device's IP address, which becomes the socket
						// target below.
						String s = "添加设备成功" + "InetAddress = " + resultInList.getInetAddress().getHostAddress();
						sb.append(s + "\n");
						String ipaddr = resultInList.getInetAddress().getHostAddress();
						// Every device is contacted on this fixed TCP port.
						int port = 8985;
						String bssidStr = resultInList.getBssid();
						// Splits a 12-character BSSID into pairs, so "18fe34a1b2c3" becomes
						// "18:fe:34:a1:b2:c3"; a shorter string makes substring throw.
						String[] bssid = new String[6];
						bssid[0] = bssidStr.substring(0, 2);
						bssid[1] = bssidStr.substring(2, 4);
						bssid[2] = bssidStr.substring(4, 6);
						bssid[3] = bssidStr.substring(6, 8);
						bssid[4] = bssidStr.substring(8, 10);
						bssid[5] = bssidStr.substring(10, 12);
						String mac = new StringBuilder().append(bssid[0]).append(":").append(bssid[1])
								.append(":").append(bssid[2]).append(":").append(bssid[3])
								.append(":").append(bssid[4]).append(":").append(bssid[5])
								.toString();
						Log.d(TAG, "Devcice Name:" + mac);
						m_device = new MRCC_Device();
						m_device.WifiMac = mac;

						updateProgressDialog("配置完成，准备连接...");
						// The progress dialog stays open, because the connect and query steps
						// report progress into it.
						startConnectDevice(ipaddr, port);

						count++;
						if (count >= maxDisplayCount)
						{
							break;
						}
					}

					if (count < result.size())
					{
						sb.append("\nthere's " + (result.size() - count) + " more result(s) without showing\n");
					}
				}
				else
				{
					// The dialog is closed only on this failure path; on success the socket and
					// service callbacks close it later.
					closeProgressDialog();
					startShowDialog("添加设备失败，请重新添加", "提示");
				}
			}
		}
	}
	private SocketBase m_socketBase; 	
	/**
	 * Receives the parsed replies from the device socket; only query_dev_done acts, and every
	 * other callback is left empty.
	 */
	private Mor_Package_callback m_mor_Socket_Package_callback=new Mor_Package_callback() {
		
		@Override
		public void uart_send_done(boolean b) {
			
		}
		
		@Override
		public void uart_recv(byte[] msg) {
			
		}
		
		@Override
		public void set_p2p_server_done(boolean b) {
			
		}
		
		@Override
		public void set_baudrate_done(boolean b) {
			
		}
		
		@Override
		public void query_dev_done(byte[] Device_accredit, String P2p_guid, byte[] xkey,
				byte[] mac, byte[] type, byte[] vid, byte[] payload) 
		{
			// Finds the first byte that is not -1; reaching 8 means the seed from connect_Ok is
			// untouched, otherwise a reply was already handled and this one is ignored.
			int iTemp;
			for(iTemp=0;iTemp<8;iTemp++)
			{
				if(m_deviceAccredit[iTemp]!=-1)
					break;
			}
			if(iTemp!=8)
				return;
			
			// Copies the first eight bytes of the reported accredit, so Device_accredit must hold
			// at least eight.
			for(iTemp=0;iTemp<8;iTemp++)
			{
				m_deviceAccredit[iTemp]=Device_accredit[iTemp];
			}
			// %02x prints a negative byte as its unsigned value, so -1 becomes "ff" and the key is
			// always 16 hex characters.
			String secretKey=String.format("%02x%02x%02x%02x%02x%02x%02x%02x",m_deviceAccredit[0],
					m_deviceAccredit[1],m_deviceAccredit[2],m_deviceAccredit[3],m_deviceAccredit[4],
					m_deviceAccredit[5],m_deviceAccredit[6],m_deviceAccredit[7]);
			
			int intTypeId=BinaryHelper.byte2int(type);
			BinaryHelper.byte2int(vid);
			String strDeviceType="";
			try {
				// The payload text becomes the device type after trimming; if decoding throws, the
				// type stays "".
				strDeviceType = new String(payload, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			m_device.DeviceName="新的设备";
			m_device.WifiGuid=P2p_guid;
			m_device.WifiSecretKey=secretKey;
			m_device.WifiDeviceAccredit=m_deviceAccredit;
			m_device.WifiXTeaKeyBuffer=xkey;
			m_device.WifiXTeaKey=BinaryHelper.byte2HexStr(xkey,xkey.length);
			m_device.DeviceModel=String.valueOf(intTypeId);
			m_device.DeviceType=strDeviceType.trim();
			
			updateProgressDialog("获取设备信息成功,正在保存设备...");

			// 写入到存储中
			AppHelper.MyDeviceHelper.AddDevice(m_device,AppHelper.DeviceUpdateListener);
			AppHelper.MyDeviceHelper.SaveDeviceList();
			
			// Server registration needs a logged-in user with a non-empty UserId; otherwise the
			// flow stops after the local save.
			if (AppHelper.LoginResult != null
					&& AppHelper.LoginResult.UserId != null
					&& AppHelper.LoginResult.UserId.length() > 0)
			{
				m_deviceAddService = new CMRCC_DeviceAddService();
				m_deviceAddService.AddServiceListener(thisActivity);
				String connectTypeId = "00";
				// The device GUID is sent in two consecutive arguments; the SSID and password are
				// the ones used for ESP-Touch.
				m_deviceAddService.startRequest(
						connectTypeId,
						AppHelper.LoginResult.UserId,
						"新的设备",
						m_device.DeviceType,
						m_device.DeviceModel,
						m_device.WifiGuid,
						m_device.WifiGuid,
						m_device.WifiMac,
						m_device.WifiSecretKey,
						m_device.WifiXTeaKey,
						SSID,
						password.getText().toString());
			}
			
		}
		
		@Override
		public void get_p2p_server(String p2p_Server_addr) {
			
		}
		
		@Override
		public void get_module_status(int status) {
			
		}
		
		@Override
		public void get_baudrate_done(int baudrate) {
			
		}
		
		@Override
		public void Error_cmd(byte[] msg) {
			
		}
		
		@Override
		public void get_module_version(String app_version, String hw_version,
				String compile_date) {
			
		}
		
		@Override
		public void report_upgrade_done(boolean done) {
			
		}
		
		@Override
		public void set_module_upgrade(boolean done) {
			
		}
		
		@Override
		public void get_lamp_level(int level) {
			
		}
		
		@Override
		public void get_lamp_onoff(boolean onff) {
			
		}
		
		@Override
		public void get_lamp_rgb(int r, int g, int b) {
			
		}
		
		@Override
		public void get_lamp_wmwc(int warm, int cold) {
			
		}
		
		@Override
		public void get_plug(byte[] query_data) {
			
		}
		
		@Override
		public void get_rules(int rules_num, int rule_id, int rule_enable, int rule_type,
				int RuleTimeHour, int RuleTimeMin, int rule_action) {
			
		}
		
		@Override
		public void set_lamp_level(boolean done) {
			
		}
		
		@Override
		public void set_lamp_onoff(boolean done) {
			
		}
		
		@Override
		public void set_lamp_rgb(boolean done) {
			
		}
		
		@Override
		public void set_lamp_wmwc(boolean done) {
			
		}
		
		@Override
		public void set_plug(boolean done) {
			
		}
		
		@Override
		public void set_rules(boolean done) {
			
		}
		
		@Override
		public void bdheater_status_report(boolean onoff, int level) {
			
		}
		
		@Override
		public void beheater_level() {
			
		}
		
		@Override
		public void beheater_level_report(int level) {
			
		}
		
		@Override
		public void beheater_onoff() {
			
		}
		
		@Override
		public void beheater_onoff_report(boolean onoff) {
			
		}
		
		@Override
		public void beheater_power_report() {
			
		}
		
		@Override
		public void beheater_time_lost() {
			
		}
		
		@Override
		public void get_bdheater_power(byte[] query_data) {
			
		}
		
		@Override
		public void get_bdheater_status() {
			
		}
		
		@Override
		public void plug_power_recv(byte[] query_data) {
			
		}
		
		@Override
		public void plug_pwrcalc_done() {
			
		}
		
		@Override
		public void plug_start_pwrcalc(boolean done) {
			
		}
		
		@Override
		public void motor_down_result(boolean down) {
			
		}

		@Override
		public void motor_stop_result(boolean stop) {
			
		}


		@Override
		public void motor_up_result(boolean up) {
			
		}


		@Override
		public void motor_lock_result(boolean lock) {
			
		}


		@Override
		public void motor_status_result(boolean status) {
			
		}
	};
	
	/**
	 * Bridges the raw socket to the packet parser and drives the query step once the connection is
	 * made.
	 */
	SocketBase_Callback recv_callback = new SocketBase_Callback() {
		
		@Override
		public void receive(byte[] buffer) 
		{
			// Hands each received buffer whole to the parser, which in turn calls the package
			// callbacks such as query_dev_done.
			m_mor_Socket_Package.handle_recv_package(buffer, buffer.length);
			
		}
		
		@Override 
		public void disconnect() 
		{
		}
		
		@Override
		public void connect_Ok()
		{
			// Seeds the accredit with the hex string of sixteen f's; query_dev_done reads eight -1
			// bytes as "not yet received".
			String accredit="ffffffffffffffff";
			m_deviceAccredit=BinaryHelper.HexStr2bytes(accredit);
			// A fresh packet handler is built for each connection and keeps this seed array, which
			// query_dev_done later overwrites in place.
			m_mor_Socket_Package = new Mor_Package(m_deviceAccredit,null,m_mor_Socket_Package_callback);
			byte []query_dev_buff=m_mor_Socket_Package.generate_query_dev_package();
			
			updateProgressDialog("连接设备成功,正在查询设备信息...");
			// The query is sent only while the socket is still open; closeDeviceConnect sets
			// m_socketBase to null. It first waits six seconds.
			if (m_socketBase != null) {
				try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				m_socketBase.send(query_dev_buff);
			}
			
			
		}
		
		@Override
		public void connect_Fail() {
			// The progress dialog is not closed here, only overlaid by the failure dialog.
			startShowDialog("连接设备失败,请重新配置",  "提示");
		}
		
		@Override
		public void is_connect() 
		{

		}
		
		@Override
		public void is_disconnect() 
		{

		}
	};
	
	/**
	 * Creates the socket on the caller's thread, then waits six seconds on a new thread before
	 * connecting, so the connect never blocks onPostExecute.
	 */
	public void startConnectDevice(final String ipaddr,final int port)
	{
		m_socketBase=new SocketBase();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					Thread.sleep(6000);
					updateProgressDialog("正在连接设备...");
					m_socketBase.socket_connect(ipaddr, port, recv_callback);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Clearing the field after exit makes a second call a no-op and stops connect_Ok from sending
	 * on a closed socket.
	 */
	public void closeDeviceConnect()
	{
		if(m_socketBase!=null)
		{
			m_socketBase.socket_base_exit();
			m_socketBase=null;
		}
		Log.w(TAG, "close socketBase done!");
	}

	/**
	 * Both dialogs close first; a result Code of "0" is the only success, and any other code shows
	 * the server's Message.
	 */
	@Override
	public void OnSuccess(Object object) {
		this.closeProgressDialog();
		this.closeDialog();
		if (object instanceof CMRCC_WebServiceResult)
		{
			CMRCC_WebServiceResult wsResult = (CMRCC_WebServiceResult) object;

			if (wsResult.Code.equals("0"))
			{
				AppHelper.showDialog(thisActivity, 
						"设备保存成功,设备添加完成",
						"提示", 
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Exceptions from the listener are swallowed so the activity still
								// finishes.
								if(AppHelper.DeviceAddListener!=null)
								{
									try {
										AppHelper.DeviceAddListener.onDeviceAdd(m_device);
									} catch (Exception e) {
									}
								}
					
								
									thisActivity.finish();
							}
						});
			}
			else
			{
				this.startShowDialog("设备保存失败，" + wsResult.Message, "提示");
			}
		}
		else
			this.startShowDialog("设备保存失败，请联系管理员", "登录提示");
	}

	/**
	 * Only the plain dialog is closed here; OnSuccess also closes the progress dialog.
	 */
	@Override
	public void OnFail(String errorDescription) {
		this.closeDialog();
		this.startShowDialog("网络访问出错，请重新操作。内容：" + errorDescription, "错误");
	}
	
}
