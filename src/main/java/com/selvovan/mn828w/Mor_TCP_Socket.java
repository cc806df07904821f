/*
 * Connects an Android app to a device module over either a local socket to a gateway address or a
 * peer-to-peer link opened with the stored device GUID. Each public command method builds a packet
 * with Mor_Package and sends it over whichever transport the use_p2p flag selects. Replies from
 * both transports reach recv_callback, which hands them to Mor_Package for decoding. Mor_Package
 * then calls mor_Socket_Package_callback, which forwards most results to the caller's
 * Mor_TCP_Socket_callback. Pairing data, the device name, the P2P server and xtea_key persist in
 * the "data" SharedPreferences through load_conf and save_conf. With auto-connect on, a local link
 * that drops or returns switches the transport between P2P and local.
 */
package com.selvovan.mn828w;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.selvovan.Socket.Mor_Package;
import com.selvovan.Socket.Mor_Package_callback;

public class Mor_TCP_Socket {

    private LocalSocket local_socket = null;
    private String TAG = "TCP_Thread";

    /**
     * Eight bytes loaded from the "SN" preference, all 0xff (-1 as a signed byte) when nothing is
     * stored. All -1 means "not configured", both in the constructor and in query_dev_done. This
     * same array is handed to Mor_Package at construction.
     */
    public byte[] device_accredit;
    public String device_guid = null;
    public String device_name = null;
    public String p2p_addr = null;
    /**
     * Overwritten by a get_p2p_server reply but never persisted. P2P_Open uses p2p_addr instead.
     */
    public String module_p2p_addr = "203.0.113.47:8800";
    private String Version = "1.0";
    private Context ctx = null;
    /**
     * Replaced by socket_connect, while port stays fixed, so every local send targets the last
     * gateway passed there.
     */
    private String ipaddr = "10.10.10.254";
    private int port = 8985;
    /**
     * Picks the transport for every send. Set true by P2P_Connect when a GUID exists and by
     * auto-connect fallback. Reset to false by socket_connect, P2P_Close and the auto-connect
     * return to local.
     */
    private boolean use_p2p = false;
    /**
     * 256 bytes once received, or null until a key is loaded or received. It is passed to
     * Mor_Package at construction.
     */
    public byte[] xtea_key;
    /**
     * Computed once in the constructor from device_accredit. It is not recomputed when
     * query_dev_done or set_factorydefault change the accredit bytes.
     */
    public boolean isconfigured = false;
    private boolean Auto_connect = false;
    
    /**
     * queryTime is set only when query_dev goes out over the local socket. recv_queryTime is set
     * when any query reply is decoded.
     */
    private long queryTime = 0;
    private long recv_queryTime = 0;
    private final static long HEART_BEAT_RATE = 5 * 1000;

    private Handler mHandler = new Handler();

    private P2P_Thread p2p_Thread = null;
    private Mor_TCP_Socket_callback tcp_Thread_callback = null;
    private Mor_Package mor_Socket_Package = null;

    /**
     * Reconnects the local socket only after at least one local query has been sent and the last
     * reply is HEART_BEAT_RATE or older. Example: reply at t=10000, check at t=15000 gives 5000 >=
     * 5000, so reconet runs. Before any reply, recv_queryTime is 0, so every check after a send
     * triggers a reconnect.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {

            if(queryTime!=0&&(System.currentTimeMillis() - recv_queryTime) >= HEART_BEAT_RATE){
            	if(local_socket!=null){
                      local_socket.reconet(ipaddr, port);
            	}
            }
        }
    };
    
    /**
     * On connect, a device query is sent at once; it goes over P2P because P2P_Connect already set
     * use_p2p. Offline is reported only while P2P is the selected transport.
     */
    private P2P_ThreadCallback p2p_callback = new P2P_ThreadCallback() {
		
		@Override
		public void PG_EVENT_OFFLINE() {
            if (use_p2p == true) {
                tcp_Thread_callback.p2p_offline();
            }
		}
		
		@Override
		public void PG_EVENT_CONNECT() {
			tcp_Thread_callback.p2p_connect();
			query_dev();
		}
		
		@Override
		public void PG_EVENT_CLOSE() {
		}
	};
	
