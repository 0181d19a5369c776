/*
 * Holds the settings of a variance model run: selection codes, backcasting factor, iteration cap,
 * variables, data source, sample range and arch and garch lengths. Apart from the getter and
 * setter pairs, only getSelectedExplanatory does work, filtering the explanatory variables by
 * their selected flag.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * For an instance to serialize, the Variable and Dictionary field types must themselves be
 * serializable, since none of the fields is transient.
 */
public class GarchParams implements Serializable {
    /**
     * Integer codes 1 to 3 for AIC, SBC and HQC; nothing in this class reads them, and they are
     * static but not final.
     */
    public static int SELECTION_AIC = 1;
    public static int SELECTION_SBC = 2;
    public static int SELECTION_HQC = 3;

    private int binaryType;
    private double backCasting;
    private int maxIteration;

    private Variable dependantVariable;
    private ArrayList<Variable> explanatoryVariables;
    private ArrayList<Variable> varianceExogenusVariables;
    private Dictionary<String, double[]> dataSource;

    private int includedObservations;
    private int sampleFrom;
    private int sampleTo;
    private int archLength;
    private int garchLength;

    public GarchParams() {
    }

    public int getBinaryType() {
        return binaryType;
    }

    public void setBinaryType(int binaryType) {
        this.binaryType = binaryType;
    }

    public double getBackCasting() {
        return backCasting;
    }

    public void setBackCasting(double backCasting) {
        this.backCasting = backCasting;
    }

    public int getMaxIteration() {
        return maxIteration;
    }

    public void setMaxIteration(int maxIteration) {
        this.maxIteration = maxIteration;
    }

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

    public Variable getDependantVariable() {
        return dependantVariable;
    }

    public void setDependantVariable(Variable dependantVariable) {
        this.dependantVariable = dependantVariable;
    }

    public void setExplanatoryVariables(ArrayList<Variable> explanatoryVariables) {
        this.explanatoryVariables = explanatoryVariables;
    }

    /**
     * Returns null, not an empty list, when no explanatory list was set; otherwise the names of
     * the selected variables in list order, possibly none.
     */
    public ArrayList<String> getSelectedExplanatory() {
        if (this.explanatoryVariables == null) return null;
        ArrayList<String> explanatory = new ArrayList<>();
        for (Variable variable: explanatoryVariables) {
            if (!variable.isSelected()) continue;
            explanatory.add(variable.getName());
        }
        return explanatory;
    }

    public ArrayList<Variable> getExplanatoryVariables() {
        return this.explanatoryVariables;
    }


    public void setVarianceExogenusVariables(ArrayList<Variable> varianceExogenusVariables) {
        this.varianceExogenusVariables = varianceExogenusVariables;
    }

    public ArrayList<Variable> getVarianceExogenusVariables() {
        return this.varianceExogenusVariables;
    }



    public Dictionary<String, double[]> getDataSource() {
        return dataSource;
    }

    public void setDataSource(Dictionary<String, double[]> dataSource) {
        this.dataSource = dataSource;
    }

    public int getArchLength() {
        return archLength;
    }

    public void setArchLength(int archLength) {
        this.archLength = archLength;
    }

    public int getGarchLength() {
        return garchLength;
    }

    public void setGarchLength(int garchLength) {
        this.garchLength = garchLength;
    }


}
