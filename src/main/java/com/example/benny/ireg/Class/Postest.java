/*
 * Turns selected variables or time-series settings into labelled result tables: descriptive
 * statistics, VAR lag-order criteria, VAR residuals with their covariance, correlogram and
 * portmanteau tests, a VECM fit and its residuals, residual normality tests, impulse responses and
 * variance decompositions. Each public method builds ujmp Matrix objects through
 * Helper.buildMatrix and hands the numeric work to a locally created UDF (plus Calc.icStat for lag
 * criteria). It then copies the results into nested Dictionary objects of strings made by
 * Helper.valueOf. No fields are kept, so calls do not depend on each other. The VAR-based methods
 * repeat the same lagged regression setup, most through getResidual. Their rows and columns are
 * labelled in the order of params.getSelectedEndogenus() or the Cholesky ordering, so those lists
 * must follow the column order of the built matrices.
 */
package com.example.benny.ireg.Class;

import android.content.Context;

import com.example.benny.ireg.Matrix.Calc;
import com.example.benny.ireg.R;

import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

/**
 * Holds only static methods; each call builds its own matrices from the arguments it receives.
 */
public class Postest {

    /**
     * Builds one table whose first column holds the eleven statistic labels and whose other
     * columns hold one list of eleven formatted values per selected variable. It reads
     * hasil[j][i], so SCNORMALYTEST must return statistics by row in the same order as the stat
     * list and variables by column.
     */
    public static TemplateOutput DescriptiveStatistics(ArrayList<Variable> variables, Context context) {
        UDF udf = new UDF();
        TemplateOutput result = new TemplateOutput();
        // variables.get(0) makes an empty list fail here, and the reported observation count is
        // the length of the first variable's values whether or not that variable is selected.
        String info = context.getString(R.string.descriptive_statistics) + "\n " + context.getString(R.string.included_observations) + " : " + variables.get(0).getValues().length;
        result.setHeaderInfo(info);
        List<String> stat = new ArrayList<>();
        stat.add("Mean");
        stat.add("Median");
        stat.add("Maximum");
        stat.add("Minumum");
        stat.add("Std. Dev.");
        stat.add("Skewness");
        stat.add("Kurtosis");
        stat.add("Jarque-Bera");
        stat.add("Probability");
        stat.add("Sum");
        stat.add("Sum Sq. Dev.");
        // The first key is the localized stat heading, and each selected variable's name is added
        // after it, so the table reads column by column.
        Dictionary<String, List<String>> data = new Dictionary<>();
        data.put(context.getString(R.string.stat), stat);

        Matrix matrix = Helper.buildMatrix(variables);
        // Column i of the result is paired with the i-th name from Helper.getSelectedVariables, so
        // that helper and Helper.buildMatrix must list the selected variables in the same order.
        double[][] hasil = udf.SCNORMALYTEST(matrix);
        List<String> selectedVariables = Helper.getSelectedVariables(variables);
        for (int i = 0; i < selectedVariables.size(); i++) {
            List<String> values = new ArrayList<>();
            for (int j = 0; j < stat.size(); j++) {
                // Row j is the statistic and column i the variable; for example hasil[4][1] is the
                // Std. Dev. of the second selected variable.
                double d = hasil[j][i];
                values.add(Helper.valueOf(d));
            }
            data.put(selectedVariables.get(i), values);
        }
        // The whole table goes out as a single OUTPUT_ITEM_SIMPLE item.
        result.items.add(new OutputItem(data, Constant.OUTPUT_ITEM_SIMPLE));
        return result;
    }

    /**
     * Grouped variant: splits the observations by the label in group at the same index, runs the
     * same statistics on each subset and emits one OUTPUT_ITEM_LOOP item per distinct label. group
     * is indexed in step with every variable's values, so it needs at least as many entries as
     * each variable has values.
     */
    public static TemplateOutput DescriptiveStatistics(ArrayList<Variable> variables, String[] group, Context context) {
        UDF udf = new UDF();
        TemplateOutput result = new TemplateOutput();
        String info = context.getString(R.string.descriptive_statistics) + "\n " + context.getString(R.string.included_observations) + " : " + variables.get(0).getValues().length;
        result.setHeaderInfo(info);
        List<String> stat = new ArrayList<>();
        stat.add("Mean");
        stat.add("Median");
        stat.add("Maximum");
        stat.add("Minumum");
        stat.add("Std. Dev.");
        stat.add("Skewness");
        stat.add("Kurtosis");
        stat.add("Jarque-Bera");
        stat.add("Probability");
        stat.add("Sum");
        stat.add("Sum Sq. Dev.");

        Dictionary<String, Integer> defaultGroup = new Dictionary<>();

        // Counts the occurrences of each label. For example, group = {"A", "B", "A"} gives A:2 and
        // B:1, and those counts size the per-group arrays below.
        for (int i = 0; i < group.length; i++) {
            // The first time a label is seen it is seeded with 0, so the increment that follows
            // can always read an existing count.
            if (!defaultGroup.containsKey(group[i])) {
                defaultGroup.put(group[i], 0);
            }
            defaultGroup.set(group[i], defaultGroup.get(group[i]) + 1);
        }

        ArrayList<Variable> selectedVariables = Helper.selectedVariables(variables);

        // Reads the i-th key and the i-th count together, so the keySet and valueSet lists must
        // stay index-aligned.
        for (int i = 0; i < defaultGroup.size(); i++) {

            Dictionary<String, List<String>> data = new Dictionary<>();

            // One row per observation in the current group and one column per selected variable;
            // for label A above this is a 2 by n array.
            double[][] dataCollection = new double[defaultGroup.valueSet().get(i)][selectedVariables.size()];
            int colIndex = 0;
            for (Variable v : selectedVariables) {

                // rowIndex restarts for each variable, so every column is filled from row 0 with
                // that group's values in their original order.
                int rowIndex = 0;
                for (int j = 0; j < group.length; j++) {
                    if (defaultGroup.keySet().get(i).equals(group[j])) {
                        dataCollection[rowIndex][colIndex] = v.getValues()[j];
                        rowIndex++;
                    }
                }
                colIndex++;
            }

            // The same stat list object is placed in every group's table; changing it here would
            // change all groups.
            data.put(context.getString(R.string.stat), stat);

            // Each group's subset is analysed on its own, so a group with one observation still
            // gets a full row of statistics.
            double[][] hasil = udf.SCNORMALYTEST(DenseMatrix.Factory.importFromArray(dataCollection));

            for (int j = 0; j < selectedVariables.size(); j++) {
                List<String> values = new ArrayList<>();
                for (int k = 0; k < stat.size(); k++) {
                    double d = hasil[k][j];
                    values.add(Helper.valueOf(d));
                }


                // Columns are keyed by Variable.getName() here, whereas the ungrouped method uses
                // the name list from Helper.getSelectedVariables.
                data.put(selectedVariables.get(j).getName(), values);
            }

            // The group's table is wrapped in a one-entry dictionary keyed by the group label,
            // which is the shape that OUTPUT_ITEM_LOOP items carry.
            Dictionary<String, Dictionary<String, List<String>>> itemData = new Dictionary<>();
            itemData.put(defaultGroup.keySet().get(i), data);
            result.items.add(new OutputItem(itemData, Constant.OUTPUT_ITEM_LOOP));

        }

        return result;
    }

    /**
     * Fits the VAR through SCVARR and returns its result as a plain array. The regressors are lags
     * 1 through lag of endog stacked side by side. Y, the lag block and exog are all cut with
     * start row 1 + lag and second argument rowCount - lag so that their rows line up. With 100
     * rows and lag 2 the calls are SCGETROW(…, 3, 98).
     */
    private static double[][] getResidual(Matrix endog, Matrix exog, int lag) {
        double[][] resid;
        UDF udf = new UDF();
        Matrix Y, X;
        int endogLength = (int) endog.getRowCount();
        Y = udf.SCGETROW(endog, 1 + lag, endogLength - lag);
        // Lag 1 seeds X, so the loop starts at 2; with lag 1 the loop body never runs and X holds
        // a single lag block.
        X = udf.SCLAG(endog, 1);
        for (int l = 2; l <= lag; l++) {
            Matrix exo = udf.SCLAG(endog, l);
            X = udf.SCSTACK(X, exo);
        }
        X = udf.SCGETROW(X, 1 + lag, endogLength - lag);
        // exog is cut using its own row count, so it lines up with Y only when it has as many rows
        // as endog.
        exog = udf.SCGETROW(exog, 1 + lag, (int) exog.getRowCount() - lag);
        Matrix hasil = udf.SCVARR(Y, X, exog);
        resid = Helper.getData(hasil);

        return resid;
    }

