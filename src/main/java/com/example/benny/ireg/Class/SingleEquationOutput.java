/*
 * Collects the results of one single-equation estimation, or of one post-estimation test, into a
 * serializable holder that callers read back through getters. The estimation constructors (OLS,
 * OLSWhite, OLSNewey, WLS, IVLS) copy coefficients, fit statistics, sample bounds and the y and x
 * data out of a finished estimator. The test constructors keep only a header string, a nested
 * output dictionary and a posttest type. getSummary rebuilds a name-to-string dictionary of the
 * scalar statistics on every call, while getChisquaredSummary builds its rows once and caches
 * them. The stored posttest type decides whether those chi-squared rows are filled.
 */
package com.example.benny.ireg.Class;

import com.example.benny.ireg.IVLS.IVLS;
import com.example.benny.ireg.OLS.OLS;
import com.example.benny.ireg.OLS.OLSNewey;
import com.example.benny.ireg.OLS.OLSSerialCorrelation;
import com.example.benny.ireg.OLS.OLSTestHeteroArch;
import com.example.benny.ireg.OLS.OLSTestHeteroBPG;
import com.example.benny.ireg.OLS.OLSTestHeteroGlejser;
import com.example.benny.ireg.OLS.OLSTestHeteroHarvey;
import com.example.benny.ireg.OLS.OLSTestHeteroWhite;
import com.example.benny.ireg.OLS.OLSWhite;
import com.example.benny.ireg.WLS.WLS;
import com.example.benny.ireg.WLS.WLSTestBGCorrelation;
import com.example.benny.ireg.WLS.WLSTestHeteroArch;
import com.example.benny.ireg.WLS.WLSTestHeteroBPG;
import com.example.benny.ireg.WLS.WLSTestHeteroWhite;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing an instance needs every non-null field's runtime type, such as Dictionary, Variable
 * and CrossSectionParams, to be serializable too, or writeObject throws NotSerializableException.
 */
public class SingleEquationOutput implements Serializable
{
    /**
     * Set only by the test constructors or setHeaderInfo, so it stays null for objects built from
     * an estimator.
     */
    private String headerInfo;
    /**
     * Stored as handed over by the estimator or test. The OLSWhite and OLSNewey constructors never
     * set it, so it is null for those objects.
     */
    private Dictionary<String, Dictionary<String, String>> output;
    private String Method;

    private int sampleFrom;
    private int sampleTo;
    private String dependantVariable;
    /**
     * Names passed into an estimation constructor, exposed through getRegressorsChecked. This is a
     * separate field from the Variable list in regressors below.
     */
    private String[] Regressors;
    private String formula;
    private ArrayList<Variable> regressors;
    private double [] Coefficients;
    private double[] StandardErrors;
    private double [] Tratio;
    /**
     * Boxed Double, so single entries can be null, unlike the primitive arrays beside it.
     */
    private Double [] Probs;
    private double RSS;
    private double Variance;
    private double TSS;
    private double ESS;
    private double RSquared;
    private double AdjRSquared;
    private double FStat;
    private double Prob;
    /**
     * No constructor sets this, so it stays null until setProbChisquare is called. While null, the
     * chi-squared summary prints "#NUM!" for it.
     */
    private Double probChisquare;
    private int NOBS;
    private int NCOEF;
    private int DF;
    private double LogLikelihood;
    private double AkaikeInfoCrite;
    private double SchwarzCriterion;
    private double HannanQuinnCriter;
    private double DurbinWatson;
    /**
     * Only written through setfStatChisquare; otherwise it keeps the default 0.0.
     */
    private double fStatChisquare;

    /**
     * Cache behind getChisquaredSummary; null means the rows have not been built yet.
     */
    private ArrayList<String> harveySummary;
    private String [] timeSeriesID;
    private Dictionary<String, double[]> dataSource;
    /**
     * Decides in getChisquaredSummary whether the four chi-squared rows are produced; OLS and
     * SerialCorrelation suppress them.
     */
    private PosttestType posttestType;
    /**
     * Only the IVLS constructor fills this; it is null for every other object.
     */
    private ArrayList<Variable> instruments;

    /**
     * Replaced by a fresh dictionary on each getSummary call.
     */
    private Dictionary<String, String> summary;

