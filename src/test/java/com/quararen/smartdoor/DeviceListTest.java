package com.quararen.smartdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.quararen.base.AppConfig;
import com.quararen.base.AppHelper;
import com.quararen.mrcc.model.MRCC_DeviceGate;
import com.quararen.mrcc.model.MRCC_DeviceHelper;
import com.quararen.view.Fragment1;
import com.quararen.view.SysTabMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Door list: rename, remove (cloud and saved list), title caption */
public class DeviceListTest extends AppTestBase {

    /** The home tab of the main tabs once its door list is loaded */
    static Fragment1 home(SysTabMainActivity main) {
        assertTrue(waitFor(10000, () -> main.m_focusFragment instanceof Fragment1
                && (AppHelper.IsLocalMode || !((Fragment1) main.m_focusFragment).m_getDeviceListService.inRunning())));
        return (Fragment1) main.m_focusFragment;
    }

    /** Logs in again (as after a logout) and returns the home tab */
    static Fragment1 home(String mobile) throws Exception {
        if (AppHelper.MyDeviceHelper != null) {
            AppHelper.MyDeviceHelper.closeDeviceConnection();
        }
        AppHelper.MainActivity = null;
        return home(login(launch(), mobile, "123456"));
    }

    /** Long-presses the first door row and picks the menu item */
    static void menu(Fragment1 f, String item) {
        f.lv.getOnItemLongClickListener().onItemLongClick(f.lv, f.lv.getChildAt(1), 1, 0);
        clickInDialog(item);
    }

    /** Types the text in the latest edit dialog and confirms it */
    static void answer(String text) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        clickInDialog("确定");
    }

    /** Pulls the list down past the refresh threshold and waits for the reload */
    static void pull(Fragment1 f) {
        float[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
        for (float[] m : moves) {
            f.lv.onTouchEvent(MotionEvent.obtain(0, 0, (int) m[0], 10, m[1], 0));
        }
        assertTrue(f.m_getDeviceListService.inRunning());
        home((SysTabMainActivity) f.getActivity());
    }

    static int rows(Fragment1 f, String name) {
        return withText(f.lv, name).size();
    }

    /** Saves a door in the local list as the app does and opens the tabs in local mode */
    static Fragment1 localHome(String name) throws Exception {
        MRCC_DeviceHelper helper = new MRCC_DeviceHelper(RuntimeEnvironment.getApplication());
        MRCC_DeviceGate door = new MRCC_DeviceGate();
        door.DeviceName = name;
        door.DeviceType = "Motor CTRL";
        door.WifiGuid = "MN828W-LOCALTEST";
        door.WifiMac = "aa:bb:cc:00:00:01";
        door.WifiSecretKey = "0102030405060708";
        helper.MyDeviceList.add(door);
        helper.SaveDeviceList();
        AppHelper.MainActivity = null;
        launch().findViewById(R.id.btnLocal).performClick();
        Fragment1 f = home(next(SysTabMainActivity.class));
        assertTrue(waitFor(5000, () -> rows(f, name) == 1));
        // LAN discovery over: the list's doors get their connections
        assertTrue(waitFor(5000, () -> !AppHelper.MyDeviceHelper.DeviceConnectionMap.isEmpty()));
        return f;
    }

    static MRCC_DeviceHelper saved() {
        MRCC_DeviceHelper helper = new MRCC_DeviceHelper(RuntimeEnvironment.getApplication());
        helper.ReadDeviceList();
        return helper;
    }

    @Test
    public void renameShowsSuccessAndNewNameAfterRefresh() throws Exception {
        Fragment1 f = home("13800000001");
        menu(f, "修改名称");
        answer("车库门");
        assertTrue(dialogSays("修改成功"));
        pull(f);
        assertTrue(waitFor(2000, () -> rows(f, "车库门") == 1 && rows(f, "我的卷帘门") == 0));
        m_cloud.stop();
        menu(f, "修改名称");
        answer("仓库门");
        assertTrue("a failed request is told", waitFor(10000, () -> String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("网络访问出错")));
    }

    @Test
    public void removeAfterConfirmationDropsRow() throws Exception {
        Fragment1 f = home("13800000001");
        menu(f, "删除设备");
        assertTrue(dialogSays("您确认要删除设备吗?"));
        clickInDialog("立即删除");
        assertTrue(dialogSays("删除成功"));
        assertTrue(waitFor(2000, () -> rows(f, "我的卷帘门") == 0));
        pull(f);
        assertEquals(0, AppHelper.MyDeviceHelper.GetDeviceCount());
    }

    @Test
    public void titleCaptionIsKeptAcrossRestartAndEmptyIsRefused() throws Exception {
        Fragment1 f = home("13800000001");
        TextView title = (TextView) f.getView().findViewById(R.id.Titlebar_tvTitle);
        title.performClick();
        answer("我家的门");
        assertTrue(waitFor(2000, () -> title.getText().toString().equals("我家的门")));
        title.performClick();
        answer("");
        assertTrue(waitFor(2000, () -> "不可为空".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("我家的门", title.getText().toString());
        assertEquals("我家的门", AppConfig.GetValueByKey(f.getActivity(), "HOME_TITLE_CAPTION", ""));
        Fragment1 again = home(Robolectric.buildActivity(SysTabMainActivity.class).setup().get());
        assertEquals(1, withText(again.getView(), "我家的门").size());
    }

    @Test
    public void localModeRenameAndRemoveChangeSavedList() throws Exception {
        Fragment1 f = localHome("本地门");
        menu(f, "修改名称");
        answer("车库门");
        assertTrue(waitFor(2000, () -> rows(f, "车库门") == 1));
        assertEquals("车库门", saved().getItem(0).DeviceName);
        menu(f, "删除设备");
        clickInDialog("立即删除");
        assertTrue(waitFor(2000, () -> rows(f, "车库门") == 0));
        assertEquals(0, saved().GetDeviceCount());
    }
}
