/*
 * Runs augmented Dickey-Fuller unit-root tests on one time series and builds a localized results
 * table. The test is run four times: with no deterministic terms, then with a constant, a trend
 * and a quadratic term added in turn. The constructor stores the test parameters. getOutput first
 * chooses the level, first difference or second difference of the series. It then regresses that
 * series' first difference on its lagged level and the deterministic columns. It picks a lag
 * length for each specification and gathers the lag, coefficient, test statistic and three
 * critical values. getHeaderInfo turns the same parameters into the text shown above the table.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Adf;
import com.example.benny.ireg.Matrix.Calc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class ModelADF extends BaseModel implements Serializable {

    private Dictionary<String, String> summary;
    /**
     * Overwritten on each of the four passes in getOutput, so afterwards it holds the lag used for
     * the quadratic specification.
     */
    private int optimumLag;
    private TimeSeriesParams params;
    private Matrix adfVariable;
    private UDF udf;

    public ModelADF(TimeSeriesParams params) {
        this.params = params;
        udf = new UDF();
        this.adfVariable = Helper.buildMatrix(params.getVariable());
    }

    public TemplateOutput getOutput(Context context) {
        TemplateOutput result = new TemplateOutput();

        Dictionary<String, List<String>> table = new Dictionary<String, List<String>>();
        //Generate stationary table.
        double[][] stationaryTable = new double[6][4];

        // The raw values become a single-row matrix, and the transpose turns them into an n by 1
        // column vector for the matrix helpers.
        Matrix adfTem = DenseMatrix.Factory.importFromArray(new double[][]{params.getVariable().getValues()});
        adfTem = adfTem.transpose();
        int adfSampleSize = params.getVariable().getValues().length;
        Matrix adfEquation;
        Matrix yFinal;

        // Any rootIn other than level or first difference falls through to the second difference.
        if(params.getRootIn() == Constant.UNIT_LEVEL)
            yFinal = adfTem;
        else if (params.getRootIn() == Constant.UNIT_1ST_DIFFERENCE)
            yFinal = Calc.firstDif(adfTem);
        else
            yFinal = Calc.secondDif(adfTem);

        // The dependent variable is the first difference of the chosen series, so the regression
        // tests that series for a unit root.
        adfTem = Calc.firstDif(yFinal);  //dependent variable
        // lagged level of the tested series
        Matrix x = Calc.lag(yFinal, 1);

        //Generate cons trend and quad variable.
        int end = (int)x.getRowCount();
        // All three columns are built with x's row count so they can be stacked with x row by row.
        Matrix cons = Helper.generateMatrixCons(end);
        Matrix trend = Helper.generateMatrixTrend(end);
        Matrix quad = Helper.generateMatrixQuad(end);

        // Pass i fills column i-1 of stationaryTable: 1 no deterministic terms, 2 adds a constant,
        // 3 adds a trend, 4 adds a quadratic term.
        for(int i = 1; i <= 4; i++ ) {
            if (i == 1) {
                adfEquation = x;
            } else if (i == 2) {
                adfEquation = Calc.stack(x, cons);
            } else if (i == 3) {
                adfEquation = Calc.stack(x, cons, trend);
            } else {
                adfEquation = Calc.stack(x, cons, trend, quad);
            }

            // A user-specified selection uses the maximum lag directly. AIC, SBC or HQC let
            // Calc.adflagsel search lags up to that maximum for this regressor set.
            if(params.getSelectionType() == Constant.SELECTION_USERSPECIFIED){
                optimumLag = params.getMaximumLag();
            }else {
                optimumLag = Calc.adflagsel(adfTem, adfEquation, params.getSelectionType(), params.getMaximumLag());
            }
            // The spec index i is passed twice, together with the row count and chosen lag. The
            // returned array is read in the order 1%, 5%, 10%.
            double[] crit = Calc.getAdfCrit(i, end, i, optimumLag, params.getCritValues());
            double c1 = crit[0];
            double c5 = crit[1];
            double c10 = crit[2];

            // rho is the coefficient that Adf reports for the equation, and adfStatistics is its
            // t-statistic.
            Adf adfOps = new Adf(adfTem, adfEquation, optimumLag);
            double rho = adfOps.getB();
            double adfStatistics = adfOps.getTstat();

            // stationaryTable is indexed [statistic][specification]: its six rows are lag, rho,
            // statistic and the 1%, 5% and 10% critical values.
            stationaryTable[0][i-1] = optimumLag;
            stationaryTable[1][i-1] = rho;
            stationaryTable[2][i-1] = adfStatistics;
            stationaryTable[3][i-1] = c1;
            stationaryTable[4][i-1] = c5;
            stationaryTable[5][i-1] = c10;
        }

        final List<String> stationaryColumns = new ArrayList<String>();
        stationaryColumns.add(context.getString(R.string.lags));
        stationaryColumns.add(context.getString(R.string.rho));
        stationaryColumns.add(context.getString(R.string.adf_stat));
        stationaryColumns.add(context.getString(R.string.crit_1));
        stationaryColumns.add(context.getString(R.string.crit_5));
        stationaryColumns.add(context.getString(R.string.crit_10));

        final List<String> stationaryRows = new ArrayList<String>();
        stationaryRows.add(context.getString(R.string.none));
        stationaryRows.add(context.getString(R.string.constant));
        stationaryRows.add(context.getString(R.string.trend));
        stationaryRows.add(context.getString(R.string.quad));

        // The entry under the stat label holds the column headings, in the same order as the
        // statistic rows of stationaryTable.
        table.put(context.getString(R.string.stat), stationaryColumns);
        // Each output row reads one column of stationaryTable, so the table is transposed here.
        // The lag (j == 0) is cast to int, so a lag of 3 shows as "3" and not as a formatted
        // double.
        for(int i = 0; i < stationaryRows.size();i++){
            List<String> row = new ArrayList<>();
            for(int j = 0; j < stationaryColumns.size();j++){
                if(j == 0)
                    row.add(String.valueOf((int)stationaryTable[j][i]));
                else
                    row.add(Helper.valueOf(stationaryTable[j][i]));
            }
            table.put(stationaryRows.get(i), row);
        }
        // The four specification rows and the heading entry become one simple output item.
        result.items.add(new OutputItem(table, Constant.OUTPUT_ITEM_SIMPLE));

        result.setHeaderInfo(getHeaderInfo(context));

        return result;
    }

    public int getOptimumLag() {
        return optimumLag;
    }

    public void setOptimumLag(int optimumLag) {
        this.optimumLag = optimumLag;
    }

    public TimeSeriesParams getParams() {
        return params;
    }

    /**
     * Uses the same three-way rootIn rule as getOutput, so the header always names the series that
     * was actually tested.
     */
    public String getHeaderInfo(Context context){
        String rootIn = "";
        if(params.getRootIn() == Constant.UNIT_LEVEL)
            rootIn = context.getString(R.string.level);
        else if (params.getRootIn() == Constant.UNIT_1ST_DIFFERENCE)
            rootIn = context.getString(R.string.first_difference);
        else
            rootIn = context.getString(R.string.second_difference);

        // AIC, SBC and HQC get an "optimum lag found by" line. The SBC branch uses the sic string.
        // Any other selection type is reported as a lag length chosen by the user.
        String selectionType = (params.getSelectionType() == Constant.SELECTION_AIC)?
                context.getString(R.string.optimum_lag_found_by) + " " + context.getString(R.string.aic):
                (params.getSelectionType() == Constant.SELECTION_SBC)?
                        context.getString(R.string.optimum_lag_found_by) + " " + context.getString(R.string.sic):
                        (params.getSelectionType() == Constant.SELECTION_HQC)?
                                context.getString(R.string.optimum_lag_found_by) + " " + context.getString(R.string.hqc) :
                                context.getString(R.string.laglength_choose_by_user);

        // Six newline-separated lines: test title, variable name, sample range, included
        // observations, root level and lag selection method.
        return context.getString(R.string.roottest_adf) +
                "\n" + context.getString(R.string.variable) + " : " +params.getVariable().getName() +
                "\n" + context.getString(R.string.sample_from) + " : " + Helper.valueOf(params.getSampleFrom())+" to "
                +Helper.valueOf(params.getSampleTo())+
                "\n" + context.getString(R.string.included_observations) + " : " + Helper.valueOf(params.getIncludedObservations()) +
                "\n" + context.getString(R.string.test_unit_root_in) + " : " + rootIn +
                "\n" + selectionType;
    }
}
