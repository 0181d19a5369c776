/*
 * Holds two double arrays behind getters and setters, and the setters store the array reference
 * they are given. Unlike every other class in this package, it is not Serializable.
 */
package com.example.benny.ireg.Matrix;

public class Varstability {
    private double[][] belowThreshold;
    private double[][] aboveThreshold;

    public double[][] getBelowThreshold() {
        return belowThreshold;
    }

    public void setBelowThreshold(double[][] belowThreshold) {
        this.belowThreshold = belowThreshold;
    }

    public double[][] getAboveThreshold() {
        return aboveThreshold;
    }

    public void setAboveThreshold(double[][] aboveThreshold) {
        this.aboveThreshold = aboveThreshold;
    }
}
