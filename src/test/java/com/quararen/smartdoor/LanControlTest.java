package com.quararen.smartdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.quararen.base.AppHelper;
import com.quararen.mrcc.model.MRCC_Device;
import com.quararen.mrcc.model.MRCC_DeviceGate;
import com.quararen.mrcc.model.MRCC_DeviceHelper;
import com.quararen.view.SysTabMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.DoorController;

/** Local mode: the saved doors found on the LAN (UDP 1025) and driven over TCP 8985 */
public class LanControlTest extends AppTestBase {
    private DoorController m_door;

    @Before
    public void startDoor() {
        m_door = DoorController.start();
        MRCC_DeviceHelper helper = new MRCC_DeviceHelper(RuntimeEnvironment.getApplication());
        helper.MyDeviceList.add(door("我的卷帘门", DoorController.GUID, DoorController.MAC));
        helper.MyDeviceList.add(door("别人的门", "MN828W-000000000001", "5c:cf:7f:00:00:01"));
        helper.SaveDeviceList();
    }

    @After
    public void stopDoor() {
        if (AppHelper.MyDeviceHelper != null) {
            AppHelper.MyDeviceHelper.closeDeviceConnection();
        }
        m_door.stop();
    }

    private static MRCC_Device door(String name, String guid, String mac) {
        MRCC_DeviceGate d = new MRCC_DeviceGate();
        d.DeviceName = name;
        d.DeviceType = MRCC_Device.DEV_GATE;
        d.WifiGuid = guid;
        d.WifiMac = mac;
        d.WifiSecretKey = DoorController.SECRET;
        d.WifiXTeaKey = DoorController.keyHex();
        return d;
    }

    /** Local mode up to the connected row of the stand-in's door */
    private View connectedRow() throws Exception {
        launch().findViewById(R.id.btnLocal).performClick();
        SysTabMainActivity main = next(SysTabMainActivity.class);
        View root = main.getWindow().getDecorView();
        assertTrue(waitFor(10000, () -> !withText(root, "设备连接成功 127.0.0.1").isEmpty()));
        return listRow(root, "我的卷帘门");
    }

    @Test
    public void rowButtonsDriveTheDoorAndShowTips() throws Exception {
        View row = connectedRow();
        assertEquals(1, withText(row.getRootView(), "设备未连接").size());
        int[] buttons = { R.id.layoutSwitchUp, R.id.layoutSwitchStop, R.id.layoutSwitchDown, R.id.layoutSwitchLock };
        int[] commands = { 0x10, 0x14, 0x12, 0x16 };
        String[] states = { "open", "stopped", "closed", "closed" };
        String[] tips = { "开门成功", "停止成功", "关门成功", "一键关门成功" };
        for (int i = 0; i < buttons.length; i++) {
            m_door.state = "";
            row.findViewById(buttons[i]).performClick();
            assertTrue(tips[i], dialogShows(tips[i]));
            assertEquals(commands[i], m_door.lastCommand);
            assertEquals(states[i], m_door.state);
        }
        m_door.fault = 1;
        m_door.state = "";
        row.findViewById(R.id.layoutSwitchUp).performClick();
        assertTrue("a refused command is not shown as done", dialogShows("开门失败"));
        assertEquals("", m_door.state);
    }

    @Test
    public void doorThatRestartsIsReconnected() throws Exception {
        View row = connectedRow();
        m_door.stop();
        m_door = DoorController.start();
        waitFor(4000, () -> false); // a round of the connection's reconnect thread
        row.findViewById(R.id.layoutSwitchUp).performClick();
        assertTrue("the closed connection is opened again", waitFor(2000, () -> "open".equals(m_door.state)));
    }

    @Test
    public void upgradeFromMenuSendsServerAndRebootsWhenDone() throws Exception {
        View row = connectedRow();
        ListView lv = (ListView) row.getParent();
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, lv.getPositionForView(row), 0);
        assertTrue(dialogShows("固件升级"));
        clickInDialog("固件升级");
        assertTrue(dialogSays("您确认要进行固件升级吗?"));
        clickInDialog("立即升级");
        assertTrue(dialogShows("升级命令已发送"));
        assertEquals("203.0.113.10", m_door.upgradeIp);
        assertEquals("11600", m_door.upgradePort);
        assertTrue(waitFor(10000, () -> m_door.reboots == 1));
        assertTrue(dialogShows("升级成功,正在重启设备"));
    }
}
