/*
 * Builds a table of lagged cross products of e, scaled by nicova, with one row per lag from 0 to
 * ncorel. The table is cached in correlog, so later calls return the same Matrix.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.calculation.Calculation;

public class Varcorre implements Serializable {
    private Matrix e;
    private Matrix nicova;
    private int ncorel;
    private UDF regressionOps = new UDF();
    private Matrix correlog;

    public Varcorre(Matrix e, Matrix nicova, int ncorel) {
        this.e = e;
        this.nicova = nicova;
        this.ncorel = ncorel;
    }

    public Matrix getCorrelog() {
        if(correlog != null) {
            return correlog;
        }

        int nobs = (int) e.getRowCount();
        int nvar2 = (int) e.getColumnCount() * (int) e.getColumnCount();

        // Each row holds one flattened k-by-k result, where k is e's column count; ncorel 3 with
        // two columns gives 4 rows of 4.
        double [][]resdata = new double[ncorel + 1][nvar2];

        for(int lag = 0; lag <= ncorel; lag++) {
            resdata[lag][0] = (double) lag;
            // The SCGETROWS windows lag+1..nobs and 1..nobs-lag have equal length. times
            // multiplies element by element, so nicova must match the shape of the SCMULT2 result.
            double[] row = Helper.get1DArray(regressionOps.SCMULT2(
                    regressionOps.SCGETROWS(e, lag + 1, nobs).transpose(),
                    regressionOps.SCGETROWS(e, 1, nobs - lag)).times(nicova).toRowVector(Calculation.Ret.NEW));
            for(int col = 0; col < nvar2; col++) {
                resdata[lag][col] = row[col];
            }
        }

        correlog = DenseMatrix.Factory.importFromArray(resdata);
        return correlog;
    }
}