    private CrossSectionParams params;

    /**
     * No setters exist; only the estimation constructors assign y and x, so they are null for test
     * objects.
     */
    private double [] y;
    private double [][] x;

    //OLS
    public SingleEquationOutput(String dependantVariable, String [] regressorNames, OLS ols)
    {
        // Every estimation constructor starts the same way: it records the names the caller
        // supplied before copying the estimator's own results.
        setDependantVariable(dependantVariable);
        setRegressorsChecked(regressorNames);

        setCoefficients(ols.Coefficient());
        setStandardErrors(ols.StandardErrors());
        setTratio(ols.TRatio());
        setProbs(ols.ProbValues());
        setRSS(ols.RSS());
        setVariance(ols.Variance());
        setTSS(ols.TSS());
        setESS(ols.ESS());
        setRSquared(ols.RSquared());
        setAdjRSquared(ols.AdjRSquared());
        setFStat(ols.FStat());
        setProb(ols.Prob());
        setNOBS(ols.NOBS());
        setNCOEF(ols.NCOEF());
        setDF(ols.DF());

        setLogLikelihood(ols.LogLikelyhood());
        setAkaikeInfoCrite(ols.AkaikeInfoCrite());
        setSchwarzCriterion(ols.SchwarzCriterion());
        setHannanQuinnCriter(ols.HannanQuinnCriter());
        setDurbinWatson(ols.DurbinWatson());
        setMethod(ols.getMethod());

        // Assigned directly rather than through the setter. OLS here makes getChisquaredSummary
        // return an empty list for this object.
        posttestType = PosttestType.OLS;
        setOutput(ols.getOutput());
        setRegressors(ols.getRegressors());
        setTimeSeriesID(ols.getTimeSeriesID());
        setDataSource(ols.getDataSource());
        setParams(ols.getParams());
        setSampleFrom(ols.getSampleFrom());
        setSampleTo(ols.getSampleTo());

        // The estimator's arrays are kept by reference, so the observed data travel with the
        // result.
        y = ols.getY();
        x = ols.getX();
    }
    //OLSWhite
    public SingleEquationOutput(String dependantVariable, String [] regressorNames, OLSWhite ols)
    {
        setDependantVariable(dependantVariable);
        setRegressorsChecked(regressorNames);

        setCoefficients(ols.CoefficientValues());
        setStandardErrors(ols.StandardErrors());
        setTratio(ols.TRatio());
        setProbs(ols.ProbValues());
        setRSS(ols.RSS());
        setVariance(ols.Variance());
        setTSS(ols.TSS());
        setESS(ols.ESS());
        setRSquared(ols.RSquared());
        setAdjRSquared(ols.AdjRSquared());
        setFStat(ols.FStat());
        setProb(ols.Prob());
        setNOBS(ols.NOBS());
        setNCOEF(ols.NCOEF());
        setDF(ols.DF());

        setLogLikelihood(ols.LogLikelyhood());
        setAkaikeInfoCrite(ols.AkaikeInfoCrite());
        setSchwarzCriterion(ols.SchwarzCriterion());
        setHannanQuinnCriter(ols.HannanQuinnCriter());
        setDurbinWatson(ols.DurbinWatson());
        setMethod(ols.getMethod());

        // Unlike the OLS constructor, this one leaves output, regressors, time series IDs, data
        // source and params unset, so those getters return null.
        setSampleFrom(ols.getSampleFrom());
        setSampleTo(ols.getSampleTo());

        // WhiteHCCovariance is neither OLS nor SerialCorrelation, so getChisquaredSummary yields
        // four rows. Their Chi-squared value is 0.0 unless setfStatChisquare is called.
        posttestType = PosttestType.WhiteHCCovariance;

        y = ols.getY();
        x = ols.getX();
    }
    //OLSNewey
    public SingleEquationOutput(String dependantVariable, String [] regressorNames, OLSNewey ols)
    {
        setDependantVariable(dependantVariable);
        setRegressorsChecked(regressorNames);

        setCoefficients(ols.CoefficientValues());
        setStandardErrors(ols.StandardErrors());
        setTratio(ols.TRatio());
        setProbs(ols.ProbValues());
        setRSS(ols.RSS());
        setVariance(ols.Variance());
        setTSS(ols.TSS());
        setESS(ols.ESS());
        setRSquared(ols.RSquared());
        setAdjRSquared(ols.AdjRSquared());
        setFStat(ols.FStat());
        setProb(ols.Prob());
        setNOBS(ols.NOBS());
        setNCOEF(ols.NCOEF());
        setDF(ols.DF());

        setLogLikelihood(ols.LogLikelyhood());
        setAkaikeInfoCrite(ols.AkaikeInfoCrite());
        setSchwarzCriterion(ols.SchwarzCriterion());
        setHannanQuinnCriter(ols.HannanQuinnCriter());
        setDurbinWatson(ols.DurbinWatson());
        setMethod(ols.getMethod());

        setSampleFrom(ols.getSampleFrom());
        setSampleTo(ols.getSampleTo());

        // Like the White case, this type enables the chi-squared rows, and output and params stay
        // null.
        posttestType = PosttestType.NeweyWestHACCovariance;

        y = ols.getY();
        x = ols.getX();
    }