	  /**
	   * Adapts LocalSocket events onto recv_callback, so local data follows the same decode path
	   * as P2P data.
	   */
	  LocalSocket.LocalSocketEventListener localSocketEventListener = new LocalSocket.LocalSocketEventListener() {
	        @Override
	        public void recv_data(String ipaddr, int port, byte[] data) {
	            if (recv_callback != null) {
	                recv_callback.receive(data);
	            }
	        }

	        @Override
	        public void connet_ok(String ipaddr, int port) {
	        	if (recv_callback != null) {
	        		recv_callback.connect_Ok();
	        	}
	        }

	        @Override
	        public void connect_fail(String ipaddr, int port) {
	        	if (recv_callback != null) {
	        		recv_callback.connect_Fail();
	        	}
	        }

	    };

    /**
     * Receives replies decoded by Mor_Package. Rules, plug reads, lamp, heater and motor replies
     * have empty bodies here, so they reach the caller only where a method forwards them.
     */
    private Mor_Package_callback mor_Socket_Package_callback = new Mor_Package_callback() {
        @Override
        public void uart_send_done(boolean status) {
            tcp_Thread_callback.uart_send_done(status);
        }

        @Override
        public void uart_recv(byte[] data) {
            tcp_Thread_callback.uart_recv(data);
        }

        @Override
        public void set_p2p_server_done(boolean status) {
            tcp_Thread_callback.set_p2p_server_done(status);
        }

        @Override
        public void set_baudrate_done(boolean status) {
            tcp_Thread_callback.set_baudrate_done(status);
        }

        @Override
        public void query_dev_done(byte[] Device_accredit, String P2p_guid, byte[] xkey, byte[] mac, byte[] Type, byte[] Vid, byte[] Reserved) {
        	// Feeds the heartbeat check; any reply, over either transport, counts as fresh.
        	recv_queryTime = System.currentTimeMillis();
        	// i reaches 8 only when the stored accredit is still all 0xff (not configured yet)
        	int i= 0 ;
        	for(i=0;i<8;i++){
        		if(device_accredit[i]!=-1)
        			break;
        	}
            Log.w(TAG, "Key received");
        	// Copies exactly 256 bytes, so an xkey shorter than that throws
        	// ArrayIndexOutOfBoundsException. The key is saved before the accredit check, so first
        	// pairing calls save_conf twice.
        	if(xtea_key==null){
        		xtea_key = new byte[256];
                System.arraycopy(xkey, 0, xtea_key, 0, 256);
        	}else{
        		System.arraycopy(xkey, 0, xtea_key, 0, 256);
        	}
            save_conf();
            // Accredit and GUID are adopted from the device only while the stored accredit is
            // still unset; once stored, later queries never overwrite them. The caller still
            // receives the values just received.
            if(i==0x8){
            	for(i=0;i<8;i++){
            		device_accredit[i] = Device_accredit[i];
            	}
            	device_guid = P2p_guid;
            	Log.d(TAG,"recv_guid:"+device_guid);
            	save_conf();
            }
            tcp_Thread_callback.query_dev(Device_accredit, P2p_guid, xkey, mac, Type, Vid, Reserved);
        }

        @Override
        public void get_module_status(int rssi) {
            tcp_Thread_callback.get_module_status(rssi);
        }

        @Override
        public void get_baudrate_done(int baudrate) {
            tcp_Thread_callback.get_baudrate_done(baudrate);
        }

        @Override
        public void get_p2p_server(String p2p_Server_addr) {
            // module_p2p_addr only, so P2P_Connect keeps using p2p_addr.
            module_p2p_addr = p2p_Server_addr;
            tcp_Thread_callback.get_p2p_server(p2p_Server_addr);
        }

        @Override
        public void Error_cmd(byte[] data) {

        }

        @Override
        public void get_module_version(String App_Ver, String HW_Ver, String Compile_Data) {
            tcp_Thread_callback.get_module_version(App_Ver, HW_Ver, Compile_Data);
        }

        @Override
        public void set_module_upgrade(boolean status) {
            tcp_Thread_callback.set_module_upgrade(status);
        }

        @Override
        public void report_upgrade_done(boolean status) {
            tcp_Thread_callback.report_upgrade_done(status);
        }

        @Override
        public void get_rules(int rules_num, int rule_id, int rule_enable, int rule_type, int RuleTimeHour, int RuleTimeMin, int rule_action) {


        }

        @Override
        public void set_rules(boolean status) {



        }

        /*
           *plug proc
          */
        @Override
        public void get_plug(byte[] data) {


        }

        @Override
        public void set_plug(boolean status) {
            tcp_Thread_callback.set_switch_done(status);
        }

        @Override
        public void plug_power_recv(byte[] data) {



        }

        @Override
        public void plug_start_pwrcalc(boolean status) {

        }

        @Override
        public void plug_pwrcalc_done() {


        }

        /*
           *lamp  proc
          */
        @Override
        public void get_lamp_wmwc(int warm, int cold) {

        }

        @Override
        public void set_lamp_wmwc(boolean status) {

        }

        @Override
        public void get_lamp_rgb(int red, int green, int blue) {


        }

        @Override
        public void set_lamp_rgb(boolean status) {

        }


        @Override
        public void get_lamp_onoff(boolean onoff) {

        }

        @Override
        public void set_lamp_onoff(boolean status) {

        }

        @Override
        public void get_lamp_level(int level) {

        }

        @Override
        public void set_lamp_level(boolean status) {

        }

        @Override
        public void bdheater_status_report(boolean onoff,int room_temperature) {}

        @Override
        public void get_bdheater_power(byte[] power) {}

        @Override
        public void get_bdheater_status(){}

        @Override
        public void beheater_onoff_report(boolean onoff) {}

        @Override
        public void beheater_onoff() {}

        @Override
        public void beheater_power_report() {}

        @Override
        public void beheater_level() {}

        @Override
        public void beheater_level_report(int level) {}

        @Override
        public void beheater_time_lost() {}


        /*
           *motor proc
          */
        @Override
        public void motor_up_result(boolean status) {}

        @Override
        public void motor_down_result(boolean status) {}

        @Override
        public void motor_stop_result(boolean status) {}

        @Override
        public void motor_lock_result(boolean status) {}

        @Override
        public void motor_status_result(boolean status){}
    };


