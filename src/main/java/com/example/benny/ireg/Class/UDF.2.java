package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.doublematrix.factory.DefaultDenseDoubleMatrix2DFactory;

/**
 * Matrix and vector helpers for regression. Several methods read y, x, mX or mY, which must be set
 * first. The underscore fields hold the latest result of the method that writes them and are
 * overwritten on each call.
 */
public class UDF implements Serializable {
    public double[] y;
    public double[][] x;
    public Double _scrssols;
    public Matrix _scrols, _scpols, _iscln;
    public Matrix _auxData;
    public Matrix mY, mX;

    // The result takes its dimensions from the field x, not from the given data.
    public double[][] SCLAG(double[][] data, int lag) {
        double[][] lagged = new double[this.x.length][this.x[0].length];

        int row;
        int col;
        for(row = this.x.length - 1; row >= lag; --row) {
            for(col = 0; col < this.x[0].length; ++col) {
                lagged[row][col] = data[row - lag][col];
            }
        }

        for(row = 0; row < lag; ++row) {
            for(col = 0; col < this.x[0].length; ++col) {
                lagged[row][col] = 0.0D;
            }
        }

        return lagged;
    }

    /**
     * Same shift within the matrix's own size. With lag 1, rows a, b, c become 0, a, b.
     */
    public Matrix SCLAG(Matrix matrix, int lag) {
        double[][] lagged = new double[(int)matrix.getRowCount()][(int)matrix.getColumnCount()];
        double[][] data = this.getData(matrix);

        for(int row = (int)matrix.getRowCount() - 1; row >= lag; --row) {
            for(int col = 0; col < (int)matrix.getColumnCount(); ++col) {
                lagged[row][col] = data[row - lag][col];
            }
        }

        for(int row = 0; row < lag; ++row) {
            for(int col = 0; col < (int)matrix.getColumnCount(); ++col) {
                lagged[row][col] = 0.0D;
            }
        }

        Matrix result = Matrix.Factory.importFromArray(lagged);
        return result;
    }

    /**
     * Lag 1 comes first, then lags 2..maxLag joined by SCSTACK in increasing order. A maxLag below
     * 2 returns just lag 1.
     */
    public Matrix SCLAGS(Matrix matrix, int maxLag) {
        Matrix result = this.SCLAG(matrix, 1);

        for(int lag = 2; lag <= maxLag; ++lag) {
            result = this.SCSTACK(result, this.SCLAG(matrix, lag));
        }

        return result;
    }

    /**
     * A lags of 0 returns the same matrix object, not a copy.
     */
    public Matrix varmakelag(Matrix matrix, int lags) {
        if(lags == 0) {
            return matrix;
        } else {
            int rows = (int)matrix.getRowCount();
            matrix.getColumnCount();
            double[][] data = this.getData(matrix);
            double[][] stacked = null;

            // stacked starts null, so the first SCSTACK call gets null. Each call passes a start
            // of lags - step (lags down to 1) and a count of rows - lags. For lags 2 and 10 rows,
            // that is (2, 8) then (1, 8).
            for(int step = 0; step < lags; ++step) {
                stacked = this.SCSTACK(stacked, this.SCGETROW(data, lags - step, rows - lags));
            }

            Matrix result = Matrix.Factory.importFromArray(stacked);
            return result;
        }
    }

    public Matrix SCPOWER(Matrix matrix, int power) throws Exception {
        int size = (int)matrix.getRowCount();
        if (size != (int)matrix.getColumnCount()) {
            throw new Exception("Matrix must be square.");
        } else if (power == 0) {
            return this.SCEYE(size);
        } else {
            // A negative power inverts once, then multiplies |power| times. Power -2 gives
            // inv(M)·inv(M).
            if (power < 0) {
                matrix = this.SCPINVERT(matrix);
            }

            Matrix result = this.SCEYE(size);

            // Starting from the identity means power 1 returns I·M. The cost grows linearly with
            // |power|.
            for(int step = 1; step <= Math.abs(power); ++step) {
                result = this.SCMULT2(result, matrix);
            }

            return result;
        }
    }

    // Cumulative sum along each row.
    public Matrix AddBeforeCols(Matrix matrix) {
        int rows =   (int)matrix.getRowCount();
        int cols = (int)matrix.getColumnCount();
        double[][] sums = new double[rows][cols];
        double[][] data = this.getData(matrix);

        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                if (col == 0) {
                    sums[row][col] = data[row][col];
                } else {
                    sums[row][col] = data[row][col] + sums[row][col - 1];
                }
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(sums);
        return result;
    }

