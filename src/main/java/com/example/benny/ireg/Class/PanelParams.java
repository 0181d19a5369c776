/*
 * Serializable settings for a panel regression. They cover the dependent variable, three lists of
 * candidate slope variables (common, cross-section and time-series), the cross-section and
 * time-series ID arrays, a data dictionary, effect codes and a sample range. Each variable in the
 * slope lists carries its own selected flag. Most members store and return fields as given. The
 * getSelected methods reduce a list to its selected entries in list order, and the distinct-ID
 * getters pass the ID arrays through Helper.DISTINCT.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;

public class PanelParams implements Serializable
{
	private ArrayList<Variable> commonSlope;
	private ArrayList<Variable> crossSectionSlope;
	private ArrayList<Variable> timeSeriesSlope;
	private int effectType;
	
	private String[] timeSeriesID;
	private String[] crossSectionID;
	
	private Dictionary<String, double[]> dataSource;

    private int includedObservations;
    private int sampleFrom;
    private int sampleTo;
    private Variable dependantVariable;

    private int csEffect;
    private int tsEffect;

    public int getCsEffect()
    {
        return csEffect;
    }

    public void setCsEffect(int csEffect)
    {
        this.csEffect = csEffect;
    }

    public int getTsEffect()
    {
        return tsEffect;
    }

    public void setTsEffect(int tsEffect)
    {
        this.tsEffect = tsEffect;
    }

    /**
     * Counted from the length of the dependent variable's value array, so a dependent variable
     * must be set before this is called; a variable with 120 values gives 120.
     */
    public int getIncludedObservations() {
        return dependantVariable.getValues().length;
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

    public ArrayList<Variable> getCrossSectionSlope() {
        return crossSectionSlope;
    }

    public Variable getDependantVariable() {
        return dependantVariable;
    }

    public void setDependantVariable(Variable dependantVariable)
    {
        this.dependantVariable = dependantVariable;
    }

    /**
     * Takes the first selected variable in list order and stops there. If no variable is selected,
     * the previous dependent variable stays unchanged.
     */
    public void setDependantVariable(ArrayList<Variable> variables) {
        for (Variable variable : variables)
        {
            if (variable.isSelected())
            {
                this.dependantVariable = variable;
                break;
            }
        }
    }

    /**
     * Returns the names of the selected common-slope variables in list order.
     */
    public ArrayList<String> getSelectedCommonSlope()
    {
        // A null list gives null rather than an empty list, so callers can tell "no list" apart
        // from "nothing selected".
        if (commonSlope == null)
            return null;

        ArrayList<String> res = new ArrayList<>();

        for (Variable variable : commonSlope)
        {
            if (variable.isSelected())
                res.add(variable.getName());
        }

        return res;
    }

    /**
     * Same null and order rules as getSelectedCommonSlope, but this returns Variable objects.
     */
    public ArrayList<Variable> getSelectedCommonSlopeVariables()
    {
        if (commonSlope == null)
            return null;

        ArrayList<Variable> res = new ArrayList<>();

        for (Variable variable : commonSlope)
        {
            // Builds a new Variable from each selected entry's name and values instead of
            // returning the entries held in commonSlope.
            if (variable.isSelected())
                res.add(new Variable(variable.getName(), variable.getValues()));
        }

        return res;
    }

    /**
     * Returns null for a missing list; otherwise returns the names of the selected cross-section
     * variables in list order.
     */
    public ArrayList<String> getSelectedCrossSectionSlope()
    {
        if (crossSectionSlope == null)
            return null;

        ArrayList<String> res = new ArrayList<>();

        for (Variable variable : crossSectionSlope)
        {
            if (variable.isSelected())
                res.add(variable.getName());
        }

        return res;
    }

    public void setCrossSectionSlope(ArrayList<Variable> crossSectionSlope) {
        this.crossSectionSlope = crossSectionSlope;
    }

    public String[] getTimeSeriesID()
	{
		return timeSeriesID;
	}

    /**
     * Passes the stored array through Helper.DISTINCT and leaves the stored array as it was set.
     */
    public String[] getDistinctTimeSeriesID()
    {
        return Helper.DISTINCT(timeSeriesID);
    }

	public void setTimeSeriesID(String[] timeSeriesID)
	{
		this.timeSeriesID = timeSeriesID;
	}

	public String[] getCrossSectionID()
	{
		return crossSectionID;
	}

    /**
     * Passes the stored cross-section array through Helper.DISTINCT and does not replace the
     * stored field.
     */
    public String[] getDistinctCrossSectionID()
    {
        return Helper.DISTINCT(crossSectionID);
    }

	public void setCrossSectionID(String[] crossSectionID)
	{
		this.crossSectionID = crossSectionID;
	}

	public Dictionary<String, double[]> getDataSource() {
		return dataSource;
	}

	public void setDataSource(Dictionary<String, double[]> dataSource)
	{
		this.dataSource = dataSource;
	}

	public ArrayList<Variable> getCommonSlope() {
		return commonSlope;
	}

	public void setCommonSlope(ArrayList<Variable> commonSlope) {
		this.commonSlope = commonSlope;
	}

	public ArrayList<Variable> getTimeSeriesSlope() {
		return timeSeriesSlope;
	}

    /**
     * Returns null for a missing list; otherwise returns the names of the selected time-series
     * variables in list order.
     */
    public ArrayList<String> getSelectedTimeSeriesSlope()
    {
        if (timeSeriesSlope == null)
            return null;

        ArrayList<String> res = new ArrayList<>();

        for (Variable variable : timeSeriesSlope)
        {
            if (variable.isSelected())
                res.add(variable.getName());
        }

        return res;
    }

	public void setTimeSeriesSlope(ArrayList<Variable> timeSeriesSlope) {
		this.timeSeriesSlope = timeSeriesSlope;
	}

	public int getEffectType()
	{
		return effectType;
	}

	public void setEffectType(int effectType)
	{
		this.effectType = effectType;
	}
}
