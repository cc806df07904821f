/*
 * Keeps the app's device list together with a map from DeviceId to the live connection for each
 * device. The list is saved to and loaded from AppConfig under "MRCC_DEVICE_LIST", and loading
 * clears every stored IP address. AddDevice replaces any device with the same MAC, wraps gate-type
 * devices in MRCC_DeviceGate, then opens a connection wired to the device's listener. Connections
 * are closed by matching the WiFi MAC. Most methods swallow exceptions and report failure by
 * returning null or doing nothing.
 */
package com.quararen.mrcc.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.quararen.base.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class MRCC_DeviceHelper implements Serializable {

	private static final long serialVersionUID = -2976730294889733468L;

	public ArrayList<MRCC_Device> MyDeviceList = new ArrayList<MRCC_Device>();

	/**
	 * Keys are DeviceId strings as given, so lookups here are case-sensitive, unlike the
	 * case-insensitive searches of the list.
	 */
	public HashMap<String, MRCC_DeviceConnection> DeviceConnectionMap = new HashMap<String, MRCC_DeviceConnection>();

	public boolean NewDeviceAddSuccess = false;

	/**
	 * Needed both for AppConfig storage and for building each MRCC_DeviceConnection.
	 */
	private Context m_context;

	public MRCC_DeviceHelper(Context context) {
		m_context = context;
	}

	public void ClearDeviceList() {
		if (MyDeviceList != null) {
			MyDeviceList.clear();
		}
	}

	/**
	 * Clears only the IP address; open connections and their map entries are left alone.
	 */
	public void ResetDeviceConnectionStatus() {
		if (MyDeviceList != null) {
			for (int i = 0; i < MyDeviceList.size(); i++) {
				try {
					MRCC_Device device = MyDeviceList.get(i);
					if (device != null) {
						device.WifiIpAddress = "";
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * The connection is closed first, matched by MAC. Then the first list entry whose DeviceId
	 * matches ignoring case is removed. A null device removes nothing, because each resulting
	 * exception is caught.
	 */
	public void removeDevice(MRCC_Device device) {
		try {
			closeDeviceConnection(device);
		} catch (Exception e) {
		}
		if (MyDeviceList != null) {
			for (int i = 0; i < MyDeviceList.size(); i++) {
				try {
					MRCC_Device d = MyDeviceList.get(i);
					if (d != null) {
						if (d.DeviceId.equalsIgnoreCase(device.DeviceId)) {
							MyDeviceList.remove(i);
							break;
						}
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * If the stored value cannot be read or cast, the previous list is kept. If nothing is stored,
	 * an empty list is used.
	 */
	public void ReadDeviceList() {
		try {
			MyDeviceList = (ArrayList<MRCC_Device>) AppConfig.GetObjectByKey(m_context, "MRCC_DEVICE_LIST");
		} catch (Exception ex) {
		}
		if (MyDeviceList == null) {
			MyDeviceList = new ArrayList<MRCC_Device>();
		} else {
			if (MyDeviceList != null) {
				for (int i = 0; i < MyDeviceList.size(); i++) {
					try {
						MRCC_Device device = MyDeviceList.get(i);
						if (device != null) {
							// Stored addresses are cleared, so no device has an address until
							// UpdateDeviceIp supplies one.
							device.WifiIpAddress = "";
						}
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	public void SaveDeviceList() {
		try {
			AppConfig.SetObjectByKey(m_context, "MRCC_DEVICE_LIST",
					MyDeviceList);
		} catch (Exception ex) {
		}
	}

	public int GetDeviceCount() {
		int count = 0;
		if (MyDeviceList != null) {
			count = MyDeviceList.size();
		}
		return count;
	}

	/**
	 * Entries with a null WifiGuid throw, get logged, and are skipped. A null argument never
	 * matches, so the result is null.
	 */
	public MRCC_Device getItemByWifiGuid(String wifiGuid) {
		MRCC_Device device = null;
		try {
			for (int i = 0; i < MyDeviceList.size(); i++) {
				try {
					String guid = MyDeviceList.get(i).WifiGuid; 
					if (guid.equalsIgnoreCase(wifiGuid)) {
						device = MyDeviceList.get(i);
						break;
					}
				} catch (Exception ex) {
					Log.e("MRCC_DeviceHelper.getItemByWifiGuid() in for ex",
							ex.toString());
				}
			}
		} catch (Exception ex) {
			Log.e("MRCC_DeviceHelper.getItemByWifiGuid() ex", ex.toString());
		}
		return device;
	}

	/**
	 * A negative position throws inside the try, so both that and a position past the end yield
	 * null.
	 */
	public MRCC_Device getItem(int position) {
		MRCC_Device device = null;
		if (position < MyDeviceList.size()) {
			try {
				if (MyDeviceList.get(position) instanceof MRCC_Device) {
					device = MyDeviceList.get(position);
				}
			} catch (Exception e) {
			}
		}
		return device;
	}

	/**
	 * Removing the old entry and closing its connection first keeps only one list entry and one
	 * connection per MAC.
	 */
	public void AddDevice(MRCC_Device device,
			IDeviceUpdateListener deviceUpdateListener) {
		if (device != null) {
			MRCC_Device oldDevice = findDeviceByMac(device.WifiMac);
			if (oldDevice != null) {
				MyDeviceList.remove(oldDevice);
				closeDeviceConnection(oldDevice);
			}
			// 添加至设备列表
			if (device.DeviceType.equals("")) {
				// 设备未知类型
			} else if (device.DeviceType.toLowerCase().equalsIgnoreCase(
					MRCC_Device.DEV_RSQ_R001.toLowerCase())) {
			} else if (device.DeviceType.toLowerCase().equalsIgnoreCase(
					MRCC_Device.DEV_SCI_P001.toLowerCase())) {
			} else if (device.DeviceType.toLowerCase().equalsIgnoreCase(
					MRCC_Device.DEV_GATE)) {
				// 智能卷闸门
				MRCC_DeviceGate dev = new MRCC_DeviceGate();
				dev.CopyFromDevice(device);
				dev.addDeviceUpdateListener(deviceUpdateListener);
				MyDeviceList.add(dev);
				// From here on the gate wrapper is used, so the connection gets the gate's
				// listener rather than that of the plain object passed in. Only the gate branch
				// adds to the list, yet every non-null device still gets a connection below.
				device = dev;
			}
			try {
				// Drops any entry under the same id before the new connection is stored.
				DeviceConnectionMap.remove(device.DeviceId);
				MRCC_DeviceConnection cnn = null;
				if (device != null) {
					if (device.DeviceId != null) {
						cnn = new MRCC_DeviceConnection(device, m_context);
						if (device.getDeviceConnectionListener() != null) {
							cnn.DeviceConnectionListener = device
									.getDeviceConnectionListener();
						}
						cnn.startConnect();
						DeviceConnectionMap.put(device.DeviceId, cnn);
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Only acts when a non-empty IP is given and a listed device has the same MAC. That device
	 * gets the IP, port 8985 and CONNECT_OPEN.
	 */
	public void UpdateDeviceIp(MRCC_Device device) {
		if (device != null && device.WifiIpAddress != null
				&& !device.WifiIpAddress.equals("")) {
			MRCC_Device oldDevice = findDeviceByMac(device.WifiMac);
			if (oldDevice == null) {
				return;
			}
			oldDevice.WifiIpAddress = device.WifiIpAddress;
			oldDevice.WifiPort = 8985;
			oldDevice.DeviceConnectStatus = MRCC_Device.CONNECT_OPEN;
		}
	}

	public void UpdateDevice(MRCC_Device device) {
		
	}

	/**
	 * Entries with a null DeviceId throw and are skipped. The first case-insensitive match wins.
	 */
	public MRCC_Device findDeviceByDeviceId(String deviceId) {
		MRCC_Device device = null;
		if (deviceId != null) {
			deviceId = deviceId.toLowerCase();
			if (MyDeviceList != null) {
				for (int i = 0; i < MyDeviceList.size(); i++) {
					try {
						if (MyDeviceList.get(i) instanceof MRCC_Device) {
							MRCC_Device d = MyDeviceList.get(i);
							if (d.DeviceId.toLowerCase().equalsIgnoreCase(
									deviceId)) {
								device = d;
								break;
							}
						}
					} catch (Exception ex) {
					}
				}
			}
		}
		return device;
	}

	/**
	 * Same scan as above, matching on WifiMac; entries with a null MAC are skipped.
	 */
	public MRCC_Device findDeviceByMac(String mac) {
		MRCC_Device device = null;
		if (mac != null) {
			mac = mac.toLowerCase();
			if (MyDeviceList != null) {
				for (int i = 0; i < MyDeviceList.size(); i++) {
					try {
						if (MyDeviceList.get(i) instanceof MRCC_Device) {
							MRCC_Device d = MyDeviceList.get(i);
							if (d.WifiMac.toLowerCase().equalsIgnoreCase(mac)) {
								device = d;
								break;
							}
						}
					} catch (Exception ex) {
					}
				}
			}
		}
		return device;
	}

	/**
	 * The list only has to be non-empty, and the device itself need not be in it. The first pass
	 * with a non-null DeviceId creates, starts and stores the connection, then breaks.
	 */
	public MRCC_DeviceConnection startDeviceConnection(MRCC_Device device) {
		MRCC_DeviceConnection cnn = null;
		if (device != null) {
			try {
				closeDeviceConnection(device);
			} catch (Exception e) {
			}
			if (MyDeviceList != null) {
				for (int i = 0; i < MyDeviceList.size(); i++) {
					try {
						if (device.DeviceId != null) {
							cnn = new MRCC_DeviceConnection(device, m_context);
							if (device.getDeviceConnectionListener() != null) {
								cnn.DeviceConnectionListener = device
										.getDeviceConnectionListener();
							}
							cnn.startConnect();
							DeviceConnectionMap.put(device.DeviceId, cnn);
							break;
						}
					} catch (Exception ex) {
					}
				}
			}
		}
		return cnn;
	}

	/**
	 * Every connection is closed, then one is opened for each listed device with a non-null
	 * DeviceId.
	 */
	public void startDeviceConnection() {
		try {
			closeDeviceConnection();
		} catch (Exception ex) {
		}
		if (MyDeviceList != null) {
			for (int i = 0; i < MyDeviceList.size(); i++) {
				try {
					MRCC_Device device = MyDeviceList.get(i);
					MRCC_DeviceConnection cnn = null;
					if (device != null) {
						if (device.DeviceId != null) {
							cnn = new MRCC_DeviceConnection(device, m_context);
							if (device.getDeviceConnectionListener() != null) {
								cnn.DeviceConnectionListener = device
										.getDeviceConnectionListener();
							}
							cnn.startConnect();
							DeviceConnectionMap.put(device.DeviceId, cnn);
						}
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	public void closeDeviceConnection(MRCC_Device device) {
		if (DeviceConnectionMap != null) {
			if (DeviceConnectionMap.values() != null) {
				// A snapshot array is walked, while the removal goes through values(), which also
				// removes the map entry. Only the first connection whose device MAC matches
				// ignoring case is closed.
				Object[] cnnArray = DeviceConnectionMap.values().toArray();
				if (cnnArray != null) {
					for (int i = cnnArray.length - 1; i >= 0; i--) {
						try {
							if (cnnArray[i] instanceof MRCC_DeviceConnection) {
								MRCC_DeviceConnection cnn = (MRCC_DeviceConnection) cnnArray[i];
								if (cnn != null) {
									if (cnn.MyDevice.WifiMac
											.equalsIgnoreCase(device.WifiMac)) {
										DeviceConnectionMap.values().remove(cnn);
										cnn.closeConnection();
										break;
									}
								}
							}
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}

	public void closeDeviceConnection() {
		if (DeviceConnectionMap != null) {
			if (DeviceConnectionMap.values() != null) {
				// Every connection is removed from the map and closed. One that throws is skipped
				// and stays in the map.
				Object[] cnnArray = DeviceConnectionMap.values().toArray();
				if (cnnArray != null) {
					for (int i = cnnArray.length - 1; i >= 0; i--) {
						try {
							if (cnnArray[i] instanceof MRCC_DeviceConnection) {
								MRCC_DeviceConnection cnn = (MRCC_DeviceConnection) cnnArray[i];
								if (cnn != null) {
									DeviceConnectionMap.values().remove(cnn);
									cnn.closeConnection();
								}
							}
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}

	/**
	 * Exact-key lookup; returns null when no connection is stored under that id.
	 */
	public MRCC_DeviceConnection findDeviceConnectionByDeviceId(String deviceId) {
		MRCC_DeviceConnection cnn = DeviceConnectionMap.get(deviceId);
		return cnn;
	}
}
