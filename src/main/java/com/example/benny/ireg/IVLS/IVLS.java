/*
 * Fits an instrumental-variables regression, labelled two-stage least squares, from a
 * CrossSectionParams bundle. The constructor builds the Y, X and instrument matrices once and
 * caches the fixed products: X'Z, Z'X, Z'Y and the inverted middle product zxin. Every statistic
 * is recomputed from these caches on each call. Coefficients feed StandardErrors, TRatio and
 * ProbValues, and the summary methods call one another, so getSummary recomputes the coefficients
 * many times. TSS, the information criteria, log-likelihood and part of DurbinWatson come from
 * regressionOps, which is built from Y and X only, not from the instruments.
 */
package com.example.benny.ireg.IVLS;

import android.content.Context;

import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.PosttestType;
import com.example.benny.ireg.Class.ResourceHelper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class IVLS implements Serializable
{
    private String dependantVariable, formula, headerInfo, crossTerm, Method;
    private double[][] x;
    private double[] y;
    private int sampleFrom, sampleTo;
    private Dictionary<String, String> summary;
    private ArrayList<Variable> regressors, instruments;

    private String[] timeSeriesID;
    private ResourceHelper resourceHelper;
    private PosttestType posttestType;
    private CrossSectionParams params;
    private Dictionary<String, double[]> dataSource;

    /**
     * mY and mX come from the regressand and regressors via Helper.buildMatrix; mInstruments has
     * one column per selected instrument.
     */
    private Matrix mY, mX, mInstruments;

    private UDF regressionOps, tmpRegressionOps;
   
    private Matrix transX, iscxInstrument, transInstrument, tmp01, tmp02, tmp03, zxin;

    public IVLS(CrossSectionParams params, Context context) throws Exception {
        resourceHelper = new ResourceHelper(context);
        this.params = params;
        mY = Helper.buildMatrix(this.params.getRegressand());
        mX = Helper.buildMatrix(this.params.getRegressors());

        tmpRegressionOps = new UDF(mY, mX);
        // Must run after params is assigned, because buildInstrument reads params.getDataSource().
        double[][] instruments = buildInstrument(params.getInstruments());
        mInstruments = DenseMatrix.Factory.importFromArray(instruments);

        regressionOps = new UDF(mY, mX);

        // transX is taken from regressionOps.transX; tmp01 is transX times Z, tmp02 is Z' times X
        // and tmp03 is Z' times Y.
        transX 	= regressionOps.transX(mX);
        iscxInstrument 	= regressionOps.ISCX(mInstruments);
        transInstrument = mInstruments.transpose();
        tmp01 	= transX.mtimes(mInstruments);
        tmp02 	= transInstrument.mtimes(mX);
        tmp03 	= transInstrument.mtimes(mY);

        // zxin is regressionOps.SCPINVERT applied to tmp01 · ISCX(Z) · tmp02, the middle matrix
        // shared by the coefficient and standard-error formulas.
        zxin = regressionOps.SCPINVERT(tmp01.mtimes(iscxInstrument.mtimes(tmp02)));

        this.timeSeriesID   = this.params.getTimeSeriesID();
        this.dataSource     = this.params.getDataSource();
        this.instruments    = this.params.getInstruments();
        this.posttestType   = PosttestType.IVLS;
        this.regressors     = this.params.getRegressors();
        this.dependantVariable = this.params.getRegressand().getName();
        this.setSampleFrom(params.getSampleFrom());
        this.setSampleTo(params.getSampleTo());
    }

    public ArrayList<Variable> getInstruments() {
        return instruments;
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

    public ArrayList<Variable> getRegressors() {
        return regressors;
    }

    public PosttestType getPosttestType() {
        return posttestType;
    }

    public String getDependantVariable() {
        return dependantVariable;
    }

    public double[] getY() {
        return y;
    }

    public double[][] getX() {
        return x;
    }

    public double[] CoefficientValues() {
        // Combines zxin · tmp01 · ISCX(Z) · tmp03, giving one coefficient row per regressor
        // column, then flattens it to a 1D array.
        Matrix coefficient = zxin.mtimes(tmp01.mtimes(iscxInstrument.mtimes(tmp03)));
        double[][] data = Helper.getData(coefficient);
        return Helper.get1DArray(data);
    }

    public double[] StandardErrors() {
        // Coefficients are wrapped as a single row and transposed into a column, so mX times it
        // yields fitted values.
        Matrix mCoeff = DenseMatrix.Factory.importFromArray(new double[][] {CoefficientValues()}).transpose();
        double df = DF();
        Matrix yf = mX.mtimes(mCoeff);
        Matrix resid = regressionOps.SCSUB(mY, yf);
        Matrix scpres = resid.transpose().mtimes(resid);
        // Residual sum of squares divided by the degrees of freedom; for example, e'e = 12 with
        // NOBS 10 and NCOEF 4 gives df 6 and a variance of 2. A df of 0 makes the factor infinite.
        Matrix SE = scpres.times(1 / df);
        double[][] mSE = Helper.getData(SE);
        double variance = mSE[0][0];
        // zxin is scaled by that variance, then reduced through SCDIAG and SCPOWEL with exponent
        // 1/2, giving one standard error per coefficient.
        Matrix SESCAL = zxin.times(variance);
        Matrix SESCALDIAG = regressionOps.SCDIAG(SESCAL);
        Matrix SERESULT = regressionOps.SCPOWEL(SESCALDIAG, 1 / 2d);
        return Helper.get1DArray(Helper.getData(SERESULT));
    }

    /**
     * Each call recomputes the coefficients twice: once directly and once inside StandardErrors.
     */
    public double[] TRatio() {
        double[] coefValues = CoefficientValues();
        double[] seValues = StandardErrors();
        double[] tRatio = new double[coefValues.length];

        for (int i = 0;i < tRatio.length; i++) {
			// A zero standard error makes the ratio infinite, or NaN when the coefficient is also
			// zero.
			tRatio[i] = coefValues[i] / seValues[i];
		}

        return tRatio;
    }

    public int NOBS() {
        return regressionOps.SCNOBS(mY);
    }

    public int NCOEF() {
        return regressionOps.SCNCOEF(mX);
    }

    public int DF() {
        return NOBS() - NCOEF();
    }

    public Double[] ProbValues() {
        double[] tRatio = TRatio();
        Double[] value = new Double[tRatio.length];

        for (int i = 0; i < tRatio.length; i++) {
            // When DF is below 1, every entry is null instead of a TDIST value; otherwise TDIST is
            // called with 2 as its third argument.
            if (DF() < 1) {
                value[i] = null;
            }
            else {
                value[i] = regressionOps.TDIST(tRatio[i], DF(), 2d);
            }
        }

        return value;
    }

    public double RSS() {
        // Uses the same residuals as StandardErrors and returns the scalar e'e.
        Matrix bDependant = DenseMatrix.Factory.importFromArray(new double[][] {CoefficientValues()}).transpose();
        Matrix yf = mX.mtimes(bDependant);
        Matrix residual = regressionOps.SCSUB(mY, yf);
        Matrix residual2 = residual.transpose().mtimes(residual);
        double[][] data = Helper.getData(residual2);
        return data[0][0];
    }

    public double Variance() {
        return StandardErrors()[0];
    }

    public double TSS() {
        return regressionOps.SCTSSOLS();
    }

    /**
     * The explained sum is the regressionOps TSS minus the IV residual sum of squares.
     */
    public double ESS() {
        return TSS() - RSS();
    }

    public double LogLikelyhood() {
        return regressionOps.ISCLLL();
    }

    public double RSquared() {
        return ESS() / TSS();
    }

    public double AkaikeInfoCrite() {
        return regressionOps.ISCAIC();
    }

    public double AdjRSquared() {
        // For example, R² 0.8 with NOBS 21 and NCOEF 5 gives 1 − 0.2·20/16 = 0.75; the double
        // factor keeps the division floating-point.
        return 1 - (1 - RSquared()) * (NOBS() - 1) / (NOBS() - NCOEF());
    }

    public double SchwarzCriterion() {
        return regressionOps.ISCSC();
    }

    public double FStat() {
        // Explained sum per numerator degree of freedom over RSS per DF; for example, TSS 100, RSS
        // 20, NCOEF 3 and DF 10 give (80/2)/(20/10) = 20. NCOEF 1 makes the numerator divisor
        // zero.
        return ((TSS() - RSS()) / (NCOEF() - 1)) / (RSS() / DF());
    }

    public double HannanQuinnCriter() {
        return regressionOps.ISCHQ();
    }

    public double DurbinWatson() {
        Matrix mres = regressionOps.ISCR();
        double[][] mRes = Helper.getData(mres);
        double[] res = Helper.get1DArray(mRes);

        // The residuals are lagged by one and subtracted, the differences are squared and passed
        // through SCSLACEUP with 1, and their sum is divided by the SCRSSOLS residual sum of
        // squares.
        double[] res1 = regressionOps.SCLAG(res, 1);
        double[] res2 = regressionOps.SCSUB(res, res1);
        double[] res3 = regressionOps.SCPOWEL(res2, 2d);
        double[] res4 = regressionOps.SCSLACEUP(res3, 1);
        double res5 = regressionOps.SCSUM(res4);
        double res6 = regressionOps.SCRSSOLS();

        return res5 / res6;
    }

    /**
     * Section keys come from string resources, and the summary section is rebuilt through
     * getSummary on every call.
     */
    public Dictionary<String, Dictionary<String, String>> getOutput() {
        Dictionary<String, Dictionary<String, String>> output = new Dictionary<String, Dictionary<String, String>>();

        Dictionary<String, String> outputCoef = new Dictionary<>();
        Dictionary<String, String> outputStdErr = new Dictionary<>();
        Dictionary<String, String> outputTRatio = new Dictionary<>();
        Dictionary<String, String> outputProb = new Dictionary<>();
        Dictionary<String, String> outputSummary = new Dictionary<>();

        double[] coeffValues = CoefficientValues();
        double[] seValues = StandardErrors();
        double[] tratioValues = TRatio();
        Double[] probValues = ProbValues();

        for (int i = 0; i < coeffValues.length; i++) {

        }

        output.put(resourceHelper.getString(R.string.coefficients), outputCoef);
        output.put(resourceHelper.getString(R.string.standard_errors), outputStdErr);
        output.put(resourceHelper.getString(R.string.tratio), outputTRatio);
        output.put(resourceHelper.getString(R.string.prob), outputProb);

        output.put(resourceHelper.getString(R.string.summary), getSummary());

        return output;
    }

    public Dictionary<String, String> getSummary() {
        // Replaces the summary field on every call; each metric, including Prob (evaluated twice),
        // is recomputed from scratch.
        summary = new Dictionary<>();

        summary.put("RSS", Helper.valueOf(RSS()));
        summary.put("Variance", Helper.valueOf(Variance()));
        summary.put("TSS", Helper.valueOf(TSS()));
        summary.put("ESS", Helper.valueOf(ESS()));
        summary.put("RSquared", Helper.valueOf(RSquared()));
        summary.put("AdjRSquared", Helper.valueOf(AdjRSquared()));
        summary.put("FStat", Helper.valueOf(FStat()));
        // A null Prob, meaning a non-positive or infinite F, is shown as "#NUM!".
        summary.put("Prob", Prob() != null ? Helper.valueOf(Prob()) : "#NUM!");
        summary.put("NOBS", Helper.valueOf(NOBS()));
        summary.put("NCOEF", Helper.valueOf(NCOEF()));
        summary.put("DF", Helper.valueOf(DF()));
        summary.put("LogLikelyhood", Helper.valueOf(LogLikelyhood()));
        summary.put("AkaikeInfoCrite", Helper.valueOf(AkaikeInfoCrite()));
        summary.put("SchwarzCriterion", Helper.valueOf(SchwarzCriterion()));
        summary.put("HannanQuinnCriter", Helper.valueOf(HannanQuinnCriter()));
        summary.put("DurbinWatson", Helper.valueOf(DurbinWatson()));

        return summary;
    }

    public Double Prob() {
        Double FStat = new Double(FStat());
        // NaN fails the > 0 test, so an undefined F also yields null; otherwise FDIST receives
        // NCOEF − 1 and DF degrees of freedom.
        if (FStat > 0 && !FStat.isInfinite()) {
            return regressionOps.FDIST(FStat.doubleValue(), NCOEF() - 1, DF());
        }
        else {
            return null;
        }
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
        String str_Instruments  = "";
        String instrumentSufix  = ".";
        String instrumentPrefix = ", ";

        ArrayList<String> listInstruments = new ArrayList<String>();
        // Only instruments flagged selected are listed, in their stored order.
        for (Variable variable: instruments) {
            if (variable.isSelected()) {
                listInstruments.add(variable.getName());
            }
        }

        // Names are joined with ", " and the last one ends with "."; for example, selected A, B, C
        // give "A, B, C." and no selection gives an empty string.
        for (int i = 0;i < listInstruments.size(); i++) {
            if (i < listInstruments.size() - 1) {
                str_Instruments += listInstruments.get(i) + instrumentPrefix;
            }
            else {
                str_Instruments += listInstruments.get(i) + instrumentSufix;
            }
        }

        Method = "Method : Two-Stage Least Squares" + "\n"
                +"Instruments : " + str_Instruments;
        return Method;
    }

    /**
     * Rebuilds the header, including the method text, on every call.
     */
    public String getHeaderInfo() {
        headerInfo = "Regressand : " +  dependantVariable + " \n"
                +"Sample : " +  Helper.valueOf(sampleFrom) + " to " + Helper.valueOf(sampleTo) +  "\n"
                +getMethod();
        return headerInfo;
    }

    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }

    public void setMethod(String method) {
        Method = method;
    }

    public CrossSectionParams getParams() {
        return params;
    }

    public void setParams(CrossSectionParams params) {
        this.params = params;
    }

    /**
     * Turns the selected instruments into a row-per-observation matrix, looked up by name in
     * params' data source. At least one instrument must be selected; otherwise get(0) throws
     * IndexOutOfBoundsException out of the constructor.
     */
    private double[][] buildInstrument(ArrayList<Variable> instruments) {
        ArrayList<double[]> tempInstruments = new ArrayList<>();
        ArrayList<String> regressors = new ArrayList<>();

        for (Variable v: instruments) {
            if (v.isSelected()) {
                String key = v.getName();
                double[] values = params.getDataSource().get(key);
                tempInstruments.add(values);
                regressors.add(key);
            }
        }

        // The row count comes from the first selected series; a shorter later series throws, and
        // entries beyond this length in a longer series are ignored.
        int rowCount = tempInstruments.get(0).length;
        int colCount = tempInstruments.size();

        // one column per selected instrument
        double[][] data = new double[rowCount][colCount];
        for (int col = 0;col < colCount; col++) {
            for (int row = 0;row < rowCount; row++) {
                // For example, A = [1,2,3] and B = [4,5,6] become rows [1,4], [2,5] and [3,6].
                data[row][col] = tempInstruments.get(col)[row];
            }
        }

        return data;
    }
}
