/*
 * Fits a weighted least squares regression from a CrossSectionParams and exposes its coefficients,
 * fit statistics and a text summary. The constructor derives a weight matrix from the data source
 * and weight formula, then splits the weighted transform into a regressand column and a regressor
 * block. It builds udf from those weighted columns, and most statistic methods query it. TSS is
 * the only one that also uses the raw regressand and the weight. The derived statistics (ESS,
 * RSquared, AdjRSquared, FStat, Prob) call one another and go back to udf on every call, since no
 * result is stored between calls.
 */
package com.example.benny.ireg.WLS;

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

import org.ujmp.core.Matrix;

public class WLS implements Serializable {
    private CrossSectionParams params;
    private String[] timeSeriesID;
    private Dictionary<String, double[]> dataSource;
    private String formula;
    private PosttestType posttestType;
    private ArrayList<Variable> regressors;
    private String dependantVariable;
    private UDF udf, tmpUDF;
    /**
     * mY and mX are the unweighted regressand and regressors. p_w and qsc_w are their weighted
     * counterparts from SCWTRANSFORM, and weight is kept because TSS combines it with mY.
     */
    private Matrix mY, mX, weight, qsc_w, p_w;
    private double[] y;
    private String Method;
    private String headerInfo;
    private double[][] x;
    private Dictionary<String, String> summary;
    private int sampleFrom;
    private int sampleTo;
    private ResourceHelper resourceHelper;

    public WLS(CrossSectionParams params, Context context) throws Exception {
        resourceHelper = new ResourceHelper(context);
        this.params = params;
        mY = Helper.buildMatrix(params.getRegressand());
        mX = Helper.buildMatrix(params.getRegressors());
        // tmpUDF serves only to compute the weight and its transform; the fitted model used by
        // every statistic is the udf built afterwards from the weighted columns.
        tmpUDF = new UDF(mY, mX);
        weight = tmpUDF.SCWNOR(params.getDataSource(), params.getFormula());
        // column 0 holds the weighted regressand, the following columns the weighted regressors
        Matrix weightTransformResult = tmpUDF.SCWTRANSFORM(weight);
        p_w = tmpUDF.GetByColumIndex(weightTransformResult, 0);
        // The regressor block starts at column 1 and is sized by mX's column count, so it lines up
        // with the unweighted regressors.
        qsc_w = tmpUDF.GetByColumIndex(weightTransformResult, 1, (int) mX.getColumnCount());
        udf = new UDF(p_w, qsc_w);

        this.timeSeriesID = params.getTimeSeriesID();
        this.dataSource = params.getDataSource();
        this.formula = params.getFormula();
        // posttestType is only ever set to WLS in this class, which is what lets getMethod and
        // getHeaderInfo build their text.
        posttestType = PosttestType.WLS;
        regressors = params.getRegressors();
        dependantVariable = params.getRegressand().getName();
        setSampleFrom(params.getSampleFrom());
        setSampleTo(params.getSampleTo());
    }

    public String getFormula() {
        return formula;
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
        return Helper.get1DArray(Helper.getData(udf.ISCB()));
    }

    public double[] StandardErrors() {
        return Helper.get1DArray(Helper.getData(udf.ISCSE()));
    }

    public double[] TRatio() {
        // Each t ratio is coefficient over standard error, element by element; a zero standard
        // error gives Infinity or NaN in that slot rather than an exception.
        double[] coefficientValues = CoefficientValues();
        double[] standartErrors = StandardErrors();
        double[] tratio = new double[coefficientValues.length];
        for (int index = 0; index < tratio.length; index++) {
            tratio[index] = coefficientValues[index] / standartErrors[index];
        }
        return tratio;
    }

    public int NOBS() {
        return udf.SCNOBS(p_w);
    }

    public int NCOEF() {
        return udf.SCNCOEF(qsc_w);
    }

    /**
     * Residual degrees of freedom: for example, 30 observations and 4 coefficients give 26.
     */
    public int DF() {
        return NOBS() - NCOEF();
    }

    /**
     * Boxed Doubles let a slot be null. When DF is below 1, every entry is null. Otherwise each
     * entry is udf.TDIST of that t ratio with DF and 2d as arguments.
     */
    public Double[] ProbValues() {

        double[] trd = TRatio();
        Double[] prob = new Double[trd.length];

        for (int i = 0; i < trd.length; i++) {
            // DF() is re-evaluated on every iteration, so each element calls NOBS and NCOEF again.
            if (DF() < 1) {
                prob[i] = null;
            } else {
                prob[i] = udf.TDIST(trd[i], DF(), 2d);
            }
        }

        return prob;
    }

    public double RSS() {
        return udf.ISCRS();
    }

    public double Variance() {
        return udf.ISCSIG();
    }

    /**
     * This is the only statistic that mixes the raw regressand mY with the weighted p_w and the
     * weight matrix.
     */
    public double TSS() {
        return udf.SCTSSWLS(mY, p_w, weight);
    }

    /**
     * ESS is derived by difference: TSS 50 and RSS 12 give 38.
     */
    public double ESS() {
        return TSS() - RSS();
    }

    public double LogLikelyhood() {
        return udf.ISCLLL();
    }

    public double RSquared() {
        // With those numbers, 38 / 50 = 0.76; a TSS of zero makes this NaN or Infinity.
        return ESS() / TSS();
    }

    public double AkaikeInfoCrite() {
        return udf.ISCAIC();
    }

