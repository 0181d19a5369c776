/*
 * Computes least-squares coefficients lazily. getBhat multiplies the getXxin() result, taken once
 * from ISCX(x), by X'y and caches the product. Both caches fill on first use, so x and y must not
 * change afterwards.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class Olsb implements Serializable {
    private UDF regressionOps;
    private Matrix y, x, xxin, bhat;

    public Olsb(Matrix y, Matrix x) {
        this.y = y;
        this.x = x;
        this.regressionOps = new UDF();
    }

    public Matrix getBhat() {
        if (bhat != null) {
            return bhat;
        } else {
            this.bhat = getXxin().mtimes(x.transpose().mtimes(y));
            return bhat;
        }
    }

    public Matrix getXxin() {
        if (xxin != null) {
            return xxin;
        }

        this.xxin = regressionOps.ISCX(x);
        return xxin;
    }
}
