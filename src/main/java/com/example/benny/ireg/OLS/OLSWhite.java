/*
 * Reports ordinary-least-squares statistics for y regressed on x, with standard errors taken from
 * udf.ISCWHITE. The constructor builds one UDF from y and x, and every method either asks that UDF
 * for a figure or derives one from other methods here. Nothing is cached, so each call recomputes
 * its inputs. TRatio, ProbValues, ESS, RSquared, AdjRSquared, FStat and Prob are built from
 * CoefficientValues, StandardErrors, TSS, RSS, NOBS and NCOEF. sampleFrom, sampleTo and Method are
 * only stored and returned by their accessors; no calculation here reads them.
 */
package com.example.benny.ireg.OLS;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import org.ujmp.core.Matrix;

public class OLSWhite {
    private double y[];
    private double x[][];
    private UDF udf;
    private int sampleFrom;
    private int sampleTo;
    private String Method;

    public OLSWhite(double y[], double[][] x){
        udf = new UDF(y,x);
        this.x= x;
        this.y= y;
    }
    public double[] getY(){
        return y;
    }
    public double[][] getX(){
        return x;
    }
    public double[] CoefficientValues(){
        Matrix coefficients = udf.ISCB();
        return Helper.get1DArray(Helper.getData(coefficients));
    }
    public double[] StandardErrors(){
        // White heteroskedasticity-consistent standard errors
        Matrix matrix = udf.ISCWHITE();
        return Helper.get1DArray(Helper.getData(matrix));
    }
    /**
     * Each coefficient is divided by the standard error at the same index, so both arrays must
     * have the same length. A zero standard error gives infinity, or NaN when the coefficient is
     * also zero.
     */
    public double[] TRatio(){
        double[] coef = CoefficientValues();
        double[] stdErrors = StandardErrors();
        double[] res = new double[coef.length];
        for(int i = 0; i< res.length; i++){
            res[i] = coef[i]/stdErrors[i];
        }
        return res;
    }
    public int NOBS(){
        return udf.SCNOBS(y);
    }
    public int NCOEF(){
        return  udf.SCNCOEF(x);
    }
    public int DF(){
        return NOBS()-NCOEF();
    }
    public Double[] ProbValues(){
        double[] ratios = TRatio();
        Double[] res = new Double[ratios.length];
        // When DF() is below 1, every entry is null instead of a probability. Otherwise the signed
        // t ratio goes to udf.TDIST with DF() degrees of freedom; for example, 20 observations and
        // 3 coefficients give 17.
        for(int i = 0; i< ratios.length; i++){
            if(DF()<1)res[i] = null;
            else
                res[i] = udf.TDIST(ratios[i], DF(), 2);
        }
        return res;
    }
    public double RSS(){
        return  udf.ISCRS();
    }
    public double Variance(){
        return  udf.ISCSIG();
    }
    public double TSS(){
        return udf.SCTSSOLS();
    }
    public double ESS(){
        return TSS()-RSS();
    }
    public double LogLikelyhood(){
        return  udf.ISCLLL();
    }
    public double RSquared(){
        return ESS()/TSS();
    }
    public double AkaikeInfoCrite(){
        return udf.ISCAIC();
    }
    public double AdjRSquared(){
        // Example: R² 0.8, 21 observations and 3 coefficients give 1 - 0.2*20/18 ≈ 0.778. Equal
        // observation and coefficient counts divide by zero.
        return 1-(1-RSquared())*(NOBS()-1)/(NOBS()-NCOEF());
    }
    public double SchwarzCriterion(){
        return udf.ISCSC();
    }
    public double FStat(){
        // Example: TSS 100, RSS 40, 3 coefficients and 20 observations give (60/2)/(40/17) =
        // 30/2.353 ≈ 12.75.
        return (TSS()-RSS())/(NCOEF()-1)/(RSS()/DF());
    }
    public double HannanQuinnCriter(){
        return  udf.ISCHQ();
    }
    public double DurbinWatson() {
        // The residuals are lagged by one and subtracted from themselves. The differences are
        // squared, passed through SCSLACEUP with 1 and summed, and the sum is divided by
        // udf.SCRSSOLS.
        Matrix residual = udf.ISCR();
        double[] res =  Helper.get1DArray(Helper.getData(residual));
        double[] laggedResidual = udf.SCLAG(res, 1);
        double[] diffResidual = udf.SCSUB(res, laggedResidual);
        double[] diffSquared = udf.SCPOWEL(diffResidual, 2);
        double[] diffSliced = udf.SCSLACEUP(diffSquared, 1);
        double diffSlicedSum = udf.SCSUM(diffSliced);
        double RSS = udf.SCRSSOLS();
        return diffSlicedSum / RSS;
    }
    public Double Prob(){
        Double fstat =new Double(FStat());
        // !(x > 0) is also true for NaN, so null covers a NaN, zero, negative or infinite F
        // statistic.
        if(!(fstat.doubleValue()>0) || fstat.isInfinite())
            return null;
        return udf.FDIST(fstat, NCOEF()-1, DF());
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
}
