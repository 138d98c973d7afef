package com.rt.printerlibrary.bean;

/**
 * Replaces the Rongta printer library's ScaleBean: one parsed scale frame.
 */
public class ScaleBean {
    private boolean plus;
    private int weight;
    private int tareWeight;
    private int underLoad;
    private int overLoad;
    private int stableSign;
    private int zeroSign;
    private int dotNumbers;
    private int tareWeightType;

    public void InitScaleBean() {
        plus = true;
        weight = 0;
        tareWeight = 0;
        underLoad = 0;
        overLoad = 0;
        stableSign = 0;
        zeroSign = 0;
        dotNumbers = 0;
        tareWeightType = 0;
    }

    public boolean isPlus() {
        return plus;
    }

    public void setPlus(boolean plus) {
        this.plus = plus;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setTareWeight(int tareWeight) {
        this.tareWeight = tareWeight;
    }

    public void setUnderLoad(int underLoad) {
        this.underLoad = underLoad;
    }

    public int getOverLoad() {
        return overLoad;
    }

    public void setOverLoad(int overLoad) {
        this.overLoad = overLoad;
    }

    public int getStableSign() {
        return stableSign;
    }

    public void setStableSign(int stableSign) {
        this.stableSign = stableSign;
    }

    public void setZeroSign(int zeroSign) {
        this.zeroSign = zeroSign;
    }

    public int getDotNumbers() {
        return dotNumbers;
    }

    public void setDotNumbers(int dotNumbers) {
        this.dotNumbers = dotNumbers;
    }

    public void setTareWeightType(int tareWeightType) {
        this.tareWeightType = tareWeightType;
    }

    public static class ProgramBean {
        private String crc;

        public String getCrc() {
            return crc;
        }

        public void setCrc(String crc) {
            this.crc = crc;
        }
    }
}
