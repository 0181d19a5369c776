/*
 * Fits a split (threshold) regression by sorting the threshold indicator and trying each interior
 * sorted value as a split point. At each candidate, it stacks the plain regressors with two
 * dummy-weighted copies of the split regressors and keeps the split with the smallest RSS.
 * getOutput runs this search once and then rebuilds udf on the winning regressors. It reports
 * coefficients, t ratios and p-values, a likelihood-ratio test against the unsplit model, and the
 * fit statistics from summaryOutput. The result is cached in templateOutput. summaryOutput reads
 * udf, rss, ncoef, df and resid as left by getOutput, so its figures describe the split model only
 * after that method has run.
 */
package com.example.benny.ireg.OLS;

import android.content.Context;

import com.example.benny.ireg.BaseModel;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.ThresholdParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class ThresholdOLS extends BaseModel implements Serializable {
    /**
     * nobs is the regressand's row count. startNob and its mirror stopNob bound the threshold
     * search so that the trimmed ends are never candidates.
     */
    private int nobs, startNob, stopNob;
    private int ncoef, df;
    /**
     * Smallest RSS found by the threshold search; it is set in getOutput and read by
     * summaryOutput.
     */
    private double rss;
    private Matrix regressand, regressors, splitRegressors, thresholdIndicator, resid;
    private ThresholdParams params;
    private UDF udf;
    private TemplateOutput templateOutput;
    /**
     * Raw-string twin of the summary table, filled as a side effect of summaryOutput.
     */
    private Dictionary<String, List<String>> hsummary;

    public ThresholdOLS(ThresholdParams params) {
        this.params = params;
        regressand = Helper.buildMatrix(params.getRegressand());
        regressors = Helper.buildMatrix(params.getRegressors());
        splitRegressors = Helper.buildMatrix(params.getSplitRegressors());
        thresholdIndicator = Helper.buildMatrix(params.getThresholdIndicator());
        // This argument-free UDF serves only the helper calls in the search, until getOutput
        // replaces it.
        udf = new UDF();
        try {
            nobs = (int) regressand.getRowCount();
            // trim 10% of the observations at each end of the threshold search
            startNob = (int) Math.floor(nobs * 0.1);
            stopNob = nobs - startNob;
        } catch (Exception e) {
            throw e;
        }
    }

    public Matrix getResid() {
        return resid;
    }

    public void setResid(Matrix resid) {
        this.resid = resid;
    }

    public double getRss() {
        return rss;
    }

    public TemplateOutput getOutput(Context context) {
        // The first call builds and stores the output; every later call returns that same object,
        // even if params has changed.
        if (templateOutput != null) {
            return templateOutput;
        } else {
            templateOutput = new TemplateOutput();
        }
        Dictionary<String, List<String>> dictionaryOut = new Dictionary<>();
        Dictionary<String, List<String>> dictionaryOutSC = new Dictionary<>();

        double[] thresholdIndicatorSeries = Helper.get1DArray(this.thresholdIndicator);
        // The sorted copy supplies the candidate thresholds, while thresholdIndicatorSeries keeps
        // the observation order that the dummies must follow.
        double[] thresholdSeriesAscent = udf.SCSORTROW(thresholdIndicatorSeries, 0);
        Matrix one = udf.SCONE(nobs);
        Matrix bestRegressors = null;
        Matrix stackRegressors = null;
        Matrix oneSplitDummy;

        // get rss
        double minRss = 0;
        double tau = 0;
        double tmpRss = 0;
        for (int i = startNob; i < nobs - startNob; i++) {
            double thresh = thresholdSeriesAscent[i];
            // SCDummy_IF builds one dummy from the indicator and the threshold. Stacking it with
            // one minus itself gives two complementary columns, and SCMULVECS combines the split
            // regressors with both, after which they are appended to the plain regressors.
            oneSplitDummy = Helper.buildMatrix(udf.SCDummy_IF(thresholdIndicatorSeries, thresh));
            oneSplitDummy = udf.SCSTACK(oneSplitDummy, udf.SCSUB(one, oneSplitDummy));
            Matrix dummyRegressors = udf.SCMULVECS(splitRegressors, oneSplitDummy);
            stackRegressors = udf.SCSTACK(regressors, dummyRegressors);
            tmpRss = udf.SCOLS_RSS(regressand, stackRegressors);

            // The first candidate seeds the minimum. The strict less-than test then keeps the
            // earliest threshold when RSS values tie.
            if (i == startNob) {
                tau = thresholdSeriesAscent[i];
                minRss = tmpRss;
                bestRegressors = stackRegressors;
            } else if (tmpRss < minRss) {
                tau = thresholdSeriesAscent[i];
                minRss = tmpRss;
                bestRegressors = stackRegressors;
            }
        }
        // This is reached only when the loop body never ran.
        if (bestRegressors == null) {
            bestRegressors = stackRegressors;
        }
        rss = minRss;

        // Example: 2 regressors and 2 split regressors give 2 + 2*2 = 6 columns, so with 50
        // observations df is 44.
        ncoef = (int) bestRegressors.getColumnCount();
        df = nobs - ncoef;

        int regressorCount, splitRegressorCount;
        if (regressors != null)
            regressorCount = (int) regressors.getColumnCount();
        else  regressorCount = 0;
        splitRegressorCount = (int) splitRegressors.getColumnCount();

        // likelihood ratio
        Matrix stackFirstRegre = udf.SCSTACK(regressors, splitRegressors);
        double linearRss = udf.SCOLS_RSS(regressand,
                stackFirstRegre);
        // Example: 50 observations, linear RSS 120 and minimum RSS 100 give LR = 50*20/100 = 10.
        Double LR = nobs * (linearRss - minRss) / minRss; // 非线性LR = nobs * (aMin - nMin) / nMin  aMin:线性模型RSS
        Double probLR = null;
        // The degrees-of-freedom expression simplifies to splitRegressorCount; for example, 2
        // split regressors give 2. probLR stays null for a negative, infinite or NaN LR, and is
        // shown as the numError text.
        if(!(LR.doubleValue()<0||Double.isInfinite(LR)||Double.isNaN(LR)))
            probLR = udf.CHIDIST(LR, regressorCount + splitRegressorCount * 2 - (regressorCount + splitRegressorCount)); // 非线性模型LR分布

        // From here on, udf describes the chosen split model, so the ISC calls below and in
        // summaryOutput refer to it rather than to the linear fit.
        udf = new UDF(regressand, bestRegressors);
        Matrix coefMatrix;
        Matrix stdErrorMatrix;

        coefMatrix = udf.ISCB();
        double[] coef = Helper.get1DArray(coefMatrix);

        stdErrorMatrix = udf.ISCSE();
        double[] stdErrors = Helper.get1DArray(stdErrorMatrix);

        resid = udf.ISCR();
        Helper.get1DArray(resid);

        // Names follow the column order of bestRegressors: regressors first, then the UP_ copies,
        // then the LOW_ copies. The loop below indexes coef by name position, so the two counts
        // must match.
        List<String> variables = Helper.getSelectedVariables(params.getRegressors());
        for (String Var : Helper.getSelectedVariables(params.getSplitRegressors())) {
            variables.add("UP_" + Var);
        }
        for (String Var : Helper.getSelectedVariables(params.getSplitRegressors())) {
            variables.add("LOW_" + Var);
        }
        List<String> coefObject = new ArrayList<>(),
                tratioObject = new ArrayList<>(),
                probObject = new ArrayList<>();
        List<String> coefString = new ArrayList<>(),
                tratioString = new ArrayList<>(),
                probString = new ArrayList<>();
        // Each list pair holds the same figure twice: once formatted by Helper.valueOf for
        // display, and once as a raw String.valueOf for the second dictionary.
        for (int i = 0; i < variables.size(); i++) {
            coefObject.add(Helper.valueOf(Double.valueOf(coef[i])));
            coefString.add(String.valueOf(coef[i]));

            Double tratio = coef[i] / stdErrors[i];
            tratioObject.add(Helper.valueOf(tratio));
            tratioString.add(String.valueOf(tratio));

            Double probValue = null;
            // A zero standard error makes the t ratio infinite or NaN and leaves no p-value.
            // Otherwise the absolute t ratio is used with nobs - ncoef degrees of freedom.
            if(!(Double.isInfinite(tratio) || Double.isNaN(tratio)))
                probValue = udf.TDIST(Math.abs(tratio.doubleValue()), nobs - ncoef, 2);
            probObject.add(probValue != null ? Helper.valueOf(probValue) : context.getString(R.string.numError));
            probString.add(probValue != null ? String.valueOf(probValue) : context.getString(R.string.numError));
        }

        dictionaryOut.put(context.getString(R.string.variable), variables);
        dictionaryOut.put(context.getString(R.string.coefficients), coefObject);
        dictionaryOut.put(context.getString(R.string.tratio), tratioObject);
        dictionaryOut.put(context.getString(R.string.prob), probObject);

        dictionaryOutSC.put(context.getString(R.string.variable), variables);
        dictionaryOutSC.put(context.getString(R.string.coefficients), coefString);
        dictionaryOutSC.put(context.getString(R.string.tratio), tratioString);
        dictionaryOutSC.put(context.getString(R.string.prob), probString);

        Dictionary dictionary2 = new Dictionary();
        Dictionary dictionary2OutSC = new Dictionary();
        List<String> stats = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<String> values2 = new ArrayList<>();

        stats.add(context.getString(R.string.lr_stat));
        stats.add(context.getString(R.string.probChiSquare));
        stats.add(context.getString(R.string.threshold));
        values.add(Helper.valueOf(LR));
        values.add(probLR != null ? Helper.valueOf(probLR) : context.getString(R.string.numError));
        values.add(Helper.valueOf(Double.valueOf(tau)));
        values2.add(String.valueOf(LR));
        values2.add(probLR != null ? String.valueOf(probLR) : context.getString(R.string.numError));
        values2.add(String.valueOf(tau));
        dictionary2.put(context.getString(R.string.stat), stats);
        dictionary2.put(context.getString(R.string.value), values);
        dictionary2OutSC.put(context.getString(R.string.stat), stats);
        dictionary2OutSC.put(context.getString(R.string.value), values2);

        // Java evaluates arguments left to right, so summaryOutput fills hsummary before the
        // second item reads it.
        templateOutput.items.add(new OutputItem(dictionaryOut, dictionaryOutSC, Constant.OUTPUT_ITEM_SIMPLE));
        templateOutput.items.add(new OutputItem(summaryOutput(context), hsummary, Constant.OUTPUT_ITEM_SIMPLE));
        templateOutput.items.add(new OutputItem(dictionary2, dictionary2OutSC, Constant.OUTPUT_ITEM_SIMPLE));
        templateOutput.setHeaderInfo(getHeaderInfo(context));

        return templateOutput;
    }

    //*********Summary Data*******//
    public Dictionary<String, List<String>> summaryOutput(Context context) {
        // Returns the formatted summary table and, as a side effect, rebuilds hsummary with the
        // raw values.
        Dictionary<String, List<String>> dictionary = new Dictionary<String, List<String>>();
        hsummary = new Dictionary<String, List<String>>();
        double variance = udf.ISCSIG();
        double tss = udf.SCTSSOLS();
        double ess = tss - rss;
        double r_Squared = ess / tss;
        // Example: R² 0.8, 50 observations and 6 coefficients give 1 - 0.2*49/44 ≈ 0.777.
        double adj_r_Squared = 1 - (1 - r_Squared) * (nobs - 1) / (nobs - ncoef);
        Double fStat = (ess / (ncoef - 1)) / (rss / df);
        Double probFStat = null;
        // The F probability is computed only for a finite, positive statistic; otherwise the
        // numError text is shown.
        if (!(Double.isInfinite(fStat) || Double.isNaN(fStat)) && fStat > 0)
            probFStat = udf.FDIST(fStat, ncoef - 1, df);
        double loglikelyhood = udf.ISCLLL();
        double akaike_info_crite = udf.ISCAIC(); // 信息准则
        double schwarz_crite = udf.ISCSC(); // 信息准则
        double hannan_quinn_crite = udf.ISCHQ(); // 信息准则
        // A negative index means udf.FindConstantIndex found no constant among the regressors, and
        // the F rows are then left out.
        int indexConstant = udf.FindConstantIndex(regressors);
        double durbin_watson = 0;
        // The Durbin-Watson statistic is computed, and later listed, only for data that is not
        // cross-sectional.
        if (params.getDataType() != DataType.CrossSection) {
            double[] residual = Helper.get1DArray(resid);
            double[] laggedResidual = udf.SCLAG(residual, 1);
            double[] diffResidual = udf.SCSUB(residual, laggedResidual);
            double[] diffSquared = udf.SCPOWEL(diffResidual, 2);
            double[] diffSliced = udf.SCSLACEUP(diffSquared, 1);
            double diffSlicedSum = udf.SCSUM(diffSliced);
            double RSS = udf.SCRSSOLS();
            durbin_watson = diffSlicedSum / RSS;
        }

        // Labels and values are paired by position, so each one must be appended in the same order
        // and under the same conditions as its partner.
        List<String> stats = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<String> values2 = new ArrayList<>();

        stats.add(context.getString(R.string.rss));
        stats.add(context.getString(R.string.variance));
        stats.add(context.getString(R.string.tss));
        stats.add(context.getString(R.string.ess));
        stats.add(context.getString(R.string.r_squared));
        stats.add(context.getString(R.string.adj_rsquared));
        if (indexConstant >= 0) {
            stats.add(context.getString(R.string.fstat));
            stats.add(context.getString(R.string.prob_fstat));
        }
        stats.add(context.getString(R.string.nobs));
        stats.add(context.getString(R.string.ncoef));
        stats.add(context.getString(R.string.df));
        stats.add(context.getString(R.string.loglikelyhood));
        stats.add(context.getString(R.string.akaike_info_crite));
        stats.add(context.getString(R.string.schwarz_crite));
        stats.add(context.getString(R.string.hannan_quinn_crite));
        if (params.getDataType() != DataType.CrossSection)
            stats.add(context.getString(R.string.durbin_watson));

        values.add(Helper.valueOf(Double.valueOf(rss)));
        values2.add(String.valueOf(rss));
        values.add(Helper.valueOf(Double.valueOf(variance)));
        values2.add(String.valueOf(variance));
        values.add(Helper.valueOf(Double.valueOf(tss)));
        values2.add(String.valueOf(tss));
        values.add(Helper.valueOf(Double.valueOf(ess)));
        values2.add(String.valueOf(ess));
        values.add(Helper.valueOf(Double.valueOf(r_Squared)));
        values2.add(String.valueOf(r_Squared));
        values.add(Helper.valueOf(Double.valueOf(adj_r_Squared)));
        values2.add(String.valueOf(adj_r_Squared));
        if (indexConstant >= 0) {
            values.add(Helper.valueOf(fStat));
            values.add(probFStat != null ? Helper.valueOf(probFStat) : context.getString(R.string.numError));
            values2.add(String.valueOf(fStat));
            values2.add(probFStat != null ? String.valueOf(probFStat) : context.getString(R.string.numError));
        }
        values2.add(String.valueOf(nobs));
        values.add(Helper.valueOf(nobs));
        // nobs - df equals ncoef, which fills the coefficient-count row.
        values2.add(String.valueOf(nobs - df));
        values.add(Helper.valueOf(nobs - df));
        values2.add(String.valueOf(df));
        values.add(Helper.valueOf(df));
        values2.add(String.valueOf(loglikelyhood));
        values.add(Helper.valueOf(Double.valueOf(loglikelyhood)));
        values2.add(String.valueOf(akaike_info_crite));
        values.add(Helper.valueOf(Double.valueOf(akaike_info_crite)));
        values2.add(String.valueOf(schwarz_crite));
        values.add(Helper.valueOf(Double.valueOf(schwarz_crite)));
        values2.add(String.valueOf(hannan_quinn_crite));
        values.add(Helper.valueOf(Double.valueOf(hannan_quinn_crite)));
        if (params.getDataType() != DataType.CrossSection) {
            values2.add(String.valueOf(durbin_watson));
            values.add(Helper.valueOf(Double.valueOf(durbin_watson)));
        }

        dictionary.put(context.getString(R.string.stat), stats);
        dictionary.put(context.getString(R.string.value), values);
        hsummary.put(context.getString(R.string.stat), stats);
        hsummary.put(context.getString(R.string.value), values2);

        return dictionary;
    }

    public ThresholdParams getParams() {
        return params;
    }

    public void setParams(ThresholdParams params) {
        this.params = params;
    }

    /**
     * Builds newline-separated header text; the included-observations count is the length of the
     * regressand's value array.
     */
    public String getHeaderInfo(Context context) {
        String headerInfo = "Method : " + context.getString(R.string.split_regression);
        headerInfo += "\n" + context.getString(R.string.dependent_variable) + " : " + params.getRegressand().getName();
        headerInfo += "\n" + context.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(params.getRegressors());
        headerInfo += "\n" + context.getString(R.string.sample_from) + " : " + Helper.valueOf(params.getSampleFrom()) + " to " + Helper.valueOf(params.getSampleTo());
        headerInfo += "\n" + context.getString(R.string.included_observations) + " : " + params.getRegressand().getValues().length;

        return headerInfo;
    }
}