    /**
     * copies of 0 or less returns null. The first SCSTACK call gets null.
     */
    public Matrix CopyColumn(Matrix matrix, int copies) {
        Matrix result = null;

        for(int copy = 1; copy <= copies; ++copy) {
            result = this.SCSTACK(result, matrix);
        }

        return result;
    }

    /**
     * Element-wise product shaped by left. right must be at least as large in both dimensions.
     */
    public Matrix SCMULCOL(Matrix left, Matrix right) {
        double[][] leftData = this.getData(left);
        double[][] rightData = this.getData(right);
        int rows = (int)left.getRowCount();
        int cols = (int)left.getColumnCount();
        double[][] product = new double[rows][cols];

        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                product[row][col] = leftData[row][col] * rightData[row][col];
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(product);
        return result;
    }

    public double[] SCMULCOL(double[] left, double[] right) {
        double[] product = new double[left.length];

        for(int index = 0; index < product.length; ++index) {
            product[index] = left[index] * right[index];
        }

        return product;
    }

    public Matrix SCONE(int rows) {
        double[][] ones = new double[rows][1];

        for(int row = 0; row < rows; ++row) {
            ones[row][0] = 1.0D;
        }

        Matrix result = Matrix.Factory.importFromArray(ones);
        return result;
    }

    public Matrix SCNOL(int rows, int cols) {
        Matrix result = Matrix.Factory.zeros((long)rows, (long)cols);
        return result;
    }

    public double[] SCNOL(int length) {
        double[] zeros = new double[length];

        for(int index = 0; index < length; ++index) {
            zeros[index] = 0.0D;
        }

        return zeros;
    }

    public double[] SCONE1D(int length) {
        double[] ones = new double[length];

        for(int index = 0; index < length; ++index) {
            ones[index] = 1.0D;
        }

        return ones;
    }

