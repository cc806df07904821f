/*
 * Keeps one connection to a smart device and turns app requests into protocol packets, sending
 * each over a direct socket when the device has a stored IP address, or over a P2P link otherwise.
 * Replies from either transport reach one protocol object, whose callback updates liveness
 * timestamps and passes decoded results to DeviceConnectionListener. Two background loops share
 * state with the send and receive paths: one reports a command with no reply after about three
 * seconds, the other sends a device query every five seconds and marks the device closed when a
 * query goes unanswered. A caller builds the object, sets the listener, calls startConnect and may
 * then start the query thread; closeConnection stops both loops and closes whichever transport the
 * current IP address selects.
 */
package com.quararen.mrcc.model;

import android.content.Context;
import android.util.Log;

import com.quararen.lib.BinaryHelper;
import com.selvovan.Socket.Mor_Package;
import com.selvovan.Socket.Mor_Package_callback;
import com.selvovan.Socket.P2P_Socket;
import com.selvovan.Socket.P2P_SocketCallback;
import com.selvovan.mn828w.LocalSocket;
import com.selvovan.mn828w.LocalSocket_Callback;

import java.util.Date;

public class MRCC_DeviceConnection {
    private Context m_context;
    //客户端连接状态变更回调
    public IDeviceConnectionListener DeviceConnectionListener = null;
    /**
     * The device record whose IP, GUID and keys choose the transport, and whose
     * DeviceConnectStatus this class sets to CONNECT_OPEN or CONNECT_CLOSE as connection events
     * arrive.
     */
    public MRCC_Device MyDevice;
    /**
     * Same array object as MyDevice.WifiDeviceAccredit; query_dev_done writes into it in place, so
     * both references see a key learned from the device.
     */
    private byte[] m_deviceAccredit;
    private String m_deviceLastIp = "";
    /**
     * Port used for both opening, sending on and closing the local socket; it never changes, so a
     * local connection always targets this port.
     */
    private int m_deviceLastPort = 8985;
    /**
     * At most one of the two sockets is created per startConnect; send_command tries the local one
     * first.
     */
    private LocalSocket m_localSocket = null;
    private P2P_Socket m_p2pSocket = null;
    private Mor_Package m_mor_Socket_Package = null;
    /**
     * m_lastDeviceQueryTime and m_lastReceiveTime are compared by the query loop; because the
     * receive date is initialized after the query date, the first loop pass sees a non-negative
     * gap and sends a query at once.
     */
    private Thread m_deviceQueryThread;
    private volatile boolean m_allowDeviceQueryThread = false;
    private Date m_lastDeviceQueryTime = new Date();
    private Date m_lastReceiveTime = new Date();

    /**
     * The timeout monitor reads these three fields: send_command sets the flag and time, and any
     * received data clears the flag.
     */
    private Thread m_threadCheckSendCommandTime = null;
    private volatile boolean m_allowCheckSendCommandTime = true;
    private boolean m_hasSendCommand = false;
    private Date m_lastCommandSendTime = new Date();

    /**
     * Field initializers, including the callbacks declared further down, run before this body, so
     * m_mor_Package_callback is already set when passed to the protocol object; the timeout
     * monitor thread starts here, before any connection exists.
     */
    public MRCC_DeviceConnection(MRCC_Device device, Context context) {
        m_context = context;
        MyDevice = device;

        //根据获取到的设备秘钥字符串，生成字节数组。
        m_deviceAccredit = BinaryHelper.HexStr2bytes(device.WifiSecretKey);
        // When the key string cannot be turned into bytes, eight 0xff bytes are used, which
        // query_dev_done later recognizes as the marker to adopt the device's own key.
        if (m_deviceAccredit == null) {
            m_deviceAccredit = BinaryHelper.HexStr2bytes("ffffffffffffffff");
        }
        // The XTEA buffer is reset to null first so a missing key, or one whose conversion throws,
        // leaves null rather than a value from an earlier connection.
        device.WifiDeviceAccredit = m_deviceAccredit;
        device.WifiXTeaKeyBuffer = null;
        if (device.WifiXTeaKey != null) {
            try {
                //根据的设备获取的xteakey生成字节数组
                device.WifiXTeaKeyBuffer = BinaryHelper.HexStr2bytes(device.WifiXTeaKey);
            } catch (Exception ex) {
            }
        }
        //创建协议解析对象
        m_mor_Socket_Package = new Mor_Package(device.WifiDeviceAccredit, device.WifiXTeaKeyBuffer, m_mor_Package_callback);

        initCheckThread();
    }


