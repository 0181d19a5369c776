/*
 * Serializable settings bag for a unit root run: the series under test, optional regressors, a
 * data source keyed by name, a sample window, and integer codes for root, kernel, bandwidth method
 * and a fixed value. Every field is read and written only through plain getters and setters with
 * no validation, so callers must set consistent values before use. Unset ints stay 0 and object
 * fields stay null.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;

public class UnitRootParams implements Serializable {
    private Variable variable;
    private ArrayList<Variable> regressors;
    private Dictionary<String, double[]> dataSource;
    private int sampleFrom;
    private int sampleTo;
    private int fixedAt;
    private int rootIn;
    private int kernel;
    private int bandwidthMethod;
    /**
     * Stored separately from sampleFrom and sampleTo; nothing here derives one from the other, so
     * callers must keep them in step.
     */
    private int includedObservations;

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

    public Variable getVariable() {
        return variable;
    }

    public void setVariable(Variable variable) {
        this.variable = variable;
    }

    public ArrayList<Variable> getRegressors() {
        return regressors;
    }

    public void setRegressors(ArrayList<Variable> regressors) {
        this.regressors = regressors;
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

    public int getIncludedObservations() {
        return includedObservations;
    }

    public void setIncludedObservations(int includedObservations) {
        this.includedObservations = includedObservations;
    }
}
