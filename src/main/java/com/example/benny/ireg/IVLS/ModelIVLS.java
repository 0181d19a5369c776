/*
 * Fits an instrumental-variable regression from a CrossSectionParams. The constructor turns the
 * regressand, regressors and instruments into UJMP matrices and computes the coefficient vector
 * beta, the residuals and rss once. It keeps them in fields that the IVLS test classes read
 * through the getters. getOutput turns those fields into coefficient, t-ratio and probability
 * tables plus a summary of fit statistics handed to setSummary, and caches the tables.
 * getRobustOutput rebuilds the t-ratios from Calc.lsrobust on every call; estimation itself
 * happens only in the constructor.
 */
package com.example.benny.ireg.IVLS;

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

public class ModelIVLS extends ModelSingleEquation implements Serializable {
    private Matrix mY;
    private Matrix mX;
    private Matrix transX;
    private Matrix iscxInstrument;
    private Matrix transInstrument;
    /**
     * tmp01 is transX·Z, tmp02 is Z'·X and tmp03 is Z'·y, where Z is mInstruments; they are
     * intermediates for zxin and beta.
     */
    private Matrix tmp01;
    private Matrix tmp02;
    private Matrix tmp03;
    /**
     * The udf.SCPINVERT result that beta is built from, and that getOutput scales by the residual
     * variance to get standard errors.
     */
    private Matrix zxin;
    private Matrix beta;
    private Matrix resid;
    private double rss;
    private UDF udf;
    private Dictionary<String, Dictionary<String,String>> output;
    private Dictionary<String, Dictionary<String, String>> robustOutput;
    private int nobs;
    private int ncoef;
    private int df;
    private Matrix mInstruments;

    private Resources resources;

    private UDF tmpUDF;

    public ModelIVLS(CrossSectionParams modelParams, Resources resources) {
        super(modelParams, resources);
        this.resources = resources;
        this.setRegType(Constant.REG_IV);

        //the main objective is transfer params to matrix table

//      01
//      transfer the regressand into matrix mY
        mY = Helper.buildMatrix(modelParams.getRegressand());

//      02
//      transfer the regressors into matrix mX
        mX = Helper.buildMatrix(modelParams.getRegressors());

        tmpUDF = new UDF(mY, mX);

//      03
//      transfer the params to matrix mInstruments
        mInstruments = Helper.buildMatrix(modelParams.getInstruments());

//      initialize udf
        this.udf = new UDF(mY, mX);

        this.transX = udf.transX(mX);
        this.iscxInstrument = udf.ISCX(mInstruments);
        this.transInstrument = mInstruments.transpose();
        this.tmp01 = transX.mtimes(mInstruments);
        this.tmp02 = transInstrument.mtimes(mX);
        this.tmp03 = transInstrument.mtimes(mY);
        // zxin = SCPINVERT(X'Z · ISCX(Z) · Z'X); beta on the next line multiplies it by X'Z ·
        // ISCX(Z) · Z'y, so for the products to conform, beta has one row per column of mX.
        this.zxin = udf.SCPINVERT(tmp01.mtimes(this.iscxInstrument.mtimes(this.tmp02)));
        this.beta = zxin.mtimes(this.tmp01.mtimes(this.iscxInstrument.mtimes(this.tmp03)));
        this.resid = udf.SCIV_RESID(mY, mX, this.mInstruments);
        // rss is computed from this direct y − X·beta product, with the 1×1 e'e read at [0][0];
        // the resid field holds udf.SCIV_RESID's result separately.
        Matrix tmpResid = udf.SCSUB(mY, this.mX.mtimes(this.beta));
        this.rss = Helper.getData(tmpResid.transpose().mtimes(tmpResid))[0][0];

        try{
            this.nobs = (int)mY.getRowCount();
            this.ncoef = (int)mX.getColumnCount();
            // Example: 100 observations and 4 regressor columns give df = 96, the divisor for the
            // residual variance and the F denominator.
            this.df = this.nobs-this.ncoef;
        }
        catch (Exception e) {throw e;}
    }

