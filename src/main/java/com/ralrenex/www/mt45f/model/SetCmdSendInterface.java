/*
 * Contract for sending a command byte array with its length; may throw InterruptedException.
 */
package com.ralrenex.www.mt45f.model;

public interface SetCmdSendInterface  {

    void sendSetCmd(byte[] WriteBytes, int WriteBytes_Length) throws InterruptedException;
}
