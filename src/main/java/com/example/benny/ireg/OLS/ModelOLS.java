/*
 * Runs an ordinary least-squares regression for the selected regressand and regressors, then
 * formats the results for display. The constructor builds mY and mX and lets UDF produce the
 * coefficients b, the residuals and the RSS. All later output comes from those stored values.
 * getOutput and getRobustOutput each build a coefficient table and then call summaryOutput.
 * summaryOutput fills the hsummary field as a side effect, which they read right after the call.
 * Every table is produced twice: once formatted through Helper.valueOf for display, and once with
 * full String.valueOf precision.
 */
package com.example.benny.ireg.OLS;

import android.content.Context;
import android.content.res.Resources;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Calc;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class ModelOLS extends ModelSingleEquation implements Serializable {
    private Matrix resid;
    private Dictionary<String, Dictionary<String, String>> output;
    private int nobs;
    private int ncoef;
    private Matrix mY;
    private Matrix mX;
    private UDF udf;
    private Matrix b;
    private double rss;
    private Dictionary<String, Dictionary<String, String>> robustOutput;
    private CrossSectionParams params;
    /**
     * Filled only by summaryOutput. It shares the key list with the returned dictionary, but its
     * value list holds the full-precision strings, so it stays empty until summaryOutput has run.
     */
    Dictionary<String,List<String>> hsummary;
    private int df;

    private int regType;
    private Resources resources;

    /**
     * All fitting happens here through UDF, so a new ModelOLS is needed whenever params change.
     * The getters and setters below do not refit. Setting nobs or ncoef afterwards does not update
     * df or the stored results.
     */
    public ModelOLS(CrossSectionParams params, Resources resources){
        super(params, resources);
        this.resources = resources;
        this.params = params;
        this.setRegType(Constant.REG_OLS);
        //Build mY
        mY = Helper.buildMatrix(params.getRegressand());
        //Build mX
        mX = Helper.buildMatrix(params.getRegressors());

        //Instantiate Matrix Regression
        udf = new UDF(mY, mX);
        //run OLS and return beta
        b = udf.ISCB();
        //resid / Error
        resid = udf.ISCR();
        //rss
        rss = udf.ISCRS();
        try{
            //nobs
            this.nobs = (int) mY.getRowCount();
            //ncoef
            this.ncoef = (int) mX.getColumnCount();
            //df
            df = nobs-ncoef;
        } catch(Exception e){
            throw e;
        }

    }

    @Override
    public int getRegType(){
        return regType;
    }

    @Override
    public void setRegType(int regType){
        this.regType = regType;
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

    public void setNobs(int nobs) {
        this.nobs = nobs;
    }

    public int getNcoef() {
        return ncoef;
    }

    public void setNcoef(int ncoef) {
        this.ncoef = ncoef;
    }

    public Matrix getmY() {
        return mY;
    }

    public Matrix getmX() {
        return mX;
    }

    public double getRss() {
        return rss;
    }

    /**
     * Builds the statistics table as two parallel lists of keys and values, where the i-th key
     * labels the i-th value. Any row added to one list must be added to the other in the same
     * position and under the same condition. It also refills hsummary with the same keys and
     * unrounded values.
     */
    public Dictionary<String,List<String>> summaryOutput(Context context) {
        Dictionary<String,List<String>> summaryStat = new Dictionary<String,List<String>>();
        hsummary = new Dictionary<>();
        double[] reslV = Helper.get1DArray(resid);
        List<String> keysummary;
        List<String> valuesummary;
        List<String> hvaluesummary;
        double sigma = udf.ISCSIG();
        double tss = udf.SCTSSOLS();
        double ess = tss-rss;
        double rsquar = ess/tss;
        // Example: nobs=20, ncoef=3, rsquar=0.5 gives 1 - 0.5·19/17 ≈ 0.441.
        double rsquaradj = 1 - (1 - rsquar)*((double)nobs - 1)/((double)nobs - (double)ncoef);
        // Example: ess=50, rss=50, ncoef=3, df=17 gives (50/2)/(50/17) = 8.5. When ncoef is 1, the
        // numerator divides by zero and the result is not finite.
        Double fstat = (ess/(double)(ncoef-1))/(rss/(double)df);
        Double fstat_prob = null;
        // The probability is computed only for a finite, positive F. Otherwise it stays null and
        // the table shows the numError string instead of a number.
        if(!Double.isInfinite(fstat) && !Double.isNaN(fstat) && fstat > 0)
            fstat_prob = udf.FDIST(fstat, ncoef - 1, df);

		/*STAT*/
        //LOGLIKELYHOOD, AIC, SC, HQ
        double logh = udf.ISCLLL();
        double aic = udf.ISCAIC();
        double sc = udf.ISCSC();
        double hq = udf.ISCHQ();
        //Durbin Watson
        int cindx = udf.FindConstantIndex(mX);

        double dw = 0.0;
        // For non-cross-section data, the residuals are lagged by one and subtracted from
        // themselves, and the differences are squared. The result goes through SCSLACEUP with 1,
        // is summed, and is divided by SCRSSOLS. For cross-section data, dw stays 0.0 and the row
        // is left out of both lists.
        if(params.getDataType()!= DataType.CrossSection){
            double[] ylag1 = udf.SCLAG(reslV, 1);
            double[] yrq = udf.SCSUB(reslV, ylag1);
            double[] yrsqrq = udf.SCPOWEL(yrq, 2);
            double[] ydifrsqrq = udf.SCSLACEUP(yrsqrq, 1);
            double ssd = udf.SCSUM(ydifrsqrq);
            dw = ssd/udf.SCRSSOLS();
        }
        //Value
        keysummary = new ArrayList<>();
        valuesummary = new ArrayList<>();
        hvaluesummary = new ArrayList<>();
        //Key
        keysummary.add(resources.getString(R.string.rss));
        keysummary.add(resources.getString(R.string.variance));
        keysummary.add(resources.getString(R.string.tss));
        keysummary.add(resources.getString(R.string.ess));
        keysummary.add(resources.getString(R.string.r_squared));
        keysummary.add(resources.getString(R.string.adj_rsquared));
        if(cindx>=0) {
            keysummary.add(resources.getString(R.string.fstat));
            keysummary.add(resources.getString(R.string.prob_fstat));
        }
        keysummary.add(resources.getString(R.string.nobs));
        keysummary.add(resources.getString(R.string.ncoef));
        keysummary.add(resources.getString(R.string.df));
        keysummary.add(resources.getString(R.string.loglikelyhood));
        keysummary.add(resources.getString(R.string.akaike_info_crite));
        keysummary.add(resources.getString(R.string.schwarz_crite));
        keysummary.add(resources.getString(R.string.hannan_quinn_crite));
        if(params.getDataType()!=DataType.CrossSection)
            keysummary.add(resources.getString(R.string.durbin_watson));

        //Value
        valuesummary.add(Helper.valueOf(rss));
        hvaluesummary.add(String.valueOf(rss));
        valuesummary.add(Helper.valueOf(sigma));
        hvaluesummary.add(String.valueOf(sigma));
        valuesummary.add(Helper.valueOf(tss));
        hvaluesummary.add(String.valueOf(tss));
        valuesummary.add(Helper.valueOf(ess));
        hvaluesummary.add(String.valueOf(ess));
        valuesummary.add(Helper.valueOf(rsquar));
        hvaluesummary.add(String.valueOf(rsquar));
        valuesummary.add(Helper.valueOf(rsquaradj));
        hvaluesummary.add(String.valueOf(rsquaradj));
        if(cindx>=0) {
            valuesummary.add(Helper.valueOf(fstat));
            valuesummary.add(fstat_prob != null ? Helper.valueOf(fstat_prob) : resources.getString(R.string.numError));
            hvaluesummary.add(String.valueOf(fstat));
            hvaluesummary.add(fstat_prob != null ? String.valueOf(fstat_prob) : resources.getString(R.string.numError));
        }
        hvaluesummary.add(String.valueOf(nobs));
        valuesummary.add(Helper.valueOf(nobs));
        hvaluesummary.add(String.valueOf(ncoef));
        valuesummary.add(Helper.valueOf(ncoef));
        hvaluesummary.add(String.valueOf(df));
        valuesummary.add(Helper.valueOf(df));
        hvaluesummary.add(String.valueOf(logh));
        valuesummary.add(Helper.valueOf(logh));
        hvaluesummary.add(String.valueOf(aic));
        valuesummary.add(Helper.valueOf(aic));
        hvaluesummary.add(String.valueOf(sc));
        valuesummary.add(Helper.valueOf(sc));
        hvaluesummary.add(String.valueOf(hq));
        valuesummary.add(Helper.valueOf(hq));
        if(params.getDataType()!=DataType.CrossSection) {
            hvaluesummary.add(String.valueOf(dw));
            valuesummary.add(Helper.valueOf(dw));
        }
        summaryStat.put(context.getString(R.string.stat), keysummary);
        summaryStat.put(context.getString(R.string.value), valuesummary);

        hsummary.put(context.getString(R.string.stat), keysummary);
        hsummary.put(context.getString(R.string.value), hvaluesummary);
        return summaryStat;
    }

    /**
     * Builds the coefficient table (variable, coefficient, t-ratio, probability), then the summary
     * table, then the header text. Each column holds formatted strings in hasil and unrounded
     * strings in hhasil.
     */
    public TemplateOutput getOutput(Context context) throws Exception{
        TemplateOutput out = new TemplateOutput();
        Dictionary hasil = new Dictionary<>();
        Dictionary hhasil = new Dictionary<>();
        List value = new ArrayList<>();
        List tratio = new ArrayList<>();
        List prob = new ArrayList<>();
        List hvalue = new ArrayList<>();
        List htratio = new ArrayList<>();
        List hprob = new ArrayList<>();
        double[] data = Helper.get1DArray(b);
        double[] err = Helper.get1DArray(udf.ISCSE());
        List var = Helper.getSelectedVariables(params.getRegressors());
        // The loop indexes b and the standard errors by the position of the selected variable. The
        // selected regressors must therefore match mX's columns in number and order, or data[i]
        // goes out of bounds.
        for(int i=0; i < var.size(); i++){
            value.add(Helper.valueOf(data[i]));
            hvalue.add(String.valueOf(data[i]));

            //t-ratio
            Double tr = data[i]/err[i];
            tratio.add(Helper.valueOf(tr));
            htratio.add(String.valueOf(tr));
            //prob
            Double probab = null;
            // This is a two-tailed t probability on |t| with nobs-ncoef degrees of freedom.
            if(!Double.isInfinite(tr) && !Double.isNaN(tr))
                probab = udf.TDIST(Math.abs(tr), nobs-ncoef, 2D);
            prob.add(probab!=null? Helper.valueOf(probab) : resources.getString(R.string.numError));
            hprob.add(probab!=null? String.valueOf(probab) : resources.getString(R.string.numError));
        }

        hasil.put(context.getString(R.string.variable), var);
        hasil.put(context.getString(R.string.coefficients), value);
        hasil.put(context.getString(R.string.tratio), tratio);
        hasil.put(context.getString(R.string.prob), prob);
        hhasil.put(context.getString(R.string.variable), var);
        hhasil.put(context.getString(R.string.coefficients), hvalue);
        hhasil.put(context.getString(R.string.tratio), htratio);
        hhasil.put(context.getString(R.string.prob), hprob);

        out.items.add(new OutputItem(hasil, hhasil, Constant.OUTPUT_ITEM_SIMPLE));
        // Java evaluates arguments from left to right, so summaryOutput runs and refills hsummary
        // before the field is read as the second argument.
        out.items.add(new OutputItem(summaryOutput(context), hsummary, Constant.OUTPUT_ITEM_SIMPLE));
        out.setHeaderInfo(getHeaderInfo());
        return out;
    }

    /**
     * Same layout as getOutput, but the t-ratios come from Calc.lsrobust applied to the residuals
     * and mX for the given type. The coefficients and the summary table are the same as the
     * ordinary output.
     */
    public TemplateOutput getRobustOutput(int type, Context context){
        TemplateOutput out = new TemplateOutput();
        Dictionary hasil = new Dictionary<>();
        Dictionary hhasil = new Dictionary<>();
        List value = new ArrayList<>();
        List tratio = new ArrayList<>();
        List prob = new ArrayList<>();
        List hvalue = new ArrayList<>();
        List htratio = new ArrayList<>();
        List hprob = new ArrayList<>();
        Matrix tempx1 = Calc.lsrobust(resid, mX, type);
        Matrix sumsq = udf.SCPOWEL(tempx1, -1);
        // Matrix.times with a matrix argument multiplies element by element in UJMP. Each robust
        // t-ratio is therefore b[i] times the matching entry of the SCPOWEL result, not b[i]
        // divided by the ordinary standard error.
        Matrix beta1 = b.times(sumsq);
        double[] data = Helper.get1DArray(beta1);
        double[] beta = Helper.get1DArray(b);
        List var = Helper.getSelectedVariables(params.getRegressors());
        for(int i=0; i < var.size(); i++){
            // The coefficient column shows the unchanged OLS estimates. Only the t-ratio and
            // probability columns differ from getOutput.
            value.add(Helper.valueOf(beta[i]));
            hvalue.add(String.valueOf(beta[i]));

            //t-ratio
            Double tr = data[i];
            tratio.add(Helper.valueOf(tr));
            htratio.add(String.valueOf(tr));
            //prob
            Double probab = null;
            if(!Double.isInfinite(tr) && !Double.isNaN(tr))
                probab = udf.TDIST(Math.abs(tr), nobs-ncoef, 2D);
            prob.add(probab!=null? Helper.valueOf(probab) : resources.getString(R.string.numError));
            hprob.add(probab!=null? String.valueOf(probab) : resources.getString(R.string.numError));
        }

        hasil.put(context.getString(R.string.variable), var);
        hasil.put(context.getString(R.string.coefficients), value);
        hasil.put(context.getString(R.string.tratio), tratio);
        hasil.put(context.getString(R.string.prob), prob);
        hhasil.put(context.getString(R.string.variable), var);
        hhasil.put(context.getString(R.string.coefficients), hvalue);
        hhasil.put(context.getString(R.string.tratio), htratio);
        hhasil.put(context.getString(R.string.prob), hprob);

        out.items.add(new OutputItem(hasil, hhasil, Constant.OUTPUT_ITEM_SIMPLE));
        out.items.add(new OutputItem(summaryOutput(context), hsummary, Constant.OUTPUT_ITEM_SIMPLE));
        out.setHeaderInfo(getRobustHeaderInfo(type));
        return out;
    }

    @Override
    public String getHeaderInfo() {
        String str = "Method : " + resources.getString(R.string.ordinary_least_square);
        str += "\n" + resources.getString(R.string.dependent_variable) + " : " + params.getRegressand().getName();
        str += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(params.getRegressors());
        str += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(params.getSampleFrom()) + " to " + Helper.valueOf(params.getSampleTo());
        // The observation count here is the length of the regressand's value array, not the nobs
        // taken from mY's row count.
        str += "\n" + resources.getString(R.string.included_observations) + " : " + params.getRegressand().getValues().length;
        return str;
    }
    public String getRobustHeaderInfo(int type) {
        // Only ROBUST_WHITE gets the White label. Every other type value, including unexpected
        // ones, is labelled as Newey.
        String t = (type == Constant.ROBUST_WHITE) ? resources.getString(R.string.robust_white) : resources.getString(R.string.robust_newey);
        String str = "Method : " + t;
        str += "\n" + resources.getString(R.string.dependent_variable) + " : " + params.getRegressand().getName();
        str += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(params.getRegressors());
        str += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(params.getSampleFrom()) + " to " + Helper.valueOf(params.getSampleTo());
        str += "\n" + resources.getString(R.string.included_observations) + " : " + params.getRegressand().getValues().length;
        return str;
    }
}
