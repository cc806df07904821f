/*
 * Exposes encoded data as a byte array and as a char array.
 */
package com.selvovan.esptouch.task;

public interface ICodeData {


    byte[] getBytes();

    char[] getU8s();
}
