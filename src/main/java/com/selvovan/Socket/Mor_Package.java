/*
 * Builds and parses the encrypted frames exchanged with a device module over a socket. Each
 * generate_* method lays out a command byte, the 8-byte device_accredit and its parameters, and
 * handle_send_package then pads, checksums and encrypts that payload behind a 5-byte header.
 * handle_recv_package reverses those steps and passes the plain payload to receive, which checks
 * the accredit bytes and dispatches on the command byte to Mor_Package_callback. device_accredit
 * and xtea_key are shared by both directions, and a Query_Dev_RSP can replace them. So when the
 * constructor gets nulls, frames built before that response carry 0xFF accredit bytes and use the
 * default key.
 */
package com.selvovan.Socket;

import android.util.Log;

import com.selvovan.xtea.xteaJni;

import java.util.Calendar;
import java.util.Random;

/**
 * Socket 数据包处理的类，用于模块与APP方的数据包格式打包及解包。
 *
 */
public class Mor_Package
{
	private static String TAG = "Mor_Socket_Package";
	private String Version="2.4";
	/**
	 * Eight bytes copied into bytes 1..8 of every outgoing payload and compared against bytes 1..8
	 * of every incoming one except Query_Dev_RSP. All 0xFF marks it as not yet assigned, and
	 * receive then adopts the value sent by the device.
	 */
	private byte[] device_accredit = new byte[8];
	/**
	 * Either null or a 256-byte table of sixteen 16-byte XTEA keys, chosen per frame by the
	 * header's index byte. While null, both directions use XTEA.default_key. Query_Dev_RSP creates
	 * or overwrites it in place.
	 */
	private byte[] xtea_key = null;
	
	/**
	 * Native XTEA helper used for both encrypt_data and decrypt_data, and the source of
	 * default_key when no key table is set.
	 */
	private xteaJni XTEA = new xteaJni();

	/**
	 * Command codes occupy byte 0 of the payload. The negative decimals are the 0x80..0x9E range,
	 * for example -128 is 0x80 and -102 is 0x9A. Each _RSP constant is its request code plus one,
	 * such as 0x60 and 0x61.
	 */
	private static final byte Query_Dev = -128;
	private static final byte Query_Dev_RSP = -127;

	private static final byte MODULE_REBOOT = -102;
	private static final byte MODULE_REBOOT_RSP = -101;

	private static final byte SET_MODULE_UPGRADE = -104;
	private static final byte SET_MODULE_UPGRADE_RSP = -103;
	
	private static final byte MODULE_UPGRADE_REPORT = -100;

	private static final byte Get_P2P_Server = -110;
	private static final byte Get_P2P_Server_RSP = -109;
	
	private static final byte Set_P2P_Server = -112;
	private static final byte Set_P2P_Server_RSP = -111;
	
	private static final byte Get_Module_Status = -108;
	private static final byte Get_Module_Status_RSP = -107;
	
	private static final byte Get_Module_Ver = -106;
	private static final byte Get_Module_Ver_RSP = -105;

	private static final byte Get_BaudRate = -114;
	private static final byte Get_BaudRate_RSP = -113;
	
	private static final byte Set_BaudRate = -116;
	private static final byte Set_BaudRate_RSP = -115;
	
	private static final byte Uart_Recv = -124;
	private static final byte Uart_Send = -126;
	private static final byte Uart_Send_RSP = -125;

	private static final byte SET_LAMP_ONOFF = 0x60;
	private static final byte SET_LAMP_ONOFF_RSP = 0x61;
	private static final byte GET_LAMP_ONOFF = 0x62;
	private static final byte GET_LAMP_ONOFF_RSP = 0x63;
	private static final byte SET_LAMP_LEVEL = 0x64;
	private static final byte SET_LAMP_LEVEL_RSP = 0x65;
	private static final byte GET_LAMP_LEVEL = 0x66;
	private static final byte GET_LAMP_LEVEL_RSP = 0x67;
	private static final byte SET_LAMP_RGB = 0x68;
	private static final byte SET_LAMP_RGB_RSP = 0x69;
	private static final byte GET_LAMP_RGB = 0x6a;
	private static final byte GET_LAMP_RGB_RSP = 0x6b;
	private static final byte SET_LAMP_WMWC = 0x6c;
	private static final byte SET_LAMP_WMWC_RSP = 0x6d;
	private static final byte GET_LAMP_WMWC = 0x6e;
	private static final byte GET_LAMP_WMWC_RSP = 0x6f;

	private static final byte PLUG_SET = 0x70;
	private static final byte PLUG_SET_RSP = 0x71;
	private static final byte PLUG_GET = 0x72;
	private static final byte PLUG_GET_RSP = 0x73;
	private static final byte PLUG_REPORT = 0x74;

	private static final byte SET_RULES = 0x77;
	private static final byte SET_RULES_RSP = 0x78;
	private static final byte GET_RULES = 0x75;
	private static final byte GET_RULES_RSP = 0x76;
	
	private static final byte GET_POWER_STAT = 0x79;
	private static final byte GET_POWER_STAT_RSP = 0x7a;
	
	private static final byte START_PWR_CALC = 0x7b;
	private static final byte START_PWR_CALC_RSP = 0x7c;
	private static final byte START_PWR_CALC_DONE = 0x7d;

	private static final byte GET_BDHEATER_STATUS = 0x40;
	private static final byte BDHEATER_STATUS_REPORT = 0x42;
	private static final byte GET_BDHEATER_STATUS_RSP = 0x41;
	private static final byte GET_BDHEATER_POWER = 0x49;
	private static final byte GET_BDHEATER_POWER_RSP = 0x4a;
	private static final byte BDHEATER_POWER_REPORT = 0x4b;

	private static final byte BDHEATER_ONOFF = 0x43;
	private static final byte BDHEATER_ONOFF_RSP = 0x44;
	private static final byte BDHEATER_ONOFF_REPORT = 0x45;