    /**
     * Uses the same Y, X and exog setup as getResidual but returns one information criterion. AIC
     * and SBC select their own UDF routines, and any other VarType, including null, falls through
     * to SCVARHQC.
     */
    private static double getVAR(Matrix endog, Matrix exog, int lag, VarType type) {
        double v;
        UDF udf = new UDF();
        Matrix Y, X;
        int endogLength = (int) endog.getRowCount();
        Y = udf.SCGETROW(endog, 1 + lag, endogLength - lag);
        X = udf.SCLAG(endog, 1);
        for (int l = 2; l <= lag; l++) {
            Matrix exo = udf.SCLAG(endog, l);
            X = udf.SCSTACK(X, exo);
        }
        X = udf.SCGETROW(X, 1 + lag, endogLength - lag);
        exog = udf.SCGETROW(exog, 1 + lag, (int) exog.getRowCount() - lag);
        if (type == VarType.AIC) {
            v = udf.SCVARAIC(Y, X, exog);
        } else if (type == VarType.SBC) {
            v = udf.SCVARSBC(Y, X, exog);
        } else {
            v = udf.SCVARHQC(Y, X, exog);
        }
        return v;
    }

    /**
     * Builds the lag-order table for orders 0 to maxLag as five parallel string columns: lag, log
     * likelihood, AIC, SIC and HQC. Each order is fitted with Calc.icStat against the same y, so
     * the criteria can be compared row by row.
     */
    public static Dictionary<String, List<String>> lagSelection(Context context, Matrix endogNormal, Matrix exog, int maxLag) {

        UDF udf = new UDF();
        // m is the width of one lag block; each extra lag order adds m columns to the regressors.
        int m = (int) endogNormal.getColumnCount();
        //WriteIcStat
        int nexog = 0;
        if (exog != null) {
            nexog = (int) exog.getColumnCount();
        }
        // Row i holds the four values returned by Calc.icStat for lag order i, so icStat must
        // return at most four values. Because the array holds Double objects, any cell that is not
        // written stays null.
        Double[][] icVal = new Double[maxLag + 1][4];
        Matrix y = udf.SCUTF(endogNormal, maxLag);
        Matrix x = udf.SCUTF(exog, maxLag);
        // Lag order 0 is fitted only when exogenous columns exist. Otherwise row 0 keeps null
        // cells, and those nulls are passed to Helper.valueOf below.
        if (nexog > 0) {
            double[] d = Calc.icStat(y, x);
            for (int l = 0; l < d.length; l++) {
                icVal[0][l] = d[l];
            }
        }

        Matrix X = udf.varmakelag(endogNormal, maxLag);

        // Pass i fits lag order i + 1 and writes row i + 1, leaving row 0 for the exogenous-only
        // model.
        for (int i = 0; i < maxLag; i++) {
            // The second argument grows by m each pass. With m = 2 it is 2, 4 and 6 for lag orders
            // 1, 2 and 3, so each order adds the next lag block of X.
            Matrix xLag = udf.SCGETCOLS(X, 1, (i + 1) * m);
            if (nexog > 0) {
                // Exogenous columns are appended after the lag columns only when they exist.
                xLag = udf.SCSTACK(xLag, x);
            }
            double[] d = Calc.icStat(y, xLag);
            for (int l = 0; l < d.length; l++) {
                icVal[i + 1][l] = d[l];
            }
        }

        Dictionary<String, List<String>> dictionary = new Dictionary<>();
        List<String> lag = new ArrayList<>();
        List<String> llh = new ArrayList<>();
        List<String> aic = new ArrayList<>();
        List<String> sic = new ArrayList<>();
        List<String> hqc = new ArrayList<>();

        // icVal has maxLag + 1 rows, so the lag labels run from 0 to maxLag.
        for (int i = 0; i < icVal.length; i++) {
            lag.add(String.valueOf(i));
            llh.add(Helper.valueOf(icVal[i][0]));
            aic.add(Helper.valueOf(icVal[i][1]));
            sic.add(Helper.valueOf(icVal[i][2]));
            hqc.add(Helper.valueOf(icVal[i][3]));
        }

        // All five lists have the same length and are keyed by localized headings, so every
        // heading shows one value per lag order.
        dictionary.put(context.getResources().getString(R.string.lags), lag);
        dictionary.put(context.getResources().getString(R.string.llh), llh);
        dictionary.put(context.getResources().getString(R.string.aic), aic);
        dictionary.put(context.getResources().getString(R.string.sic), sic);
        dictionary.put(context.getResources().getString(R.string.hqc), hqc);
        return dictionary;
    }

    /**
     * Performs the same computation as lagSelection but returns the raw Double[maxLag + 1][4]
     * array. Row 0 stays null when there are no exogenous columns, so callers must handle null
     * cells.
     */
    public static Double[][] lagLengthTest(Matrix endog, Matrix exog, int maxLag) {

        UDF udf = new UDF();
        int m = (int) endog.getColumnCount();
        //WriteIcStat
        int nexog = 0;
        if (exog != null) {
            nexog = (int) exog.getColumnCount();
        }
        Double[][] icVal = new Double[maxLag + 1][4];
        Matrix y = udf.SCUTF(endog, maxLag);
        Matrix x = udf.SCUTF(exog, maxLag);
        if (nexog > 0) {
            double[] d = Calc.icStat(y, x);
            for (int l = 0; l < d.length; l++) {
                icVal[0][l] = d[l];
            }
        }

        Matrix X = udf.varmakelag(endog, maxLag);

        for (int i = 0; i < maxLag; i++) {
            Matrix xLag = udf.SCGETCOLS(X, 1, (i + 1) * m);
            if (nexog > 0) {
                xLag = udf.SCSTACK(xLag, x);
            }
            double[] d = Calc.icStat(y, xLag);
            for (int l = 0; l < d.length; l++) {
                icVal[i + 1][l] = d[l];
            }
        }

        return icVal;

    }

    /**
     * Returns one column per selected endogenous variable, keyed "Resid_" plus the name. Each
     * column maps an observation label to the VAR residual at that position.
     */
    public static Dictionary<String, Dictionary<String, String>> GetResidual(TimeSeriesParams params) {

        Matrix exog = Helper.buildMatrix(params.getExogenus());
        Matrix endog = Helper.buildMatrix(params.getEndogenus());
        double[][] resid = getResidual(endog, exog, params.getLag());
        Dictionary<String, Dictionary<String, String>> data = new Dictionary<>();
        int col = 0;
        for (String v : params.getSelectedEndogenus()) {
            Dictionary<String, String> item = new Dictionary<>();
            // The label is shifted by the lag and the array index by one. With sampleFrom 1,
            // sampleTo 100 and lag 2, rows 1 to 98 give labels 3 to 100 and read resid rows 0 to
            // 97.
            for (int row = params.getSampleFrom(); row <= params.getSampleTo() - params.getLag(); row++) {
                item.put(Helper.valueOf(row + params.getLag()), Helper.valueOf(resid[row - 1][col]));
            }
            data.put("Resid_" + v, item);
            // col advances with the selected names, so the i-th name must match residual column i.
            col++;
        }
        return data;
    }

    /**
     * Returns two square tables keyed by endogenous name: the residual covariance scaled by the
     * residual degrees of freedom, and a matrix built from it using the diagonal raised to the
     * power -0.5.
     */
    public static Dictionary<String, Dictionary<String, Dictionary<String, String>>> getCovariance(TimeSeriesParams params) {

        UDF udf = new UDF();

        Matrix exog = Helper.buildMatrix(params.getExogenus());
        Matrix endog = Helper.buildMatrix(params.getEndogenus());
        Dictionary<String, Dictionary<String, Dictionary<String, String>>> output = new Dictionary<>();

        Dictionary<String, Dictionary<String, String>> VarianceCovariance = new Dictionary<>();
        Dictionary<String, Dictionary<String, String>> CrossCorrelation = new Dictionary<>();

        int lag = params.getLag();
        int totalRow = (int) endog.getRowCount();
        int totalkl = (int) endog.getColumnCount() * lag;
        int totalObservation = (totalRow - lag);
        // Residual degrees of freedom: observations after the lag minus the regressors per
        // equation. With 100 rows, 3 variables, lag 2 and 1 exogenous column this is 98 - (6 + 1)
        // = 91.
        int freeItems = totalObservation - (totalkl + (int) exog.getColumnCount());

        double[][] residual = getResidual(endog, exog, params.getLag());

        Matrix R = DenseMatrix.Factory.importFromArray(residual);
        Matrix variance = udf.SCMULT2(udf.SCTRAN(R), R);
        // freeItems is an int here, while getCorrelogram passes a double for the same quantity.
        Matrix sigma = udf.SCDIVX(variance, freeItems);
        Matrix sqrDiag = udf.SCPOWEL(udf.SCDIAG(sigma), -0.5);

        Matrix cross = udf.SCMUL(sigma, udf.SCMULT2(sqrDiag, udf.SCTRAN(sqrDiag)));
        double[][] var = Helper.getData(sigma);
        double[][] cir = Helper.getData(cross);
        int srl = 0;

        // The outer name picks column srl and the inner name picks row srt, so output[vX][vY]
        // holds the element in vY's row and vX's column.
        for (String vX : params.getSelectedEndogenus()) {
            Dictionary<String, String> corrCol = new Dictionary<>();
            Dictionary<String, String> crossCol = new Dictionary<>();
            int srt = 0;
            for (String vY : params.getSelectedEndogenus()) {
                corrCol.put(vY, Helper.valueOf(var[srt][srl]));
                crossCol.put(vY, Helper.valueOf(cir[srt][srl]));
                srt++;
            }
            VarianceCovariance.put(vX, corrCol);
            CrossCorrelation.put(vX, crossCol);
            srl++;
        }
        output.put("Variance-Covariance", VarianceCovariance);
        output.put("Cross Correlation", CrossCorrelation);
        return output;
    }

