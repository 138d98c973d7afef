package com.sankuai.hardware.mthwsrvmgrsdk;

/**
 * Stand-in for the Meituan hardware service's print callback: told whether each print call reached
 * the built-in printer.
 */
public interface IPrintCallback {
    void onSuccess();

    void onFailure(int code, String msg);

    abstract class Stub implements IPrintCallback {
    }
}
