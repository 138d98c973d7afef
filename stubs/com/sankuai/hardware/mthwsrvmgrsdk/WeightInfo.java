package com.sankuai.hardware.mthwsrvmgrsdk;

/**
 * Stand-in for the Meituan hardware service's weight reading: net and tare weight with the scale's
 * flags.
 */
public class WeightInfo {
    private final float netWeight;
    private final float tareWeight;
    private final boolean stable;
    private final boolean overWeight;
    private final boolean zero;
    private final boolean tare;

    public WeightInfo(float netWeight, float tareWeight, boolean stable, boolean overWeight, boolean zero, boolean tare) {
        this.netWeight = netWeight;
        this.tareWeight = tareWeight;
        this.stable = stable;
        this.overWeight = overWeight;
        this.zero = zero;
        this.tare = tare;
    }

    public float getNetWeight() {
        return netWeight;
    }

    public float getTareWeight() {
        return tareWeight;
    }

    public boolean isStable() {
        return stable;
    }

    public boolean isOverWeight() {
        return overWeight;
    }

    public boolean isZero() {
        return zero;
    }

    public boolean isTare() {
        return tare;
    }
}
