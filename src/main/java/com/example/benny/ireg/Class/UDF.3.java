package com.example.benny.ireg.Class;
import com.udojava.evalex.Expression;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.calculation.Calculation;

@SuppressWarnings("JavaDoc")
public class UDF implements Serializable {
    public Matrix _scduwt;
    public Matrix mY;
    public Matrix mX;

    public Matrix ToArch(Matrix X, int lag) throws Exception {
        if (lag < 1) throw new Exception("Lag is invalid");
        double[][] Y = getData(X);
        // Row r holds the series at lags 1..lag of observation lag+r, then a 1 for the intercept.
        // Example: 5 rows and lag 2 give 3 rows: [Y1,Y0,1], [Y2,Y1,1], [Y3,Y2,1]. The last
        // observation never appears as a regressor. Only column 0 of X is read, and X needs more
        // than lag rows or the array size is zero or negative.
        double[][] y = new double[Y.length - lag][1 + lag];
        int iRow = lag, iCol = 0;
        for (int i = 0; i < lag; i++) {
            int iy = 0;
            // Column i starts i rows earlier and ends i rows earlier, so column i holds lag i+1.
            for (int j = iRow - 1; j < Y.length - 1 - iCol; j++) {
                y[iy++][i] = Y[j][0];
            }
            iRow--;
            iCol++;
        }
        iRow = 0;
        //Add intercept in the last column
        for (int j = lag - 1; j < Y.length - 1; j++) {
            y[iRow++][iCol] = 1;
        }

        return DenseMatrix.Factory.importFromArray(y);
    }

    public double average(double[] m) {
        double sum = 0;
        for (int i = 0; i < m.length; i++) {
            sum += m[i];
        }
        // An empty array gives 0/0, which is NaN.
        return sum / m.length;
    }

    public double average(Double[] m) {
        double sum = 0;
        // A null element throws when unboxed.
        for (int i = 0; i < m.length; i++) {
            sum += m[i];
        }
        return sum / m.length;
    }

    public double[] SCSORTROW(double[] input, int order) {
        double[] sortedarray = new double[input.length];
        for (int i = 0; i < input.length; i++) {
            sortedarray[i] = input[i];
        }
        Arrays.sort(sortedarray);
        // Any order other than ORDER_ASC yields descending. The sort works on a copy, so input
        // keeps its order.
        if (order != Constant.ORDER_ASC) {
            double[] reversed = new double[input.length];
            for (int i = 0; i < input.length; i++) {
                reversed[i] = sortedarray[input.length - i - 1];
            }
            sortedarray = reversed;
        }

        return sortedarray;
    }

    public double[] SCDummy_IF(double[] input, double thres) {
        double[] output = new double[input.length];
        for (int i = 0; i < input.length; i++) {
            // The comparison is strict: a value equal to thres, or NaN, gives 0.
            if (input[i] > thres) {
                output[i] = 1;
            } else {
                output[i] = 0;
            }
        }
        return output;
    }

