/*
 * Fits a weighted least squares regression from the data specification and reports its coefficient
 * tests and fit statistics. The constructor builds weights from the data source and the weight
 * formula, transforms the data with them, and fits the transformed data at once, storing
 * coefficients, residual sum of squares and residuals. getOutput turns these into coefficient,
 * t-ratio and probability tables and caches them; on its first call it also passes the residuals
 * and a summary of fit statistics to the parent class. getRobustOutput recomputes t-ratios on each
 * call from a robust variance matrix built from the residuals and the weighted regressors.
 */
package com.example.benny.ireg.WLS;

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

// -----------------------------------------------------------------------------------------
//	Create new regression model with weighted least square method
// -----------------------------------------------------------------------------------------
//	paramaters :
//		params : data specification
public class ModelWLS extends ModelSingleEquation implements Serializable {

    private int nobs;
    private int ncoef;
    /**
     * Residual degrees of freedom, nobs - ncoef, used in the F statistic and shown as the df row
     * of the summary.
     */
    private int df;
    private Resources resources;

    /**
     * tmpUDF works on the raw data only to build and transform the weights; udf is built on the
     * transformed data and supplies every later estimate, so all reported statistics belong to the
     * weighted fit.
     */
    private UDF tmpUDF;
    private Matrix mY;
    private Matrix mX;
    private Matrix weight;
    /**
     * p_w holds the transformed dependent column and qsc_w the transformed regressors; qsc_w is
     * reused by getRobustOutput.
     */
    private Matrix p_w;
    private Matrix qsc_w;

    private UDF udf;
    private Matrix coefficients;
    private double rss;
    private Matrix resid;

    private String formula;

    private Dictionary<String, Dictionary<String, String>> output;
    private Dictionary<String, Dictionary<String, String>> robustOutput;

    public Matrix getResid() { return this.resid; }
    public void setResid(Matrix resid) { this.resid = resid; }

    public int getNobs() { return this.nobs; }
    public void setNobs(int nobs) { this.nobs = nobs; }

    public int getNcoef() { return this.ncoef; }
    public void setNcoef(int ncoef) { this.ncoef = ncoef; }

    public Matrix getmY() {
        return mY;
    }
    public Matrix getmX() {
        return mX;
    }

    public Matrix getWeight() {
        return weight;
    }
    public double getRss() {
        return rss;
    }

