/*
 * Callbacks that Mor_TCP_Socket makes to its owner: connection results for the local socket and
 * the P2P link, transport switches under auto-connect, and decoded module replies.
 */
package com.selvovan.mn828w;

public interface Mor_TCP_Socket_callback {
    public void local_socket_connect();

    public void local_socket_connect_fail();

    /**
     * Called when auto-connect switches back from P2P to the local socket.
     */
    public void local_socket_is_connect();

    /**
     * Called when auto-connect leaves the dropped local socket for P2P.
     */
    public void local_socket_is_disconnect();

    public void p2p_connect();

    public void p2p_offline();

    public void uart_recv(byte[] data);

    public void uart_send_done(boolean status);

    public void set_baudrate_done(boolean status);

    public void set_p2p_server_done(boolean status);

    public void get_p2p_server(String p2p_Server);

    public void get_module_version(String App_Ver, String HW_Ver, String Compile_Data);

    public void query_dev(byte[] Device_accredit, String P2p_guid, byte[] xkey, byte[] mac, byte[] Type, byte[] Vid, byte[] Reserved);

    public void set_module_upgrade(boolean status);

    public void report_upgrade_done(boolean status);

    public void get_module_status(int rssi);

    /**
     * Receives the result of a set_plug reply.
     */
    public void set_switch_done(boolean status);

    public void get_switch_status(boolean status);

    public void report_switch_status(boolean status);

    public void pwm_set_done(boolean status);

    public void get_baudrate_done(int baudrate);
}
