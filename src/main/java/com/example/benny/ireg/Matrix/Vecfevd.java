/*
 * Computes a forecast error variance decomposition for a system whose lag coefficients b,
 * level-term coefficients vi and residuals e are first put into the variable order given by
 * cholor. A Cholesky factor of the residual covariance sets the initial orthogonal shocks. These
 * are propagated for nsim steps to build a stacked response history. The squared responses go
 * through Calc.cummul, are mapped back to the original column order, and are turned into
 * percentage shares per variable. getFevd computes this once and caches the result in fevd, so the
 * inputs are not read again after the first call.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;
import java.util.List;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.calculation.Calculation;
import org.ujmp.core.doublematrix.DenseDoubleMatrix2D;

public class Vecfevd implements Serializable {
    private double[][] fevd;
    private UDF udf = new UDF();
    private Matrix b;
    private Matrix e;
    private Matrix vi;
    private int nlags;
    private int ncoef;
    private int nsim;
    private int[] cholor;
    private List<String> orderVariables;

    public Vecfevd(Matrix b, Matrix e, Matrix vi, int nlags, int ncoef, int nsim, int[] cholor, List<String> orderVariables) {
        this.b = b;
        this.e = e;
        this.vi = vi;
        this.nlags = nlags;
        this.ncoef = ncoef;
        this.nsim = nsim;
        this.cholor = cholor;
        this.orderVariables = orderVariables;
    }

    public List<String> getOrderVariables() {
        return orderVariables;
    }

    public double[][] getFevd() {
        if (fevd != null) {
            return fevd;
        }

        int nc = (int) b.getColumnCount();
        int nt1 = (int) e.getRowCount();
        // Columns are permuted to the cholor order, and the rows of b and vi are permuted too;
        // rowsyncol expands the order across nlags blocks of nc rows for b and one block for vi.
        Matrix orde = Calc.colord(e, cholor);
        Matrix ordb = Calc.colord(b, cholor);
        Matrix ordvi = Calc.colord(vi, cholor);
        Matrix ordbc = Calc.roword(ordb, Calc.rowsyncol(cholor, nlags * nc));
        Matrix ordvic = Calc.roword(ordvi, Calc.rowsyncol(cholor, nc));
        // Residual covariance uses nt1 - ncoef degrees of freedom before chol, so its first
        // variable in cholor order is shocked first.
        Matrix ordchol = orde.transpose().mtimes(orde).divide((double) (nt1 - ncoef)).chol();
        Matrix ordbc1 = ordbc.transpose();
        Matrix ordvic1 = ordvic.transpose();

        // Built as an nc-by-nc*nlags array turned into an identity pattern and transposed, giving
        // a stacked lag window with one column per shock.
        Matrix e1b = DenseMatrix.Factory.importFromArray(new double[nc][nc * nlags]).eye(Calculation.Ret.NEW).transpose();

        int rowB = (int) ordbc1.getRowCount();
        int colB = (int) ordbc1.getColumnCount();
        Matrix irfmat = null;
        Matrix e1 = null;
        for (int i = 0; i < nsim; i++) {
            if (i == 0) {
                e1b = e1b.mtimes(ordchol);
                e1 = udf.SCGETCOLSLength(udf.SCGETROW(e1b, 1, rowB), 1, rowB);
                irfmat = udf.SCVEC(e1.transpose()).transpose();
            }
            Matrix e00 = udf.SCGETCOLSLength(udf.SCGETROW(e1b, 1, colB), 1, rowB);
            // Each step combines the lag window through the lag coefficients with the accumulated
            // level e1 through vi, and adding impact to e1 makes e1 the running response level.
            Matrix impact = ordbc1.mtimes(e00).plus(ordvic1.mtimes(e1));

            e1 = e1.plus(impact);

            Matrix e2 = udf.SCVEC(e1.transpose()).transpose();
            irfmat = udf.SCSTACKROW(irfmat, e2);
            // The new impact is placed on top of rows kept from the previous window, so the next
            // step sees the shifted lags.
            e1b = udf.SCSTACKROW(impact, e00);
        }
        double[][] irf = Helper.getData(udf.SCPOWEL(irfmat, 2.0));
        DenseDoubleMatrix2D irf1 = DenseMatrix.Factory.importFromArray(Calc.cummul(irf));
        int[] irfnames3 = Calc.rowsyncol(cholor, nc * nc);

        double[][] irftemp = null;

        double[][] temp = Calc.revcolord(Helper.getData(irf1), irfnames3);

        int irfnames4 = 1;
        // irfnames4 starts at column 1 and advances by nc, so each pass takes one variable's block
        // of nc shock columns.
        for (int i = 1; i <= nc; i++) {
            irftemp = udf.SCGETCOLSLength(temp, irfnames4, nc);
            double[] sumcol = udf.SCSUMCOL(irftemp);
            // Each horizon's squared responses are divided by their sum and multiplied by 100;
            // squares 3 and 1 give totals of 4 and shares of 75 and 25.
            double[] pwvar = udf.SCPOWEL(sumcol, -1.0);
            double[][] mulcol = null;
            for (int ii = 1; ii <= nc; ii++) {
                double[] temp5 = udf.SCMULCOL(udf.SCGETCOLSLength(irftemp, ii), pwvar);
                double[] mulscal = udf.SCMULSCAL(temp5, 100);
                mulcol = udf.SCSTACK(mulcol, mulscal);
            }
            // Each variable contributes its total row followed by nc percentage rows, appended to
            // fevd in variable order.
            mulcol = udf.SCSTACK(sumcol, mulcol);
            fevd = udf.SCSTACK(fevd, mulcol);
            irfnames4 = irfnames4 + nc;
        }
        return fevd;
    }
}
