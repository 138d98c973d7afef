package net.posprinter;

/**
 * Stand-in for the label-printer SDK's connection listener: code 1 connected, 2 failed.
 */
public interface IConnectListener {
    void onStatus(int code, String connInfo, String msg);
}
