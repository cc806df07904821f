package com.selvovan.esptouch;

import java.net.InetAddress;

/**
 * The outcome for one device. Check isSuc before using getInetAddress, which is null on failure.
 */
public interface IEsptouchResult {
    /**
     * @return whether the Esptouch is cancelled
     */
    boolean isCancelled();

    /**
     * @return the bssid of the ap
     */
    String getBssid();
    

    /**
     * @return the InetAddress of device
     * return null when isSuc() == false
     */
    InetAddress getInetAddress();

    /**
     * @return whether the task is executed successfully or not.
     */
    boolean isSuc();
}
