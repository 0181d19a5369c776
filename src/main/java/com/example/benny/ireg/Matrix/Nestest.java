package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;

import org.ujmp.core.Matrix;

public class Nestest {
    /**
     * The F-statistic of the Nested model selection test.
     * Default value is 0d
     */
    private double fstat;
    /**
     * The likelihood ratio statistic of the Nested test.
     */
    private double lr;
    /**
     * The Wald test for the Nested model selection test.
     */
    private double wald;
    /**
     * The degree of freedom for numerator of F-distribution.
     */
    private int df1;
    /**
     * The degree of freedom for denominator of F-distribution.
     */
    private int df2;

    public Nestest(Matrix urresid, Matrix y, Matrix xurest, Matrix xrest) throws Exception {
        try {
            int m = (int) xurest.getRowCount();
            int ncx = (int) xurest.getColumnCount();

            int ncxres = (int) xrest.getColumnCount();
            Matrix res_res = Calc.resid(y, xrest);

            Matrix resurest;
            Matrix resrest;
            // After this branch, ncx is the larger column count and resurest holds the residuals
            // of the model with more columns. So sigma2rest is the smaller sum of squares, despite
            // its name. Equal column counts give df1 zero and an infinite or NaN F.
            if (ncx > ncxres) {
                resurest = urresid.clone();
                resrest = res_res.clone();
            } else {
                resurest = res_res.clone();
                resrest = urresid.clone();
                int l_res = ncxres;
                ncxres = ncx;
                ncx = l_res;
            }

            double sigma2rest = Helper.getValueAsDouble(Calc.sumsq(resurest));
            double sigma2ur = Helper.getValueAsDouble(Calc.sumsq(resrest));
            double logLH0 = -(m / 2d) * (1d + Math.log(Math.PI * 2d) + Math.log(sigma2rest / m));
            double logLH1 = -(m / 2d) * (1d + Math.log(Math.PI * 2d) + Math.log(sigma2ur / m));

            // For example, m 100 with 5 and 3 columns gives df1 2 and df2 95.
            this.df1 = ncx - ncxres;
            this.df2 = m - ncx;
            this.fstat = (sigma2ur - sigma2rest) * df2 / (sigma2rest * df1);
            // LR equals m times ln(sigma2ur / sigma2rest). For example, m 100 with sums 120 and
            // 100 gives about 18.2.
            this.lr = -2d * (logLH1 - logLH0);
            this.wald = fstat * df1;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Method getFstat.
     * @return double the value of F-statistic
     */
    public double getFstat() {
        return fstat;
    }

    /**
     * Method getWald.
     * @return double the value of Wald statistic
     */
    public double getWald() {
        return wald;
    }

    /**
     * Method getLr.
     * @return double value of the likelihood ratio test
     */
    public double getLr() {
        return lr;
    }

    /**
     * Method getDf1.
     * @return int the degrees of freedom for numerator of F-distribution.
     */
    public int getDf1() {
        return df1;
    }

    /**
     * Method getDf2.
     * @return int the degrees of freedom for denominator of F-distribution.
     */
    public int getDf2() {
        return df2;
    }

}