    /**
     * Residual correlogram for lags 0 to maxlag. For each lag it multiplies the transposed SCUTF
     * block of the residuals by the SCUTL block, scales the product by cross, and vectorizes it
     * into one m·m vector. These vectors are stacked and then transposed so that row i holds lag
     * i.
     */
    public static Dictionary<String, Dictionary<String, Dictionary<String, String>>> getCorrelogram(TimeSeriesParams params, int maxlag) {

        UDF udf = new UDF();

        Matrix exog = Helper.buildMatrix(params.getExogenus());
        Matrix endog = Helper.buildMatrix(params.getEndogenus());
        Dictionary<String, Dictionary<String, Dictionary<String, String>>> output = new Dictionary<>();


        int lag = params.getLag();
        int totalRow = (int) endog.getRowCount();
        int totalkl = (int) endog.getColumnCount() * lag;
        int totalObservation = (totalRow - lag);
        // Same degrees-of-freedom formula as getCovariance, but kept as a double for SCDIVX.
        double freeItems = totalObservation - (totalkl + (int) exog.getColumnCount());

        double[][] residual = getResidual(endog, exog, params.getLag());

        Matrix R = DenseMatrix.Factory.importFromArray(residual);
        Matrix variance = udf.SCMULT2(udf.SCTRAN(R), R);

        Matrix sigma = udf.SCDIVX(variance, freeItems);
        Matrix sqrDiag = udf.SCPOWEL(udf.SCDIAG(sigma), -0.5);
        // Unlike getCovariance, cross here is only the product of sqrDiag with its transpose
        // divided by freeItems, with no sigma factor.
        Matrix cross = udf.SCDIVX(udf.SCMULT2(sqrDiag, udf.SCTRAN(sqrDiag)), freeItems);

        Matrix IACF = null;
        for (int i = 0; i <= maxlag; i++) {
            Matrix RF = udf.SCUTF(R, i);
            Matrix RC = udf.SCUTL(R, i);
            Matrix RFT = udf.SCTRAN(RF);
            Matrix RFC = udf.SCMULT2(RFT, RC);
            RFC = udf.SCMUL(RFC, cross);
            RFC = udf.SCVEC(RFC);
            // IACF starts as null, so the lag-0 vector seeds it and later lags are stacked onto
            // it.
            if (i == 0) {
                IACF = RFC;
            } else {
                IACF = udf.SCSTACK(IACF, RFC);
            }
        }

        // cir has maxlag + 1 rows, one per lag, and one column per variable pair.
        double[][] cir = Helper.getData(IACF.transpose());
        int srl = 0;

        // srl is never reset, so the pairs are read in vX-major order. With two variables,
        // (v1,v1)=0, (v1,v2)=1, (v2,v1)=2 and (v2,v2)=3.
        for (String vX : params.getSelectedEndogenus()) {
            Dictionary<String, Dictionary<String, String>> corrRow = new Dictionary<>();
            for (String vY : params.getSelectedEndogenus()) {
                Dictionary<String, String> corrCol = new Dictionary<>();
                for (int i = 0; i <= maxlag; i++) {
                    // Each inner key names the lag and the outer variable, for example
                    // "L_1_Resid_" plus vX for lag 1.
                    corrCol.put("L_" + Helper.valueOf(i) + "_Resid_" + vX, Helper.valueOf(cir[i][srl]));
                }
                corrRow.put("Resid_" + vY, corrCol);
                srl++;
            }
            output.put(vX, corrRow);
        }
        return output;

    }

    /**
     * Multivariate portmanteau test for lags 1 to maxlag. It returns four tables keyed by lag: Q,
     * its probability, the adjusted Q and its probability. When maxlag is 0 all four tables are
     * empty.
     */
    public static Dictionary<String, Dictionary<String, String>> Portmanteau(TimeSeriesParams params, int maxlag) {

        Matrix exog = Helper.buildMatrix(params.getExogenus());
        Matrix endog = Helper.buildMatrix(params.getEndogenus());
        UDF udf = new UDF();

        int totalRow = (int) endog.getRowCount();
        int totalColumn = (int) endog.getColumnCount();
        int lag = params.getLag();
        int nexog = (int) exog.getColumnCount();
        // The number of residual rows used to scale the statistics; for example 100 rows with lag
        // 2 gives obs = 98.
        int obs = totalRow - lag;

        double[][] residual = getResidual(endog, exog, params.getLag());

        Matrix R = DenseMatrix.Factory.importFromArray(residual);
        // This pseudo-inverse of R'R is used on both sides of each lag's cross product inside
        // SCMULT4.
        Matrix variance = udf.SCPINVERT(udf.SCMULT2(udf.SCTRAN(R), R));

        double[] QUAD = new double[maxlag];
        double AdjQUAD[] = new double[maxlag];
        for (int i = 0; i < maxlag; i++) {
            Matrix RF = udf.SCUTF(R, i + 1);
            Matrix RC = udf.SCUTL(R, i + 1);
            Matrix RFT = udf.SCTRAN(RF);
            Matrix RFC = udf.SCMULT2(RFT, RC);
            RFC = udf.SCMULT4(udf.SCTRAN(RFC), variance, RFC, variance);
            // The trace for lag h = i + 1 is added to the running sums, so QUAD[i] accumulates
            // lags 1 through h.
            double trac = udf.SCTRACE(RFC);
            if (i == 0) {
                QUAD[i] = trac;
                // The adjusted sum weights lag h by 1 / (obs - h). With obs = 98 the first lag is
                // divided by 97 and the second by 96.
                AdjQUAD[i] = trac / (obs - (i + 1));
            } else {
                QUAD[i] = QUAD[i - 1] + trac;
                AdjQUAD[i] = AdjQUAD[i - 1] + (trac / (obs - (i + 1)));
            }
        }

        Dictionary<String, String> QuadDic = new Dictionary<>();
        Dictionary<String, String> ProbQuadDic = new Dictionary<>();
        Dictionary<String, String> AdjQuadDic = new Dictionary<>();
        Dictionary<String, String> ProbAdjQuadDic = new Dictionary<>();

        for (int i = 0; i < maxlag; i++) {
            // Q is the cumulative trace times obs, and the adjusted statistic is its weighted sum
            // times obs squared.
            Double quadstat = QUAD[i] * obs;
            QuadDic.put(Helper.valueOf(i + 1), Helper.valueOf(quadstat));
            double nnn = Math.pow(totalColumn, 2);
            // Degrees of freedom shrink by the VAR lag: both the Q statistic and the adjusted one
            // use m squared times (h - lag). With m = 3, lag = 2 and h = 5 this is 27. For every
            // h up to lag the probability is NA.
            double nul = (i + 1) - lag;
            double df = nnn * nul;
            String s;
            // A non-finite or non-positive statistic gets NA instead of a chi-square probability.
            if (quadstat.isInfinite() || quadstat.isNaN()) {
                s = "NA";
            } else if (quadstat <= 0) {
                s = "NA";
            } else if (df <= 0) {
                s = "NA";
            } else {
                s = Helper.valueOf(udf.CHIDIST(quadstat, df));
            }

            ProbQuadDic.put(Helper.valueOf(i + 1), s);

            Double adjquadstat = AdjQUAD[i] * Math.pow(obs, 2);
            AdjQuadDic.put(Helper.valueOf(i + 1), Helper.valueOf(adjquadstat));
            // Recomputes the same degrees of freedom as above using integer multiplication.
            nnn = totalColumn * totalColumn * nul;
            df = nnn;
            if (adjquadstat.isInfinite() || adjquadstat.isNaN()) {
                s = "NA";
            } else if (adjquadstat <= 0) {
                s = "NA";
            } else if (df <= 0) {
                s = "NA";
            } else {
                s = Helper.valueOf(udf.CHIDIST(adjquadstat, df));
            }
            ProbAdjQuadDic.put(Helper.valueOf(i + 1), s);

        }

        Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        output.put("Q-stat", QuadDic);
        output.put("Prob.", ProbQuadDic);

        output.put("Adj. Q-stat", AdjQuadDic);
        output.put("Prob Adj. Q-stat", ProbAdjQuadDic);
        return output;
    }

