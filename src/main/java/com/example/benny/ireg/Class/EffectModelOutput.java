/*
 * Plain container for two UJMP matrices, b and resid, with getters and setters and no checks.
 */
package com.example.benny.ireg.Class;

import org.ujmp.core.Matrix;

public class EffectModelOutput {
    private Matrix b;
    private Matrix resid;

    public Matrix getB() {
        return b;
    }

    public void setB(Matrix b) {
        this.b = b;
    }

    public Matrix getResid() {
        return resid;
    }

    public void setResid(Matrix resid) {
        this.resid = resid;
    }
}