    /**
     * Polls once per second; the flag m_allowCheckSendCommandTime is only ever cleared, by
     * closeConnection, and not set again in this class, so after a close the monitor stays
     * stopped.
     */
    private void initCheckThread() {
        //初始化检测发送命令超时线程
        try {
            m_hasSendCommand = false;
            m_threadCheckSendCommandTime = new Thread(new Runnable() {

                @Override
                public void run() {

                    while (m_allowCheckSendCommandTime) {
                        try {
                            if (m_hasSendCommand == true) {
                                Date nowDate = new Date();
                                // Integer division makes this fire only at three whole seconds:
                                // 2999 ms gives 2, not over 2, while 3000 ms gives 3; with the
                                // one-second poll the report comes roughly 3 to 4 seconds after
                                // the send.
                                if ((nowDate.getTime() - m_lastCommandSendTime.getTime()) / 1000 > 2) {
                                    Log.e("DeviceConnection", "sendcommand overtime");
                                    // Clearing the flag before notifying means one unanswered
                                    // command produces a single timeout report, not one per poll.
                                    m_hasSendCommand = false;
                                    if (DeviceConnectionListener != null) {
                                        DeviceConnectionListener.send_command_over_time(MRCC_DeviceConnection.this);
                                    }
                                }
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex) {
                                Log.e("DeviceConnection", ex.toString());
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            });
            m_threadCheckSendCommandTime.setPriority(Thread.MIN_PRIORITY);
            m_threadCheckSendCommandTime.start();
        } catch (Exception ex) {
        }
    }

    /**
     * A null or blank WifiIpAddress selects P2P by device GUID and the app's P2P server; any other
     * value selects a direct socket to that address.
     */
    public void startConnect() {
        if (MyDevice.WifiIpAddress == null || MyDevice.WifiIpAddress.trim().equalsIgnoreCase("")) {
            p2pConnect(m_context);
        } else {
            localConnect();
        }
    }

    /**
     * The transport to close is chosen from the current WifiIpAddress by the same test as
     * startConnect, and both loop flags are cleared before closing.
     */
    public void closeConnection() {
        m_allowCheckSendCommandTime = false;
        m_allowDeviceQueryThread = false;
        if (MyDevice.WifiIpAddress == null || MyDevice.WifiIpAddress.trim().equalsIgnoreCase("")) {
            p2pClose();
        } else {
            localClose();
        }
    }

    /**
     * Returns early while a previous query thread is still running; otherwise a new thread is
     * built when none exists or the old one has terminated, and it is started only if not alive.
     */
    public void startDeviceQueryThread() {
        if (m_deviceQueryThread != null && m_deviceQueryThread.isAlive()) {
            return;
        }
        m_allowDeviceQueryThread = true;
        if (m_deviceQueryThread == null || m_deviceQueryThread.getState() == Thread.State.TERMINATED) {
            m_deviceQueryThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Each pass either sends the next query or checks for a missed reply, then
                    // sleeps five seconds; m_lastReceiveTime is advanced by query_dev_done and
                    // uart_recv.
                    while (m_allowDeviceQueryThread && MyDevice != null) {
                        Date nowDate = new Date();
                        try {
                            // A non-negative gap means a reply arrived after the last query, so
                            // another query is due; for example, query at 0 s and reply at 0.3 s
                            // give a gap of 300 ms at the 5 s pass.
                            long diff = m_lastReceiveTime.getTime() - m_lastDeviceQueryTime.getTime();
                            if (diff >= 0) {
                                m_lastDeviceQueryTime = nowDate;
                                send_query_dev_command();
                            } else if (nowDate.getTime() - m_lastDeviceQueryTime.getTime() > 5000) {
                                Log.d("DeviceConnection", "检查到断线");
                                // The status check makes the offline notice fire once per drop
                                // rather than on every later pass.
                                if (!MyDevice.DeviceConnectStatus.equalsIgnoreCase(MRCC_Device.CONNECT_CLOSE)) {
                                    MyDevice.DeviceConnectStatus = MRCC_Device.CONNECT_CLOSE;
                                    if (DeviceConnectionListener != null) {
                                        DeviceConnectionListener.p2p_offline(MRCC_DeviceConnection.this);
                                    }
                                }
                            }
                            Thread.sleep(5000);
                        } catch (Exception ex) {
                        }
                    }

                }
            });

        }
        //把这个线程重置为守护线程，在任务结束的时候，这个线程会被杀死
        m_deviceQueryThread.setDaemon(true);
        // Daemon status and priority are applied on every call, which is allowed only before
        // start; the isAlive check below keeps start from running twice.
        m_deviceQueryThread.setPriority(Thread.MIN_PRIORITY);//降低线程级别，跟服务线程区分开
        if (!m_deviceQueryThread.isAlive()) {
            m_deviceQueryThread.start();
        }

    }


    //重启设备
    public void startReboot() {
        byte[] comm = m_mor_Socket_Package.generate_reboot_module_package();
        send_command(comm);
    }

    //获取智能插座状态
    public void startGetSmartPlugStatus() {
        byte[] comm = m_mor_Socket_Package.generate_plug_get_package();
        send_command(comm);
    }

    //设置智能插座状态
    public void startSetSmartPlugStatus(int channel, boolean isOpen) {
        byte[] comm = m_mor_Socket_Package.generate_plug_set_package(channel, isOpen);
        send_command(comm);
    }

    //增加智能插座定时器
    public void startAddPlugRule(int channel, int rule_id, int rule_enable, int rule_time_type, int RuleTimeHour, int RuleTimeMin, int rule_action) {
        // generate_set_rules_package takes an operation code: this class passes 0 when adding, 1
        // when editing and 2 when removing a rule.
        int cmd = 0;
        byte[] comm = m_mor_Socket_Package.generate_set_rules_package(cmd, channel, rule_id, rule_enable, rule_time_type, RuleTimeHour, RuleTimeMin, rule_action);
        send_command(comm);
    }

    //获取智能插座定时器规则
    public void startGetRules(int channel) {
        byte[] comm = m_mor_Socket_Package.generate_get_rules_package(channel);
        send_command(comm);
    }

    //删除智能插座定时器
    public void startRemoveRules(int rule_id) {
        // Removal sends zero for every rule field except rule_id.
        int cmd = 2;
        int channel = 0;
        int rule_enable = 0;
        int rule_time_type = 0;
        int RuleTimeHour = 0;
        int RuleTimeMin = 0;
        int rule_action = 0;
        byte[] comm = m_mor_Socket_Package.generate_set_rules_package(cmd, channel, rule_id, rule_enable, rule_time_type, RuleTimeHour, RuleTimeMin, rule_action);
        send_command(comm);
    }

    //编辑智能插座定时器
    public void startEditRules(int channel, int rule_id, int rule_enable, int rule_time_type, int RuleTimeHour, int RuleTimeMin, int rule_action) {
        int cmd = 1;
        byte[] comm = m_mor_Socket_Package.generate_set_rules_package(cmd, channel, rule_id, rule_enable, rule_time_type, RuleTimeHour, RuleTimeMin, rule_action);
        send_command(comm);
    }

    //更新固件
    public void startUpgradeRom(String ip, String port) {
        // The upgrade target address and port are both passed as strings to the packet builder.
        byte[] comm = m_mor_Socket_Package.generate_module_upgrade_package(ip, port);
        send_command(comm);
    }

    //获取能耗信息
    public void startPlugGetPower() {
        byte[] comm = m_mor_Socket_Package.generate_get_plug_power_package();
        send_command(comm);
    }

    public void startMotorDown() {
        byte[] comm = m_mor_Socket_Package.generate_motor_down_package();
        send_command(comm);
    }

    public void startMotorStop() {
        byte[] comm = m_mor_Socket_Package.generate_motor_stop_package();
        send_command(comm);
    }

    public void startMotorUp() {
        byte[] comm = m_mor_Socket_Package.generate_motor_up_package();
        send_command(comm);
    }

    public void startMotorLock() {
        byte[] comm = m_mor_Socket_Package.generate_motor_lock_package();
        send_command(comm);
    }

    /**
     * The IP is copied into m_deviceLastIp so later sends and the close use the address that was
     * opened, even if MyDevice changes.
     */
    private void localConnect() {
        m_deviceLastIp = MyDevice.WifiIpAddress;
        m_localSocket = new LocalSocket(localSocketEventListener);
        m_localSocket.open(m_deviceLastIp, m_deviceLastPort);
    }

    /**
     * clean follows close so the socket object is released only after the connection to the same
     * address and port has been closed.
     */
    private void localClose() {
        try {
            if (m_localSocket != null) {
                m_localSocket.close(m_deviceLastIp, m_deviceLastPort);
                m_localSocket.clean();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Results of the P2P attempt arrive later through p2p_callback, not as a return value.
     */
    private void p2pConnect(Context context) {
        m_p2pSocket = new P2P_Socket(context, p2p_callback);
        m_p2pSocket.P2P_SocketConnect(MyDevice.WifiGuid, MyDevice.getAppP2PServerUrl());
    }

    private void p2pClose() {
        if (m_p2pSocket != null) {
            m_p2pSocket.P2P_SocketClose();
        }
    }


    /**
     * Low-level local socket events are funneled into recv_callback so the local path shares one
     * set of handlers; a connect failure reaches connect_Fail, which does nothing.
     */
    LocalSocket.LocalSocketEventListener localSocketEventListener = new LocalSocket.LocalSocketEventListener() {
        @Override
        public void recv_data(String ip, int port, byte[] data) {
            // Any incoming data counts as the reply to the pending command and disarms the timeout
            // monitor.
            m_hasSendCommand = false;
            if (recv_callback != null) {
                recv_callback.receive(data);
            }
        }

        @Override
        public void connet_ok(String ip, int port) {
            if (recv_callback != null) {
                recv_callback.connect_Ok();
            }
        }

        @Override
        public void connect_fail(String ip, int port) {
            if (recv_callback != null) {
                recv_callback.connect_Fail();
            }
        }
    };


    /**
     * Local handlers: incoming bytes go to the protocol object built with m_mor_Package_callback,
     * and connection changes update MyDevice.DeviceConnectStatus and the listener.
     */
    LocalSocket_Callback recv_callback = new LocalSocket_Callback() {

        @Override
        public void receive(byte[] data) {
            m_hasSendCommand = false;
            m_mor_Socket_Package.handle_recv_package(data, data.length);
        }

        @Override
        public void connect_Ok() {
            try {
                // A local connection is reported through the same p2p_connect listener method as a
                // P2P one, so the listener cannot tell the transports apart here.
                MyDevice.DeviceConnectStatus = MRCC_Device.CONNECT_OPEN;
                if (DeviceConnectionListener != null) {
                    DeviceConnectionListener.p2p_connect(MRCC_DeviceConnection.this);
                }
                // An immediate device query follows the connect; its reply starts the flow that
                // keeps the query loop sending.
                send_query_dev_command();
            } catch (Exception ex) {
            }

        }

        @Override
        public void is_connect() {

        }

        @Override
        public void connect_Fail() {

        }

        @Override
        public void disconnect() {

        }

        // Marks the device closed and reports it as offline, the same way the P2P offline event
        // does.
        @Override
        public void is_disconnect() {
            MyDevice.DeviceConnectStatus = MRCC_Device.CONNECT_CLOSE;
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.p2p_offline(MRCC_DeviceConnection.this);
            }
        }


    };

    //p2p 回调
    private P2P_SocketCallback p2p_callback = new P2P_SocketCallback() {

        // Same handling as the local receive path: clear the pending-command flag and hand the
        // bytes to the protocol object.
        @Override
        public void receive(byte[] data) {
            m_hasSendCommand = false;
            m_mor_Socket_Package.handle_recv_package(data, data.length);
        }

        @Override
        public void PG_EVENT_OFFLINE() {
            MyDevice.DeviceConnectStatus = MRCC_Device.CONNECT_CLOSE;
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.p2p_offline(MRCC_DeviceConnection.this);
            }
        }

        // After a P2P connect the app first asks the device for its P2P server address, sent over
        // P2P only, then sends the usual device query.
        @Override
        public void PG_EVENT_CONNECT() {
            MyDevice.DeviceConnectStatus = MRCC_Device.CONNECT_OPEN;
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.p2p_connect(MRCC_DeviceConnection.this);
            }

            get_p2p_server_command();
            send_query_dev_command();
        }

        @Override
        public void PG_EVENT_CLOSE() {

        }

    };

    //实现协议包 回调
    private Mor_Package_callback m_mor_Package_callback = new Mor_Package_callback() {

        // The protocol callback turns decoded replies into DeviceConnectionListener calls; empty
        // methods mean those reply kinds are ignored here, and only query_dev_done and uart_recv
        // refresh the liveness time.
        @Override
        public void set_p2p_server_done(boolean flag) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.set_p2p_server_done(MRCC_DeviceConnection.this, flag);
            }
        }