    /**
     * Estimates a VECM. The cointegrating vectors are taken from params.getCvList() and the
     * matching matrices built from the data source. Each difference equation is regressed on the
     * error-correction terms, the lagged differences and the exogenous columns. The method returns
     * four tables: "Vector" for the cointegrating coefficients with standard errors, "Coeff" for
     * the regression coefficients with standard errors, "Statistics" for per-equation fit
     * statistics and "Summary" for system-wide statistics.
     */
    public static Dictionary<String, Dictionary<String, Dictionary<String, String>>> VECM(TimeSeriesParams params) throws Exception {

        UDF udf = new UDF();

        ArrayList<String> coin = params.getCvList();
        List<Matrix> MatrixCoin = Helper.buildMatrix(coin, params.getDataSource());
        Matrix exog = Helper.buildMatrix(params.getExogenus());
        Matrix endogenusOriginal = Helper.buildMatrix(params.getEndogenus());

        String[] temp;
        int Const = 0;
        int trend = 0;
        // Each entry loses its final character and its spaces and is split on commas. If any token
        // in any entry equals CONST_LABEL or TREND_LABEL, the matching flag is set for the whole
        // model.
        for (String string : coin) {
            String filter = string.substring(0, string.length() - 1).replace(" ", "");
            temp = filter.split("[,]");

            for (String item : temp) {
                if (item.equals(Constant.CONST_LABEL)) {
                    Const = 1;
                }

                if (item.equals(Constant.TREND_LABEL)) {
                    trend = 1;
                }
            }
        }

        int lag = params.getLag();

        int zlag = 0;
        Matrix ENDOG = null;

        // zlag counts the deterministic columns appended to the endogenous matrix (0, 1 or 2), and
        // it later sizes the cointegration reshape.
        if (Const == 1) {
            zlag = 1;
            ENDOG = udf.SCSTACK(endogenusOriginal, Helper.generateMatrixCons((int) endogenusOriginal.getRowCount()));
        } else {
            ENDOG = endogenusOriginal;
        }

        if (trend == 1) {
            zlag++;
            ENDOG = udf.SCSTACK(ENDOG, Helper.generateMatrixTrend((int) endogenusOriginal.getRowCount()));
        }

        // One row per cointegrating vector and one column per endogenous, constant or trend
        // column.
        double[][] childMatrix = new double[coin.size()][(int) ENDOG.getColumnCount()];
        double[][] childMatrixSE = new double[coin.size()][(int) ENDOG.getColumnCount()];
        Matrix Y, X, z;

        for (int i = 0; i < childMatrix.length; i++) {
            for (int j = 0; j < childMatrix[0].length; j++) {
                // colPos is the 1-based column handed to SCGETCOLSLength.
                int colPos = j + 1;
                z = udf.SCGETCOLSLength(ENDOG, colPos, 1);
                int xc = 0;
                // Only columns that belong to selected endogenous variables are looked up; the
                // appended constant and trend columns always take xc = -1.
                if (j < params.getSelectedEndogenus().size()) {
                    xc = Helper.TryExist(coin.get(i), params.getSelectedEndogenus().get(j));
                } else {
                    xc = -1;
                }

                // xc = -1 stores a zero coefficient, and xc = 0 stores the normalized coefficient
                // 1; both have a zero standard error.
                if (xc == -1) {
                    childMatrix[i][j] = 0;
                    childMatrixSE[i][j] = 0;
                } else {
                    if (xc == 0) {
                        childMatrix[i][j] = 1;
                        childMatrixSE[i][j] = 0;
                    } else {
                        Y = udf.SCUTL(udf.SCUTF(z, lag + 1), 1);
                        X = udf.SCGETCOLSLength(MatrixCoin.get(i), 1, 1);
                        X = udf.SCUTF(X, lag);
                        X = udf.SCUTL(X, 1);
                        Matrix exogCo = udf.SCGETCOLSLength(MatrixCoin.get(i), 2, (int) MatrixCoin.get(i).getColumnCount() - 1);
                        exogCo = udf.SCUTF(exogCo, lag);
                        exogCo = udf.SCUTL(exogCo, 1);

                        // A positive xc picks row xc - 1 of the ISCB and ISCSE results. The
                        // coefficient is stored negated, while the standard error is stored as
                        // computed.
                        childMatrix[i][j] = -(Helper.getData(udf.ISCB(X, exogCo))[xc - 1][0]);
                        childMatrixSE[i][j] = (Helper.getData(udf.ISCSE(X, exogCo))[xc - 1][0]);
                    }
                }
            }
        }

        int totalExog = 0;
        if (params.getSelectedEndogenus() != null) {
            // totalExog counts the selected endogenous variables and is used as the number of
            // equations from here on.
            totalExog += params.getSelectedEndogenus().size();
        }
        if (params.getSelectedExogenus() != null) {
            params.getSelectedExogenus().size();
        }

        // Transpose

        z = DenseMatrix.Factory.importFromArray(childMatrix);
        // Both arrays are transposed and then vectorized so that coefficients and standard errors
        // can be combined into one column below.
        z = z.transpose();
        Matrix SE = DenseMatrix.Factory.importFromArray(childMatrixSE);
        SE = SE.transpose();

        z = udf.SCVEC(z);


        SE = udf.SCVEC(SE);
        double SECo = udf.SCM(z);
        Matrix ze = udf.SCGETROW(SE, 1, (int) SECo);
        Matrix C = udf.SCSTACK(z, ze);
        C = udf.SCTRAN(C);
        C = udf.SCVEC(C);
        // With two endogenous variables and a constant, fixVectorSize is (1 + 2) * 2 = 6, which
        // equals the length of boxYHeader: a name and an S.E. entry for each variable and for the
        // constant.
        int fixVectorSize = (zlag + totalExog) * 2;
        C = udf.SCVECTOM(C, fixVectorSize);


        Matrix Ycor = udf.SCDIF1(endogenusOriginal, 1);
        // The dependent block is the first differences starting at row 2 + lag.
        Matrix ycor = udf.SCGETROW(Ycor, 2 + lag, (int) Ycor.getRowCount() - lag);

        Matrix Xcor = null;
        if (exog != null) {
            Xcor = udf.SCGETROW(exog, 2 + lag, (int) exog.getRowCount() - lag);
        }

        Matrix XD = null;
        // Each cointegration matrix is cut to the sample rows, and its first column goes to ISCR
        // with the remaining columns. The results are stacked side by side as the error-correction
        // regressors, so XD stays null when there are no cointegrating vectors.
        for (int i = 0; i < MatrixCoin.size(); i++) {
            Y = udf.SCGETROW(MatrixCoin.get(i), 1 + lag, (int) MatrixCoin.get(i).getRowCount() - lag - 1);
            X = udf.SCGETCOLSLength(Y, 1, 1);
            Matrix exogCo = udf.SCGETCOLSLength(Y, 2, (int) Y.getColumnCount() - 1);
            X = udf.ISCR(X, exogCo);
            if (XD == null) {
                XD = X;
            } else {
                XD = udf.SCSTACK(XD, X);
            }
        }

        // Adds lags 1 through lag of the differences; lag 1 seeds the block, as in getResidual.
        Matrix lagEndog = udf.SCLAG(Ycor, 1);
        for (int i = 2; i <= lag; i++) {
            Matrix lg = udf.SCLAG(Ycor, i);
            lagEndog = udf.SCSTACK(lagEndog, lg);
        }
        lagEndog = udf.SCGETROW(lagEndog, 2 + lag, (int) endogenusOriginal.getRowCount() - lag);

        // The regressor order is error-correction terms, then lagged differences, then exogenous
        // columns. boxEHeader below follows the same order, and the coefficient rows are read
        // against it by index.
        X = udf.SCSTACK(XD, udf.SCSTACK(lagEndog, Xcor));

        // B holds the coefficients, and E is ycor minus the ISCP result.
        Matrix B = udf.ISCB(ycor, X);
        Matrix E = udf.ISCP(ycor, X);
        E = udf.SCSUB(ycor, E);
        Matrix VarJ = udf.SCMULT2(udf.SCTRAN(E), E);
        // The degrees of freedom are SCM(E) minus SCM(B). The coefficient variances come from the
        // residual cross product divided by these degrees of freedom, combined through SCKRON with
        // ISCX(X). Their diagonal is reshaped to the coefficient layout and raised to the power
        // 0.5.
        int withoutJ = (int) udf.SCM(E) - (int) udf.SCM(B);
        VarJ = udf.SCDIVX(VarJ, withoutJ);
        VarJ = udf.SCKRON(VarJ, udf.ISCX(X));
        VarJ = udf.SCDIAG(VarJ);
        VarJ = udf.SCVECTOM(VarJ, (int) udf.SCM(B));
        VarJ = udf.SCPOWEL(VarJ, 0.5);

        // delJ is the number of effective observations and nbetaV is the residual degrees of
        // freedom per equation. With 100 rows, lag 2 and 5 regressors, delJ = 97 and nbetaV = 92.
        int nbeta = (int) B.getRowCount();
        int delJ = (int) endogenusOriginal.getRowCount() - lag - 1;
        int nbetaV = delJ - nbeta;

        // Coefficients and standard errors are stacked, transposed, vectorized and reshaped to 2 *
        // nbeta, matching the name and S.E. pairs in boxEHeader.
        Matrix coeff = udf.SCSTACK(udf.SCVEC(B), udf.SCVEC(VarJ));
        coeff = udf.SCTRAN(coeff);
        coeff = udf.SCVEC(coeff);
        coeff = udf.SCVECTOM(coeff, 2 * nbeta);

        double[] sigmaVar = new double[totalExog];
        Matrix sigma = udf.SCMULT2(udf.SCTRAN(E), E);
        Matrix vv = udf.SCDIAG(sigma);
        double[][] varJRow = Helper.getData(vv);
        for (int i = 0; i < totalExog; i++) {
            // The residual variance of each equation is its RSS divided by the residual degrees of
            // freedom.
            sigmaVar[i] = varJRow[i][0] / nbetaV;
        }

        // y variable start
        Matrix DY = udf.SCDIF1(endogenusOriginal, 1);
        // The diagonal of EYT's cross product provides the total sum of squares for each equation,
        // and vv provides the residual sum of squares.
        Matrix EYT = udf.SCDEV(udf.SCUTF(DY, lag + 1));
        Matrix EYTET = udf.SCMULT2(udf.SCTRAN(EYT), EYT);
        EYTET = udf.SCDIAG(EYTET);

        // y variable end

        double[] djs = new double[totalExog];
        double[] r2 = new double[totalExog];
        double[] adjr2 = new double[totalExog];
        double[] Fstat = new double[totalExog];
        Double[] FsProb = new Double[totalExog];
        double[] dljhc = new double[totalExog];
        double[] aic = new double[totalExog];
        double[] sic = new double[totalExog];
        double[] hqc = new double[totalExog];

        double[][] y1Vari = Helper.getData(EYTET);
        double[][] y2Vari = Helper.getData(vv);

        // one column per endogenous variable
        Double[][] allY = new Double[11][totalExog];

        // Each column of allY is one equation, and its eleven rows follow boxText: RSS, Variance,
        // TSS, R squared, Adj. R squared, F, Prob F, LL, AIC, SIC and HQ.
        for (int i = 0; i < totalExog; i++) {
            djs[i] = y1Vari[i][0];
            // With TSS 10, RSS 4, delJ 97, nbeta 5 and nbetaV 92: R squared is 0.6, the adjusted
            // value is 1 - 96 * 0.4 / 92 ≈ 0.5826, and F is 0.6 * 92 / (0.4 * 4) = 34.5.
            r2[i] = (djs[i] - y2Vari[i][0]) / djs[i];
            adjr2[i] = 1 - (((delJ - 1) * (1 - r2[i])) / (double) nbetaV) * 1;
            Fstat[i] = (r2[i] * nbetaV) / ((1 - r2[i]) * (nbeta - 1));
            // The F probability is computed only for a finite positive statistic. Otherwise the
            // cell stays null, and the Statistics table shows "#NUM!" for it.
            if (!Double.isNaN(Fstat[i]) && !(Fstat[i] <= 0 || Double.isInfinite(Fstat[i])))
                FsProb[i] = udf.FDIST(Fstat[i], nbeta - 1, nbetaV);
            dljhc[i] = -(delJ / 2.0) * (2.83787706640935 + Math.log(y2Vari[i][0] / delJ));
            // Each criterion is -2 times the log likelihood over delJ plus a penalty of 2,
            // log(delJ) or log(log(delJ)) times nbeta over delJ.
            aic[i] = (((-2 * dljhc[i]) / delJ) + (2 * nbeta) / (double) delJ);
            sic[i] = ((((-2 * dljhc[i]) / (double) delJ) + (nbeta * Math.log(delJ)) / delJ));
            hqc[i] = ((((-2 * dljhc[i]) / (double) delJ) + (nbeta * Math.log(Math.log(delJ))) / delJ));

            allY[0][i] = y2Vari[i][0];
            allY[1][i] = sigmaVar[i];
            allY[2][i] = y1Vari[i][0];
            allY[3][i] = r2[i];
            allY[4][i] = adjr2[i];
            allY[5][i] = Fstat[i];
            allY[6][i] = FsProb[i];
            allY[7][i] = dljhc[i];
            allY[8][i] = aic[i];
            allY[9][i] = sic[i];
            allY[10][i] = hqc[i];
        }

        // sysStat holds six values: the residual-covariance determinants scaled by nbetaV and by
        // delJ, the system log likelihood from the second determinant, and three criteria. The
        // criteria penalize totalExog * nbeta parameters in the same way as the per-equation ones.
        double[] sysStat = new double[6];
        Matrix RSS = udf.SCMULT2(udf.SCTRAN(E), E);
        double dety = udf.SCMDeterm(udf.SCDIVX(RSS, nbetaV));
        sysStat[0] = dety;
        sigma = udf.SCMULT2(udf.SCTRAN(E), E);
        double detSig = udf.SCMDeterm(udf.SCDIVX(sigma, (double) delJ));
        sysStat[1] = detSig;
        sysStat[2] = -0.5 * (delJ) * (2.83787706640935 * totalExog + Math.log(detSig));
        sysStat[3] = -2 * (sysStat[2] - (totalExog * nbeta)) / (delJ);

        sysStat[4] = -2 * (sysStat[2] - 0.5 * (totalExog) * (nbeta) * (Math.log(delJ))) / (delJ);
        sysStat[5] = -2 * (sysStat[2] - 0.5 * (totalExog) * (nbeta) * (Math.log(Math.log(delJ)))) / (delJ);


        Dictionary<String, Dictionary<String, Dictionary<String, String>>> data = new Dictionary<>();

        double[][] statValues = Helper.getData(coeff);
        double[][] CoeffKointegration = Helper.getData(C);


        List<String> boxYHeader = new ArrayList<>();
        List<String> boxEHeader = new ArrayList<>();
        List<String> boxText = new ArrayList<>();
        for (int i = 0; i < params.getSelectedEndogenus().size(); i++) {
            String s = "L1" + params.getSelectedEndogenus().get(i);
            boxYHeader.add(s);
            boxYHeader.add("S.E " + s);
        }

        // The constant gets its own name and S.E. pair only when it was requested; no trend entry
        // is ever added to this header.
        if (Const == 1) {
            boxYHeader.add(Constant.CONST_LABEL);
            boxYHeader.add("S.E " + Constant.CONST_LABEL);
        }

        // Cointegrating vectors are labelled from CoinVec1 upward, in list order.
        for (int i = 0; i < coin.size(); i++) {
            int j = i;
            String s = "CoinVec" + Helper.valueOf(j + 1);
            boxEHeader.add(s);
            boxEHeader.add("S.E " + s);
        }

        for (int i = 0; i < lag; i++) {
            for (int j = 0; j < params.getSelectedEndogenus().size(); j++) {
                String s = "L" + Helper.valueOf(i + 1) + "_D" + params.getSelectedEndogenus().get(j);
                boxEHeader.add(s);
                boxEHeader.add("S.E " + s);
            }
        }

        // The exogenous names come last, matching the exogenous columns at the end of X.
        for (int i = 0; i < params.getSelectedExogenus().size(); i++) {
            String s = params.getSelectedExogenus().get(i);
            boxEHeader.add(s);
            boxEHeader.add("S.E " + s);
        }

        boxText.add("RSS");
        boxText.add("Variance");
        boxText.add("TSS");
        boxText.add("R Squared");
        boxText.add("Adj. R Squared");
        boxText.add("F-stat");
        boxText.add("Prob. (F-stat)");
        boxText.add("Log Likelihood");
        boxText.add("Akaike IC");
        boxText.add("Schwartz BC");
        boxText.add("Hannan-Quinn");

        List<String> boxFooter = new ArrayList<>();
        boxFooter.add("Det. resid cov (adj)");
        boxFooter.add("Det. resid cov");
        boxFooter.add("Sys Log Likelihood");
        boxFooter.add("Sys Akaike Info Crite.");
        boxFooter.add("Sys Schwarz B Crite.");
        boxFooter.add("Sys Hannan-Quinn Crite");
        //CE
        Dictionary<String, Dictionary<String, String>> boxE = new Dictionary<>();
        // Vector i reads column i of the reshaped cointegration matrix, down the rows named by
        // boxYHeader. cex is reset after each vector so that the next one starts at row 0.
        int cex = 0;
        for (int i = 0; i < coin.size(); i++) {
            Dictionary<String, String> item = new Dictionary<>();
            for (; cex < boxYHeader.size(); cex++) {
                item.put(boxYHeader.get(cex), Helper.valueOf(CoeffKointegration[cex][i]));
            }
            cex = 0;
            boxE.put("CoinVec" + Helper.valueOf(i + 1), item);
        }

        //YX
        Dictionary<String, Dictionary<String, String>> boxYX = new Dictionary<>();
        // Each equation is keyed "D_" plus its variable name, and its column j is read down the
        // rows named by boxEHeader.
        for (int i = 0; i < params.getSelectedEndogenus().size(); i++) {
            int j = i;
            Dictionary<String, String> item = new Dictionary<>();
            for (int k = 0; k < boxEHeader.size(); k++) {
                item.put(boxEHeader.get(k), Helper.valueOf(statValues[k][j]));
            }
            boxYX.put("D_" + params.getSelectedEndogenus().get(i), item);
        }

        // SValue
        Dictionary<String, Dictionary<String, String>> boxSValue = new Dictionary<>();
        for (int i = 0; i < params.getSelectedEndogenus().size(); i++) {
            Dictionary<String, String> item = new Dictionary<>();
            for (int j = 0; j < boxText.size(); j++) {
                // allY entries are boxed from double values, except the F probability, which can
                // be null.
                item.put(boxText.get(j), allY[j][i] != null ? Helper.valueOf(allY[j][i]) : "#NUM!");
            }
            boxSValue.put("D_" + params.getSelectedEndogenus().get(i), item);
        }

        // Footer
        Dictionary<String, String> boxFooterDictionary = new Dictionary<>();
        // The six footer labels map to sysStat indices 0 to 5 in order.
        for (int i = 0; i < boxFooter.size(); i++) {
            boxFooterDictionary.put(boxFooter.get(i), Helper.valueOf(sysStat[i]));
        }
        Dictionary<String, Dictionary<String, String>> boxFooterMain = new Dictionary<>();
        boxFooterMain.put("Details", boxFooterDictionary);
        data.put("Vector", boxE);
        data.put("Coeff", boxYX);
        data.put("Statistics", boxSValue);
        data.put("Summary", boxFooterMain);


        return data;
    }

