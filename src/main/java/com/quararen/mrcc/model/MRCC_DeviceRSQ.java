/*
 * Models a water heater. It decodes 20-byte status frames into public fields, builds short control
 * frames to send, and turns mode and error codes into display text. Incoming UART data reaches
 * ReceiveData through the connection listener, which runs Parse and then callDeviceHasUpdate. On
 * connect, the device calls callDeviceHasUpdate and asks the connection for a device query. When
 * the query reply arrives, onQueryDeviceDone sends the phone's current time as a time-sync frame.
 * Outgoing frames start with 0x02 and incoming status frames with 0x03.
 */
package com.quararen.mrcc.model;

import com.quararen.mrcclibs.R;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Parse overwrites the public fields on every accepted status frame, so a value set directly is
 * replaced by the next frame.
 */
public class MRCC_DeviceRSQ extends MRCC_Device implements Serializable {

	private static final long serialVersionUID = -6446532585811160192L;
	
	//运行模式0,1,2

	public static int MODE0_STOP = 0;
	public static int MODE1_NORMAL = 1;
	public static int MODE2_KEEP_WARM = 2;
	
	/**
	 * Holds one of the MODE constants; Parse leaves it unchanged when frame byte 3 is outside 0 to
	 * 2.
	 */
	public int RunMode;				//运行模式0,1,2
	
	public int BookingStatus;		//预约状态：0未预约，1已预约
	public int BookingHour;			//预约时间：时
	public int BookingMin;			//预约时间：分
	
	public int CurrentHour;			//当前模组时间：时
	public int CurrentMin;			//当前模组时间：分
	
	/**
	 * Parse fills this from byte 4 as a decimal string, so byte 2 gives "2".
	 */
	public String Power;			//功率:1个档(01);2个档(01和02);3个档(01,02和03);显示数值0表示无档
	public String Function;			//功能位
	/**
	 * Both temperatures are decimal strings of the raw frame bytes, so byte 7 = 45 gives "45".
	 */
	public String SetTemperature;		//温度：设定温度(如：5表示5度)
	public String CurrentTemperature;	//温度：当前温度(如：5表示5度)
	
	public int ErrorCode = 0;
	
	public int ProtectStatus;		//保护状态：0：未保护，1：出水断电保护
	
	/**
	 * Derived in Parse as 4000 minus the 16-bit count in bytes 12 and 13.
	 */
	public int WaitCleanTime = 0;		//距离下次清洁的时间
	public int CleanStatus = 0;			//0:正常状态 1：等待清洁状态
	
	/**
	 * These defaults (off, normal mode, temperatures "0", 9600 baud) stand until the first status
	 * frame is parsed.
	 */
	public MRCC_DeviceRSQ(){
		DeviceOn = false;
		
		RunMode = MODE1_NORMAL;
		Power = "1";
		Function = "1";
		SetTemperature = "0";
		CurrentTemperature = "0";
		
		BookingStatus = 0;
		BookingHour = 0;
		BookingMin = 0;
		CurrentHour = 0;
		CurrentMin = 0;
		
		DeviceBaudRate = 9600;
		
		ProtectStatus = 0;
		CleanStatus = 0;
		
		DeviceSmallResource = R.drawable.img_device_rsq_001_small;
	}
	
	/* 获取演示设备 */
	public static MRCC_DeviceRSQ getDemoObject(){
		// The demo is marked connected with both temperatures at 35, so screens can show it
		// without a live frame.
		MRCC_DeviceRSQ device = new MRCC_DeviceRSQ();
		device.IsDemo = true;
		device.DeviceId = "demo_rsq_001";
		device.DeviceType = MRCC_Device.DEV_SCI_P001;
		device.DeviceName = "演示设备-智能热水器";
		device.DeviceConnectStatus = MRCC_Device.CONNECT_OPEN;
		
		device.SetTemperature = "35";
		device.CurrentTemperature = "35";
		
		return device;
	}
	
