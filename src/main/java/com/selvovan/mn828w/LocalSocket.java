/*
 * Keeps a set of non-blocking TCP connections, each identified by IP and port, and moves bytes
 * over them in background loops. The constructor starts one thread that drains each connection's
 * send queue, one that polls each channel for input, and one that re-opens dead channels every
 * Reconnect_Time ms. open() connects on its own thread, send() only queues bytes, and results and
 * received data go through a Handler to the listener. All loops share socket_list under the
 * object's lock and stop for good once clean() clears isrun.
 */
package com.selvovan.mn828w;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.Vector;

public class LocalSocket {

	private String TAG = "LocalSocket";
	private Thread sendThread = null;
	private Thread recvThread = null;
	private Thread reconnectThread = null;
	private LocalSocketEventListener eventListener = null;

	private int Connect_Timeout = 3000;
	private int Reconnect_Time = 3000;

	public interface LocalSocketEventListener {
		public void connet_ok(String ipaddr, int port);

		public void connect_fail(String ipaddr, int port);

		public void recv_data(String ipaddr, int port, byte[] data);
	};

	public LocalSocket(LocalSocketEventListener localSocketEventListener) {
		eventListener = localSocketEventListener;

		// Field initializers run before this body, so the runnable fields declared further down
		// are already set when the threads are created.
		sendThread = new Thread(senddata_Runable);
		recvThread = new Thread(recvdata_Runable);
		reconnectThread = new Thread(Reconnect_Runable);

		sendThread.start();
		recvThread.start();

		socket_list.clear();

		reconnectThread.start();
	}