    /**
     * Repeats the VECM regression setup from VECM without the coefficient tables and returns the
     * residuals, one column per selected endogenous variable keyed "Resid_" plus its name.
     */
    public static Dictionary<String, Dictionary<String, String>> VECMResidual(TimeSeriesParams params) {

        List<Matrix> MatrixCoin = Helper.buildMatrix(params.getCvList(), params.getDataSource());
        Matrix exog = Helper.buildMatrix(params.getExogenus());
        Matrix endogenusOriginal = Helper.buildMatrix(params.getEndogenus());
        int lag = params.getLag();
        Matrix X, Y;
        UDF udf = new UDF();

        Matrix Ycor = udf.SCDIF1(endogenusOriginal, 1);
        Matrix ycor = udf.SCGETROW(Ycor, 2 + lag, (int) Ycor.getRowCount() - lag);

        Matrix Xcor = null;
        if (exog != null) {
            Xcor = udf.SCGETROW(exog, 2 + lag, (int) exog.getRowCount() - lag);
        }

        Matrix XD = null;
        for (int i = 0; i < MatrixCoin.size(); i++) {
            Y = udf.SCGETROW(MatrixCoin.get(i), 1 + lag, (int) MatrixCoin.get(i).getRowCount() - lag - 1);
            X = udf.SCGETCOLSLength(Y, 1, 1);
            Matrix exogCo = udf.SCGETCOLSLength(Y, 2, (int) Y.getColumnCount() - 1);
            X = udf.ISCR(X, exogCo);
            if (XD == null) {
                XD = X;
            } else {
                XD = udf.SCSTACK(XD, X);
            }
        }

        Matrix lagEndog = udf.SCLAG(Ycor, 1);
        for (int i = 2; i <= lag; i++) {
            Matrix lg = udf.SCLAG(Ycor, i);
            lagEndog = udf.SCSTACK(lagEndog, lg);
        }
        lagEndog = udf.SCGETROW(lagEndog, 2 + lag, (int) endogenusOriginal.getRowCount() - lag);

        X = udf.SCSTACK(XD, udf.SCSTACK(lagEndog, Xcor));
        Matrix B = udf.ISCB(ycor, X);
        Matrix E = udf.ISCP(ycor, X);
        E = udf.SCSUB(ycor, E);
        double[][] Res = Helper.getData(E);

        Dictionary<String, Dictionary<String, String>> data = new Dictionary<>();

        for (int i = 0; i < params.getSelectedEndogenus().size(); i++) {
            Dictionary<String, String> item = new Dictionary<>();
            for (int j = 0; j < Res.length; j++) {
                // ycor starts at row 2 + lag, so residual row j is labelled lag + j + 2; with lag
                // 2 the first label is 4.
                item.put(Helper.valueOf(params.getLag() + j + 2), Helper.valueOf(Res[j][i]));
            }
            data.put("Resid_" + params.getSelectedEndogenus().get(i), item);
        }

        return data;
    }

