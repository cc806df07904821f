/*
 * Keeps one TCP client connection to a fixed host and port. A receive thread and a send thread
 * share the socket streams and the isrun and isconnect flags. socket_connect opens the socket on a
 * helper thread, starts both workers and reports connect_Ok or connect_Fail; it does not return
 * until that helper has finished. The send thread writes the buffers queued by send. The receive
 * thread copies the bytes it reads and posts them to a Handler, which passes them and link changes
 * to SocketBase_Callback on the thread that built this object. Any read or write failure, or a
 * missing stream, calls socket_reconnect, which closes the socket and dials the same address
 * again.
 */
package com.selvovan.mn828w;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class SocketBase {

	private String TAG = "SocketBase";
	
	private Socket mSocket;
	private DataOutputStream out = null;
	private DataInputStream in = null;
	private String HOST = null;
	private int PORT = 0;
	/**
	 * Cleared only by the exit paths. Both worker loops test it on each pass.
	 */
	private volatile boolean isrun = true;
	/**
	 * Last known link state. Status codes 2 and 3 are posted only when this flag flips, so
	 * is_connect and is_disconnect fire once per change, not once per failed attempt.
	 */
	private volatile boolean isconnect = false;
	private Thread sendThread = null;
	private Thread recvThread = null;
	private SocketBase_Callback socketCallback;
	/**
	 * Buffers waiting for the send thread, taken from the front. Because the field is static,
	 * every SocketBase instance shares this queue.
	 */
	private final static Vector<byte[]> send_datas = new Vector<byte[]>();
	/**
	 * The threads are only built here; socket_connect starts them once the streams exist.
	 */
	public SocketBase(){
		sendThread = new Thread(senddata_Runable);
		recvThread = new Thread(recvdata_Runable);
	}
	
	public void socket_connect(final String ipaddr, final int port,SocketBase_Callback callback) { 
		HOST = ipaddr;
		PORT = port;
		socketCallback = callback;
		Thread connectThread=new Thread(new Runnable(){
			@Override
			public void run() {
				mSocket = new Socket();
				try {
					// 1000 ms connect timeout. On failure the workers are never started and only
					// connect_Fail is reported.
					mSocket.connect(new InetSocketAddress(HOST,PORT),1000);
					mSocket.setKeepAlive(true);
					mSocket.setTcpNoDelay(true);
					out = new DataOutputStream(mSocket.getOutputStream());
					in = new DataInputStream(mSocket.getInputStream());
					isconnect = true;
					recvThread.start();
					sendThread.start();
					try {
						// connect_Ok is called directly on this helper thread, not through
						// Recv_Handler, about 500 ms after the workers start.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					socketCallback.connect_Ok();
				}catch (IOException e) {
					Log.e(TAG, "Socket Connect fail");
					socketCallback.connect_Fail();
					e.printStackTrace();
				}
			}
		});
		connectThread.start();
		while(connectThread.getState()!=Thread.State.TERMINATED);
	}
	
	private String byte2HexStr(byte[] b, int len) {
		String stmp = "";
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < len; n ++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length()==1)? "0"+stmp : ""+stmp);
		}
		return sb.toString().toUpperCase().trim();
	}
	
	/**
	 * Message codes: 1 carries a received byte[] in obj, 2 means the link came up, 3 means it went
	 * down, and any other code delivers receive(null). After data, is_connect is also sent if the
	 * flag is false.
	 */
	private Handler Recv_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				byte[]  tmpdata = (byte[]) msg.obj;
				if(socketCallback != null){
					socketCallback.receive(tmpdata);
					if(!isconnect){
						socketCallback.is_connect();
					}
				}
			}else if(msg.what==2) {
				if(socketCallback != null){
					socketCallback.is_connect();
				}
			}else if(msg.what==3) {
				if(socketCallback != null){
					socketCallback.is_disconnect();
				}
			}else{
				if(socketCallback != null)
					socketCallback.receive(null);
			}
		}
	};
	 
	/**
	 * Runs on the worker that hit the failure. It closes the old socket and streams, then makes
	 * one new attempt with an 80 ms timeout and waits until that attempt ends. A failed attempt
	 * leaves in and out null, so the receive loop calls this again on its next pass.
	 */
	private void socket_reconnect() { 
		Log.w(TAG,"Socket 重连中。。。");
	    try {
	        if (mSocket != null) {
	        	if(socketCallback != null)
	        		socketCallback.disconnect();
	        	if (!mSocket.isInputShutdown()) {
	                mSocket.shutdownInput();
	            }
	            if (!mSocket.isOutputShutdown()) {
	                mSocket.shutdownOutput();
	            }
	            if (out != null) {
	                out.close();
	            }
	            if (in != null) {
	                in.close();
	            }
	            mSocket.close();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        // Nulling the streams here means the workers see no stream even if a close threw.
	        out = null;
	        in = null;
	        mSocket = null;
	    }
	    
	    Thread connectThread=new Thread(new Runnable(){
			@Override
			public void run() {
				mSocket = new Socket();
				try {
					Log.w(TAG, "Socket connect "+HOST+"...");
					mSocket.connect(new InetSocketAddress(HOST,PORT),80);
					mSocket.setKeepAlive(true);
					mSocket.setTcpNoDelay(true);
					out = new DataOutputStream(mSocket.getOutputStream());
					in = new DataInputStream(mSocket.getInputStream());
					
					// The running workers read the in and out fields on each pass, so they pick up
					// the new streams without being restarted.
					if(!isconnect){
						Message msgdata = Recv_Handler.obtainMessage();
						msgdata.what=2;
						Recv_Handler.sendMessage(msgdata);
					}
					isconnect = true;
					Log.w(TAG, "Socket Connect ok");
					
				}catch (IOException e) {
					if(isconnect){
						Message msgdata = Recv_Handler.obtainMessage();
						msgdata.what=3;
						Recv_Handler.sendMessage(msgdata);
					}
					isconnect = false;
					Log.w(TAG, "Socket Connect fail");
					e.printStackTrace();
				}
			}
		});
		connectThread.start();
		while(connectThread.getState()!=Thread.State.TERMINATED);
	}
	
	/**
	 * Writes and flushes one buffer. On an IOException or a null stream it marks the link down,
	 * posts code 3 if the link was up, and reconnects before returning. The buffer has already
	 * left the queue, so it is not written again.
	 */
	private boolean socket_write(byte[] buffer){
		boolean  ret = false;
		if(out != null) {
			try {
				out.write(buffer);
				out.flush();
				if(!isconnect){
					Message msgdata = Recv_Handler.obtainMessage();
					msgdata.what=2;
					Recv_Handler.sendMessage(msgdata);
				}
				isconnect = true;
			} catch (IOException e) {
				if(isconnect){
					Message msgdata = Recv_Handler.obtainMessage();
					msgdata.what=3;
					Recv_Handler.sendMessage(msgdata);
				}
				isconnect = false;
				Log.e(TAG, "发送数据异常，Socket 可能断开");
				socket_reconnect();
				e.printStackTrace();
			} 
			ret = true;
		}else {
			if(isconnect){
				Message msgdata = Recv_Handler.obtainMessage();
				msgdata.what=3;
				Recv_Handler.sendMessage(msgdata);
			}
			isconnect = false;
			socket_reconnect();
		}
		return ret;
	}
	
	private class Recvdata_Runable implements Runnable {
		@Override
		public void run() {
			Log.d(TAG, "接收数据线程开启");
			// Each read takes up to 1024 bytes, so one callback may hold part of a message or
			// several messages.
			byte buffer[] = new byte[1024];
			while(isrun){
				if(in != null){
					try {
						int len = in.read(buffer);
						// End of stream (-1) becomes an IOException so that it takes the same
						// reconnect path as a read error.
						if(len<0)
							throw new IOException("end of stream");
						isconnect = true;
						if(len>0){
							Log.e(TAG, "Recv "+len+"byte");
							// The data is copied into an array of exactly len bytes because buffer
							// is reused by the next read.
							byte[]  tmpBuffer = new byte[len];
							System.arraycopy(buffer, 0, tmpBuffer, 0, len);
							Message msgdata = Recv_Handler.obtainMessage();
							msgdata.what = 1;
							msgdata.obj = tmpBuffer;
							Recv_Handler.sendMessage(msgdata);
						}
					} catch (IOException e) {
						if(isconnect){
							Message msgdata = Recv_Handler.obtainMessage();
							msgdata.what=3;
							Recv_Handler.sendMessage(msgdata);
						}
						isconnect = false;	
						// Skipped once exit has cleared isrun, so closing the socket during
						// shutdown does not start a new connection.
						if(isrun)
							socket_reconnect();
						Log.e(TAG, "接收数据异常,Socket 可能已经断开");
						e.printStackTrace();
					}
				}else{
					if(isconnect){
						Message msgdata = Recv_Handler.obtainMessage();
						msgdata.what=3;
						Recv_Handler.sendMessage(msgdata);
					}
					isconnect = false;	
					socket_reconnect();
					try {
						// Waits 200 ms between attempts while there is no input stream.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
			Log.w(TAG, "接收数据线程退出");
		}
		public void exit(){
			isrun = false;
			isconnect = false;
		}
	}
	
	/**
	 * Waits on its own monitor while the queue is empty. send adds a buffer and notifies; exit
	 * clears isrun and notifies, so the wait ends and the loop stops.
	 */
	private class Senddata_Runable implements Runnable{
		public void run() {
			Log.d(TAG, "发送数据线程开启");
			while(isrun){
				synchronized (this) {
					if(send_datas.size()<=0){
						try {
							wait();
						} catch (Exception e) {
							continue;
						}
					}
				}
				// Writes every queued buffer in order, outside the lock, before it waits again.
				while(send_datas.size()>0){
					byte[] buffer = send_datas.remove(0);
					socket_write(buffer);
				}
			}
			Log.w(TAG, "发送数据线程退出");
		}
		public synchronized void send(byte[] buffer){
			Log.d(TAG, "Send data");
			send_datas.add(buffer);
			notify();
		}
		public synchronized void exit(){
			isrun = false;
			isconnect = false;
			notify();
		}
		
	}
	
	/**
	 * Field initializers run before the constructor body, so these objects already exist when the
	 * constructor wraps them in threads.
	 */
	private Senddata_Runable senddata_Runable = new Senddata_Runable();
	private Recvdata_Runable  recvdata_Runable = new Recvdata_Runable();

	/**
	 * send must not be called after this, because senddata_Runable is null from then on.
	 */
	public void socket_base_exit(){
		isrun = false;
		Log.d(TAG,"socket_base_exit");
		if(senddata_Runable != null){
			senddata_Runable.exit();
			senddata_Runable = null;
		}
		if(recvdata_Runable != null){
			recvdata_Runable.exit();
			recvdata_Runable = null;
		}
		socket_disconnect();
	}
	
	/**
	 * Reports disconnect through the callback even when no socket was open.
	 */
	private void socket_disconnect(){
		Log.d(TAG,"socket_disconnect");
		try {
			if (mSocket != null) {
				if (!mSocket.isInputShutdown()) {
					mSocket.shutdownInput();
				}
				if (!mSocket.isOutputShutdown()) {
					mSocket.shutdownOutput();
				}
				if (out != null) {
					out.close();
					out = null;
				}
				if (in != null) {
					in.close();
					in = null;
				}
				mSocket.close();
				
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			out = null;
			in = null;
			mSocket = null;
		}
		isconnect = false;
		if(socketCallback != null)
			socketCallback.disconnect();
		Log.d(TAG,"socket_disconnect done!");
	}
	
	/**
	 * Only queues the buffer and always returns true. Write errors are handled later on the send
	 * thread.
	 */
	public boolean send(byte[] buffer){ 
		senddata_Runable.send(buffer);
		return true;
	}
}
