/*
 * Compares a weighted least squares fit on the full sample with a fit on the observations before
 * firstSample, and turns the two weighted residual sums of squares into an F statistic with a
 * p-value. The constructor records the model's matrices and firstSample, and getHeaderInfo names
 * the predicted range of observations.
 */
package com.example.benny.ireg.WLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class WLSTestForecast extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private UDF matrixOps;
    private ModelWLS model;
    private Matrix mY, mX, weight;
    private int firstSample;
    private String headerInfo;

    public WLSTestForecast(ModelWLS model, int firstSample, Resources resources) throws Exception {
        super(model.getParams(),resources);
        this.resources = resources;

        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        matrixOps = new UDF(mY,mX);
        this.model = model;

        this.firstSample = firstSample;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        Dictionary<String, Dictionary<String, String>> V_out = new Dictionary<>();
        Dictionary<String,String> Vo_out = new Dictionary<>();


        int T_tot = (int) mY.getRowCount();
        // T0 counts the observations from firstSample onward; with 50 rows and firstSample = 40,
        // it is 10.
        int T0 = T_tot - firstSample;
        int K = (int) mX.getColumnCount();

        // full sample
        double SCWLS_star = matrixOps.SCWLS_RSS(mY,mX,weight);

        // first firstSample observations only
        Matrix mY2 = matrixOps.SCUTL(mY,T0);
        // The regressand and regressors are cut with the same T0, so their rows stay aligned.
        Matrix mX2 = matrixOps.SCUTL(mX,T0);
        double SCWLS = matrixOps.SCWLS_RSS(mY2,mX2,weight);

        // F is ((SCWLS_star - SCWLS)/T0) / (SCWLS/(firstSample - K)); with firstSample = 40 and K
        // = 3, the denominator has 37 degrees of freedom and the p-value comes from F(10, 37).
        Double F_stat = (SCWLS_star-SCWLS)*(firstSample-K)/(SCWLS*T0);
        Double p_F = matrixOps.FDIST(F_stat, T0, firstSample - K);

        Vo_out.put(resources.getString(R.string.fStatistic), Helper.valueOf(F_stat));
        Vo_out.put(resources.getString(R.string.fStatDist), Helper.valueOf(p_F));
        V_out.put(resources.getString(R.string.value),Vo_out);


        return V_out;
    }

    @Override
    public String getHeaderInfo() {
        String id[] = getParams().getTimeSeriesID();
        String info = resources.getString(R.string.test_chow_forecast);
        info += "\n" + resources.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName();
        info += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(getParams().getRegressors());
        // id is indexed at firstSample and at getSampleTo() - 1, so both must lie within the
        // time-series IDs.
        info += "\n" + resources.getString(R.string.prediction_for_obs)+" "+id[firstSample]+" to "+id[getParams().getSampleTo()-1];
        return info;
    }
    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}
