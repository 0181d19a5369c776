/*
 * Runs one OLS regression of the differenced series dx on the level series x and reads back one
 * coefficient and one t statistic through Helper. With nlag above 0, the regressand and regressors
 * start nlag + 1 rows in, and each of the nlag lagged blocks of dx is stacked beside x.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import org.ujmp.core.Matrix;

public class Adf {

    double b, tstat;

    public Adf(Matrix dx, Matrix x, int nlag) {

        UDF opsi = new UDF();

        int nobs = (int) x.getRowCount();

        Matrix xt = null, xt0 = null;

        if (nlag == 0) {
            xt = dx.clone();
            xt0 = x.clone();
        } else {

            // st leaves room for nlag earlier rows, so every lagged block below has a row to draw
            // on.
            int st = nlag + 1;

            xt = opsi.SCGETROWS(dx, st, nobs);
            xt0 = opsi.SCGETROWS(x, st, nobs);

            for (int i = 1; i <= nlag; i++) {
                // Lag i takes the same window of dx shifted i rows earlier.
                Matrix dxi = opsi.SCGETROWS(dx, st - i, nobs - i);
                xt0 = opsi.SCSTACK(xt0, dxi);
            }
        }

        Ols ols = new Ols(xt, xt0);

        this.b = Helper.getValueAsDouble(ols.getBhat());
        this.tstat = Helper.getValueAsDouble(ols.getTstat());
    }

    public double getB() {
        return b;
    }

    public double getTstat() {
        return tstat;
    }

}
