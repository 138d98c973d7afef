package com.neostra.electronic;

/**
 * Stand-in for the Neostra serial scale's reading callback.
 */
public interface ElectronicCallback {
    void electronicStatus(String weight, String statusPlus);
}
