package com.quararen.smartdoor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quararen.base.AppHelper;
import com.quararen.view.SysLoginActivity;
import com.quararen.view.SysTabMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CloudServer;

/** Runs the app against the cloud stand-in on 127.0.0.1 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CloudServer m_cloud;

    @Before
    public void startCloud() {
        m_cloud = CloudServer.start();
        AppHelper.ServerIp = "127.0.0.1:" + m_cloud.port();
        AppHelper.UpdateCheckUrl = "http://127.0.0.1:" + m_cloud.port() + "/update.json";
        AppHelper.MainActivity = null;
        AppHelper.LoginResult = null;
        AppHelper.IsLocalMode = false;
        AppHelper.MyDeviceHelper = null;
    }

    @After
    public void stopCloud() {
        if (AppHelper.MyDeviceHelper != null) {
            AppHelper.MyDeviceHelper.closeDeviceConnection();
        }
        m_cloud.stop();
    }

    /** Pumps the main looper until the condition holds or ms pass */
    public static boolean waitFor(long ms, Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(cond.call())) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /** Builds the activity that the app started last, as the system would */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Class<T> cls) {
        final Intent[] found = new Intent[1];
        waitFor(10000, new Callable<Boolean>() {
            public Boolean call() {
                Intent i;
                while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        if (found[0] == null) {
            throw new AssertionError(cls.getSimpleName() + " was not started");
        }
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** The launcher activity of the manifest, started as the launcher does */
    public static SysLoginActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        return (SysLoginActivity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
    }

    /** Logs in on the login screen and returns the main tabs */
    public static SysTabMainActivity login(SysLoginActivity login, String mobile, String password) {
        ((TextView) login.findViewById(R.id.etUsername)).setText(mobile);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return next(SysTabMainActivity.class);
    }

    /** Waits for an alert dialog showing the message */
    public static boolean dialogSays(final String message) {
        return waitFor(10000, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
                return dlg != null && dlg.isShowing() && message.equals(String.valueOf(shadowOf(dlg).getMessage()));
            }
        });
    }

    /** Clicks the view showing the text in the latest dialog */
    public static void clickInDialog(String text) {
        Dialog dlg = ShadowDialog.getLatestDialog();
        withText(dlg.getWindow().getDecorView(), text).get(0).performClick();
    }

    /** The views under root that show the text */
    public static List<View> withText(View root, String text) {
        List<View> list = new ArrayList<View>();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            list.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                list.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return list;
    }

    /** Waits for a shown dialog of any kind (alert, progress HUD, action sheet) showing the text */
    public static boolean dialogShows(final String text) {
        return waitFor(10000, new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dlg : ShadowDialog.getShownDialogs()) {
                    if (dlg.isShowing() && !withText(dlg.getWindow().getDecorView(), text).isEmpty()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The list row (a child of a ListView) holding the view that shows the text */
    public static View listRow(View root, String text) {
        View row = withText(root, text).get(0);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
