/*
 * Models a gate device on top of MRCC_Device and reacts to events from its connection. The
 * constructor sets defaults and getDemoObject builds a ready-made demo instance. The anonymous
 * listener that getDeviceConnectionListener returns is the piece a connection calls. It routes
 * socket and P2P events into onConnect and onDisConnect, UART frames into ReceiveData, and motor,
 * upgrade and timeout results into base-class handlers. On connect, a query command is sent only
 * when the connection's device is a gate.
 */
package com.quararen.mrcc.model;

import com.quararen.mrcclibs.R;

import java.io.Serializable;

public class MRCC_DeviceGate extends MRCC_Device implements Serializable {

	private static final long serialVersionUID = -1457741177419556780L;

	/**
	 * New gates start switched off at 9600 baud with the small gate image; identity fields stay as
	 * the base constructor leaves them.
	 */
	public MRCC_DeviceGate() {
		super();
		DeviceOn = false;
		DeviceBaudRate = 9600;
		DeviceSmallResource = R.drawable.img_device_rsq_001_small;
	}

	/**
	 * Builds a gate with a fixed demo id and name, flagged IsDemo and already marked CONNECT_OPEN,
	 * so it can be shown without any real device.
	 */
	public static MRCC_DeviceGate getDemoObject() {
		MRCC_DeviceGate gate = new MRCC_DeviceGate();
		gate.IsDemo = true;
		gate.DeviceId = "demo_rsq_001";
		gate.DeviceType = MRCC_Device.DEV_GATE;
		gate.DeviceName = "智能卷闸门";
		gate.DeviceConnectStatus = MRCC_Device.CONNECT_OPEN;
		return gate;
	}


	/**
	 * Only frames of exactly 20 bytes are parsed and followed by an update notification; other
	 * lengths are dropped silently. Exceptions, including the one a null array raises, are
	 * swallowed, so the caller never sees a failure.
	 */
	public void ReceiveData(byte[] data) {
		try {
			if (data.length == 20) {
				Parse(data);
				callDeviceHasUpdate();
			}
		} catch (Exception ex) {
		}
	}

	public void Parse(byte[] deviceStatus) {
	}


	/**
	 * Returns the argument cast to a gate, or null when it is null or some other device type; it
	 * never throws.
	 */
	public MRCC_DeviceGate convertDevice(MRCC_Device device) {
		MRCC_DeviceGate d = null;
		if (device != null) {
			try {
				if (device instanceof MRCC_DeviceGate) {
					d = (MRCC_DeviceGate) device;

				}
			} catch (Exception ex) {
			}
		}
		return d;
	}

	/**
	 * Listeners are told first, then the query goes out only if the connection's own device is a
	 * gate. A connection for any other type gets no query.
	 */
	public void onConnect(MRCC_DeviceConnection deviceConnection) {
		callDeviceHasUpdate();
		MRCC_DeviceGate device = convertDevice(deviceConnection.MyDevice);
		if (device != null) {
			deviceConnection.send_query_dev_command();
		}
	}

	/**
	 * Both a failed local connect and a lost connection end here; only listeners are notified and
	 * no state is changed.
	 */
	public void onDisConnect(MRCC_DeviceConnection deviceConnection) {
		callDeviceHasUpdate();
	}

	public void onQueryDeviceDone(MRCC_DeviceConnection deviceConnection) {
	}

	/**
	 * Relays a command timeout to the base-class notification.
	 */
	public void onSendCommandOverTime(MRCC_DeviceConnection deviceConnection) {
		this.callDeviceSendCommandOverTime();
	}

	/**
	 * Always returns the same listener instance; MRCC_DeviceHelper copies it onto each connection
	 * it creates for this device.
	 */
	@Override
	public IDeviceConnectionListener getDeviceConnectionListener() {
		return m_deviceConnectionListener;
	}

