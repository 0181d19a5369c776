/*
 * Fits y on x by ordinary least squares in closed form and computes every fit statistic eagerly in
 * the constructor, copying them into a SummaryStatistics. The coefficients come from (X'X)^-1 X'y,
 * and the residual sum of squares drives the variance estimates, standard errors, t-statistics,
 * R-squared, Durbin-Watson ratio, log-likelihood and information criteria. The getters for derived
 * statistics recompute them from rss, ess, tss and the residuals and overwrite the stored field.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class Ols implements Serializable {
    private UDF regressionOps = new UDF();
    private Matrix y;
    private Matrix x;
    private int nobs;
    private int nxvar;

    private Matrix xtxInv;
    private Matrix bhat;
    private Matrix resid;
    private double rss;
    private double sigma;
    private double sigasy;

    private Matrix se;
    private Matrix sein;
    private Matrix tstat;

    private double tss;
    private double ess;
    private double rsquare;
    private double ees;
    private double lll;
    private double adjrsquare;
    private double aic;
    private double sic;
    private double hqc;
    private double dw;
    private double fstat;

    private SummaryStatistics sumstat;

    public Ols(Matrix y, Matrix x) {
        this.y = y;
        this.x = x;
        this.nobs = (int) x.getRowCount();
        this.nxvar = (int) x.getColumnCount();
        this.xtxInv = x.transpose().mtimes(x).inv();
        this.bhat = xtxInv.mtimes(x.transpose().mtimes(y));
        this.resid = y.minus(x.mtimes(bhat));
        this.rss = Helper.getValueAsDouble(Calc.sumsq(resid));

        // sigma and t statistics
        this.sigma = (rss / (nobs - nxvar));
        this.sigasy = (rss / nobs);
        // Standard errors are the square roots of the diagonal of (X'X)^-1 scaled by sigma. The
        // t-statistics multiply bhat elementwise by the reciprocals of those errors.
        this.se = Calc.sqrt(Calc.diag(xtxInv).times(sigma));
        this.sein = Calc.pow(se, -1.0);
        this.tstat = bhat.times(sein);

        // getMeanValue averages all entries of y, which is the sample mean when y has a single
        // column.
        this.tss = Helper.getValueAsDouble(Calc.sumsq(y.minus(y.getMeanValue())));
        this.ess = tss - rss;
        this.rsquare = ess / tss;
        // Sum of squared first differences of the residuals; divided by rss, it gives the
        // Durbin-Watson ratio.
        this.ees = Helper.getValueAsDouble(Calc.sumsq(Calc.firstDif(resid)));
        double durbinWatson = ees / rss;

        this.lll = -(nobs / 2d) * (Math.log(2 * Math.PI) + 1 + Math.log(sigasy));
        // With an R-squared of 0.8, 100 rows and 5 regressors, the result is 1 - 0.2·99/95 ≈
        // 0.7916.
        this.adjrsquare = 1 - (1 - rsquare) * (nobs - 1d) / (nobs - nxvar);
        // All three criteria are per observation: -2·lll/n plus a penalty of 2k/n, k·ln(n)/n or
        // 2k·ln(ln n)/n, where k is nxvar.
        this.aic = lll * -2d / nobs + 2d * nxvar / nobs;
        this.sic = lll * -2d / nobs + nxvar * Math.log(nobs) / nobs;
        this.hqc = -2d * lll / nobs + 2d * nxvar * Math.log(Math.log(nobs)) / nobs;
        // With a single regressor, the divisor nxvar - 1 is zero.
        double fstatistic = rsquare * (nobs - nxvar) / ((1d - rsquare) * (nxvar - 1d)); // constant or intercept included

        sumstat = new SummaryStatistics();
        sumstat.setRsquar(rsquare);
        sumstat.setAdjrsquar(adjrsquare);
        sumstat.setSigma(sigma);
        sumstat.setSigasy(sigasy);
        sumstat.setTss(tss);
        sumstat.setRss(rss);
        sumstat.setEss(ess);
        sumstat.setLolikhood(lll);
        sumstat.setAic(aic);
        sumstat.setSc(sic);
        sumstat.setHq(hqc);
        sumstat.setDw(durbinWatson);
        sumstat.setFstat(fstatistic);
        sumstat.setNobs(nobs);
        sumstat.setDf(nobs - nxvar);
    }

    public Matrix getY() {
        return y;
    }

    public Matrix getX() {
        return x;
    }

    public SummaryStatistics getSumstat() {
        return sumstat;
    }

    public int getNobs() {
        return nobs;
    }

    public int getNcoef() {
        return nxvar;
    }

    public Matrix getBhat() {
        return bhat;
    }

    public Matrix getResid() {
        return resid;
    }

    public Matrix getSe() {
        return se;
    }

    public Matrix getSein() {
        return sein;
    }

    public Matrix getTstat() {
        return tstat;
    }

    public double getRss() {
        return rss;
    }

    public double getSigma() {
        return sigma;
    }

    public double getSigasy() {
        return sigasy;
    }

    public double getTss() {
        return tss;
    }

    public double getEss() {
        return ess;
    }

    public double getRsquare() {
        // Recomputes from ess and tss and stores the result.
        this.rsquare = getEss() / getTss();
        return rsquare;
    }

    public double getEes() {
        // Rows 2..nobs minus rows 1..nobs-1 form the first differences, so at least two rows are
        // needed.
        Matrix dresid = regressionOps.SCGETROWS(resid, 2, nobs).minus(regressionOps.SCGETROWS(resid, 1, nobs - 1));
        this.ees = Helper.getValueAsDouble(dresid.transpose().mtimes(dresid));
        return ees;
    }

    public double getLll() {
        this.lll = -(nobs / 2d) * (1 + Math.log(2 * Math.PI) + Math.log(getSigasy()));
        return lll;
    }

    public double getDw() {
        this.dw = getEes() / getRss();
        return dw;
    }

    public double getAdjrsquare() {
        this.adjrsquare = 1d - (1d - getRsquare()) * (nobs - 1d) / (nobs - nxvar);
        return adjrsquare;
    }

    public double getAic() {
        this.aic = -2d * getLll() / nobs + 2d * nxvar / nobs;
        return aic;
    }

    public double getSic() {
        this.sic = -2d * getLll() / nobs + nxvar * Math.log(nobs) / nobs;
        return sic;
    }

    public double getHqc() {
        this.hqc = -2d * getLll() / nobs + 2d * nxvar * Math.log(Math.log(nobs)) / nobs;
        return hqc;
    }

    public double getFstat() {
        this.fstat = getRsquare() * (nobs - nxvar) / ((1d - getRsquare()) * (nxvar - 1d)); // constant or intercept included
        return fstat;
    }
}
