/*
 * Holds the settings for one stationarity-style run as a serializable bean: the regressand, the
 * regressors, the sample range, the data source, lag and selection options, critical values and
 * kernel options. Each field is written and read only through its own setter and getter. Nothing
 * here validates, derives or links values, so callers must keep them consistent with one another.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StationaryParams implements Serializable
{
    private Variable regressand;
    private ArrayList<Variable> regressors;
    private int sampleFrom;
    private int sampleTo;
    /**
     * Stored as a plain int code; nothing in this class checks or interprets its value.
     */
    private int selectionType;
    /**
     * Kept apart from sampleFrom and sampleTo and not computed from them, so callers set it
     * themselves.
     */
    private int includedObservations;
    private Dictionary<String, double[]> dataSource;
    private int lagmax;
    private int rootIn;
    /**
     * A flat numeric array, distinct from critValues below, which holds nested lists of string
     * arrays.
     */
    private double[] critval;
    private List<List<String[]>> critValues;
    private int kernel;
    private int bandwidthMethod;

    /**
     * Plain int with no check against lagmax or any other field.
     */
    private int fixedAt;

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

    public Variable getRegressand() {
        return regressand;
    }

    public void setRegressand(Variable regressand) {
        this.regressand = regressand;
    }

    public ArrayList<Variable> getRegressors() {
        return regressors;
    }

    public void setRegressors(ArrayList<Variable> regressors) {
        this.regressors = regressors;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
    }

    public int getLagmax() {
        return lagmax;
    }

    public void setLagmax(int lagmax) {
        this.lagmax = lagmax;
    }

    public double[] getCritval() {
        return critval;
    }

    public void setCritval(double[] critval) {
        this.critval = critval;
    }

    public List<List<String[]>> getCritValues() {
        return critValues;
    }

    public void setCritValues(List<List<String[]>> critValues) {
        this.critValues = critValues;
    }

    public Dictionary<String, double[]> getDataSource() {
        return dataSource;
    }

    public void setDataSource(Dictionary<String, double[]> dataSource) {
        this.dataSource = dataSource;
    }

    public int getRootIn() {
        return rootIn;
    }

    public void setRootIn(int rootIn) {
        this.rootIn = rootIn;
    }

    public int getKernel() {
        return kernel;
    }

    public void setKernel(int kernel) {
        this.kernel = kernel;
    }

    public int getBandwidthMethod() {
        return bandwidthMethod;
    }

    public void setBandwidthMethod(int bandwidthMethod) {
        this.bandwidthMethod = bandwidthMethod;
    }

    public int getFixedAt() {
        return fixedAt;
    }

    public void setFixedAt(int fixedAt) {
        this.fixedAt = fixedAt;
    }
}
