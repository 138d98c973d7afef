/*
 * Holds the shared integer codes for printer and scale status messages, command-set types and
 * device types, plus the serial port path for the scale.
 */
package com.jalrara.sunmioutprint.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constant {

    public static final int STATUS_PRINTER_CONNECT = 1001;//打印机连接成功
    public static final int STATUS_SCALE_CONNECT = 1002;//电子秤连接成功
    public static final int STATUS_PRINTER_DISCONNECT = 1003;//打印机断开
    public static final int STATUS_SCALE_DISCONNECT = 1004;//电子秤断开
    public static final int MSG_SCALE_PARSE = 2001;//串口称读书
    public static final int SCALE_BPS_19200 = 19200;

    /**
     * @Description:连接电子秤的开发口, 0:Com, 1:Usb, 2:Bluetooth
     */

    public static final String SCALE_COM_PATH = "/dev/ttysWK3";//串口地址

    /**
     * Identifies which printer command set is in use, ESC or TSC.
     */
    public static final int CMD_TYPE_ESC = 101;
    public static final int CMD_TYPE_TSC = 102;

    public static final int DEVTYPE_PRINTER = 0;
    public static final int DEVTYPE_SCALE = 1;


    /**
     * SOURCE retention means the annotation is dropped at compile time. Its members are implicit
     * static final ints that code can read directly as the scale connection kinds.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnScaleType {
        int Serial_Port = 0;//串口
        int usb_Port = 1;//usb口
        int Bluetooth_Port = 2;//蓝牙口
    }


}
