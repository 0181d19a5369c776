/*
 * Fits a weighted least-squares regression in its constructor and stores the coefficients,
 * standard errors, t-statistics, both residual vectors and two statistics blocks. The weights are
 * first rescaled to average one. y and x are multiplied row by row by those weights, and the usual
 * normal-equation solution is applied to the weighted data. The same coefficients are then applied
 * to the raw y and x to fill the unweighted block. The getters only return what the constructor
 * computed.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class Wls implements Serializable{
    private Matrix wy;
    private Matrix wx;
    private Matrix se;
    private Matrix tstat;
    private Matrix resid;
    private Matrix residu;
    private Matrix bhat;
    private SummaryStatistics sumstat;
    private UnweightedStatistics unweightedStatistics;

    public Wls(Matrix y, Matrix x, Matrix w){
        //WEIGTHED + SUMMARY
        int nObs = (int)x.getRowCount();
        int nCoef = (int)x.getColumnCount();
        // Dividing by the mean makes the weights average one. Example: w = [1, 3] has mean 2, so
        // uw = [0.5, 1.5]. A zero mean gives infinite weights, and every later statistic becomes
        // Infinity or NaN instead of throwing.
        Matrix uw = w.times(Math.pow(w.getMeanValue(), -1));
        uw = uw.clone();
        wy = Calc.mulvec(y, uw); //WY
        wx = Calc.mulvec(x, uw); //WX

        //TSS
        Matrix my = y.minus(Helper.getValueAsDouble(Calc.inv(Calc.sumsq(uw)).mtimes(uw.transpose()).mtimes(wy))).times(uw);
        double tss = Helper.getValueAsDouble(wy.transpose().mtimes(my));

        Matrix y0 = y.clone();
        Matrix x0 = x.clone();
        // b0 = (wx'wx)^-1 wx'wy, so wx must have full column rank for the inverse to exist. The
        // same inverse is reused for the standard errors below.
        Matrix autEx0 = Calc.inv(Calc.sumsq(wx));
        Matrix autExY0 = wx.transpose().mtimes(wy);
        Matrix b0 = autEx0.mtimes(autExY0); //beta (with const)
        Matrix resi0 = Calc.minus(wy, wx.mtimes(b0)); //WE
        double rss = Helper.getValueAsDouble(Calc.sumsq(resi0)); // RSS

        // If nObs equals nCoef, df1 is zero. sigma, the adjusted R-squared and the F value then
        // become Infinity or NaN through double division, without an exception.
        int df1 = nObs-nCoef;
        double sigma = rss/df1; //Residual Variance
        double sigasy = rss/nObs;

        //coef summary
        Matrix seb0 = Calc.diag(autEx0);
        seb0 = seb0.times(sigma);
        Matrix seb = Calc.sqrt(seb0); // Standart Error
        Matrix tstat = b0.times(Calc.pow(seb,-1)); // t-statistic
        double ess = tss-rss;
        double rsquar = ess/tss;
        Matrix s1 = Calc.sumsq(Calc.firstDif(resi0));
        double ssd = Helper.getValueAsDouble(s1);
        double dw = ssd/rss;
      	//LOGLIKELYHOOD, AIC, SC, HQ
        double logh;
        // The Gaussian log-likelihood uses the variance divided by nObs, not by df1. Example:
        // nObs=20, nCoef=3, logh=-30 gives aic = 60/20 + 6/20 = 3.3.
        logh = -(nObs / 2.0) * (1.0 + Math.log(2.0 * Math.PI) + Math.log(sigasy));
        double radj = 1 - (1 - rsquar)*((double)nObs - 1)/(double)df1;
        double aic,sc,hq;
        aic = (-2.0 * logh / (double)nObs) + 2.0 * (double)nCoef/(double)nObs;
        sc = (-2.0 * logh / (double)nObs) + (double)nCoef * Math.log(nObs) / (double)nObs;
        hq = (-2.0 * logh / (double)nObs) + 2.0 * (double)nCoef * Math.log(Math.log((double)nObs))/(double)nObs;
        //Unweighted
        int dfUnweight = nCoef-1;
        // The unweighted residuals reuse the weighted coefficients b0 on the original y and x. No
        // separate unweighted fit is made, so rsquaru can be negative when the weighted fit is
        // poor for the raw data.
        Matrix uResi0 = Calc.minus(y0, x0.mtimes(b0));
        Matrix uRss0 = Calc.sumsq(uResi0);
        // The F value is built from the weighted R-squared as R²/(1-R²)·df1/(nCoef-1). dfUnweight
        // therefore assumes one of the nCoef columns is an intercept, and nCoef=1 divides by zero.
        double fstat = ((rsquar)/(1-rsquar)*(double)df1/(double)dfUnweight);
        double prss = Helper.getValueAsDouble(uRss0);

        double sigmau = prss/(double)df1;
        double sigasyu = prss/(double)nObs;

        //tss unweight
        Matrix sub = y0.minus(y0.getMeanValue());
        double tssu = Helper.getValueAsDouble(Calc.sumsq(sub));
        //uWeight
        double ess0 = tssu - prss;
        double rsquaru = ess0/tssu;
        //Durbin-Watson
        ssd = Helper.getValueAsDouble(Calc.sumsq(Calc.firstDif(uResi0)));
        double adjrsquaru = 1 - (1-rsquaru)*((double)nObs-1)/(double)df1;
        double dwu = ssd/prss;

        this.resid = resi0;
        this.residu = uResi0;
        this.bhat = b0;
        this.sumstat = new SummaryStatistics();
        this.sumstat.setRsquar(rsquar);
        this.sumstat.setAdjrsquar(radj);
        this.sumstat.setSigma(sigma);
        this.sumstat.setSigasy(sigasy);
        this.sumstat.setTss(tss);
        this.sumstat.setRss(rss);
        this.sumstat.setEss(ess);
        this.sumstat.setLolikhood(logh);
        this.sumstat.setAic(aic);
        this.sumstat.setSc(sc);
        this.sumstat.setHq(hq);
        this.sumstat.setDw(dw);
        this.sumstat.setFstat(fstat);
        this.sumstat.setNobs(nObs);
        // The summary stores the residual degrees of freedom df1, while the unweighted block
        // stores the coefficient count nCoef.
        this.sumstat.setDf(df1);

        this.unweightedStatistics = new UnweightedStatistics();
        this.unweightedStatistics.setRssu(prss);
        this.unweightedStatistics.setSigmau(sigmau);
        this.unweightedStatistics.setSigasyu(sigasyu);
        this.unweightedStatistics.setRsquaru(rsquaru);
        this.unweightedStatistics.setAdjrsquaru(adjrsquaru);
        this.unweightedStatistics.setDwu(dwu);
        this.unweightedStatistics.setNobs(nObs);
        this.unweightedStatistics.setDf(nCoef);

        this.tstat = tstat;
        this.se = seb;
    }

    public Matrix getWy() {
        return wy;
    }

    public Matrix getWx() {
        return wx;
    }

    public Matrix getBhat() {
        return bhat;
    }

    public Matrix getResid() {
        return resid;
    }

    public Matrix getResidu() {
        return residu;
    }

    public Matrix getSe() {
        return se;
    }

    public Matrix getTstat() {
        return tstat;
    }

    public SummaryStatistics getSumstat() {
        return sumstat;
    }

    public UnweightedStatistics getUnweightedStatistics(){
        return unweightedStatistics;
    }
}
