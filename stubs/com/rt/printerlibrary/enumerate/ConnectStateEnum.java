package com.rt.printerlibrary.enumerate;

/**
 * Replaces the Rongta printer library's ConnectStateEnum.
 */
public enum ConnectStateEnum {
    NoConnect,
    Connected
}
