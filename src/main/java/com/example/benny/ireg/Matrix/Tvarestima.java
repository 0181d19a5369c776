/*
 * Fits a two-regime VAR and formats its results; the regimes are split either at a threshold value
 * of a chosen variable or at a break position on a time trend. The constructor builds the
 * regressor matrix x by splitting the with-effect lags and exogenous columns with a regime dummy,
 * then hands y and x to the parent. getOutput, stabilityTest and getResid each fit y on x through
 * Olse when none is held. stabilityTest fills the per-regime lag coefficients blow and bhigh,
 * which getImpulse and getFevd need and compute on first use.
 */
package com.example.benny.ireg.Matrix;

import android.content.Context;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Params.TVARParams;
import com.example.benny.ireg.Parent.IRVAR;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.doublematrix.DenseDoubleMatrix2D;

public class Tvarestima extends IRVAR implements Serializable {
    private TVARParams params;
    private Olse olse;

    private UDF udf;
    private Matrix y;

    private Matrix lyc;
    private Matrix lyv;
    private Matrix xxc;
    private Matrix xxv;
    private Matrix trvar;
    private Matrix yc;
    private Matrix yv;
    private Matrix xc;
    private Matrix xv;
    private Matrix x;
    private int nlag;
    /**
     * Threshold value that the threshold variable's rows are compared against when the type is
     * VARTYPE_TVAR.
     */
    private double trin;
    /**
     * Break position for the trend variant; the dummy compares against breakDate + 1, while the
     * header prints the series ID at index breakDate.
     */
    private int breakDate;
    /**
     * Observations left after dropping the first nlag rows, e.g. nobs 120 and nlag 4 give 116.
     */
    private int usedobs;
    private int nyv;
    private int nobs;
    /**
     * Lag coefficients of the below and above regimes; null until stabilityTest runs.
     */
    private Matrix blow, bhigh;

    public Tvarestima(final TVARParams params) {
        super(params);
        this.params = params;
        udf = new UDF();

        this.nlag = params.getLag();

        this.trin = params.getTrin();
        this.breakDate = params.getBreakDate();

        this.yc = Helper.buildMatrix(params.getEndogenusWithoutEffect());
        this.yv = Helper.buildMatrix(params.getEndogenusWithEffect());
        this.xc = Helper.buildMatrix(params.getExogenusWithoutEffect());
        this.xv = Helper.buildMatrix(params.getExogenusWithEffect());

        this.nobs = (int) this.yv.getRowCount();
        this.nyv = (int) this.yv.getColumnCount();
        final int nxv = this.xv != null ? (int) this.xv.getColumnCount() : 0;
        this.usedobs = nobs - nlag;

        // The threshold model splits on the chosen threshold variable; otherwise a trend of length
        // nobs is used, so the break is set by position.
        if (this.params.getVarType() == Constant.VARTYPE_TVAR) {
            trvar = Helper.buildMatrix(params.getThresholdVariable());
        } else {
            trvar = Helper.generateMatrixTrend(nobs);
        }
        // Cut to the same rows Tvardata keeps, so trvar lines up row by row with y and the lag
        // matrices.
        trvar = udf.SCGETROWS(trvar, nlag + 1, nobs);
        final Tvardata tvardata = new Tvardata(this.params);

        y = tvardata.getY();
        lyc = tvardata.getLyc();
        final double[][] _lyc = Helper.getData(lyc);
        lyv = tvardata.getLyv();
        final double[][] _lyv = Helper.getData(lyv);
        xxc = tvardata.getXxc();
        final double[][] _xxc = Helper.getData(xxc);
        xxv = tvardata.getXxv();
        final double[][] _xxv = Helper.getData(xxv);

        final double[] _trvar = Helper.get1DArray(this.trvar);
        double[] dummy1;
        // dummy1 has usedobs entries; the threshold model compares against trin, the break model
        // against breakDate + 1 on the trend.
        if (this.params.getVarType() == Constant.VARTYPE_TVAR) {
            dummy1 = Calc.dummyif(this.usedobs, _trvar, this.trin);
        } else {
            dummy1 = Calc.dummyif(this.usedobs, _trvar, this.breakDate + 1);
        }
        // dlyv is the lags scaled by the dummy and rlyv the remainder, so rlyv + dlyv gives back
        // the lags; getOutput labels rlyv columns "below" and dlyv columns "above".
        final double[][] dlyv = Calc.mulvec(_lyv, dummy1);
        double[][] rlyv = Calc.mminus(_lyv, dlyv);

        double[][] xxv_1 = null;
        double[][] xxv_2 = null;
        // Only done when with-effect exogenous columns exist; otherwise both splits stay null.
        if (nxv > 0) {
            xxv_1 = Calc.mulvec(_xxv, dummy1);
            xxv_2 = Calc.mminus(_xxv, xxv_1);
        }
        // This column order (without-effect lags, below lags, above lags, without-effect
        // exogenous, below exogenous, above exogenous) is the row order of bhat that getOutput
        // names and stabilityTest slices.
        final double[][] xy = this.udf.SCSTACK(_lyc, rlyv, dlyv, _xxc, xxv_2, xxv_1);

        this.x = DenseMatrix.Factory.importFromArray(xy);
        super.initiate(y, x, 0, this.nlag);
    }

