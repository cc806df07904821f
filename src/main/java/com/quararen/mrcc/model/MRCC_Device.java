/*
 * Holds one device's identity, network and server settings as an ORMLite row of table tbl_device,
 * and relays device events to registered IDeviceUpdateListener objects. Settings arrive through
 * parse from JSON, through CopyFromDevice from another instance, or through the setters; only
 * fields marked @DatabaseField are stored in the table. Events enter through the public On*
 * methods, which forward to protected call* methods that walk the transient listener list from
 * last to first and notify each listener with this device. The listener list is not serialized, so
 * after Java deserialization it is null until addDeviceUpdateListener recreates it.
 */
package com.quararen.mrcc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quararen.lib.JSONHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tbl_device")
public class MRCC_Device implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = -4229731637111586905L;
	public boolean IsDemo = false;
	/**
	 * Static fields are set before any instance exists, so this starts as the CONNECT_CLOSE string
	 * declared below; CopyFromDevice and the setter overwrite it.
	 */
	public String DeviceConnectStatus=MRCC_Device.CONNECT_CLOSE;
	public int DeviceSmallResource=0;
	public static String DEV_EMPTY_TYPE = "";

	/**
	 * Device type labels shared by every instance; they are static but not final.
	 */
	public static String DEV_RSQ_R001 = "water heater";
	public static String DEV_SCI_P001 = "smart plug";
	public static String DEV_PLUG_4CHANNEL = "smart plug 4";
	public static String DEV_GATE="Motor CTRL";
	@DatabaseField(columnName = "order_no")
	public String OrderNo = "";
	@DatabaseField(columnName = "user_id")
	public String UserId = "";
	@DatabaseField(columnName = "device_id")
	public String DeviceId = "";
	@DatabaseField(columnName = "device_name")
	public String DeviceName = "";
	@DatabaseField(columnName = "device_sn")
	public String DeviceSn = "";
	@DatabaseField(columnName = "device_type")
	public String DeviceType = "";
	@DatabaseField(columnName = "device_model")
	public String DeviceModel = "";
	@DatabaseField(columnName = "device_location")
	public String DeviceLocation = "";
	@DatabaseField(columnName = "device_on")
	public boolean DeviceOn;
	@DatabaseField(columnName = "device_baud_rate")
	public int DeviceBaudRate = 96000;
	@DatabaseField(columnName = "wifi_ip_address")
	public String WifiIpAddress = "";
	@DatabaseField(columnName = "wifi_port")
	public int WifiPort = 8985;
	@DatabaseField(columnName = "wifi_guid")
	public String WifiGuid = "";
	@DatabaseField(columnName = "wifi_mac")
	public String WifiMac = "";
	@DatabaseField(columnName = "wifi_type")
	public String WifiType = "";
	/**
	 * WifiDeviceAccredit and WifiXTeaKeyBuffer are byte arrays stored as columns; CopyFromDevice
	 * and the setters share the array reference rather than copying it.
	 */
	@DatabaseField(columnName = "wifi_device_accredit")
	public byte[] WifiDeviceAccredit;
	@DatabaseField(columnName = "wifi_secret_key")
	public String WifiSecretKey = "";
	@DatabaseField(columnName = "wifi_device_xteakeybuffer")
	public byte[] WifiXTeaKeyBuffer;
	@DatabaseField(columnName = "wifi_device_xteakey")
	public String WifiXTeaKey;
	@DatabaseField(columnName = "wifi_ap")
	public String WifiAp = "";
	@DatabaseField(columnName = "wifi_ap_password")
	public String WifiApPassword = "";
	@DatabaseField(columnName = "wifi_switch_on")
	public boolean WifiSwitchOn;
	@DatabaseField(columnName = "upgrade_server_ip")
	public String upgradeServerIp = "";
	@DatabaseField(columnName = "upgrade_port")
	public String upgradePort = "";
	@DatabaseField(columnName = "app_p2p_server")
	public String AppP2PServer = "";
	@DatabaseField(columnName = "app_p2p_server_port")
	public String AppP2PServerPort = "";
	@DatabaseField(columnName = "module_p2p_server")
	public String ModuleP2PServer = "";
	@DatabaseField(columnName = "module_p2p_server_port")
	public String ModuleP2PServerPort = "";
	/**
	 * The connection status values; DeviceConnectStatus starts as the first of them.
	 */
	public static String CONNECT_CLOSE="CONNECT_CLOSE";
	public static String CONNECT_PROCESS="CONNECT_PROCESS";
	public static String CONNECT_OPEN="CONNECT_OPEN";
	
	/**
	 * Not a table column; set only by parse, from the JSON key of the same name, and by
	 * CopyFromDevice.
	 */
	public String AllowUpdateModuleP2PServer="";
	
	/**
	 * Copies every instance field except IsDemo, DeviceSmallResource and the listener list, so
	 * listeners registered on this instance keep receiving its events. Byte arrays are shared, not
	 * cloned, and a null device throws NullPointerException at the first assignment.
	 */
	public void CopyFromDevice(MRCC_Device device){
		this.DeviceConnectStatus=device.DeviceConnectStatus;
		this.OrderNo=device.OrderNo;
		this.UserId=device.UserId;
		this.DeviceId=device.DeviceId;
		this.DeviceName=device.DeviceName;
		this.DeviceSn=device.DeviceSn;
		this.DeviceType=device.DeviceType;
		this.DeviceModel=device.DeviceModel;
		this.DeviceLocation=device.DeviceLocation;
		this.DeviceOn=device.DeviceOn;
		this.DeviceBaudRate=device.DeviceBaudRate;
		this.WifiIpAddress=device.WifiIpAddress;
		this.WifiPort=device.WifiPort;
		this.WifiGuid=device.WifiGuid;
		this.WifiMac=device.WifiMac;
		this.WifiType=device.WifiType;
		this.WifiDeviceAccredit=device.WifiDeviceAccredit;
		this.WifiXTeaKeyBuffer=device.WifiXTeaKeyBuffer;
		this.WifiXTeaKey=device.WifiXTeaKey;
		this.WifiSecretKey=device.WifiSecretKey;
		this.WifiAp=device.WifiAp;
		this.WifiApPassword=device.WifiApPassword;
		this.WifiSwitchOn=device.WifiSwitchOn;
		this.AppP2PServer=device.AppP2PServer;
		this.AppP2PServerPort=device.AppP2PServerPort;
		this.ModuleP2PServer=device.ModuleP2PServer;
		this.ModuleP2PServerPort=device.ModuleP2PServerPort;
		this.upgradeServerIp=device.upgradeServerIp;
		this.upgradePort=device.upgradePort;
		this.AllowUpdateModuleP2PServer=device.AllowUpdateModuleP2PServer;
	}

	/**
	 * Each On* method forwards to the matching call* method to notify listeners; the connection
	 * argument, where present, is not used.
	 */
	public void OnSendCommandOverTime(MRCC_DeviceConnection deviceConn) {
		this.callDeviceSendCommandOverTime();
	}

	public void OnSetModuleUpgrade(MRCC_DeviceConnection deviceConn,boolean value) {
		this.callDeviceSetModuleUpgrade(value);
	}

	public void OnModuleUpgradeDone(MRCC_DeviceConnection deviceConn,boolean result) {
		this.callDeviceModuleUpgradeDone(result);
	}
	
	public void OnMotorDownResult(boolean bResult){
		this.callMotorDownResult(bResult);
	}
	
	public void OnMotorUpResult(boolean bResult){
		this.callMotorUpResult(bResult);
	}
	
	public void OnMotorStopResult(boolean bResult){
		this.callMotorStopResult(bResult);
	}
	
	public void OnMotorLockResult(boolean bResult){
		this.callMotorLockResult(bResult);
	}
	
	/**
	 * Transient, so Java serialization skips it, and a deserialized instance holds null here
	 * because a Serializable class's own constructor is not run on deserialization; every method
	 * that touches the list checks for null.
	 */
	private transient ArrayList<IDeviceUpdateListener> m_deviceUpdateListenerList;
	/**
	 * ORMLite and both parse methods create instances through this no-argument constructor.
	 */
	public MRCC_Device(){
		m_deviceUpdateListenerList=new ArrayList<IDeviceUpdateListener>();
	}
	
	/**
	 * Adds a listener unless an equal one is already registered, so registering twice still yields
	 * one notification per event; any exception is swallowed.
	 */
	public void addDeviceUpdateListener(IDeviceUpdateListener deviceUpdateListener){
		// the transient list is null after deserialization
		if (this.m_deviceUpdateListenerList==null)
			this.m_deviceUpdateListenerList=new ArrayList<IDeviceUpdateListener>();
		if (this.m_deviceUpdateListenerList!=null){
			try {
				if (!this.m_deviceUpdateListenerList.contains(deviceUpdateListener)){
					this.m_deviceUpdateListenerList.add(deviceUpdateListener);
				}
			} catch (Exception e) { }
		}		
	}
	
	/**
	 * Removes the listener if present; with a null list or an unregistered listener nothing
	 * happens, and any exception is swallowed.
	 */
	public void removeDeviceUpdateListener(IDeviceUpdateListener deviceUpdateListener){
		if (this.m_deviceUpdateListenerList!=null){
			try {
				if (this.m_deviceUpdateListenerList.contains(deviceUpdateListener))
					this.m_deviceUpdateListenerList.remove(deviceUpdateListener);
			} catch (Exception e) {	}
		}	
	}
	
	/**
	 * All call* methods share this pattern: walk the list from the last index down to 0, notify
	 * each non-null listener, and drop null entries, which addDeviceUpdateListener(null) can add.
	 * Walking backwards keeps remove(i) from shifting entries not yet visited: with [A, null, B],
	 * i=2 notifies B, i=1 removes null leaving [A, B], and i=0 notifies A. The inner catch lets
	 * the remaining listeners run when one throws.
	 */
	protected void callDeviceHasUpdate(){
		if (this.m_deviceUpdateListenerList!=null){
			try {
				// A listener that removes itself during its callback only shifts indices already
				// visited, so no other listener is skipped.
				for(int i=this.m_deviceUpdateListenerList.size()-1;i>=0;i--){
					try {
						IDeviceUpdateListener listener=this.m_deviceUpdateListenerList.get(i);
						if (listener!=null)
							listener.onDeviceHasUpdate(this);
						else
							this.m_deviceUpdateListenerList.remove(i);
					} catch (Exception e) {	}
				}
			} catch (Exception e) {	}
		}
	}
	
	/**
	 * Same reverse walk as callDeviceHasUpdate, calling onDeviceSendCommandOverTime; reached from
	 * OnSendCommandOverTime.
	 */
	protected void callDeviceSendCommandOverTime(){
		if (this.m_deviceUpdateListenerList!=null){
			try {
				for(int i=this.m_deviceUpdateListenerList.size()-1;i>=0;i--){
					try {
						IDeviceUpdateListener listener=this.m_deviceUpdateListenerList.get(i);
						if (listener!=null)
							listener.onDeviceSendCommandOverTime(this);
						else
							this.m_deviceUpdateListenerList.remove(i);
					} catch (Exception e) {	}
				}
			} catch (Exception e) {	}
		}
	}
	
	/**
	 * Reached from OnSetModuleUpgrade; passes value unchanged to each listener's
	 * onSetModuleUpgrade.
	 */
	protected void callDeviceSetModuleUpgrade(boolean value){
		if (this.m_deviceUpdateListenerList!=null){
			try {
				for(int i=this.m_deviceUpdateListenerList.size()-1;i>=0;i--){
					try {
						IDeviceUpdateListener listener=this.m_deviceUpdateListenerList.get(i);
						if (listener!=null)
							listener.onSetModuleUpgrade(this,value);
						else
							this.m_deviceUpdateListenerList.remove(i);
					} catch (Exception e) {	}
				}
			} catch (Exception e) {	}
		}		
	}
	
	/**
	 * Reached from OnModuleUpgradeDone; passes the upgrade result on to onModuleUpgradeDone.
	 */
	protected void callDeviceModuleUpgradeDone(boolean value){
		if (this.m_deviceUpdateListenerList!=null){
			try {
				for(int i=this.m_deviceUpdateListenerList.size()-1;i>=0;i--){
					try {
						IDeviceUpdateListener listener=this.m_deviceUpdateListenerList.get(i);
						if (listener!=null)
							listener.onModuleUpgradeDone(this,value);
						else
							m_deviceUpdateListenerList.remove(i);
					} catch (Exception e) {	}
				}
			} catch (Exception e) {	}
		}		
	}
	
	/**
	 * The four motor methods follow the same walk and pass bResult through unchanged from the
	 * matching OnMotor* method.
	 */
	protected void callMotorDownResult(boolean bResult){
		if (this.m_deviceUpdateListenerList!=null){
			try {
				for(int i=this.m_deviceUpdateListenerList.size()-1;i>=0;i--){
					try {
						IDeviceUpdateListener listener=this.m_deviceUpdateListenerList.get(i);
						if (listener!=null)
							listener.onMotorDownResult(this,bResult);
						else
							m_deviceUpdateListenerList.remove(i);
					} catch (Exception e) {	}
				}
			} catch (Exception e) {	}
		}	
	}
	
	protected void callMotorUpResult(boolean bResult){
		if (this.m_deviceUpdateListenerList!=null){
			try {
				for(int i=this.m_deviceUpdateListenerList.size()-1;i>=0;i--){
					try {
						IDeviceUpdateListener listener=this.m_deviceUpdateListenerList.get(i);
						if (listener!=null)
							listener.onMotorUpResult(this,bResult);
						else
							m_deviceUpdateListenerList.remove(i);
					} catch (Exception e) {	}
				}
			} catch (Exception e) {	}
		}	
	}
	
	protected void callMotorLockResult(boolean bResult){
		if (this.m_deviceUpdateListenerList!=null){
			try {
				for(int i=this.m_deviceUpdateListenerList.size()-1;i>=0;i--){
					try {
						IDeviceUpdateListener listener=this.m_deviceUpdateListenerList.get(i);
						if (listener!=null)
							listener.onMotorLockResult(this,bResult);
						else
							m_deviceUpdateListenerList.remove(i);
					} catch (Exception e) {	}
				}
			} catch (Exception e) {	}
		}	
	}
	
	protected void callMotorStopResult(boolean bResult){
		if (this.m_deviceUpdateListenerList!=null){
			try {
				for(int i=this.m_deviceUpdateListenerList.size()-1;i>=0;i--){
					try {
						IDeviceUpdateListener listener=this.m_deviceUpdateListenerList.get(i);
						if (listener!=null)
							listener.onMotorStopResult(this,bResult);
						else
							m_deviceUpdateListenerList.remove(i);
					} catch (Exception e) {	}
				}
			} catch (Exception e) {	}
		}	
	}
	
	/**
	 * Returns null here, so callers get no connection listener from a plain MRCC_Device; the
	 * method is public and non-final, so a subclass may override it.
	 */
	public IDeviceConnectionListener getDeviceConnectionListener(){
		return null;
	}
	
	/**
	 * The body is empty, so data passed to a plain MRCC_Device is dropped.
	 */
	public  void ReceiveData(byte[] data){
		
	}
	
	/**
	 * Returns null when jsonStr is not valid JSON, because the JSONException is printed and not
	 * rethrown; otherwise returns the result of parse(JSONObject).
	 */
	public static MRCC_Device parse(String jsonStr) {
		MRCC_Device obj = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			obj = MRCC_Device.parse(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Returns null for a null jsonObj; otherwise returns a new device filled from the listed
	 * string keys, each read naming a fallback value. Because obj is assigned before the reads, an
	 * exception partway through is swallowed and a partly filled device is returned. Fields not
	 * read here, such as DeviceLocation, WifiIpAddress, WifiPort, DeviceBaudRate and the byte
	 * arrays, keep their initial values.
	 */
	public static MRCC_Device parse(JSONObject jsonObj) {
		MRCC_Device obj = null;
		try {
			if (jsonObj != null) {
				obj = new MRCC_Device();
				obj.DeviceId = JSONHelper.getStringValue(jsonObj, "DeviceId",
						"");
				obj.UserId = JSONHelper.getStringValue(jsonObj, "UserId", "");
				obj.OrderNo = JSONHelper
						.getStringValue(jsonObj, "OrderNo", "");
				obj.DeviceName = JSONHelper.getStringValue(jsonObj,
						"DeviceName", "");
				obj.DeviceType = JSONHelper.getStringValue(jsonObj,
						"DeviceType", "");
				obj.DeviceModel = JSONHelper.getStringValue(jsonObj,
						"DeviceModel", "");
				obj.DeviceSn = JSONHelper.getStringValue(jsonObj,
						"DeviceSn", "");

				obj.WifiGuid = JSONHelper
						.getStringValue(jsonObj, "WifiGuid", "");
				obj.WifiMac = JSONHelper
						.getStringValue(jsonObj, "WifiMac", "");
				obj.WifiType = JSONHelper.getStringValue(jsonObj, "WifiType",
						"");
				obj.WifiSecretKey = JSONHelper.getStringValue(jsonObj,
						"WifiSecretKey", "");
				obj.WifiXTeaKey = JSONHelper.getStringValue(jsonObj,
						"WifiXTeaKey", "");
				obj.WifiAp = JSONHelper.getStringValue(jsonObj, "WifiAp", "");
				obj.WifiApPassword = JSONHelper.getStringValue(jsonObj,
						"WifiApPassword", "");
				
				obj.AppP2PServer = JSONHelper
						.getStringValue(jsonObj, "AppP2PServer", "");
				obj.AppP2PServerPort = JSONHelper
						.getStringValue(jsonObj, "AppP2PServerPort", "");
				obj.ModuleP2PServer = JSONHelper
						.getStringValue(jsonObj, "ModuleP2PServer", "");
				obj.ModuleP2PServerPort = JSONHelper
						.getStringValue(jsonObj, "ModuleP2PServerPort", "");
				// The JSON keys differ from the field names here: upgradeServerIp comes from
				// ModuleUpgradeServer and upgradePort from ModuleUpgradeServerPort.
				obj.upgradeServerIp = JSONHelper
						.getStringValue(jsonObj, "ModuleUpgradeServer", "");
				obj.upgradePort = JSONHelper
						.getStringValue(jsonObj, "ModuleUpgradeServerPort", "");
				
				obj.AllowUpdateModuleP2PServer = JSONHelper
						.getStringValue(jsonObj, "AllowUpdateModuleP2PServer", "");
			}
		} catch (Exception ex) {

		}

		return obj;
	}
	
	/**
	 * Appends the port after a colon only when it is non-null and non-empty: server host with port
	 * 8000 gives host:8000, and with an empty port gives just host.
	 */
	public String getAppP2PServerUrl(){
		String url=this.AppP2PServer;
		if (this.AppP2PServerPort!=null&&this.AppP2PServerPort.length()>0){
			url+=":"+this.AppP2PServerPort;
		}
		return url;
	}
	
	/**
	 * Follows the same port rule, applied to the module server fields.
	 */
	public String getModuleP2PServerUrl(){
		String url=this.ModuleP2PServer;
		if (this.ModuleP2PServerPort!=null&&this.ModuleP2PServerPort.length()>0){
			url+=":"+this.ModuleP2PServerPort;
		}
		return url;
	}
	
	/**
	 * Plain accessors follow; none of them validate or copy their values.
	 */
	public boolean isIsDemo() {
		return IsDemo;
	}
	public void setIsDemo(boolean isDemo) {
		IsDemo = isDemo;
	}
	public String getDeviceConnectStatus() {
		return DeviceConnectStatus;
	}
	public void setDeviceConnectStatus(String deviceConnectStatus) {
		DeviceConnectStatus = deviceConnectStatus;
	}
	public int getDeviceSmallResource() {
		return DeviceSmallResource;
	}
	public void setDeviceSmallResource(int deviceSmallResource) {
		DeviceSmallResource = deviceSmallResource;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getDeviceId() {
		return DeviceId;
	}
	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public String getDeviceSn() {
		return DeviceSn;
	}
	public void setDeviceSn(String deviceSn) {
		DeviceSn = deviceSn;
	}
	public String getDeviceType() {
		return DeviceType;
	}
	public void setDeviceType(String deviceType) {
		DeviceType = deviceType;
	}
	public String getDeviceModel() {
		return DeviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		DeviceModel = deviceModel;
	}
	public String getDeviceLocation() {
		return DeviceLocation;
	}
	public void setDeviceLocation(String deviceLocation) {
		DeviceLocation = deviceLocation;
	}
	public boolean isDeviceOn() {
		return DeviceOn;
	}
	public void setDeviceOn(boolean deviceOn) {
		DeviceOn = deviceOn;
	}
	public int getDeviceBaudRate() {
		return DeviceBaudRate;
	}
	public void setDeviceBaudRate(int deviceBaudRate) {
		DeviceBaudRate = deviceBaudRate;
	}
	public String getWifiIpAddress() {
		return WifiIpAddress;
	}
	public void setWifiIpAddress(String wifiIpAddress) {
		WifiIpAddress = wifiIpAddress;
	}
	public int getWifiPort() {
		return WifiPort;
	}
	public void setWifiPort(int wifiPort) {
		WifiPort = wifiPort;
	}
	public String getWifiGuid() {
		return WifiGuid;
	}
	public void setWifiGuid(String wifiGuid) {
		WifiGuid = wifiGuid;
	}
	public String getWifiMac() {
		return WifiMac;
	}
	public void setWifiMac(String wifiMac) {
		WifiMac = wifiMac;
	}
	public String getWifiType() {
		return WifiType;
	}
	public void setWifiType(String wifiType) {
		WifiType = wifiType;
	}
	/**
	 * Returns the stored array itself, so changes the caller makes to it change this device.
	 */
	public byte[] getWifiDeviceAccredit() {
		return WifiDeviceAccredit;
	}
	public void setWifiDeviceAccredit(byte[] wifiDeviceAccredit) {
		WifiDeviceAccredit = wifiDeviceAccredit;
	}
	public String getWifiSecretKey() {
		return WifiSecretKey;
	}
	public void setWifiSecretKey(String wifiSecretKey) {
		WifiSecretKey = wifiSecretKey;
	}
	/**
	 * getXTeaKey and setXTeaKey read and write WifiXTeaKey, while the buffer pair works on
	 * WifiXTeaKeyBuffer.
	 */
	public String getXTeaKey() {
		return WifiXTeaKey;
	}
	public byte[] getXTeaKeyBuffer() {
		return WifiXTeaKeyBuffer;
	}
	public void setXTeaKeyBuffer(byte[] xteaKeyBuffer) {
		WifiXTeaKeyBuffer = xteaKeyBuffer;
	}
	public void setXTeaKey(String xTeaKey) {
		WifiXTeaKey = xTeaKey;
	}
	public String getWifiAp() {
		return WifiAp;
	}
	public void setWifiAp(String wifiAp) {
		WifiAp = wifiAp;
	}
	public String getWifiApPassword() {
		return WifiApPassword;
	}
	public void setWifiApPassword(String wifiApPassword) {
		WifiApPassword = wifiApPassword;
	}
	public boolean isWifiSwitchOn() {
		return WifiSwitchOn;
	}
	public void setWifiSwitchOn(boolean wifiSwitchOn) {
		WifiSwitchOn = wifiSwitchOn;
	}
	public String getUpgradeServerIp() {
		return upgradeServerIp;
	}
	public void setUpgradeServerIp(String upgradeServerIp) {
		this.upgradeServerIp = upgradeServerIp;
	}
	public String getUpgradePort() {
		return upgradePort;
	}
	public void setUpgradePort(String upgradePort) {
		this.upgradePort = upgradePort;
	}
	public String getAppP2PServer() {
		return AppP2PServer;
	}
	public void setAppP2PServer(String appP2PServer) {
		AppP2PServer = appP2PServer;
	}
	public String getAppP2PServerPort() {
		return AppP2PServerPort;
	}
	public void setModuleP2PServerPort(String moduleP2PServerPort) {
		ModuleP2PServerPort = moduleP2PServerPort;
	}
	public String getModuleP2PServer() {
		return ModuleP2PServer;
	}
	public void setModuleP2PServer(String moduleP2PServer) {
		ModuleP2PServer = moduleP2PServer;
	}
	public String getModuleP2PServerPort() {
		return ModuleP2PServerPort;
	}
	public void setAppP2PServerPort(String appP2PServerPort) {
		AppP2PServerPort = appP2PServerPort;
	}
	
	
}
