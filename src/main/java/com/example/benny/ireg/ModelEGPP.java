/*
 * Runs the residual-based Phillips-Perron test under three deterministic specifications and turns
 * the results into a display table. The constructor builds the regressand and regressor matrices
 * once from the params. For each specification a = 1..3, getOutput regresses y on the regressors
 * plus deterministic terms and regresses the differenced residual on its lag. It then picks a
 * bandwidth and looks up critical values, filling one column of a 5x3 grid. Each grid column
 * becomes one labelled list, and getHeaderInfo(Context) supplies the descriptive text above it.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.StationaryParams;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Calc;
import com.example.benny.ireg.Matrix.Ols;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class ModelEGPP extends BaseModel implements Serializable {
    /**
     * Changed only through setOptimumLag; getOutput neither reads nor writes it.
     */
    private int optimumLag;
    private Dictionary<String,String> summary;
    private String foundBy = "";
    private StationaryParams params;
    private UDF udf;
    private Matrix variableX;
    private Matrix variableY;
    private Context context;

    /**
     * Phillips-Perron test on the residuals of the cointegrating regression
     * */
    public ModelEGPP(StationaryParams params) {
        this.params = params;
        this.udf = new UDF();

        // set the value
        variableY = Helper.buildMatrix(params.getRegressand());
        // Built once here and reused by every getOutput call; getOutput clones y but reads
        // variableX directly.
        variableX = Helper.buildMatrix(params.getRegressors());
        this.context = context;
    }


    public TemplateOutput getOutput(Context c) {
        TemplateOutput output = new TemplateOutput();
        output.setHeaderInfo(getHeaderInfo());
        UDF udf = new UDF();
        // Rows hold the PP statistic, the 1%, 5% and 10% critical values and the bandwidth;
        // columns hold the specifications a = 1, 2, 3.
        double result[][] = new double[5][3];

        Matrix tmpX = variableX;
        int T = (int) tmpX.getRowCount();
        // K counts only the user's regressors, not the deterministic terms, and is what the
        // critical-value lookup receives.
        int K = (int) tmpX.getColumnCount();
        Matrix y = variableY.clone();
        // Created once at full length, which is why T is reset to the full row count at the top of
        // each pass.
        Matrix minus_unity = Helper.generateMatrixCons(T);
        Matrix minus_trend = Helper.generateMatrixTrend(T);
        Matrix minus_trend2 = Helper.generateMatrixQuad(T);

        for (int a = 1; a <= 3; a++) {
            // every specification starts from the full sample; T is cut by one below
            T = (int) tmpX.getRowCount();
            Matrix x;

            // Specification a adds the constant (a = 1), then the trend (a = 2), then the
            // quadratic term (a = 3); column a - 1 is later shown under the matching constant,
            // trend or quad label.
            if (a == 1) x = udf.SCSTACK(tmpX, minus_unity);
            else if (a == 2) x = udf.SCSTACK(tmpX, minus_unity, minus_trend);
            else  x = udf.SCSTACK(tmpX, minus_unity, minus_trend, minus_trend2);

            // OLS regression
            Ols ols = new Ols(y, x);

            // residual
            Matrix resid = ols.getResid();

            // y_t
            Matrix res1 = udf.SCGETROWS(resid, 2, T);

            // T drops by one before the lag slice, so res2 ends one row earlier than res1; this
            // reduced T also feeds the lag rule and the critical-value lookup.
            T--;

            // y_t-1
            Matrix res2 = udf.SCGETROWS(resid, 1, T);

            // y_t - y_t-1
            Matrix res0 = res1.minus(res2);
            // The differenced residual is regressed on its lag alone; ols_dfp goes to getPPValue,
            // and its residuals drive automatic bandwidth selection.
            Ols ols_dfp = new Ols(res0, res2);
            Matrix dfp_resid = ols_dfp.getResid();
            Helper.get1DArray(dfp_resid);
            double autolag;
            // fixedAt is kept only for the user-specified method; any other method overwrites it
            // on every pass.
            double bandwidth = params.getFixedAt();
            if (params.getBandwidthMethod() != Constant.CHOICE_BANDWIDTH_USER_SPECIFIED) {
                // With T = 99 this is round(12 × 0.99^0.25) = round(11.97) = 12.
                autolag = Math.round(12 * Math.pow(T / 100.0, 1 / 4.0));
                bandwidth = udf.SCAUTOMATIC_LAG(dfp_resid, params.getBandwidthMethod(), params.getKernel());
            }

            // get the crit values
            double[] crit = Calc.getCritValues(a, T, K, params.getCritValues());
            double crit1 = crit[0];
            double crit5 = crit[1];
            double crit10 = crit[2];

            // pp stat
            double Z = udf.getPPValue(ols_dfp, params.getKernel(), params.getBandwidthMethod(), bandwidth);

            result[0][a - 1] = Z;
            result[1][a - 1] = crit1;
            result[2][a - 1] = crit5;
            result[3][a - 1] = crit10;
            result[4][a - 1] = bandwidth;
        }

        // This order must match rows 0..4 of result, because row j is read for label j below.
        List<String> statList = new ArrayList<>();
        statList.add(c.getString(R.string.pp_stat));
        statList.add(c.getString(R.string.crit_1));
        statList.add(c.getString(R.string.crit_5));
        statList.add(c.getString(R.string.crit_10));
        statList.add(c.getString(R.string.lags));

        List<String> criLis = new ArrayList<>();
        criLis.add(c.getString(R.string.constant));
        criLis.add(c.getString(R.string.trend));
        criLis.add(c.getString(R.string.quad));

        Dictionary<String, List<String>> items = new Dictionary<>();
        items.put(c.getString(R.string.stat),statList);
        // The last row, the bandwidth, is cast to int, which truncates: a bandwidth of 4.7 shows
        // as 4. The other rows are formatted by Helper.valueOf.
        for (int i = 0; i < criLis.size(); i++) {
            List<String> table = new ArrayList<>();
            for (int j = 0; j < statList.size(); j++) {
                if (j==statList.size()-1){
                    table.add(String.valueOf((int)result[j][i]));
                }else{
                    table.add(Helper.valueOf(result[j][i]));
                }

            }
            items.put(criLis.get(i),table);
        }

        // The header set here with the Context replaces the one set at the top of the method.
        output.items.add(new OutputItem(items, Constant.OUTPUT_ITEM_SIMPLE));        output.setHeaderInfo(getHeaderInfo(c));
        return output;
    }

    public int getOptimumLag() {
        return optimumLag;
    }

    public void setOptimumLag(int optimumLag) {
        this.optimumLag = optimumLag;
    }

    public StationaryParams getParams() {
        return params;
    }

    /**
     * Any bandwidth code other than Andrews, Newey-West or observation-dependent is shown as
     * user-specified with fixedAt appended. Any kernel other than Bartlett or Parzen is shown as
     * quadratic spectral.
     */
    public String getHeaderInfo(Context c) {
        String bandwidth = "";
        if(params.getBandwidthMethod()==Constant.CHOICE_BANDWIDTH_ANDREWS){
            bandwidth = c.getString(R.string.andrews);
        }else if(params.getBandwidthMethod()==Constant.CHOICE_BANDWIDTH_NEWEY){
            bandwidth = c.getString(R.string.newey_west);
        }else if(params.getBandwidthMethod()==Constant.CHOICE_BANDWIDTH_OBS){
            bandwidth = c.getString(R.string.obs_dependent);
        }else{
            bandwidth = c.getString(R.string.user_specified)+" ("+params.getFixedAt()+")";
        }

        String kernel = "";
        if(params.getKernel()==Constant.KERNEL_BARLETT){
            kernel = c.getString(R.string.bartlett);
        }else if(params.getKernel()==Constant.KERNEL_PARZEN){
            kernel = c.getString(R.string.parzen);
        }else{
            kernel = c.getString(R.string.quadratic_spectral);
        }

        // The lines are joined with "\n" and have no trailing newline.
        StringBuilder headerInfo = new StringBuilder();
        headerInfo.append(c.getString(R.string.phillips_perron));
        headerInfo.append("\n");
        headerInfo.append(c.getString(R.string.dependent_variable) + " : " + params.getRegressand().getName());
        headerInfo.append("\n");
        headerInfo.append(c.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(params.getRegressors()));
        headerInfo.append("\n");
        headerInfo.append(c.getString(R.string.kernel) + " : " + kernel);
        headerInfo.append("\n");
        headerInfo.append(c.getString(R.string.bandwidth_method) + " : " + bandwidth);
        headerInfo.append("\n");
        headerInfo.append(c.getString(R.string.sample_from) + " : " + Helper.valueOf(params.getSampleFrom()) + " to " + Helper.valueOf(params.getSampleTo()));
        headerInfo.append("\n");
        headerInfo.append(c.getString(R.string.included_observations) + " : " + Helper.valueOf(params.getIncludedObservations()));
        return headerInfo.toString();
    }

}
