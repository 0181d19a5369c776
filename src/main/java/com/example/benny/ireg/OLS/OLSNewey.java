/*
 * Computes the same statistics as OLS directly from a y vector and an x matrix, without parameter
 * objects or Resources. The one difference is that standard errors come from UDF's ISCNEWEST
 * instead of ISCSE. TRatio and ProbValues read StandardErrors(), so they use those errors too.
 * RSS, R-squared, the F statistic and the information criteria call the same UDF methods as OLS.
 */
package com.example.benny.ireg.OLS;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

public class OLSNewey {
    private String Method;
    private UDF udf;
    private double[] y;
    private double[][] x;
    /**
     * Nothing fills these from a sample range; they stay 0, and Method stays null, until the
     * setters run.
     */
    private int sampleFrom;
    private int sampleTo;

    /**
     * The caller's own arrays are kept, so getY and getX return the same objects that were passed
     * in.
     */
    public OLSNewey(double[] y, double[][] x) {
        udf = new UDF(y, x);
        this.x = x;
        this.y = y;
    }

    public double[] getY() { return y;}
    public double[][] getX() { return x; }

    public double[] CoefficientValues() {
        return Helper.get1DArray(Helper.getData(udf.ISCB()));
    }
    public double[] StandardErrors() {
        // TRatio and ProbValues take their errors from here, so they differ from OLS even for
        // identical data.
        return Helper.get1DArray(Helper.getData(udf.ISCNEWEST()));
    }

    public double[] TRatio() {
        double[] coef = CoefficientValues();
        double[] std = StandardErrors();
        double[] TRatio = new double[coef.length];
        for (int i = 0; i < TRatio.length; i++) {
            TRatio[i] = coef[i] / std[i];
        }
        return TRatio;
    }

    public int NOBS() {
        return udf.SCNOBS(y);
    }

    public int NCOEF() {
        return udf.SCNCOEF(x);
    }

    public int DF() {
        return NOBS() - NCOEF();
    }

    public Double[] ProbValues() {
        double[] tratio = TRatio();
        Double[] out = new Double[tratio.length];
        for (int i = 0; i< out.length; i++) {
            // As in OLS, the p-values are left null when observations do not exceed coefficients.
            if (DF() < 1)
                out[i] = null;
            else
                out[i] = udf.TDIST(tratio[i], DF() , 2.0);
        }
        return out;
    }

    public double RSS() {
        return udf.ISCRS();
    }

    public double Variance() {
        return udf.ISCSIG();
    }

    public double TSS() {
        return udf.SCTSSOLS();
    }

    public double ESS() {
        return TSS() - RSS();
    }

    public double LogLikelyhood() {
        return udf.ISCLLL();
    }

    public double RSquared() {
        return ESS() / TSS();
    }

    public double AkaikeInfoCrite() {
        return udf.ISCAIC();
    }

    public double AdjRSquared(){
        return 1 - (1 - RSquared()) * (NOBS() - 1) / (NOBS()  - NCOEF());
    }

    public double SchwarzCriterion() {
        return udf.ISCSC();
    }

    public double FStat() {
        // (ESS / (NCOEF - 1)) / (RSS / DF); it is infinite or NaN when NCOEF is 1, and Prob then
        // returns null.
        return ((TSS() - RSS() ) / ( NCOEF() - 1)) / (RSS() /  DF()) ;
    }

    public double HannanQuinnCriter() {
        return udf.ISCHQ();
    }


    public double DurbinWatson() {
        double[] resid = Helper.get1DArray(Helper.getData(udf.ISCR()));
        double[] residLag = udf.SCLAG(resid, 1);
        double[] sub = udf.SCSUB(resid, residLag);
        double[] pow = udf.SCPOWEL(sub, 2.0);
        double[] slaceUp = udf.SCSLACEUP(pow, 1);
        double DW = udf.SCSUM(slaceUp) / udf.SCRSSOLS();
        return DW;
    }

    public Double Prob(){
        Double t = new Double(FStat());

        if (t.doubleValue() > 0 && !t.isInfinite())
            return udf.FDIST(t.doubleValue(), NCOEF()-1, DF());
        else
            return null;
    }

    public int getSampleFrom(){
        return sampleFrom;
    }

    public void setSampleFrom(int x){
        this.sampleFrom = x;
    }

    public int getSampleTo(){
        return sampleTo;
    }

    public void setSampleTo(int x){
        this.sampleTo = x;
    }

    public String getMethod() {
        return Method;
    }

    public void setMethod(String method) {
        Method = method;
    }
}