    public Olse getOlse() {
        return olse;
    }

    public TemplateOutput getOutput(final Context context) {
        // The fit is not stored back into the field, so each call with no held Olse fits y on x
        // again.
        Olse olse = getOlse();
        if (olse == null) {
            olse = new Olse(y, x);
        }

        final Varstat varstat = new Varstat(y, olse.getResid(), olse.getBhat(), olse.getXxin());

        final double[][] bhat = Helper.getData(olse.getBhat());
        final double[][] tstatv = varstat.getTstatv();
        // Degrees of freedom for the t p-values: used observations minus coefficient rows per
        // equation, e.g. 116 − 14 = 102.
        final int div = this.usedobs - bhat.length;

        final List<String> endoTctName = Helper.getSelectedVariables(params.getEndogenusWithoutEffect());
        final List<String> endoWctName = Helper.getSelectedVariables(params.getEndogenusWithEffect());
        final List<String> exoTctName = Helper.getSelectedVariables(params.getExogenusWithoutEffect());
        final List<String> exoWctName = Helper.getSelectedVariables(params.getExogenusWithEffect());

        // Equations follow the columns of y, which Tvardata stacks as (without effect, with effect).
        final List<String> yName = new ArrayList<String>();
        yName.addAll(endoTctName);
        yName.addAll(endoWctName);

        final List<String> variable = new ArrayList<String>();

        final List<String> regime = new ArrayList<String>();
        regime.add(context.getString(R.string.below));
        regime.add(context.getString(R.string.above));
        // Names are built in the same order as the columns of x, so entry idx of variable labels
        // row idx of bhat; e.g. nlag 2 gives L1_a, L2_a for without-effect "a", then for each
        // regime label r, rL1_b and rL2_b for with-effect "b".
        for (int i = 0; i < this.nlag; i++) {
            for (int j = 0; j < endoTctName.size(); j++) {
                variable.add("L" + Helper.valueOf(i + 1) + "_" + endoTctName.get(j));
            }
        }
        for (final String r : regime) {
            for (int i = 0; i < this.nlag; i++) {
                for (int j = 0; j < endoWctName.size(); j++) {
                    variable.add(r + "L" + Helper.valueOf(i + 1) + "_" + endoWctName.get(j));
                }
            }
        }

        for (int i = 0; i < exoTctName.size(); i++) {
            variable.add(exoTctName.get(i));
        }

        // With-effect exogenous names put an underscore between regime label and name, unlike the
        // lag names.
        for (final String r : regime) {
            for (int i = 0; i < exoWctName.size(); i++) {
                variable.add(r + "_" + exoWctName.get(i));
            }
        }
        final String strVariableString = context.getString(R.string.variable);
        final String strCoefficientsString = context.getString(R.string.coefficients);
        final String strTratioString = context.getString(R.string.tratio);
        final String strProbString = context.getString(R.string.prob);

        final TemplateOutput item = new TemplateOutput();
        item.setHeaderInfo(getHeaderInfo(context));
        // One coefficient table and one summary table per equation, i.e. per column of y, with the
        // summary added right after its equation.
        for (int i = 0; i < yName.size(); i++) {
            final Dictionary eachEquation = new Dictionary();
            final Dictionary parameterItem = new Dictionary();
            final Dictionary summaryTableItem = new Dictionary();
            final Dictionary eachSummary = new Dictionary();

            final List<String> coefficient = new ArrayList<String>();
            final List<String> tratio = new ArrayList<String>();
            final List<String> prob = new ArrayList<String>();
            for (int idx = 0; idx < variable.size(); idx++) {
                coefficient.add(Helper.valueOf(bhat[idx][i]));
                tratio.add(Helper.valueOf(tstatv[idx][i]));
                // Two-tailed p-value of the absolute t-ratio with div degrees of freedom.
                prob.add(Helper.valueOf(udf.TDIST(Math.abs(tstatv[idx][i]), div, 2)));
            }

            final List<String> column1 = new ArrayList<String>();
            final List<String> column2 = new ArrayList<String>();
            final List<String> column3 = new ArrayList<String>();
            final List<String> column4 = new ArrayList<String>();

            column1.add(context.getString(R.string.rss));
            column1.add(context.getString(R.string.tss));
            column1.add(context.getString(R.string.r_squared));
            column1.add(context.getString(R.string.adj_rsquared));
            column1.add(context.getString(R.string.fstat));
            column1.add(context.getString(R.string.prob_fstat));

            column3.add(context.getString(R.string.loglikelyhood));
            column3.add(context.getString(R.string.akaike_info_crite));
            column3.add(context.getString(R.string.schwarz_crite));
            column3.add(context.getString(R.string.hannan_quinn_crite));
            column3.add(context.getString(R.string.durbin_watson));
            // The trailing null keeps column3 as long as column1, so both stat/value pairs run to
            // six rows.
            column3.add(null);

            column2.add(Helper.valueOf(varstat.getRssv()[i]));
            column2.add(Helper.valueOf(varstat.getTssv()[i]));
            column2.add(Helper.valueOf(varstat.getRsquarv()[i]));
            column2.add(Helper.valueOf(varstat.getAdjrsquarv()[i]));


            column2.add(Helper.valueOf(varstat.getFstatv()[i]));
            // F p-value with nxvar − 1 and y's row count minus nxvar degrees of freedom, e.g.
            // nxvar 14 and 116 rows give 13 and 102; a null F statistic is shown as "#NUM!".
            column2.add(varstat.getFstatv()[i] != null ? Helper.valueOf(Calc.FDIST(varstat.getFstatv()[i], varstat.getNxvar() - 1, y.getRowCount() - varstat.getNxvar())) : "#NUM!");
            column4.add(Helper.valueOf(varstat.getLolikv()[i]));
            column4.add(Helper.valueOf(varstat.getAicv()[i]));
            column4.add(Helper.valueOf(varstat.getScv()[i]));
            column4.add(Helper.valueOf(varstat.getHqcv()[i]));
            column4.add(Helper.valueOf(varstat.getDwv()[i]));
            column4.add(null);

            parameterItem.put(strVariableString, variable);
            parameterItem.put(strCoefficientsString, coefficient);
            parameterItem.put(strTratioString, tratio);
            parameterItem.put(strProbString, prob);

            eachEquation.put("Equation : " + yName.get(i), parameterItem);
            item.items.add(new OutputItem(eachEquation, Constant.OUTPUT_ITEM_LOOP));

            summaryTableItem.put(context.getString(R.string.stat), column1);
            summaryTableItem.put(context.getString(R.string.value), column2);
            // The "2" suffix keeps the second stat/value pair from landing under the same keys as
            // the first.
            summaryTableItem.put(context.getString(R.string.stat) + "2", column3);
            summaryTableItem.put(context.getString(R.string.value) + "2", column4);

            eachSummary.put(context.getString(R.string.summary) + " : " + yName.get(i), summaryTableItem);
            item.items.add(new OutputItem(eachSummary, Constant.OUTPUT_ITEM_SINGLE_HEADER, false));
        }
        return item;
    }

