/*
 * Tests the joint significance of a regression. It regresses y on x, compares the residual sum of
 * squares with the sum of squares about the mean, and forms F, LM and Wald statistics from the
 * explained part. df1 = nxv - 1 takes one column of x as the constant. With 50 rows and 4 columns,
 * df1 = 3, df2 = 46, fstat = 46·ess/(3·rss0), lm = 50·ess/tss and wald = 3·fstat.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;

import org.ujmp.core.Matrix;

public class Testat {
    int df1, df2;
    private double fstat, lm, wald;

    public Testat(Matrix y, Matrix x) {
        int nobs = (int) x.getRowCount();
        int nxv = (int) x.getColumnCount();
        df1 = nxv - 1;
        df2 = nobs - nxv;
        Matrix resid = Calc.resid(y, x);
        double rss0 = Helper.getValueAsDouble(resid.transpose().mtimes(resid));
        Matrix xdev = Calc.xdev(y);
        double tss = Helper.getValueAsDouble(xdev.transpose().mtimes(xdev));
        double ess = tss - rss0;
        this.fstat = df2 * ess / (rss0 * df1);
        this.lm = nobs * ess / tss;
        this.wald = fstat * df1;
    }

    public double getFstat() {
        return fstat;
    }

    public void setFstat(double fstat) {
        this.fstat = fstat;
    }

    public double getLm() {
        return lm;
    }

    public double getWald() {
        return wald;
    }

    public void setWald(double wald) {
        this.wald = wald;
    }

    public int getDf1() {
        return df1;
    }

    public int getDf2() {
        return df2;
    }
}
