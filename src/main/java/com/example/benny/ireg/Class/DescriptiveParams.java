/*
 * Serializable settings holder for a list of variables, a sample range with its included
 * observation count, an integer groupBy, the source data columns and a group label array. It only
 * stores and returns values. Setters keep the given references, and getters return them unchanged,
 * with no validation of the range or of groupBy against group.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;

public class DescriptiveParams implements Serializable {

    private ArrayList<Variable> variables;
    private int sampleFrom;
    private int sampleTo;
    private int includedObservations;
    private int groupBy;
    private Dictionary<String,double[]> dataSource;
    private String[] group;

    /**
     * Returns the stored list itself, so changes made through it affect these params.
     */
    public ArrayList<Variable> getVariables() {
        return variables;
    }

    public void setVariables(ArrayList<Variable> variables) {
        this.variables = variables;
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

    public Dictionary<String, double[]> getDataSource() {
        return dataSource;
    }

    public void setDataSource(Dictionary<String, double[]> dataSource) {
        this.dataSource = dataSource;
    }

    public int getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(int groupBy) {
        this.groupBy = groupBy;
    }

    public int getIncludedObservations() {
        return includedObservations;
    }

    public void setIncludedObservations(int includedObservations) {
        this.includedObservations = includedObservations;
    }

    public String[] getGroup() {
        return group;
    }

    public void setGroup(String[] group) {
        this.group = group;
    }
}