    /**
     * Builds a square companion matrix from the input's rows, takes its eigenvalues, and returns
     * one row per eigenvalue holding real part, imaginary part and modulus, sorted by modulus from
     * largest down. The square size is the input's row count; its column count must not exceed
     * that.
     */
    @SuppressWarnings("unchecked")
    private double[][] calculateEigen(final Matrix input) {
        final int[] newDim = new int[2];
        final int[] outDim = new int[2];
        final double[][] data = Helper.getData(input);
        final int nobs = data.length;
        outDim[0] = nobs;
        outDim[1] = 3;

        newDim[0] = nobs;
        newDim[1] = nobs;

        final Double[][] eigenOutput = (Double[][]) Array.newInstance(Double.class, outDim);
        final double[][] regenerated = (double[][]) Array.newInstance(double.class, newDim);

        // companion matrix: transposed coefficients on top, shifted identity below
        int count = data[0].length;
        // For a 4×2 input, the top two rows of the 4×4 matrix are the input transposed, column 0
        // gets a 1 in row 2 and column 1 a 1 in row 3, and columns 2 and 3 start with count at 4
        // or more, so below the top rows they keep the array's default zeros.
        for (int i = 0; i < regenerated.length; i++) {
            for (int j = 0; j < data[0].length; j++) {
                regenerated[j][i] = data[i][j];
            }
            for (int j = count; j < nobs; j++) {
                if (j == count && count < nobs) {
                    regenerated[j][i] = 1;
                } else {
                    regenerated[j][i] = 0;
                }
            }
            count++;
        }

        final DenseDoubleMatrix2D obj = (DenseMatrix.Factory.importFromArray(regenerated));
        // Index 1 of the eig() result is read as the eigenvalue matrix, whose diagonal holds the
        // real parts.
        final Matrix[] eigValuesVectorReturn = obj.eig();
        final double[][] vecData = Helper.getData(eigValuesVectorReturn[1]);

        Double imagPart;
        double realPart, modulusValue;
        int realIdx = -1; // this will keep the previous index of the real part of eigen value
        // Only diagonal entries are used; a nonzero entry right of the diagonal marks a complex
        // pair and is saved through realIdx, so the next row takes its imaginary part from column
        // realIdx, and rows with neither get 0.
        for (int i = 0; i < nobs; i++) {
            for (int j = 0; j < nobs; j++) {
                if (i == j) {
                    imagPart = null; // this is the imag part of eigen value
                    realPart = vecData[i][j]; // this is the real part of eigen value

                    if (j < nobs - 1 && vecData[i][j + 1] != 0) // imaginary part
                    {
                        realIdx = j;
                        imagPart = vecData[i][j + 1];
                    } else if (realIdx != -1) {
                        imagPart = vecData[i][realIdx];
                    }

                    // E.g. real 0.6 and imaginary 0.8 give modulus 1.0.
                    modulusValue = Math.sqrt(Math.pow(realPart, 2) + Math.pow(imagPart != null ? imagPart : 0, 2));
                    eigenOutput[i][0] = realPart;
                    eigenOutput[i][1] = imagPart != null ? imagPart : 0;
                    eigenOutput[i][2] = modulusValue;
                }
            }
        }
        // Sorts ascending by modulus; the copy below walks it backwards, so the result is largest
        // first.
        Arrays.sort(eigenOutput, new Comparator<Double[]>() {
            @Override
            public int compare(final Double[] lhs, final Double[] rhs) {
                return lhs[2].compareTo(rhs[2]);
            }
        });

        final int[] idx = new int[]{nobs, 3};
        final double[][] result = (double[][]) Array.newInstance(double.class, idx);

        int count_ = 0;
        for (int i = eigenOutput.length - 1; i >= 0; i--) {
            result[count_][0] = eigenOutput[i][0];
            result[count_][1] = eigenOutput[i][1];
            result[count_][2] = eigenOutput[i][2];
            count_++;
        }
        return result;
    }

