/*
 * Checks VAR stability by building the companion matrix from OLS coefficients and listing its
 * eigenvalues with their moduli. The constructor builds the dependent block yv and the regressor
 * block xv, dropping the first nlag rows when lags are used. getValues then estimates with Olse,
 * fills the companion matrix and takes its eigen decomposition. It returns rows of real part,
 * imaginary part and modulus, sorted by modulus.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.ResourceHelper;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Olse;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class ModelStabilityTest extends BaseModel implements Serializable {

    private UDF udf;
    private ResourceHelper resourceHelper;
    private Matrix exogenus;
    private Matrix endogenus;
    private Matrix yv;
    private Matrix xv;
    private int nobs;
    private int ny;
    private int nx;
    private int nlag;
    private Olse olse;
    private TimeSeriesParams params;
    private Matrix yvar;
    private Matrix xvar;

    public ModelStabilityTest(TimeSeriesParams params) throws Exception {
        this.params = params;
        this.udf = new UDF();
        this.exogenus = Helper.buildMatrix(params.getExogenus());
        this.endogenus = Helper.buildMatrix(params.getEndogenus());
        this.nobs = (int) endogenus.getRowCount();
        this.ny = (int) endogenus.getColumnCount();
        this.nx = (exogenus != null) ? (int) exogenus.getColumnCount() : 0;
        this.nlag = params.getLag();
        // With no lags and no exogenous columns there are no regressors, so construction throws.
        if (nlag == 0 && nx == 0) {
            throw new Exception("Error no " + resourceHelper.getString(R.string.explanatory_variables) + ".");
        } else if (nlag == 0 && nx > 0) {
            this.yv = endogenus;
            this.xv = exogenus;
        } else {
            // Rows nlag+1 to nobs of the endogenous series line up with the lag matrix from
            // udf.varmakelag. Exogenous rows are cut the same way before the two are stacked.
            this.yv = (udf.SCGETROWS(endogenus, (nlag + 1), nobs));
            Matrix lagTemp = udf.varmakelag(endogenus, nlag);
            if (nx == 0) {
                this.xv = lagTemp;
            } else {
                this.xv = udf.SCSTACK(lagTemp, (udf.SCGETROWS(exogenus, (1 + nlag), nobs)));
            }
        }
    }

    public Double[][] getValues() throws Exception {
        Olse olse = new Olse(this.yv, this.xv);
        double[][] oi11 = Helper.getData(olse.getBhat());
        // Square matrix of size ny·nlag. The transposed coefficients fill the leading rows, and
        // each later row gets a single 1 in the next column, which is the shape of a VAR companion
        // matrix.
        double[][] oi1 = new double[ny * nlag][ny * nlag];
        int d = oi11[0].length;
        for (int i = 0; i < oi1.length; i++) {
            for (int j = 0; j < oi11[0].length; j++) {
                oi1[j][i] = oi11[i][j];
            }
            for (int j = d; j < ny * nlag; j++) {
                if (j == d && d < (ny * nlag)) {
                    oi1[j][i] = 1;
                } else {
                    oi1[j][i] = 0;
                }
            }
            d++;
        }

        DenseMatrix m = DenseMatrix.Factory.importFromArray(oi1);
        Matrix[] eig = m.eig();
        double[][] eig1 = Helper.getData(eig[1]);

        // eig[1] is read as the eigenvalue matrix, and its diagonal gives the real parts. A
        // nonzero entry just right of the diagonal marks the first root of a complex pair and
        // supplies its imaginary part. Later rows read the column remembered in latestCplxIdx,
        // which gives the partner entry for the second root of the pair.
        Double[][] ret = new Double[ny * nlag][3];
        int latestCplxIdx = -1;
        for (int i = 0; i < ny * nlag; i++) {
            for (int j = 0; j < ny * nlag; j++) {
                if (i == j) {
                    double eigRe = eig1[i][j];
                    Double eigIm = null;
                    if (j < (ny * nlag) - 1) {
                        if (eig1[i][j + 1] != 0) {
                            eigIm = eig1[i][j + 1];
                            latestCplxIdx = j;
                        } else if (latestCplxIdx != -1) {
                            eigIm = eig1[i][latestCplxIdx];
                        }
                    } else if (latestCplxIdx != -1) {
                        // The last element can still be the second member of a pair.
                        eigIm = eig1[i][latestCplxIdx];
                    }
                    // Example: real part 0.6 and imaginary part 0.8 give modulus 1.0. A VAR is
                    // stable when every modulus is below 1.
                    double modulus = Math.sqrt(Math.pow(eigRe, 2) + Math.pow((eigIm != null) ? eigIm : 0, 2));

                    ret[i][0] = eigRe;
                    ret[i][1] = (eigIm != null) ? eigIm : 0 ;
                    ret[i][2] = modulus;
                }
            }
        }

        // Sorted in ascending order, so the largest modulus ends up in the last row.
        Arrays.sort(ret, new Comparator<Double[]>() {
            @Override
            public int compare(Double[] v1, Double[] v2) {
                return v1[2].compareTo(v2[2]);
            }
        });

        return ret;
    }

    public TimeSeriesParams getParams() {
        return params;
    }
}
