/*
 * Mutable, serializable holder for a time series ID, its data, a sample range, the regressand and
 * regressors, and lag and break settings, each with a plain getter and setter. Setters store the
 * given references without copying, so later changes to a list or dictionary show through here.
 * Serializing succeeds only if the Dictionary, the Variable objects and the list contents are
 * serializable too.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;

public class CointegrationBreakpointParams implements Serializable{

    private String timeSeriesID;
    /**
     * Maps a string key to an array of doubles; this class only stores it.
     */
    private Dictionary<String,double[]> dataSource;
    /**
     * Int fields read 0 until their setters are called, and object fields read null.
     */
    private int sampleFrom;
    private int sampleTo;
    private int includedObservations;
    private Variable regressand;
    private ArrayList<Variable> regressors;
    private int maximumLag;
    private int breakSpecification;
    private int optimumLag;

    public int getIncludedObservations() {
        return includedObservations;
    }

    public void setIncludedObservations(int includedObservations) {
        this.includedObservations = includedObservations;
    }

    public int getSampleFrom() {
        return sampleFrom;
    }

    public void setSampleFrom(int sampleFrom) {
        this.sampleFrom = sampleFrom;
    }

    public int getSampleTo() {
        return sampleTo;
    }

    public void setSampleTo(int sampleTo) {
        this.sampleTo = sampleTo;
    }

    public Variable getRegressand() {
        return regressand;
    }

    public void setRegressand(Variable regressand) {
        this.regressand = regressand;
    }

    /**
     * Returns the stored list itself, so edits through it change this object.
     */
    public ArrayList<Variable> getRegressors() {
        return regressors;
    }

    public void setRegressors(ArrayList<Variable> regressors) {
        this.regressors = regressors;
    }

    public String getTimeSeriesID() {
        return timeSeriesID;
    }

    public void setTimeSeriesID(String timeSeriesID) {
        this.timeSeriesID = timeSeriesID;
    }

    public Dictionary<String, double[]> getDataSource() {
        return dataSource;
    }

    public void setDataSource(Dictionary<String, double[]> dataSource) {
        this.dataSource = dataSource;
    }

    public int getMaximumLag() {
        return maximumLag;
    }

    public void setMaximumLag(int maximumLag) {
        this.maximumLag = maximumLag;
    }

    public int getBreakSpecification() {
        return breakSpecification;
    }

    public void setBreakSpecification(int breakSpecification) {
        this.breakSpecification = breakSpecification;
    }

    public int getOptimumLag() {
        return optimumLag;
    }

    public void setOptimumLag(int optimumLag) {
        this.optimumLag = optimumLag;
    }

}
