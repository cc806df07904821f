/*
 * Home screen that lists the user's door devices, loads them either from local storage or from a
 * web service, and lets the user drive each gate and manage it. Device data lives in the shared
 * AppHelper.MyDeviceHelper. The list adapter reads that helper directly, so every path that
 * changes it ends with notifyDataSetChanged. In local mode, loading also starts a UDP search on
 * the local network; its callback fills in device IP addresses and then starts device connections,
 * while in server mode connections start once the device-list response arrives in OnSuccess.
 * Rename and remove requests share OnSuccess and OnFail, which tell them apart by the result's
 * Service object, and device callbacks show short status HUDs.
 */
package com.quararen.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.markmao.pulltorefresh.widget.XListView;
import com.quararen.base.AppConfig;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseFragment;
import com.quararen.base.IBaseServiceListener;
import com.quararen.base.MRTitlebarInner;
import com.quararen.mrcc.controller.CMRCC_DeviceChangeNameService;
import com.quararen.mrcc.controller.CMRCC_DeviceRemoveService;
import com.quararen.mrcc.controller.CMRCC_GetDeviceListByUserIdResult;
import com.quararen.mrcc.controller.CMRCC_GetDeviceListByUserIdService;
import com.quararen.mrcc.controller.CMRCC_WebServiceResult;
import com.quararen.mrcc.model.IDeviceAddListener;
import com.quararen.mrcc.model.IDeviceUpdateListener;
import com.quararen.mrcc.model.MRCC_Device;
import com.quararen.mrcc.model.MRCC_DeviceConnection;
import com.quararen.mrcc.model.MRCC_DeviceGate;
import com.quararen.mrcc.model.MRCC_DeviceHelper;
import com.quararen.mrcc.model.MRCC_DeviceRSQ;
import com.quararen.mrcc.view.MRCC_Device_Add_Activity;
import com.quararen.mrcc.view.MRCC_Device_Share_Activity;
import com.quararen.smartdoor.R;
import com.selvovan.mn828w.UDP_Socket;
import com.selvovan.mn828w.UDP_Socket_Callback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

/******************************************************************************
 * 
 * 主界面对应的视图
 * 
 ******************************************************************************/
