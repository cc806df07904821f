// Stand-in for Peergine's node callback class (com.briletor.plugin.lib.pgLibJNINodeProc): pgLibJNINode calls these on the main looper.
package com.briletor.plugin.lib;

public class pgLibJNINodeProc {
	public int OnReply(String sObj, int iErr, String sData, String sParam) {
		return 0;
	}

	public int OnExtRequest(String sObj, int iMeth, String sData, int iHandle, String sPeer) {
		return 0;
	}
}
