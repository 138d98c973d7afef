package com.rt.printerlibrary.connect;

import com.rt.printerlibrary.bean.SerialPortConfigBean;
import com.rt.printerlibrary.driver.serialport.ComDriver;

/**
 * Replaces the Rongta printer library's SerialPortInterface: a serial-port connection, run by a
 * ComDriver on its own thread.
 */
public class SerialPortInterface extends PosInterface {

    private ComDriver driver;

    @Override
    public void connect(Object config) {
        driver = new ComDriver(this, (SerialPortConfigBean) config);
        driver.start();
    }

    @Override
    public void disConnect() {
        if (driver != null) {
            driver.close();
        }
    }

    @Override
    public void writeMsg(byte[] msg) {
        if (driver != null) {
            driver.writeASync(msg);
        }
    }

    @Override
    public byte[] readMsg() {
        return driver != null ? driver.readMsg() : null;
    }
}