	public String RunModeText(){
		String result = "";
		
		// Protection takes priority over RunMode. With no protection, an unknown RunMode gives "".
		if (this.ProtectStatus == 0){
			if (this.RunMode == MODE0_STOP){
				if (this.BookingStatus == 0)
					result = "已停止";
				else
					result = "预约中";
			}
			else if (this.RunMode == MODE1_NORMAL){
				result = "电热水器加热中";
			}
			else if (this.RunMode == MODE2_KEEP_WARM){
				result = "电热水器保温中";
			}
			
		}
		else{
			result = "出水断电保护中";
		}
		
		return result;
	}
	
	public String getErrorText(){
		
		String err = "";
		
		// Codes 1 to 6 map to error text; 0 and every other code give "", so an empty result means
		// no error.
		if (ErrorCode == 1){
			err = "故障E1:干烧";
		}
		else if (ErrorCode == 2){
			err = "故障E2:传感器开路或短路";
		}
		else if (ErrorCode == 3){
			err = "故障E3:漏电";
		}
		else if (ErrorCode == 4){
			err = "故障E4:超温";
		}
		else if (ErrorCode == 5){
			err = "故障E5:水流量传感器开路或短路";
		}
		else if (ErrorCode == 6){
			err = "故障E6:水流动作时间过长";
		}
		
		return err;
	}
	
	@Override
	public void ReceiveData(byte[] data) {
		try{
			// Only 20-byte frames are handled. Other lengths are ignored, and null data throws
			// into the empty catch, so no update fires.
			if (data.length == 20){
				//收到状态
				Parse(data);
				callDeviceHasUpdate();
			}
		}
		catch(Exception ex){}
	}
	
	
	public void Parse(byte[] DeviceStatus){
		// Frames of the wrong length or without the 0x03 marker in byte 0 leave every field
		// unchanged.
		if ((DeviceStatus == null) || (DeviceStatus.length != 20)){
			return ;
		}
		
		if (DeviceStatus[0] != (byte)0x03){
			return ;
		}
		
		// Any byte-1 value other than 1 reads as off.
		if (DeviceStatus[1] == 1){
			this.DeviceOn = true;
		}
		else{
			this.DeviceOn = false;
		}
		
		// The raw byte is copied, so the codes match those in getErrorText.
		this.ErrorCode = DeviceStatus[2];
		
		if (DeviceStatus[3] == 0){
			this.RunMode = MODE0_STOP;
		}
		else if (DeviceStatus[3] == 1){
			this.RunMode = MODE1_NORMAL;
		}
		else if (DeviceStatus[3] == 2){
			this.RunMode = MODE2_KEEP_WARM;
		}
		
		this.Power = String.valueOf(DeviceStatus[4]);
		
		this.BookingStatus = DeviceStatus[5];
		this.CurrentTemperature = String.valueOf(DeviceStatus[6]);
		this.SetTemperature = String.valueOf(DeviceStatus[7]);
		
		this.BookingHour = DeviceStatus[8];
		this.BookingMin = DeviceStatus[9];
		
		this.CurrentHour = DeviceStatus[10];
		this.CurrentMin = DeviceStatus[11];
		
		//字节12、13为无符号16位计数
		this.WaitCleanTime = 4000 - ((DeviceStatus[12] & 0xFF) * 256 + (DeviceStatus[13] & 0xFF));
		
		// Byte 14 selects one state: 1 is protection, 2 is waiting for cleaning, and anything else
		// clears both, so the two flags are never both 1.
		if (DeviceStatus[14] == 1){
			this.ProtectStatus = 1;
			this.CleanStatus = 0;
		}
		else if(DeviceStatus[14] == 2){
			this.ProtectStatus = 0;
			this.CleanStatus = 1;
		}
		else{
			this.ProtectStatus = 0;
			this.CleanStatus = 0;
		}

	}
	
	/*将时间重新校准*/
	public byte[] buildCommand_DeviceStatus(){
		
		// Hour comes from HOUR_OF_DAY (0 to 23) in the phone's default calendar.
		Calendar now = Calendar.getInstance();
		
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		
		byte[] buf = new byte[4];
		// Byte 0 = 0x02 marks a command and byte 1 is its id: 1 time, 2 on/off, 3 temperature, 4
		// power, 5 booking.
		buf[0] = 0x02;
		buf[1] = 0x01;
		buf[2] = (byte) hour;
		buf[3] = (byte) min;
		
		return buf;
	}
	
