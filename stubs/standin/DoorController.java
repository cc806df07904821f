// Stand-in for the MN828W Wi-Fi door controller: LAN discovery (UDP 1025), XTEA frames (TCP 8985),
// Esptouch smart-config answer (UDP 7001 -> 18266). Listens on 127.0.0.1 only.
package standin;

import com.quararen.lib.BinaryHelper;
import com.selvovan.esptouch.EsptouchTask;
import com.selvovan.xtea.xteaJni;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DoorController
{
	public static final String GUID = "MN828W-5CCF7FA1B2C3";
	public static final String MAC = "5c:cf:7f:a1:b2:c3";
	public static final String SECRET = "a1b2c3d4e5f60708";
	public static final byte[] KEY_TABLE = new byte[256];
	static
	{
		for (int i = 0; i < 256; i++)
			KEY_TABLE[i] = (byte) (i * 73 + 29);
	}
	private static final String KNOWN = "\u0080\u0010\u0012\u0014\u0016\u0098\u009a\u0092";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public volatile int lastCommand;
	public volatile String state = "closed";
	/** result byte of the motor answers: 0 done, else the motor refused */
	public volatile byte fault;
	public volatile String upgradeIp, upgradePort;
	public volatile int reboots;
	public volatile String esptouchSsid, esptouchPassword;

	private DatagramSocket m_udp, m_esp;
	private ServerSocket m_tcp;
	private final List<Socket> m_clients = new Vector<Socket>();

	public static DoorController start()
	{
		final DoorController d = new DoorController();
		try
		{
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			d.m_udp = new DatagramSocket(new InetSocketAddress(lo, 1025));
			d.m_esp = new DatagramSocket(new InetSocketAddress(lo, 7001));
			d.m_tcp = new ServerSocket();
			d.m_tcp.setReuseAddress(true);
			d.m_tcp.bind(new InetSocketAddress(lo, 8985));
		}
		catch (IOException e)
		{
			d.stop();
			throw new IllegalStateException(e);
		}
		spawn(d::discovery);
		spawn(d::esptouch);
		spawn(d::accept);
		return d;
	}

	public void stop()
	{
		close(m_udp);
		close(m_esp);
		close(m_tcp);
		for (Socket s : m_clients.toArray(new Socket[0]))
			close(s);
	}

	public static String keyHex()
	{
		return BinaryHelper.byte2HexStr(KEY_TABLE, KEY_TABLE.length);
	}

	private void discovery()
	{
		byte[] buf = new byte[256];
		byte[] answer = ("I'm Selvovan MN828W " + MAC).getBytes(UTF8);
		try
		{
			while (true)
			{
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				m_udp.receive(p);
				if (new String(buf, 0, p.getLength(), UTF8).trim().equals("Are You Selvovan IOT Smart Device?"))
					m_udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			}
		}
		catch (IOException e)
		{
		}
	}

	// 包长度解码: 引导码 515..512，数据码每字节三包 (crc高4位|数据高4位, 0x100|序号, crc低4位|数据低4位)，均加40
	private void esptouch()
	{
		byte[] buf = new byte[1600], d = new byte[256];
		boolean[] got = new boolean[256];
		int w0 = -1, w1 = -1;
		try
		{
			while (true)
			{
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				m_esp.receive(p);
				int v = p.getLength() - 40;
				if (v == 475)
					Arrays.fill(got, false);
				else if (w0 >= 0 && w0 < 256 && w1 >= 256 && w1 < 472 && v >= 0 && v < 256
						&& EsptouchTask.crc8(new byte[] { (byte) ((w0 & 0x0f) << 4 | v & 0x0f), (byte) (w1 - 256) }) == ((w0 & 0xf0) | v >> 4))
				{
					d[w1 - 256] = (byte) ((w0 & 0x0f) << 4 | v & 0x0f);
					got[w1 - 256] = true;
					int t = d[0] & 0xff, x = 0, i = 0;
					while (i < t && got[i])
						x ^= d[i++];
					if (t >= 9 && i == t && x == 0)
					{
						int pl = d[1] & 0xff;
						esptouchPassword = new String(d, 9, pl, UTF8);
						esptouchSsid = new String(d, 9 + pl, t - 9 - pl, UTF8);
						byte[] a = new byte[11];
						a[0] = (byte) t;
						System.arraycopy(mac(), 0, a, 1, 6);
						a[7] = 127;
						a[10] = 1;
						m_esp.send(new DatagramPacket(a, 11, InetAddress.getByName("127.0.0.1"), 18266));
						Arrays.fill(got, false);
					}
				}
				w0 = w1;
				w1 = v;
			}
		}
		catch (IOException e)
		{
		}
	}

	private void accept()
	{
		try
		{
			while (true)
			{
				final Socket s = m_tcp.accept();
				m_clients.add(s);
				spawn(() -> client(s));
			}
		}
		catch (IOException e)
		{
		}
	}

	// 每帧: AA BB k lenHi lenLo + XTEA(16字节前缀 + N字节数据) + 校验; 用应用所用的同一把钥匙回答
	private void client(Socket s)
	{
		try
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[5];
			while (true)
			{
				in.readFully(head);
				if (head[0] != (byte) 0xaa || head[1] != (byte) 0xbb)
					break;
				int n = ((head[3] & 0xff) << 8) | (head[4] & 0xff), k = head[2] & 0x0f;
				byte[] body = new byte[n + 17];
				in.readFully(body);
				byte[] key = Arrays.copyOfRange(KEY_TABLE, 16 * k, 16 * k + 16);
				byte[] p = open(body, n, key);
				if (p == null)
					p = open(body, n, key = xteaJni.default_key);
				if (p != null)
					answer(s, p, k, key);
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			close(s);
		}
	}

	private void answer(final Socket s, byte[] p, final int k, final byte[] key)
	{
		int cmd = p[0] & 0xff;
		byte[] r = new byte[cmd == 0x80 ? 423 : 10];
		r[0] = (byte) (cmd + 1);
		System.arraycopy(p, 1, r, 1, 8);
		if (cmd == 0x80)
		{
			byte[] g = GUID.getBytes(UTF8), t = "Motor CTRL".getBytes(UTF8);
			System.arraycopy(BinaryHelper.HexStr2bytes(SECRET), 0, r, 1, 8);
			System.arraycopy(g, 0, r, 9, g.length);
			System.arraycopy(KEY_TABLE, 0, r, 137, 256);
			System.arraycopy(mac(), 0, r, 393, 6);
			r[399] = 1;
			r[403] = 1;
			System.arraycopy(t, 0, r, 407, t.length);
		}
		else if (cmd <= 0x16)
		{
			lastCommand = cmd;
			r[9] = fault;
			if (fault == 0)
				state = cmd == 0x10 ? "open" : cmd == 0x14 ? "stopped" : "closed";
		}
		else if (cmd == 0x98)
		{
			int e = 27;
			while (e < p.length && p[e] != 0)
				e++;
			upgradeIp = new String(p, 10, p[9], UTF8);
			upgradePort = new String(p, 27, e - 27, UTF8);
			final byte[] done = Arrays.copyOf(r, 11);
			done[0] = (byte) 0x9c;
			spawn(() -> {
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException ex)
				{
				}
				send(s, seal(done, k, key));
			});
		}
		else if (cmd == 0x9a)
			reboots++;
		else if (cmd == 0x92)
		{
			byte[] a = "127.0.0.1".getBytes(UTF8);
			r = Arrays.copyOf(r, 10 + a.length);
			r[9] = (byte) a.length;
			System.arraycopy(a, 0, r, 10, a.length);
		}
		send(s, seal(r, k, key));
	}

	private static byte[] open(byte[] body, int n, byte[] key)
	{
		byte[] b = body.clone();
		xteaJni.decrypt_data(b, key, n + 16);
		int sum = 0;
		for (int i = 16; i < n + 16; i++)
			sum += b[i] & 0xff;
		boolean ok = n > 0 && sum % 255 == (b[n + 16] & 0xff) && KNOWN.indexOf((char) (b[16] & 0xff)) >= 0;
		return ok ? Arrays.copyOfRange(b, 16, n + 16) : null;
	}

	private static byte[] seal(byte[] p, int k, byte[] key)
	{
		int n = (p.length + 15) & ~15, sum = 0;
		byte[] f = new byte[n + 22];
		f[0] = (byte) 0xaa;
		f[1] = (byte) 0xbb;
		f[2] = (byte) k;
		f[3] = (byte) (n >> 8);
		f[4] = (byte) n;
		System.arraycopy(p, 0, f, 21, p.length);
		for (int i = 21; i < n + 21; i++)
			sum += f[i] & 0xff;
		f[n + 21] = (byte) (sum % 255);
		byte[] b = Arrays.copyOfRange(f, 5, n + 22);
		xteaJni.encrypt_data(b, key, n + 16);
		System.arraycopy(b, 0, f, 5, n + 17);
		return f;
	}

	// 每次写一帧，帧间隔开，应用每次读到的正好一帧
	private static void send(Socket s, byte[] f)
	{
		synchronized (s)
		{
			try
			{
				s.getOutputStream().write(f);
				s.getOutputStream().flush();
				Thread.sleep(100);
			}
			catch (Exception e)
			{
			}
		}
	}

	private static byte[] mac()
	{
		return BinaryHelper.HexStr2bytes(MAC.replace(":", ""));
	}

	private static void spawn(Runnable r)
	{
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private static void close(Closeable c)
	{
		try
		{
			if (c != null)
				c.close();
		}
		catch (IOException e)
		{
		}
	}
}
