package com.quararen.smartdoor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quararen.base.AppHelper;
import com.quararen.view.SysLoginActivity;

import org.junit.Test;

import standin.DoorController;
import standin.P2PRelay;

/**
 * The start (README): mvn -B -q test -Dtest=AppStart [-Dlogin=mobile:password]
 * starts the stand-ins, runs the app from its manifest and prints what the screen shows.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        DoorController door = DoorController.start();
        P2PRelay relay = P2PRelay.start();
        try {
            System.out.println("cloud stand-in: http://" + AppHelper.ServerIp);
            SysLoginActivity login = launch();
            print(login);
            String account = System.getProperty("login", "");
            if (account.contains(":")) {
                Activity main = login(login, account.split(":")[0], account.split(":", 2)[1]);
                waitFor(15000, () -> !AppTestBase.withText(main.getWindow().getDecorView(), "设备连接成功").isEmpty());
                print(main);
            }
        } finally {
            if (AppHelper.MyDeviceHelper != null) {
                AppHelper.MyDeviceHelper.closeDeviceConnection();
            }
            relay.stop();
            door.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " [" + activity.getTitle() + "]");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
