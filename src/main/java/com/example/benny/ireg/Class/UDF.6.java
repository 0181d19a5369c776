package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class UDF implements Serializable {

    public double[] y;

    public double[][] SCADF(double[] series, int max_k) {

        // One row per deterministic part (none, constant, trend, quadratic trend); column 0 holds
        // the statistic, columns 1 to 3 the critical values.
        double[][] out = new double[4][4];
        double[][] mat = new double[series.length][1];

        int col = 1;
        int col2 = 2;
        int col3 = 3;

        for (int i = 0; i < series.length; i++) mat[i][0] = series[i];
        // Critical values use the effective sample size: 100 observations with max_k 4 give 95.
        double[] val = GetCritNone(series.length - max_k - 1);
        // 1.1. No Constant
        out[0][0] = getADFValue(series, mat, max_k);
        out[0][col] = val[0];
        out[0][col2] = val[1];
        out[0][col3] = val[2];

        // 1.2. Constant
        mat = new double[series.length][2];
        for (int i = 0; i < series.length; i++) {
            mat[i][0] = series[i];
            mat[i][1] = 1;
        }

        val = GetCritCons(series.length - max_k - 1);
        out[1][0] = getADFValue(series, mat, max_k);
        out[1][col] = val[0];
        out[1][col2] = val[1];
        out[1][col3] = val[2];

        // 1.3. Constant With Trend
        mat = new double[series.length][3];
        for (int i = 0; i < series.length; i++) {
            mat[i][0] = series[i];
            mat[i][1] = 1;
            // The trend counts from 1, so row 0 gets 1.
            mat[i][2] = i + 1;
        }
        val = GetCritTrend(series.length - max_k - 1);
        out[2][0] = getADFValue(series, mat, max_k);
        out[2][col] = val[0];
        out[2][col2] = val[1];
        out[2][col3] = val[2];

        // 1.4. Quadratic Trend

        mat = new double[series.length][4];
        for (int i = 0; i < series.length; i++) {
            mat[i][0] = series[i];
            mat[i][1] = 1;
            mat[i][2] = i + 1;
            // Squared trend, so row 2 gets 9.
            mat[i][3] = Math.pow(i + 1, 2);
        }

        val = GetCritQuad(series.length - max_k - 1);
        out[3][0] = getADFValue(series, mat, max_k);
        out[3][col] = val[0];
        out[3][col2] = val[1];
        out[3][col3] = val[2];

        return out;
    }

    public double[] SCADF_NONE(Matrix mat, int max_k) {
        double[] tdata = Helper.get1DArray(mat);
        double[] series = tdata;
        // The field y is overwritten with the input on every call.
        y = tdata;
        return SCADF_NONE(series, max_k);
    }

    /**
     * ADF test with no constant
     *
     * @param series Series ke N (Panjang N)
     * @param max_k  Lag ke k (dari 0 ke k)
     * @return t-statistic followed by three critical values
     */
    public double[] SCADF_NONE(double[] series, int max_k) {

        int obs = series.length;
        double[] out = new double[4];

        Matrix dv = SCADF_DV(series, max_k);

        // This local y shadows the field, which this overload leaves untouched.
        Matrix y = GetByColumIndex(dv, 0);

        // Difference rows start at max_k + 1 and level rows at max_k, one row earlier; every block
        // uses the same length argument obs - max_k - 1.
        Matrix dmat = SCSUBMATRIXROW(y, max_k + 1, obs - max_k - 1);

        Matrix dx = SCSUBMATRIXROW(series, max_k, obs - max_k - 1);
        Matrix dlag = SCSUBMATRIXROW(GetColums(dv, 1, max_k), max_k + 1, obs - max_k - 1);
        Matrix dmat2 = SCSTACK(dx, dlag);

        Matrix b = ISCB(dmat, dmat2);
        Matrix se = ISCSE(dmat, dmat2);

        double tratio = Helper.getValueAsDouble(b) / Helper.getValueAsDouble(se);

        double[] val = GetCritNone(obs - max_k - 1);
        out[0] = tratio;
        out[1] = val[0];
        out[2] = val[1];
        out[3] = val[2];

        return out;
    }

    /**
     * Lag selection for the ADF test with constant
     *
     * @param series        Series
     * @param max_k         Maksimum lag
     * @param OPTIMAL_LAG_x Kriteria pemilihan lag
     * @return Criterion value for each lag from 0 to max_k
     */
    public double[] SCADF_CONS(double[] series, int max_k, int OPTIMAL_LAG_x) {
        int obs = series.length;
        // out[i] holds the criterion for i lagged differences, i from 0 to max_k.
        double[] out = new double[max_k + 1];

        Matrix dv = SCADF_DV(series, max_k);
        Matrix y = GetByColumIndex(dv, 0);

        Matrix dmat = SCSUBMATRIXROW(y, max_k + 1, obs - max_k - 1);

        Matrix dcons = Helper.generateMatrixCons(obs);
        Matrix dConsMatrix = SCSTACK(DenseMatrix.Factory.importFromArray(new double[][]{series}).transpose(), dcons);

        Matrix dx = SCSUBMATRIXROW(dConsMatrix, max_k, obs - max_k - 1);

        // Any selector other than SBC or AIC falls through to ISCHQ.
        out[0] = OPTIMAL_LAG_x == Constant.AUTOMATIC_SBC
                ? ISCSC(dmat, dx)
                : OPTIMAL_LAG_x == Constant.AUTOMATIC_AIC
                ? ISCAIC(dmat, dx)
                : ISCHQ(dmat, dx);
        // The start is always 1; with max_k 0 the loop is skipped and only out[0], the fit without
        // lagged differences, is filled.
        for (int i = max_k + 1 - max_k; i <= max_k; i++) {

            Matrix dlag = GetColums(dv, 1, i);
            // Every lag count uses rows from max_k + 1, so the criteria compare fits over one
            // common sample.
            Matrix dmat2 = SCSUBMATRIXROW(dlag, max_k + 1, obs - max_k - 1);

            dmat = SCSUBMATRIXROW(GetByColumIndex(dv, 0), max_k + 1, obs - max_k - 1);

            dx = SCSUBMATRIXROW(dConsMatrix, max_k, obs - max_k - 1);
            Matrix DMatStack = SCSTACK(dx, dmat2);
            out[i] = OPTIMAL_LAG_x == Constant.AUTOMATIC_SBC
                    ? ISCSC(dmat, DMatStack)
                    : OPTIMAL_LAG_x == Constant.AUTOMATIC_AIC
                    ? ISCAIC(dmat, DMatStack)
                    : ISCHQ(dmat, DMatStack);
        }

        return out;
    }

    /**
     * Lag selection of Engle-Granger-ADF
     *
     * @param x  Series X
     * @param d  Trend dummy
     * @param ub Upper bound of lags
     * @return Lag of the best model using the SBC criterion
     */
    public int SCEGADF_SBC_MAX(Matrix x, Matrix d, int ub) {
        // Replaced only when a lag scores strictly lower than every earlier lag, so if no lag
        // beats lag 0 the result is ub, not 0. Ties keep the earlier lag. The residuals tested
        // come from x on d plus a constant column.
        int out = ub;
        double[] rsbcv = SCADF_CONS(Helper.get1DArray(ISCR(x, SCSTACK(d, Helper.generateMatrixCons((int) x.getRowCount())))), ub, Constant.AUTOMATIC_SBC);
        double rsbcvTemp = rsbcv[0];

        for (int i = 1; i < rsbcv.length; i++) {
            if (rsbcv[i] < rsbcvTemp) {
                rsbcvTemp = rsbcv[i];
                out = i;
            }
        }

        return out;
    }

    /**
     * Same rule as SCEGADF_SBC_MAX with AIC; returns ub when no lag beats lag 0.
     */
    public int SCEGADF_AIC_MAX(Matrix x, Matrix d, int ub) {
        int out = ub;
        double[] raicv = SCADF_CONS(Helper.get1DArray(ISCR(x, SCSTACK(d, Helper.generateMatrixCons((int) x.getRowCount())))), ub, Constant.AUTOMATIC_AIC);
        double raicvTemp = raicv[0];

        for (int i = 1; i < raicv.length; i++) {
            if (raicv[i] < raicvTemp) {
                raicvTemp = raicv[i];
                out = i;
            }
        }

        return out;
    }

    /**
     * Same rule as SCEGADF_SBC_MAX with HQC; returns ub when no lag beats lag 0.
     */
    public int SCEGADF_HQC_MAX(Matrix x, Matrix d, int ub) {
        int out = ub;
        double[] rhqcv = SCADF_CONS(Helper.get1DArray(ISCR(x, SCSTACK(d, Helper.generateMatrixCons((int) x.getRowCount())))), ub, Constant.AUTOMATIC_HQC);
        double rhqcvTemp = rhqcv[0];

        for (int i = 1; i < rhqcv.length; i++) {
            if (rhqcv[i] < rhqcvTemp) {
                rhqcvTemp = rhqcv[i];
                out = i;
            }
        }

        return out;
    }

    public double[] SCPP_NONE(Matrix mat, int max_k) {

        double[] teps = Helper.get1DArray(mat);
        double[] series = teps;
        y = teps;

        return SCPP_NONE(series, max_k);
    }

    /**
     * Phillips-Perron unit root test without intercept or trend
     *
     * @param series Time series
     * @param max_k  Lag N ke k
     * @return test statistic followed by three critical values
     */
    public double[] SCPP_NONE(double[] series, int max_k) {

        int obs = series.length;
        double[] out = new double[4];

        Matrix dmat = DenseMatrix.Factory.importFromArray(new double[][]{series}).transpose();

        Matrix diff = SCDIF1(dmat, 1);
        Matrix y;
        y = SCSUBMATRIXROW(series, 0, obs - 1);

        Matrix dx = SCSUBMATRIXROW(diff, 1, obs - 1);

        double bb = SCBARTLETT(dx, y, max_k);

        Helper.getValueAsDouble(ISCB(dx, y));
        Matrix se = ISCSE(dx, y);
        Matrix t_ratio = SCTRATIO(dx, y);
        double sigma = Math.pow(ISCSIG(dx, y), 0.5);

        double sigmay = ISCSIGASY(dx, y);
        double bb_t_ratio = Helper.getValueAsDouble(t_ratio);
        double p_t_ratio = bb_t_ratio * Math.pow((sigmay / bb), 0.5) - (obs - 1) * (bb - sigmay) * Helper.getValueAsDouble(se) / ((sigma * 2) * Math.pow(bb, 0.5));

        // Critical values use obs - 1, as one row is lost to differencing.
        double[] jenis = GetCritNone(obs - 1);
        out[0] = p_t_ratio;
        out[1] = jenis[0];
        out[2] = jenis[1];
        out[3] = jenis[2];

        return out;
    }

    public Matrix SCDIF1(Matrix dmat, int opt) {

        int row = (int) dmat.getRowCount();

        int col = (int) dmat.getColumnCount();

        double[][] mat = getData(dmat);

        double[][] tdmat = new double[row][col];

        // Rows before opt have no partner opt rows back and are set to 0, so the shape is kept.
        // With opt 1, [3, 5, 9] becomes [0, 2, 4].
        for (int i = row - 1; i >= opt; i--) {

            for (int j = 0; j < col; j++) {
                tdmat[i][j] = mat[i][j] - mat[i - opt][j];
            }
        }

        for (int k = 0; k < opt; k++) {

            for (int j = 0; j < col; j++) {
                tdmat[k][j] = 0;
            }
        }

        return DenseMatrix.Factory.importFromArray(tdmat);
    }

    /**
     * First difference of each column
     *
     * @param mat matriks input
     * @return Matrix with one row fewer holding the differences
     */
    public Matrix firstDif(Matrix mat) {
        int row, col;

        row = (int) mat.getRowCount();
        col = (int) mat.getColumnCount();

        double[][] mat_input = getData(mat);

        double tmp;

        // One row fewer: [3, 5, 9] gives [2, 4]. A single row gives an empty result, and zero rows
        // throw NegativeArraySizeException.
        double[][] tmp_result = new double[row - 1][col];

        for (int i = 0; i < row - 1; i++) {
            for (int j = 0; j < col; j++) {

                tmp = mat_input[i + 1][j] - mat_input[i][j];

                tmp_result[i][j] = tmp;
            }
        }

        return DenseMatrix.Factory.importFromArray(tmp_result);
    }

    public Matrix getrid(Matrix mat) {

        int row, col;

        row = (int) mat.getRowCount();
        col = (int) mat.getColumnCount();

        double[][] mat_input = getData(mat);
        double[][] tmp_result = new double[row][col];

        double myselisih, myclibrate;
        myselisih = 10;

        myclibrate = Math.pow(myselisih, -9);

        for (int i = 0; i < row; i++) {

            for (int j = 0; j < col; j++) {

                // Magnitudes below 1e-9 become exactly 0; NaN fails the comparison and is kept.
                if (Math.abs(mat_input[i][j]) < myclibrate) {
                    tmp_result[i][j] = 0;
                } else {
                    tmp_result[i][j] = mat_input[i][j];
                }
            }
        }

        return DenseMatrix.Factory.importFromArray(tmp_result);
    }

    public Matrix meancol(Matrix mat) {
        int row, col;

        row = (int) mat.getRowCount();
        col = (int) mat.getColumnCount();

        double tmp = 0;

        double[][] mat_input = getData(mat);
        double[][] tmp_result = new double[1][col];

        for (int j = 0; j < col; j++) {
            tmp = 0;
            for (int i = 0; i < row; i++) {

                tmp = tmp + mat_input[i][j];
            }
            // With zero rows every column becomes 0/0, which is NaN.
            tmp_result[0][j] = tmp / row;
        }

        return DenseMatrix.Factory.importFromArray(tmp_result);
    }

    public Matrix resid(Matrix y, Matrix X) {

        // Computes y - X(X'X)^-1 X'y, so X'X must be invertible.
        Matrix ui = X.transpose().mtimes(X);
        ui = ui.inv();

        ui = ui.mtimes(X.transpose());
        ui = ui.mtimes(y);

        ui = X.mtimes(ui);

        ui = y.minus(ui);

        return ui;
    }

    public Matrix sortrows(Matrix x, final int ind, boolean xType) {

        Double[][] mat_input = Helper.getDataDouble(x);

        // Arrays.sort on objects is stable, so equal keys keep input order; the descending
        // reversal then puts ties in reverse order. A null in column ind throws
        // NullPointerException.
        Arrays.sort(mat_input, new Comparator<Double[]>() {
            @Override
            public int compare(Double[] a, Double[] b) {
                return a[ind].compareTo(b[ind]);
            }
        });

        // Reverse the row order for a descending sort.
        if (xType) {

            // Reads mat_input[0], so at least one row is needed.
            Double[][] temp = new Double[mat_input.length][mat_input[0].length];
            for (int i = 0; i < mat_input.length; i++) {
                for (int j = 0; j < mat_input[0].length; j++) {
                    temp[i][j] = mat_input[mat_input.length - 1 - i][j];
                }
            }

            mat_input = temp;
        }

        return DenseMatrix.Factory.importFromArray(mat_input);
    }

    public Matrix[] eigen(Matrix X) {

        return eigen(X, null);
    }

    public Matrix vectom(Matrix mat, int num) {

        if (null == mat) {
            return null;
        }

        int row, col;

        row = (int) mat.getRowCount();
        col = (int) mat.getColumnCount();

        int row_tmp, col_tmp;

        // Integer division: 6 rows with num 2 give 3 by 2, filled column by column with data[0..2]
        // in column 0; leftover values are dropped, and num 0 throws ArithmeticException.
        row_tmp = row / num;
        col_tmp = num;

        double k = 0;

        double[] data = Helper.get1DArray(mat);

        double[][] result = new double[row_tmp][col_tmp];

        for (int j = 0; j < col_tmp; j++) {

            for (int i = 0; i < row_tmp; i++) {
                result[i][j] = data[(int) k];
                k = k + 1;
            }
        }

        return DenseMatrix.Factory.importFromArray(result);
    }

    public Matrix[] eigen(Matrix X, Matrix M) {

        int row = (int) X.getRowCount();
        int col = (int) X.getColumnCount();

        Matrix[] result = new Matrix[2];

        Matrix[] C = X.eig();

        Matrix E = C[0];

        // Column 0 comes from SCDIAG(C[1]); sorting on it with true orders rows from largest to
        // smallest.
        E = SCSTACK(SCDIAG(C[1]), E.transpose());
        E = sortrows(E, 0, true);
        Matrix sorted = E;

        E = SCGETROWS(E, 1, row);
        E = SCGETCOLSLength(E, 1, 1);

        C[0] = E;

        C[1] = SCGETCOLSLength(sorted, 2, col);
        C[1] = SCGETROWS(C[1], 1, row).transpose();

        // chol needs the product to be positive definite.
        if (M != null) {
            Matrix tmp = C[1].transpose();
            tmp = tmp.mtimes(M);
            tmp = tmp.mtimes(C[1]);
            tmp = tmp.chol();

            C[1] = C[1].mtimes(tmp);
        }
        // result[0] is built from C[1] and result[1] from C[0].
        result[0] = C[1];
        result[1] = C[0];

        return result;
    }

    /**
     * Difference of the series at the given lag; the first values are zero
     *
     * @param series double[]
     * @param opt    data lags
     * @return differenced series of the same length
     */
    public double[] SCDIF1(double[] series, int opt) {
        double[] diff;
        int obs = series.length;
        diff = new double[obs];

        // With opt 1, [3, 5, 9] gives [0, 2, 4]. An opt larger than the series length throws
        // ArrayIndexOutOfBoundsException in the zeroing loop.
        for (int i = obs - 1; i >= opt; i--) {
            diff[i] = series[i] - series[i - opt];
        }
        for (int i = 0; i < opt; i++) {
            diff[i] = 0;
        }
        return diff;
    }

    public double[] SCDIF2(double[] series, int opt) {

        double[] val = SCNOL(opt);
        double[] out;

        double[] val2 = SCDIF1(series, opt);
        // Leading rows are dropped before the second difference, and SCNOL(opt) is then placed in
        // front.
        val2 = SCGETROWS(val2, opt + 1, val2.length - opt);

        val2 = SCDIF1(val2, opt);

        out = SCSTACKROW(val, val2);

        return out;
    }

    public double SCBARTLETT(Matrix dx, Matrix y, int q) {
        double b = 0, w;
        double[] dk;

        for (int i = 1; i <= q; i++) {
            dk = new double[1];
            // Bartlett weights: q 3 gives 0.75, 0.5 and 0.25. With q 0 the loop is skipped and b
            // is ISCRS over the row count.
            w = 1 - (double) i / (q + 1);
            Matrix dm1 = ISCR(dx, y);
            Matrix dm2 = ISCR(dx, y);
            dk[0] = Helper.getValueAsDouble(SCMULT2(SCTRAN(dm1), SCLAG((dm2), i)));
            b = b + w * (dk[0]);
        }

        double epsd = ISCRS(dx, y);

        b = (epsd + 2 * b) / dx.getRowCount();

        return b;
    }

    public Matrix SCTRATIO(Matrix x, Matrix y) {
        return SCDIVEL(ISCB(x, y), ISCSE(x, y));
    }

    public double ISCSIGASY(Matrix x, Matrix y) {
        double ssr = ISCRS(x, y);
        int sample = SCNOBS(x);

        // Divides by SCNOBS(x) alone, with no adjustment for the number of regressors.
        return ssr / sample;
    }

    private double getPPValue(OLSOutput output,
                              int KERNEL_OPTS,
                              int CHOICE_BANDWIDTH,
                              double bandswitch) {
        Matrix e2;
        e2 = output.getE();
        int obs = (int) e2.getRowCount();

        // Kernel weights always use the original bandwidth plus one
        double KB1 = bandswitch + 1;
        double KB = bandswitch;
        // KB1 is always bandswitch + 1, but the lag cutoff KB stays at bandswitch for the
        // quadratic spectral kernel or Andrews bandwidth and is bandswitch + 1 otherwise. With
        // bandswitch 3 and Bartlett, KB and KB1 are both 4, so lags 1 to 3 get weights 0.75, 0.5
        // and 0.25.
        if ((KERNEL_OPTS == Constant.KERNEL_QUADRATIC_SPECTRAL) || (CHOICE_BANDWIDTH == Constant.CHOICE_BANDWIDTH_ANDREWS)) {
            KB = bandswitch;
        } else {
            KB = bandswitch + 1;
        }

        double sumk, k;
        sumk = 0;

        Matrix e_temp = SCPOWEL(e2, 2);
        // gamma0 is the mean of the squared residuals.
        double gamma0 = average(e_temp);

        // The kernel checks are independent; an unmatched KERNEL_OPTS leaves sumk at 0, so lr_var
        // equals gamma0.
        if (KERNEL_OPTS == Constant.KERNEL_BARLETT) {
            k = 1;
            while (k < KB) {
                double wv = (1.0 - ((double) k * 1 / KB1));
                // Each term pairs residual rows k+1..obs with rows 1..obs-k, as the row arguments
                // are passed.
                sumk = sumk + wv * Helper.getValueAsDouble((SCMULT2(SCTRAN(SCGETROWS(e2, (int) k + 1, obs)),
                        (SCGETROWS(e2, 1, obs - (int) k)))));
                k = k + 1;
            }
        }
        if (KERNEL_OPTS == Constant.KERNEL_PARZEN) {
            k = 1;
            while (k < KB) {
                double wv;

                // Parzen switches formula at (KB1 + 1) / 2. With KB1 4 the cut is 2.5, giving
                // weights 0.71875, 0.25 and 0.03125 for lags 1 to 3.
                if (k <= (KB1 + 1) / 2) {
                    wv = 1 - 6 * (Math.pow(k * 1 / KB1, 2)) + 6 * (Math.pow(k / KB1, 3));
                } else {
                    wv = 2 * (Math.pow(1 - (k / KB1), 3));
                }
                sumk = sumk + wv * Helper.getValueAsDouble((SCMULT2(SCTRAN(SCGETROWS(e2, (int) k + 1, obs)), (SCGETROWS(e2, 1, obs - (int) k)))));
                k = k + 1;
            }
        }
        if (KERNEL_OPTS == Constant.KERNEL_QUADRATIC_SPECTRAL) {
            k = 1;
            // Unlike the other kernels this loop includes k equal to KB. With KB 0 it never runs,
            // so Zm is never computed from a zero bandwidth.
            while (k <= KB) {
                double Zm, wv, x;

                Zm = k * 1 / (KB);
                wv = 25.0 / (12 * Math.pow((Math.PI * Zm), 2));
                x = 6 * Math.PI * Zm / 5;
                wv = wv * (Math.sin(x) / x - Math.cos(x));
                sumk = sumk + wv * Helper.getValueAsDouble((SCMULT2(SCTRAN(SCGETROWS(e2, (int) k + 1, obs)), (SCGETROWS(e2, 1, obs - (int) k)))));
                k = k + 1;
            }
        }

        double gammak = (2 * Math.pow(obs, -1)) * sumk;
        double lr_var = gamma0 + gammak;

        Matrix sig2 = output.getSe();

        double se = output.getSigma();

        double t_ratio = Helper.getValueAsDouble(output.getTstat());

        double p_t_ratio = t_ratio * Math.pow((output.getSigassy() / lr_var), 0.5) - (int) e2.getRowCount() * (lr_var - output.getSigassy()) * Helper.getValueAsDouble(sig2) / ((2 * Math.pow((se * lr_var), 0.5)));

        return p_t_ratio;
    }
}
