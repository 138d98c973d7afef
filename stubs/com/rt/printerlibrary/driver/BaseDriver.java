package com.rt.printerlibrary.driver;

import com.rt.printerlibrary.enumerate.ConnectStateEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replaces the Rongta printer library's BaseDriver: the thread that drives one connection.
 */
public abstract class BaseDriver extends Thread {

    public abstract ConnectStateEnum getConnectState();

    /** What the stream holds now, without waiting for more. */
    protected byte[] input2byte(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[256];
        while (in.available() > 0) {
            int len = in.read(buff);
            if (len < 0) {
                break;
            }
            out.write(buff, 0, len);
        }
        return out.toByteArray();
    }
}