        @Override
        public void set_plug(boolean flag) {
            try {
                if (DeviceConnectionListener != null) {
                    DeviceConnectionListener.set_plug(MRCC_DeviceConnection.this, flag);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void set_rules(boolean flag) {
            try {
                if (DeviceConnectionListener != null) {
                    DeviceConnectionListener.set_rules(MRCC_DeviceConnection.this, flag);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void set_module_upgrade(boolean flag) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.set_module_upgrade(MRCC_DeviceConnection.this, flag);
            }
        }

        @Override
        public void set_lamp_onoff(boolean flag) {

        }

        @Override
        public void set_lamp_level(boolean flag) {

        }

        @Override
        public void set_lamp_wmwc(boolean flag) {

        }

        @Override
        public void set_lamp_rgb(boolean flag) {

        }

        @Override
        public void set_baudrate_done(boolean flag) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.set_baudrate_done(MRCC_DeviceConnection.this, flag);
            }
        }

        @Override
        public void report_upgrade_done(boolean flag) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.report_upgrade_done(MRCC_DeviceConnection.this, flag);
            }
        }

        // The receive time is stamped before anything else so the query loop counts the reply even
        // if the processing below throws.
        @Override
        public void query_dev_done(byte[] dev_accredit, String p2p_guid, byte[] xtea_key, byte[] mac, byte[] type,
                                   byte[] vid, byte[] reserved) {
            m_lastReceiveTime = new Date();
            try {
                // 本地秘钥全为 0xff 时，采用设备返回的秘钥
                int i = 0;
                // Counts leading 0xff bytes; i reaches 8 only when all eight local key bytes are
                // 0xff, the fallback set in the constructor, and then the device's key is copied
                // over them.
                for (i = 0; i < 8; i++) {
                    if (m_deviceAccredit[i] != (byte) 0xff) {
                        break;
                    }
                }
                // Both key arrays must hold at least eight bytes; a shorter one throws, the catch
                // below swallows it and the listener is not called.
                if (i == 8) {
                    for (i = 0; i < 8; i++) {
                        m_deviceAccredit[i] = dev_accredit[i];
                    }
                }
                // The listener receives a fresh 256-byte copy of the XTEA key; an xtea_key shorter
                // than 256 bytes makes arraycopy throw and skips the listener.
                byte[] tmpXtea_key = new byte[256];
                System.arraycopy(xtea_key, 0, tmpXtea_key, 0, 256);
                String.format("%02x%02x%02x%02x%02x%02x%02x%02x", m_deviceAccredit[0], m_deviceAccredit[1], m_deviceAccredit[2], m_deviceAccredit[3], m_deviceAccredit[4], m_deviceAccredit[5], m_deviceAccredit[6], m_deviceAccredit[7]);
                // The listener is given dev_accredit as reported by the device, not the possibly
                // merged m_deviceAccredit.
                if (DeviceConnectionListener != null) {
                    DeviceConnectionListener.query_dev(MRCC_DeviceConnection.this, dev_accredit, p2p_guid, tmpXtea_key, mac, type, vid,
                            reserved);
                }

            } catch (Exception ex) {
            }
        }