    public double[][] SCNORMALYTEST(Matrix m) {
        // Output rows per column: mean, median, max, min, stdev, skew, kurtosis, JB, p, sum, sum
        // of squared deviations, row count.
        double[][] stat = new double[12][(int) m.getColumnCount()];
        double median;
        double maxval;
        double minval;
        double standev;
        Matrix xcol;
        double[] xval;
        double[] xdev;
        double[] xdev2;
        double[] xdev3;
        double[] xdevsquare;
        double[] xdevcube;
        double[] xdevquad;
        for (int i = 0; i < m.getColumnCount(); i++) {
            xcol = SCGETCOLS(m, i + 1, 1);
            xval = Helper.get1DArray(xcol);
            double xmean = xcol.getMeanValue();
            standev = xcol.getStdValue();

            xdev = new double[(int) m.getRowCount()];
            xdev2 = new double[(int) m.getRowCount()];
            xdevsquare = new double[(int) m.getRowCount()];
            xdevcube = new double[(int) m.getRowCount()];
            xdevquad = new double[(int) m.getRowCount()];
            xdev3 = new double[(int) m.getRowCount()];
            for (int j = 0; j < m.getRowCount(); j++) {
                xdev[j] = (xval[j] - xmean) / standev;
                xdev3[j] = Math.pow(xdev[j], 3);
                // xdev2 is the raw deviation from the mean (standardized value times standev), so
                // the moments below are in the data's own units.
                xdev2[j] = xdev[j] * standev;
                xdevsquare[j] = Math.pow(xdev2[j], 2);
                xdevcube[j] = Math.pow(xdev2[j], 3);
                xdevquad[j] = Math.pow(xdev2[j], 4);
            }
            // Sorting is done only after the deviations are built from xval, because the loop
            // above indexes xval in row order.
            Arrays.sort(xval);
            // For odd n the median is index n/2, and for even n it is the mean of indices n/2-1
            // and n/2. Example: with n=4 it averages sorted positions 1 and 2.
            if (m.getRowCount() % 2 == 1) {
                median = xval[(int) m.getRowCount() / 2 + 1 - 1];
            } else {
                median = (xval[(int) m.getRowCount() / 2 - 1] + xval[(int) m.getRowCount() / 2 + 1 - 1]) / 2;
            }
            maxval = xcol.getMaxValue();
            minval = xcol.getMinValue();
            // Skew and kurtosis use population moments (divided by n). Kurtosis is not excess: a
            // normal sample gives about 3, which is why the Jarque-Bera term subtracts 3. A
            // constant column makes standev 0, and every moment becomes NaN.
            double skew = 1.0 / m.getRowCount() * SCSUM(xdevcube) / Math.pow(1.0 / m.getRowCount() * SCSUM(xdevsquare), 1.5);
            double kurtosis = 1.0 / m.getRowCount() * SCSUM(xdevquad) / Math.pow(1.0 / m.getRowCount() * SCSUM(xdevsquare), 2);

            // Jarque-Bera statistic
            double jb = m.getRowCount() / 6.0 * (Math.pow(skew, 2) + Math.pow(kurtosis - 3, 2) / 4);

            // Jarque-Bera is compared against a chi-square with 2 degrees of freedom, so this is
            // its right-tail p-value.
            double p = CHIDIST(jb,2);

            double sum = SCSUM(xval);

            // This is the sum of squared deviations from the mean, not the sum of squared values.
            double sumsq = SCSUM(xdevsquare);

            stat[0][i] = xmean;
            stat[1][i] = median;
            stat[2][i] = maxval;
            stat[3][i] = minval;
            stat[4][i] = standev;
            stat[5][i] = skew;
            stat[6][i] = kurtosis;
            stat[7][i] = jb;
            stat[8][i] = p;
            stat[9][i] = sum;
            stat[10][i] = sumsq;
            stat[11][i] = m.getRowCount();
        }

        return stat;
    }

