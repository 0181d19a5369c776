/*
 * Fits a weighted instrumental-variable regression for cross-section parameters and formats the
 * results as localized string tables. The constructor builds the regressand, regressor and
 * instrument matrices, derives a weight from the data source and formula, and scales all three
 * matrices by it. It then estimates b from the weighted matrices and keeps the weighted residuals.
 * getOutput turns these into coefficient, t-ratio and probability tables plus weighted and
 * unweighted statistic summaries, and caches the result. getRobustOutput rebuilds the t-ratios
 * from a lag-based robust matrix on every call, and getHeaderInfo describes the model setup.
 */
package com.example.benny.ireg.W2SLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Calc;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class ModelWeighted2SLS extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private Matrix mY;
    private Matrix mX;
    private Matrix mInstruments;
    private UDF udf;
    private Matrix weight;
    private Matrix wy;
    private Matrix wx;
    private Matrix wz;
    private Matrix b;
    private Matrix resid;
    private int nobs;
    private int ncoef;
    private int ninstru;
    private Dictionary<String, Dictionary<String, String>> output;
    private Dictionary<String, Dictionary<String, String>> robustOutput;

    public ModelWeighted2SLS(CrossSectionParams params, Resources resources) {
        super(params, resources);

        this.resources = resources;
        setRegType(Constant.REG_WIV);
        this.mY = Helper.buildMatrix(params.getRegressand());
        this.mX = Helper.buildMatrix(params.getRegressors());
        this.mInstruments = Helper.buildMatrix(params.getInstruments());

        udf = new UDF(mY, mX);
        // The weight must exist before the three SCXW calls below, which scale the regressand,
        // regressors and instruments by the same weight matrix.
        weight = udf.SCWNOR(params.getDataSource(), params.getFormula());

        wy = udf.SCXW(mY, weight);
        wx = udf.SCXW(mX, weight);
        wz = udf.SCXW(mInstruments, weight);

        b = udf.SCIV_B(wy, wx, wz);
        // resid stays on the weighted scale, as wy minus wx times b, and getOutput and
        // getRobustOutput both read it as the weighted residuals.
        resid = udf.SCSUB(wy, udf.SCMULT2(wx, b));
        try {
            // The counts come from the unweighted matrices; nobs - ncoef is the degrees of freedom
            // used for the variances and for the F and t probabilities in both outputs.
            nobs = (int) mY.getRowCount();
            ncoef = (int) mX.getColumnCount();
            ninstru = (int) mInstruments.getColumnCount();
        } catch (Exception e) {
            throw e;
        }
    }

    public Matrix getResid() {
        return resid;
    }

    /**
     * A replaced resid affects later getRobustOutput calls, but getOutput only if it has not yet
     * cached its tables; setNobs and setNcoef behave the same way.
     */
    public void setResid(Matrix resid) {
        this.resid = resid;
    }

    public int getNobs() {
        return nobs;
    }

    public void setNobs(int nobs) {
        this.nobs = nobs;
    }

    public int getNcoef() {
        return ncoef;
    }

    public void setNcoef(int ncoef) {
        this.ncoef = ncoef;
    }

    public int getNinstru() {
        return ninstru;
    }

    public Matrix getmY() {
        return mY;
    }

    public Matrix getmX() {
        return mX;
    }

    public Matrix getWeight() {
        return weight;
    }

    public Matrix getWx() {
        return wx;
    }

    public void setWx(Matrix wx) {
        this.wx = wx;
    }

    public Matrix getWy() {
        return wy;
    }

    public void setWy(Matrix wy) {
        this.wy = wy;
    }

    public Matrix getWz() {
        return wz;
    }

    public void setWz(Matrix wz) {
        this.wz = wz;
    }

    /**
     * Built once and cached. setSummary runs only on the first call.
     */
    public Dictionary<String, Dictionary<String, String>> getOutput() throws Exception {
        if (output != null) {
            return output;
        }

        output = new Dictionary<>();
        double[] coefs = Helper.get1DArray(this.b);
        double[] resids = Helper.get1DArray(this.resid);
        // The parent receives the weighted residuals, not the unweighted ones computed next.
        super.setResidual(resids);
        // residuals of the unweighted data
        Matrix yhat = udf.SCSUB(mY, udf.SCMULT2(mX, b));
        double[] yhats = Helper.get1DArray(yhat);

        // rss sums SCPOWEL(resids, 2) over the weighted residuals, while yhatss is the sum of
        // squares of the unweighted ones. Both are divided by nobs - ncoef, and if nobs equals
        // ncoef the division gives an infinite or NaN value rather than an exception.
        double rss = udf.SCSUM(udf.SCPOWEL(resids, 2));
        double yhatss = udf.SCSUMSQ(yhats);
        double varian = rss / (nobs - ncoef);
        double yhatvar = yhatss / (nobs - ncoef);
        // One entry per regressor, in the same order as coefs: SCPOWEL to the power 0.5 of varian
        // times the diagonal of ISCX(SCXIV(wx, wz)).
        double[] se = Helper.get1DArray(udf.SCPOWEL(udf.SCMULSCAL(varian, udf.SCDIAG(udf.ISCX(udf.SCXIV(wx, wz)))), 0.5));
        double tss = udf.SCTSSOLS(wy);
        // tss is taken on the weighted regressand and ssto on the unweighted one, so each serves
        // as the base for its own R-squared.
        double ssto = udf.SCTSSOLS(mY);
        double ssr = ssto - yhatss;
        // For example, a tss of 100 and an rss of 20 give an R-squared of (100 - 20) / 100 = 0.8.
        double RsqWeighted = (tss - rss) / tss;
        // With 25 observations and 5 coefficients this is 1 - 0.2 * 24 / 20 = 0.76, computed in
        // double arithmetic because RsqWeighted is a double.
        double RBarsqWeighted = 1 - (1 - RsqWeighted) * (nobs - 1) / (nobs - ncoef);
        // With the same numbers fhat is 0.8 * 20 / (0.2 * 4) = 20. An R-squared of 1 makes it
        // infinite, which the check below turns into a null probability.
        double fhat = (RsqWeighted * (nobs - ncoef)) / ((1 - RsqWeighted) * (ncoef - 1));
        Double probFhat;
        if (Double.isInfinite(fhat) || Double.isNaN(fhat)) {
            probFhat = null;
        } else {
            probFhat = udf.FDIST(fhat, ncoef - 1, nobs - ncoef);
        }
        double RsqUnweighted = ssr / ssto;
        double RBarsqUnweighted = 1 - (1 - RsqUnweighted) * (nobs - 1) / (nobs - ncoef);
        // Divides the sum of squares of SCUTF applied to the residual minus its one-period lag by
        // the sum of squared residuals. It is computed for every data type but shown only when the
        // type is not CrossSection.
        double dwtrend = udf.SCSUMSQ(Helper.get1DArray(udf.SCUTF(udf.SCSUB(this.resid, udf.SCLAG(this.resid, 1)), 1))) / udf.SCSUMSQ(resids);
        double dwtrenu = udf.SCSUMSQ(Helper.get1DArray(udf.SCUTF(udf.SCSUB(yhat, udf.SCLAG(yhat, 1)), 1))) / udf.SCSUMSQ(yhats);

        ArrayList<String> selectedVariables = Helper.getSelectedVariables(getParams().getRegressors());
        Dictionary<String, String> wcoefficients = new Dictionary<>();
        Dictionary<String, String> wstandarderror = new Dictionary<>();
        Dictionary<String, String> wtratio = new Dictionary<>();
        Dictionary<String, String> wprob = new Dictionary<>();

        // coefs and se are indexed by each selected regressor's position, so both arrays need at
        // least as many entries as selectedVariables, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < selectedVariables.size(); i++) {
            wcoefficients.put(selectedVariables.get(i), Helper.valueOf(coefs[i]));
            wstandarderror.put(selectedVariables.get(i), Helper.valueOf(se[i]));

            Double tratiov = coefs[i] / se[i];
            wtratio.put(selectedVariables.get(i), Helper.valueOf(tratiov));

            Double probTtrended;
            // A zero standard error makes the t-ratio infinite or NaN, and the probability then
            // shows the numError text. Otherwise TDIST gets the absolute t-ratio and nobs - ncoef
            // degrees of freedom.
            if (Double.isInfinite(tratiov) || Double.isNaN(tratiov)) {
                probTtrended = null;
            } else {
                probTtrended = udf.TDIST(Math.abs(tratiov), nobs - ncoef, 2);
            }
            String str_probTtrended = (probTtrended != null)
                    ? Helper.valueOf(probTtrended)
                    : resources.getString(R.string.numError);

            wprob.put(selectedVariables.get(i), str_probTtrended);
        }

        output.put(resources.getString(R.string.coefficients), wcoefficients);
        output.put(resources.getString(R.string.tratio), wtratio);
        output.put(resources.getString(R.string.prob), wprob);

        // ===== WEIGHTED STATIS =====
        List<String> wStats = new ArrayList<>();
        List<String> wValues = new ArrayList<>();
        int iConst = udf.FindConstantIndex(mX);

        // wStats and wValues are parallel lists, so each label added here needs its value added
        // below in the same order and under the same iConst and data-type conditions.
        wStats.add(resources.getString(R.string.rss));
        wStats.add(resources.getString(R.string.second_stage_rss));
        wStats.add(resources.getString(R.string.r_squared));
        wStats.add(resources.getString(R.string.adj_rsquared));
        wStats.add(resources.getString(R.string.variance));

        // The F statistic and its probability are listed only when FindConstantIndex returns a
        // non-negative index for mX.
        if (iConst >= 0) {
            wStats.add(resources.getString(R.string.fstat));
            wStats.add(resources.getString(R.string.prob_fstat));
        }
        if (getParams().getDataType() != DataType.CrossSection) {
            wStats.add(resources.getString(R.string.durbin_watson));
        }

        wValues.add(Helper.valueOf(rss));
        wValues.add(Helper.valueOf(yhatvar));
        wValues.add(Helper.valueOf(RsqWeighted));
        wValues.add(Helper.valueOf(RBarsqWeighted));
        wValues.add(Helper.valueOf(varian));
        if (iConst >= 0) {
            wValues.add(Helper.valueOf(fhat));
            String str_probFhat = (probFhat != null)
                    ? Helper.valueOf(probFhat)
                    : resources.getString(R.string.numError);
            wValues.add(str_probFhat);
        }
        if (getParams().getDataType() != DataType.CrossSection) {
            wValues.add(Helper.valueOf(dwtrend));
        }
        // ===== UNWEIGHTED STATIS =====
        List<String> uStats = new ArrayList<>();
        List<String> uValues = new ArrayList<>();
        // The unweighted lists follow the same pairing rule as the weighted ones, again limiting
        // the Durbin-Watson row to data that is not cross-section.
        uStats.add(resources.getString(R.string.rss));
        uStats.add(resources.getString(R.string.r_squared));
        uStats.add(resources.getString(R.string.adj_rsquared));
        uStats.add(resources.getString(R.string.variance));
        if (getParams().getDataType() != DataType.CrossSection) {
            uStats.add(resources.getString(R.string.durbin_watson));
        }

        uValues.add(Helper.valueOf(yhatss));
        uValues.add(Helper.valueOf(RsqUnweighted));
        uValues.add(Helper.valueOf(RBarsqUnweighted));
        uValues.add(Helper.valueOf(yhatvar));
        if (getParams().getDataType() != DataType.CrossSection) {
            uValues.add(Helper.valueOf(dwtrenu));
        }
        // ===== END UNWEIGHTED STATIS =====
        Dictionary<String, Dictionary<String, List<String>>> summary = new Dictionary<>();
        Dictionary<String, List<String>> weightedStatistics = new Dictionary<>();
        // Each summary section maps the stat label to the list of names and the value label to the
        // matching values, so index i in one list describes index i in the other.
        weightedStatistics.put(resources.getString(R.string.stat), wStats);
        weightedStatistics.put(resources.getString(R.string.value), wValues);
        summary.put(resources.getString(R.string.weighted_statistics), weightedStatistics);

        Dictionary<String, List<String>> unweightedStatistics = new Dictionary<>();
        unweightedStatistics.put(resources.getString(R.string.stat), uStats);
        unweightedStatistics.put(resources.getString(R.string.value), uValues);
        summary.put(resources.getString(R.string.unweighted_statistics), unweightedStatistics);

        setSummary(summary);

        return output;
    }

    /**
     * The coefficient, t-ratio and probability tables with robust t-ratios, in robustOutput; the
     * cached output keeps the estimation's.
     */
    public Dictionary<String, Dictionary<String, String>> getRobustOutput(int Ilag) {
        // Unlike output, robustOutput is rebuilt on every call, so each Ilag gives fresh tables.
        robustOutput = new Dictionary<>();

        // The weighted regressors projected on the weighted instruments, as b was estimated on them.
        Matrix sigxix = Calc.lsrobust(this.resid, Calc.projem(this.wx, this.wz), Ilag);
        // SCPOWEL with exponent -1 is applied to sigxix, and b times that result gives one robust
        // t-ratio per coefficient, read in regressor order below.
        Matrix tratiovr = udf.SCPOWEL(sigxix, -1);

        double[] tratioblr = Helper.get1DArray(this.b.times(tratiovr));

        Matrix secoef = udf.ISCSE();
        double[] coefficients = Helper.get1DArray(this.b);
        double[] standarderror = Helper.get1DArray(secoef);

        ArrayList<String> selectedVariables = Helper.getSelectedVariables(getParams().getRegressors());
        Dictionary<String, String> coefficientsMap = new Dictionary<>();
        Dictionary<String, String> standarderrorMap = new Dictionary<>();
        Dictionary<String, String> tratioMap = new Dictionary<>();
        Dictionary<String, String> probMap = new Dictionary<>();

        for (int i = 0; i < selectedVariables.size(); i++) {
            coefficientsMap.put(selectedVariables.get(i), Helper.valueOf(coefficients[i]));

            Double tratiovi = tratioblr[i];
            tratioMap.put(selectedVariables.get(i), Helper.valueOf(tratiovi));
            Double probrobu;
            if (Double.isInfinite(tratiovi) || Double.isNaN(tratiovi)) {
                probrobu = null;
            } else {
                // Same rule as the estimation tables: a non-finite robust t-ratio gets the
                // numError text, and any other gets a TDIST probability with nobs - ncoef degrees
                // of freedom.
                probrobu = udf.TDIST(Math.abs(tratiovi), nobs - ncoef, 2);
            }
            String str_probrobu = (probrobu != null)
                    ? Helper.valueOf(probrobu)
                    : resources.getString(R.string.numError);

            probMap.put(selectedVariables.get(i), str_probrobu);
        }

        robustOutput.put(resources.getString(R.string.coefficients), coefficientsMap);
        robustOutput.put(resources.getString(R.string.tratio), tratioMap);
        robustOutput.put(resources.getString(R.string.prob), probMap);

        return robustOutput;
    }

    @Override
    public String getHeaderInfo() {
        String retVal = "Method : " + resources.getString(R.string.weigted_instrumental_variable);
        retVal += "\n" + resources.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName();
        retVal += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(getParams().getRegressors());
        retVal += "\n" + resources.getString(R.string.instruments) + " : " + Helper.getStringSelectedVariables(getParams().getInstruments());
        retVal += "\n" + resources.getString(R.string.weight) + " : " + getParams().getFormula();
        retVal += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        // The observation count is the length of the regressand's values read from params, not the
        // nobs field, so setNobs does not change it.
        retVal += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return retVal;
    }
}
