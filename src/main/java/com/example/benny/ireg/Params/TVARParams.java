/*
 * Carries the settings of a threshold time-series model as plain fields with getters and setters.
 * The @Override accessors implement what TimeSeriesParams declares, and the rest add the split
 * variable lists, the threshold variable, trimming, trin and breakDate. Nothing is validated or
 * derived except in getEndogenus, which merges the two endogenous lists on every call. Values are
 * stored exactly as handed in, so lists and arrays stay shared with the caller, and a later change
 * on either side is seen by the other.
 */
package com.example.benny.ireg.Params;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;

public class TVARParams extends TimeSeriesParams {
    /**
     * Endogenous variables are kept in two lists that only getEndogenus merges; the exogenous
     * lists below have no merged getter in this class.
     */
    private ArrayList<Variable> endogenusWithEffect;
    private ArrayList<Variable> endogenusWithoutEffect;
    private ArrayList<Variable> exogenusWithEffect;
    private ArrayList<Variable> exogenusWithoutEffect;
    private Variable thresholdVariable;
    private String[] timeSeriesID;
    /**
     * Keyed by String with double[] values; getDataSource returns this same instance, so edits
     * made through it change these parameters.
     */
    private Dictionary<String, double[]> dataSource;
    /**
     * No ordering between sampleFrom and sampleTo is enforced here; each bound is stored as given.
     */
    private int sampleFrom;
    private int sampleTo;
    private int lag;
    private int trimming;
    private int breakDate;
    private String formula;
    private String thresholdIndicatorFormula;
    private Variable thresholdIndicator;
    /**
     * Set independently of the sample bounds; nothing here recomputes it when sampleFrom or
     * sampleTo change.
     */
    private int includedObservations;
    private double trin;

    @Override
    public int getSampleFrom() {
        return sampleFrom;
    }

    @Override
    public void setSampleFrom(int sampleFrom) {
        this.sampleFrom = sampleFrom;
    }

    @Override
    public int getSampleTo() {
        return sampleTo;
    }

    @Override
    public void setSampleTo(int sampleTo) {
        this.sampleTo = sampleTo;
    }

    @Override
    public int getIncludedObservations() {
        return includedObservations;
    }

    @Override
    public void setIncludedObservations(int includedObservations) {
        this.includedObservations = includedObservations;
    }

    public ArrayList<Variable> getEndogenusWithEffect() {
        return endogenusWithEffect;
    }

    public void setEndogenusWithEffect(ArrayList<Variable> endogenusWithEffect) {
        this.endogenusWithEffect = endogenusWithEffect;
    }

    public ArrayList<Variable> getEndogenusWithoutEffect() {
        return endogenusWithoutEffect;
    }

    public void setEndogenusWithoutEffect(ArrayList<Variable> endogenusWithoutEffect) {
        this.endogenusWithoutEffect = endogenusWithoutEffect;
    }

    @Override
    public ArrayList<Variable> getEndogenus() {
        // Builds a new combination on each call, passing the without-effect list first and the
        // with-effect list second, so Helper.combineVariables receives them in that order.
        return Helper.combineVariables(getEndogenusWithoutEffect(), getEndogenusWithEffect());
    }

    public ArrayList<Variable> getExogenusWithEffect() {
        return exogenusWithEffect;
    }

    public void setExogenusWithEffect(ArrayList<Variable> exogenusWithEffect) {
        this.exogenusWithEffect = exogenusWithEffect;
    }

    public ArrayList<Variable> getExogenusWithoutEffect() {
        return exogenusWithoutEffect;
    }

    public void setExogenusWithoutEffect(ArrayList<Variable> exogenusWithoutEffect) {
        this.exogenusWithoutEffect = exogenusWithoutEffect;
    }

    public Variable getThresholdVariable() {
        return thresholdVariable;
    }

    public void setThresholdVariable(Variable thresholdVariable) {
        this.thresholdVariable = thresholdVariable;
    }

    @Override
    public Variable getThresholdIndicator() {
        return thresholdIndicator;
    }

    @Override
    public void setThresholdIndicator(Variable thresholdIndicator) {
        this.thresholdIndicator = thresholdIndicator;
    }

    @Override
    public String[] getTimeSeriesID() {
        return timeSeriesID;
    }

    @Override
    public void setTimeSeriesID(String[] timeSeriesID) {
        this.timeSeriesID = timeSeriesID;
    }

    @Override
    public Dictionary<String, double[]> getDataSource() {
        return dataSource;
    }

    @Override
    public void setDataSource(Dictionary<String, double[]> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getFormula() {
        return formula;
    }

    @Override
    public void setFormula(String formula) {
        this.formula = formula;
    }

    @Override
    public String getThresholdIndicatorFormula() {
        return thresholdIndicatorFormula;
    }

    @Override
    public void setThresholdIndicatorFormula(String thresholdIndicatorFormula) {
        this.thresholdIndicatorFormula = thresholdIndicatorFormula;
    }

    @Override
    public int getLag() {
        return lag;
    }

    @Override
    public void setLag(int lag) {
        this.lag = lag;
    }

    public int getTrimming() {
        return trimming;
    }

    public double getTrin() {
        return trin;
    }

    public void setTrin(double trin) {
        this.trin = trin;
    }

    public int getBreakDate() {
        return breakDate;
    }

    public void setBreakDate(int breakDate) {
        this.breakDate = breakDate;
    }

    public void setTrimming(int trimming) {
        this.trimming = trimming;
    }
}