    // Builds a square diagonal matrix from the first column.
    public Matrix SCMAKEDIAG(Matrix matrix) {
        int size = (int)matrix.getRowCount();
        matrix.getColumnCount();
        double[][] data = this.getData(matrix);
        double[][] diagonal = new double[size][size];

        for(int row = 0; row < size; ++row) {
            for(int col = 0; col < size; ++col) {
                if (col == row) {
                    diagonal[row][col] = data[row][0];
                } else {
                    diagonal[row][col] = 0.0D;
                }
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(diagonal);
        return result;
    }

    // Reshapes a column vector into a matrix with the given row count, filled column by column.
    public Matrix SCVECTOM(Matrix matrix, int rows) throws Exception {
        int rowCount = (int)matrix.getRowCount();
        int colCount = (int)matrix.getColumnCount();
        double[][] data = this.getData(matrix);
        int total = rowCount * colCount;
        if (total % rows != 0) {
            throw new Exception("[SCVECTOM] : Operation cannot be completed.");
        } else {
            double[][] reshaped = new double[rows][total / rows];
            int source = 0;

            for(int col = 0; col < reshaped[0].length; ++col) {
                for(int row = 0; row < rows; ++row) {
                    reshaped[row][col] = data[source][0];
                    ++source;
                }
            }

            Matrix result = DenseMatrix.Factory.importFromArray(reshaped);
            return result;
        }
    }

    public Matrix SCEYE(int size) {
        DefaultDenseDoubleMatrix2DFactory factory = DenseMatrix.Factory;
        long dimension = (long)size;
        Matrix result = factory.eye(dimension, dimension);
        return result;
    }

    /**
     * A column holding 1, 2, ..., rows.
     */
    public Matrix SCTREND(int rows) {
        double[][] trend = new double[rows][1];

        for(int row = 0; row < rows; ++row) {
            trend[row][0] = (double)(row + 1);
        }

        Matrix result = Matrix.Factory.importFromArray(trend);
        return result;
    }

    /**
     * Explained sum of squares: SCTSSOLS minus ISCRS for the same arguments.
     */
    public double ISCEX(Matrix matrix, Matrix matrix1) {
        return this.SCTSSOLS(matrix) - this.ISCRS(matrix, matrix1);
    }

    public double SCOLS_F(Matrix matrix, Matrix matrix1) {
        double explained = this.ISCEX(matrix, matrix1);
        double residual = this.ISCRS(matrix, matrix1);
        double degreesOfFreedom = this.SCDF(matrix, matrix1);
        // Evaluated as (explained / (SCNCOEF - 1)) / (residual / df). A zero residual gives
        // Infinity or NaN, not an exception.
        return explained / (this.SCNCOEF(matrix1) - 1.0D) / (residual / degreesOfFreedom);
    }

    public double SCOLS_RSQUARE(Matrix matrix, Matrix matrix1) {
        double explained = this.ISCEX(matrix, matrix1);
        double total = this.SCTSSOLS(matrix);
        // A zero total gives Infinity or NaN.
        return explained / total;
    }

    public double[] SCSUB(double[] left, double[] right) {
        double[] difference = new double[left.length];

        for(int index = 0; index < left.length; ++index) {
            difference[index] = left[index] - right[index];
        }

        return difference;
    }

    public Matrix SCSUB(Matrix left, Matrix right) {
        double[][] difference = new double[(int)left.getRowCount()][(int)left.getColumnCount()];
        double[][] leftData = this.getData(left);
        double[][] rightData = this.getData(right);

        for(int row = 0; row < difference.length; ++row) {
            for(int col = 0; col < difference[0].length; ++col) {
                difference[row][col] = leftData[row][col] - rightData[row][col];
            }
        }

        Matrix result = Matrix.Factory.importFromArray(difference);
        return result;
    }

    public Matrix SCSUB(double[][] left, double[][] right) {
        // The column count comes from x, not from left. Both arrays need at least x[0].length
        // columns.
        double[][] difference = new double[left.length][this.x[0].length];

        for(int row = 0; row < difference.length; ++row) {
            for(int col = 0; col < difference[0].length; ++col) {
                difference[row][col] = left[row][col] - right[row][col];
            }
        }

        Matrix result = Matrix.Factory.importFromArray(difference);
        return result;
    }

    public Matrix SCSUB(Matrix matrix, double value) {
        double[][] data = this.getData(matrix);
        double[][] difference = new double[(int)matrix.getRowCount()][(int)matrix.getColumnCount()];

        for(int row = 0; row < difference.length; ++row) {
            for(int col = 0; col < difference[0].length; ++col) {
                difference[row][col] = data[row][col] - value;
            }
        }

        Matrix result = Matrix.Factory.importFromArray(difference);
        return result;
    }

    public Matrix SCSUB(double[][] left, Matrix right) {
        // The column count comes from x, as in the array overload above.
        double[][] difference = new double[left.length][this.x[0].length];
        double[][] rightData = this.getData(right);

        for(int row = 0; row < difference.length; ++row) {
            for(int col = 0; col < difference[0].length; ++col) {
                difference[row][col] = left[row][col] - rightData[row][col];
            }
        }

        Matrix result = Matrix.Factory.importFromArray(difference);
        return result;
    }

    /**
     * Division by zero gives Infinity or NaN, since these are doubles.
     */
    public Matrix SCDIVM(Matrix left, Matrix right) {
        double[][] quotient = new double[(int)left.getRowCount()][(int)left.getColumnCount()];
        double[][] leftData = this.getData(left);
        double[][] rightData = this.getData(right);

        for(int row = 0; row < quotient.length; ++row) {
            for(int col = 0; col < quotient[0].length; ++col) {
                quotient[row][col] = leftData[row][col] / rightData[row][col];
            }
        }

        Matrix result = Matrix.Factory.importFromArray(quotient);
        return result;
    }

    public double[] SCPOWEL(double[] values, double exponent) {
        double[] powers = new double[values.length];

        for(int index = 0; index < values.length; ++index) {
            powers[index] = Math.pow(values[index], exponent);
        }

        return powers;
    }

    // Drops the first count entries.
    public double[] SCSLACEUP(double[] values, int count) {
        double[] remaining = new double[values.length - count];

        for(int index = 0; index < remaining.length; ++index) {
            remaining[index] = values[index + count];
        }

        return remaining;
    }

    // Drops the first count rows.
    public Matrix SCSLACEUP(Matrix matrix, int count) {
        double[][] data = this.getData(matrix);
        double[][] remaining = new double[(int)matrix.getRowCount() - count][(int)matrix.getColumnCount()];

        for(int row = 0; row < remaining.length; ++row) {
            for(int col = 0; col < remaining[0].length; ++col) {
                remaining[row][col] = data[row + count][col];
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(remaining);
        return result;
    }

    public double SCSUMSQ(double[] values) {
        return this.SCSUM(this.SCPOWEL(values, 2.0D));
    }

    public double SCSUM(double[] values) {
        double sum = 0.0D;

        for(int index = 0; index < values.length; ++index) {
            sum += values[index];
        }

        return sum;
    }

    /**
     * A null element throws NullPointerException when it is unboxed.
     */
    public double SCSUM(Double[] values) {
        double sum = 0.0D;

        for(int index = 0; index < values.length; ++index) {
            sum += values[index];
        }

        return sum;
    }

    public double SCSUM(Matrix matrix) {
        int rows = (int)matrix.getRowCount();
        int cols = (int)matrix.getColumnCount();
        double[][] data = this.getData(matrix);
        double sum = 0.0D;

        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                sum += data[row][col];
            }
        }

        return sum;
    }

    // Sums each row into a single column.
    public Matrix SCSUMCOL(Matrix matrix) {
        int rows = (int)matrix.getRowCount();
        int cols = (int)matrix.getColumnCount();
        double[][] data = this.getData(matrix);
        double[][] sums = new double[rows][1];

        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                sums[row][0] += data[row][col];
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(sums);
        return result;
    }

    /**
     * Every row is assumed as long as row 0. An empty array throws.
     */
    public double[] SCSUMCOL(double[][] data) {
        int rows = data.length;
        int cols = data[0].length;
        double[] sums = new double[rows];

        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                sums[row] += data[row][col];
            }
        }

        return sums;
    }