    /**
     * Splits bhat into the lag coefficients of each regime, turns each through Calc.varbma into
     * the matrix given to calculateEigen, and returns the eigenvalue tables for below and above.
     */
    public Varstability stabilityTest() throws Exception {
        Olse olse = getOlse();
        if (olse == null) {
            olse = new Olse(y, x);
        }
        final Matrix bhat = olse.getBhat();
        final int nyc = yc != null ? (int) yc.getColumnCount() : 0;

        // Without without-effect endogenous columns, bhat starts with the below lags and then the
        // above lags, nlag·nyv rows each.
        if (nyc == 0) {
            blow = udf.SCGETROWS(bhat, 1, this.nlag * this.nyv);
            bhigh = udf.SCGETROWS(bhat, this.nlag * this.nyv + 1, 2 * this.nlag * this.nyv);
        } else {
            // Otherwise bhat holds three blocks: shared without-effect lags, below lags, above
            // lags; e.g. nlag 2, nyc 1, nyv 2 give rows 1–2, 3–6 and 7–10.
            final Matrix bc = udf.SCGETROWS(bhat, 1, this.nlag * nyc);
            final Matrix bTctLow = udf.SCGETROWS(bhat, this.nlag * nyc + 1, this.nlag * (this.nyv + nyc));
            final Matrix bTctHigh = udf.SCGETROWS(bhat, this.nlag * (this.nyv + nyc) + 1, this.nlag * (this.nyv * 2 + nyc));

            blow = null;
            bhigh = null;
            // Each lag's block is the shared nyc rows followed by that regime's nyv rows, so both
            // regimes reuse the same without-effect coefficients; e.g. lag 1 of blow takes bc row
            // 1 with bTctLow rows 1–2.
            for (int i = 1; i <= this.nlag; i++) {
                final Matrix bcj = udf.SCGETROWS(bc, nyc * (i - 1) + 1, nyc * i);
                final Matrix bTctLowj = udf.SCGETROWS(bTctLow, this.nyv * (i - 1) + 1, this.nyv * i);
                final Matrix bTctHighj = udf.SCGETROWS(bTctHigh, this.nyv * (i - 1) + 1, this.nyv * i);
                blow = udf.SCSTACKROW(blow, bcj, bTctLowj);
                bhigh = udf.SCSTACKROW(bhigh, bcj, bTctHighj);
            }
        }

        final Matrix bmaHigh = Calc.varbma(bhigh, this.nlag);
        final Matrix bmaLow = Calc.varbma(blow, this.nlag);

        final Varstability varStability = new Varstability();
        varStability.setBelowThreshold(calculateEigen(bmaLow));
        varStability.setAboveThreshold(calculateEigen(bmaHigh));
        return varStability;
    }

