/*
 * Serializable settings holder for a threshold regression: the regressand, the regressors and
 * split regressors, the threshold indicator, the data type, a sample window and a data source
 * keyed by name. It does no checking or derivation, and each getter returns exactly what the
 * matching setter stored. Lists and arrays are kept by reference, so changes the caller makes
 * after setting them stay visible here. Fields that are never set stay null, or 0 for the int
 * fields.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;

public class ThresholdParams implements Serializable {
    private DataType dataType;
    private Variable regressand;
    private int sampleFrom;
    private int sampleTo;
    /**
     * Not computed from sampleFrom and sampleTo here, so the caller must set it to match them.
     */
    private int includedObservations;
    private ArrayList<Variable> regressors;
    private String[] timeSeriesID;
    /**
     * Columns of values keyed by string, shared with whoever built the map.
     */
    private Dictionary<String, double[]> dataSource;
    private ArrayList<Variable> splitRegressors;
    private Variable thresholdIndicator;

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }


    public Variable getRegressand() {
        return regressand;
    }

    public void setRegressand(Variable regressand) {
        this.regressand = regressand;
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

    public int getIncludedObservations() {
        return includedObservations;
    }

    public void setIncludedObservations(int includedObservations) {
        this.includedObservations = includedObservations;
    }


    public ArrayList<Variable> getRegressors() {
        return regressors;
    }

    public void setRegressors(ArrayList<Variable> regressors) {
        this.regressors = regressors;
    }

    public String[] getTimeSeriesID() {
        return timeSeriesID;
    }

    public void setTimeSeriesID(String[] timeSeriesID) {
        this.timeSeriesID = timeSeriesID;
    }

    public Dictionary<String, double[]> getDataSource() {
        return dataSource;
    }

    public void setDataSource(Dictionary<String, double[]> dataSource) {
        this.dataSource = dataSource;
    }

    public ArrayList<Variable> getSplitRegressors() {
        return splitRegressors;
    }

    public void setSplitRegressors(ArrayList<Variable> splitRegressors) {
        this.splitRegressors = splitRegressors;
    }

    public Variable getThresholdIndicator() {
        return thresholdIndicator;
    }

    public void setThresholdIndicator(Variable thresholdIndicator) {
        this.thresholdIndicator = thresholdIndicator;
    }
}