        @Override
        public void get_plug(byte[] data) {
            try {
                if (DeviceConnectionListener != null) {
                    DeviceConnectionListener.get_plug(MRCC_DeviceConnection.this, data);
                }

            } catch (Exception ex) {
            }
        }

        @Override
        public void get_rules(int rules_num, int rule_id, int rule_enable, int rule_type, int RuleTimeHour, int RuleTimeMin, int rule_action) {
            try {
                if (DeviceConnectionListener != null) {
                    DeviceConnectionListener.get_rules(MRCC_DeviceConnection.this, rules_num, rule_id, rule_enable, rule_type, RuleTimeHour, RuleTimeMin, rule_action);
                }

            } catch (Exception ex) {
            }
        }

        @Override
        public void get_lamp_level(int percent) {

        }

        @Override
        public void get_lamp_onoff(boolean isOn) {

        }

        @Override
        public void get_lamp_wmwc(int white, int yellow) {

        }

        @Override
        public void get_lamp_rgb(int rColor, int gColor, int bColor) {

        }

        @Override
        public void uart_recv(byte[] data) {
            // Serial data from the device also proves the link is alive, so it advances the same
            // timestamp the query loop checks.
            m_lastReceiveTime = new Date();
            try {
                if (DeviceConnectionListener != null) {
                    DeviceConnectionListener.uart_recv(MRCC_DeviceConnection.this, data);
                }

            } catch (Exception ex) {
            }
        }


