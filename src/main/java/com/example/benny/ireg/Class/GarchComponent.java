/*
 * Computes one update step for a regression whose error variance follows an arch/garch recursion,
 * holding the data, a packed parameter vector and lazily cached series built from it. initValue
 * packs the regression coefficients first, then the variance constant, the exogenous variance
 * coefficients, the arch coefficients and the garch coefficients, and every series indexes into it
 * with those offsets. Each getter computes its array on first call and returns the cached one
 * afterwards, so setInitValue or SetInitValue must run before any of them, and setLambda before
 * the Final series. E, H and LLL describe the current parameters, LB and LW feed FinalEstimate,
 * which steps the parameters by lambda, and Convergence compares the summed log likelihood after
 * that step with the one before.
 */
package com.example.benny.ireg.Class;

import java.lang.reflect.Array;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.doublematrix.DenseDoubleMatrix2D;

public class GarchComponent {
    private Double[] _eFinal; //e variable
    private Double[] _e2Final; //e2 variable
    private Double[] _e2; //e2 variable
    /**
     * Length row - 1, filled by DE from EFinal.
     */
    private double[] _de; //delta e : (e(t+1)-e(t))^2
    private Double[] _hFinal; //h variable
    private Double[] _h; //h variable
    private Double[] _lllFinal; //log likelihood variable
    private Double[] _lll; //log likelihood variable
    private double[]  _yYBar2; //y minus its mean power by 2

    private double[][] x; //matrix variable x
    private double[] y; //matrix variable y (dependent var)
    /**
     * Always has row rows; its column count is the number of exogenous variance coefficients
     * packed after the variance constant in initValue.
     */
    private double[][] Ver; //matrix variable (variance exogenous var)
    private Double[] _e; //e variable
    private Double[][] _ex; //ex variable
    private Double[] _eh; //eh variable
    private Double[][] _dw; //dw variable
    private Double[][] _db; //db variable
    private Double[][] _lb; //lb variable
    private Double[][] _lw; //lw variable
    /**
     * Scales the step FinalEstimate adds to initValue; it starts at 0.0, so without setLambda any
     * finite step is multiplied to zero.
     */
    private double _lambda; //lambda variable.
    /**
     * Length col + 1 + Ver[0].length + arch + garch as built by SetInitValue, in the order
     * regression coefficients, variance constant, exogenous coefficients, arch coefficients, garch
     * coefficients.
     */
    private double[] initValue; //init parameter value
    private Double[] _finalEstimate;
    private boolean exogenusExist;
    /**
     * arch and garch belong to each instance. ops is static, so constructing another instance
     * replaces it for every existing instance.
     */
    private int arch;
    private int garch;
    private static UDF ops;
    private int row, col;
    /**
     * Set true when LLLFinal, SumLLLFinal or Convergence hit an exception, including a NaN log
     * likelihood, and false on success; it is the only way to tell a failed Convergence from a
     * real 0.
     */
    public boolean IsNum;
    /**
     * Multiplier on the mean squared error that H and HFinal use as h for the first t
     * observations.
     */
    public double varBackcasting ;


    public GarchComponent(Matrix yMatrix, Matrix xMatrix, Matrix verMatrix, int archLength, int garchLength, double backCasting) throws Exception {
        // Replaces the shared static ops for every existing instance, not just this one.
        ops = new UDF();
        y = Helper.get1DArray(yMatrix);
        x = Helper.getData(xMatrix);
        if (verMatrix != null) {
            Ver = Helper.getData(verMatrix);
            exogenusExist = true;
        }
        else {
            //one empty row per observation so that Ver[0].length is 0
            Ver = new double[y.length][0];
            exogenusExist = false;
        }
        arch = archLength;
        garch = garchLength;
        varBackcasting = backCasting;
        row = y.length;
        // col is read from the first row of x, so x must have at least one row, and the loops
        // below index x[i] for every i below y.length.
        col = x[0].length;
    }

    public double[] InitValue() {
        return initValue;
    }
    public void setInitValue(double[] value) {
        initValue = value;
        // A new parameter array clears every cached series so the next getter recomputes; the
        // array is kept by reference, so changing its contents later without calling this leaves
        // stale caches.
        ResetValue();
    }

    //Computes  Error Varibale
    public Double[] E() {
        if (_e != null) return _e;
        // e[i] = y[i] - sum over j of initValue[j] * x[i][j]; for example y = 5, x row [1, 2] and
        // coefficients [1, 1] give 2.
        _e = new Double[row];
        double sum;
        for (int i = 0; i < row; i++) {
            sum = y[i];
            for (int j = 0; j < col; j++) {
                sum -= initValue[j] * x[i][j];
            }
            _e[i] = sum;
        }
        return _e;
    }

