package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PosInterface;

/**
 * Replaces the Rongta printer library's PosObserver: told of a connection's state (1 connected,
 * 0 disconnected) and of each message read from its device.
 */
public interface PosObserver {
    void posObserverCallback(PosInterface posInterface, int state);

    void posReadMsgCallback(PosInterface posInterface, byte[] msg);
}