	private Runnable Reconnect_Runable = new Runnable() {

		@Override
		public void run() {
			while (isrun) {
				reconnect();
				try {
					Thread.sleep(Reconnect_Time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so LocalSocket
	 * must be created on such a thread and every listener call runs there.
	 */
	private Handler Recv_Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 1 carries [ip, port, bytes] from read_data, 2 a successful open or
			// reconnect, 3 a failed open; codes 2 and 3 leave object[2] empty.
			if (msg.what == 1) {
				Object[] object = (Object[]) msg.obj;
				String ipaddr = (String) object[0];
				int port = (Integer) object[1];
				byte[] tmpdata = (byte[]) object[2];
				Log.d(TAG, "Recv  " + tmpdata.length + " bytes data form "
						+ ipaddr + ":" + port);
				if (eventListener != null)
					eventListener.recv_data(ipaddr, port, tmpdata);
			} else if (msg.what == 2) {
				Object[] object = (Object[]) msg.obj;
				String ipaddr = (String) object[0];
				int port = (Integer) object[1];
				if (eventListener != null)
					eventListener.connet_ok(ipaddr, port);
			} else if (msg.what == 3) {
				Object[] object = (Object[]) msg.obj;
				String ipaddr = (String) object[0];
				int port = (Integer) object[1];
				if (eventListener != null)
					eventListener.connect_fail(ipaddr, port);
			}
		}
	};

	/**
	 * One entry per connection: send() fills send_datas, write_data() drains it in order, and
	 * reconnect() may swap socketChannel for a new channel while the entry stays.
	 */
	private class SOCKET_LIST {
		public SOCKET_LIST(SocketChannel channel, String ip, int port) {
			socketChannel = channel;
			ipaddr = ip;
			this.port = port;
		}

		public String ipaddr;
		public int port;
		public SocketChannel socketChannel;
		public Vector<byte[]> send_datas = new Vector<byte[]>();

		public String get_ipaddr() {
			return ipaddr;
		}

		public int get_port() {
			return port;
		}

		public SocketChannel get_socketchannel() {
			return socketChannel;
		}
	}

	private List<SOCKET_LIST> socket_list = new Vector<SOCKET_LIST>();

	private class Senddata_Runable implements Runnable {
		@Override
		public void run() {
			Log.w(TAG, "发送数据线程开启");
			while (isrun) {
				write_data();
			}
			Log.w(TAG, "发送数据线程退出");
		}
	}

	private Senddata_Runable senddata_Runable = new Senddata_Runable();

	private class Recvdata_Runable implements Runnable {

		@Override
		public void run() {
			Log.w(TAG, "接收数据线程开启");
			while (isrun) {
				read_data();
			}
			Log.w(TAG, "接收数据线程退出");

		}

	}

	private Recvdata_Runable recvdata_Runable = new Recvdata_Runable();

	/**
	 * Volatile so the loops see clean() setting it false and finish after their current pass.
	 */
	private volatile boolean isrun = true;

	/**
	 * Connects on a new thread because the connect blocks up to Connect_Timeout ms. If the same IP
	 * and port are already listed, the call ends with a log line and no listener event; otherwise
	 * the result is reported as Handler code 2 or 3.
	 */
	public void open(final String ipaddr, final int port) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < socket_list.size(); i++) {
					SOCKET_LIST sock = socket_list.get(i);
					if (sock.get_ipaddr().equals(ipaddr)) {
						if (sock.get_port() == port) {
							Log.w(TAG, "Socket " + ipaddr + ":" + port
									+ "  连接已经存在,请先关闭连接再打开");
							return;
						}
					}
				}

				SocketAddress ad = new InetSocketAddress(ipaddr, port);
				SocketChannel mChannel;
				try {
					mChannel = SocketChannel.open();
					mChannel.socket().connect(ad, Connect_Timeout);
					if (mChannel != null) {
						mChannel.socket().setTcpNoDelay(true);
						mChannel.socket().setKeepAlive(true);
						// Switching to non-blocking after the timed connect lets read_data and
						// write_data return at once instead of waiting while they hold the lock.
						mChannel.configureBlocking(false);
					}
					SOCKET_LIST sock = new SOCKET_LIST(mChannel, ipaddr, port);
					socket_list.add(sock);
					Log.d(TAG, "Socket  " + ipaddr + ":" + port + "  连接成功");

					Object[] object = new Object[3];
					object[0] = ipaddr;
					object[1] = port;
					Message msgdata = Recv_Handler.obtainMessage();
					msgdata.what = 2;
					msgdata.obj = object;
					Recv_Handler.sendMessage(msgdata);
				} catch (IOException e) {
					Log.e(TAG, "Socket  " + ipaddr + ":" + port + "  连接失败");
					Object[] object = new Object[3];
					object[0] = ipaddr;
					object[1] = port;
					Message msgdata = Recv_Handler.obtainMessage();
					msgdata.what = 3;
					msgdata.obj = object;
					Recv_Handler.sendMessage(msgdata);
					e.printStackTrace();

				}
			}
		}).start();
	}

	/**
	 * Replaces the channel of any entry that reports not connected, such as one closed by reconet
	 * after an I/O error. A failure is only logged and retried on the next pass. Each attempt
	 * blocks up to Connect_Timeout ms while holding the lock, so sends and I/O wait meanwhile.
	 */
	private synchronized void reconnect() {
		for (int i = 0; i < socket_list.size(); i++) {
			SOCKET_LIST sock = socket_list.get(i);
			if (!sock.socketChannel.isConnected()) {
				SocketAddress ad = new InetSocketAddress(sock.ipaddr, sock.port);
				try {
					SocketChannel mChannel = SocketChannel.open();
					mChannel.socket().connect(ad, Connect_Timeout);
					mChannel.socket().setTcpNoDelay(true);
					mChannel.socket().setKeepAlive(true);
					mChannel.configureBlocking(false);
					sock.socketChannel = mChannel;
					Log.w(TAG, "重连 Socket" + sock.ipaddr + ":" + sock.port + "  成功");

					Object[] object = new Object[3];
					object[0] = sock.ipaddr;
					object[1] = sock.port;
					Message msgdata = Recv_Handler.obtainMessage();
					msgdata.what = 2;
					msgdata.obj = object;
					Recv_Handler.sendMessage(msgdata);

				} catch (IOException e) {
					Log.w(TAG, "重连 Socket" + sock.ipaddr + ":" + sock.port + "  失败");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Closes the matching channel but keeps its entry, so reconnect() re-opens it later; the port
	 * must match exactly here, with no port 0 wildcard.
	 */
	public void reconet(String ipaddr, int port) {
		for (int i = 0; i < socket_list.size(); i++) {
			SOCKET_LIST sock = socket_list.get(i);
			if (sock.get_ipaddr().equals(ipaddr)) {
				if (sock.get_port() == port) {
					try {
						Log.w(TAG, "Close " + sock.ipaddr + ":" + port);
						sock.socketChannel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	/**
	 * Port 0 picks the first entry with that IP whatever its port. With no match the data is
	 * dropped and open() is started instead, so the caller must send again after connet_ok; null
	 * data only does this lookup.
	 */
	public synchronized void send(String ipaddr, int port, byte[] data) {
		int i;
		SOCKET_LIST sock = null;
		SocketChannel mChannel = null;
		for (i = 0; i < socket_list.size(); i++) {
			sock = socket_list.get(i);
			if (sock.get_ipaddr().equals(ipaddr)) {
				if (port == 0) {
					mChannel = sock.get_socketchannel();
					break;
				} else {
					if (port == sock.get_port()) {
						mChannel = sock.get_socketchannel();
						break;
					}
				}
			}
		}
		if (mChannel == null) {
			Log.w(TAG, "Socket Send " + ipaddr + " 连接信息不存在");
			// This log runs before the new connection can be added, since open() works on its own
			// thread.
			open(ipaddr, port);
			for (i = 0; i < socket_list.size(); i++) {
				sock = socket_list.get(i);
				Log.w(TAG, "SOCKET:" + sock.ipaddr + ":" + sock.port + " CNT:" + i);
			}
			return;
		}

		if (data != null) {
			Log.d(TAG, "Socket Send " + data.length + " Bytes To " + ipaddr);
			sock.send_datas.add(data);
		}
	}

	/**
	 * Stops every loop, closes each channel and empties the list; isrun is never set back, so the
	 * object cannot be used again after this.
	 */
	public synchronized void clean() {
		isrun = false;

		int cnt = socket_list.size();
		for (int i = 0; i < cnt; i++) {
			SOCKET_LIST sock = socket_list.get(i);

			try {
				sock.socketChannel.socket().close();
				sock.socketChannel.close();
				Log.d(TAG, "关闭Socket " + sock.get_ipaddr() + ":" + sock.get_port()
						+ "  成功");

			} catch (IOException e) {
				Log.e(TAG, "关闭Socket 异常");
				e.printStackTrace();
			}
		}

		socket_list.clear();

		cnt = socket_list.size();
		Log.d(TAG, "CNT=" + cnt);
	}

	public synchronized void close(String ipaddr, int port) {

		SocketChannel mChannel = null;
		int cnt = socket_list.size();
		int i = 0;
		for (i = 0; i < cnt; i++) {
			SOCKET_LIST sock = socket_list.get(i);
			if (sock.get_ipaddr().equals(ipaddr)) {
				if (port == 0) {
					mChannel = sock.get_socketchannel();
					break;
				} else {
					if (port == sock.get_port()) {
						mChannel = sock.get_socketchannel();
						break;
					}
				}
			}
		}
		if (mChannel == null) {
			Log.w(TAG, "关闭socket " + ipaddr + ":" + port + " 失败,连接信息不存在");
			return;
		}

		// i still holds the matching index because the search loop broke there; removing first
		// hides the entry from the loops, and its unsent queue is dropped.
		try {
			socket_list.remove(i);
			mChannel.close();
			Log.d(TAG, "关闭socket " + ipaddr + ":" + port + " 成功");
		} catch (IOException e) {
			Log.w(TAG, "关闭socket " + ipaddr + ":" + port + " 异常");
			e.printStackTrace();
		}
	}

	/**
	 * Sends each queue fully in FIFO order while holding the lock; an I/O error closes the channel
	 * through reconet so the reconnect loop replaces it.
	 */
	private synchronized void write_data() {
		if (socket_list != null) {
			for (int i = 0; i < socket_list.size(); i++) {
				SOCKET_LIST sock = socket_list.get(i);
				while (sock.send_datas.size() > 0) {
					byte[] data = sock.send_datas.remove(0);
					ByteBuffer buf = ByteBuffer.wrap(data);
					try {
						// A non-blocking write may take only part of the buffer, or none when the
						// socket buffer is full, so it is repeated until all bytes are out.
						while (buf.hasRemaining())
							sock.get_socketchannel().write(buf);
					} catch (IOException e) {
						Log.e(TAG,
								"发送数据到 " + sock.get_ipaddr() + "  失败,Socket可能中断");
						reconet(sock.ipaddr, sock.port);
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * For each connected channel, reads until nothing more is waiting and posts the whole batch as
	 * one code 1 message. For example, with 3000 bytes waiting, reads return 2048 then 952 then 0,
	 * and one 3000-byte array is delivered.
	 */
	private synchronized void read_data() {
		if (socket_list != null) {
			for (int i = 0; i < socket_list.size(); i++) {
				SOCKET_LIST sock = socket_list.get(i);
				ByteBuffer readBuffer = ByteBuffer.allocate(2048);// 设置缓冲区大小

				SocketChannel mChannel = sock.get_socketchannel();
				String ipaddr = sock.get_ipaddr();
				int port = sock.get_port();
				if (mChannel.isConnected() == true) {
					try {
						int nLen = 0;
						ByteArrayOutputStream read = new ByteArrayOutputStream();
						while (true) {
							int nRead = mChannel.read(readBuffer);
							if (nRead > 0) {
								readBuffer.flip();
								byte[] bytes = new byte[nRead];
								nLen += nRead;
								readBuffer.get(bytes);
								read.write(bytes);
								readBuffer.clear();
							} else {
								if (nLen > 0) {
									// hand the collected data to the handler thread
									Object[] object = new Object[3];
									object[0] = ipaddr;
									object[1] = port;
									byte[] tmpBuffer = new byte[nLen];
									System.arraycopy(read.toByteArray(), 0,
											tmpBuffer, 0, nLen);
									object[2] = tmpBuffer;

									Message msgdata = Recv_Handler
											.obtainMessage();
									msgdata.what = 1;
									msgdata.obj = object;
									Recv_Handler.sendMessage(msgdata);

								}
								// A read of -1 means the peer closed the stream; bytes gathered
								// before it are delivered first, then the channel is closed for
								// the reconnect loop.
								if (nRead < 0)
									reconet(ipaddr, port);
								break;
							}
						}
					} catch (IOException e) {
						reconet(ipaddr, port);
						e.printStackTrace();
					}
				}
			}
		}
	}
}
