package com.rt.printerlibrary.posdevice;

import com.rt.printerlibrary.connect.PosInterface;

/**
 * Replaces the Rongta printer library's RTPosDevice: a printer or scale driven over the connection
 * it is given.
 */
public class RTPosDevice {

    private PosInterface posInterface;

    public void setPosInterface(PosInterface posInterface) {
        this.posInterface = posInterface;
    }

    public void connect(Object config) throws Exception {
        posInterface.setConfigObject(config);
        posInterface.connect(config);
    }

    public void disConnect() {
        posInterface.disConnect();
    }

    public void writeMsg(byte[] msg) {
        posInterface.writeMsg(msg);
    }

    public byte[] readMsg() {
        return posInterface.readMsg();
    }
}
