package com.selvovan.esptouch;

import java.util.List;

/**
 * The interface of Esptouch task, you can invoke {@link #executeForResults(int)} to
 * get task result and can invoke {@link #isCancelled()} to check task status.
 */
public interface IEsptouchTask {

    /**
     * interrupt the Esptouch task when user cancel it.
     */
    void interrupt();

    /**
     * @return whether the task is cancelled
     */
    boolean isCancelled();

	/**
	 * Set task listener
	 * 设置回调监听
	 * 
	 * @param listener
	 */
	void setEsptouchListener(IEsptouchListener listener);
    
    /**
     * Execute the Esptouch task and return the Esptouch result.
     * This method will be blocked until the result is received
     * or the built-in task timeout is achieved.
     * <p/>
     * Note: you can't invoke this method on UI {@link Thread}
     *
     * @return the result of Esptouch task, <tt>null</tt> if the task is interrupted
     * @throws RuntimeException
     *      if the method is invoked on UI {@link Thread} or the task is executed.
     */
    IEsptouchResult executeForResult() throws RuntimeException;
    /**
     * Execute the Esptouch task and return the list of Esptouch result.
     * This method will be blocked until <tt>expectTaskResultCount</tt> of Esptouch
     * results are received or the built-in task timeout is achieved.
     * <p/>
     * Note: you can't invoke this method on UI {@link Thread}
     *
     * @param expectTaskResultCount the expect Esptouch result count
     * @return the list of Esptouch results, <tt>null</tt> if the task is interrupted
     * @throws RuntimeException
     *      if the method is invoked on UI {@link Thread} or the task is executed.
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException;
}
