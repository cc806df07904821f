package com.selvovan.esptouch;

import java.net.InetAddress;

public class EsptouchResult implements IEsptouchResult {

	private final boolean mIsSuc;
	private final boolean mIsCancelled;
	private final String mBssid;
	private final InetAddress mInetAddress;

	public EsptouchResult(boolean isSuc, boolean isCancelled, String bssid, InetAddress inetAddress) {
		mIsSuc = isSuc;
		mIsCancelled = isCancelled;
		mBssid = bssid;
		mInetAddress = inetAddress;
	}

	@Override
	public boolean isCancelled() {
		return mIsCancelled;
	}

	@Override
	public String getBssid() {
		return mBssid;
	}

	@Override
	public InetAddress getInetAddress() {
		return mInetAddress;
	}

	@Override
	public boolean isSuc() {
		return mIsSuc;
	}
}
