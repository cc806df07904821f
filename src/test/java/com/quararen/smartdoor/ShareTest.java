package com.quararen.smartdoor;

import static com.quararen.smartdoor.DeviceListTest.home;
import static com.quararen.smartdoor.DeviceListTest.localHome;
import static com.quararen.smartdoor.DeviceListTest.menu;
import static com.quararen.smartdoor.DeviceListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quararen.base.AppHelper;
import com.quararen.mrcc.view.MRCC_Device_Share_Activity;
import com.quararen.view.Fragment1;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sharing a door from the long-press menu: share, list, cancel, and the refusals */
public class ShareTest extends AppTestBase {

    /** Opens the share screen of the first door and waits for its share list */
    static MRCC_Device_Share_Activity shareScreen(Fragment1 f) {
        menu(f, "分享设备");
        MRCC_Device_Share_Activity s = next(MRCC_Device_Share_Activity.class);
        assertTrue(waitFor(5000, () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return s;
    }

    @Test
    public void shareShowsOnBothSidesAndCancelRemovesIt() throws Exception {
        MRCC_Device_Share_Activity s = shareScreen(home("13800000001"));
        ((TextView) s.findViewById(R.id.etMobile)).setText("13800000002");
        s.findViewById(R.id.btnShare).performClick();
        assertTrue(dialogSays("分享成功"));
        assertTrue(waitFor(2000, () -> withText(s.lv, "李四").size() == 1));

        Fragment1 other = home("13800000002");
        assertEquals(1, rows(other, "我的卷帘门"));
        menu(other, "分享设备");
        assertTrue(dialogSays("您不是此设备的主控者，不能再分享给其他人"));

        MRCC_Device_Share_Activity again = shareScreen(home("13800000001"));
        assertTrue(waitFor(2000, () -> withText(again.lv, "13800000002").size() == 1));
        withText(again.lv, "取消分享").get(0).performClick();
        clickInDialog("取消分享");
        assertTrue(dialogSays("取消分享成功"));
        assertTrue(waitFor(2000, () -> withText(again.lv, "李四").isEmpty()));

        home("13800000002");
        assertEquals(0, AppHelper.MyDeviceHelper.GetDeviceCount());
    }

    @Test
    public void emptyMobileAndLocalModeAreRefused() throws Exception {
        MRCC_Device_Share_Activity s = shareScreen(home("13800000001"));
        s.findViewById(R.id.btnShare).performClick();
        assertTrue(dialogSays("分享手机号不可为空。"));

        menu(localHome("本地门"), "分享设备");
        assertTrue(dialogSays("当前是本地模式，不可分享，请登录服务器后分享设备"));
    }
}
