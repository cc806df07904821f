package com.selvovan.xtea;

/**
 * XTEA（32轮）原地加解密，8字节一组，大端序。
 */
public class xteaJni
{
	private static final int DELTA = 0x9E3779B9;

	public static byte[] default_key = { 0x4d, 0x4e, 0x38, 0x32, 0x38, 0x57, 0x2d, 0x58,
			0x54, 0x45, 0x41, 0x2d, 0x4b, 0x45, 0x59, 0x30 };

	public static int encrypt_data(byte[] buf, byte[] key16, int len)
	{
		int[] k = words(key16, 0, 4);
		for (int i = 0; i + 8 <= len; i += 8)
		{
			int[] v = words(buf, i, 2);
			int sum = 0;
			for (int r = 0; r < 32; r++)
			{
				v[0] += (((v[1] << 4) ^ (v[1] >>> 5)) + v[1]) ^ (sum + k[sum & 3]);
				sum += DELTA;
				v[1] += (((v[0] << 4) ^ (v[0] >>> 5)) + v[0]) ^ (sum + k[(sum >>> 11) & 3]);
			}
			put(buf, i, v);
		}
		return len;
	}

	public static int decrypt_data(byte[] buf, byte[] key16, int len)
	{
		int[] k = words(key16, 0, 4);
		for (int i = 0; i + 8 <= len; i += 8)
		{
			int[] v = words(buf, i, 2);
			int sum = DELTA * 32;
			for (int r = 0; r < 32; r++)
			{
				v[1] -= (((v[0] << 4) ^ (v[0] >>> 5)) + v[0]) ^ (sum + k[(sum >>> 11) & 3]);
				sum -= DELTA;
				v[0] -= (((v[1] << 4) ^ (v[1] >>> 5)) + v[1]) ^ (sum + k[sum & 3]);
			}
			put(buf, i, v);
		}
		return len;
	}

	private static int[] words(byte[] b, int off, int n)
	{
		int[] w = new int[n];
		for (int i = 0; i < 4 * n; i++)
			w[i / 4] = (w[i / 4] << 8) | (b[off + i] & 0xff);
		return w;
	}

	private static void put(byte[] b, int off, int[] v)
	{
		for (int i = 0; i < 8; i++)
			b[off + i] = (byte) (v[i / 4] >>> (24 - 8 * (i % 4)));
	}
}