    //Computes Squared Error Variable
    public Double[] E2() {
        if (_e2 != null) return _e2;
        _e2 = new Double[row];
        for (int i = 0; i < row; i++) {
            // E() returns its cache after the first call, so reading it twice per element
            // recomputes nothing.
            _e2[i] = E()[i] * E()[i];
        }
        return _e2;
    }

    //Computes H variable
    public Double[] H() {
        if (_h != null) return _h;

        _h = new Double[row];
        // t = max(arch, garch) is the count of leading observations without enough history; every
        // lag index i - 1 - j below stays at 0 or above because j < t.
        int t = arch > garch ? arch : garch;

        double avg = ops.average(E2());
        double sum;
        //h needs the arch and garch value to be computed, so until t
        //the value would be the backcast-scaled avg of the square error
        for (int i = 0; i < t; i++) {
            _h[i] = varBackcasting * avg;
        }
        for (int i = t; i < row; i++) {
            // For i >= t, h[i] = constant + exogenous terms at i + arch terms on earlier E2 +
            // garch terms on earlier h; with arch = garch = 1, coefficients (0.1, 0.2, 0.7), e2[0]
            // = 1 and h[0] = 2, h[1] = 0.1 + 0.2 + 1.4 = 1.7.
            sum = initValue[col];
            for (int j = 0; j < Ver[0].length; j++) {
                sum += initValue[col + 1 + j] * Ver[i][j];
            }
            int k = i - 1;
            for (int j = 0; j < arch; j++) {
                sum += initValue[col + 1 + Ver[0].length + j] * E2()[k];
                k--;
            }
            k = i - 1;
            for (int j = 0; j < garch; j++) {
                // Entries of _h below i are already filled, by the backcast loop or an earlier
                // iteration.
                sum += initValue[col + 1 + Ver[0].length + arch + j] * _h[k];
                k--;
            }
            _h[i] = sum;
        }
        return _h;
    }

    //Computes Log Likelihood Variable
    public Double[] LLL() {
        if (_lll != null) return _lll;

        _lll = new Double[row];
        // ln2PI is ln(2π), so each term is the normal log density of e[i] with variance h[i],
        // which needs h[i] > 0 to be finite.
        double ln2PI = 1.83787706640935;
        for (int i = 0; i < row; i++) {
            _lll[i] = -0.5 * (ln2PI + Math.log(H()[i]) + E2()[i] / H()[i]);
        }

        return _lll;
    }