	/* 设备开机 */
	public byte[] buildCommand_DeviceOn(){
		byte[] buf = new byte[3];
		buf[0] = 0x02;
		buf[1] = 0x02;
		// The last byte is 1 for on, and 0 in the matching off command.
		buf[2] = 0x01;
		return buf;
	}
	
	/* 设备关机 */
	public byte[] buildCommand_DeviceOff(){
		byte[] buf = new byte[3];
		buf[0] = 0x02;
		buf[1] = 0x02;
		buf[2] = 0x00;
		return buf;
	}
	
	/* 控制温度 */
	public byte[] buildCommand_DeviceTemperature(int temperature){
		byte[] buf = new byte[3];
		
		buf[0] = 0x02;
		buf[1] = 0x03;
		// The temperature is cast to one byte, so 45 is sent as 0x2D.
		buf[2] = (byte) temperature;
		
		return buf;
	}
	
	/* 控制功率 */
	public byte[] buildCommand_DevicePower(int power){
		byte[] buf = new byte[3];
		
		buf[0] = 0x02;
		buf[1] = 0x04;
		buf[2] = (byte) power;
		
		return buf;
	}
	
	/* 设置预约 */
	public byte[] buildCommand_DeviceBooking(int bookingHour, int bookingMin, int bookingStatus){
		byte[] buf = new byte[5];
		
		buf[0] = 0x02;
		buf[1] = 0x05;
		
		int status = 0;
		// Any nonzero status is sent as 1, so an input of 5 sends 1.
		if (bookingStatus != 0)
			status = 1;
		
		buf[2] = (byte)status;
		buf[3] = (byte)bookingHour;
		buf[4] = (byte)bookingMin;
		
		return buf;
	}
	
	/**
	 * Returns temp cast to this type, or null when temp is null or another device type.
	 */
	public MRCC_DeviceRSQ convertDevice(MRCC_Device temp){
		MRCC_DeviceRSQ device = null;

		try{
			if (temp != null){
				if (temp instanceof MRCC_DeviceRSQ){
					device = (MRCC_DeviceRSQ)temp;
				}
			}
		}
		catch(Exception ex){}
		
		return device;
	}

	//设备已经连接
	public void onConnect(MRCC_DeviceConnection connect){
		// The update is reported first. The query goes out only when the connection's device is
		// this type, and its reply arrives through query_dev.
		callDeviceHasUpdate();
		
		MRCC_DeviceRSQ device = convertDevice(connect.MyDevice);
		if (device != null){
			connect.send_query_dev_command();
		}
	}
	
	//设备已经断开
	public void onDisConnect(MRCC_DeviceConnection connect){
		callDeviceHasUpdate();
	}
	

	public void onQueryDeviceDone(MRCC_DeviceConnection connect){
		
		
		MRCC_DeviceRSQ device = convertDevice(connect.MyDevice);
		if (device != null){
			//时间同步
			byte[] command = device.buildCommand_DeviceStatus();
			connect.send_command(command);
			
		}
		
	}
	
	
	@Override
	public IDeviceConnectionListener getDeviceConnectionListener() {
		return m_deviceConnectionListener;
	}


	
	