	/**
	 * Most callbacks are ignored; only those overridden with a body below pass events on.
	 */
	public IDeviceConnectionListener m_deviceConnectionListener = new IDeviceConnectionListener() {

		private static final long serialVersionUID = -5504801876987074225L;

		@Override
		public void add_new_device(MRCC_DeviceConnection deviceConnection,
				String wifi_mac) {

		}

		@Override
		public void local_socket_connect(MRCC_DeviceConnection deviceConnection) {
			onConnect(deviceConnection);
		}

		@Override
		public void local_socket_connect_fail(
				MRCC_DeviceConnection deviceConnection) {
			onDisConnect(deviceConnection);
		}

		@Override
		public void local_socket_is_disconnect(
				MRCC_DeviceConnection deviceConnection) {
			onDisConnect(deviceConnection);
		}

		@Override
		public void local_socket_is_connect(
				MRCC_DeviceConnection deviceConnection) {

		}

		@Override
		public void p2p_connect(MRCC_DeviceConnection deviceConnection) {
			onConnect(deviceConnection);
		}

		@Override
		public void p2p_offline(MRCC_DeviceConnection deviceConnection) {
			onDisConnect(deviceConnection);
		}

		// The queried identity fields are not used; only the completion is passed on.
		@Override
		public void query_dev(MRCC_DeviceConnection deviceConnection,
				byte[] Device_accredit, String P2p_guid, byte[] xkey,
				byte[] mac, byte[] type, byte[] vid, byte[] reserved) {
			onQueryDeviceDone(deviceConnection);
		}

		@Override
		public void uart_send_done(MRCC_DeviceConnection deviceConnection,
				boolean status) {
		}

		// Data goes to the device the connection holds, which need not be this instance. Null
		// checks keep a connection without a device from throwing here.
		@Override
		public void uart_recv(MRCC_DeviceConnection deviceConnection,
				byte[] data) {
			if (deviceConnection != null && deviceConnection.MyDevice != null) {
				deviceConnection.MyDevice.ReceiveData(data);
			}
		}

		@Override
		public void pwm_set_done(MRCC_DeviceConnection deviceConnection,
				boolean status) {
		}

		@Override
		public void set_switch_done(MRCC_DeviceConnection deviceConnection,
				boolean status) {
		}

		@Override
		public void get_switch_status(MRCC_DeviceConnection deviceConnection,
				boolean status) {
		}

		@Override
		public void report_switch_status(
				MRCC_DeviceConnection deviceConnection, boolean status) {
		}

		@Override
		public void set_baudrate_done(MRCC_DeviceConnection deviceConnection,
				boolean status) {
		}

		@Override
		public void get_baudrate_done(MRCC_DeviceConnection deviceConnection,
				int baudrate) {
		}

		@Override
		public void set_p2p_server_done(MRCC_DeviceConnection deviceConnection,
				boolean status) {
		}

		@Override
		public void get_p2p_server(MRCC_DeviceConnection deviceConnection,
				String p2p_Server_addr) {
		}

		@Override
		public void get_module_status(MRCC_DeviceConnection deviceConnection,
				int rssi) {
		}

		@Override
		public void set_plug(MRCC_DeviceConnection deviceConnection,
				boolean plug) {
		}

		@Override
		public void get_plug(MRCC_DeviceConnection deviceConnection, byte[] plug) {
		}

		@Override
		public void set_rules(MRCC_DeviceConnection deviceConnection,
				boolean rules) {
		}

		@Override
		public void get_rules(MRCC_DeviceConnection deviceConnection,
				int rules_num, int rule_id, int rule_enable, int rule_type, int RuleTimeHour,
				int RuleTimeMin, int rule_action) {
		}

		@Override
		public void plug_power_recv(byte[] power) {
		}

		@Override
		public void plug_pwrcalc_done() {
		}

		@Override
		public void plug_start_pwrcalc(boolean start) {
		}

		@Override
		public void bdheater_status_report(boolean status, int level) {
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
		public void beheater_onoff_report(boolean on) {
		}

		@Override
		public void beheater_power_report() {
		}

		@Override
		public void beheater_time_lost() {
		}

		@Override
		public void get_bdheater_power(byte[] power) {
		}

		@Override
		public void get_bdheater_status() {
		}

		// Upgrade events pass straight to the base-class handlers with the connection and the
		// status flag.
		@Override
		public void set_module_upgrade(MRCC_DeviceConnection deviceConnection,
				boolean flag) {
			OnSetModuleUpgrade(deviceConnection, flag);
		}

		@Override
		public void report_upgrade_done(MRCC_DeviceConnection deviceConnection,
				boolean flag) {
			OnModuleUpgradeDone(deviceConnection, flag);
		}

		// Motor results carry only a success flag, with no connection, and are passed to the
		// matching OnMotor handler.
		@Override
		public void motor_down_result(boolean flag) {
			OnMotorDownResult(flag);

		}

		@Override
		public void motor_stop_result(boolean flag) {
			OnMotorStopResult(flag);
		}

		@Override
		public void motor_up_result(boolean flag) {
			OnMotorUpResult(flag);
		}

		@Override
		public void motor_lock_result(boolean flag) {
			OnMotorLockResult(flag);
		}

		// Goes to the base-class OnSendCommandOverTime, not to onSendCommandOverTime defined
		// above.
		@Override
		public void send_command_over_time(
				MRCC_DeviceConnection deviceConnection) {
			OnSendCommandOverTime(deviceConnection);
		}

	};

}
