/*
 * Serializable settings holder for time-series work, carrying the variables, a data source, a
 * sample window, lag and selection settings, VAR/VECM and factor options, threshold settings and
 * critical values. Most members are plain getters and setters that store and return values by
 * reference without checks. Four methods derive values: getSelectedEndogenus and
 * getSelectedEndogenusVariables filter the endogenous list by each variable's selected flag,
 * getSelectedExogenus does the same for the exogenous list, and getModel maps the devar and decv
 * codes to one of five Johansen model constants. Ints that are never set stay 0 and object fields
 * stay null.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeSeriesParams implements Serializable{
    /**
     * Numeric codes 1, 2 and 3 for the AIC, SBC and HQC choices.
     */
    public static int SELECTION_AIC = 1;
    public static int SELECTION_SBC = 2;
    public static int SELECTION_HQC = 3;

    private Variable variable;
    private ArrayList<Variable> variables;
    private ArrayList<Variable> regressors;
    private String[] timeSeriesID;
    private Dictionary<String, double[]> dataSource;
    /**
     * Each entry carries a selected flag, which the getSelected methods use to filter this list;
     * getEndogenus returns the whole list.
     */
    private ArrayList<Variable> endogenus;
    /**
     * Same role as endogenus: getExogenus returns every entry, while getSelectedExogenus returns
     * only the names of selected entries.
     */
    private ArrayList<Variable> exogenus;
    private ArrayList<Variable> factorVariables;
    private ArrayList<Variable> thresholdVariables;
    /**
     * Raw numeric critical values, kept apart from critValues (rows of strings) and cvList (a list
     * of strings).
     */
    private double[] critval;
    private List<String[]> critValues;
    private ArrayList<String> cvList;
    /**
     * Integer codes compared against the Constant.DEVAR_TYPE values in getModel; decv and devar
     * together pick the Johansen model.
     */
    private int decv;
    private int devar;
    private int varType;
    private int estim;
    private int favarMethod;
    private int favarOption;
    private int numberOfFactor;
    private int nvec;
    private int modelVECM;
    /**
     * lag and maximumLag are stored independently, and nothing here keeps lag at or below
     * maximumLag.
     */
    private int lag;
    private int maximumLag;
    private int rootIn;
    private int kernel;

    private int selectionType;
    private String formula;

    /**
     * sampleFrom and sampleTo bound the sample window, and nothing here checks that from lies
     * below to.
     */
    private int sampleFrom;
    private int sampleTo;
    /**
     * Stored as given and not derived from sampleFrom and sampleTo in this class.
     */
    private int includedObservations;
    private Variable thresholdIndicator;
    private int thresholdSign;
    private ArrayList<LongrunEquation> longrunEquations;
    private boolean ppAutomatic;
    private boolean adfAutomatic;

    private String thresholdIndicatorFormula;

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

    /**
     * Returns the full list, including unselected entries, unlike getSelectedExogenus.
     */
    public ArrayList<Variable> getExogenus() {
        return exogenus;
    }

    public Variable getVariable() {
        return variable;
    }

    public void setVariable(Variable variable) {
        this.variable = variable;
    }




    public double[] getCritval() {
        return critval;
    }

    public void setCritval(double[] critval) {
        this.critval = critval;
    }
    /**
     * The long-run equations are kept by reference, so the caller's list is the same object.
     */
    public ArrayList<LongrunEquation> getLongrunEquations() {
        return longrunEquations;
    }

    public void setLongrunEquations(ArrayList<LongrunEquation> longrunEquations) {
        this.longrunEquations = longrunEquations;
    }


    public Variable getThresholdIndicator() {
        return thresholdIndicator;
    }

    public void setThresholdIndicator(Variable thresholdIndicator) {
        this.thresholdIndicator = thresholdIndicator;
    }

    public int getThresholdSign() {
        return thresholdSign;
    }

    public void setThresholdSign(int thresholdSign) {
        this.thresholdSign = thresholdSign;
    }


    public List<String[]> getCritValues() {
        return critValues;
    }

    public void setCritValues(List<String[]> critValues) {
        this.critValues = critValues;
    }

    public ArrayList<Variable> getVariables() {
        return variables;
    }

    public void setVariables(ArrayList<Variable> variables) {
        this.variables = variables;
    }

    public ArrayList<String> getCvList() {
        return cvList;
    }

    public void setCvList(ArrayList<String> cvList) {
        this.cvList = cvList;
    }

    public int getDevar() {
        return devar;
    }

    public void setDevar(int devar) {
        this.devar = devar;
    }

    public int getDecv() {
        return decv;
    }

    public void setDecv(int decv) {
        this.decv = decv;
    }

    /**
     * Picks the model from devar first and then decv; any pair not listed keeps the default
     * MODEL_JOHANSEN_1. For example, devar CONSTANT with decv CONSTANT_TREND gives
     * MODEL_JOHANSEN_4, while devar CONSTANT with decv NONE gives MODEL_JOHANSEN_1. The modelVECM
     * field is not consulted.
     */
    public int getModel() {
        int resultModel = Constant.MODEL_JOHANSEN_1;
        int decv = getDecv();
        int devar = getDevar();

        if (devar == Constant.DEVAR_TYPE_NONE) {
            // decv is compared against DEVAR_TYPE constants, so it uses the same code set as
            // devar.
            if (decv == Constant.DEVAR_TYPE_NONE) {
                resultModel = Constant.MODEL_JOHANSEN_1;
            } else if (decv == Constant.DEVAR_TYPE_CONSTANT) {
                resultModel = Constant.MODEL_JOHANSEN_2;
            }

        } else if (devar == Constant.DEVAR_TYPE_CONSTANT) {
            if (decv == Constant.DEVAR_TYPE_CONSTANT) {
                resultModel = Constant.MODEL_JOHANSEN_3;
            } else if (decv == Constant.DEVAR_TYPE_CONSTANT_TREND) {
                resultModel = Constant.MODEL_JOHANSEN_4;
            }
        } else if (devar == Constant.DEVAR_TYPE_CONSTANT_TREND) {
            // Once devar is CONSTANT_TREND, every decv value leads to MODEL_JOHANSEN_5.
            resultModel = Constant.MODEL_JOHANSEN_5;


        }
        return resultModel;
    }

    public int getVarType() {
        return varType;
    }

    public void setVarType(int varType) {
        this.varType = varType;
    }

    public int getEstim() {
        return estim;
    }

    public void setEstim(int estim) {
        this.estim = estim;
    }



    /**
     * Returns null when the list was never set and an empty list when nothing is selected. Names
     * keep list order, so [x selected, y, z selected] gives [x, z].
     */
    public ArrayList<String> getSelectedEndogenus() {
        if(endogenus == null){
            return null;
        }
        ArrayList<String> resultEndogenus = new ArrayList<>();
        for(Variable v : endogenus){
            if(!v.isSelected()){
                continue;
            }
            resultEndogenus.add(v.getName());
        }
        return resultEndogenus;
    }


    public ArrayList<Variable> getSelectedEndogenusVariables() {
        if(endogenus == null){
            return null;
        }
        ArrayList<Variable> resultEndogenus = new ArrayList<>();
        for(Variable v : endogenus){
            if(!v.isSelected()){
                continue;
            }
            // Builds new Variable objects from name and values, so changing flags on the result
            // leaves the stored list alone. A null list gives null, and no selection gives an
            // empty list.
            Variable cv = new Variable(v.getName(), v.getValues());
            resultEndogenus.add(cv);
        }
        return resultEndogenus;
    }


    /**
     * Same filtering as getSelectedEndogenus, applied to the exogenous list.
     */
    public ArrayList<String> getSelectedExogenus() {
        if(exogenus == null){
            return null;
        }
        ArrayList<String> resultExogenus = new ArrayList<>();
        for(Variable v : exogenus){
            if(!v.isSelected()){
                continue;
            }
            resultExogenus.add(v.getName());
        }
        return resultExogenus;
    }

    public void setExogenus(ArrayList<Variable> exogenus) {
        this.exogenus = exogenus;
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

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public ArrayList<Variable> getEndogenus() {
        return endogenus;
    }

    public void setEndogenus(ArrayList<Variable> endogenus) {
        this.endogenus = endogenus;
    }


    public int getLag() {
        return lag;
    }

    public void setLag(int lag) {
        this.lag = lag;
    }


    public int getNumberOfFactor() {
        return numberOfFactor;
    }

    public int getFavarMethod() {
        return favarMethod;
    }

    public void setFavarMethod(int favarMethod) {
        this.favarMethod = favarMethod;
    }

    public int getFavarOption() {
        return favarOption;
    }

    public void setFavarOption(int favarOption) {
        this.favarOption = favarOption;
    }

    public void setNumberOfFactor(int numberOfFactor) {
        this.numberOfFactor = numberOfFactor;
    }

    public int getNvec() {
        return nvec;
    }

    public void setNvec(int nvec) {
        this.nvec = nvec;
    }

    public int getModelVECM() {
        return modelVECM;
    }

    public void setModelVECM(int modelVECM) {
        this.modelVECM = modelVECM;
    }

    public int getMaximumLag() {
        return maximumLag;
    }

    public void setMaximumLag(int maximumLag) {
        this.maximumLag = maximumLag;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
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

    public void setKernel(int kernelType) {
        this.kernel = kernelType;
    }

    public ArrayList<Variable> getThresholdVariables() {
        return thresholdVariables;
    }

    public void setThresholdVariables(ArrayList<Variable> thresholdVariables) {
        this.thresholdVariables = thresholdVariables;
    }

    public ArrayList<Variable> getFactorVariables() {
        return factorVariables;
    }

    public void setFactorVariables(ArrayList<Variable> factorVariables) {
        this.factorVariables = factorVariables;
    }

    public String getThresholdIndicatorFormula() {
        return thresholdIndicatorFormula;
    }

    public void setThresholdIndicatorFormula(String thresholdIndicatorFormula) {
        this.thresholdIndicatorFormula = thresholdIndicatorFormula;
    }



}
