package net.posprinter;

/**
 * Stand-in for the label-printer SDK's connection to one printer.
 */
public interface IDeviceConnection {
    void connect(String address, IConnectListener listener);

    void close();

    boolean isConnected();

    void sendData(byte[] data);
}
