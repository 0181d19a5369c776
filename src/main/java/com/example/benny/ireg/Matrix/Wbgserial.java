/*
 * Computes a weighted serial-correlation test. The total sum of squares of u is compared with the
 * residual sum of squares of an auxiliary regression that includes df1 weighted lags, giving an F
 * statistic and an LM statistic. Everything is computed once in the constructor.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;

import org.ujmp.core.Matrix;

public class Wbgserial {
    private int nobs;
    private int df1;
    private int df2;
    private double fstat;
    private double lmstat;

    public Wbgserial(Matrix u, Matrix x, Matrix y, Matrix weight, int df1) {
        nobs = (int) y.getRowCount();
        // Weights are rescaled to a mean of one before they multiply x and its lags.
        Matrix sqrtw = weight.times(Math.pow(weight.getMeanValue(), -1)).clone();
        double tss = Helper.getValueAsDouble(Calc.sumsq(u));
        Matrix wx = Calc.mulvec(x, sqrtw);
        Matrix lagx = Calc.olags(x, df1);
        Matrix wlagx = Calc.mulvec(lagx, sqrtw);
        Matrix y_lagx = Calc.stack(y, wlagx);
        int k = (int) y_lagx.getColumnCount();
        // Calc.resid is given wx and y stacked with the weighted lags, and its squared residuals
        // are summed into rss; df2 is nobs less that stacked column count.
        double rss = Helper.getValueAsDouble(Calc.sumsq(Calc.resid(wx, y_lagx)));
        this.df1 = df1;
        this.df2 = nobs - k;
        // With tss 10, rss 8, df1 2 and df2 50, this is 2 / (2 * 0.16) = 6.25.
        this.fstat = (tss - rss) / ((double) this.df1 * (rss / (double) this.df2));
        // With nobs 100, tss 10 and rss 8, LM is 100 * 0.2 = 20.
        this.lmstat = nobs * (1.0 - (rss / tss));
    }

    public double getFstat() {
        return fstat;
    }

    public double getLmstat() {
        return lmstat;
    }

    public int getDf1() {
        return df1;
    }

    public int getDf2() {
        return df2;
    }

    public int getNobs() {
        return nobs;
    }
}
