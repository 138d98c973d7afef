package com.sankuai.hardware.mthwsrvmgrsdk;

/**
 * Stand-in for the Meituan hardware service's weight listener: gets each reading of the built-in
 * scale.
 */
public interface WeightListener {
    void onWeightChange(WeightInfo weightInfo);

    void onError(int errorCode, String msg);
}