    //Post OLS Test
    public SingleEquationOutput(OLSSerialCorrelation serialCorrelation)
    {
        // The test constructors copy no statistics, so every numeric field keeps its Java default.
        // getSummary on such an object reports zeros, with NOBS, NCOEF and DF at 0.
        setPosttestType(PosttestType.OLS);
        setHeaderInfo(serialCorrelation.getHeaderInfo());
        setOutput(serialCorrelation.getOutput());
    }

    public SingleEquationOutput(OLSTestHeteroBPG bpg)
    {
        setPosttestType(PosttestType.OLS);
        setHeaderInfo(bpg.getHeaderInfo());
        setOutput(bpg.getOutput());
    }

    /**
     * The caller's type decides the chi-squared block. Passing OLS or SerialCorrelation gives an
     * empty list; any other type gives four rows.
     */
    public SingleEquationOutput(PosttestType type, String headerInfo, Dictionary<String, Dictionary<String, String>> output)
    {
        setPosttestType(type);
        setHeaderInfo(headerInfo);
        setOutput(output);
    }

    /**
     * The Harvey, Glejser, White and ARCH test constructors all fix the type to OLS, so their
     * chi-squared summary is empty.
     */
    public SingleEquationOutput(OLSTestHeteroHarvey harvey)
    {
        setPosttestType(PosttestType.OLS);
        setHeaderInfo(harvey.getHeaderInfo());
        setOutput(harvey.getOutput());
    }

    public SingleEquationOutput(OLSTestHeteroGlejser glejser)
    {
        setPosttestType(PosttestType.OLS);
        setHeaderInfo(glejser.getHeaderInfo());
        setOutput(glejser.getOutput());
    }

    public SingleEquationOutput(OLSTestHeteroWhite white)
    {
        setPosttestType(PosttestType.OLS);
        setHeaderInfo(white.getHeaderInfo());
        setOutput(white.getOutput());
    }

    public SingleEquationOutput(OLSTestHeteroArch arch)
    {
        setPosttestType(PosttestType.OLS);
        setHeaderInfo(arch.getHeaderInfo());
        setOutput(arch.getOutput());
    }


    //WLS
    public SingleEquationOutput(String dependantVariable, String [] regressorNames, WLS wls)
    {
        // Unlike the OLS path, the posttest type is read from the estimator here. The formula is
        // stored only by this constructor.
        setDependantVariable(dependantVariable);
        setRegressorsChecked(regressorNames);

        setCoefficients(wls.CoefficientValues());
        setStandardErrors(wls.StandardErrors());
        setTratio(wls.TRatio());
        setProbs(wls.ProbValues());
        setRSS(wls.RSS());
        setVariance(wls.Variance());
        setTSS(wls.TSS());
        setESS(wls.ESS());
        setRSquared(wls.RSquared());
        setAdjRSquared(wls.AdjRSquared());
        setFStat(wls.FStat());
        setProb(wls.Prob());
        setNOBS(wls.NOBS());
        setNCOEF(wls.NCOEF());
        setDF(wls.DF());

        setLogLikelihood(wls.LogLikelyhood());
        setAkaikeInfoCrite(wls.AkaikeInfoCrite());
        setSchwarzCriterion(wls.SchwarzCriterion());
        setHannanQuinnCriter(wls.HannanQuinnCriter());
        setDurbinWatson(wls.DurbinWatson());
        setMethod(wls.getMethod());

        setSampleFrom(wls.getSampleFrom());
        setSampleTo(wls.getSampleTo());
        setPosttestType(wls.getPosttestType());
        setOutput(wls.getOutput());
        setRegressors(wls.getRegressors());
        setTimeSeriesID(wls.getTimeSeriesID());
        setDataSource(wls.getDataSource());
        setFormula(wls.getFormula());
        setParams(wls.getParams());
        setSampleFrom(wls.getSampleFrom());
        setSampleTo(wls.getSampleTo());

        y = wls.getY();
        x = wls.getX();
    }

