package com.selvovan.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Mor_PackageTest {

	private static final byte[] ACCREDIT = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private final List<byte[]> m_decoded = new ArrayList<byte[]>();
	// 0x10 is no reply command, so the decoder hands the decoded payload to Error_cmd
	private final Mor_Package_callback m_callback = (Mor_Package_callback) Proxy.newProxyInstance(
			Mor_Package_callback.class.getClassLoader(), new Class<?>[] { Mor_Package_callback.class },
			(proxy, method, args) -> {
				if (method.getName().equals("Error_cmd"))
					m_decoded.add((byte[]) args[0]);
				if (method.getName().equals("query_dev_done"))
					m_decoded.add(((String) args[1]).getBytes());
				return null;
			});

	private static byte[] keyTable() {
		byte[] key = new byte[256];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) (i * 7 + 3);
		return key;
	}

	@Test
	public void frameWithAnotherAccreditIsDropped() {
		byte[] other = { 9, 9, 9, 9, 9, 9, 9, 9 };
		byte[] frame = new Mor_Package(other, keyTable(), null).generate_motor_up_package();
		assertTrue(new Mor_Package(ACCREDIT, keyTable(), m_callback).handle_recv_package(frame, frame.length));
		assertTrue(m_decoded.isEmpty());
		new Mor_Package(other, keyTable(), m_callback).handle_recv_package(frame, frame.length);
		assertEquals(1, m_decoded.size());
	}

	@Test
	public void badChecksumIsRefused() {
		byte[] frame = new Mor_Package(ACCREDIT, keyTable(), null).generate_motor_up_package();
		frame[frame.length - 1]++;
		assertFalse(new Mor_Package(ACCREDIT, keyTable(), m_callback).handle_recv_package(frame, frame.length));
		assertTrue(m_decoded.isEmpty());
	}

	@Test
	public void readsLongerThanOneFrameAreDecodedWithoutOverrun() {
		byte[] frame = new Mor_Package(ACCREDIT, keyTable(), null).generate_motor_up_package();
		byte[] read = Arrays.copyOf(frame, 1100);
		assertTrue(new Mor_Package(ACCREDIT, keyTable(), m_callback).handle_recv_package(read, read.length));
		assertEquals(1, m_decoded.size());
		byte[] longest = new byte[1029];
		longest[0] = (byte) 0xaa;
		longest[1] = (byte) 0xbb;
		longest[3] = 4;
		assertFalse(new Mor_Package(ACCREDIT, keyTable(), m_callback).handle_recv_package(longest, longest.length));
	}

	@Test
	public void calibrationPackageCarriesThePowerValue() {
		byte[] frame = new Mor_Package(ACCREDIT, keyTable(), null).generate_start_plugpwr_calc_package(0x1234);
		assertTrue(new Mor_Package(ACCREDIT, keyTable(), m_callback).handle_recv_package(frame, frame.length));
		assertEquals(0x12, m_decoded.get(0)[10]);
		assertEquals(0x34, m_decoded.get(0)[11]);
	}

	@Test
	public void queryAnswerWithShortGuidLayoutIsRead() throws Exception {
		// 0x81, accredit, 15-byte guid, key table, mac, type, vid, reserved
		byte[] answer = new byte[9 + 15 + 256 + 6 + 4 + 4 + 16];
		answer[0] = (byte) 0x81;
		System.arraycopy(ACCREDIT, 0, answer, 1, 8);
		System.arraycopy("MN828W-00000001".getBytes(), 0, answer, 9, 15);
		Method seal = Mor_Package.class.getDeclaredMethod("handle_send_package", byte[].class, int.class);
		seal.setAccessible(true);
		byte[] frame = (byte[]) seal.invoke(new Mor_Package(ACCREDIT, null, null), answer, answer.length);
		byte[] unknown = { -1, -1, -1, -1, -1, -1, -1, -1 };
		assertTrue(new Mor_Package(unknown, null, m_callback).handle_recv_package(frame, frame.length));
		assertEquals("MN828W-00000001", new String(m_decoded.get(0)));
	}
}
