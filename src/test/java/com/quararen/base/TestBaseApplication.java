package com.quararen.base;

import com.selvovan.esptouch.EsptouchTask;
import com.selvovan.mn828w.UDP_Socket;

/**
 * The app's own Application, with the settings that point its fixed addresses at this machine
 * (robolectric.properties names it for the tests and the start)
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        AppHelper.ServerArray = new String[] { "localhost" };
        UDP_Socket.dest_addr = "127.0.0.1";
        EsptouchTask.TargetAddr = "127.0.0.1";
        super.onCreate();
    }
}
