/*
 * Computes two running sums over lags 1 to nlagportman, each built from lagged residual cross
 * products and the inverse of e'e, plus a count column that is filled once the lag passes nlag. It
 * recomputes and overwrites portmant on every call rather than returning a cached value.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class Varportman implements Serializable {
    private Matrix e;
    private int nlag;
    private int nlagportman;

    private Matrix portmant;

    private UDF regressionOps = new UDF();

    public Varportman(Matrix e, int nlag, int nlagportman) {
        this.e = e;
        this.nlag = nlag;
        this.nlagportman = nlagportman;
    }

    public Matrix getPortmant() {
        int nob = (int) e.getRowCount();
        int nx = (int) e.getColumnCount();
        double [][]res = new double[nlagportman][3];

        Matrix inside = (e.transpose().mtimes(e)).inv();
        double  portqm = 0;
        double  portmq = 0;

        for(int ilag = 1; ilag <= nlagportman; ilag++) {
            Matrix covgam = regressionOps.SCMULT2(
                    regressionOps.SCGETROWS(e, 1 + ilag, nob).transpose(),
                    regressionOps.SCGETROWS(e, 1, nob - ilag));

            Matrix temp = (covgam.transpose().mtimes(inside).mtimes(covgam).mtimes(inside));
            double temp1 = regressionOps.SCDIAG(temp).getValueSum();
            portqm += temp1;
            // portmq weights each lag's term by 1/(nob - ilag) before the nob-squared scaling;
            // with nob 100 and ilag 1 that is 10000/99 times temp1.
            portmq += temp1 / (nob - ilag);

            res[ilag - 1][0] = nob * portqm;
            res[ilag - 1][1] = Math.pow(nob, 2) * portmq;

            // Column 2 stays 0 up to nlag; beyond it, nlag 2, nx 3 and ilag 4 give (4-2)*9 = 18.
            if(ilag > nlag) {
                res[ilag - 1][2] = (ilag - nlag) * Math.pow(nx, 2);
            }
        }

        portmant = DenseMatrix.Factory.importFromArray(res);
        return portmant;
    }

    public int getNlagportman() {
        return nlagportman;
    }

}
