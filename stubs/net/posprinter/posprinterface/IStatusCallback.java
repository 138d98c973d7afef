package net.posprinter.posprinterface;

/**
 * Stand-in for the label-printer SDK's status callback.
 */
public interface IStatusCallback {
    void receive(int status);
}