    /**
     * Multivariate residual normality test. The VAR residuals are centered with SCDEV, transformed
     * using the Cholesky-based inverse of their covariance, and raised to the third and fourth
     * powers. Column means then give per-variable skewness and kurtosis with chi-square
     * statistics, a joint total in the extra last slot and probabilities from CHIDIST.
     */
    public static Dictionary<String, Dictionary<String, Dictionary<String, String>>> getNonNormalitytest(TimeSeriesParams params) throws Exception {
        UDF udf = new UDF();
        Matrix exog = Helper.buildMatrix(params.getExogenus());
        Matrix endog = Helper.buildMatrix(params.getEndogenus());
        Dictionary<String, Dictionary<String, Dictionary<String, String>>> output = new Dictionary<>();

        int lag = params.getLag();
        int totalRow = (int) endog.getRowCount();
        int totalColumn = (int) endog.getColumnCount();
        int totalExog = (int) exog.getColumnCount();

        double[][] residual = getResidual(endog, exog, params.getLag());

        // Bulk Residual
        Matrix R = DenseMatrix.Factory.importFromArray(residual);
        R = udf.SCDEV(R);
        Matrix resid = udf.SCMULT2(udf.SCTRAN(R), R);
        // The covariance divisor is totalRow - lag, and the same count divides the column sums and
        // scales the chi-squares below.
        Matrix kronDev = udf.SCMULT2(R, udf.SCTRAN(udf.SCPINVERT(udf.SCCHOLESKY(udf.SCDIVX(resid, (double) (totalRow - lag))))));

        Matrix kron = udf.SCPOWEL(kronDev, 3.0);
        Matrix kronq = udf.SCPOWEL(kronDev, 4.0);

        // Skewness ---------------------------------------
        Double[] SkewElement = new Double[totalColumn + 1];
        // Arrays have totalColumn + 1 slots: one per variable plus the joint total at index
        // totalColumn.
        double[] ChiSq = new double[totalColumn + 1];
        double JelementSkew = 0;
        double[][] ie = Helper.getData(kron);
        for (int i = 0; i < totalColumn; i++) {
            double item = udf.SCSUM(udf.SCGETCOLSLength(ie, i));
            item = item / (double) (totalRow - lag);
            SkewElement[i] = item;
            // The chi-square is the squared skewness times n over 6; with n = 98 and skewness 0.5
            // it is 0.25 * 98 / 6 ≈ 4.08.
            ChiSq[i] = Math.pow(item, 2) * (double) (totalRow - lag) / 6.0;
            JelementSkew += ChiSq[i];
        }
        ChiSq[totalColumn] = JelementSkew;
        double[] Dof = udf.SCONE1D(totalColumn + 1);
        // Per-variable degrees of freedom come from SCONE1D, and the joint slot is overwritten
        // with the number of variables.
        Dof[Dof.length - 1] = totalColumn;
        double[] Prob = new double[totalColumn + 1];
        double pp;
        for (int i = 0; i < Prob.length; i++) {
            pp = udf.CHIDIST(ChiSq[i], Dof[i]);
            Prob[i] = pp;
        }

        Dictionary<String, Dictionary<String, String>> Sibar = new Dictionary<>();
        Dictionary<String, String> SumSibar = new Dictionary<>();
        Dictionary<String, String> SumSibarChi = new Dictionary<>();
        Dictionary<String, String> SumSibarDF = new Dictionary<>();
        Dictionary<String, String> SumSibarProb = new Dictionary<>();

        int colIndex = 0;

        // Per-variable entries are written in the order of the selected names, so that list must
        // have totalColumn entries. The skewness row itself gets no Joint entry.
        for (String s : params.getSelectedEndogenus()) {
            SumSibar.put(s, Helper.valueOf(SkewElement[colIndex]));
            SumSibarChi.put(s, Helper.valueOf(ChiSq[colIndex]));
            SumSibarDF.put(s, Helper.valueOf(Dof[colIndex]));
            SumSibarProb.put(s, Helper.valueOf(Prob[colIndex]));
            colIndex++;
        }

        SumSibarChi.put("Joint", Helper.valueOf(ChiSq[ChiSq.length - 1]));
        SumSibarDF.put("Joint", Helper.valueOf(Dof[Dof.length - 1]));
        SumSibarProb.put("Joint", Helper.valueOf(Prob[Prob.length - 1]));
        Sibar.put("Skewness", SumSibar);
        Sibar.put("Chi-sq", SumSibarChi);

        Sibar.put("DF", SumSibarDF);
        Sibar.put("Prob", SumSibarProb);

        output.put("Skewness", Sibar);
        // Skewness ---------------------------------------


        // Kurtosis ---------------------------------------
        Double[] SumKurtElement = new Double[totalColumn + 1];
        // Same layout as the skewness arrays, with the joint total in the last slot.
        double[] ChiSqKurt = new double[totalColumn + 1];
        double JelementSKurt = 0;
        double[][] kq = Helper.getData(kronq);
        for (int i = 0; i < totalColumn; i++) {
            double item = udf.SCSUM(udf.SCGETCOLSLength(kq, i));
            item = item / (double) (totalRow - lag);
            SumKurtElement[i] = item;
            // The kurtosis chi-square measures distance from 3: with n = 98 and kurtosis 4 it is 1
            // * 98 / 24 ≈ 4.08.
            ChiSqKurt[i] = Math.pow(item - 3, 2) * (double) (totalRow - lag) / 24.0;
            JelementSKurt += ChiSqKurt[i];
        }
        ChiSqKurt[totalColumn] = JelementSKurt;
        double[] Kof = udf.SCONE1D(totalColumn + 1);
        Kof[Kof.length - 1] = totalColumn;
        double[] ProbKurt = new double[totalColumn + 1];
        for (int i = 0; i < ProbKurt.length; i++) {
            double pps = udf.CHIDIST(ChiSqKurt[i], Kof[i]);
            ProbKurt[i] = pps;
        }
        Dictionary<String, Dictionary<String, String>> Kurtosis = new Dictionary<>();
        Dictionary<String, String> SumKurtosis = new Dictionary<>();
        Dictionary<String, String> ChiKurtosis = new Dictionary<>();
        Dictionary<String, String> DoKurtosis = new Dictionary<>();
        Dictionary<String, String> ProbKurtosis = new Dictionary<>();

        colIndex = 0;
        for (String s : params.getSelectedEndogenus()) {
            SumKurtosis.put(s, Helper.valueOf(SumKurtElement[colIndex]));
            ChiKurtosis.put(s, Helper.valueOf(ChiSqKurt[colIndex]));
            DoKurtosis.put(s, Helper.valueOf(Kof[colIndex]));
            ProbKurtosis.put(s, Helper.valueOf(ProbKurt[colIndex]));
            colIndex++;
        }


        ChiKurtosis.put("Joint", Helper.valueOf(ChiSqKurt[ChiSqKurt.length - 1]));
        DoKurtosis.put("Joint", Helper.valueOf(Kof[Kof.length - 1]));
        ProbKurtosis.put("Joint", Helper.valueOf(ProbKurt[ProbKurt.length - 1]));
        Kurtosis.put("Kurtosis", SumKurtosis);
        Kurtosis.put("Chi-sq", ChiKurtosis);

        Kurtosis.put("DF", DoKurtosis);
        Kurtosis.put("Prob", ProbKurtosis);

        output.put("Kurtosis", Kurtosis);
        // Kurtosis ---------------------------------------

        // Skewness Kurtosis
        double[] SkKurt = new double[totalColumn + 1];
        // Jarque-Bera adds the skewness and kurtosis chi-squares and their degrees of freedom slot
        // by slot, including the joint slot.
        double[] SkKurtOf = new double[totalColumn + 1];
        double[] SkKurtProb = new double[totalColumn + 1];
        for (int i = 0; i < SkKurt.length; i++) {
            SkKurt[i] = ChiSq[i] + ChiSqKurt[i];
            SkKurtOf[i] = Dof[i] + Kof[i];
            SkKurtProb[i] = udf.CHIDIST(SkKurt[i], SkKurtOf[i]);
        }

        Dictionary<String, Dictionary<String, String>> SkewnessKurt = new Dictionary<>();
        Dictionary<String, String> SkewnessKurtSum = new Dictionary<>();
        Dictionary<String, String> SkewnessKurtOf = new Dictionary<>();
        Dictionary<String, String> SkewnessKurtProb = new Dictionary<>();

        colIndex = 0;
        for (String s : params.getSelectedEndogenus()) {
            SkewnessKurtSum.put(s, Helper.valueOf(SkKurt[colIndex]));
            SkewnessKurtOf.put(s, Helper.valueOf(SkKurtOf[colIndex]));
            SkewnessKurtProb.put(s, Helper.valueOf(SkKurtProb[colIndex]));
            colIndex++;
        }


        SkewnessKurtSum.put("Joint", Helper.valueOf(SkKurt[SkKurt.length - 1]));
        SkewnessKurtOf.put("Joint", Helper.valueOf(SkKurtOf[SkKurtOf.length - 1]));
        SkewnessKurtProb.put("Joint", Helper.valueOf(SkKurtProb[SkKurtProb.length - 1]));
        SkewnessKurt.put("Bera-Jarque", SkewnessKurtSum);

        SkewnessKurt.put("DF", SkewnessKurtOf);
        SkewnessKurt.put("Prob", SkewnessKurtProb);

        output.put("Bera-Jarque", SkewnessKurt);
        return output;

    }

