/*
 * Forms e'e once in the constructor and derives further matrices from it on first request, caching
 * each in its field. cova and covu are scaled copies, nucova is the outer product of an SCPOWEL
 * result on cova's SCDIAG, and contempo combines cova with nucova.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class Varcova implements Serializable {
    UDF regressionOps = new UDF();
    int nob;
    int nxvar;

    Matrix cov;
    Matrix cova;
    Matrix covu;
    Matrix e;
    Matrix nucova;
    Matrix contempo;

    public Varcova(Matrix e, int nxvar) {
        this.nxvar = nxvar;
        this.nob = (int) e.getRowCount();

        cov = (e.transpose()).mtimes(e);
    }

    public Matrix getCova() {
        if(cova != null) {
            return cova;
        }

        // Divides by nob - nxvar; with 100 rows and 5 regressors each entry is scaled by 1/95,
        // while getCovu uses 1/100.
        cova = cov.times(Math.pow(nob - nxvar, -1));
        return cova;
    }

    public Matrix getCovu() {
        if(covu != null) {
            return covu;
        }

        covu = cov.times(Math.pow(nob, -1));
        return covu;
    }

    public Matrix getNucova() {
        if(nucova != null) {
            return nucova;
        }

        Matrix res = regressionOps.SCPOWEL(regressionOps.SCDIAG(getCova()), -0.5);
        nucova = res.mtimes(res.transpose());
        return nucova;
    }

    public Matrix getContempo() {
        if(contempo != null) {
            return contempo;
        }

        // times multiplies element by element, so each cova entry is scaled by the matching nucova
        // entry.
        contempo = getCova().times(getNucova());
        return contempo;
    }
}
