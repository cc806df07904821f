package com.quararen.smartdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quararen.base.AppConfig;
import com.quararen.base.AppHelper;
import com.quararen.view.Fragment1;
import com.quararen.view.Fragment2;
import com.quararen.view.Fragment4;
import com.quararen.view.SysLoginActivity;
import com.quararen.view.SysTabMainActivity;

import org.junit.Test;

import android.widget.TabHost;

/** Start: launcher -> login screen -> main tabs */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsLoginAndRefusesEmptyAccount() throws Exception {
        SysLoginActivity login = launch();
        assertNotNull(AppHelper.MyApplication);
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        ((TextView) login.findViewById(R.id.etUsername)).setText("");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(dialogSays("登录账号不可为空。"));
    }

    @Test
    public void loginOpensTabsWithDoorListShareAndMe() throws Exception {
        SysTabMainActivity main = login(launch(), "13800000001", "123456");
        assertEquals(main, AppHelper.MainActivity);
        assertEquals("张三", AppHelper.LoginResult.RealName);
        assertTrue(waitFor(10000, () -> AppHelper.MyDeviceHelper != null && AppHelper.MyDeviceHelper.GetDeviceCount() == 1));
        assertTrue(main.m_focusFragment instanceof Fragment1);
        TabHost tabs = (TabHost) main.findViewById(R.id.tab_host);
        tabs.setCurrentTab(1);
        assertTrue(waitFor(5000, () -> main.m_focusFragment instanceof Fragment2));
        tabs.setCurrentTab(2);
        assertTrue(waitFor(5000, () -> main.m_focusFragment instanceof Fragment4));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        SysLoginActivity login = launch();
        ((TextView) login.findViewById(R.id.etUsername)).setText("13800000001");
        ((TextView) login.findViewById(R.id.etPassword)).setText("bad");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(dialogSays("账号或密码错误"));
        assertEquals("a refused password is not kept", "", AppConfig.GetValueByKey(login, "LOGIN_PASSWORD", ""));
    }
}