    /**
     * Impulse responses over impulseParams.getNumberOfPeriods() periods. It fits the VAR, builds a
     * first-order form from the coefficients, raises it to powers 0 through the number of periods
     * and keeps the block picked out by HR. It then applies the chosen shock scaling and returns
     * result[v][vX][period].
     */
    public static Dictionary<String, Dictionary<String, Dictionary<String, String>>> Impulse(TimeSeriesParams params, ImpulseParams impulseParams) throws Exception {
        UDF udf = new UDF();

        Matrix EYTY = null;
        Matrix exog = null;
        Matrix endogOrdered = null;
        List<String> variable = null;

        exog = Helper.buildMatrix(params.getExogenus());

        // Cholesky shocks reorder the endogenous columns and take their names from the Cholesky
        // ordering; the other shock types use the selected endogenous order.
        if (impulseParams.getShockType() == ShockType.Cholesky) {
            endogOrdered = Helper.buildMatrix(params.getEndogenus(), impulseParams.getCholeskyOrdering());
            EYTY = endogOrdered;
            variable = impulseParams.getCholeskyOrdering();
        } else {
            EYTY = Helper.buildMatrix(params.getEndogenus());
            variable = params.getSelectedEndogenus();
        }

        int m = (int) EYTY.getColumnCount();
        int lags = params.getLag();
        int nexog = (int) exog.getColumnCount();
        // nrx is the number of regressors per equation; krets = kt - nrx is the residual degrees
        // of freedom used to scale the residual covariance below.
        int nrx = m * lags + nexog; //nvar
        int endogLength = (int) EYTY.getRowCount();

        Matrix Y = udf.SCGETROW(EYTY, 1 + lags, endogLength - lags);
        Matrix X = udf.SCLAG(EYTY, 1);
        for (int l = 2; l <= lags; l++) {
            Matrix exo = udf.SCLAG(EYTY, l);
            X = udf.SCSTACK(X, exo);
        }
        X = udf.SCGETROW(X, 1 + lags, endogLength - lags);
        exog = udf.SCGETROW(exog, 1 + lags, (int) exog.getRowCount() - lags);
        X = udf.SCSTACK(X, exog);

        int kt = (int) Y.getRowCount();
        int krets = kt - nrx;
        // jm1 is the size of the identity block for the higher lags: with m = 2 and lags = 3 it is
        // 4. When lags is 1 it is 0 and the else branch is used.
        int jm1 = m * (lags - 1);

        Matrix HR, TT;
        if (lags != 1) {
            HR = udf.SCSTACK(udf.SCEYE(m), udf.SCNOL(m, jm1));
            // The first m * lags coefficient rows are the lag coefficients, so exogenous
            // coefficients are left out of the power matrix.
            TT = udf.SCGETROW(udf.ISCB(Y, X), 1, m * lags);
            Matrix TRT = udf.SCNOL(jm1, m);
            Matrix TT1 = udf.SCSTACK(udf.SCEYE(jm1), TRT);
            TT1 = udf.SCTRAN(TT1);
            TT = udf.SCSTACK(TT, TT1);
        } else {
            TT = udf.SCGETROW(udf.ISCB(Y, X), 1, m);
            HR = udf.SCEYE(m);
        }

        // Power 0 seeds TTPower, and the loop appends powers 1 through the number of periods,
        // giving one more block than there are periods.
        Matrix TTPower = udf.SCVEC2(udf.SCMULT2(HR, udf.SCTRAN(udf.SCMULT2(HR, udf.SCPOWER(TT, 0)))));

        for (int i = 0; i < impulseParams.getNumberOfPeriods(); i++) {
            Matrix TTP = udf.SCPOWER(TT, (i + 1));
            Matrix HRV = udf.SCVEC2(udf.SCMULT2(HR, udf.SCTRAN(udf.SCMULT2(HR, TTP))));
            TTPower = udf.SCSTACK(TTPower, HRV);
        }

        // OneUnitShocks leave the raw powers unscaled. OneSDShocks scale them by the square roots
        // of the residual variances. Any other type uses SCCHOLESKY of the residual covariance
        // divided by krets.
        if (impulseParams.getShockType() != ShockType.OneUnitShocks) {
            if (impulseParams.getShockType() == ShockType.OneSDShocks) {

                Matrix stdDeviationResidual = udf.SCSUB(Y, udf.ISCP(Y, X));
                stdDeviationResidual = udf.SCMULT2(udf.SCTRAN(stdDeviationResidual), stdDeviationResidual);
                stdDeviationResidual = udf.SCDIAG(stdDeviationResidual);
                stdDeviationResidual = udf.SCDIVX(stdDeviationResidual, krets);
                stdDeviationResidual = udf.SCPOWEL(stdDeviationResidual, 0.5);
                stdDeviationResidual = udf.SCMAKEDIAG(stdDeviationResidual);

                TTPower = udf.SCTRAN(udf.SCMULT2(udf.SCTRAN(udf.SCVECTOM(udf.SCVEC(TTPower), m)), stdDeviationResidual));
                // Each period is reshaped back to m * m values so that the layout matches the
                // unscaled case.
                TTPower = udf.SCVECTOM(udf.SCVEC(TTPower), (int) Math.pow(m, 2));
            } else {

                Matrix residual = udf.SCSUB(Y, udf.ISCP(Y, X));
                residual = udf.SCMULT2(udf.SCTRAN(residual), residual);
                residual = udf.SCDIVX(residual, krets);
                residual = udf.SCCHOLESKY(residual);

                TTPower = udf.SCTRAN(udf.SCMULT2(udf.SCTRAN(udf.SCVECTOM(udf.SCVEC(TTPower), m)), residual));
                TTPower = udf.SCVECTOM(udf.SCVEC(TTPower), (int) Math.pow(m, 2));
            }
        }

        if (impulseParams.isAccumulatedShock()) {
            // Accumulated responses are formed by AddBeforeCols before the final transpose.
            TTPower = udf.AddBeforeCols(TTPower);
        }

        TTPower = udf.SCTRAN(TTPower);
        TTPower = udf.SCUTL(TTPower, 1);

        Dictionary<String, Dictionary<String, Dictionary<String, String>>> finalData = new Dictionary<>();
        // After the transpose and SCUTL, rows 0 up to the number of periods minus one are read as
        // periods 1, 2 and so on.
        double[][] valuesData = Helper.getData(TTPower);

        int cPos = 0;
        // cPos runs over all m * m response columns in v-major order and is never reset between
        // outer names.
        for (String v : variable) {
            Dictionary<String, Dictionary<String, String>> data = new Dictionary<>();
            for (String vX : variable) {
                Dictionary<String, String> forecastData = new Dictionary<>();
                int pos = 0;
                for (int i = 0; i < impulseParams.getNumberOfPeriods(); i++) {
                    forecastData.put(Helper.valueOf(++pos), Helper.valueOf(valuesData[i][cPos]));
                }
                data.put(vX, forecastData);
                cPos++;
            }
            finalData.put(v, data);
        }
        return finalData;
    }

