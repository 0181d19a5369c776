/*
 * Computes skew and kurt statistics per column of the residuals e after transforming them with the
 * inverse of cova's Cholesky factor, and caches the result in nortests. The result stacks nine
 * blocks (skew, j, vone2, kurt, k, vone2, jk, jk1 and vtwo) and then appends a totals row taken
 * from SCSUMROW.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class Varnortest implements Serializable {
    private Matrix e;
    private Matrix cova;

    private Matrix nortests;

    private UDF regressionOps = new UDF();

    public Varnortest(Matrix e, Matrix cova) {
        this.e = e;
        this.cova = cova;
    }

    public Matrix getNortests() {
        if(nortests != null) {
            return nortests;
        }

        int nob = (int) e.getRowCount();
        int ny = (int) e.getColumnCount();

        double [] vone =  Helper.generateCons(ny);
        Matrix vone1 = DenseMatrix.Factory.importFromArray(new double[][]{vone});
        Matrix vone2 = vone1.transpose();

        Matrix vtwo = vone2.times(2.0);

        double[] vthree = new double[Math.max(ny, 2)];
        vthree[0] = nob;
        // The array always holds at least two entries, so index 1 exists.
        vthree[1] = ny;
        DenseMatrix.Factory.importFromArray(new double[][]{vthree}).transpose();

        Matrix ct = cova.chol();
        ct = ct.inv();
        // Multiplying e by the transposed inverse factor transforms each residual row through
        // cova's Cholesky factor before the powers are taken.
        ct = e.mtimes(ct.transpose());
        double obsRate = 1.0 / nob;

        Matrix skew = regressionOps.SCSUMCOL(
                regressionOps.SCTRAN(regressionOps.SCPOWEL(ct, 3.0))).times(obsRate);
        Matrix kurt = regressionOps.SCSUMCOL(
                regressionOps.SCTRAN(regressionOps.SCPOWEL(ct, 4.0))).times(obsRate);

        // The scales are nob/6 and nob/24; with nob 60 that is 10 for j and 2.5 for k, and k
        // centres kurt on 3 before SCPOWEL.
        Matrix j = regressionOps.SCPOWEL(skew, 2.0).times(nob / 6.0);
        Matrix k = regressionOps.SCPOWEL(kurt.minus(3.0), 2.0).times(nob / 24.0);
        Matrix jk = j.plus(k);
        Matrix jk1 = j.plus(k);
        nortests = regressionOps.SCSTACK(skew,
                regressionOps.SCSTACK(j,
                        regressionOps.SCSTACK(vone2,
                                regressionOps.SCSTACK(kurt,
                                        regressionOps.SCSTACK(k,
                                                regressionOps.SCSTACK(vone2,
                                                        regressionOps.SCSTACK(jk,
                                                                regressionOps.SCSTACK(jk1,
                                                                        vtwo))))))));


        double[][] jktemps = Helper.getData(regressionOps.SCSUMROW(nortests));

        // Totals row; the skewness, kurtosis and first joint-test columns stay empty
        Double[][] jkrow = new Double[1][9];

        // Indices 0, 3 and 6 are left null, so only the other six of the nine SCSUMROW entries are
        // carried into the appended row.
        for(int i = 0; i < 9; i++) {
            if(i != 0 && i != 3 && i != 6) {
                jkrow[0][i] = jktemps[0][i];
            }
        }

        nortests = regressionOps.SCSTACKROW(nortests, DenseMatrix.Factory.importFromArray(jkrow));

        return nortests;
    }

}
