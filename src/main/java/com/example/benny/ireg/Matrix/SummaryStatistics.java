/*
 * Holds the fit statistics of one least-squares regression as plain fields with getters and
 * setters, and computes nothing itself. Ols sets every field except rss2, which stays 0 unless a
 * caller sets it.
 */
package com.example.benny.ireg.Matrix;

import java.io.Serializable;

public class SummaryStatistics implements Serializable {
    private double rss;
    /**
     * Ols stores rss / (nobs - nxvar) here, a variance rather than its square root.
     */
    private double sigma;
    private double tss;
    private double ess;
    private double rsquar;
    private double adjrsquar;
    /**
     * Gaussian log-likelihood -(n/2)(ln 2π + 1 + ln(rss/n)), as set by Ols.
     */
    private double lolikhood;
    /**
     * Ols stores these criteria divided by nobs, for example -2·lll/n + 2k/n.
     */
    private double aic;        // Akaike information criterion
    private double sc;           // Schwarz information criterion
    private double hq;            // Hannan-Quinn information criterion
    /**
     * Sum of squared residual differences over rss; it is near 2 when the residuals show no
     * first-order autocorrelation.
     */
    private double dw;
    private double rss2;
    private double fstat;
    /**
     * rss / nobs, with no degrees-of-freedom correction.
     */
    private double sigasy;
    private int nobs;
    /**
     * Set by Ols to nobs minus the number of regressors.
     */
    private int df;            // Degree of Freedom

    public double getRss() {
        return rss;
    }

    public void setRss(double rss) {
        this.rss = rss;
    }

    public double getSigma() {
        return sigma;
    }

    public void setSigma(double sigma) {
        this.sigma = sigma;
    }

    public double getTss() {
        return tss;
    }

    public void setTss(double tss) {
        this.tss = tss;
    }

    public double getEss() {
        return ess;
    }

    public void setEss(double ess) {
        this.ess = ess;
    }

    public double getRsquar() {
        return rsquar;
    }

    public void setRsquar(double rsquar) {
        this.rsquar = rsquar;
    }

    public double getAdjrsquar() {
        return adjrsquar;
    }

    public void setAdjrsquar(double adjrsquar) {
        this.adjrsquar = adjrsquar;
    }

    public double getFstat() {
        return fstat;
    }

    public void setFstat(double fstat) {
        this.fstat = fstat;
    }

    public double getLolikhood() {
        return lolikhood;
    }

    public void setLolikhood(double lolikhood) {
        this.lolikhood = lolikhood;
    }

    public double getAic() {
        return aic;
    }

    public void setAic(double aic) {
        this.aic = aic;
    }

    public double getSc() {
        return sc;
    }

    public void setSc(double sc) {
        this.sc = sc;
    }

    public double getHq() {
        return hq;
    }

    public void setHq(double hq) {
        this.hq = hq;
    }

    public double getDw() {
        return dw;
    }

    public void setDw(double dw) {
        this.dw = dw;
    }

    public double getRss2() {
        return rss2;
    }

    public void setRss2(double rss2) {
        this.rss2 = rss2;
    }

    public int getNobs() {
        return nobs;
    }

    public void setNobs(int nobs) {
        this.nobs = nobs;
    }

    public int getDf() {
        return df;
    }

    public void setDf(int df) {
        this.df = df;
    }

    public double getSigasy() {
        return sigasy;
    }

    public void setSigasy(double sigasy) {
        this.sigasy = sigasy;
    }
}
