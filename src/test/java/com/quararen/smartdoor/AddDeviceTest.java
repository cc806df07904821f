package com.quararen.smartdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.quararen.base.AppHelper;
import com.quararen.mrcc.model.MRCC_Device;
import com.quararen.mrcc.view.MRCC_Device_Add_Activity;
import com.quararen.view.SysTabMainActivity;
import com.selvovan.esptouch.EsptouchTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.DoorController;

/** Add a door: "+" -> Wi-Fi password -> Esptouch -> 0x80/0x81 -> saved locally and on the cloud */
public class AddDeviceTest extends AppTestBase {
    private DoorController m_door;

    @After
    public void stopDoor() {
        if (AppHelper.MyDeviceHelper != null) {
            AppHelper.MyDeviceHelper.closeDeviceConnection();
        }
        if (m_door != null) {
            m_door.stop();
        }
    }

    private static void connectWifi() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static MRCC_Device_Add_Activity plus(SysTabMainActivity main) {
        main.findViewById(R.id.Titlebar_ivRightButton).performClick();
        return next(MRCC_Device_Add_Activity.class);
    }

    @Test
    public void plusAddsDoorAndTheReloadedListShowsIt() throws Exception {
        m_door = DoorController.start();
        SysTabMainActivity main = login(launch(), "13800000002", "123456");
        connectWifi();
        MRCC_Device_Add_Activity add = plus(main);
        ((TextView) add.findViewById(R.id.password)).setText("wifi-pass");
        add.findViewById(R.id.btn_cont).performClick();
        assertTrue(waitFor(30000, () -> m_door.esptouchSsid != null));
        assertTrue("the screen stays live while it connects", dialogShows("正在连接设备..."));
        assertTrue(waitFor(60000, () -> AppHelper.MyDeviceHelper.findDeviceByMac(DoorController.MAC) != null));
        assertEquals("HomeNet", m_door.esptouchSsid);
        assertEquals("wifi-pass", m_door.esptouchPassword);
        assertTrue(dialogSays("设备保存成功,设备添加完成"));
        clickInDialog("确定");
        View root = main.getWindow().getDecorView();
        MRCC_Device[] door = new MRCC_Device[1];
        assertTrue(waitFor(10000, () -> (door[0] = AppHelper.MyDeviceHelper.findDeviceByMac(DoorController.MAC)) != null
                && !door[0].DeviceId.equals("") && !withText(root, "新的设备").isEmpty()));
        assertEquals(DoorController.GUID, door[0].WifiGuid);
        assertEquals(DoorController.SECRET, door[0].WifiSecretKey);
    }

    @Test
    public void refusesWithoutWifiAndWhenNoDoorAnswers() throws Exception {
        SysTabMainActivity main = login(launch(), "13800000002", "123456");
        plus(main).findViewById(R.id.btn_cont).performClick();
        assertEquals("请先将手机连接到路由器", ShadowToast.getTextOfLatestToast());
        connectWifi();
        int timeout = EsptouchTask.TimeoutMillis;
        EsptouchTask.TimeoutMillis = 1000;
        try {
            plus(main).findViewById(R.id.btn_cont).performClick();
            assertTrue(dialogSays("添加设备失败，请重新添加"));
        } finally {
            EsptouchTask.TimeoutMillis = timeout;
        }
    }
}