public class Fragment1 extends BaseFragment implements IBaseServiceListener,
		IDeviceUpdateListener, IDeviceAddListener {
	private static final long serialVersionUID = -2528372630308606501L;
	public TextView tvTitle;
	public XListView lv;
	public Button btnDemo;
	public boolean inDemo = false;
	public RelativeLayout layoutContent;

	/**
	 * Kept across refreshes so that a new device-list request is started only when the previous
	 * one is not still running.
	 */
	public CMRCC_GetDeviceListByUserIdService m_getDeviceListService;
	private CMRCC_DeviceChangeNameService m_deviceChangeNameService;
	private CMRCC_DeviceRemoveService m_deviceRemoveService;
	/**
	 * Device chosen for removal. OnSuccess removes it from the local list when the remove service
	 * reports success, because the response is matched only by service type.
	 */
	public MRCC_Device m_selectedDevice = null;
	public boolean m_InUdpFind = false;
	public Date m_lastUdpFindTime = null;

	ListItemAdapter m_lvAdapter;

	ImageLoader m_imageLoader = ImageLoader.getInstance();

	/**
	 * Created while the fragment is constructed, so posted runnables run on that thread's looper.
	 * It dismisses HUDs and shows toasts from device callbacks.
	 */
	public Handler m_handler = new Handler();

	public UDP_Socket m_udpSocket;
	/**
	 * Fetched again in initTitlebar on every resume. The click listener compares views against it
	 * to route title-bar taps.
	 */
	public MRTitlebarInner m_titlebar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers itself as the activity's focused fragment only when hosted by
		// SysTabMainActivity; other hosts are left untouched.
		if (this.getActivity() instanceof SysTabMainActivity) {
			((SysTabMainActivity) this.getActivity()).m_focusFragment = this;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			m_layoutInflater = inflater;
			// The inflated view is cached in m_view, so control lookup and the first data load run
			// once per fragment instance, not each time the view is recreated.
			if (m_view == null) {
				m_view = inflater.inflate(R.layout.mrc_home_view, container,
						false);
				getControllers();
				doInit();
			} else {
				// A cached view can still be attached to the container from an earlier pass, and
				// Android throws when a view that has a parent is added again, so it is detached
				// first.
				ViewGroup parent = (ViewGroup) m_view.getParent();
				if (parent != null) {
					parent.removeView(m_view);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return m_view;
	}

	@Override
	public void onResume() {
		// The title bar is set up again on each resume so that its title, hidden left button, add
		// button and stored caption match this screen.
		initTitlebar();
		// Redraws rows so that status changes made while paused show up; adapter errors are
		// ignored.
		if (m_lvAdapter != null) {
			try {
				m_lvAdapter.notifyDataSetChanged();
			} catch (Exception ex) {

			}
		}
		super.onResume();
	}

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast assumes the host is SysTabMainActivity; the activity is only used to launch
			// the add-device screen.
			SysTabMainActivity activity = (SysTabMainActivity) getActivity();
			if (m_titlebar.isLeftButtonOnClick(v)) {

			} else if (m_titlebar.isRightButtonOnClick(v)) {
				// Registering this fragment before the add screen opens routes device add and
				// update callbacks from that flow here; onDeviceAdd then reloads the list.
				AppHelper.DeviceAddListener = Fragment1.this;
				AppHelper.DeviceUpdateListener=Fragment1.this;
				AppHelper.ShowActivity(activity,
						MRCC_Device_Add_Activity.class);

			} else if (m_titlebar.isTitleCaption(v)) {
				startChangeTitleCaption();
			} else if (v == btnDemo) {
				initDemoDevice();
			}
		}
	};

	@Override
	public void getControllers() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lv = (XListView) findViewById(R.id.lv);
		btnDemo = (Button) findViewById(R.id.btnDemo);
		// The demo button starts hidden, although doInit still attaches its listener.
		btnDemo.setVisibility(View.GONE);
	}

	@Override
	public void getBundles() {

	}

	@Override
	public void doInit() {
		AppHelper.IsLoginFirst = true;
		ImageView iv1=new ImageView(getActivity());
		iv1.setBackgroundColor(Color.GREEN);
		iv1.setImageResource(R.drawable.img_mirenyun);
		iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageView iv2=new ImageView(getActivity());
		iv2.setAdjustViewBounds(true);
		iv2.setBackgroundColor(Color.GREEN);
		iv2.setImageResource(R.drawable.img_main_ad);
		iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// A fresh device helper is set before the list view is built, because the adapter reads
		// counts and items straight from AppHelper.MyDeviceHelper.
		AppHelper.MyDeviceHelper = new MRCC_DeviceHelper(this.getActivity());
		initListView();
		// LoginResult may be null, in which case the greeting is shown without a name.
		if (AppHelper.LoginResult != null) {
			tvTitle.setText(AppHelper.LoginResult.RealName + "欢迎您回来");
		} else {
			tvTitle.setText("欢迎您回来");
		}
		btnDemo.setOnClickListener(m_onClickListener);

		// Loading runs last so that the adapter and the greeting exist before any result arrives.
		startGetDeviceListService();
	}

	private void initTitlebar() {
		m_titlebar = MRTitlebarInner.SetTitlebar(getActivity());
		m_titlebar.SetTitle(getString(com.quararen.mrcclibs.R.string.app_name));
		m_titlebar.setButtonVisible(View.INVISIBLE, View.VISIBLE);
		m_titlebar.btnRightButton.setImageResource(R.drawable.ic_add_white);
		m_titlebar.setOnClickListenter(m_onClickListener);

		// The caption is read from stored config under HOME_TITLE_CAPTION, with a built-in default
		// until the user edits it in startChangeTitleCaption.
		String titleCaption = AppConfig.GetValueByKey(getRootActivity(),
				"HOME_TITLE_CAPTION", "小优门控");
		m_titlebar.tvTitleCaption.setText(titleCaption);
	}

	// region 去服务器取设备列表服务
	private void startGetDeviceListService() {
		// Chooses the data source from the global local-mode flag.
		if (AppHelper.IsLocalMode) {
			startGetDeviceListServiceFromLocal();
		} else {
			startGetDeviceListServiceFromServer();
		}
	}

	private void startGetDeviceListServiceFromLocal() {
		try {
			// Clears the list before reading so that stored devices are read into an empty list.
			AppHelper.MyDeviceHelper.ClearDeviceList();
			AppHelper.MyDeviceHelper.ReadDeviceList();
			if (AppHelper.MyDeviceHelper != null
					&& AppHelper.MyDeviceHelper.MyDeviceList != null) {
				// Starts the network search here. Its callback, udp_Socket_Callback, matches
				// devices by MAC and then starts connections.
				startQueryDeviceList();
				// Iterates from the end so that removing an entry does not shift the indices still
				// to be visited; with 3 devices, removing index 1 leaves index 0 next, still the
				// same device.
				for (int i = AppHelper.MyDeviceHelper.GetDeviceCount() - 1; i >= 0; i--) {
					MRCC_Device device = AppHelper.MyDeviceHelper.getItem(i);
					// Keeps only devices with a non-empty WifiGuid and a valid type; any other
					// device is removed from the helper.
					if (device.WifiGuid != null
							&& !device.WifiGuid.equals("")
							&& AppHelper.isValidDeviceType(device.DeviceType)) {

						// A missing DeviceId falls back to the WifiGuid, so that lookups by id,
						// such as the row buttons' connection lookup, can find the device.
						if (device.DeviceId == null
								|| device.DeviceId.equalsIgnoreCase("")) {
							device.DeviceId = device.WifiGuid;
						}
						device.DeviceSmallResource = R.drawable.smartdoor_logo_trans;
						device.addDeviceUpdateListener(this);
					} else {
						AppHelper.MyDeviceHelper.removeDevice(device);
					}

					// Fixed upgrade server fields are set on each visited device; the server path
					// sets the same values on each gate it builds.
					device.upgradeServerIp="203.0.113.10";
					device.upgradePort="11600";
				}

			}

			// Exceptions anywhere in the load, including this redraw and toast, are caught and
			// ignored, so no error is shown in that case.
			m_lvAdapter.notifyDataSetChanged();
			Toast.makeText(this.getActivity(), "获取设备列表成功", Toast.LENGTH_SHORT)
					.show();

		} catch (Exception ex) {

		}
	}

	private void startGetDeviceListServiceFromServer() {
		try {
			// The list is emptied and redrawn at once, so old rows disappear while the request is
			// pending.
			AppHelper.MyDeviceHelper.ClearDeviceList();
			m_lvAdapter.notifyDataSetChanged();
		} catch (Exception ex) {

		}
		// The service object is created once and reused. A refresh made while a request is in
		// flight is ignored rather than starting a parallel request.
		if (m_getDeviceListService == null) {
			m_getDeviceListService = new CMRCC_GetDeviceListByUserIdService();
			m_getDeviceListService.AddServiceListener(this);
			// Requires AppHelper.LoginResult to be set, because its user id keys the request.
			m_getDeviceListService.startRequest(AppHelper.LoginResult.UserId);

		} else if (!m_getDeviceListService.inRunning()) {

			m_getDeviceListService.startRequest(AppHelper.LoginResult.UserId);
		}
	}

	// endregion

	// region 启动演示设备

	private void initDemoDevice() {
		if (!inDemo) {
			inDemo = true;
		}
		m_lvAdapter.notifyDataSetChanged();
		Toast.makeText(this.getActivity(), "演示设备已添加成功", Toast.LENGTH_LONG)
				.show();

	}

	// endregion

	// region 启动设备连接
	private void startDeviceConnection() {

		// Connections are then found for each row through findDeviceConnectionByDeviceId when a
		// motor control is tapped.
		AppHelper.MyDeviceHelper.startDeviceConnection();
	}

	// endregion

	// region 实现服务接口回调函数

	@Override
	public void onObjectUpdate(Object object) {
	}

	// endregion

	// region 扫码事件

	@Override
	public void onBarCodeReadCompleted(String barcode) {
	}

	// endregion

	// region 实现服务返回成功函数
	@Override
	public void OnSuccess(Object object) {
		// Closes any progress dialog shown by startDeviceChangeNameService or
		// startDeviceRemoveService before the result is handled.
		closeDialog();
		if (object instanceof CMRCC_WebServiceResult) {
			CMRCC_WebServiceResult wsResult = (CMRCC_WebServiceResult) object;
			// A Code of "0" marks success, and any other code shows the server's message. The
			// branch is then chosen by the result type for the device list, and by the Service
			// object for rename and remove.
			if (wsResult.Code.equals("0")) {
				if (wsResult.Result instanceof CMRCC_GetDeviceListByUserIdResult) {

					// The server list replaces the local list completely; it is not merged into
					// it.
					AppHelper.MyDeviceHelper.MyDeviceList.clear();
					CMRCC_GetDeviceListByUserIdResult result = (CMRCC_GetDeviceListByUserIdResult) wsResult.Result;
					if (result != null && result.DeviceList != null) {
						for (int i = 0; i < result.DeviceList.size(); i++) {
							try {
								MRCC_Device device = result.DeviceList.get(i);
								if (device != null) {
									// Trimming lets the type checks tolerate padding. A null
									// DeviceType throws, and the catch skips that entry.
									device.DeviceType = device.DeviceType
											.trim();
									// Only valid types that are empty or the gate type are kept,
									// and each is rebuilt as an MRCC_DeviceGate carrying the
									// copied fields; every other device is dropped.
									if( AppHelper.isValidDeviceType(device.DeviceType) && (device.DeviceType.equals("") || device.DeviceType.equalsIgnoreCase(MRCC_Device.DEV_GATE)))
									{
										MRCC_DeviceGate dev = new MRCC_DeviceGate();
										dev.DeviceSmallResource = R.drawable.smartdoor_logo_trans;
										dev.CopyFromDevice(device);
										dev.addDeviceUpdateListener(this);

										dev.upgradeServerIp="203.0.113.10";
										dev.upgradePort="11600";
										
										AppHelper.MyDeviceHelper.MyDeviceList
											.add(dev);
									}
								}
 
							} catch (Exception ex) {

							}

						}
					}
					// Persists the filtered list through the helper before the rows are redrawn.
					AppHelper.MyDeviceHelper.SaveDeviceList();
					m_lvAdapter.notifyDataSetChanged();
					Toast.makeText(this.getActivity(), "获取设备列表成功",
							Toast.LENGTH_SHORT).show();

					if (AppHelper.MyDeviceHelper != null
							&& AppHelper.MyDeviceHelper.MyDeviceList != null) {

						// Server mode starts connections right away, without the network search
						// that the local path runs.
						startDeviceConnection();
					}
				} else if (wsResult.Service instanceof CMRCC_DeviceChangeNameService) {
					if (wsResult.Code.equals("0")) {
						AppHelper.showDialog(getRootActivity(), "修改成功","提示");
						CMRCC_DeviceChangeNameService service = (CMRCC_DeviceChangeNameService) wsResult.Service;
						// The new name comes from the request fields device_id and device_name
						// held by the service, and it is applied to the matching local device if
						// one is found.
						MRCC_Device device = AppHelper.MyDeviceHelper.findDeviceByDeviceId(service.device_id);
						if (device != null) {
							device.DeviceName = service.device_name;
						}
						m_lvAdapter.notifyDataSetChanged();
					} else {
						AppHelper.showDialog(getRootActivity(),
								wsResult.Message,"提示");
					}
				}else if (wsResult.Service instanceof CMRCC_DeviceRemoveService) {
					if (wsResult.Code.equals("0")) {
						AppHelper.showDialog(getRootActivity(), "删除成功","提示");
						// m_selectedDevice was set in startDeviceRemoveService; it is the only
						// link between this response and the device to drop.
						if (m_selectedDevice!=null)
						{
							AppHelper.MyDeviceHelper.removeDevice(m_selectedDevice);
						}
 
						m_lvAdapter.notifyDataSetChanged();
					} else {
						AppHelper.showDialog(getRootActivity(),
								wsResult.Message,"提示");
					}
				}  

				else {
					AppHelper.showDialog(getActivity(), wsResult.Message,"提示");
				}

			} else {
				AppHelper.showDialog(getActivity(), wsResult.Message,"提示");
			}

		} else {
			// Any result that is not a CMRCC_WebServiceResult is reported in a dialog and not
			// processed.
			AppHelper.showDialog(getActivity(), "返回未处理的服务类型对象，请联系管理员","登录提示");
		}
	}

	// endregion

	// region 实现服务返回失败函数
	@Override
	public void OnFail(String errorDescription) {
		// Network failures from the list, rename and remove services all end here with the same
		// dialog.
		closeDialog();
		AppHelper.showDialog(getRootActivity(), "网络访问出错，内容：" + errorDescription, "错误");
	}

	// endregion

	// region List视图相关函数

	private void initListView() {

		lv.setPullRefreshEnable(true);
		// 设置是否可以上拉刷新
		lv.setPullLoadEnable(false);
		lv.setAutoLoadEnable(true);
		// A pull to refresh reloads from the same source as startup. stopRefresh is called right
		// away, so the spinner does not wait for a server response.
		lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				AppHelper.IsLoginFirst = true;
				startGetDeviceListService();
				lv.stopRefresh();

			}

			@Override
			public void onLoadMore() {

			}

		});
		lv.setOnItemClickListener(m_listener);
		lv.setOnItemLongClickListener(m_itemLongClickListener);

		lv.setRefreshTime(getTime());
		lv.setDividerHeight(0);
		// The adapter reads from AppHelper.MyDeviceHelper, so it must be created after doInit sets
		// that helper.
		m_lvAdapter = new ListItemAdapter();
		lv.setAdapter(m_lvAdapter);
	}

	private AdapterView.OnItemClickListener m_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Shifts the position down by one to skip the list's header row before indexing the
			// device list; row 1 maps to device 0.
			position = position - 1;
 
			MRCC_Device device = AppHelper.MyDeviceHelper.getItem(position);

			if (device != null) {
				if (device instanceof MRCC_DeviceRSQ) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("deviceId",
							device.DeviceId);
				} 

			}
		}

	};

	private AdapterView.OnItemLongClickListener m_itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			position = position - 1;
			final MRCC_Device device = AppHelper.MyDeviceHelper
					.getItem(position);
			// Action sheet items map by index: 0 rename, 1 remove, 2 share, 3 firmware upgrade.
			// The inner position is the sheet item, not the list row.
			AlertView alert = new AlertView("请选择操作", null, "取消", null,
					new String[] { "修改名称", "删除设备", "分享设备","固件升级" },
					getRootActivity(), AlertView.Style.ActionSheet,
					new OnItemClickListener() {
						@Override
						public void onItemClick(Object o, int position) {
							// 设置修改名称
							if (position == 0) {
								startChangeDeviceName(device);
							}
							// 启动删除
							else if (position == 1) {

								startRemoveDevice(device);

							}
							// 启动分享设备
							else if (position == 2) {
								startShare(device);
							}
							// 启动固件升级
							else if(position==3)
							{
								MRCCDeviceAction.startUpgrade(getRootActivity(), device);
							}
						}
					});
			alert.show();
			// Returning true consumes the long press, so no normal item click follows.
			return true;
		}

	};

	public void startQueryDeviceList() {
		UDP_Socket udp_socket = new UDP_Socket(getRootActivity());
		// A new socket is made for each search, and its results arrive in udp_Socket_Callback.
		udp_socket.find_devices("", "MN828W", 1500, udp_Socket_Callback);
	}

	UDP_Socket_Callback udp_Socket_Callback = new UDP_Socket_Callback() {
		@Override
		public void find_device_successed(String[] devices, int route_dev_cnt) {
			// The connection status of all devices is reset through the helper before the found
			// addresses are applied.
			AppHelper.MyDeviceHelper.ResetDeviceConnectionStatus();
			for (int i = 0; i < devices.length; i++) {
				try {
					// Each entry is space separated as MAC, GUID and IP, so for fields m g i the
					// device whose MAC is m gets IP i. A short or malformed entry throws, and that
					// entry is skipped.
					String deviceFields[] = devices[i].split(" ");
					String wifiMac = deviceFields[0];
					String guid = deviceFields[1];

					String wifiIp = deviceFields[2];
					MRCC_Device device = AppHelper.MyDeviceHelper
							.findDeviceByMac(wifiMac);
					if (device != null) {
						device.setWifiIpAddress(wifiIp);
					}// 设置wifiIP地址
				} catch (Exception ex) {

				}
			}
		
			// Rows are redrawn with the new addresses before connections start; a failed search
			// also starts them, from find_device_failed.
			m_lvAdapter.notifyDataSetChanged();

			// 启动设备连接
			startDeviceConnection();
		}

		@Override
		public void find_device_failed() {

			Log.e("Fragment1.find_device_failed", "局域网未发现设备。。。");
			startDeviceConnection();
		}
	};

	@Override
	public void onDeviceHasUpdate(MRCC_Device device) {
		if (device != null) {
			if (device.DeviceConnectStatus
					.equals(MRCC_Device.CONNECT_OPEN)) {
			} else if (device.DeviceConnectStatus
					.equals(MRCC_Device.CONNECT_CLOSE)) {
			}
			// Any device status change redraws all rows, because getView derives the text and
			// controls from DeviceConnectStatus.
			m_lvAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rows are backed directly by the shared device helper, so the count and items follow its
	 * current list.
	 */
	public class ListItemAdapter extends BaseAdapter {
		private LayoutInflater m_inflater;

		public ListItemAdapter() {
			m_inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		private ViewHolder m_viewHolder;

		@Override
		public int getCount() {
			return AppHelper.MyDeviceHelper.GetDeviceCount();
		}

		@Override
		public Object getItem(int position) {
			return AppHelper.MyDeviceHelper.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MRCC_Device device = (MRCC_Device) getItem(position);

			if (device != null) {
				// Recycled rows reuse the ViewHolder stored in their tag, so lookups and click
				// listeners are created once per row view.
				if (convertView == null) {
					convertView = m_inflater
							.inflate(
									R.layout.mrc_activity_device_gate_listview_item,
									null);

					m_viewHolder = new ViewHolder(convertView);

					convertView.setTag(m_viewHolder);
				} else {

					m_viewHolder = (ViewHolder) convertView.getTag();
				}


				m_viewHolder.ivLine.setVisibility(View.VISIBLE);
				String title = device.DeviceName;
				String subTitle = "";

				// Demo devices are forced to the open status, so their controls always show.
				if (device.IsDemo)
				{
					device.DeviceConnectStatus=MRCC_Device.CONNECT_OPEN;
				}
				// Connected rows show the four motor controls and the IP address. Other rows hide
				// the controls and keep only the address in the subtitle.
				if (device.DeviceConnectStatus
						.equals(MRCC_Device.CONNECT_OPEN)) {

					subTitle = "设备连接成功 " + device.WifiIpAddress;
					m_viewHolder.layoutSwitchUp.setVisibility(View.VISIBLE);
					m_viewHolder.layoutSwitchDown.setVisibility(View.VISIBLE);
					m_viewHolder.layoutSwitchStop.setVisibility(View.VISIBLE);
					m_viewHolder.layoutSwitchLock.setVisibility(View.VISIBLE);
					m_viewHolder.ivLine1.setVisibility(View.VISIBLE);
				} else {
					 
					subTitle = "设备未连接" + device.WifiIpAddress;
					m_viewHolder.layoutSwitchUp.setVisibility(View.GONE);
					m_viewHolder.layoutSwitchDown.setVisibility(View.GONE);
					m_viewHolder.layoutSwitchStop.setVisibility(View.GONE);
					m_viewHolder.layoutSwitchLock.setVisibility(View.GONE);
					m_viewHolder.ivLine1.setVisibility(View.INVISIBLE);
				}

				// The holder records which device it shows, because recycled row views are bound
				// to other devices and the click listener looks the device up by this id.
				m_viewHolder.DeviceId = device.DeviceId;
				m_viewHolder.tvTitle.setText(title);
				m_viewHolder.tvSubTitle.setText(subTitle);
				m_viewHolder.ivItem
						.setImageResource(device.DeviceSmallResource);
			}
			return convertView;
		}

		/**
		 * Caches a row's views and handles taps on its motor controls through the bound DeviceId.
		 */
		class ViewHolder {
			public String DeviceId = "";
			public RelativeLayout layoutContent;
			public ImageView ivItem;
			public TextView tvTitle;
			public TextView tvSubTitle;
 
			public RelativeLayout layoutSwitchUp;
			public ImageView ivSwitchUp;

			public RelativeLayout layoutSwitchDown;
			public ImageView ivSwitchDown;

			public RelativeLayout layoutSwitchStop;
			public ImageView ivSwitchStop;

			public RelativeLayout layoutSwitchLock;

			public ImageView ivLine1;
			public ImageView ivLine;
 
			@SuppressLint("CutPasteId")
			public ViewHolder(View view) {

				layoutContent = (RelativeLayout) view
						.findViewById(R.id.layoutContent);
				ivItem = (ImageView) view.findViewById(R.id.ivItem);
				tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				tvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
 
				// Each switch lookup is wrapped separately, so a failed cast on one control does
				// not stop the others from binding.
				try {
					layoutSwitchUp = (RelativeLayout) view
							.findViewById(R.id.layoutSwitchUp);
					ivSwitchUp = (ImageView) view.findViewById(R.id.ivSwitchUp);
				} catch (Exception e) {

				}
				
				try {
					layoutSwitchDown = (RelativeLayout) view
							.findViewById(R.id.layoutSwitchDown);
					ivSwitchDown = (ImageView) view
							.findViewById(R.id.ivSwitchDown);
				} catch (Exception e) {

				}
				try {
					layoutSwitchStop = (RelativeLayout) view
							.findViewById(R.id.layoutSwitchStop);
					ivSwitchStop = (ImageView) view
							.findViewById(R.id.ivSwitchStop);
				} catch (Exception e) {

				}
				try {
					layoutSwitchLock = (RelativeLayout) view
							.findViewById(R.id.layoutSwitchLock);
				} catch (Exception e) {

				}

				ivLine1 = (ImageView) view.findViewById(R.id.ivLine1);
				ivLine = (ImageView) view.findViewById(R.id.ivLine);
				// Listeners are attached after all lookups, which requires the row layout to
				// contain all four switch layouts.
				layoutSwitchUp.setOnClickListener(m_clickListener);
				layoutSwitchDown.setOnClickListener(m_clickListener);
				layoutSwitchStop.setOnClickListener(m_clickListener);
				layoutSwitchLock.setOnClickListener(m_clickListener);

			}

			public void setViewBackgroundColor(int color) {
				layoutContent.setBackgroundColor(color);

			}

			public View.OnClickListener m_clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (DeviceId != null && !DeviceId.equals(""))
					{
						MRCC_Device item = AppHelper.MyDeviceHelper
								.findDeviceByDeviceId(DeviceId);
					}
					// The connection object, not the device, carries the command methods, so it is
					// looked up by the bound id; with no id, no command is sent.
					MRCC_DeviceConnection cnn = null;
					if (DeviceId != null && !DeviceId.equals(""))
					{
						cnn = AppHelper.MyDeviceHelper
								.findDeviceConnectionByDeviceId(DeviceId);
					}
					
					try {

						if (cnn != null && cnn.MyDevice != null) {
							// Commands are sent only for gate devices; any other type gets an
							// unsupported-device dialog.
							if (cnn.MyDevice.DeviceType
									.equalsIgnoreCase(MRCC_Device.DEV_GATE)) {
								
								if (v == layoutSwitchUp) {
									 cnn.startMotorUp();
									 // After the open command is sent, a brief HUD confirms the
									 // send and is dismissed 500 ms later. The command's outcome
									 // is reported separately through onMotorUpResult.
									 final  KProgressHUD hud	= KProgressHUD	.create(getRootActivity()).
											 				setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
											 				.setLabel("已发送开门指令")
											 				.setDetailsLabel("请等待....")
											 				.setCancellable(true)
											 				.setAnimationSpeed(2)
											 				.setDimAmount(0.5f)
											 				.show();
						 							m_handler.postDelayed(new Runnable() {
																		@Override
																		public void run() {
																		  hud.dismiss();												
																		}
									 }, 500);

								} else if (v == layoutSwitchDown) {
									 cnn.startMotorDown();
									 
									 final  KProgressHUD hud	= KProgressHUD	.create(getRootActivity()).
							 				setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
							 				.setLabel("已发送关门指令")
							 				.setDetailsLabel("请等待...")
							 				.setCancellable(true)
							 				.setAnimationSpeed(2)
							 				.setDimAmount(0.5f)
							 				.show();
				 							m_handler.postDelayed(new Runnable() {
														@Override
														public void run() {
														  hud.dismiss();												
														}
						 }, 500);

								} else if (v == layoutSwitchStop) {
									 cnn.startMotorStop();
									 final  KProgressHUD hud	= KProgressHUD	.create(getRootActivity()).
							 				setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
							 				.setLabel("已发送停止指令")
							 				.setDetailsLabel("请等待...")
							 				.setCancellable(true)
							 				.setAnimationSpeed(2)
							 				.setDimAmount(0.5f)
							 				.show();
				 							m_handler.postDelayed(new Runnable() {
														@Override
														public void run() {
														  hud.dismiss();												
														}
						 }, 500);


								} else if (v == layoutSwitchLock) {
									 cnn.startMotorLock();
									 final  KProgressHUD hud	= KProgressHUD	.create(getRootActivity()).
							 				setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
							 				.setLabel("已发送一键关门指令")
							 				.setDetailsLabel("请等待...")
							 				.setCancellable(true)
							 				.setAnimationSpeed(2)
							 				.setDimAmount(0.5f)
							 				.show();
				 							m_handler.postDelayed(new Runnable() {
														@Override
														public void run() {
														  hud.dismiss();												
														}
						 }, 500);
								}
							}
							else {
								AppHelper.showDialog(getRootActivity(),
										"不支持的设备","提示");
							}

						}

					} catch (Exception ex) {
						// Errors while sending are shown together with the exception text.
						AppHelper.showDialog(getRootActivity(),
								"发生错误,ex="+ex.toString(),"提示");
					}

				}
			};

		}

	}

	// endregion

	// region 服务变化事件

	@Override
	public void onDeviceAdd(MRCC_Device device) {

		// Any added device triggers a full reload rather than inserting the one device.
		startGetDeviceListService();
	}

	// endregion

	// region 设备模块升级服务

	@Override
	public void onSetModuleUpgrade(MRCC_Device device, boolean exeResult) {
		// Only confirms that the command was sent; the outcome is reported by onModuleUpgradeDone.
		showHudTip("升级命令已发送","",2000);
	}

	@Override
	public void onModuleUpgradeDone(MRCC_Device device, boolean exeResult) {
		// A failed upgrade shows a longer message and stops here. A successful one also reboots
		// the device through MRCCDeviceAction.
		if (!exeResult) {
			showHudTip("升级失败","",5000);
			return;
		}
		showHudTip("升级成功,正在重启设备","",5000);
		MRCCDeviceAction.startReboot(getRootActivity(), device);
	}

	// endregion

	// region修改标题部分标题

	private void startChangeTitleCaption() {

		final EditText et = new EditText(getRootActivity());
		et.setText(m_titlebar.tvTitleCaption.getText().toString());
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(
						getRootActivity(),
						android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		alertDialogBuilder.setTitle("编辑");
		alertDialogBuilder.setView(et);
		alertDialogBuilder.setNegativeButton("取消", null);
		alertDialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String caption = et.getText().toString();
						// Empty captions are rejected. A non-empty caption updates the title bar
						// and is stored under the key that initTitlebar reads.
						if (caption.equals("")) {
							Toast.makeText(getRootActivity(), "不可为空",
									Toast.LENGTH_LONG).show();
						} else {
							m_titlebar.tvTitleCaption.setText(caption);
							AppConfig.SetValueByKey(getRootActivity(),
									"HOME_TITLE_CAPTION",caption);
						}

					}
				});

		alertDialogBuilder.create().show();

	}

	// endregion

	// region修改设备名称

	private void startChangeDeviceName(final MRCC_Device device) {

		final EditText et = new EditText(getRootActivity());
		et.setText(device.DeviceName);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(
						getRootActivity(),
						android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		alertDialogBuilder.setTitle("编辑名称");
		alertDialogBuilder.setView(et);
		alertDialogBuilder.setNegativeButton("取消", null);
		alertDialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String newName = et.getText().toString();
						if (newName.equals("")) {
							Toast.makeText(getRootActivity(), "不可为空",
									Toast.LENGTH_LONG).show();
						} else {
							// Local mode renames in place and saves. Server mode sends a request,
							// and the name changes only when OnSuccess confirms it.
							if (AppHelper.IsLocalMode) {
								device.DeviceName = newName;
								AppHelper.MyDeviceHelper.SaveDeviceList();
								m_lvAdapter.notifyDataSetChanged();
							} else {
								startDeviceChangeNameService(device, newName);
							}

						}

					}
				});

		alertDialogBuilder.create().show();

	}

	private void startDeviceChangeNameService(MRCC_Device device, String deviceName) {
		// Demo devices are skipped entirely. A running request blocks a new one and shows a busy
		// toast instead.
		if (!device.IsDemo) {
			if (m_deviceChangeNameService != null
					&& m_deviceChangeNameService.inRunning()) {
				Toast.makeText(getRootActivity(), "正在处理中...",
						Toast.LENGTH_SHORT).show();
			} else {
				boolean checkOk = true;
				if (checkOk) {
					// A new service object is made for each request. The progress dialog shown
					// next is closed in OnSuccess or OnFail.
					m_deviceChangeNameService = new CMRCC_DeviceChangeNameService();
					m_deviceChangeNameService.AddServiceListener(this);
					m_deviceChangeNameService.startRequest(device.DeviceId,
							deviceName);
					m_progressDialog = AppHelper.showProgressDialog(
							getRootActivity(), "正在处理....","提示");
				}
			}
		}
	}

	// endregion
	
	// region 启动删除设备
		public void startRemoveDevice(MRCC_Device device) {
			

			AppHelper.showDialog(getRootActivity(), "您确认要删除设备吗?",
					"提示", "立即删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							// Local mode removes and saves at once. Otherwise removal waits for
							// the server's confirmation in OnSuccess.
							if (AppHelper.IsLocalMode) {
								AppHelper.MyDeviceHelper
										.removeDevice(device);
								AppHelper.MyDeviceHelper
										.SaveDeviceList();
								m_lvAdapter
										.notifyDataSetChanged();
							} else {
								startDeviceRemoveService(device);
							}
						}
					}, "不删除",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {

						}
					});

		}

		

		private void startDeviceRemoveService(MRCC_Device device) {
			// Saved for OnSuccess, which removes this device once the server confirms.
			m_selectedDevice = device;
			if (!device.IsDemo) {
				if (m_deviceRemoveService != null
						&& m_deviceRemoveService.inRunning()) {
					Toast.makeText(getRootActivity(), "正在处理中...",
							Toast.LENGTH_SHORT).show();
				} else {
					boolean checkOk = true;
					if (checkOk) {
						m_deviceRemoveService = new CMRCC_DeviceRemoveService();
						m_deviceRemoveService.AddServiceListener(this);
						m_deviceRemoveService
								.startRequest(device.DeviceId);
						m_progressDialog = AppHelper.showProgressDialog(
								getRootActivity(), "正在处理....", "提示");
					}
				}
			}
		}

		// endregion

	// region 启动分享设备

	public void startShare(MRCC_Device device) {
		// Sharing needs the server, so both local mode and a missing network connection stop with
		// a dialog.
		if (AppHelper.IsLocalMode) {
			AppHelper.showDialog(getRootActivity(),
					"当前是本地模式，不可分享，请登录服务器后分享设备", "提示");
			return;
		}
		if (!AppHelper.isConnectionOk(false)) {
			AppHelper.showDialog(getRootActivity(), "网络没有连接，请设置网络", "提示");
			return;
		}

		if (device != null) {
			try {
				// Only the owner, whose UserId matches the logged-in user, may share. A null
				// UserId throws, and the catch ignores it.
				if (device.UserId.equals(AppHelper.LoginResult.UserId)) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("device_id",
							device.DeviceId);

					bundle.putSerializable("device_name",
							device.DeviceName);

					AppHelper.ShowActivity(getRootActivity(),
							MRCC_Device_Share_Activity.class, bundle);

				} else {
					AppHelper.showDialog(getRootActivity(), "您不是此设备的主控者，不能再分享给其他人",
							"提示");
				}
			} catch (Exception ex) {

			}

		}
	}
	// endregion
	
	@Override
	public void onDeviceSendCommandOverTime(MRCC_Device device) {
		Log.d("DeviceConnection", "rece sendcommand overtime");
		// Posting through m_handler runs the toast on the handler's looper thread, whichever
		// thread reports the timeout.
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				Log.d("DeviceConnection", "rece sendcommand overtime,will show messge");
				Toast.makeText(getRootActivity(), "命令发送失败,请检查设备是否已离线",
						Toast.LENGTH_SHORT ).show();
				
			}
		});
		
		
	}
	
	// region 监听指令回执
	@Override
	public void onMotorDownResult(MRCC_Device device,boolean exeResult) {
 		// Each motor result shows success or failure for 2000 ms.
 		showHudTip(exeResult ? "关门成功" : "关门失败","",2000);
	}

	@Override
	public void onMotorUpResult(MRCC_Device device,boolean exeResult) {
		showHudTip(exeResult ? "开门成功" : "开门失败","",2000);
    }

	@Override
	public void onMotorStopResult(MRCC_Device device,boolean exeResult) {
		showHudTip(exeResult ? "停止成功" : "停止失败","",2000);
    }

	@Override
	public void onMotorLockResult(MRCC_Device device,boolean exeResult) {
		showHudTip(exeResult ? "一键关门成功" : "一键关门失败","",2000);
    }
	
		// endregion
	
	// region 显示提示Hud
	public void showHudTip(String title,String subLabel,int delayMills)
	{
		// Builds an indeterminate, cancellable HUD and has m_handler dismiss it after delayMills;
		// the callers here pass 2000 or 5000.
		final KProgressHUD hud=KProgressHUD.create(getRootActivity())
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(title)
				.setDetailsLabel(subLabel)
		 		.setCancellable(true)
 				.setAnimationSpeed(2)
 				.setDimAmount(0.5f)
 				.show();
		m_handler.postDelayed(new Runnable() {
		@Override
		public void run() {
		hud.dismiss();												
		}
		 }, delayMills);
	}

	// endregion
}