    //Post WLS Test
    public SingleEquationOutput(String dependantVariable, String [] regressorNames, WLSTestHeteroArch arch)
    {
        // Sets no output and no posttest type. With posttestType null, the check in
        // getChisquaredSummary is true, so it returns four rows: F 0.0, Chi-squared 0.0, Prob. F
        // 0.0 and Prob. Chi-squared "#NUM!".
        setDependantVariable(dependantVariable);
        setRegressorsChecked(regressorNames);
        setHeaderInfo(arch.getHeaderInfo());
    }

    public SingleEquationOutput(WLSTestBGCorrelation correlation)
    {
        // The WLS type is neither OLS nor SerialCorrelation, so this object's chi-squared summary
        // has four rows.
        setPosttestType(PosttestType.WLS);
        setHeaderInfo(correlation.getHeaderInfo());
        setOutput(correlation.getOutput());
    }

    public SingleEquationOutput(WLSTestHeteroWhite White)
    {
        setPosttestType(PosttestType.WLS);
        setHeaderInfo(White.getHeaderInfo());
        setOutput(White.getOutput());
    }

    public SingleEquationOutput(WLSTestHeteroBPG bpg)
    {
        setPosttestType(PosttestType.WLS);
        setHeaderInfo(bpg.getHeaderInfo());
        setOutput(bpg.getOutput());
    }

    //IVLS
    public SingleEquationOutput(String dependantVariable, String [] regressorNames, IVLS wls)
    {
        // This is the only constructor that fills instruments; the posttest type again comes from
        // the estimator.
        setDependantVariable(dependantVariable);
        setRegressorsChecked(regressorNames);

        setCoefficients(wls.CoefficientValues());
        setStandardErrors(wls.StandardErrors());
        setTratio(wls.TRatio());
        setProbs(wls.ProbValues());
        setRSS(wls.RSS());
        setVariance(wls.Variance());
        setTSS(wls.TSS());
        setESS(wls.ESS());
        setRSquared(wls.RSquared());
        setAdjRSquared(wls.AdjRSquared());
        setFStat(wls.FStat());
        setProb(wls.Prob());
        setNOBS(wls.NOBS());
        setNCOEF(wls.NCOEF());
        setDF(wls.DF());

        setLogLikelihood(wls.LogLikelyhood());
        setAkaikeInfoCrite(wls.AkaikeInfoCrite());
        setSchwarzCriterion(wls.SchwarzCriterion());
        setHannanQuinnCriter(wls.HannanQuinnCriter());
        setDurbinWatson(wls.DurbinWatson());
        setMethod(wls.getMethod());

        setSampleFrom(wls.getSampleFrom());
        setSampleTo(wls.getSampleTo());
        setPosttestType(wls.getPosttestType());
        setOutput(wls.getOutput());
        setRegressors(wls.getRegressors());
        setTimeSeriesID(wls.getTimeSeriesID());
        setDataSource(wls.getDataSource());
        setInstruments(wls.getInstruments());
        setParams(wls.getParams());
        setSampleFrom(wls.getSampleFrom());
        setSampleTo(wls.getSampleTo());

        y = wls.getY();
        x = wls.getX();
    }

    //Accessors
    public ArrayList<Variable> getRegressors() {
        // Returns the estimator's Variable list, not the name array that getRegressorsChecked
        // returns.
        return regressors;
    }