        @Override
        public void Error_cmd(byte[] data) {
        }

        @Override
        public void uart_send_done(boolean flag) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.uart_send_done(MRCC_DeviceConnection.this, flag);
            }
        }

        @Override
        public void get_module_version(String app_version, String hw_version, String compile_date) {

        }

        @Override
        public void get_module_status(int rssi) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.get_module_status(MRCC_DeviceConnection.this, rssi);
            }
        }

        @Override
        public void get_baudrate_done(int baudrate) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.get_baudrate_done(MRCC_DeviceConnection.this, baudrate);
            }
        }

        @Override
        public void get_p2p_server(String p2p_Server_addr) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.get_p2p_server(MRCC_DeviceConnection.this, p2p_Server_addr);
            }
        }

        @Override
        public void plug_power_recv(byte[] info) {
            try {
                if (DeviceConnectionListener != null) {
                    // Unlike most other callbacks, the power data is forwarded without this
                    // connection as an argument.
                    DeviceConnectionListener.plug_power_recv(info);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void plug_pwrcalc_done() {

        }

        @Override
        public void plug_start_pwrcalc(boolean flag) {

        }

        @Override
        public void bdheater_status_report(boolean isOn, int level) {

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
        public void beheater_onoff_report(boolean isOn) {

        }

        @Override
        public void beheater_power_report() {

        }

        @Override
        public void beheater_time_lost() {

        }

        @Override
        public void get_bdheater_power(byte[] data) {

        }

        @Override
        public void get_bdheater_status() {

        }


        @Override
        public void motor_status_result(boolean flag) {


        }

        // The motor results are forwarded without this connection object, like the power callback.
        @Override
        public void motor_lock_result(boolean flag) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.motor_lock_result(flag);
            }

        }

        @Override
        public void motor_up_result(boolean flag) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.motor_up_result(flag);
            }
        }

        @Override
        public void motor_stop_result(boolean flag) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.motor_stop_result(flag);
            }
        }

        @Override
        public void motor_down_result(boolean flag) {
            if (DeviceConnectionListener != null) {
                DeviceConnectionListener.motor_down_result(flag);
            }
        }

    };

    //发送设备查询命令
    public void send_query_dev_command() {
        // Sending goes through send_command, so the query also arms the three-second reply
        // timeout.
        byte[] query_dev_buff = m_mor_Socket_Package.generate_query_dev_package();
        send_command(query_dev_buff);
        // Restamping after the send keeps the query loop's gap measured from the latest query,
        // including one sent from a connect event.
        m_lastDeviceQueryTime = new Date();
    }

    public void set_BaudRate(int baudrate) {
        byte[] baudrate_buff = m_mor_Socket_Package.generate_set_BaudRate_package(baudrate);
        send_command(baudrate_buff);
    }

    /**
     * A null buffer is ignored and does not arm the timeout; otherwise the timeout is armed even
     * when neither socket exists yet, so a command issued before startConnect still produces
     * send_command_over_time about three seconds later.
     */
    public void send_command(byte[] send_buf) {
        if (send_buf != null) {
            // When both sockets are set, the local socket wins and the P2P one is not used.
            if (m_localSocket != null) {
                m_localSocket.send(m_deviceLastIp, m_deviceLastPort, send_buf);
            } else if (m_p2pSocket != null) {
                m_p2pSocket.P2P_SocketSend(send_buf);
            }

            m_hasSendCommand = true;
            m_lastCommandSendTime = new Date();

        }
    }

    /**
     * Sends directly over P2P rather than through send_command, so it never uses the local socket
     * and never arms the reply timeout; failures are swallowed.
     */
    public void get_p2p_server_command() {
        try {
            byte[] get_p2p_server_buff = m_mor_Socket_Package.generate_get_p2p_server_package();
            if (m_p2pSocket != null) {
                m_p2pSocket.P2P_SocketSend(get_p2p_server_buff);
            }
        } catch (Exception ex) {
        }
    }
}