	private static final byte BDHEATER_LEVEL = 0x46;
	private static final byte BDHEATER_LEVEL_RSP = 0x47;
	private static final byte BDHEATER_LEVEL_REPORT = 0x48;
	private static final byte BDHEATER_TIME_LOST = 0x59;


	private static final byte MOTOR_UP = 0x10;
	private static final byte MOTOR_UP_RSP = 0x11;
	private static final byte MOTOR_DOWN = 0x12;
	private static final byte MOTOR_DOWN_RSP = 0x13;
	private static final byte MOTOR_STOP = 0x14;
	private static final byte MOTOR_STOP_RSP = 0x15;
	private static final byte MOTOR_LOCK = 0x16;
	private static final byte MOTOR_LOCK_RSP = 0x17;
	private static final byte MOTOR_STATUS_GET = 0x18;
	private static final byte MOTOR_STATUS_GET_RSP = 0x19;
	private static final byte MOTOR_STATUS_REPORT = 0x20;


	/**
	 * Receives every decoded response and report. While it is null, receive ignores all incoming
	 * payloads, including a Query_Dev_RSP that would set the accredit and key.
	 */
	private Mor_Package_callback package_callback;

	public Mor_Package(byte[] Device_accredit,byte[] Xtea_key,Mor_Package_callback callback)
	{
		Log.d(TAG,"Mor_Socket_Package For Xtea Version:"+Version);

		// Exactly 8 bytes are copied, so a non-null array shorter than 8 throws. Null leaves the
		// all-0xFF marker that receive later replaces.
		if(Device_accredit != null)
		{
			System.arraycopy(Device_accredit,0,device_accredit,0,8);
		}
		else
		{
			int i;
			for(i=0;i<8;i++)
			{
				device_accredit[i] = (byte)0xff;
			}
		}

		// A non-null key must hold at least 256 bytes because the whole table is copied. Null
		// keeps frames on the default key until a Query_Dev_RSP supplies one.
		if(Xtea_key != null)
		{
			xtea_key = new byte[256];
			System.arraycopy(Xtea_key,0,xtea_key,0,256);
		}
		else
		{
			xtea_key = null;
		}

		package_callback = callback;
	}

	/**
	 * 生成协议数据包
	 * @param data 应用层数据
	 * @param data_len data内容长度
	 * @return 返回协议包
	 */
	private byte[] handle_send_package(byte[] data,int data_len)
	{
		// Frame layout is 0xAA 0xBB, key index, 16-bit big-endian padded length, then the
		// encrypted block. That block holds a 16-byte prefix followed by the padded payload, and
		// one more byte follows it. The buf array is fixed at 1024 bytes, so 16 + padded length +
		// 1 must fit inside it.
		Random random =new Random();
		int i,curr_index,size = 0;
		byte[] header = new byte[5];
		byte[] tmp_buf = null;
		byte[] buf = new byte[1024];
		int chksum = 0;
		int index = 0;
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR ); 
		int month = c.get(Calendar.MONTH) + 1; 
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		
		// Index is 0..15 and picks which 16-byte slice of xtea_key encrypts this frame. The
		// receiver reads the same slice back from header byte 2.
		index = random.nextInt(100) % 16;
		header[0] = (byte)0xaa;
		header[1] = (byte)0xbb;
		header[2] = (byte)(index&0x0ff);
		
		// Rounds the payload length up to a multiple of 16 for the block cipher. For example,
		// data_len 10 gives (25 & ~15) = 16, so header[3] is 0 and header[4] is 16, while data_len
		// 16 stays 16.
		size = (data_len+15)&0xfffffff0;
		header[3] = (byte)((size>>8)&0x00ff);
		header[4] = (byte)(size&0xff);
		
		// The first 6 prefix bytes are the local date and time, with the year reduced by 2000. The
		// next 10 bytes are random. handle_recv_package strips these 16 bytes without inspecting
		// them.
		buf[0] = (byte)((year-2000)&0xff);
		buf[1] = (byte)(month&0xff);
		buf[2] = (byte)(day&0xff);
		buf[3] = (byte)(hour&0xff);
		buf[4] = (byte)(minute&0xff);
		buf[5] = (byte)(second&0xff);
		
		for(i=0;i<(16-6);i++)
			buf[i+6] = (byte)(random.nextInt(256)&0x0ff);
		
		// Copies the payload to offset 16 and zero-fills the padding. The checksum sums every byte
		// as unsigned, and the zero padding adds nothing to it. After the loop curr_index equals
		// 16 + size, which is 32 for the example above.
		for(i=0,curr_index=16;i<size;i++,curr_index++)
		{
			if(i<data_len)
			{
				buf[curr_index] = data[i];
			}
			else
			{
				buf[curr_index] = (byte)0;
			}
			chksum = UnsignedInt(buf[curr_index]) + chksum;
		}
		// The checksum is the unsigned sum modulo 255, stored just past the padded data. For
		// example, a sum of 600 stores 90. The receiver recomputes it over data_len bytes at
		// offset 16 and compares against the byte that follows them.
		buf[curr_index] = (byte)(chksum%255);

		// The length passed to encrypt_data is curr_index, so it covers the prefix and padded data
		// but not the checksum byte at buf[curr_index].
		if(xtea_key != null)
		{
			byte[] key = new byte[16];
			System.arraycopy(xtea_key,index*16,key,0,16);
			
			size = XTEA.encrypt_data(buf, key, curr_index);
		}
		else
		{
			size = XTEA.encrypt_data(buf, XTEA.default_key, curr_index);
		}	
		
		// Output is the 5 header bytes plus size + 1 bytes from buf. When encrypt_data returns
		// curr_index, that extra byte is the checksum.
		tmp_buf = new byte[size+6];
		System.arraycopy(header,0,tmp_buf,0,5);
		System.arraycopy(buf,0,tmp_buf,5,size+1);
		
