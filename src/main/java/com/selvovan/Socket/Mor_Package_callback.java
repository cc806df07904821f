/*
 * Declares the callbacks that receive decoded device replies, with one method per command. They
 * cover module settings such as the P2P server, baud rate, version and upgrade, along with UART
 * traffic and status. They also cover plug power, lamp on/off, level, warm/cold and RGB, motor,
 * heater and timer rules. Reads arrive as decoded values, most set and done replies carry only a
 * boolean result, and a few heater methods take no arguments.
 */
package com.selvovan.Socket;

public interface Mor_Package_callback {
	/*******************************************************************************
	 * 此接口定义，用于解包分发命令
	 ******************************************************************************/
	public abstract void get_p2p_server(String server);

	public abstract void get_baudrate_done(int baud);

	public abstract void set_baudrate_done(boolean result);

	public abstract void set_p2p_server_done(boolean result);

	/**
	 * Device fields arrive as raw byte arrays and only the GUID comes as a String, so an
	 * implementer decodes their lengths and formats itself.
	 */
	public abstract void query_dev_done(byte[] dev_accredit, String p2p_guid, byte[] xtea_key, 
			byte[] mac, byte[] type, byte[] vid, byte[] reserved);

	public abstract void Error_cmd(byte[] error);

	public abstract void get_module_version(String app_version, String hw_version, String compile_date);

	public abstract void report_upgrade_done(boolean result);

	public abstract void set_module_upgrade(boolean value);

	public abstract void uart_recv(byte[] data);

	public abstract void uart_send_done(boolean result);

	public abstract void get_module_status(int rssi);

	public abstract void plug_start_pwrcalc(boolean result);

	public abstract void plug_pwrcalc_done();

	public abstract void plug_power_recv(byte[] data);

	public abstract void get_plug(byte[] data);

	public abstract void set_plug(boolean result);

	public abstract void get_lamp_onoff(boolean isOn);

	public abstract void set_lamp_onoff(boolean result);

	public abstract void get_lamp_level(int level);

	public abstract void set_lamp_level(boolean result);

	public abstract void get_lamp_wmwc(int warm, int cold);

	public abstract void set_lamp_wmwc(boolean result);

	public abstract void get_lamp_rgb(int R, int G, int B);

	public abstract void set_lamp_rgb(boolean result);

	public abstract void motor_status_result(boolean result);

	public abstract void motor_up_result(boolean result);

	public abstract void motor_down_result(boolean result);

	public abstract void motor_stop_result(boolean result);

	public abstract void motor_lock_result(boolean result);

	public abstract void beheater_power_report();

	public abstract void beheater_onoff();

	public abstract void beheater_onoff_report(boolean isOn);

	public abstract void beheater_level();

	public abstract void beheater_level_report(int level);

	public abstract void beheater_time_lost();

	/**
	 * One rule is passed per call as plain ints, with rules_num passed alongside each rule_id.
	 */
	public abstract void get_rules(int rules_num, int rule_id, int rule_enable, int rule_type, int RuleTimeHour, int RuleTimeMin, int rule_action);

	public abstract void bdheater_status_report(boolean isOn, int level);

	public abstract void get_bdheater_status();

	public abstract void set_rules(boolean result);

	public abstract void get_bdheater_power(byte[] data);

}