    /**
     * Shared by the local socket listener and the P2P thread. P2P_Connect attaches it to the P2P
     * thread and P2P_Close detaches it.
     */
    LocalSocket_Callback recv_callback = new LocalSocket_Callback() {
        @Override
        public void connect_Ok() {
            if (tcp_Thread_callback != null) {
                tcp_Thread_callback.local_socket_connect();
            }
        }

        @Override
        public void connect_Fail() {
            tcp_Thread_callback.local_socket_connect_fail();
        }

        @Override
        public void disconnect() {
        }

        // With auto-connect on, a local drop while on local notifies the caller and falls back to
        // P2P. If the GUID is empty, P2P_Connect reports p2p_offline instead of opening.
        @Override
        public void is_disconnect() {
            if (Auto_connect == true) {
                Log.w(TAG, "Socket 已断开。");
                if (use_p2p == true) {
                    Log.w(TAG, "目前使用P2P连接中，无需切换到P2P");
                } else {
                    tcp_Thread_callback.local_socket_is_disconnect();
                    Log.w(TAG, "切换到P2P");
                    use_p2p = true;
                    P2P_Connect();
                }
            }
        }

        // The reverse switch: when the local socket comes back while on P2P, the caller is
        // notified, use_p2p is cleared and the P2P link is closed.
        @Override
        public void is_connect() {
            if (Auto_connect == true) {
                Log.w(TAG, "Socket 已连接。");
                if (use_p2p == false) {
                    Log.w(TAG, "目前使用本地Socket连接中，无需切回本地Socket.");
                } else {
                    tcp_Thread_callback.local_socket_is_connect();
                    Log.w(TAG, "切换回本地Socket");
                    use_p2p = false;
                    P2P_Close();
                }
            }
        }

        @Override
        public void receive(byte[] buffer) {
            // Passes the whole buffer; parsing and dispatch to the callbacks above happen inside
            // Mor_Package.
            mor_Socket_Package.handle_recv_package(buffer, buffer.length);
        }
    };

    /**
     * load_conf must run before Mor_Package is built, because the package receives the loaded
     * device_accredit and xtea_key arrays. The P2P thread starts with no receive callback, so P2P
     * data is ignored until P2P_Connect attaches one. isconfigured becomes true as soon as one of
     * the eight accredit bytes differs from 0xff.
     */
    public Mor_TCP_Socket(Context context, Mor_TCP_Socket_callback callback) {

        tcp_Thread_callback = callback;
        Log.d(TAG, "Morlink lib Version:" + Version);
        ctx = context;
        load_conf();
        local_socket = new LocalSocket(localSocketEventListener);
        mor_Socket_Package = new Mor_Package(device_accredit, xtea_key, mor_Socket_Package_callback);
        Auto_connect = false;
        p2p_Thread = new P2P_Thread(context, p2p_callback);
        p2p_Thread.P2P_Set_Recv_Callback(null);
        int i= 0 ;
        for(i=0;i<8;i++){
        	if(device_accredit[i]!=-1){
        		isconfigured = true;
        		break;
        	}
        }
        if(i==8){
        	isconfigured = false;
        }
    }

