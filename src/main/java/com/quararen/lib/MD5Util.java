package com.quararen.lib;

import java.security.MessageDigest;

public class MD5Util
{
	// 字符串按charset编码后取MD5，返回小写十六进制
	public static String getMD5(String str, String charset) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(charset));
		return BinaryHelper.byte2HexStr(digest, digest.length).toLowerCase();
	}
}
