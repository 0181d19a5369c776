/*
 * Builds a table from coefficients b and residuals e, with one row per horizon from 0 to nsim and
 * ny*ny columns, and caches it in irfs on the first call. shocktype selects both the reordering
 * and the shock matrix P. Unit and standard-deviation shocks use e and b as given, while the two
 * Cholesky variants reorder by cholor first and restore column order at the end with revcolord.
 * Each row is the flattened product of sel, a power of the varbma result, sel transposed and P,
 * optionally passed through cummul.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;
import java.util.List;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.calculation.Calculation;

public class Varirf implements Serializable {
    private Matrix b;
    private Matrix e;
    private int nlags;
    private int shocktype;
    private int nsim;
    private boolean cummul;
    private int[] cholor;

    private List<String> orderVariables;

    private double[][] irfs;

    private UDF regressionOps = new UDF();

    public Varirf(Matrix b, Matrix e, int nlags, int shocktype, int nsim,
                  boolean cummul, int[] cholor) {
        this.b = b;
        this.e = e;
        this.nlags = nlags;
        this.shocktype = shocktype;
        this.nsim = nsim;
        this.cummul = cummul;
        this.cholor = cholor;
    }

    public Varirf(Matrix b, Matrix e, int nlags, int shocktype, int nsim,
                  boolean cummul, int[] cholor, List<String> newOrderVar) {
        this.b = b;
        this.e = e;
        this.nlags = nlags;
        this.shocktype = shocktype;
        this.nsim = nsim;
        this.cummul = cummul;
        this.cholor = cholor;

        this.orderVariables = newOrderVar;
    }

    public double[][] getIrfs() {
        if(irfs != null) {
            return irfs;
        }

        int nx = (int) b.getRowCount();
        int ny = (int) b.getColumnCount();
        int nob = (int) e.getRowCount();

        Matrix ebar = null;
        Matrix coleft = null;

        // shocktype must be one of the four constants; otherwise ebar stays null and the product
        // below throws a NullPointerException.
        if(shocktype == Constant.SHOCK_UNIT ||
                shocktype == Constant.SHOCK_SD) {
            ebar = e;
            coleft = b;
        }

        if(shocktype == Constant.SHOCK_CHOLESKY_ADJUSTED ||
                shocktype == Constant.SHOCK_CHOLESKY_UNADJUSTED) {

            ebar = Calc.colord(e, cholor);
            coleft = Calc.colord(b, cholor);

            coleft = Calc.roword(coleft,
                    Calc.rowsyncol(cholor, ny * nlags));
        }

        Matrix sigma = (ebar.transpose()).mtimes(ebar);
        Matrix P = null;

        // A unit shock takes P from SCEYE(ny), independent of sigma. SD and adjusted Cholesky
        // divide by nob - nx and unadjusted Cholesky divides by nob, so for nob 120 and nx 7 the
        // covariance is sigma/113 or sigma/120.
        if(shocktype == Constant.SHOCK_UNIT) {
            P = regressionOps.SCEYE(ny);
        } else if(shocktype == Constant.SHOCK_SD) {
            P = regressionOps.SCDIAG(sigma.divide(nob - nx)).diag(Calculation.Ret.NEW);
            P = regressionOps.SCPOWEL(P, 0.5);
        } else if(shocktype == Constant.SHOCK_CHOLESKY_ADJUSTED) {
            P = (sigma.divide(nob - nx)).chol();
        } else if(shocktype == Constant.SHOCK_CHOLESKY_UNADJUSTED) {
            P = (sigma.divide(nob)).chol();
        }

        Matrix coleft2c = Calc.varbma(coleft, nlags);
        Matrix sel = DenseMatrix.Factory.importFromArray(
                new double[ny][ny * nlags]).eye(Calculation.Ret.NEW);
        Matrix coii = null;

        double [][]Theta = new double[nsim + 1][ny * ny];
        // coii is the identity on the first pass and is multiplied by coleft2c after that, so row
        // lin uses coleft2c to the power lin.
        for(int lin = 0; lin < nsim + 1; lin++) {
            if(lin == 0) {
                coii = regressionOps.SCEYE(ny * nlags);
            } else {
                coii = coii.mtimes(coleft2c);
            }

            Matrix tmp = sel.mtimes(coii).mtimes(sel.transpose().mtimes(P));
            double[] row = Helper.get1DArray(tmp.toRowVector(Calculation.Ret.NEW));
            for(int col = 0; col < ny * ny; col++) {
                Theta[lin][col] = row[col];
            }
        }

        if(cummul) {
            Theta = Calc.cummul(Theta);
        }

        irfs = Theta;

        if(shocktype == Constant.SHOCK_CHOLESKY_UNADJUSTED ||
                shocktype == Constant.SHOCK_CHOLESKY_ADJUSTED) {
            irfs = Calc.revcolord(irfs, Calc.rowsyncol(cholor, ny * ny));
        }

        return irfs;
    }

    public int getShocktype() {
        return shocktype;
    }

    public List<String> getOrderVariables() {
        return orderVariables;
    }

}
