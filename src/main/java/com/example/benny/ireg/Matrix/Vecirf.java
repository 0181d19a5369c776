/*
 * Builds impulse response functions for a system with lag coefficients b, level-term coefficients
 * vi and residuals e, under one of four shock types. Unit and standard-deviation shocks use copies
 * of the inputs in their given order. Both Cholesky types first reorder variables by cholor and
 * afterwards map the result back. The chosen initial shock matrix is propagated for nsim steps,
 * and each step's response is appended as a new row. getIrfs computes once and caches the array in
 * irfs.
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

public class Vecirf implements Serializable {
    private double[][] irfs;
    private UDF udf = new UDF();
    private Matrix b;
    private Matrix e;
    private Matrix vi;
    private int nlags;
    private int ncoef;
    private int shocktype;
    private int nsim;
    private int[] cholor;
    private List<String> orderVariables;

    public Vecirf(Matrix b, Matrix e, Matrix vi, int nlags, int ncoef, int shocktype, int nsim, int[] cholor, List<String> orderVariables) {
        this.b = b;
        this.e = e;
        this.vi = vi;
        this.nlags = nlags;
        this.ncoef = ncoef;
        this.shocktype = shocktype;
        this.nsim = nsim;
        this.cholor = cholor;
        this.orderVariables = orderVariables;
    }

    public int getShocktype() {
        return shocktype;
    }

    public List<String> getOrderVariables() {
        return orderVariables;
    }

    public double[][] getIrfs() {
        if (irfs != null) {
            return irfs;
        }
        int rowB = (int) b.getRowCount();
        int colB = (int) b.getColumnCount();
        int nobs = (int) e.getRowCount();
        Matrix irf = null;
        Matrix e0 = null;
        Matrix b0 = null;
        Matrix vi0 = null;
        if (shocktype == Constant.SHOCK_UNIT || shocktype == Constant.SHOCK_SD) {
            e0 = e.clone();
            b0 = b.clone();
            vi0 = vi.clone();
        }
        if (shocktype == Constant.SHOCK_CHOLESKY_ADJUSTED || shocktype == Constant.SHOCK_CHOLESKY_UNADJUSTED) {
            e0 = Calc.colord(e, cholor);
            Matrix temp_1 = Calc.colord(b, cholor);
            Matrix temp_2 = Calc.colord(vi, cholor);
            // rowsyncol expands cholor across nlags blocks of colB rows for b and one block for
            // vi, keeping each lag's rows in the same variable order as the columns.
            b0 = Calc.roword(temp_1, Calc.rowsyncol(cholor, nlags * colB));
            vi0 = Calc.roword(temp_2, Calc.rowsyncol(cholor, colB));
        }

        Matrix ptra1 = e0.transpose().mtimes(e0);
        // A unit shock is the identity, so each variable is hit by exactly 1.
        Matrix ptra2 = shocktype == Constant.SHOCK_UNIT ? udf.SCEYE(colB) : null;

        if (shocktype == Constant.SHOCK_SD) {
            // A standard-deviation shock puts the square root of each residual variance, with nobs
            // - rowB degrees of freedom, on a diagonal, so the shocks stay uncorrelated.
            ptra2 = udf.SCPOWEL(udf.SCDIAG(ptra1.divide((double) (nobs - rowB))).diag(Calculation.Ret.NEW), 0.5);
        }

        if (shocktype == Constant.SHOCK_CHOLESKY_ADJUSTED) {
            // The adjusted and unadjusted Cholesky shocks differ only in dividing the
            // cross-product by nobs - rowB or by nobs.
            ptra2 = ptra1.divide((double) (nobs - rowB)).chol();
        }

        if (shocktype == Constant.SHOCK_CHOLESKY_UNADJUSTED) {
            ptra2 = ptra1.divide((double) nobs).chol();
        }

        Matrix b00 = b0.transpose();
        Matrix vi00 = vi0.transpose();


        // An identity pattern stacked over nlags blocks starts the lag window with one column per
        // shock.
        Matrix e1 = DenseMatrix.Factory.importFromArray(new double[colB][colB * nlags]).eye(Calculation.Ret.NEW).transpose();

        int rowB01 = (int) b00.getRowCount();
        int colB01 = (int) b00.getColumnCount();

        Matrix e2 = null;

        double[][] irfresults1 = null;
        for (int i = 0; i < nsim; i++) {
            if (i == 0) {
                e1 = e1.mtimes(ptra2);
                e2 = udf.SCGETCOLSLength(udf.SCGETROW(e1, 1, rowB01), 1, rowB01);
                irf = udf.SCVEC(e2).transpose();
            }
            Matrix e00 = udf.SCGETCOLSLength(udf.SCGETROW(e1, 1, colB01), 1, rowB01);
            // Each response is the lag window through the lag coefficients plus the running level
            // e2 through vi, and that response is accumulated into e2.
            Matrix impact = b00.mtimes(e00).plus(vi00.mtimes(e2));
            e2 = e2.plus(impact);
            Matrix e3 = udf.SCVEC(e2).transpose();
            irf = udf.SCSTACKROW(irf, e3);
            e1 = udf.SCSTACKROW(impact, e00);
        }
        irfresults1 = Helper.getData(irf);
        // Only Cholesky results were computed in cholor order, so only they are mapped back to the
        // original column order.
        irfs = shocktype == Constant.SHOCK_CHOLESKY_ADJUSTED || shocktype == Constant.SHOCK_CHOLESKY_UNADJUSTED ?
                Calc.revcolord(irfresults1, Calc.rowsyncol(cholor, colB * colB)) : irfresults1;
        return irfs;
    }
}
