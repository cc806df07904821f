/*
 * Finds devices on the local network. It broadcasts a fixed question to port 1025 and collects
 * replies until a receive times out or 50 entries are stored. find_devices runs on a new thread
 * while holding a Wi-Fi multicast lock. It keeps replies of at least four space-separated words
 * whose first two match the expected tokens, then filters on type (the third word) and on name,
 * which is compared with the fourth word. Each match is stored as device_mac, device_type and the
 * sender IP joined by spaces. The result goes to a Handler that calls find_device_successed with
 * the list and count, or find_device_failed when nothing matched. All found data sits in static
 * fields shared by every instance.
 */
package com.selvovan.mn828w;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UDP_Socket {
	static Context context;
	private UDP_Socket_Callback udp_callback;
	private String TAG = "UDP";
	static MulticastSocket multicastSocket = null;
	static int dev_cnt = 0;
	static String[] devices = null;
	static String device_mac = null; 	// 创建设备的mac地址 
	static String device_type = null; 	//创建设备的临时类型
	static String device_ip = null;		//创建设备的临时ip
	/**
	 * Public and static, so changing it redirects every later search.
	 */
	public static String dest_addr = "255.255.255.255";	//发现设备的目标地址
	public UDP_Socket(Context ctx){
		device_mac = null;
		device_ip = null;
		context = ctx;
		dev_cnt = 0;
	}
	
	/**
	 * A null name keeps every device of the given type; a null or blank type accepts every type.
	 */
	public void find_all_devices(String type,int timeout,UDP_Socket_Callback callback){
		find_devices(null,type,timeout,callback);
	}
	
	public void find_devices(final String name,final String type,final int timeout,UDP_Socket_Callback callback){
		udp_callback = callback;
		new Thread(new Runnable() {
			public void run() {
				final String destAddr = dest_addr;
				final int destPort = 1025;
				final int ttltime = 80;
				final int max_device = 50;
				
				WifiManager.MulticastLock multicastLock;
				WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				multicastLock = manager.createMulticastLock("selvovan");
				multicastLock.acquire();
				try { 
					multicastSocket = new MulticastSocket();
					multicastSocket.setTimeToLive(ttltime);
					String str = "Are You Selvovan IOT Smart Device?";
					byte[] sendmsg = str.getBytes();
					InetAddress host = InetAddress.getByName(destAddr);
					DatagramPacket dp = new DatagramPacket(sendmsg, sendmsg.length, host, destPort);
					multicastSocket.send(dp);
										
					byte [] data = new byte[128];
					DatagramPacket recv_pkt = new DatagramPacket(data,data.length);
					dev_cnt = 0;
					String strMsg = null;
					devices = new String[max_device];
					// timeout is in milliseconds and applies to each receive, so the search ends
					// after a gap that long between replies. The resulting SocketTimeoutException
					// is an IOException and leaves the loop normally. A timeout of 0 waits forever
					// and ends only after 50 matches.
					multicastSocket.setSoTimeout(timeout);
					while(dev_cnt < max_device){
						multicastSocket.receive(recv_pkt);//阻塞直到收到数据或超时
						if(recv_pkt.getLength() > 0)
						{
							strMsg = new String(recv_pkt.getData(), 0, recv_pkt.getLength()).trim();
							Log.w(TAG,strMsg);
							// Words after the fourth are ignored; shorter replies are skipped
							// without being counted.
							String spStr[] = strMsg.split(" ");
							if(spStr.length < 4){
								continue;
							}
							Log.w(TAG,"spStr[0]="+spStr[0]);
							Log.w(TAG,"spStr[1]="+spStr[1]);
							Log.w(TAG,"spStr[2]="+spStr[2]);
							Log.w(TAG,"spStr[3]="+spStr[3]);
							if((spStr[0].compareTo("I'm")==0)&&(spStr[1].compareTo("Selvovan")==0)){
								Log.w(TAG,spStr[1]);
								device_type = spStr[2];
								device_mac = spStr[3];
								if(type == null||type.trim().length() == 0)
								{
									if(name == null||name.trim().length() == 0)
									{
										// InetAddress.toString gives the address text with a
										// leading slash here, so the slash is removed.
										device_ip = recv_pkt.getAddress().toString();
										device_ip = device_ip.replaceAll("/","");
										devices[dev_cnt] = device_mac+ " " + device_type  + " " + device_ip;
										dev_cnt++;
										if(dev_cnt > max_device){
											break;
										}
									}
									else
									{
										if(device_mac.compareTo(name)==0)
										{	
											device_ip = recv_pkt.getAddress().toString();
											device_ip = device_ip.replaceAll("/","");
											devices[dev_cnt] = device_mac+ " " + device_type  + " " + device_ip;
											dev_cnt++;
											if(dev_cnt > max_device){
												break;
											}
										}
									}
								}
								else
								{
									Log.w(TAG,"筛选"+type+"中。。。");
									if(device_type.compareTo(type)==0)
									{
										Log.w(TAG,"找到"+type+"模块");
										if(name == null||name.trim().length() == 0)
										{
											device_ip = recv_pkt.getAddress().toString();
											device_ip = device_ip.replaceAll("/","");
											devices[dev_cnt] = device_mac+ " " + device_type  + " " + device_ip;
											dev_cnt++;
											if(dev_cnt > max_device){
												break;
											}
										}
										else
										{
											if(device_mac.compareTo(name)==0)
											{	
												device_ip = recv_pkt.getAddress().toString();
												device_ip = device_ip.replaceAll("/","");
												devices[dev_cnt] = device_mac+ " " + device_type  + " " + device_ip;
												dev_cnt++;
												if(dev_cnt > max_device){
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The lock is released and the socket closed after any IOException too, including
				// the normal timeout.
				multicastLock.release();
				if(multicastSocket != null){
					multicastSocket.close();
				}
				Message msgdata = UDP_Recv_Handler.obtainMessage();
				// what carries the device count, with 0 meaning none. obj is the whole 50-slot
				// array, so only the first what entries are filled.
				if(dev_cnt == 0)
					msgdata.what =0;
				else{
					msgdata.what = dev_cnt;
					msgdata.obj = devices;
				}
				Log.d("UDP","find "+dev_cnt+" Device");
				UDP_Recv_Handler.sendMessage(msgdata);
			}
		}).start();
	}
	
	/**
	 * Runs on the thread that created this UDP_Socket, so the callbacks arrive there, not on the
	 * search thread.
	 */
	private  Handler UDP_Recv_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(udp_callback != null){
				if (msg.what == 0) {
					udp_callback.find_device_failed();
				} else {
					String[] deviceList = (String[]) msg.obj;
					udp_callback.find_device_successed(deviceList, msg.what);
				}
			}
		}
	};
}