    public ModelWLS(CrossSectionParams params, Resources resources) {
        super(params, resources);
        this.resources = resources;
        setRegType(Constant.REG_WLS);
        mY = Helper.buildMatrix(params.getRegressand());
        mX = Helper.buildMatrix(params.getRegressors());
        tmpUDF = new UDF(mY,mX);
        //construct weight array
        weight = tmpUDF.SCWNOR(params.getDataSource(), params.getFormula());
            // Column 0 of the transformed matrix becomes the dependent data, and GetByColumIndex
            // with 1 and the regressor count picks the regressor columns.
            Matrix ww = tmpUDF.SCWTRANSFORM(weight);
            p_w = tmpUDF.GetByColumIndex(ww, 0);
            qsc_w = tmpUDF.GetByColumIndex(ww, 1, (int)mX.getColumnCount());
            udf = new UDF(p_w, qsc_w);
            // Estimates are computed eagerly here, so the getters return them without further
            // work.
            coefficients = udf.ISCB();
            rss = udf.ISCRS();
            resid = udf.ISCR();
            try {
                // Counts come from the raw matrices: 30 rows and 4 regressor columns give nobs 30,
                // ncoef 4 and df 26. The catch rethrows the exception unchanged.
                this.nobs = (int)mY.getRowCount();
                this.ncoef = (int)mX.getColumnCount();
                this.df = this.nobs - this.ncoef;
            }catch(Exception e) { throw e; }
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() throws  Exception{
        if (output != null) return this.output;
        this.output = new Dictionary<>();
            // Coefficient i is paired with selected regressor i, so the column order of mX must
            // follow the order of the selected regressors.
            double[] β = Helper.get1DArray(coefficients);
            double[] residual = Helper.get1DArray(resid);
            super.setResidual(residual);

            double[] std = Helper.get1DArray(udf.ISCSE());
            ArrayList selectedRegressors= Helper.getSelectedVariables(this.getParams().getRegressors());
            Dictionary<String, String> coefTable = new Dictionary<>();
            Dictionary<String, String> stdErrTable = new Dictionary<>();
            Dictionary<String, String> tRatioTable = new Dictionary<>();
            Dictionary<String, String> cValue = new Dictionary<>();

            for (int i=0;i<selectedRegressors.size();i++) {
                coefTable.put((String) selectedRegressors.get(i), Helper.valueOf(β[i]));
                stdErrTable.put((String) selectedRegressors.get(i), Helper.valueOf(std[i]));
                // A coefficient of 2.0 with standard error 0.5 gives t = 4.0, whose two-tailed
                // probability uses nobs - ncoef degrees of freedom; a zero standard error gives an
                // infinite or NaN ratio and the numError text.
                Double tRatio = β[i]/std[i];
                tRatioTable.put((String) selectedRegressors.get(i), Helper.valueOf(tRatio));
                Double tmp = null;
                if (!Double.isInfinite(tRatio) && !Double.isNaN(tRatio))
                    tmp = udf.TDIST(Math.abs(tRatio), this.nobs - this.ncoef, 2.0);
                cValue.put((String) selectedRegressors.get(i), tmp!=null?Helper.valueOf(tmp):resources.getString(R.string.numError));
            }

            output.put(resources.getString(R.string.coefficients), coefTable);
            output.put(resources.getString(R.string.tratio), tRatioTable);
            output.put(resources.getString(R.string.prob), cValue);

            double vars = udf.ISCSIG();
            // The total sum of squares comes from udf.SCTSSWLS on the raw dependent data, the
            // transformed dependent column and the weights.
            double tss = udf.SCTSSWLS(this.mY, this.p_w, this.weight);

            // With tss 100 and rss 20, ess is 80 and R-squared is 0.8; with 30 observations and 4
            // coefficients, the adjusted value is 1 - 0.2*29/26 ≈ 0.777 and F = (80/3)/(20/26) ≈
            // 34.67.
            double ess = tss - this.rss;
            double r2 = ess / tss;
            //adjusted R2
            double dR2adj = 1 - ((1 - r2)*(this.nobs - 1) / (this.nobs - this.ncoef));
            //cal fstat
            Double fstat = (ess/(this.ncoef - 1))/(this.rss/(double)this.df);
            Double probFstat = null;
            if(!Double.isInfinite(fstat) && !Double.isNaN(fstat) && fstat > 0.0)
                probFstat = udf.FDIST(fstat, (double)this.ncoef-1, (double)this.df);

            double lll = udf.ISCLLL();
            double aic = udf.ISCAIC();
            double sc = udf.ISCSC();
            double hq = udf.ISCHQ();
            //Durbin-Watson stat
            double dw = 0;
            // A negative index means no constant column was found, and then the F statistic and
            // its probability are left out of the summary.
            int constantPosition = udf.FindConstantIndex(mX);
            // Durbin-Watson is computed and listed only for data other than cross-section. The
            // squared differences between residuals and their lag, passed through SCSLACEUP with
            // 1, are summed and divided by udf.SCRSSOLS.
            if (this.getParams().getDataType() != DataType.CrossSection) {
                double[] mu_et = udf.SCLAG(residual, 1);
                double[] tmpE = udf.SCSUB(residual, mu_et);
                tmpE = udf.SCPOWEL(tmpE, 2.0);
                tmpE = udf.SCSLACEUP(tmpE, 1);
                double ss = udf.SCSUM(tmpE);
                dw = ss/udf.SCRSSOLS();
            }

            // stat and statVal are parallel lists: each label must be added together with its
            // value, or every later pair is misaligned.
            List stat = new ArrayList();
            List statVal = new ArrayList();
            stat.add(resources.getString(R.string.rss));      statVal.add(Helper.valueOf(this.rss));
            stat.add(resources.getString(R.string.variance));    statVal.add(Helper.valueOf(vars));
            stat.add(resources.getString(R.string.tss));      statVal.add(Helper.valueOf(tss));
            stat.add(resources.getString(R.string.ess));      statVal.add(Helper.valueOf(ess));
            stat.add(resources.getString(R.string.r_squared));     statVal.add(Helper.valueOf(r2));
            stat.add(resources.getString(R.string.adj_rsquared));     statVal.add(Helper.valueOf(dR2adj));
            if(constantPosition >= 0) {
                stat.add(resources.getString(R.string.fstat));   statVal.add(Helper.valueOf(fstat));
                stat.add(resources.getString(R.string.prob_fstat));   statVal.add(probFstat !=null?Helper.valueOf(probFstat):resources.getString(R.string.numError));
            }
            stat.add(resources.getString(R.string.nobs));     statVal.add(Helper.valueOf(this.nobs));
            stat.add(resources.getString(R.string.ncoef));    statVal.add(Helper.valueOf(this.ncoef));
            stat.add(resources.getString(R.string.df));       statVal.add(Helper.valueOf(this.df));
            stat.add(resources.getString(R.string.loglikelyhood)); statVal.add(Helper.valueOf(lll));
            stat.add(resources.getString(R.string.akaike_info_crite)); statVal.add(Helper.valueOf(aic));
            stat.add(resources.getString(R.string.schwarz_crite)); statVal.add(Helper.valueOf(sc));
            stat.add(resources.getString(R.string.hannan_quinn_crite)); statVal.add(Helper.valueOf(hq));
        if(this.getParams().getDataType() != DataType.CrossSection) {
            stat.add(resources.getString(R.string.durbin_watson)); statVal.add(Helper.valueOf(dw));
        }

        // The summary goes to the parent through setSummary rather than being returned; because
        // later calls return the cached output early, it is set only on the first call.
        Dictionary<String, Dictionary<String, List<String>>> tmp = new Dictionary<>();
        Dictionary<String, List<String>> dSum = new Dictionary<>();
        dSum.put(resources.getString(R.string.stat), stat);
        dSum.put(resources.getString(R.string.value), statVal);
        tmp.put(resources.getString(R.string.summary), dSum);
        this.setSummary(tmp);

        return this.output;
    }

    public Dictionary<String, Dictionary<String, String>> getRobustOutput(int whiteLag) {
        // Rebuilt on every call for the given White lag, replacing any earlier robustOutput.
        this.robustOutput = new Dictionary<>();
        Matrix varcov = Calc.lsrobust(this.resid, this.qsc_w, whiteLag);
        Matrix std2t = udf.SCPOWEL(varcov, -1.0);
        // UJMP times multiplies element by element, so each t-ratio is a coefficient multiplied by
        // the matching entry of std2t, the result of SCPOWEL on varcov with -1.
        double[] tratio = Helper.get1DArray(coefficients.times(std2t));
        double[] beta = Helper.get1DArray(coefficients);
        ArrayList selectedRegressors= Helper.getSelectedVariables(this.getParams().getRegressors());
        Dictionary<String, String> coefTable = new Dictionary<>();
        Dictionary<String, String> probTable = new Dictionary<>();
        Dictionary<String, String> tRatioTable = new Dictionary<>();
        Dictionary<String, String> cValue = new Dictionary<>();
        for (int i=0;i<selectedRegressors.size();i++) {
            coefTable.put((String) selectedRegressors.get(i), Helper.valueOf(beta[i]));
            Double t = tratio[i];
            tRatioTable.put((String) selectedRegressors.get(i), Helper.valueOf(t));
            Double tmp = null;
            // Probabilities use the same two-tailed t test with nobs - ncoef degrees of freedom as
            // getOutput; infinite or NaN ratios show the numError text.
            if (!Double.isInfinite(t) && !Double.isNaN(t))
                tmp = udf.TDIST(Math.abs(t),this.nobs - this.ncoef,2.0);
            cValue.put((String) selectedRegressors.get(i), tmp!=null?Helper.valueOf(tmp):resources.getString(R.string.numError));
        }
        robustOutput.put(resources.getString(R.string.coefficients), coefTable);
        robustOutput.put(resources.getString(R.string.tratio), tRatioTable);
        robustOutput.put(resources.getString(R.string.prob), cValue);
        return this.robustOutput;
    }

    @Override
    public String getHeaderInfo() {
        // Only the Method prefix is fixed English text; the other labels come from resources, and
        // the weight line shows the weight formula as given.
        String str = "Method : " + resources.getString(R.string.weigted_least_squares);
        str+="\n" + resources.getString(R.string.dependent_variable) + " : " + this.getParams().getRegressand().getName();
        str+="\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(this.getParams().getRegressors());
        str+="\n" + resources.getString(R.string.weight) + " : " + this.getParams().getFormula();
        str+="\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(this.getParams().getSampleFrom()) + " to " + Helper.valueOf(this.getParams().getSampleTo());
        str+="\n" + resources.getString(R.string.included_observations) + " : " + this.getParams().getRegressand().getValues().length;
        return str;
    }
}
