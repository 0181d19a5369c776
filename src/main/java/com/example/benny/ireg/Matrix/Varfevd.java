/*
 * Builds a table from coefficient matrix b and residuals e and caches it in fevds after the first
 * call. Columns of e and b, and rows of b, are reordered by cholor. A Cholesky factor of the
 * residual covariance is applied to successive powers of the varbma result for horizons 0 to nsim,
 * giving one row of mhat per horizon. After cummul and revcolord, each variable's block yields its
 * SCSUMCOL totals followed by ny columns scaled by mhat2inv and by 100, all stacked into fevds.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;
import java.util.List;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.calculation.Calculation;

public class Varfevd implements Serializable {
    private Matrix b;
    private Matrix e;
    private int nlags;
    private int nsim;
    private int[] cholor;

    private List<String> orderVariables;

    private double[][] fevds;

    private UDF regressionOps = new UDF();

    public Varfevd(Matrix b, Matrix e, int nlags, int nsim, int[] cholor) {
        this.b = b;
        this.e = e;
        this.nlags = nlags;
        this.nsim = nsim;
        this.cholor = cholor;
    }

    public Varfevd(Matrix b, Matrix e, int nlags, int nsim, int[] cholor,
                   List<String> orderVariables) {
        this.b = b;
        this.e = e;
        this.nlags = nlags;
        this.nsim = nsim;
        this.cholor = cholor;

        this.orderVariables = orderVariables;
    }

    public double[][] getFevds() {
        if(fevds != null) {
            return fevds;
        }

        int nx = (int) b.getRowCount();
        int ny = (int) b.getColumnCount();
        int nob = (int) e.getRowCount();

        Matrix ebar1 = Calc.colord(e, cholor);
        Matrix coleft = Calc.colord(b, cholor);

        Matrix coleft1 = Calc.roword(coleft,
                Calc.rowsyncol(cholor, ny * nlags));

        // The covariance divides by nob - nx, where nx is b's row count; nob 200 and nx 9 give
        // 191.
        Matrix covau1 = (ebar1.transpose().mtimes(ebar1)).divide(nob - nx);
        Matrix coleft2c = Calc.varbma(coleft1, nlags);
        Matrix chcov = covau1.chol();
        // sel has ones on its main diagonal, which picks the leading ny rows and columns of each
        // ny*nlags power.
        Matrix sel = DenseMatrix.Factory.importFromArray(
                new double[ny][ny * nlags]).eye(Calculation.Ret.NEW);
        Matrix coii = null;

        double[][] mhat = new double[nsim + 1][ny * ny];

        // coii is the identity at lin 0 and gains one factor of coleft2c at each later step, so
        // row lin uses coleft2c to the power lin.
        for(int lin = 0; lin <= nsim; lin++) {
            if(lin == 0) {
                coii = regressionOps.SCEYE(ny * nlags);
            } else {
                coii = coii.mtimes(coleft2c);
            }

            Matrix tmp = sel.mtimes(coii).mtimes(sel.transpose().mtimes(chcov)).transpose();
            tmp = regressionOps.SCPOWEL(tmp, 2.0);

            double[] row = Helper.get1DArray(tmp.toRowVector(Calculation.Ret.NEW));
            for(int col = 0; col < ny * ny; col++) {
                mhat[lin][col] = row[col];
            }
        }

        mhat = Calc.cummul(mhat);

        mhat = Calc.revcolord(mhat, Calc.rowsyncol(cholor, ny * ny));

        // irow advances by ny per variable; with ny 3 the blocks start at 1, 4 and 7.
        int irow = 1;

        for(int ivar = 1; ivar <= ny; ivar++) {
            double [][] mhat1 = regressionOps.
                    SCGETCOLSLength(mhat, irow, ny);
            double []mhat2 = regressionOps.SCSUMCOL(mhat1);
            double []mhat2inv = regressionOps.SCPOWEL(mhat2, -1.0);

            double [][]fevdtemp = null;

            for(int jvar = 1; jvar <= ny; jvar++) {
                double []temp = regressionOps.SCGETCOLSLength(mhat1, jvar);
                temp = regressionOps.SCMULCOL(temp, mhat2inv);
                temp = regressionOps.SCMULSCAL(temp, 100);
                fevdtemp = regressionOps.SCSTACK(fevdtemp, temp);
            }

            // The mhat2 totals go first, followed by the ny scaled columns, and the whole block is
            // appended to fevds.
            fevdtemp = regressionOps.SCSTACK(mhat2, fevdtemp);
            fevds = regressionOps.SCSTACK(fevds, fevdtemp);
            irow += ny;
        }

        return fevds;
    }

    public List<String> getOrderVariables() {
        return orderVariables;
    }

}
