package com.selvovan.esptouch.task;

/**
 * The interface to generate the ByteData queue
 */
public interface IEsptouchGenerator {

	/**
	 * @return the queue
	 */
	byte[][] getDCBytes2();

	/**
	 * @return the queue
	 */
	byte[][] getGCBytes2();
}
