/*
 * Declares the serializable set of callbacks through which device connection events and replies
 * are reported, one method per event. Most methods carry the MRCC_DeviceConnection that produced
 * the event, plus a flag, an int, a string or raw bytes. The motor, heater and plug power methods
 * from motor_down_result onward take no connection argument, so an implementation must already
 * know which device they concern. MRCC_Device.getDeviceConnectionListener returns this type, and
 * returns null in that class.
 */
package com.quararen.mrcc.model;

import java.io.Serializable;

public interface IDeviceConnectionListener extends Serializable {
	void p2p_offline(MRCC_DeviceConnection conn);

	void p2p_connect(MRCC_DeviceConnection conn);

	void get_p2p_server(MRCC_DeviceConnection conn, String info);

	void set_p2p_server_done(MRCC_DeviceConnection conn, boolean result);

	void get_switch_status(MRCC_DeviceConnection conn, boolean result);

	void local_socket_connect(MRCC_DeviceConnection conn);

	void local_socket_connect_fail(MRCC_DeviceConnection conn);

	void local_socket_is_connect(MRCC_DeviceConnection conn);

	void local_socket_is_disconnect(MRCC_DeviceConnection conn);

	/**
	 * Delivers the device's query reply already split into fields: p2p_guid as a String and every
	 * other field as a raw byte array.
	 */
	void query_dev(MRCC_DeviceConnection conn, byte[] dev_accredit, String p2p_guid, byte[] xtea_key, byte[] mac,
			byte[] type, byte[] vid, byte[] reserved);

	void report_switch_status(MRCC_DeviceConnection conn, boolean result);

	void set_switch_done(MRCC_DeviceConnection conn, boolean result);

	void uart_send_done(MRCC_DeviceConnection conn, boolean result);

	void uart_recv(MRCC_DeviceConnection conn, byte[] data);

	void get_module_status(MRCC_DeviceConnection conn, int rssi);

	void set_module_upgrade(MRCC_DeviceConnection conn, boolean value);

	void set_plug(MRCC_DeviceConnection conn, boolean value);

	void get_plug(MRCC_DeviceConnection conn, byte[] data);

	void send_command_over_time(MRCC_DeviceConnection deviceConnection);

	void add_new_device(MRCC_DeviceConnection deviceConnection, String message);

	/**
	 * Passes one rule as separate ints alongside rules_num, with the rule time split into hour and
	 * minute.
	 */
	void get_rules(MRCC_DeviceConnection deviceConnection, int rules_num, int rule_id, int rule_enable, int rule_type,
			int RuleTimeHour, int RuleTimeMin, int rule_action);

	void set_rules(MRCC_DeviceConnection deviceConnection, boolean result);

	void report_upgrade_done(MRCC_DeviceConnection deviceConnection, boolean result);

	void get_baudrate_done(MRCC_DeviceConnection deviceConnection, int baudrate);

	void set_baudrate_done(MRCC_DeviceConnection deviceConnection, boolean result);

	void pwm_set_done(MRCC_DeviceConnection deviceConnection, boolean pwmOn);

	/**
	 * From here on no connection is passed; each method gets only a flag, an int, a buffer or
	 * nothing.
	 */
	void motor_down_result(boolean bResult);

	void motor_up_result(boolean bResult);

	void motor_stop_result(boolean bResult);

	void motor_lock_result(boolean bResult);

	void beheater_onoff_report(boolean bOn);

	void beheater_power_report();

	void beheater_level();

	void beheater_onoff();

	void beheater_time_lost();

	void beheater_level_report(int nLevel);

	void plug_start_pwrcalc(boolean bPwr);

	void plug_power_recv(byte[] buf);

	void plug_pwrcalc_done();

	void get_bdheater_power(byte[] buf);

	void get_bdheater_status();

	void bdheater_status_report(boolean bOn, int nLevel);
}
