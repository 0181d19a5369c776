/*
 * Fits an Olse on xmat and ymat at construction, then feeds its residuals, bhat and xxin, together
 * with xmat, into a Varstat. The Olse must come first because the Varstat is built from its
 * outputs.
 */
package com.example.benny.ireg.Matrix;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class Varestima implements Serializable {
    private Olse olse;
    private Varstat varstat;

    public Varestima(Matrix xmat, Matrix ymat) {
        this.olse = new Olse(xmat, ymat);

        Matrix resid = this.olse.getResid();
        Matrix bhat = this.olse.getBhat();
        Matrix xxin = this.olse.getXxin();

        this.varstat = new Varstat(xmat, resid, bhat, xxin);
    }

    public Olse getOlse() {
        return olse;
    }

    public Varstat getVarstat() {
        return varstat;
    }

}
