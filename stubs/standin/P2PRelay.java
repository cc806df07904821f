// Stand-in for Peergine's P2P server: a node link names a door GUID ("<guid>\n"); the relay connects that door
// (DoorController at 127.0.0.1:8985), answers byte 1 and pipes bytes both ways until either side closes.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class P2PRelay {
	public static int port = 0;

	private final ServerSocket m_Svr;
	private final List<Socket> m_listSock = new ArrayList<Socket>();

	private P2PRelay() throws IOException {
		m_Svr = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static P2PRelay start() {
		try {
			P2PRelay r = new P2PRelay();
			port = r.m_Svr.getLocalPort();
			Daemon(r::Accept);
			return r;
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void stop() {
		port = 0;
		try {
			m_Svr.close();
		} catch (IOException ex) {
		}
		synchronized (m_listSock) {
			for (Socket s : m_listSock)
				Close(s);
			m_listSock.clear();
		}
	}

	private static void Daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private Socket Keep(Socket s) throws IOException {
		synchronized (m_listSock) {
			if (m_Svr.isClosed()) {
				Close(s);
				throw new IOException("relay stopped");
			}
			m_listSock.add(s);
		}
		return s;
	}

	private static void Close(Socket s) {
		try {
			s.close();
		} catch (IOException ex) {
		}
	}

	private void Accept() {
		try {
			while (true) {
				final Socket c = Keep(m_Svr.accept());
				Daemon(() -> Join(c));
			}
		} catch (IOException ex) {
		}
	}

	private void Join(Socket c) {
		try {
			InputStream in = c.getInputStream();
			StringBuilder sb = new StringBuilder();
			int ch;
			while ((ch = in.read()) >= 0 && ch != '\n')
				sb.append((char) ch);
			if (ch != '\n' || !sb.toString().equals(DoorController.GUID))
				throw new IOException("unknown door");
			final Socket d = Keep(new Socket("127.0.0.1", 8985));
			c.getOutputStream().write(1);
			Daemon(() -> Pipe(d, c));
			Pipe(c, d);
		} catch (IOException ex) {
			Close(c);
		}
	}

	// copies a to b, then closes both so the other direction ends too
	private static void Pipe(Socket a, Socket b) {
		try {
			InputStream in = a.getInputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				b.getOutputStream().write(buf, 0, n);
		} catch (IOException ex) {
		}
		Close(a);
		Close(b);
	}
}