    /**
     * A null or empty GUID reports p2p_offline to the caller without opening anything. Otherwise
     * the receive callback is attached before P2P_Open, so the first reply can be decoded.
     */
    public void P2P_Connect() {
        if (device_guid == null || device_guid.equals("")) {
            Log.d(TAG, "device_guid is null");
            tcp_Thread_callback.p2p_offline();
        } else {
            Log.d(TAG, "P2P_Connect");
            use_p2p = true;
            p2p_Thread.P2P_Set_Recv_Callback(recv_callback);
            p2p_Thread.P2P_Open(device_guid, p2p_addr);
        }
    }

    /**
     * Detaches the receive callback before closing, so late P2P data is not decoded.
     */
    public void P2P_Close() {
        Log.w(TAG, "P2P_Close");
        use_p2p = false;
        p2p_Thread.P2P_Set_Recv_Callback(null);
        p2p_Thread.P2P_Close();
    }
    
    /**
     * Switches sends back to local before opening, even if P2P is still open.
     */
    public void socket_connect(String gw_addr) {
        use_p2p = false;
        ipaddr = gw_addr;
        Log.d(TAG, "socket_connect " + ipaddr + " port:" + port);
        local_socket.open(ipaddr, port);
        Log.d(TAG, "socket_connect done");
    }

    public void local_socket_close() {
        if(local_socket !=null)
        	local_socket.close(ipaddr, port);
        Log.w(TAG, "close socketBase done!");
    }
    
    /**
     * Releases the local socket and always closes P2P, which also clears use_p2p.
     */
    public void clean(){
    	if(local_socket !=null)
    		local_socket.clean();
    	P2P_Close();
    }

    /**
     * Clears every key in "data" and reloads, so fields fall back to defaults: accredit all 0xff,
     * GUID empty, xtea_key null and the default P2P server.
     */
    public void set_factorydefault() {
        SharedPreferences user_sharedPreferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user_sharedPreferences.edit();
        editor.clear();
        editor.commit();
        Log.d(TAG, "set_factorydefault");
        load_conf();
    }

    public void save_device_name(String name) {
        device_name = name;
        save_conf();
    }

    /**
     * Defaults apply per key: "SN" defaults to sixteen 'f' characters, giving eight bytes of -1. A
     * missing "XKey" leaves xtea_key null. A non-hex stored string makes HexStr2bytes return null.
     */
    public boolean load_conf() {
        SharedPreferences user_sharedPreferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
        String str = user_sharedPreferences.getString("SN", "ffffffffffffffff");
        device_guid = user_sharedPreferences.getString("GUID", "");
        device_accredit = HexStr2bytes(str);
        str = user_sharedPreferences.getString("XKey", null);
        if(str==null)
        	xtea_key = null;
        else
        	xtea_key = HexStr2bytes(str);
        if(str!=null){
            Log.w(TAG, "Device Key loaded");
        }
        device_name = user_sharedPreferences.getString("DEVICE_NAME", null);
        p2p_addr = user_sharedPreferences.getString("P2P_SERVER", "203.0.113.47:7701");
        Log.d(TAG, "Load conf");
        Log.d(TAG,"Device Name:" + device_name);
        Log.d(TAG,"GUID:" + device_guid);
        Log.d(TAG,"P2P_Server:" + p2p_addr);
        return true;
    }

    /**
     * Each accredit byte is written as two lowercase hex digits, e.g. -1 becomes "ff", giving 16
     * characters. "XKey" is written only when xtea_key is non-null, so a null key leaves any
     * stored value in place.
     */
    public boolean save_conf() {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String str = String.format("%02x%02x%02x%02x%02x%02x%02x%02x",
                device_accredit[0], device_accredit[1],
                device_accredit[2], device_accredit[3],
                device_accredit[4], device_accredit[5],
                device_accredit[6], device_accredit[7]);
        editor.putString("SN", str);
        editor.putString("GUID", device_guid);
        editor.putString("DEVICE_NAME", device_name);
        editor.putString("P2P_SERVER", p2p_addr);
        if(xtea_key!=null){
        	str = byte2HexStr(xtea_key,xtea_key.length);
        	Log.w(TAG, "Xtea Key saved");
        	editor.putString("XKey", str);
        }
        editor.commit();
        Log.d(TAG, "Save conf");
        return true;
    }

