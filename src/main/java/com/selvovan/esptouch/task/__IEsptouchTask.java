package com.selvovan.esptouch.task;

import com.selvovan.esptouch.IEsptouchListener;
import com.selvovan.esptouch.IEsptouchResult;

import java.util.List;

/**
 * Defines the interface of the Esptouch task which should be accessed
 * by other layers.
 */
public interface __IEsptouchTask {

	/**
	 * the debug flag, you can change it into <tt>false</tt> when release
	 */
	public static final boolean DEBUG = true;
	/**
	 * interrupt the Esptouch task when user cancel it
	 */
	public void interrupt();

	/**
	 * @return whether the task is cancelled
	 */
	public boolean isCancelled();

	
	/**
	 * set the listener
	 * 
	 * @param listener
	 */
	public void setEsptouchListener(IEsptouchListener listener);
	
	/**
	 * Execute the Esptouch task and return the Esptouch result.
	 * This method will be blocked until the result is received or the
	 * built-in task timeout is achieved.
	 * 
	 * @return the Esptouch result
	 * @throws RuntimeException
	 *             if the method is invoked on UI {@link Thread} or the task is
	 *             executed.
	 */
	IEsptouchResult executeForResult() throws RuntimeException;

	/**
	 * Execute the Esptouch task and return the list of Esptouch result.
	 * This method will be blocked until the result is received.
	 *
	 * @param expectTaskResultCount the limit size of the results
	 * @return the list of Esptouch results
	 * @throws RuntimeException
	 *             if the method is invoked on UI {@link Thread} or the task is
	 *             executed.
	 */
	List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException;

}
