package com.rt.printerlibrary.bean;

import java.io.File;

/**
 * Replaces the Rongta printer library's SerialPortConfigBean: the serial device file and its speed.
 */
public class SerialPortConfigBean {
    private final File file;
    private final int baudrate;

    public SerialPortConfigBean(File file, int baudrate) {
        this.file = file;
        this.baudrate = baudrate;
    }

    public File getFile() {
        return file;
    }

    public int getBaudrate() {
        return baudrate;
    }

    @Override
    public String toString() {
        return "serial " + file + " " + baudrate;
    }
}
