package com.quararen.smartdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quararen.base.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.DoorController;
import standin.P2PRelay;

/** Server mode: the cloud's door reached through the P2P relay */
public class P2PControlTest extends AppTestBase {
    private DoorController m_door;
    private P2PRelay m_relay;

    @Before
    public void startDoorAndRelay() {
        m_door = DoorController.start();
        m_relay = P2PRelay.start();
    }

    @After
    public void stopDoorAndRelay() {
        if (AppHelper.MyDeviceHelper != null) {
            AppHelper.MyDeviceHelper.closeDeviceConnection();
        }
        m_relay.stop();
        m_door.stop();
    }

    @Test
    public void rowOpensDoorThroughRelayAndGoesOfflineWithIt() throws Exception {
        View root = login(launch(), "13800000001", "123456").getWindow().getDecorView();
        assertTrue(waitFor(15000, () -> !withText(root, "设备连接成功 ").isEmpty()));
        listRow(root, "我的卷帘门").findViewById(R.id.layoutSwitchUp).performClick();
        assertTrue(dialogShows("开门成功"));
        assertEquals(0x10, m_door.lastCommand);
        assertEquals("open", m_door.state);
        m_relay.stop();
        assertTrue(waitFor(10000, () -> !withText(root, "设备未连接").isEmpty()));
    }
}
