package com.sunmi.scalelibrary;

/**
 * Stand-in for Sunmi's scale-service result callback: the readings of the terminal's scale.
 */
public interface ScaleResult {
    void getResult(int net, int tare, boolean isStable);

    void getPrice(int net, int tare, int unit, String unitPrice, String totalPrice, boolean isStable, boolean isLightWeight);

    void getStatus(boolean isLightWeight, boolean overload, boolean clearZeroErr, boolean calibrationErr);
}