    // Sums each column into a single row.
    public Matrix SCSUMROW(Matrix matrix) {
        int rows = (int)matrix.getRowCount();
        int cols = (int)matrix.getColumnCount();
        double[][] data = this.getData(matrix);
        double[][] sums = new double[1][cols];

        for(int col = 0; col < cols; ++col) {
            for(int row = 0; row < rows; ++row) {
                sums[0][col] += data[row][col];
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(sums);
        return result;
    }

    /**
     * Computes r'r for the residual column, a 1x1 matrix. Each SCROLS call refits through SCPOLS,
     * and the result is cached in _scrssols.
     */
    public double SCRSSOLS() {
        Matrix transposed = this.SCROLS().transpose();
        Matrix residuals = this.SCROLS();
        Matrix product = transposed.mtimes(residuals);
        double[][] data = this.getData(product);
        this._scrssols = data[0][0];
        return this._scrssols;
    }

    /**
     * Row count follows y, which must match the rows of the fitted values.
     */
    public Matrix SCROLS() {
        double[][] predicted = this.getData(this.SCPOLS());
        double[][] residuals = new double[this.y.length][1];

        for(int row = 0; row < this.y.length; ++row) {
            residuals[row][0] = this.y[row] - predicted[row][0];
        }

        this._scrols = DenseMatrix.Factory.importFromArray(residuals);
        return this._scrols;
    }

    /**
     * Fitted values: mX · ISCX() · (transX() · mY). The result is cached in _scpols.
     */
    public Matrix SCPOLS() {
        Matrix inverse = this.ISCX();
        Matrix product = inverse.mtimes(this.transX().mtimes(this.mY));
        product = this.mX.mtimes(product);
        this._scpols = product;
        return this._scpols;
    }

    // Multiplies every column of the first matrix by every column of the second, row by row.
    public Matrix SCMULVECS(Matrix matrix, Matrix matrix1) {
        double[][] leftData = this.getData(matrix);
        double[][] rightData = this.getData(matrix1);
        double[][] product = new double[leftData.length][leftData[0].length * rightData[0].length];

        for(int row = 0; row < leftData.length; ++row) {
            for(int rightCol = 0; rightCol < rightData[0].length; ++rightCol) {
                for(int leftCol = 0; leftCol < leftData[0].length; ++leftCol) {
                    product[row][leftData[0].length * rightCol + leftCol] = leftData[row][leftCol] * rightData[row][rightCol];
                }
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(product);
        return result;
    }

    // Builds one dummy column per distinct group label.
    public Matrix SCGROUP_Dummy(String[] groups) {
        Dictionary dictionary = new Dictionary();

        for(int index = 0; index < groups.length; ++index) {
            if (!dictionary.containsKey(groups[index])) {
                dictionary.put(groups[index], groups[index]);
            }
        }

        String[] labels = new String[dictionary.size()];
        int position = 0;

        for(Iterator iterator = dictionary.valueSet().iterator(); iterator.hasNext(); ++position) {
            labels[position] = (String)iterator.next();
        }

        double[][] dummies = new double[groups.length][labels.length];

        for(int row = 0; row < groups.length; ++row) {
            for(int col = 0; col < labels.length; ++col) {
                if (groups[row].equals(labels[col])) {
                    dummies[row][col] = 1.0D;
                } else {
                    dummies[row][col] = 0.0D;
                }
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(dummies);
        return result;
    }

    public Matrix FESLOPE(String[] groups, Matrix matrix) {
        Matrix result = this.SCMULVECS(this.SCGROUP_Dummy(groups), matrix);
        return result;
    }

    public Matrix ISCLN(Matrix matrix) {
        double[][] data = this.getData(matrix);

        for(int row = 0; row < data.length; ++row) {
            Double value = new Double(data[row][0]);
            if (value != null && !Double.isInfinite(value) && !Double.isNaN(value)) {
                data[row][0] = Math.log(value);
            }
        }

        this._iscln = DenseMatrix.Factory.importFromArray(data);
        return this._iscln;
    }

    public Double ISCLN(Double value) {
        return Math.log(value);
    }

    public Double ISCLN(int value) {
        return Math.log((double)value);
    }

    // Takes the logarithm of the columns whose variable has LN type 0; other columns are copied.
    public Matrix ISCLN(double[][] data, ArrayList<Variable> variables) {
        double[][] transformed = new double[data.length][data[0].length];

        for(int col = 0; col < transformed[0].length; ++col) {
            if (variables.get(col).getLNType() == 0) {
                for(int row = 0; row < transformed.length; ++row) {
                    Double value = data[row][col];
                    if (value != null && !Double.isInfinite(value) && !Double.isNaN(value)) {
                        transformed[row][col] = Math.log(value);
                    }
                }
            } else {
                for(int row = 0; row < transformed.length; ++row) {
                    transformed[row][col] = data[row][col];
                }
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(transformed);
        return result;
    }

    public double SCMDeterm(Matrix matrix) {
        return matrix.det();
    }

    // Layout: last input column first, then the other columns, their squares and their pairwise products.
    public Matrix ToAuxData(double[][] data) throws Exception {
        try {
            // Fewer than three input columns leaves fewer than two columns to pair, so it is
            // rejected before the width is computed.
            if (data[0].length - 1 < 2) {
                throw new Exception("r cannot be greater than n");
            } else {
                // pairCount must equal the number of pairs the last loop writes, k(k-1)/2, or that
                // loop writes past the row or leaves columns unused.
                int pairCount = Helper.combine(data[0].length - 1, 2);
                double[][] auxiliary = new double[data.length][1 + data[0].length - 1 + data[0].length - 1 + pairCount];

                for(int row = 0; row < data.length; ++row) {
                    auxiliary[row][0] = data[row][data[0].length - 1];
                }

                int row;
                for(row = 0; row < data.length; ++row) {
                    for(int col = 0; col < data[0].length - 1; ++col) {
                        auxiliary[row][col + 1] = data[row][col];
                    }
                }

                for(row = 0; row < data.length; ++row) {
                    for(int col = 0; col < data[0].length - 1; ++col) {
                        auxiliary[row][data[0].length + col] = data[row][col] * data[row][col];
                    }
                }

                int pair = 0;

                for(int first = 0; first < data[0].length - 1; ++first) {
                    for(int second = first + 1; second < data[0].length - 1; ++second) {
                        for(int index = 0; index < data.length; ++index) {
                            double firstValue = data[index][first];
                            double secondValue = data[index][second];
                            // Products start right after the squares, at column n + (n - 1) +
                            // pair.
                            auxiliary[index][data[0].length + pair + data[0].length - 1] = firstValue * secondValue;
                        }

                        ++pair;
                    }
                }

                this._auxData = Matrix.Factory.importFromArray(auxiliary);
                return this._auxData;
            }
        } catch (Exception e) {
            throw e;
        }
    }
}