    public void setRegressors(ArrayList<Variable> regressors) {
        this.regressors = regressors;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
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

    public PosttestType getPosttestType() {
        return posttestType;
    }

    public void setPosttestType(PosttestType posttestType) {
        this.posttestType = posttestType;
    }

    /**
     * Returns the internal array itself, so writes by the caller change this object's data.
     */
    public double[] getY() {
        return y;
    }

    public double[][] getX() {
        return x;
    }

    public String getDependantVariable() {
        return dependantVariable;
    }

    public void setDependantVariable(String dependantVariable) {
        this.dependantVariable = dependantVariable;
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

    public String getMethod() {
        return Method;
    }

    public void setMethod(String method) {
        Method = method;
    }

    public void toExcel(String filePath) throws IOException
    {
    }

    public Dictionary<String, String> getSummary() {
        // Building a new dictionary here discards anything stored earlier with setSummary.
        summary = new Dictionary<>();

        // Keys are fixed strings, and values are strings produced by Helper.valueOf, so readers
        // look entries up by these exact names.
        summary.put("RSS",Helper.valueOf(getRSS()));
        summary.put("Variance",Helper.valueOf(getVariance()));
        summary.put("TSS",Helper.valueOf(getTSS()));
        summary.put("ESS",Helper.valueOf(getESS()));
        summary.put("RSquared",Helper.valueOf(getRSquared()));
        summary.put("AdjRSquared",Helper.valueOf(getAdjRSquared()));
        summary.put("FStat",Helper.valueOf(getFStat()));
        summary.put("Prob",(getProb()!=null)?Helper.valueOf(getProb()):"#NUM!");
        summary.put("NOBS",Helper.valueOf(getNOBS()));
        summary.put("NCOEF",Helper.valueOf(getNCOEF()));
        summary.put("DF",Helper.valueOf(getDF()));
        // The key is spelled "LogLikelyhood", matching the getter rather than the field.
        summary.put("LogLikelyhood",Helper.valueOf(getLogLikelyhood()));
        summary.put("AkaikeInfoCrite",Helper.valueOf(getAkaikeInfoCrite()));
        summary.put("SchwarzCriterion",Helper.valueOf(getSchwarzCriterion()));
        summary.put("HannanQuinnCriter",Helper.valueOf(getHannanQuinnCriter()));
        summary.put("DurbinWatson",Helper.valueOf(getDurbinWatson()));

        return summary;
    }

    public ArrayList<String> getChisquaredSummary()
    {
        // After the first call the same list instance is returned, so later setter changes to the
        // statistics are not reflected.
        if(harveySummary!=null)
            return harveySummary;

        harveySummary = new ArrayList<>();

        // For OLS or SerialCorrelation the list stays empty, and that empty list is cached as
        // well.
        if(getPosttestType() != PosttestType.OLS && getPosttestType()!= PosttestType.SerialCorrelation)
        {
            // Each row is "label|value", so readers split on the pipe to get both parts.
            harveySummary.add("F-statistic|"+Helper.valueOf(getFStat()));
            harveySummary.add("Chi-squared|"+Helper.valueOf(getfStatChisquare()));
            harveySummary.add("Prob. F|"+((getProb()!=null)?Helper.valueOf(getProb()):"#NUM!"));
            // Falls back to "#NUM!" when probChisquare is null, which holds unless
            // setProbChisquare was called with a value.
            harveySummary.add("Prob. Chi-squared|"+((getProbChisquare()!=null)?Helper.valueOf(getProbChisquare()):"#NUM!"));
        }

        return harveySummary;
    }

    /**
     * Replaces the cache; passing null makes the next getChisquaredSummary call rebuild the rows
     * from current values.
     */
    public void setHarveySummary(ArrayList<String> harveySummary) {
        this.harveySummary = harveySummary;
    }

    public void setSummary(Dictionary<String, String> summary) {
        this.summary = summary;
    }

    /**
     * Backed by the String[] Regressors field, not by regressors.
     */
    public String[] getRegressorsChecked() {
        return Regressors;
    }

    public void setRegressorsChecked(String[] regressors) {
        this.Regressors = regressors;
    }

    public double[] getCoefficients() {
        return Coefficients;
    }

    public void setCoefficients(double[] coefficients) {
        Coefficients = coefficients;
    }

    public double[] getStandardErrors() {
        return StandardErrors;
    }

    public void setStandardErrors(double[] standardErrors) {
        StandardErrors = standardErrors;
    }

    public double[] getTratio() {
        return Tratio;
    }

    public void setTratio(double[] tratio) {
        Tratio = tratio;
    }

    public Double[] getProbs() {
        return Probs;
    }

    public void setProbs(Double[] probs) {
        Probs = probs;
    }

    public double getRSS() {
        return RSS;
    }

    public void setRSS(double RSS) {
        this.RSS = RSS;
    }

    public double getVariance() {
        return Variance;
    }

    public void setVariance(double variance) {
        Variance = variance;
    }

    public double getTSS() {
        return TSS;
    }

    public void setTSS(double TSS) {
        this.TSS = TSS;
    }

    public double getESS() {
        return ESS;
    }

    public void setESS(double ESS) {
        this.ESS = ESS;
    }

    public double getRSquared() {
        return RSquared;
    }

    public void setRSquared(double RSquared) {
        this.RSquared = RSquared;
    }

    public double getAdjRSquared() {
        return AdjRSquared;
    }

    public void setAdjRSquared(double adjRSquared) {
        AdjRSquared = adjRSquared;
    }

    public double getFStat() {
        return FStat;
    }

    public void setFStat(double FStat) {
        this.FStat = FStat;
    }

    /**
     * Boxes the primitive field, so the result is a Double even though setProb takes a double.
     */
    public Double getProb() {
        return Prob;
    }

    public void setProb(double prob) {
        Prob = prob;
    }

    public int getNOBS() {
        return NOBS;
    }

    public void setNOBS(int NOBS) {
        this.NOBS = NOBS;
    }

    public int getNCOEF() {
        return NCOEF;
    }

    public void setNCOEF(int NCOEF) {
        this.NCOEF = NCOEF;
    }

    public int getDF() {
        return DF;
    }

    public void setDF(int DF) {
        this.DF = DF;
    }

    /**
     * Reads the LogLikelihood field that setLogLikelihood writes; the two names differ in spelling
     * only.
     */
    public double getLogLikelyhood() {
        return LogLikelihood;
    }

    public void setLogLikelihood(double logLikelihood) {
        LogLikelihood = logLikelihood;
    }

    public double getAkaikeInfoCrite() {
        return AkaikeInfoCrite;
    }

    public void setAkaikeInfoCrite(double akaikeInfoCrite) {
        AkaikeInfoCrite = akaikeInfoCrite;
    }

    public double getSchwarzCriterion() {
        return SchwarzCriterion;
    }

    public void setSchwarzCriterion(double schwarzCriterion) {
        SchwarzCriterion = schwarzCriterion;
    }

    public double getHannanQuinnCriter() {
        return HannanQuinnCriter;
    }

    public void setHannanQuinnCriter(double hannanQuinnCriter) {
        HannanQuinnCriter = hannanQuinnCriter;
    }

    public double getDurbinWatson() {
        return DurbinWatson;
    }

    /**
     * Read by getChisquaredSummary as the Chi-squared row value.
     */
    public double getfStatChisquare() {
        return fStatChisquare;
    }

    public void setfStatChisquare(double fStatChisquare) {
        this.fStatChisquare = fStatChisquare;
    }

    public Double getProbChisquare() {
        return probChisquare;
    }

    /**
     * Accepts null, which restores the "#NUM!" text in the chi-squared summary.
     */
    public void setProbChisquare(Double probChisquare) {
        this.probChisquare = probChisquare;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        return output;
    }

    /**
     * Stores the reference as given, so later changes to that dictionary show through getOutput.
     */
    public void setOutput(Dictionary<String, Dictionary<String, String>> output) {
        this.output = output;
    }

    public String getHeaderInfo() {
        return headerInfo;
    }

    public CrossSectionParams getParams() {
        return params;
    }

    public void setParams(CrossSectionParams params) {
        this.params = params;
    }

    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }

    public void setDurbinWatson(double durbinWatson) {
        DurbinWatson = durbinWatson;
    }

    /**
     * Null unless this object came from the IVLS constructor or setInstruments was called.
     */
    public ArrayList<Variable> getInstruments() {
        return instruments;
    }

    public void setInstruments(ArrayList<Variable> instruments) {
        this.instruments = instruments;
    }
}