		return tmp_buf;

	}

	/**
	 * 接收数据包的解包处理方法。
	 * @param recv 原始数据包
	 * @param recv_size	原始数据包长度
	 */
	public boolean handle_recv_package(byte[] recv,int recv_size)
	{
		int chksum = 0;
		// Accepts 1..2048 bytes. Anything outside that range is rejected before any byte of recv
		// is read.
		if(recv_size <= 0)
		{
			Log.d(TAG,"recv null!");
			return false;
		}
		if(recv_size > 2048)
		{
			Log.e(TAG,"Receive Error Package! recv_size="+recv_size);
			return false;
		}

		// Both sync bytes 0xAA 0xBB must match. Otherwise the first two bytes are logged and the
		// frame is rejected.
		if( (recv[0] == (byte)0xaa) && (recv[1] == (byte)0xbb) )
		{
			byte[] buf = new byte[2048];
			// Byte 2 selects the key slice at index*16 and byte 3..4 give the big-endian padded
			// length. For example, 0x00 0x20 means 32 payload bytes.
			int index = (UnsignedInt(recv[2])&0xff);
			int data_len = ((UnsignedInt(recv[3])&0xff)<<8) +(UnsignedInt(recv[4])&0xff);

			int i;

			if(data_len <= 1024)
			{
				// Everything after the 5-byte header is copied into a zeroed 2048-byte buffer.
				// Decrypting data_len + 16 bytes then reads zeros past the copied bytes, and the
				// checksum byte is found at offset 16 + data_len.
				System.arraycopy(recv,5,buf,0,recv_size-5);

				if(xtea_key == null)
				{
					XTEA.decrypt_data(buf,XTEA.default_key,data_len+16);
				}
				else
				{
					byte[] key = new byte[16];
					System.arraycopy(xtea_key,index*16,key,0,16);

					XTEA.decrypt_data(buf,key,data_len+16);
				}

				// Sums the padded payload, excluding the 16-byte prefix, and after the loop i
				// equals data_len, so buf[i+16] is the checksum byte written by the sender.
				for(i=0;i<data_len;i++)
				{
					chksum = UnsignedInt(buf[i+16]) + chksum;
				}
				chksum = chksum%255;

				if(chksum != UnsignedInt(buf[i+16]))
				{
					Log.e(TAG,"Receive Error chksum " + UnsignedInt(buf[i+16]) + " " + chksum);
					return false;
				}
				else
				{

					try
					{
						// The copy has 30 spare zero bytes past data_len. Fixed-offset reads in
						// receive slightly beyond a short payload therefore see zeros.
						byte[] data = new byte[data_len+30];
						System.arraycopy(buf, 16, data, 0, data_len);	//去掉16字节头部
						receive(data,data_len);							//data为数据部分
						// True means the checksum matched and receive returned normally. That
						// includes payloads receive drops for an accredit mismatch or a null
						// callback. Exceptions from receive or the callbacks, such as an
						// out-of-range copy on a short payload, are caught and reported as false.
						return true;
					}
					catch(Exception e)
					{
						Log.e(TAG,"Exception ...");
						return false;
					}
				}
			}
			else
			{
				Log.e(TAG,"Receive Error Package! data_len="+data_len);
				return false;
			}
		}
		else
		{
			Log.e(TAG,"Receive Error header!"+(recv[0] &0xff) + " "+((recv[1] &0xff)));
			return false;
		}
	}



	/**
	 * 生成开关灯的数据包
	 * @param mode true:开灯，false:关灯。
	 */
	public byte[] generate_set_lamp_onoff_package(boolean mode)
	{
		// Payload layout shared by the generate_* methods: byte 0 is the command, bytes 1..8 are
		// device_accredit, and parameters start at byte 9. Only the count passed to
		// handle_send_package is sent, so larger buffers are simply cut.
		byte[] buf = new byte[11];
		int i = 0;
		
		buf[0] = SET_LAMP_ONOFF;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];
		if(mode)
			buf[9] = 0x01;
		else
			buf[9] = 0x00;
		
		// Ten bytes are sent, covering command, accredit and the single on/off byte at index 9.
		return handle_send_package(buf,10);
	}

	/**
	 * 生成查询开关灯的状态的数据包
	 */
	public byte[] generate_get_lamp_onoff_package()
	{
		// Queries send only the 9 bytes of command and accredit, whatever the buffer size.
		byte[] buf = new byte[11];
		int i = 0;
		buf[0] = GET_LAMP_ONOFF;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];
		
		return handle_send_package(buf,9);
	}

	/**
	 * 生成设置亮度的数据包
	 * @param level 亮度
	 */
	public byte[] generate_set_lamp_level_package(int level)
	{
		byte[] buf = new byte[11];
		int i = 0;
		
		buf[0] = SET_LAMP_LEVEL;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];
		// Only the low 8 bits of level are sent. For example, 300 goes out as 44.
		buf[9] = (byte)(level&0x0ff);
		
		return handle_send_package(buf,10);
	}


	/**
	 * 生成查询亮度的数据包
	 */
	public byte[] generate_get_lamp_level_package()
	{
		byte[] buf = new byte[11];
		int i = 0;
		buf[0] = GET_LAMP_LEVEL;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];
		
		return handle_send_package(buf,9);
	}


	/**
	 * 生成设置灯颜色的数据包
	 * @param R R值
	 * @param G G值
	 * @param B B值
	 */
	public byte[] generate_set_lamp_rgb_package(int R,int G,int B)
	{
		byte[] buf = new byte[15];
		int i = 0;
		
		buf[0] = SET_LAMP_RGB;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];
		
		// Each colour is sent as its low byte at indexes 9, 10 and 11, giving a 12-byte payload.
		buf[9] = (byte)(R&0x0ff);
		buf[10] = (byte)(G&0x0ff);
		buf[11] = (byte)(B&0x0ff);
		
		return handle_send_package(buf,12);
	}


	/**
	 * 生成查询灯的颜色的数据包
	 */
	public byte[] generate_get_lamp_rgb_package()
	{
		byte[] buf = new byte[15];
		int i = 0;
		buf[0] = GET_LAMP_RGB;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];
		
		return handle_send_package(buf,9);
	}


	/**
	 * 生成设置色温的数据包
	 * @param wm 暖白色光色温
	 * @param wc 冷白色光色温
	 */
	public byte[] generate_set_lamp_wmwc_package(int wm,int wc)
	{
		byte[] buf = new byte[15];
		int i = 0;
		
		buf[0] = SET_LAMP_WMWC;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];
		// Warm value at index 9 and cool value at index 10, low bytes only, giving an 11-byte
		// payload.
		buf[9] = (byte)(wm&0x0ff);
		buf[10] = (byte)(wc&0x0ff);
		
		return handle_send_package(buf,11);
	}


	/**
	 * 生成查询色温的数据包
	 */
	public byte[] generate_get_lamp_wmwc_package()
	{
		byte[] buf = new byte[15];
		int i = 0;
		
		buf[0] = GET_LAMP_WMWC;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];
		
		return handle_send_package(buf,9);
	}


	/**
	 * 生成查询设备的包
	 */
	public byte[] generate_query_dev_package()
	{
		int i = 0;

		Log.d(TAG,"Query Dev");
		Calendar c = Calendar.getInstance();
		// Whole hours of the standard zone offset from Calendar.ZONE_OFFSET, which leaves out
		// daylight saving. For example, +8 hours is 28,800,000 ms / 3,600,000 = 8.
		int TimeZone = c.get(Calendar.ZONE_OFFSET)/(60*60*1000);

		int year = c.get(Calendar.YEAR ); 
		int month = c.get(Calendar.MONTH) + 1; 
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		byte[] tmp_buf = null;
		byte[] buf = new byte[16];

		buf[0] = Query_Dev;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		// The zone is shifted by 12 so negative offsets fit in a byte: +8 is sent as 20 and -5 as
		// 7. Bytes 10..15 carry the local date and time with the year reduced by 2000.
		buf[9]=(byte)((TimeZone+12)&(0x0ff));
		buf[10]=(byte)(year-2000);
		buf[11]=(byte)(month&0xff);
		buf[12]=(byte)(day&0xff);
		buf[13]=(byte)(hour&0xff);
		buf[14]=(byte)(minute&0xff);
		buf[15]=(byte)(second&0xff);

		// All 16 bytes of buf are sent. This is the only request here that can precede a known
		// accredit, because a Query_Dev_RSP is accepted without the accredit check.
		tmp_buf = handle_send_package(buf,16);
		Log.d(TAG,"TZ:"+TimeZone+"  Data:"+year+"-"+month+"-"+day+" Time:"+hour+":"+minute+":"+second);
		return tmp_buf;
	}

	/**
	 * 生成指定服务器的包
	 */
	public byte[] generate_set_p2p_server_package(String addr)
	{
		byte[] buf = new byte[128];
		int len = 0;
		int i = 0;

		// A null address produces no frame, and the method returns null.
		if(addr != null)
		{
			buf[0] = Set_P2P_Server;
			for(i=0;i<8;i++)
				buf[i+1] = device_accredit[i];

			// The length byte counts String characters while the copy takes that many bytes from
			// getBytes(). The two agree for single-byte characters, and the 128-byte buffer leaves
			// room for 118 of them after offset 10.
			len = addr.length();
			buf[9] = (byte)(len&(0x0ff));
			System.arraycopy(addr.getBytes(),0,buf,10,len);

			return handle_send_package(buf,len+10);
		}
		else
		{
			return null;
		}
	}
	/**
	 * 生成查询指定服务器的数据包
	 */
	public byte[] generate_get_p2p_server_package()
	{
		byte[] buf = new byte[11];
		int i = 0;
		buf[0] = Get_P2P_Server;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}

	/**
	 * 生成查询模块状态的数据包，回报RSSI值
	 */
	public byte[] generate_get_module_status_package()
	{
		byte[] buf = new byte[11];
		int i = 0;

		buf[0] = Get_Module_Status;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}

	/**
	 * 生成查询模块软件版本号的数据包
	 */
	public byte[] generate_get_module_version_package()
	{
		byte[] buf = new byte[11];
		int i = 0;

		buf[0] = Get_Module_Ver;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}

	/**
	 * 生成重启模块的数据包
	 */
	public byte[] generate_reboot_module_package()
	{
		byte[] buf = new byte[11];
		int i = 0;

		buf[0] = MODULE_REBOOT;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}

	/**
	 * 生成模块软件升级的数据包
	 * @param ip 升级固件所在服务器的IP地址
	 * @param port 升级固件所在服务器的端口号
	 */
	public byte[] generate_module_upgrade_package(String ip,String port)
	{
		byte[] buf = new byte[70];
		int i = 0;
		int len = 0;

		buf[0] = SET_MODULE_UPGRADE;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		// The IP text is cut to 16 characters, with its length at index 9 and its bytes from index
		// 10. Index 26 stays zero as a separator before the port.
		len = ip.length();
		if(len>16)len=16;
		buf[9] = (byte)(len&(0x0ff));
		System.arraycopy(ip.getBytes(),0,buf,10,len);

		// Port text starts at fixed index 27. The sent length of 28 + port length also includes
		// one zero byte after it, and the 70-byte buffer holds up to 42 port characters.
		System.arraycopy(port.getBytes(),0,buf,27,port.length());

		return handle_send_package(buf,28+port.length());
	}

	/**
	 * 生成查询模块串口波特率的数据包
	 */
	public byte[] generate_get_baudrate_package()
	{
		byte[] buf = new byte[11];
		int i = 0;

		buf[0] = Get_BaudRate;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}

	/**
	 * 生成发送串口数据包
	 * @param data 发往串口的数据
	 * @param len 发往串口的数据长度
	 */
	public byte[] generate_uart_send_package(byte[] data,int len)
	{
		// The buffer is sized to len + 10. The length byte at index 9 holds only len & 0xFF, so
		// 300 bytes of data are sent with a length byte of 44.
		byte[] buf = new byte[len+10];
		int i = 0;

		buf[0] = Uart_Send;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		buf[9] = (byte)(len&(0x00ff));
		System.arraycopy(data, 0, buf, 10, len);

		return handle_send_package(buf,len+10);
	}


	/**
	 * 生成设置模块串口波特率的数据包
	 * @param baudrate 波特率，填入(3)字节整型数
	 */
	public byte[] generate_set_BaudRate_package(int baudrate)
	{
		byte[] buf = new byte[18];
		int i = 0;

		buf[0] = Set_BaudRate;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		// The baud rate is sent as a 24-bit big-endian value. For example, 115200 = 0x01C200
		// becomes 0x01, 0xC2, 0x00. Get_BaudRate_RSP is decoded the same way in receive.
		buf[9]  = (byte)((baudrate>>16)&(0x000000ff));
		buf[10] = (byte)((baudrate>>8)&(0x000000ff));
		buf[11] = (byte)(baudrate&(0x000000ff));

		return handle_send_package(buf,12);
	}

	/**
	 * 生成查询插座状态的数据包
	 */
	public byte[] generate_plug_get_package()
	{
		byte[] buf = new byte[20];
		int i = 0;

		buf[0] = PLUG_GET;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}


	/**
	 * 生成设置插座开关状态的数据包
	 * @param ch 插座通道
	 * @param mode true：打开插座，false：关闭插座
	 */
	public byte[] generate_plug_set_package(int ch,boolean mode)
	{
		byte[] buf = new byte[20];
		int i = 0;

		// Negative channels are clamped to 0, and values above 255 keep only their low byte.
		if(ch < 0)ch = 0;

		buf[0] = PLUG_SET;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		buf[9] = (byte)(ch&(0x000000ff));

		if(mode)
			buf[10] = 0x01;
		else
			buf[10] = 0x00;

		return handle_send_package(buf,9+2);
	}

	/**
	 *  生成查询指定插座定时定量的数据包
	 * @param ch 插座通道
	 */
	public byte[] generate_get_rules_package(int ch)
	{
		byte[] buf = new byte[20];
		int i = 0;

		if(ch < 0)ch = 0;

		buf[0] = GET_RULES;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		buf[9] = (byte)(ch&(0x000000ff));

		return handle_send_package(buf,9+1);
	}


	/**
	 * 生成设置插座定时定量数据包
	 * @param type 规则类型
	 * @param ch 插座通道
	 * @param id 任务ID
	 * @param enable 是否启用
	 * @param timetype 时间类型
	 * @param timehour 时间小时
	 * @param timemin  时间分钟
	 * @param action 动作，插座开关状态
	 */
	public byte[] generate_set_rules_package(int type,int ch,int id,int enable,int timetype,int timehour,int timemin,int action)
	{
		byte[] buf = new byte[50];
		int i = 0;

		if(ch < 0)ch = 0;

		buf[0] = SET_RULES;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		// Wire order is channel, type, enable, id, time type, hour, minute, action at indexes
		// 9..16, which differs from the parameter order. The payload is 17 bytes.
		buf[9] = (byte)(ch&(0x000000ff));
		buf[10] = (byte)(type&(0x000000ff));
		buf[11] = (byte)(enable&(0xff));
		buf[12] = (byte)(id&(0xff));
		buf[13] = (byte)(timetype&(0x000000ff));
		buf[14] = (byte)(timehour&(0x000000ff));
		buf[15] = (byte)(timemin&(0x000000ff));
		buf[16] = (byte)(action&(0xff));

		return handle_send_package(buf,9+8);
	}


	/**
	 * 生成查询当前插座功率数据包
	 */
	public byte[] generate_get_plug_power_package()
	{
		byte[] buf = new byte[20];
		int i = 0;

		buf[0] = GET_POWER_STAT;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		buf[9] = (byte)0;

		return handle_send_package(buf,9+1);
	}


	/**
	 * 生成插座开始功率校准数据包
	 * @param value 功率值
	 */
	public byte[] generate_start_plugpwr_calc_package(int value)
	{
		byte[] buf = new byte[20];
		int i = 0;

		buf[0] = START_PWR_CALC;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		// Index 9 is the fixed value 0x02, followed by the 16-bit big-endian value. For example,
		// 1000 = 0x03E8 gives 0x03, 0xE8 in a 12-byte payload.
		buf[9] = (byte)(0x02);
		buf[10] = (byte)((value>>8)&(0x00ff));
		buf[11] = (byte)(value&(0x00ff));
		return handle_send_package(buf,9+3);
	}

	/**
	 * 生成电暖器状态获取数据包
	 */
	public byte[] generate_get_bdheater_status_package()
	{
		byte[] buf = new byte[10];
		int i = 0;

		buf[0] = GET_BDHEATER_STATUS;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}


	/**
	 * 生成电暖器功率数据获取数据包
	 */
	public byte[] generate_get_bdheater_power_package()
	{
		byte[] buf = new byte[10];
		int i = 0;

		buf[0] = GET_BDHEATER_POWER;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}



	/**
	 * 生成设置电暖器档位数据包
	 */
	public byte[] generate_bdheater_level_package(int value)
	{
		byte[] buf = new byte[10];
		int i = 0;

		buf[0] = BDHEATER_LEVEL;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];
		buf[9] = (byte)(value&0x000000ff);

		return handle_send_package(buf,9+1);
	}


	/**
	 * 生成电暖器开关的包
	 * @param mode true:开，false:关。
	 */
	public byte[] generate_bdheater_onoff_package(boolean mode)
	{
		byte[] buf = new byte[10];
		int i = 0;

		buf[0] = BDHEATER_ONOFF;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];
		if(mode == true)
		{
			buf[9] = 0x01;
		}
		else
		{
			buf[9] = 0x00;
		}

		return handle_send_package(buf,9+1);
	}


	/**
	 * 生成窗帘上升指令
	 */
	public byte[] generate_motor_up_package()
	{
		// Motor commands carry no parameters, so the 9-byte buffer holds exactly command and
		// accredit.
		byte[] buf = new byte[9];      
		int i = 0;

		buf[0] = MOTOR_UP;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}

	/**
	 * 生成窗帘下降指令
	 */
	public byte[] generate_motor_down_package()
	{
		byte[] buf = new byte[9];
		int i = 0;

		buf[0] = MOTOR_DOWN;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}

	/**
	 * 生成窗帘停止运转指令
	 */
	public byte[] generate_motor_stop_package()
	{
		byte[] buf = new byte[9];
		int i = 0;

		buf[0] = MOTOR_STOP;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}

	/**
	 * 生成窗帘锁定指令
	 */
	public byte[] generate_motor_lock_package()
	{
		byte[] buf = new byte[9];
		int i = 0;

		buf[0] = MOTOR_LOCK;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}


	/**
	 * 生成窗帘状态查询指令
	 */
	public byte[] generate_get_motor_status()
	{
		byte[] buf = new byte[9];
		int i = 0;

		buf[0] = MOTOR_STATUS_GET;
		for(i=0;i<8;i++)
			buf[i+1] = device_accredit[i];

		return handle_send_package(buf,9);
	}


	/**
	 * Two uppercase hex digits per byte for the first len bytes, zero-padded. For example, {0x0A,
	 * (byte)0xFF} gives "0AFF".
	 */
	public String byte2HexStr(byte[] b,int len)
	{
		String stmp="";
		StringBuilder sb = new StringBuilder("");
		for (int n=0;n<len;n++)
		{
			stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length()==1)? "0"+stmp : ""+stmp);
		}
		return sb.toString().toUpperCase().trim();
	}

	/**
	 * Widens a byte to 0..255 instead of sign-extending it. For example, (byte)0xF0 gives 240
	 * rather than -16.
	 */
	private int UnsignedInt(byte b)
	{
		return (b&0x000000ff);
	}

	/**
	 * Dispatches one decrypted payload, with byte 0 as the command and bytes 1..8 as the accredit.
	 * Most handlers read fixed offsets from index 9 and call exactly one callback method, though
	 * GET_RULES_RSP may call several times.
	 */
	private void receive(byte[] buffer,int buffer_len)
	{
		byte cmd;
		int i,lamp_level;

		if(buffer == null)return;

		cmd = buffer[0];

		if(package_callback != null)
		{
			// Every payload except Query_Dev_RSP must echo the stored accredit byte for byte. A
			// mismatch is logged and dropped without any callback.
			if(cmd != Query_Dev_RSP)
			{
				for(i=0;i<8;i++)
				{
					if(device_accredit[i] != buffer[i+1])
					{
						Log.e(TAG,"Recv Error device_accredit");
						return ;
					}
				}
			}

			switch(cmd)
			{
				case Query_Dev_RSP:
				{
					int Guid_len = 15;

					// Adopts the device's accredit only when all 8 stored bytes are still 0xFF. A
					// value passed to the constructor is never replaced.
					for(i=0;i<8;i++)
					{
						if(device_accredit[i] != (byte)0x0ff)
							break;
					}
					if(i == 8)
					{
						System.arraycopy(buffer,1,device_accredit,0,8);
						Log.w(TAG,"修改 device_accredit。");
					}

					// 423 bytes is the size of the long form with a 128-byte GUID. Shorter
					// payloads are read with a 15-byte GUID, which places the key at 24..279, the
					// MAC at 280..285, Type at 286..289, V_id at 290..293 and Reserved at
					// 294..309.
					if(buffer_len >= 9+128+256+6+4+4+16)
					{
						Guid_len = 128;
					}
					Log.w(TAG,"Guid Len="+Guid_len );
					Log.d(TAG,"Query Dev Done");
					byte[] guid_byte = new byte[Guid_len];
					byte[] deviceaccredit = new byte[8];
					byte[] mac = new byte[6];
					byte[] Type = new byte[4];
					byte[] V_id = new byte[4];
					byte[] Reserved = new byte[16];

					System.arraycopy(buffer,1,deviceaccredit,0,8);
					System.arraycopy(buffer,9,guid_byte,0,Guid_len);
					if(xtea_key == null)
					{
						xtea_key = new byte[256];
					}
					// Overwrites the shared key table in place. Frames sent and received after
					// this use per-index slices instead of the default key, and the callback
					// receives this same array.
					System.arraycopy(buffer,9+Guid_len,xtea_key,0,256);
					System.arraycopy(buffer,9+Guid_len+256,mac,0,6);
					System.arraycopy(buffer,9+Guid_len+256+6,Type,0,4);
					System.arraycopy(buffer,9+Guid_len+256+6+4,V_id,0,4);
					System.arraycopy(buffer,9+Guid_len+256+6+4+4,Reserved,0,16);

					// Trims trailing zero bytes from the GUID. For "ABC" followed by zeros, i
					// stops at 2, giving 3 bytes. An all-zero GUID still keeps one byte because
					// the loop stops at index 1.
					for(i=Guid_len-1;i>0;i--)
					{
						if(guid_byte[i] != 0)
						{
							break;
						}
					}
					Log.d(TAG,"Guid Len="+(i+1));
					byte[] guid_byte_tmp = new byte[i+1];
					System.arraycopy(guid_byte,0,guid_byte_tmp,0,i+1);

					String device_guid = new String(guid_byte_tmp);
					Log.d(TAG,"recv_guid:"+device_guid);

					package_callback.query_dev_done(deviceaccredit,device_guid,xtea_key,mac,Type,V_id,Reserved);
				}
					break;
				case MODULE_REBOOT_RSP:
					Log.d(TAG,"MODULE_REBOOT_RSP");
					break;

				case SET_MODULE_UPGRADE_RSP:
					// For most status responses here, a 0x00 at index 9 means success. Any other
					// value is a failure code, and this case also logs it.
					if(buffer[9] == (byte)0x00)
					{
						package_callback.set_module_upgrade(true);
					}
					else
					{
						Log.e(TAG,"set_module_upgrade ret="+(buffer[9]&0xff));
						package_callback.set_module_upgrade(false);
					}
					break;

				case MODULE_UPGRADE_REPORT:
					// The upgrade report carries its result at index 10, not 9, and 0x00 again
					// means success.
					Log.d(TAG,"MODULE_UPGRADE_REPORT "+(buffer[10]&0xff));
					if(buffer[10] == (byte)0x00)
					{
						package_callback.report_upgrade_done(true);
					}
					else
					{
						package_callback.report_upgrade_done(false);
					}
					break;

				case Get_P2P_Server_RSP:
				{
					// Index 9 is the address length and the text follows from index 10, decoded
					// with the platform default charset.
					int len = (buffer[9]&0xff);
					byte[] addr_byte = new byte[len];
					System.arraycopy(buffer,10,addr_byte,0,len);
					String p2p_addr = new String(addr_byte);
					Log.d(TAG,"P2P_Server addr:"+p2p_addr);
					package_callback.get_p2p_server(p2p_addr);
				}
				break;

				case Set_P2P_Server_RSP:
					Log.d(TAG,"Set P2P_Server Done" + (buffer[9]));
					if(buffer[9] == (byte)0x00)
					{
						package_callback.set_p2p_server_done(true);
					}
					else
					{
						package_callback.set_p2p_server_done(false);
					}
					break;

				case Get_Module_Status_RSP:
				{
					int rssi = 0; 
					// Two big-endian bytes are negated. For example, 0x00 0x41 is 65, reported as
					// -65 dBm.
					rssi  =  ((buffer[9] &0xff)<<8);
					rssi |= (buffer[10] &0xff);
					rssi = (-rssi);
					Log.d(TAG,"RSSI="+rssi+"dbm");
					package_callback.get_module_status(rssi);
				}
				break;

				case Get_Module_Ver_RSP:
				{
					byte[] app_ver = new byte[10];
					byte[] hw_ver = new byte[10];
					byte[] data = new byte[20];

					// Three fixed fields of 10, 10 and 20 bytes at offsets 9, 19 and 29. Each is
					// cut at its first zero byte by byte_string.
					System.arraycopy(buffer,9,app_ver,0,10);
					System.arraycopy(buffer,19,hw_ver,0,10);
					System.arraycopy(buffer,29,data,0,20);

					String APP_VER = byte_string(app_ver);
					String HW_VER = byte_string(hw_ver);
					String Compile_Data = byte_string(data);
					package_callback.get_module_version(APP_VER,HW_VER,Compile_Data);
				}
				break;

				case Get_BaudRate_RSP:
				{
					int baudrate;
					baudrate = (UnsignedInt(buffer[9])<<16) + (UnsignedInt(buffer[10])<<8) + UnsignedInt(buffer[11]);
					package_callback.get_baudrate_done(baudrate);
				}
				break;
				case Set_BaudRate_RSP:
					Log.d(TAG,"Set BaudRate Done " + (buffer[9]));
					if(buffer[9] == (byte)0x00)
					{
						package_callback.set_baudrate_done(true);
					}
					else
					{
						package_callback.set_baudrate_done(false);
					}
					break;

				case Uart_Send_RSP:
					Log.d(TAG,"Uart send Done");
					package_callback.uart_send_done(true);
					break;

				case Uart_Recv:
				{
					// The length byte at index 9 bounds the copy of the received UART data
					// starting at index 10.
					int recv_len = (buffer[9]&0xff);
					byte[] tmp = new byte[recv_len];
					System.arraycopy(buffer,10,tmp,0,recv_len);
					package_callback.uart_recv(tmp);
				}
				break;

				case MOTOR_UP_RSP:
					if(buffer[9] == (byte)0x00)
					{
						package_callback.motor_up_result(true);
					}
					else
					{
						package_callback.motor_up_result(false);
					}
					break;
				case MOTOR_DOWN_RSP:
					if(buffer[9] == (byte)0x00)
					{
						package_callback.motor_down_result(true);
					}
					else
					{
						package_callback.motor_down_result(false);
					}
					break;
				case MOTOR_STOP_RSP:
					if(buffer[9] == (byte)0x00)
					{
						package_callback.motor_stop_result(true);
					}
					else
					{
						package_callback.motor_stop_result(false);
					}
					break;
				case MOTOR_LOCK_RSP:
					if(buffer[9] == (byte)0x00)
					{
						package_callback.motor_lock_result(true);
					}
					else
					{
						package_callback.motor_lock_result(false);
					}
					break;
				case MOTOR_STATUS_GET_RSP:
				case MOTOR_STATUS_REPORT:
					if(buffer[9] == (byte)0x00)
					{
						package_callback.motor_status_result(true);
					}
					else
					{
						package_callback.motor_status_result(false);
					}
					break;

				// Lamp set responses always report true without reading a status byte. Lamp get
				// responses decode their values from index 9 onward as unsigned bytes.
				case SET_LAMP_ONOFF_RSP:
					package_callback.set_lamp_onoff(true);
					break;
				case GET_LAMP_ONOFF_RSP:
					if(buffer[9] == 0x00)
					{
						package_callback.get_lamp_onoff(false);
					}
					else
					{
						package_callback.get_lamp_onoff(true);
					}
					break;
				case SET_LAMP_LEVEL_RSP:
					package_callback.set_lamp_level(true);
					break;
				case GET_LAMP_LEVEL_RSP:
					lamp_level = (buffer[9]&0xff);
					package_callback.get_lamp_level(lamp_level);
					break;

				case SET_LAMP_RGB_RSP:
					package_callback.set_lamp_rgb(true);
					break;
				case GET_LAMP_RGB_RSP:
					int r,g,b;
					r = (buffer[9]&0xff);
					g = (buffer[10]&0xff);
					b = (buffer[11]&0xff);
					package_callback.get_lamp_rgb(r,g,b);
					break;

				case SET_LAMP_WMWC_RSP:
					package_callback.set_lamp_wmwc(true);
					break;
				case GET_LAMP_WMWC_RSP:
					int wm,wc;
					wm = (buffer[9]&0xff);
					wc = (buffer[10]&0xff);
					package_callback.get_lamp_wmwc(wm,wc);
					break;

				case PLUG_SET_RSP:

					// For plug set, the reported result is whether the state byte at index 10
					// equals 1, not a status code at index 9.
					if(buffer[10] == (byte)0x01)
					{
						package_callback.set_plug(true);
					}
					else
					{
						package_callback.set_plug(false);
					}
					break;
				case PLUG_GET_RSP:
				{
					byte[] mode = new byte[4];
					// The response carries four state bytes at index 9, while PLUG_REPORT below
					// takes its four from index 10. Both go to get_plug.
					System.arraycopy(buffer,9,mode,0,4);
					package_callback.get_plug(mode);
				}
				break;
				case PLUG_REPORT:
				{
					byte[] mode = new byte[4];
					System.arraycopy(buffer,10,mode,0,4);
					package_callback.get_plug(mode);
				}
				break;
				case GET_RULES_RSP:
				{
					int ret = (buffer[9]&0xff);
					int tmp_enable,tmp_id,tmp_timetype,tmp_timehour,tmp_timemin,tmp_action;

					// Index 9 is the rule count. Zero still produces one get_rules call with all
					// fields zero, so the callback learns the list is empty.
					if(ret == 0)
					{
						tmp_enable = 0;
						tmp_id = 0;
						tmp_timetype = 0;
						tmp_timehour = 0;
						tmp_timemin = 0;
						tmp_action = 0;
						package_callback.get_rules(ret,tmp_id,tmp_enable,tmp_timetype,tmp_timehour,tmp_timemin,tmp_action);
					}
					else
					{
						// Each rule is a 6-byte record starting at 10 + i*6 in the order enable,
						// id, time type, hour, minute, action. For example, rule 1 occupies
						// 16..21. Every call repeats the total count.
						for(i=0;i<ret;i++)
						{
							tmp_enable = (buffer[10+i*6]&0xff);
							tmp_id = (buffer[11+i*6]&0xff);
							tmp_timetype = (buffer[12+i*6]&0xff);
							tmp_timehour = (buffer[13+i*6]&0xff);
							tmp_timemin = (buffer[14+i*6]&0xff);
							tmp_action = (buffer[15+i*6]&0xff);
							package_callback.get_rules(ret,tmp_id,tmp_enable,tmp_timetype,tmp_timehour,tmp_timemin,tmp_action);
						}
					}
				}
					break;
				case SET_RULES_RSP:
					if(buffer[9] == (byte)0x00)
					{
						package_callback.set_rules(true);
					}
					else
					{
						package_callback.set_rules(false);
					}
					break;
				case GET_POWER_STAT_RSP:
					// Passes 134 bytes from index 9 through unparsed, so this response needs at
					// least 143 payload bytes.
					byte[] tmp_buf = new byte[9+125];
					System.arraycopy(buffer,9,tmp_buf,0,9+125);
					package_callback.plug_power_recv(tmp_buf);
					break;
				case START_PWR_CALC_RSP:
					if(buffer[9] == 0x00)
					{
						package_callback.plug_start_pwrcalc(true);
					}
					else
					{
						package_callback.plug_start_pwrcalc(false);
					}
					break;
				case START_PWR_CALC_DONE:
					package_callback.plug_pwrcalc_done();
					break;

				case GET_BDHEATER_STATUS_RSP:
					package_callback.get_bdheater_status();
					break;
				case GET_BDHEATER_POWER_RSP:
				{
					int power_len = (buffer[9]&0xff);

					byte[] power = new byte[power_len];

					System.arraycopy(buffer,10,power,0,power_len);
					package_callback.get_bdheater_power(power);
				}
					break;
				case BDHEATER_STATUS_REPORT:
				{
					boolean onoff;
					// Heater reports keep their on/off flag at index 10 and level at index 11,
					// where any nonzero flag means on.
					if((buffer[10]&0x000000ff) == 0)
					{
						onoff = false;
					}
					else
					{
						onoff = true;
					}
					int val = (buffer[11]&0x000000ff);
					package_callback.bdheater_status_report(onoff,val);
				}
					break;
				case BDHEATER_POWER_REPORT:
					package_callback.beheater_power_report();
					break;
				case BDHEATER_ONOFF_RSP:
					package_callback.beheater_onoff();
					break;
				case BDHEATER_ONOFF_REPORT:
				{
					boolean onoff;
					if((buffer[10]&0x000000ff) == 0)
					{
						onoff = false;
					}
					else
					{
						onoff = true;
					}
					package_callback.beheater_onoff_report(onoff);
				}
					break;
				case BDHEATER_LEVEL_RSP:
					package_callback.beheater_level();
					break;
				case BDHEATER_LEVEL_REPORT:
				{
					int level = (buffer[10]&0x000000ff);
					package_callback.beheater_level_report(level);
				}
					break;
				case BDHEATER_TIME_LOST:
				{
					package_callback.beheater_time_lost();
				}
				break;
				// Unknown commands are logged and the whole payload is handed to Error_cmd.
				default:
					Log.e(TAG,"Recv Error cmd:" + cmd);
					package_callback.Error_cmd(buffer);
					break;
			}
		}
	}


	/**
	 * Returns the bytes before the first zero, or the whole array if it has none, decoded with the
	 * platform default charset. For example, {'1','.','2',0,...} gives "1.2".
	 */
	private String byte_string(byte[] s)
	{
		int i;

		for(i=0;i<s.length;i++)
		{
			if(s[i] == 0)
				break;
		}
		byte[] tmp = new byte[i];
		System.arraycopy(s,0,tmp,0,i);
		return new String(tmp);
	}

}
