/*
 * Serializable holder for the settings of one regression run: the data type, the regressand,
 * regressor and instrument variable lists, useConstanta, a sample range with its included
 * observation count, regType, the source data columns, a formula string and timeSeriesID labels.
 * It does no checks or computation. Each setter stores its argument as given, and each getter
 * hands back that same reference. Serialization succeeds only if every field value, including
 * Variable and DataType objects, is itself serializable.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;

public class CrossSectionParams implements Serializable {

    private DataType dataType;
    private Variable regressand;
    private ArrayList<Variable> regressors;
    private ArrayList<Variable> instruments;
    private boolean useConstanta;
    /**
     * The range bounds and the observation count are stored independently, and nothing here keeps
     * includedObservations consistent with sampleFrom and sampleTo.
     */
    private int sampleFrom;
    private int sampleTo;
    private int includedObservations;
    private int regType;
    private double[] y;
    private double[][] x;
    /**
     * Column data keyed by String through the project's insertion-ordered Dictionary, with each
     * value one double array.
     */
    private Dictionary<String,double[]> dataSource;
    private String formula;
    private String[] timeSeriesID;

    public Variable getRegressand() {
        return regressand;
    }

    public void setRegressand(Variable regressand) {
        this.regressand = regressand;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public boolean isUseConstanta() {
        return useConstanta;
    }

    public void setUseConstanta(boolean useConstanta) {
        this.useConstanta = useConstanta;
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

    public int getRegType() {
        return regType;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }

    /**
     * Returns the stored list, not a copy, so adding or removing items here changes these params.
     */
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

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public ArrayList<Variable> getInstruments() {
        return instruments;
    }

    public void setInstruments(ArrayList<Variable> instruments) {
        this.instruments = instruments;
    }
}