	/**
	 * Routes connection events: both connect callbacks go to onConnect; connect failure,
	 * disconnect and p2p offline go to onDisConnect; query_dev goes to onQueryDeviceDone. Upgrade
	 * results are forwarded, and the other callbacks do nothing.
	 */
	public IDeviceConnectionListener m_deviceConnectionListener = new IDeviceConnectionListener() {

		private static final long serialVersionUID = -5504801876987074225L;

		@Override
		public void add_new_device(MRCC_DeviceConnection connect, String wifi_mac) {
		}


		@Override
		public void local_socket_connect(MRCC_DeviceConnection connect) {
			onConnect(connect);
		}


		@Override
		public void local_socket_connect_fail(MRCC_DeviceConnection connect) {
			onDisConnect(connect);
		}


		@Override
		public void local_socket_is_disconnect(MRCC_DeviceConnection connect) {
			onDisConnect(connect);
		}


		@Override
		public void local_socket_is_connect(MRCC_DeviceConnection connect) {}
		
		@Override
		public void p2p_connect(MRCC_DeviceConnection connect) {
			onConnect(connect);
		}


		@Override
		public void p2p_offline(MRCC_DeviceConnection connect) {
			onDisConnect(connect);
		}


		@Override
		public void query_dev(MRCC_DeviceConnection connect, byte[] Device_accredit, String P2p_guid, byte[] xkey,
				byte[] mac, byte[] type, byte[] vid, byte[] reserved) {
			

			onQueryDeviceDone(connect);

		}

		@Override
		public void uart_recv(MRCC_DeviceConnection connect, byte[] data) {
			// Data goes to connect.MyDevice, which may be a different object from this one; a null
			// connection or device drops the data.
			if (connect != null)
			{
				if (connect.MyDevice != null)
				{
					connect.MyDevice.ReceiveData(data);
				}
			}
		}

		@Override
		public void uart_send_done(MRCC_DeviceConnection connect, boolean result) {	}

		@Override
		public void pwm_set_done(MRCC_DeviceConnection connect, boolean result) {	}

		@Override
		public void set_switch_done(MRCC_DeviceConnection connect, boolean result) {	}

		@Override
		public void get_switch_status(MRCC_DeviceConnection connect,
				boolean result) {	}
		
		@Override
		public void report_switch_status(MRCC_DeviceConnection connect, boolean status) {}
		
		@Override
		public void set_baudrate_done(MRCC_DeviceConnection connect, boolean status) {}

		@Override
		public void get_baudrate_done(MRCC_DeviceConnection connect, int baudrate) {	}
		
		@Override
		public void set_p2p_server_done(MRCC_DeviceConnection connect, boolean result) {	}
		
		@Override
		public void get_p2p_server(MRCC_DeviceConnection connect, String p2pServer) {	}
		
		@Override
		public void get_module_status(MRCC_DeviceConnection connect, int rssi) {	}
		
		@Override
		public void set_plug(MRCC_DeviceConnection connect, boolean status) {	}

		@Override
		public void get_plug(MRCC_DeviceConnection connect, byte[] enableT) {	}

		@Override
		public void send_command_over_time(MRCC_DeviceConnection connect) {}

		@Override
		public void set_rules(MRCC_DeviceConnection connect, boolean result) {	}

		@Override
		public void get_rules(MRCC_DeviceConnection connect, int rules_num,
				int rule_id, int rule_enable, int rule_type, int RuleTimeHour, int RuleTimeMin, int rule_action) {}

		@Override
		public void plug_power_recv(byte[] data) { }

		@Override
		public void plug_pwrcalc_done() { }

		@Override
		public void plug_start_pwrcalc(boolean result) { }

		@Override
		public void bdheater_status_report(boolean onoff, int pwr) {	}

		@Override
		public void beheater_level() {	}

		@Override
		public void beheater_level_report(int level) {	}

		@Override
		public void beheater_onoff() {	}

		@Override
		public void beheater_onoff_report(boolean On) {	}

		@Override
		public void beheater_power_report() {	}

		@Override
		public void beheater_time_lost() {	}

		@Override
		public void get_bdheater_power(byte[] pwr) {	}

		@Override
		public void get_bdheater_status() {	}

		@Override
		public void set_module_upgrade(MRCC_DeviceConnection connect, boolean result) {
			// Upgrade results are passed on to OnSetModuleUpgrade and OnModuleUpgradeDone.
			OnSetModuleUpgrade(connect, result);
		}

		@Override
		public void report_upgrade_done(MRCC_DeviceConnection connect, boolean result) {
			OnModuleUpgradeDone(connect, result);
		}

		@Override
		public void motor_down_result(boolean result) {	}

		@Override
		public void motor_stop_result(boolean result) {	}

		@Override
		public void motor_up_result(boolean result) {	}
		
		@Override
		public void motor_lock_result(boolean result) {	}
	};
}
