/*
 * Serializable holder for the weighted-fit results of an estimation, with a plain getter and
 * setter for each field. W2slsEstima fills rsquar, adjrsquar, summaryStatistics, nobs and df.
 * Fields that are never set keep their defaults of 0 or null.
 */
package com.example.benny.ireg.Matrix;

import java.io.Serializable;

public class WeightedStatistics implements Serializable {
    /**
     * W2slsEstima stores here the explained share of the centered weighted total sum of squares.
     */
    private double rsquar;

    /**
     * Adjusted with (nobs - 1) / df, so it is below rsquar whenever df is less than nobs - 1 and
     * rsquar is below 1.
     */
    private double adjrsquar;

    private double rss;

    private double sigma;

    private double dw;

    private double rss2;

    private int nobs;

    /**
     * W2slsEstima sets this to nobs minus the number of regressor columns.
     */
    private int df;

    /**
     * W2slsEstima stores the SummaryStatistics object returned by its Ivestima run.
     */
    private SummaryStatistics summaryStatistics;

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

    public SummaryStatistics getSummaryStatistics() {
        return summaryStatistics;
    }

    public void setSummaryStatistics(SummaryStatistics summaryStatistics) {
        this.summaryStatistics = summaryStatistics;
    }
}