    public double average(Matrix xdev) {
        int rows = (int) xdev.getRowCount();
        int cols = (int) xdev.getColumnCount();

        double[][] varianceMatrix = getData(xdev);

        double avg = 0;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                avg += varianceMatrix[i][j];
            }
        }
        // Mean over every cell. A matrix with no cells gives NaN.
        avg = avg / (rows * cols);
        return avg;
    }

    public double TDIST(double x, double DF, double sign) {
        TDistribution tDistribution = new TDistribution(DF);
        // This is the upper tail of |x|, multiplied by sign. Passing 2 gives a two-tailed p-value
        // and 1 gives a one-tailed one.
        return sign * (1.0 - tDistribution.cumulativeProbability(Math.abs(x)));
    }

    public double FDIST(double x, double numeratorDF, double denominatorDF) {
        FDistribution f = new FDistribution(numeratorDF, denominatorDF);
        // Right-tail probability, P(F > x).
        return 1.0 - f.cumulativeProbability(x);
    }

    public Matrix FDIST(Matrix x, double numeratorDF, double denominatorDF) {
        int rows = (int) x.getRowCount();
        int cols = (int) x.getColumnCount();
        double[][] mat = getData(x);
        double[][] result = new double[rows][cols];
        FDistribution f = new FDistribution(numeratorDF, denominatorDF);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                result[i][j] = 1.0 - f.cumulativeProbability(mat[i][j]);
            }
        }
        return DenseMatrix.Factory.importFromArray(result);
    }

    public double CHIDIST(double x, double DF) {
        ChiSquaredDistribution c = new ChiSquaredDistribution(DF);
        // Right-tail probability, P(chi-square > x).
        return 1.0 - c.cumulativeProbability(x);
    }

    /**
     * Column i holds the first column of x shifted down by i+1 rows, padded with zeros.
     **/
    public Matrix SCDUWT(Matrix x, int lags) {
        int rows = (int) x.getRowCount();
        double[][] data = getData(x);
        double[][] result = new double[rows][lags];
        // lags must not exceed the row count. Otherwise the zero padding writes past the last row.
        // With lags equal to rows, the last column is all zeros.
        for (int i = 0; i < lags; i++) {
            int k = 0;
            for (int j = 0; j < i + 1; j++) {
                result[k++][i] = 0.0;
            }
            int n = k;
            for (int j = 0; j < rows - k; j++) {
                result[n++][i] = data[j][0];
            }
        }
        // The result is also kept in _scduwt, so each call replaces the stored matrix.
        _scduwt = DenseMatrix.Factory.importFromArray(result);
        return _scduwt;
    }

    public Matrix SCXIV(Matrix x, Matrix y) {
        return ISCP(x, y);
    }

    public Matrix SCSTDEVC(Matrix x) {
        int cols = (int) x.getColumnCount();
        double[][] result = new double[1][cols];
        for (int i = 0; i < cols; i++) {
            result[0][i] = SCGETCOLS(x, i + 1, 1).getStdValue();
        }
        return DenseMatrix.Factory.importFromArray(result);
    }

    public Matrix SCFACTOR(Matrix x, int _SCFAVAR_MTHD, int f) {

        int rows = (int) x.getRowCount();
        int varxct = (int) x.getColumnCount();
        Matrix xdata;
        // Any method other than RAW or DEMEANED standardizes each demeaned column by its standard
        // deviation. A constant column then divides by zero.
        if (_SCFAVAR_MTHD == Constant.FAVAR_METHOD_RAW) {
            xdata = x;
        } else if (_SCFAVAR_MTHD == Constant.FAVAR_METHOD_DEMEANED) {
            xdata = SCDEV(x);
        } else {
            Matrix xdev = SCDEV(x);
            Matrix stdevx = SCSTDEVC(x);
            double[][] xdevArray = getData(xdev);
            double[][] stdevxArray = getData(stdevx);
            double[][] xdata2 = new double[rows][varxct];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < varxct; j++) {
                    xdata2[i][j] = xdevArray[i][j] / stdevxArray[0][j];
                }
            }
            xdata = DenseMatrix.Factory.importFromArray(xdata2);
        }
        //The principal component method
        Matrix[] eigenx = eigen(SCMULT2(SCTRAN(xdata), xdata));
        Matrix ue = SCMULSCAL(Math.sqrt(varxct), eigenx[0]);
        return SCDIVX(SCMULT2(xdata, ue), varxct);
    }

    public Matrix SCSTACK(Matrix mat1, Matrix mat2) {
        // A null operand acts as the identity. This lets the varargs overload fold from a null
        // start. All-null or empty arguments return null.
        if (mat1 == null) {
            return mat2;
        }
        if (mat2 == null) {
            return mat1;
        }

        return mat1.appendHorizontally(Calculation.Ret.NEW, mat2);
    }

    /**
     * Matrices are joined left to right in argument order, and row counts must agree.
     */
    public Matrix SCSTACK(Matrix... matrices) {
        Matrix result = null;
        for (Matrix M : matrices) {
            result = SCSTACK(result, M);
        }
        return result;
    }

    public Matrix SCSTACKROW(Matrix mat1, Matrix mat2) {
        if (mat1 == null) {
            return mat2;
        }

        if (mat2 == null) {
            return mat1;
        }

        return mat1.appendVertically(Calculation.Ret.NEW, mat2);
    }

    public Matrix SCSTACKROW(Matrix... matrices) {
        Matrix result = null;
        for (Matrix M : matrices) {
            result = SCSTACKROW(result, M);
        }
        return result;
    }

    /**
     * The scalar becomes row 0. Only column 0 of target is kept.
     */
    public Matrix SCSTACKROW(double src, Matrix target) {
        double[][] vTgt = Helper.getData(target);
        double[][] vRet = new double[(int) target.getRowCount() + 1][1];

        vRet[0][0] = src;
        for (int i = 0; i < target.getRowCount(); i++) {
            vRet[i + 1][0] = vTgt[i][0];
        }

        return DenseMatrix.Factory.importFromArray(vRet);
    }

    public double[] SCSTACKROW(double[] mat1, double[] mat2) {
        double[] r = new double[mat1.length + mat2.length];
        int n = 0;
        for (int i = 0; i < mat1.length; i++) {
            r[n++] = mat1[i];
        }

        for (int i = 0; i < mat2.length; i++) {
            r[n++] = mat2[i];
        }

        return r;
    }

    public double[][] SCSTACK(double[] mat1, double[] mat2) {
        double[][] result = null;

        if (mat1 == null) {
            result = Helper.convertToDouble2D(mat2);
            return result;
        }

        if (mat2 == null) {
            result = Helper.convertToDouble2D(mat1);
            return result;
        }

        // Row count comes from mat1. mat2 needs at least as many entries, and any extra entries
        // are dropped.
        result = new double[mat1.length][2];
        for (int i = 0; i < mat1.length; i++) {
            result[i][0] = mat1[i];
            result[i][1] = mat2[i];
        }
        return result;
    }

    public double[][] SCSTACK(double[] mat1, double[][] mat2) {
        double[][] result = null;

        if (mat1 == null) {
            result = mat2;
            return result;
        }

        if (mat2 == null) {
            result = Helper.convertToDouble2D(mat1);
            return result;
        }

        // Widths are read from row 0, so every row must be at least that long.
        result = new double[mat1.length][mat2[0].length + 1];
        for (int i = 0; i < mat1.length; i++) {
            result[i][0] = mat1[i];
            for (int j = 0; j < mat2[0].length; j++) {
                result[i][j + 1] = mat2[i][j];
            }
        }
        return result;
    }

    public double[][] SCSTACK(double[][] mat1, double[] mat2) {
        double[][] result = null;

        if (mat1 == null) {
            result = Helper.convertToDouble2D(mat2);
            return result;
        }

        if (mat2 == null) {
            result = mat1;
            return result;
        }

        result = new double[mat1.length][mat1[0].length + 1];
        for (int i = 0; i < mat1.length; i++) {
            for (int j = 0; j < mat1[0].length; j++) {
                result[i][j] = mat1[i][j];
            }
            result[i][mat1[0].length] = mat2[i];
        }
        return result;
    }

    public double[][] SCSTACK(double[][]... matrices) {
        double[][] result = null;
        for (double[][] M : matrices) {
            result = SCSTACK(result, M);
        }
        return result;
    }

    public double[][] SCSTACK(double[][] mat1, double[][] mat2) {
        double[][] result = null;

        // When one side is null, the other array itself is returned, not a new one.
        if (mat1 == null) {
            result = mat2;
            return result;
        }

        if (mat2 == null) {
            result = mat1;
            return result;
        }
        result = new double[mat1.length][mat1[0].length + mat2[0].length];

        for (int i = 0; i < mat1.length; i++) {
            for (int j = 0; j < mat1[0].length; j++) result[i][j] = mat1[i][j];

            for (int j = 0; j < mat2[0].length; j++) result[i][mat1[0].length + j] = mat2[i][j];
        }

        return result;
    }

    public Double[][] SCSTACK(Double[][] mat1, Double[][] mat2) {
        Double[][] result = null;

        if (mat1 == null) {
            result = mat2;
            return result;
        }

        if (mat2 == null) {
            result = mat1;
            return result;
        }
        result = new Double[mat1.length][mat1[0].length + mat2[0].length];

        for (int i = 0; i < mat1.length; i++) {
            for (int j = 0; j < mat1[0].length; j++) result[i][j] = mat1[i][j];

            for (int j = 0; j < mat2[0].length; j++) result[i][mat1[0].length + j] = mat2[i][j];
        }

        return result;
    }

    public Matrix SCWNOR(Dictionary<String, double[]> variables, String WEIGHTFORMULA) {
        try {
            //Create weight mat

            double[][] wmat = new double[(int) SCM()][1];
            // The row count comes from SCM(), so every variable array needs at least that many
            // entries.
            for (int i = 0; i < (int) SCM(); i++) {
                String WEIGHTFORMULA_EVAL = WEIGHTFORMULA;
                for (String key : variables.keySet()) {
                    // Substitution is plain text replacement in key-set order. A key that occurs
                    // inside another key or inside a function name in the formula is replaced
                    // there too. Values are written with 12 decimals.
                    WEIGHTFORMULA_EVAL = WEIGHTFORMULA_EVAL.replace(key, String.format("%.12f", variables.get(key)[i]));
                }
                Expression evalfunc = new Expression(WEIGHTFORMULA_EVAL);
                wmat[i][0] = evalfunc.eval().doubleValue();
            }

            double average = average(Helper.get1DArray(wmat));
            // Weights are rescaled so their mean is 1. A zero mean gives infinite or NaN weights.
            return DenseMatrix.Factory.importFromArray(wmat).times(1.0 / average);
        } catch (Exception e) {
            throw e;
        }
    }

    public Matrix SCDummy_IF(Dictionary<String, double[]> variables, String DUMMYFORMULA) {
        // The row count is taken from the first key's array only, and every other array must be at
        // least as long.
        String key = variables.keySet().get(0);

        int DumVar_Cnt = variables.get(key).length;
        try {
            //Create dummy mat
            int rowcnt = DumVar_Cnt;
            double[][] wmat = new double[rowcnt][1];
            for (int i = 0; i < rowcnt; i++) {
                String DUMMYFORMULA_EVAL = DUMMYFORMULA;
                for (String key2 : variables.keySet()) {
                    DUMMYFORMULA_EVAL = DUMMYFORMULA_EVAL.replace(key2, String.valueOf(variables.get(key2)[i]));
                }
                Expression evalfunc = new Expression(DUMMYFORMULA_EVAL);
                wmat[i][0] = evalfunc.eval().doubleValue();
            }
            return DenseMatrix.Factory.importFromArray(wmat);
        } catch (Exception e) {
            throw e;
        }
    }

    public Matrix SCWeight(Dictionary<String, double[]> variables, String WEIGHTFORMULA) {
        try {
            //Create weight mat
            double[][] wmat = new double[(int) SCM()][1];
            for (int i = 0; i < (int) SCM(); i++) {
                String WEIGHTFORMULA_EVAL = WEIGHTFORMULA;
                for (String key : variables.keySet()) {
                    WEIGHTFORMULA_EVAL = WEIGHTFORMULA_EVAL.replace(key, Helper.valueOf(Double.valueOf(variables.get(key)[i])));
                }
                Expression evalfunc = new Expression(WEIGHTFORMULA_EVAL);
                wmat[i][0] = evalfunc.eval().doubleValue();
            }
            return DenseMatrix.Factory.importFromArray(wmat);
        } catch (Exception e) {
            throw e;
        }
    }

    public Matrix SCWTRANSFORM(Matrix W) {
        // mY and mX must both be set before this is called. Y is placed before X in the stacked
        // matrix.
        return SCMULVEC(SCSTACK(mY, mX), W);
    }

    public Matrix SCPINVERT(Matrix var) {
        return var.pinv();
    }

    public Matrix SCINVERT(Matrix var) {
        return var.inv();
    }

    public Matrix SCXW(Matrix x, Matrix w) {
        return SCMULVEC(x,SCW(w));
    }

    public double SCOLS_RSS(Matrix currx, Matrix currY) {
        Matrix Bxi = ISCR(currx, currY);
        // This returns the [0][0] entry of Bxi'Bxi, which for a single column is its sum of
        // squares.
        double[][] resid2 = getData(Bxi.transpose().mtimes(Bxi));
        return resid2[0][0];
    }

    public Matrix DWDummy(String[] source) {
        int rows = source.length;
        int cols = 1;
        double[][] dummymat = new double[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                {
                    // The first row is always 0. Each later row is 1 only when its label equals
                    // the previous one. Example: ["a","a","b"] gives [0,1,0]. A null label throws
                    // on equals.
                    if (i == 0) {
                        dummymat[i][j] = 0.0;
                    } else if (source[i].equals(source[i - 1]))
                        dummymat[i][j] = 1.0;
                    else
                        dummymat[i][j] = 0.0;
                }
            }
        }
        return DenseMatrix.Factory.importFromArray(dummymat);
    }

    public double SCWLS_RSS(Matrix X, Matrix Y, Matrix W) {
        // Weights are scaled to mean 1 before use. All-zero weights give infinite values.
        Matrix NormalizedWeight = W.times(1.0 / average(W));
        return ISCRS(SCMULVEC(X, NormalizedWeight), SCMULVEC(Y, NormalizedWeight));
    }

    public Matrix SCWLS_B(Matrix X, Matrix Y, Matrix W) {
        Matrix NormalizedWeight = W.times(1.0 / average(W));
        return ISCB(SCMULVEC(X, NormalizedWeight), SCMULVEC(Y, NormalizedWeight));
    }

    public Matrix SCWLS_Resid(Matrix X, Matrix Y, Matrix W) {
        Matrix NormalizedWeight = W.times(1.0 / average(W));
        return ISCR(SCMULVEC(X, NormalizedWeight), SCMULVEC(Y, NormalizedWeight));
    }

    public Matrix SCWLS_P_unweight(Matrix X, Matrix Y, Matrix W)
    {
        // Fitted values: the unweighted second argument times coefficients estimated with the
        // weights.
        return Y.mtimes(SCWLS_B(X, Y, W));
    }

    /**
     * Calculate residual from Normalized weight LS regression but X and Y are not normalized<br>
     * RESIDUAL_unweight(X,Y,W) = X - Y*B(X,Y,W)<br>
     **/
    public Matrix SCWLS_RESID_unweight(Matrix x, Matrix y, Matrix w)
    {
        return SCSUB(x,SCWLS_P_unweight(x,y,w));
    }

    /**
     * Return normalized weight matrix, each column divided by its mean</br>
     **/
    public Matrix SCW(Matrix X) {
        int rows = (int) X.getRowCount();
        int cols = (int) X.getColumnCount();
        double[][] x = getData(X);
        double[][] newxdata = new double[rows][cols];
        // Each column is divided by its own mean, so a column averaging 0 yields infinities or
        // NaN.
        for (int i = 0; i < cols; i++) {
            double[] gc = new double[rows];
            for (int j = 0; j < rows; j++) {
                gc[j] = x[j][i];
            }
            double average = average(gc);
            for (int k = 0; k < rows; k++) {
                newxdata[k][i] = x[k][i] / average;
            }
        }
        return DenseMatrix.Factory.importFromArray(newxdata);
    }

    public Matrix SCMULT2(Matrix x, Matrix y) {
        return x.mtimes(y);
    }

}
