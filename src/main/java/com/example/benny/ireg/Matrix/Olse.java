/*
 * Adds fitted values and residuals to an Olsb built over the same y and x. getResid calls
 * getPredicted, which calls getBhat, so one residual request fills every cache in order. Each
 * result is computed once and then reused; the residuals are y minus the SCMULT2 product of x and
 * bhat.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class Olse implements Serializable {
    private UDF regressionOps;
    private Matrix y, x, xxin, bhat, predicted, resid;
    private Olsb olsb;

    public Olse(Matrix y, Matrix x) {
        this.y = y;
        this.x = x;
        this.regressionOps = new UDF();
        this.olsb = new Olsb(y, x);
    }

    public Matrix getBhat() {
        return olsb.getBhat();
    }

    public Matrix getXxin() {
        return olsb.getXxin();
    }

    public Matrix getPredicted() {
        if (predicted != null) {
            return predicted;
        } else {
            bhat = olsb.getBhat();
            predicted = regressionOps.SCMULT2(x, bhat);
            return predicted;
        }
    }

    public Matrix getResid() {
        if (resid != null) {
            return resid;
        } else {
            Matrix predicted = getPredicted();
            resid = regressionOps.SCSUB(y, predicted);
            return resid;
        }
    }
}
