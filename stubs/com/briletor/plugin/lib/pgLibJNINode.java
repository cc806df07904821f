// Stand-in for Peergine's native P2P node (com.briletor.plugin.lib.pgLibJNINode), the members pgLibDevTcp calls.
// The server Addr is the relay (standin.P2PRelay): each "_DEV_<guid>" peer is one TCP link that sends "<guid>\n",
// gets byte 1 once the relay reached the door, then carries the door's frames (AA BB k lenHi lenLo, len+22 bytes).
// OML: "(Name){Content}", nested; '\' escapes ( ) { } \ in encoded content.
package com.briletor.plugin.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.briletor.plugin.android.pgSysWnd;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class pgLibJNINode {
	private static final int ERR_NET = 11;
	private static Context s_Ctx = null;
	private static int s_iNodes = 0;

	public String Control = "";
	public String Node = "";
	public String Local = "";
	public String Server = "";
	public String Relay = "";
	public pgLibJNINodeProc NodeProc = null;

	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private final Map<String, Peer> m_mapObj = new ConcurrentHashMap<String, Peer>();
	private volatile ExecutorService m_Exec = null;
	private InetSocketAddress m_Addr = null;
	private String m_sSvr = "";
	private pgSysWnd m_Wnd = null;

	public static synchronized boolean Initialize(Context oCtx) {
		if (oCtx != null)
			s_Ctx = oCtx;
		return s_Ctx != null;
	}

	public static synchronized void Clean() {
		if (s_iNodes == 0)
			s_Ctx = null;
	}

	public boolean Start(int iOption) {
		m_sSvr = Param(Server, "Name");
		String sAddr = Param(Server, "Addr");
		try {
			int iInd = sAddr.lastIndexOf(':');
			m_Addr = new InetSocketAddress(sAddr.substring(0, iInd), Integer.parseInt(sAddr.substring(iInd + 1)));
		} catch (RuntimeException ex) {
			return false;
		}
		m_mapObj.put(m_sSvr, new Peer(m_sSvr, "PG_CLASS_Peer"));
		m_Exec = Executors.newSingleThreadExecutor();
		synchronized (pgLibJNINode.class) {
			s_iNodes++;
		}
		return true;
	}

	public void Stop() {
		if (m_Exec == null)
			return;
		m_Exec.shutdownNow();
		m_Exec = null;
		for (Peer p : m_mapObj.values())
			p.Close();
		m_mapObj.clear();
		synchronized (pgLibJNINode.class) {
			s_iNodes--;
		}
	}

	public Object WndNew(int iX, int iY, int iW, int iH) {
		if (s_Ctx == null)
			return null;
		m_Wnd = new pgSysWnd(s_Ctx);
		m_Wnd.setLayoutParams(new ViewGroup.LayoutParams(iW, iH));
		m_Wnd.setX(iX);
		m_Wnd.setY(iY);
		return m_Wnd;
	}

	public void WndDelete() {
		m_Wnd = null;
	}

	public String utilCmd(String sCmd, String sParam) {
		return sCmd.equals("Version") ? "(Version){" + omlEncode("v1.0") + "}" : "";
	}

	public boolean ObjectAdd(String sObj, String sClass, String sGroup, int iFlag) {
		if (m_Exec == null || m_mapObj.containsKey(sObj))
			return false;
		Peer p = new Peer(sObj, sClass);
		m_mapObj.put(sObj, p);
		if (sObj.startsWith("_DEV_"))
			p.start();
		return true;
	}

	public String ObjectGetClass(String sObj) {
		Peer p = m_mapObj.get(sObj);
		return p == null ? "" : p.m_sClass;
	}

	public void ObjectDelete(String sObj) {
		Peer p = m_mapObj.remove(sObj);
		if (p != null)
			p.Close();
	}

	// action 1: connect again a peer whose link has ended
	public void ObjectSync(String sObj, String sPeer, int iAction) {
		Peer p = m_mapObj.get(sObj);
		if (p != null && iAction == 1 && p.getState() == Thread.State.TERMINATED) {
			ObjectDelete(sObj);
			ObjectAdd(sObj, p.m_sClass, "", 0);
		}
	}

	// 32 login (checks the server answers), 45 agent message (HEX data goes to the door); 6 = peer not connected
	public int ObjectRequest(String sObj, int iMeth, String sData, final String sParam) {
		final Peer p = m_mapObj.get(sObj);
		if (p == null)
			return 1;
		if (sObj.equals(m_sSvr) && iMeth == 32)
			return Run(() -> Login(p, sParam));
		if (iMeth != 45 || !sObj.startsWith("_DEV_"))
			return 0;
		if (!p.m_bUp)
			return 6;
		String sMsg = omlGetContent(sData, "Data");
		if (!sMsg.startsWith("HEX:"))
			return 0;
		final byte[] by = Bytes(sMsg.substring(4));
		return Run(() -> p.Write(by));
	}

	public String omlEncode(String s) {
		return s.replaceAll("([(){}\\\\])", "\\\\$1");
	}

	public String omlGetContent(String sOml, String sPath) {
		String[] r = Find(sOml, sPath);
		return r == null ? "" : r[1].replaceAll("\\\\(.)", "$1");
	}

	public String omlGetName(String sOml, String sPath) {
		String[] r = Find(sOml, sPath);
		return r == null ? "" : r[0];
	}

	// iSize elements from index iPos of the list at sPath ("" top level, "A." the children of A)
	public String omlGetEle(String sOml, String sPath, int iSize, int iPos) {
		String[] r = sPath.equals("") ? new String[] {"", sOml} : Find(sOml, sPath);
		if (r == null)
			return "";
		List<int[]> list = Eles(r[1]);
		StringBuilder sb = new StringBuilder();
		for (int i = iPos; i >= 0 && i < list.size() && i < iPos + iSize; i++)
			sb.append(r[1], list.get(i)[0], list.get(i)[3]);
		return sb.toString();
	}

	// {name, raw content} of the element at "A.B" ("" = first element)
	private static String[] Find(String s, String sPath) {
		String[] r = null;
		for (String sName : sPath.split("\\.", -1)) {
			if (sName.equals("") && r != null)
				break;
			r = null;
			for (int[] e : Eles(s)) {
				String sEle = s.substring(e[0] + 1, e[1]);
				if (sName.equals("") || sEle.equals(sName)) {
					r = new String[] {sEle, s.substring(e[2], e[3] - 1)};
					break;
				}
			}
			if (r == null)
				return null;
			s = r[1];
		}
		return r;
	}

	// top-level elements: {index of '(', of ')', after '{', after '}'}
	private static List<int[]> Eles(String s) {
		List<int[]> list = new ArrayList<int[]>();
		int i = 0, n = s.length();
		while ((i = s.indexOf('(', i)) >= 0) {
			int iName = s.indexOf(')', i), j = iName + 2, iDepth = 1;
			if (iName < 0 || j > n || s.charAt(iName + 1) != '{')
				break;
			for (; j < n && iDepth > 0; j++) {
				char ch = s.charAt(j);
				if (ch == '\\')
					j++;
				else if (ch == '{')
					iDepth++;
				else if (ch == '}')
					iDepth--;
			}
			if (iDepth > 0)
				break;
			list.add(new int[] {i, iName, iName + 2, j});
			i = j;
		}
		return list;
	}

	private static String Param(String s, String sKey) {
		for (String sItem : s.split(";"))
			if (sItem.startsWith(sKey + "="))
				return sItem.substring(sKey.length() + 1);
		return "";
	}

	private static byte[] Bytes(String s) {
		byte[] by = new byte[s.length() / 2];
		for (int i = 0; i < by.length; i++)
			by[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return by;
	}

	private int Run(Runnable r) {
		try {
			m_Exec.execute(r);
			return 0;
		} catch (RuntimeException ex) {
			return 1;
		}
	}

	private void Login(final Peer p, final String sParam) {
		int iErr = 0;
		try (Socket s = new Socket()) {
			s.connect(m_Addr, 3000);
		} catch (IOException ex) {
			iErr = ERR_NET;
		}
		final int iRet = iErr;
		Post(p, () -> NodeProc.OnReply(p.m_sObj, iRet, "", sParam));
	}

	// runs r on the main looper unless the object was deleted or the node stopped meanwhile
	private void Post(final Peer p, final Runnable r) {
		m_Handler.post(() -> {
			if (m_mapObj.get(p.m_sObj) == p && NodeProc != null)
				r.run();
		});
	}

	private void Post(final Peer p, final int iMeth, final String sData) {
		Post(p, () -> NodeProc.OnExtRequest(p.m_sObj, iMeth, sData, 0, p.m_sObj));
	}

	private class Peer extends Thread {
		final String m_sObj, m_sClass;
		final Socket m_Sock = new Socket();
		volatile boolean m_bUp = false;

		Peer(String sObj, String sClass) {
			m_sObj = sObj;
			m_sClass = sClass;
			setDaemon(true);
		}

		void Close() {
			try {
				m_Sock.close();
			} catch (IOException ex) {
			}
		}

		void Write(byte[] by) {
			try {
				m_Sock.getOutputStream().write(by);
			} catch (IOException ex) {
				Close();
			}
		}

		// one OnExtRequest per frame; a lost link reports (Action){0} and the peer offline
		public void run() {
			try {
				m_Sock.connect(m_Addr, 3000);
				m_Sock.getOutputStream().write((m_sObj.substring(5) + "\n").getBytes("US-ASCII"));
				InputStream in = m_Sock.getInputStream();
				if (in.read() != 1)
					throw new IOException("door not reached");
				m_bUp = true;
				Post(this, 0, "(Action){1}");
				byte[] byBuf = new byte[65558];
				int iLen = 0, n;
				while ((n = in.read(byBuf, iLen, byBuf.length - iLen)) > 0) {
					iLen += n;
					while (iLen >= 2) {
						if (byBuf[0] != (byte) 0xAA || byBuf[1] != (byte) 0xBB) {
							System.arraycopy(byBuf, 1, byBuf, 0, --iLen);
							continue;
						}
						int iFrame = iLen < 5 ? byBuf.length : ((byBuf[3] & 255) << 8 | byBuf[4] & 255) + 22;
						if (iLen < iFrame)
							break;
						StringBuilder sb = new StringBuilder("HEX:");
						for (int i = 0; i < iFrame; i++)
							sb.append(String.format("%02X", byBuf[i] & 255));
						Post(this, 45, "(Data){" + omlEncode(sb.toString()) + "}");
						System.arraycopy(byBuf, iFrame, byBuf, 0, iLen -= iFrame);
					}
				}
			} catch (IOException ex) {
			}
			Close();
			if (m_bUp)
				Post(this, 0, "(Action){0}");
			m_bUp = false;
			Post(this, 1, "(Meth){34}(Error){" + ERR_NET + "}");
		}
	}
}
