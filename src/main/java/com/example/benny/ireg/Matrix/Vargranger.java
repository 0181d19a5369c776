/*
 * Runs a pair of Olse fits per equation in the constructor and fills two tables of size ny+1 by
 * ny+1: waldtab holds Wald statistics, and ftab holds those statistics divided by their
 * restriction counts. For equation ieq, the response u is column ieq of y with its first nlag rows
 * dropped. A fit on lags of all y columns plus the exogenous rows gives ssr1. That value is the
 * base against which the own-lag fit (bottom row) and each fit leaving out one variable (row
 * ixvar) are measured.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class Vargranger implements Serializable {
    private Matrix nlag;
    private Matrix y;
    private Matrix x;
    private int nx;
    private int ny;
    private int nobs;
    private double [][]waldtab;
    private double [][]ftab;

    private UDF regressionOps = new UDF();

    public Vargranger(Matrix y, Matrix x, int nlag) {
        this.y = y;
        this.x = x;
        ny = (int) y.getColumnCount();
        // x may be null; in that case nx is 0 and xfree stays null.
        nx = x != null ? (int) x.getColumnCount() : 0;
        nobs = (int) y.getRowCount();

        // The row index is the left-out variable, or ny for the joint test, and the column index
        // is the equation. Column ny holds counts: nlag 2 and ny 3 give 2 in rows 0 to 2 and 4 in
        // the bottom cell.
        waldtab = new double[ny + 1][ny + 1];
        ftab = new double[ny + 1][ny + 1];

        for(int lin = 0; lin < ny; lin++) {
            waldtab[lin][ny] = nlag;
            ftab[lin][ny] = nlag;
        }

        waldtab[ny][ny] = nlag * (ny - 1);
        ftab[ny][ny] = nlag * (ny - 1);

        Matrix xfree = null;

        int irow = nlag + 1;

        // Keeping all exogenous variables
        if(nx > 0) {
            xfree = regressionOps.SCGETROWS(x, irow, nobs);
        }

        Matrix depvar;
        Matrix indepvar;
        Matrix u;
        Matrix lin;

        for(int ieq = 0; ieq < ny; ieq++) {
            depvar = regressionOps.SCGETCOLSLength(y, ieq + 1, 1);
            // With nlag 2 and nobs 10, u takes row arguments 3 to 10, while lags 1 and 2 take 2 to
            // 9 and 1 to 8, so each lag lines up with u.
            u = regressionOps.SCGETROWS(depvar, nlag + 1, nobs);

            indepvar = null;

            for(int ixvar = 0; ixvar < nlag; ixvar++) {
                lin = regressionOps.SCGETROWS(depvar, nlag + 1 - (ixvar + 1),
                        nobs - (ixvar + 1));
                indepvar = regressionOps.SCSTACK(indepvar, lin);
            }

            depvar = null;

            for(int ixvar = 0; ixvar < nlag; ixvar++) {
                lin = regressionOps.SCGETROWS(y, nlag + 1 - (ixvar + 1),
                        nobs - (ixvar + 1));
                depvar = regressionOps.SCSTACK(depvar, lin);
            }

            indepvar = regressionOps.SCSTACK(indepvar, xfree);
            depvar = regressionOps.SCSTACK(depvar, xfree);

            int nrows = (int) depvar.getRowCount();
            int ncol2 = (int) depvar.getColumnCount();
            indepvar.getRowCount();
            int ncol1 = (int) indepvar.getColumnCount();

            // This is the number of extra columns in the unrestricted model. The per-variable
            // tests below divide by nlag, the lag columns of one variable.
            int restr = ncol2 - ncol1;

            Matrix residu = new Olse(u, depvar).getResid();
            double ssr1 = Helper.getValueAsDouble(residu.transpose().mtimes(residu));

            residu = new Olse(u, indepvar).getResid();
            double ssrk = Helper.getValueAsDouble(residu.transpose().mtimes(residu));

            double ssrdiv = ssrk - ssr1;
            // dfssr scales by the residual degrees of freedom of the larger fit, nrows minus
            // ncol2. It is reused for every per-variable test of this equation.
            double dfssr = ssr1 / (nrows - ncol2);

            double fwald = ssrdiv / dfssr;
            double ftest = fwald / restr;
            waldtab[ny][ieq] = fwald;
            ftab[ny][ieq] = ftest;

            for(int ixvar = 0; ixvar < ny; ixvar++) {
                indepvar = null;

                for(int kvar = 0; kvar < ny; kvar++) {
                    if(kvar == ixvar) {
                        continue;
                    }

                    lin = regressionOps.SCGETCOLSLength(y, kvar + 1, 1);

                    indepvar = regressionOps.SCSTACK(indepvar, lin);
                }

                indepvar = regressionOps.varmakelag(indepvar, nlag);
                indepvar = regressionOps.SCSTACK(indepvar, xfree);

                residu = new Olse(u, indepvar).getResid();
                // ssr1 is subtracted so the statistic measures the rise in the residual sum of
                // squares when variable ixvar is dropped.
                ssrk = Helper.getValueAsDouble((residu.transpose()).mtimes(residu)) - ssr1;
                fwald = ssrk / dfssr;
                // Each single-variable restriction counts nlag lag columns, matching the nlag
                // written in column ny.
                ftest = fwald / nlag;

                waldtab[ixvar][ieq] = fwald;
                ftab[ixvar][ieq] = ftest;
            }
        }
    }

    public double[][] getWaldtab() {
        return waldtab;
    }

    public void setWaldtab(double[][] waldtab) {
        this.waldtab = waldtab;
    }

    public double[][] getFtab() {
        return ftab;
    }

    public void setFtab(double[][] ftab) {
        this.ftab = ftab;
    }
}
