package com.rt.printerlibrary.connect;

import android.util.Log;

import com.rt.printerlibrary.observer.PosObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.utils.FuncUtils;

import standin.Readings;

/**
 * Replaces the Rongta printer library's PosInterface: one connection to a printer or scale, which
 * reports its state and what it reads to the PrinterObserverManager's observers. A connected scale
 * sends the frames of the file that the system property rongta.scale.frames names, one frame a line
 * in hex; what a device is told goes to Android's log (tag RTDevice) in hex.
 */
public abstract class PosInterface {

    private Object configObject;
    private Thread frames;

    public void setConfigObject(Object configObject) {
        this.configObject = configObject;
    }

    public Object getConfigObject() {
        return configObject;
    }

    public abstract void connect(Object config) throws Exception;

    public abstract void disConnect();

    public void writeMsg(byte[] msg) {
        Log.i("RTDevice", configObject + " <- " + FuncUtils.ByteArrToHex(msg));
    }

    public abstract byte[] readMsg();

    protected void notifyState(int state) {
        if (state == 0 && frames != null) {
            frames.interrupt();
            frames = null;
        }
        for (PosObserver observer : PrinterObserverManager.getInstance().getObservers()) {
            observer.posObserverCallback(this, state);
        }
    }

    protected void startScaleFrames() {
        frames = Readings.play("rongta.scale.frames", line -> {
            byte[] frame = FuncUtils.HexToByteArr(line);
            for (PosObserver observer : PrinterObserverManager.getInstance().getObservers()) {
                observer.posReadMsgCallback(this, frame);
            }
        });
    }
}
