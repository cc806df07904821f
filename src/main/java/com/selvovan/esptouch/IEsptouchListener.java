package com.selvovan.esptouch;

/**
 * Called once for each Esptouch result as it is added.
 */
public interface IEsptouchListener {
    /**
     * Invoke when one Esptouch result is added.
     * 回调执行结果
     */
    void onEsptouchResultAdded(final IEsptouchResult result);

}