    /**
     * Forecast-error variance decomposition, always under the Cholesky ordering whatever shock
     * type impulseParams holds. It builds the same Cholesky-scaled response powers as Impulse,
     * squares them, applies AddBeforeCols and converts each block of m values into percentages.
     */
    public static Dictionary<String, Dictionary<String, Dictionary<String, String>>> FEVD(TimeSeriesParams params, ImpulseParams impulseParams) throws Exception {
        UDF udf = new UDF();

        Matrix EYTY = null;
        Matrix exog = null;
        Matrix endogOrdered = null;
        List<String> variable = null;

        exog = Helper.buildMatrix(params.getExogenus());
        endogOrdered = Helper.buildMatrix(params.getEndogenus(), impulseParams.getCholeskyOrdering());
        EYTY = endogOrdered;
        variable = impulseParams.getCholeskyOrdering();

        int m = (int) EYTY.getColumnCount();
        int lags = params.getLag();
        int nexog = (int) exog.getColumnCount();
        int nrx = m * lags + nexog; //nvar
        int endogLength = (int) EYTY.getRowCount();

        Matrix Y = udf.SCGETROW(EYTY, 1 + lags, endogLength - lags);
        Matrix X = udf.SCLAG(EYTY, 1);
        for (int l = 2; l <= lags; l++) {
            Matrix exo = udf.SCLAG(EYTY, l);
            X = udf.SCSTACK(X, exo);
        }
        X = udf.SCGETROW(X, 1 + lags, endogLength - lags);
        exog = udf.SCGETROW(exog, 1 + lags, (int) exog.getRowCount() - lags);
        X = udf.SCSTACK(X, exog);

        int kt = (int) Y.getRowCount();
        int krets = kt - nrx;
        int jm1 = m * (lags - 1);

        Matrix HR, TT;
        if (lags != 1) {
            HR = udf.SCSTACK(udf.SCEYE(m), udf.SCNOL(m, jm1));
            TT = udf.SCGETROW(udf.ISCB(Y, X), 1, m * lags);
            Matrix TRT = udf.SCNOL(jm1, m);
            Matrix TT1 = udf.SCSTACK(udf.SCEYE(jm1), TRT);
            TT1 = udf.SCTRAN(TT1);
            TT = udf.SCSTACK(TT, TT1);
        } else {
            TT = udf.SCGETROW(udf.ISCB(Y, X), 1, m);
            HR = udf.SCEYE(m);
        }

        Matrix TTPower = udf.SCVEC2(udf.SCMULT2(HR, udf.SCTRAN(udf.SCMULT2(HR, udf.SCPOWER(TT, 0)))));

        for (int i = 0; i < impulseParams.getNumberOfPeriods(); i++) {
            Matrix TTP = udf.SCPOWER(TT, (i + 1));
            Matrix HRV = udf.SCVEC2(udf.SCMULT2(HR, udf.SCTRAN(udf.SCMULT2(HR, TTP))));
            TTPower = udf.SCSTACK(TTPower, HRV);
        }

        Matrix residual = udf.SCSUB(Y, udf.ISCP(Y, X));
        residual = udf.SCMULT2(udf.SCTRAN(residual), residual);
        residual = udf.SCDIVX(residual, krets);
        // The same residual covariance scaling as the Cholesky branch of Impulse; the divisor
        // krets must be positive for a meaningful result.
        residual = udf.SCCHOLESKY(residual);

        TTPower = udf.SCTRAN(udf.SCMULT2(udf.SCTRAN(udf.SCVECTOM(udf.SCVEC(TTPower), m)), residual));
        TTPower = udf.SCVECTOM(udf.SCVEC(TTPower), (int) Math.pow(m, 2));


        // The squares are passed through AddBeforeCols before the percentage step.
        TTPower = udf.AddBeforeCols(udf.SCPOWEL(TTPower, 2.0));

        double[][] dt = Helper.getData(TTPower);


        int rowDt = (int) TTPower.getRowCount();
        int colDt = (int) TTPower.getColumnCount();
        double[][] summaryPower = new double[rowDt][colDt];

        // each block of m rows is scaled to percentages of its own total
        for (int i = 0; i < colDt; i++) {
            double sub = 0;
            for (int j = 0; j < rowDt; j++) {
                // The block sum is recomputed at every m-th row, so rowDt must be a multiple of m.
                // Block values 1 and 3 become 25 and 75, and a block that sums to zero gives NaN
                // or infinite shares.
                if (j % m == 0) {
                    sub = 0;
                    for (int r = j; r < j + m; r++) {
                        sub += dt[r][i];
                    }
                }
                summaryPower[j][i] = (dt[j][i] / sub) * 100;
            }
        }


        TTPower = DenseMatrix.Factory.importFromArray(summaryPower);
        TTPower = udf.SCTRAN(TTPower);
        // As in Impulse, the first number-of-periods rows of the transposed result are read as
        // periods 1 onward.
        TTPower = udf.SCUTL(TTPower, 1);


        Dictionary<String, Dictionary<String, Dictionary<String, String>>> finalData = new Dictionary<>();
        double[][] valuesData = Helper.getData(TTPower);

        int cPos = 0;
        for (String v : variable) {
            Dictionary<String, Dictionary<String, String>> data = new Dictionary<>();
            for (String vX : variable) {
                Dictionary<String, String> forecastData = new Dictionary<>();
                int pos = 0;
                for (int i = 0; i < impulseParams.getNumberOfPeriods(); i++) {
                    forecastData.put(Helper.valueOf(++pos), Helper.valueOf(valuesData[i][cPos]));
                }
                data.put(vX, forecastData);
                cPos++;
            }
            finalData.put(v, data);
        }
        return finalData;
    }
}
