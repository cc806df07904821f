package com.quararen.smartdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quararen.base.AppConfig;
import com.quararen.base.AppHelper;
import com.quararen.view.Fragment4;
import com.quararen.view.SysLoginActivity;
import com.quararen.view.SysTabMainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;

/** Me tab: software update, about, logout */
public class MeTabTest extends AppTestBase {

    /** Logs in as 张三 and opens the me tab */
    static SysTabMainActivity meTab() throws Exception {
        SysTabMainActivity main = login(launch(), "13800000001", "123456");
        ((TabHost) main.findViewById(R.id.tab_host)).setCurrentTab(2);
        assertTrue(waitFor(5000, () -> main.m_focusFragment instanceof Fragment4));
        return main;
    }

    /** Clicks the me tab's row showing the caption */
    static void clickMeRow(SysTabMainActivity main, String caption) {
        ListView lv = ((Fragment4) main.m_focusFragment).lv;
        for (int pos = 0; pos < lv.getCount(); pos++) {
            View row = lv.getAdapter().getView(pos, null, lv);
            if (!withText(row, caption).isEmpty()) {
                lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
                return;
            }
        }
        throw new AssertionError("no row " + caption);
    }

    @After
    public void noUpdate() {
        CloudServer.updateVersionCode = 1;
    }

    @Test
    public void noUpdateAboutAndLogout() throws Exception {
        SysTabMainActivity main = meTab();
        clickMeRow(main, "软件更新");
        assertTrue(dialogSays("您已经安装最新版本"));
        clickMeRow(main, "关于我们");
        assertTrue(dialogSays("关于我们"));
        clickMeRow(main, "退出登录");
        SysLoginActivity login = next(SysLoginActivity.class);
        assertNull(AppHelper.LoginResult);
        assertEquals("", AppConfig.GetValueByKey(login, "LOGIN_PASSWORD", "x"));
        assertEquals("", ((TextView) login.findViewById(R.id.etPassword)).getText().toString());
        assertEquals("13800000001", ((TextView) login.findViewById(R.id.etUsername)).getText().toString());
    }

    @Test
    public void updateFoundShowsLogAndHandsApkToInstaller() throws Exception {
        SysTabMainActivity main = meTab();
        CloudServer.updateVersionCode = 2;
        clickMeRow(main, "软件更新");
        assertTrue(dialogSays("版本 1.0.2 更新说明"));
        clickInDialog("立即更新");
        final Intent[] install = new Intent[1];
        assertTrue(waitFor(10000, () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && "application/vnd.android.package-archive".equals(i.getType())) {
                install[0] = i;
            }
            return install[0] != null;
        }));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertTrue(install[0].getData().getPath().endsWith("update.apk"));
    }
}