    public double AdjRSquared() {
        // Worked example with R squared 0.76, NOBS 30 and NCOEF 4: 1 - (0.24 * 29) / 26 = 1 -
        // 0.2677 = 0.7323.
        return 1 - (((1 - RSquared()) * (NOBS() - 1)) / (NOBS() - NCOEF()));
    }

    public double SchwarzCriterion() {
        return udf.ISCSC();
    }

    public double FStat() {
        // Worked example with TSS 50, RSS 12, NCOEF 4 and DF 26: (38 / 3) / (12 / 26) = 12.667 /
        // 0.4615 ≈ 27.44. A single coefficient makes the numerator divide by zero.
        return ((TSS() - RSS()) / (NCOEF() - 1)) / (RSS() / DF());
    }

    public double HannanQuinnCriter() {
        return udf.ISCHQ();
    }

    public double DurbinWatson() {
        // Residuals from udf are lagged by one and subtracted from themselves. The differences are
        // squared and passed through SCSLACEUP with 1 before summing, and the sum is divided by
        // udf.SCRSSOLS().
        double[] rs = Helper.get1DArray(Helper.getData(udf.ISCR()));
        double[] rl = udf.SCLAG(rs, 1);

        double[] res = udf.SCSUB(rs, rl);
        double[] res2 = udf.SCPOWEL(res, 2d);
        double[] res3 = udf.SCSLACEUP(res2, 1);

        return udf.SCSUM(res3) / udf.SCRSSOLS();
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        Dictionary<String, Dictionary<String, String>> result = new Dictionary<>();
        Dictionary<String, String> coefficientsDict = new Dictionary<>();
        Dictionary<String, String> standardErrorsDict = new Dictionary<>();
        Dictionary<String, String> tRatiosDict = new Dictionary<>();
        Dictionary<String, String> probDict = new Dictionary<>();
        Dictionary<String, String> summaryDict = new Dictionary<>();

        double[] coeffs = CoefficientValues();
        double[] stdErrors = StandardErrors();
        double[] tRatios = TRatio();
        Double[] probs = ProbValues();

        for (int i = 0; i < coeffs.length; i++) {
        }

        // The outer keys are localized strings from ResourceHelper, while the summary's inner keys
        // are fixed English names.
        result.put(resourceHelper.getString(R.string.coefficients), coefficientsDict);
        result.put(resourceHelper.getString(R.string.standard_errors), standardErrorsDict);
        result.put(resourceHelper.getString(R.string.tratio), tRatiosDict);
        result.put(resourceHelper.getString(R.string.prob), probDict);
        result.put(resourceHelper.getString(R.string.summary), getSummary());

        return result;
    }

    public Dictionary<String, String> getSummary() {
        // The summary field is replaced on each call, so every entry is recomputed from udf and
        // TSS and RSS are evaluated several times over.
        summary = new Dictionary<>();

        summary.put("RSS", Helper.valueOf(Double.valueOf(RSS())));
        summary.put("Variance", Helper.valueOf(Double.valueOf(Variance())));
        summary.put("TSS", Helper.valueOf(Double.valueOf(TSS())));
        summary.put("ESS", Helper.valueOf(Double.valueOf(ESS())));
        summary.put("RSquared", Helper.valueOf(Double.valueOf(RSquared())));
        summary.put("AdjRSquared", Helper.valueOf(Double.valueOf(AdjRSquared())));
        summary.put("FStat", Helper.valueOf(Double.valueOf(FStat())));
        // Prob is called up to twice here; when it returns null, the entry becomes the text
        // "#NUM!".
        summary.put("Prob", Prob() != null ? Helper.valueOf(Prob()) : "#NUM!");

        summary.put("NOBS", Helper.valueOf(NOBS()));
        summary.put("NCOEF", Helper.valueOf(NCOEF()));
        summary.put("DF", Helper.valueOf(DF()));
        summary.put("LogLikelyhood", Helper.valueOf(Double.valueOf(LogLikelyhood())));

        summary.put("AkaikeInfoCrite", Helper.valueOf(Double.valueOf(AkaikeInfoCrite())));
        summary.put("SchwarzCriterion", Helper.valueOf(Double.valueOf(SchwarzCriterion())));
        summary.put("HannanQuinnCriter", Helper.valueOf(Double.valueOf(HannanQuinnCriter())));
        summary.put("DurbinWatson", Helper.valueOf(Double.valueOf(DurbinWatson())));
        return summary;
    }

    public Double Prob() {
        Double fstat = new Double(FStat());
        Double result = null;
        // !(fstat > 0) is true for zero, negative and NaN values, so those and infinity all yield
        // null.
        if (!(fstat > 0) || fstat.isInfinite()) {
            result = null;
        } else {
            // The F distribution uses NCOEF - 1 numerator and DF denominator degrees of freedom,
            // for example F 27.44 with 3 and 26.
            result = udf.FDIST(fstat, NCOEF() - 1, DF());
        }
        return result;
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
        // Method is overwritten with the WLS text whenever the type is WLS, so a value stored
        // through setMethod is replaced on the next read.
        if (posttestType == PosttestType.WLS) {
            Method = "Method : Weighted Least Squares" + "\nWeight : " + formula;
        }
        return Method;
    }

    public String getHeaderInfo() {
        if (posttestType == PosttestType.WLS) {
            // The sample bounds are the ones copied from params in the constructor unless
            // setSampleFrom or setSampleTo changed them since.
            headerInfo = "Regressand : " + dependantVariable + " \n" +
                    "Sample : " + Helper.valueOf(sampleFrom) + " to " + Helper.valueOf(sampleTo) + "\n" +
                    "Method : Weighted Least Squares" + "\n" +
                    "Weight : " + formula;
        }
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
}