    //Computes E .* X
    public Double[][] EX() {
        if (_ex != null) return _ex;
        _ex = new Double[row][col];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                _ex[i][j] = x[i][j] * E()[i];
            }
        }
        return _ex;
    }

    //Computes DB variable
    public Double[][]  DB() {
        if(_db != null) return _db;
        // Rows before t hold the column mean of EX; later rows are -2 times the arch-weighted
        // lagged EX plus the garch-weighted earlier DB rows.
        _db = new Double[row][col];
        //t is the maximum between arch value and garch value
        int t = arch > garch ? arch : garch;

        //initialize the first t value of each j
        double avg;
        for (int j = 0; j < col; j++) {
            avg = 0;
            for (int i = 0; i < row; i++) {
                avg += EX()[i][j];
            }
            avg = avg/row;
            for (int i = 0; i <t; i++) {
                _db[i][j] = avg;
            }
        }
        double sum;
        for (int i = t; i < row; i++) {
            for (int j = 0; j < col; j++) {
                sum = 0;
                int k = i - 1;
                for (int n = 0; n < arch; n++) {
                    sum += initValue[col+1 + Ver[0].length + n] * EX()[k][j];
                    k--;
                }
                // The -2 scales only the arch part; the garch part is added afterwards unscaled.
                sum = sum * -2;
                k = i - 1;
                for (int n = 0; n < garch; n++) {
                    sum += initValue[col + 1 + Ver[0].length + arch + n] * _db[k][j];
                    k--;
                }
                _db[i][j] = sum;
            }
        }
        return _db;
    }

    //Computes EH variable
    public Double[] EH() {
        if (_eh != null) return _eh;
        _eh = new Double[row];
        for (int i = 0; i < row; i++) {
            // Zero where the squared error equals the conditional variance h.
            _eh[i] = E2()[i] / H()[i] - 1;
        }
        return _eh;
    }

    //Computes DW variable
    public Double[][] DW() {
        if (_dw != null) return _dw;
        //t is the maximum between arch value and garch value
        int t = arch > garch ? arch : garch;

        //Compute the d variable
        double[][] d = new double[row][1];
        double sum;
        
        // New double arrays already hold zeros; these loops only make the first t rows explicit.
        for (int i = 0; i < t; i++) d[i][0] = 0;
        for (int i = t; i < row; i++) {
            sum = 1;
            int k = i - 1;
            for (int j = 0; j < garch; j++) {
                // Same garch coefficient index as elsewhere, with the terms added in a different
                // order.
                sum += initValue[col + arch + 1 + Ver[0].length + j] * d[k][0];
                k--;
            }
            d[i][0] = sum;
        }

        //Computes ver D
        double[][] dVer = new double[row][Ver[0].length];
        for (int i = 0; i < t; i++) {
            for (int j = 0; j < dVer[0].length; j++) {
                dVer[i][j] = 0;
            }
        }
        for (int i = t; i < row; i++) {
            for (int j = 0; j < dVer[0].length; j++){
                // Each exogenous column starts from Ver at row i and adds the garch-weighted
                // earlier rows of the same column.
                sum = Ver[i][j];
                int k = i - 1;
                for (int n = 0; n < garch; n++) {
                    sum += initValue[col + 1 + Ver[0].length + arch + n] * dVer[k][j];
                    k--;
                }
                dVer[i][j] = sum;
            }
        }

        //Computes Arch D
        double[][] dArch = new double[row][arch];
        for (int i = 0; i < t; i++) {
            for (int j = 0; j < arch; j++) {
                dArch[i][j] = 0;
            }
        }
        for (int i = t; i < row; i++) {
            int n = 0;
            for (int j = 0; j < arch; j++) {
                // Column j takes the squared error at lag j + 1 (n tracks j), then the same
                // garch-weighted feedback on its own earlier rows.
                sum = E2()[i - 1 - n];
                int k = i - 1;
                for (int l = 0; l< garch; l++) {
                    sum += initValue[col + 1 + Ver[0].length + arch + l] * dArch[k][j];
                    k--;
                }
                dArch[i][j] = sum;
                n++;
            }
        }

        //Computes garch D
        double[][] dGarch = new double[row][garch];
        for (int i = 0; i < t; i++) {
            for (int j = 0; j < garch; j++) {
                dGarch[i][j] = 0;
            }
        }
        for (int i = t; i < row; i++) {
            int n = 0;
            for (int j = 0; j < garch; j++) {
                // Column j takes h at lag j + 1 from the cached H series for the current
                // parameters.
                sum = H()[i - 1 - n];
                int k = i - 1;
                for (int l = 0; l< garch; l++) {
                    sum += initValue[col + 1 + Ver[0].length + arch + l] * dGarch[k][j];
                    k--;
                }
                dGarch[i][j] = sum;
                n++;
            }
        }

        // Blocks go in the order constant, exogenous, arch, garch, matching the variance part of
        // initValue; without exogenous variables dVer has no columns and is left out.
        if (exogenusExist) {
            _dw =  Helper.convertToObjectDouble(ops.SCSTACK(d, ops.SCSTACK(dVer, ops.SCSTACK(dArch, dGarch))));
        }
        else {
            _dw =  Helper.convertToObjectDouble(ops.SCSTACK(d, ops.SCSTACK(dArch, dGarch)));
        }
        return _dw;
    }

    //Computes LB Variabel
    public Double[][] LB() {
        if (_lb != null) return _lb;
        _lb = new Double[row][col];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j< col; j++) {
                // Unlike LW, rows before t are not zeroed; they use the backcast h and the
                // averaged DB rows.
                _lb[i][j] = EX()[i][j] / H()[i] + 0.5 * DB()[i][j] * EH()[i] / H()[i];
            }
        }
        return _lb;
    }

    //Computes LW Variable
    public Double[][] LW() {
        if (_lw != null) return _lw;
        // DW() is called repeatedly but computed once, and _lw takes its shape.
        _lw = new Double[DW().length][DW()[0].length];
        int t = arch > garch ? arch : garch;
        // Rows before t are zero because the recursion has no history there.
        for (int i = 0; i < t; i++) {
            for (int j = 0; j < DW()[0].length; j++) {
                _lw[i][j] = 0.0;
            }
        }
        for (int i = t; i < DW().length; i++) {
            for (int j = 0; j < DW()[0].length; j++) {
                _lw[i][j] = 0.5 * DW()[i][j] * EH()[i] / H()[i];
            }
        }
        return _lw;
    }

    public double Lambda() {
        return _lambda;
    }
    public void setLambda(double value) {
        _lambda = value;
        // Only the step and the series built from it are cleared; E, H, LLL and the score series
        // stay cached because initValue is unchanged.
        _finalEstimate  = null;
        _eFinal = null;
        _e2Final = null;
        _hFinal = null;//h variable
        _lllFinal = null;
        _de = null;
    }

    public Double[] FinalEstimate() {
        if(_finalEstimate != null) return _finalEstimate;

        _finalEstimate = new Double[initValue.length];
        int t = arch > garch ? arch : garch;

        // Sized for row - t, the count of observations after the first t.
        Matrix d = ops.SCONE(row - t);
        // LB columns come before LW columns, so the score order follows initValue: regression
        // coefficients, then variance parameters.
        Matrix lm = DenseMatrix.Factory.importFromArray(ops.SCUTF(ops.SCSTACK(LB(),LW()),t));
        // Column 0 of the ISCB result is read as one step per parameter, so it needs at least
        // initValue.length rows.
        double[][] betaLJW = Helper.getData(ops.ISCB(d, lm) );

        for (int i = 0; i < _finalEstimate.length; i++) {
            // New value = old value + step * lambda; initValue itself is not modified.
            _finalEstimate[i] = initValue[i] + betaLJW[i][0] * this.Lambda();
        }
        return _finalEstimate;
    }

    public Double[] EFinal() {
        if (_eFinal != null) return _eFinal;
        // Same residual as E, using the stepped coefficients.
        _eFinal = new Double[row];
        double sum;
        for (int i = 0; i < row; i++) {
            sum = y[i];
            for (int j = 0; j < col; j++) {
                sum -= FinalEstimate()[j] * x[i][j];
            }
            _eFinal[i] = sum;
        }
        return _eFinal;
    }

    public Double[] E2Final() {
        if (_e2Final != null) return _e2Final;
        _e2Final = new Double[row];
        for (int i = 0; i < row; i++) {
            _e2Final[i] = EFinal()[i] * EFinal()[i];
        }
        return _e2Final;
    }

    public Double[] HFinal() {
        if (_hFinal != null) return _hFinal;

        _hFinal = new Double[row];
        int t = arch > garch ? arch : garch;

        // Same recursion as H, driven by FinalEstimate and E2Final.
        double avg = ops.average(E2Final());
        double sum;
        //h needs the arch and garch value to be computed, so until t
        //the value would be the backcast-scaled avg of the square error
        for (int i = 0; i < t; i++) {
            _hFinal[i] = varBackcasting* avg;
        }
        for (int i = t; i < row; i++) {
            sum = FinalEstimate()[col];
            for (int j = 0; j < Ver[0].length; j++) {
                sum += FinalEstimate()[col + 1 + j] * Ver[i][j];
            }
            int k = i - 1;
            for (int j = 0; j < arch; j++) {
                sum += FinalEstimate()[col + 1 + Ver[0].length + j] * E2Final()[k];
                k--;
            }
            k = i - 1;
            for (int j = 0; j < garch; j++) {
                sum += FinalEstimate()[col + 1 + Ver[0].length + arch + j] * _hFinal[k];
                k--;
            }
            _hFinal[i] = sum;
        }
        return _hFinal;
    }

    public Double[] LLLFinal() throws Exception {
        try {
            if (_lllFinal != null) return _lllFinal;
            _lllFinal = new Double[row];
            double ln2PI = 1.83787706640935;
            for (int i = 0; i < row; i++) {
                _lllFinal[i] = -0.5 * (ln2PI + Math.log(HFinal()[i]) + E2Final()[i] / HFinal()[i]);
                // Only NaN is checked; a negative h makes Math.log return NaN and stops the loop
                // here.
                if (Double.isNaN(_lllFinal[i])) throw new Exception("LLL IsNaN");
            }
            IsNum = false;
            return _lllFinal;
        }
        catch (Exception e) {
            IsNum = true;
            // The partly filled array is discarded so a later call starts over rather than
            // returning it.
            _lllFinal = null;
            throw e;
        }
    }


    public double[] YYBar2() {
        if (_yYBar2 != null) return _yYBar2;
        _yYBar2 = new double[row];
        double[] dev = ops.SCDEV(y);
        double[] powered = ops.SCPOWEL(dev, 2);
        for (int i = 0; i < row; i++) {
            _yYBar2[i] = powered[i];
        }
        return _yYBar2;
    }

    public double[] DE() {
        //( EFinal(t+1) - EFinal(t) ) ^ 2
        if (_de != null) return _de;
        // One entry per adjacent pair of residuals; for example EFinal = [1, 3, 2] gives [4, 1].
        _de = new double[row - 1];
        for (int i = 0; i < _de.length; i++) {
            _de[i] = Math.pow(EFinal()[i + 1] - EFinal()[i],2);
        }
        return _de;
    }

    public double SumLLL() {
        return ops.SCSUM(LLL());
    }

    public double SumLLLFinal() throws Exception {
        try {
            IsNum = false;
            return ops.SCSUM(LLLFinal());
        }
        catch (Exception ex) {
            IsNum = true;
            throw ex;
        }
    }

    public double Convergence() {
        try {
            IsNum = false;
            // Positive when the stepped parameters raise the summed log likelihood; any exception
            // returns 0 with IsNum set, so 0 alone does not mean no change.
            return SumLLLFinal() - SumLLL();
        }
        catch (Exception e) {
            IsNum = true;
            return 0;
        }
    }

    public void SetInitValue() {
        //Declaring variable
        UDF ops = new UDF();

        //Matrix initialization
        Matrix yMatrix = DenseMatrix.Factory.importFromArray(new double[][]{y}).transpose();
        DenseDoubleMatrix2D xMatrix = DenseMatrix.Factory.importFromArray(x);
        DenseDoubleMatrix2D verMatrix = DenseMatrix.Factory.importFromArray(Ver);
        Matrix beta1;
        Matrix beta2 = null;
        // Sized for every packed parameter; slots the two copy loops below do not reach keep
        // Java's default 0.0.
        double[] initValue = new double[1 + col + Ver[0].length + arch + garch];

        //Compute Linear Regression
        Matrix d = ops.SCONE(row);
        // beta1 supplies the regression coefficients, which fill the first slots of initValue.
        beta1 = ops.ISCB(yMatrix, xMatrix);
        Matrix e2 = ops.SCPOWEL(ops.ISCR(yMatrix, xMatrix), 2);
        // k runs from arch - 1 down to 0 while i runs from 1 up to arch, so each pass pairs a
        // different offset with a different count; the first pass starts beta2 and later passes
        // stack onto it.
        int k = arch - 1;
        for (int i = 1; i <= arch; i++) {
            if (i != 1) {
                beta2 = ops.SCSTACK(beta2, ops.SCUTL(ops.SCUTF(e2, k), i));
            }

            else {
                beta2 = ops.SCUTL(ops.SCUTF(e2, k), i);
            }
            k--;
        }

        // The constant block comes first, then the exogenous columns if any, then the lagged e2
        // block, matching the packed order after the regression coefficients.
        if (exogenusExist)
            beta2 = ops.ISCB(ops.SCUTF(e2, arch), ops.SCSTACK(ops.SCUTF(d, arch),
                    ops.SCSTACK(ops.SCUTF(verMatrix, arch), beta2)));
        else
            beta2 = ops.ISCB(ops.SCUTF(e2, arch), ops.SCSTACK(ops.SCUTF(d, arch), beta2));


        double[][] beta1Data = Helper.getData(beta1);
        // k keeps counting across both loops so the beta2 entries follow directly after the beta1
        // entries.
        k = 0;
        for (int i = 0; i < beta1.getRowCount(); i++) {
            initValue[k] = beta1Data[i][0];
            k++;
        }
        beta1Data = Helper.getData(beta2);
        for (int i = 0; i < beta2.getRowCount(); i++) {
            initValue[k] = beta1Data[i][0];
            k++;
        }

        // Goes through setInitValue so every cached series is cleared.
        this.setInitValue(initValue);
    }


    /**
     * Clears every cached series including the Final ones; only initValue, lambda and the input
     * data remain.
     */
    public void ResetValue() {
        _e = null;
        _e2 = null; //e2 variable
        _eh = null; //eh variable
        _dw = null; //dw variable
        _h = null; //h variable
        _lll = null; //log likelihood variable
        _lw = null; //lw variable
        _ex = null; //ex variable
        _lb = null; //lb variable
        _db = null; //db variable
        _eFinal = null; //e variable
        _e2Final = null; //e2 variable
        _hFinal = null; //h variable
        _lllFinal = null; //log likelihood variable
        _de = null; //delta e
        _finalEstimate = null;
    }

}