    public Matrix getResid() {
        return resid;
    }
    public void setResid(Matrix resid) {
        this.resid = resid;
    }
    public int getNobs() {
        return nobs;
    }
    /**
     * df is not recomputed here, so a setNobs call made before the first getOutput changes the
     * TDIST degrees of freedom (nobs − ncoef) and adjusted R-squared, but not df.
     */
    public void setNobs(int nobs) {
        this.nobs = nobs;
    }
    public int getNcoef() { return ncoef; }
    public void setNcoef(int ncoef) { this.ncoef = ncoef; }
    /**
     * These getters return the model's own matrix objects, which the test classes then share.
     */
    public Matrix getmY() { return mY;}
    public Matrix getmInstruments() { return mInstruments; }
    public Matrix getmX() { return mX;}
    public double getRss() { return this.rss; }

    public Dictionary<String, Dictionary<String, String>> getOutput() throws Exception {
        // The output is cached, so later calls return the same object without rebuilding the
        // summary.
        if(this.output != null) return this.output;
        output = new Dictionary<>();

          double[] modelResults = Helper.get1DArray(beta);
          double[] myResid = Helper.get1DArray(resid);

          // The SCIV_RESID residuals go to the superclass and are also the series used for
          // Durbin-Watson below.
          super.setResidual(myResid);

          Matrix yHat = mX.mtimes(beta);
          // This local resid shadows the field; it is y − X·beta, the same product rss came from.
          Matrix resid = udf.SCSUB(mY, yHat);
          // variance is a 1×1 matrix e'e/df; with e'e = 48 and df = 96 it holds 0.5.
          Matrix variance = resid.transpose().mtimes(resid).times(1/((double)df));
          // Every entry of zxin is scaled by that scalar; the diagonal taken by udf.SCDIAG is then
          // raised to 1/2, giving one standard error per coefficient.
          Matrix stdError = zxin.times(Helper.getData(variance)[0][0]);
          Matrix inVertStdError = udf.SCDIAG(stdError);
          double[] stdErrDouble = Helper.get1DArray(udf.SCPOWEL(inVertStdError, 1.0/2.0));

//      variable table
        ArrayList<String> variables = Helper.getSelectedVariables(this.getParams().getRegressors());

//      coefficient, std. error, t-ratio, prob. are the output table headers
        Dictionary<String, String> coefficient = new Dictionary<>();
        Dictionary<String, String> standardError = new  Dictionary<>();
        Dictionary<String, String> tRatio = new Dictionary<>();
        Dictionary<String, String> prob = new Dictionary<>();

//      loop till all variables put in
        for (int i = 0; i < variables.size(); i++){
            // The i-th selected regressor name is paired with the i-th entries of beta and of the
            // standard errors.
            coefficient.put(variables.get(i), Helper.valueOf(modelResults[i]) );
            standardError.put(variables.get(i), Helper.valueOf(stdErrDouble[i]));
            // A zero standard error makes t infinite or NaN; the check below then reports numError
            // instead of a probability.
            Double t_ratio = modelResults[i] / stdErrDouble[i];
            tRatio.put(variables.get(i), Helper.valueOf(t_ratio));

            //calc put into prob
            Double probT = null;
            if (!t_ratio.isInfinite() && !t_ratio.isNaN()){
                probT = udf.TDIST(Math.abs(t_ratio), nobs-ncoef, 2.0);
            }
            prob.put(variables.get(i), probT!=null ? Helper.valueOf(probT): resources.getString(R.string.numError));
        }

//      put the coeff, t-ratio and prob table into output
        output.put(resources.getString(R.string.coefficients), coefficient );
        output.put(resources.getString(R.string.tratio), tRatio );
        output.put(resources.getString(R.string.prob), prob );

//      Equation table
//      rss, Variance, Tss, Ess, R-squared, Adjusted R-squared, Fstat, p-value(Fstat), Loglikelihood, Schwarz criterion, Hannan-Quinn
//      calculate tss
        double tss = udf.SCTSSOLS();
//      calculate ess
        double ess = tss - rss;
//      calculate r squared
        double R2 = ess/tss;
//      calculate adjusted r squared
        double adjR2 = 1 - (1-R2)*(nobs-1)/(nobs-ncoef);

//      calculate fstat
        Double fstat = (ess/(ncoef-1))/(rss/(df));

        // Example: R² = 0.8, nobs = 50 and ncoef = 5 give adjusted R² = 1 − 0.2 × 49/45 ≈ 0.782.
        // With ncoef = 1 the F numerator divides by zero, and the guard below leaves probFstat
        // null, as it does when fstat is not positive, so numError is shown.
        Double probFstat = null;

        if (!fstat.isInfinite() && !fstat.isNaN() && fstat > 0){
            probFstat = udf.FDIST(fstat, ncoef-1, df);
        }

//      calculate log likelihood
        double loglikelihood = udf.ISCLLL();
//      calculate akaike info criterion
        double akaike = udf.ISCAIC();
//      calculate schwarz criter
        double schwarz = udf.ISCSC();
//      calculate hannan qui
        double hannanQui = udf.ISCHQ();
//      find constant variable index
        int constantIdx = udf.FindConstantIndex(mX);
//        calculate durbin watson statistic (if time series)
        double durbinWatson = 0;
        // Durbin-Watson is computed only for data that are not cross-section. It takes the
        // residuals minus their first lag and divides by the IV residual sum of squares.
        if (getParams().getDataType() != DataType.CrossSection){
            double[] lag1 = udf.SCLAG(myResid, 1);
            double[] lagEr = udf.SCSUB(myResid, lag1);
            durbinWatson = udf.SCSUM(udf.SCSLACEUP(udf.SCPOWEL(lagEr, 2.0), 1))/rss;
        }

//      Create headers list
        List<String> headers = new ArrayList<>();
        List<String> values = new ArrayList<>();
//      save all header into list
        headers.add(resources.getString(R.string.rss));
        // headers and values are parallel lists read position by position, so every conditional
        // header must be added under the same condition in the values block.
        headers.add(resources.getString(R.string.variance));
        headers.add(resources.getString(R.string.tss));
        headers.add(resources.getString(R.string.ess));
        headers.add(resources.getString(R.string.r_squared));
        headers.add(resources.getString(R.string.adj_rsquared));
        // The F statistic and its probability appear only when udf.FindConstantIndex returns 0 or
        // more.
        if(constantIdx >= 0) {
            headers.add(resources.getString(R.string.fstat));
            headers.add(resources.getString(R.string.prob_fstat));
        }
        headers.add(resources.getString(R.string.nobs));
        headers.add(resources.getString(R.string.ncoef));
        headers.add(resources.getString(R.string.df));
        headers.add(resources.getString(R.string.loglikelyhood));
        headers.add(resources.getString(R.string.akaike_info_crite));
        headers.add(resources.getString(R.string.schwarz_crite));
        headers.add(resources.getString(R.string.hannan_quinn_crite));
        if (getParams().getDataType() != DataType.CrossSection ){
            headers.add(resources.getString(R.string.durbin_watson));
        }

//      save all values into list
        values.add(Helper.valueOf(rss));
        values.add(Helper.valueOf(Helper.getData(variance)[0][0]));
        values.add(Helper.valueOf(tss));
        values.add(Helper.valueOf(ess));
        values.add(Helper.valueOf(R2));
        values.add(Helper.valueOf(adjR2));
        if(constantIdx >= 0) {
            values.add(Helper.valueOf(fstat));
            values.add(probFstat!=null ? Helper.valueOf(probFstat): resources.getString(R.string.numError));
        }
        values.add(Helper.valueOf(nobs));
        values.add(Helper.valueOf(ncoef));
        values.add(Helper.valueOf(df));
        values.add(Helper.valueOf(loglikelihood));
        values.add(Helper.valueOf(akaike));
        values.add(Helper.valueOf(schwarz));
        values.add(Helper.valueOf(hannanQui));
        if (getParams().getDataType() != DataType.CrossSection ) values.add(Helper.valueOf(durbinWatson));

//      set stat and value in each dictionary contained in summary
        Dictionary<String, Dictionary<String, List<String>>> summary = new Dictionary<>();
        Dictionary<String, List<String>> tmpDic = new Dictionary<>();
//      placed all stat, values in dictionary
        tmpDic.put(resources.getString(R.string.stat), headers);
        tmpDic.put(resources.getString(R.string.value), values);
        summary.put(resources.getString(R.string.summary), tmpDic);
        // The fit statistics reach callers through setSummary, not through the returned output,
        // which holds only the three coefficient tables.
        this.setSummary(summary);

        return this.output;
    }
    /**
     * The coefficient, t-ratio and probability tables with robust t-ratios, in robustOutput; the
     * cached output keeps the estimation's.
     */
    public Dictionary<String, Dictionary<String, String>> getRobustOutput(int hac){
        // A fresh dictionary is built on every call with the given hac value; nothing is cached
        // here.
        this.robustOutput = new Dictionary<>();
        // The regressors projected on the instruments, as beta was estimated on them.
        Matrix hacData = Calc.lsrobust(this.resid, Calc.projem(this.mX, this.mInstruments), hac);
        // t is beta multiplied element by element (UJMP times, not mtimes) by udf.SCPOWEL(hacData,
        // -1.0), so each t-ratio pairs beta[j] with the j-th entry of that matrix.
        Matrix inVertS = this.udf.SCPOWEL(hacData,-1.0);
        Matrix nS = beta.times(inVertS);
        double [] t = Helper.get1DArray(nS);
        Matrix se = this.udf.ISCSE();
            double[] b = Helper.get1DArray(beta);
            Helper.get1DArray(se);
        ArrayList<String> variables = Helper.getSelectedVariables(this.getParams().getRegressors());

//        coefficient, t-ratio, prob. are the output table headers
        Dictionary<String, String> coeff = new Dictionary<>();
        new Dictionary<String, String>();
        Dictionary<String, String> tRatio = new Dictionary<>();
        Dictionary<String, String> prob = new Dictionary<>();

        //loop till all variables put in
        for (int j =0; j < variables.size(); j++){
            coeff.put(variables.get(j),  Helper.valueOf(b[j]));

            // Probabilities use nobs − ncoef degrees of freedom, as in getOutput, and a non-finite
            // t gives numError.
            Double t_ratio = t[j] ;
            tRatio.put(variables.get(j),  Helper.valueOf(t_ratio));

            Double probT = null;
            if (!t_ratio.isInfinite() && !t_ratio.isNaN()){
                probT = udf.TDIST(Math.abs(t_ratio), nobs-ncoef, 2.0);
            }
            prob.put(variables.get(j), probT!=null ? Helper.valueOf(probT): resources.getString(R.string.numError));
        }

        this.robustOutput.put(resources.getString(R.string.coefficients), coeff);
        this.robustOutput.put(resources.getString(R.string.tratio), tRatio);
        this.robustOutput.put(resources.getString(R.string.prob), prob);
        return this.robustOutput;
    }


    @Override
    public String getHeaderInfo() {
        String headerInfo;
        // Built fresh on each call from params; unlike the test classes, nothing is stored in a
        // field.
        headerInfo = "Method : " + resources.getString(R.string.instrumental_variable_least_square);
        headerInfo += "\n"+resources.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName();
        headerInfo += "\n"+ resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(this.getParams().getRegressors());
        headerInfo += "\n"+ resources.getString(R.string.instruments) + " : " + Helper.getStringSelectedVariables(this.getParams().getInstruments());
        headerInfo += "\n"+"" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom())+" to "+Helper.valueOf(getParams().getSampleTo());
        // The observation count shown is the length of the regressand's value array, read from
        // params rather than from nobs.
        headerInfo += "\n"+ resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;

        return headerInfo;
    }

}