    /**
     * Only the local path stamps queryTime, so the heartbeat check applies only to queries sent
     * locally.
     */
    public void query_dev() {
        byte[] tmp_buf = mor_Socket_Package.generate_query_dev_package();
        if (!use_p2p) {
        	if(local_socket !=null){
        		queryTime = System.currentTimeMillis();
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    /**
     * Logs the full framed packet in hex before sending.
     */
    public void uart_send(byte[] data, int len) {
        byte[] tmp_buf = mor_Socket_Package.generate_uart_send_package(data, len);
        Log.d(TAG, "发送串口数据 :" + byte2HexStr(tmp_buf, tmp_buf.length));
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    public void set_auto_connect(boolean value) {
        Auto_connect = value;
    }

    public void set_BaudRate(int baudrate) {
        byte[] tmp_buf = mor_Socket_Package.generate_set_BaudRate_package(baudrate);
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    public void set_p2p_server(String addr) {
        byte[] tmp_buf = mor_Socket_Package.generate_set_p2p_server_package(addr);
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    public void get_p2p_server() {
        byte[] tmp_buf = mor_Socket_Package.generate_get_p2p_server_package();
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    public void get_baudrate() {
        byte[] tmp_buf = mor_Socket_Package.generate_get_baudrate_package();
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    public void get_module_status() {
        byte[] tmp_buf = mor_Socket_Package.generate_get_module_status_package();
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    public void get_module_version() {
        byte[] tmp_buf = mor_Socket_Package.generate_get_module_version_package();
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    public void reboot_module() {
        byte[] tmp_buf = mor_Socket_Package.generate_reboot_module_package();
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    /**
     * The ip and port parameters go inside the packet. The socket send uses the field this.port
     * because the parameter shadows it.
     */
    public void module_upgrade(String ip, String port) {
        byte[] tmp_buf = mor_Socket_Package.generate_module_upgrade_package(ip, port);
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, this.port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    public void motor_up() {
        byte[] tmp_buf = mor_Socket_Package.generate_motor_up_package();
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    public void motor_down() {
        byte[] tmp_buf = mor_Socket_Package.generate_motor_down_package();
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    public void motor_stop() {
        byte[] tmp_buf = mor_Socket_Package.generate_motor_stop_package();
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }

    public void motor_lock() {
        byte[] tmp_buf = mor_Socket_Package.generate_motor_lock_package();
        if (!use_p2p) {
        	if(local_socket !=null){
                local_socket.send(ipaddr, port, tmp_buf);
        	}
        }else{
            p2p_Thread.P2P_Send(tmp_buf);
        }
    }


    /**
     * Two uppercase hex digits per byte, e.g. {0x0A, (byte)0xFF} gives "0AFF". len must not exceed
     * b.length.
     */
    public String byte2HexStr(byte[] b, int len) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < len; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * Reads pairs of characters, each checked against the ranges '0'-'9', 'a'-'f' and 'A'-'F'. Any
     * invalid character makes the whole result null. An odd trailing character is ignored, e.g.
     * "abc" gives one byte 0xAB.
     */
    public byte[] HexStr2bytes(String str) {
        int l = str.length() / 2;
        byte[] ret = new byte[l];
        int m;
        int n;
        for (int i = 0; i < l; i++) {
            m = i * 2 + 1;
            n = m + 1;
            String byte_str = String.valueOf(str.substring(i * 2, m)) + String.valueOf(str.substring(m, n));
            byte[] tmp = byte_str.getBytes();
            if (((tmp[0] < 0x30) || (tmp[0] > 0x39)) && ((tmp[0] < 0x61) || (tmp[0] > 0x66)) && ((tmp[0] < 0x41) || (tmp[0] > 0x46))) {
                ret = null;
                break;
            }
            if (((tmp[1] < 0x30) || (tmp[1] > 0x39)) && ((tmp[1] < 0x61) || (tmp[1] > 0x66)) && ((tmp[1] < 0x41) || (tmp[1] > 0x46))) {
                ret = null;
                break;
            }
            ret[i] = (byte) (Integer.parseInt(byte_str, 16) & 0xFF);
        }
        return ret;
    }
}