    public Varirf[] getImpulse(final int n, final int shock, final boolean chol, final int[] rsp) throws Exception {
        final Matrix ee = this.getEhat();
        // blow and bhigh are only set by stabilityTest, so it runs first when they are missing and
        // its result is discarded; index 0 of the returned pair is the below regime, index 1 the
        // above, both with the same residuals ee.
        if (bhigh == null) {
            stabilityTest();
        }
        return new Varirf[]{new Varirf(blow, ee, this.nlag, n, shock, chol, rsp), new Varirf(bhigh, ee, this.nlag, n, shock, chol, rsp)};
    }

    public Varfevd[] getFevd(final int n, final int[] rsp) throws Exception {
        final Matrix ee = this.getEhat();
        // Same lazy fill of blow and bhigh as getImpulse; index 0 is below, index 1 above.
        if (bhigh == null) {
            stabilityTest();
        }
        return new Varfevd[]{new Varfevd(blow, ee, this.nlag, n, rsp), new Varfevd(bhigh, ee, this.nlag, n, rsp)};
    }

    @Override
    public TVARParams getParams() {
        return params;
    }

    /**
     * Endogenous names are listed without-effect first to match y's columns, and the "threshold
     * effect on" line lists the with-effect endogenous and exogenous groups, the ones split by
     * regime; here the names endoTct and exoTct hold the with-effect lists.
     */
    public String getHeaderInfo(Context context) {
        final ArrayList<String> endoTct = Helper.getSelectedVariables(params.getEndogenusWithEffect());
        final ArrayList<String> endoWct = Helper.getSelectedVariables(params.getEndogenusWithoutEffect());

        final List<String> yn = new ArrayList<>();
        yn.addAll(endoWct);
        yn.addAll(endoTct);

        final ArrayList<String> exoWct = Helper.getSelectedVariables(params.getExogenusWithoutEffect());
        final ArrayList<String> exoTct = Helper.getSelectedVariables(params.getExogenusWithEffect());

        final List<String> exoWctStr = new ArrayList<String>();
        exoWctStr.addAll(exoWct);
        exoWctStr.addAll(exoTct);

        final List<String> interactionArray = new ArrayList<String>();
        interactionArray.addAll(endoTct);
        interactionArray.addAll(exoTct);

        String strTVar;
        String str1;

        if (this.params.getVarType() == Constant.VARTYPE_TVAR) {
            // The threshold model prints the variable name, ">=" and trin; the break model prints
            // the time-series ID at index breakDate.
            strTVar = context.getString(R.string.threshold_indicator) + " : " + this.params.getThresholdVariable().getName() + ">=" + String.valueOf(this.trin);
            str1 = context.getString(R.string.tvar_desc);
        } else {
            strTVar = context.getString(R.string.break_date) + " : " + params.getTimeSeriesID()[this.breakDate];
            str1 = context.getString(R.string.break_point_var);

        }

        return str1 + "\n" +
                "Method : " + context.getString(R.string.split_regression) + "\n" +
                context.getString(R.string.endogenous_variable) + " : " + Helper.arrayToString(yn) + "\n" +
                context.getString(R.string.exogenous_variable) + " : " + Helper.arrayToString(exoWctStr) + "\n" +
                context.getString(R.string.threshold_effect_on) + " : " + Helper.arrayToString(interactionArray) + "\n" +
                strTVar + "\n" +
                context.getString(R.string.used_obs) + " : " + String.valueOf(this.usedobs) + "\n" +
                context.getString(R.string.lag_length) + " : " + String.valueOf(this.nlag);
    }

    /**
     * Residuals of the fit flattened to one array, fitted afresh when no Olse is held.
     */
    public double[] getResid() {
        Olse olse = getOlse();
        if (olse == null) {
            olse = new Olse(y, x);
        }
        return Helper.get1DArray(olse.getResid());
    }
}
