/*
 * A service listener that also gets a callback with a time, several numeric arrays and input
 * times, and returns a string.
 */
package com.zentaria.util.interfaces;

public interface CosimListener extends ServiceListener {
    public String cosimCallback(double aTime, double[] aValues, double[] aInputs, double[] aOutputs, double aInTime[]);
}
