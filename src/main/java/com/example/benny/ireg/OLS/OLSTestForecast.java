/*
 * Runs a forecast test: the model's full-sample fit is compared with a fit on the matrices that
 * SCUTL returns for n2, and the F statistic with its FDIST value is returned under the value
 * label. getHeaderInfo names the dependent variable, regressors and the predicted observation
 * range.
 */
package com.example.benny.ireg.OLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class OLSTestForecast extends ModelSingleEquation implements Serializable
{
    private String headerInfo;
    private Resources resources;
    private Matrix mY;
    private Matrix mX;
    private UDF udf;
    private ModelOLS model;
    private int firstSample;

    public OLSTestForecast(ModelOLS model, int firstSample, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;
        this.mY = model.getmY();
        this.mX = model.getmX();
        this.udf = new UDF(mY, mX);
        this.model = model;
        this.firstSample = firstSample;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        Dictionary<String, Dictionary<String, String>> result = new Dictionary<>();

        Dictionary<String, String> mainValue = new Dictionary<>();

        int n = (int) mY.getRowCount();

        // n2 is the count of observations from firstSample on; for n = 50 and firstSample = 40 it
        // is 10.
        int n2 = n - firstSample;
        int p = (int) mX.getColumnCount();

        double SSR1 = udf.SCOLS_RSS(mY, mX);
        double logLoglikelihood1 = -0.5 * n * (1.83787706640936 + Math.log((SSR1 / n)));

        double SSR2 = udf.SCOLS_RSS(udf.SCUTL(mY, n2) , udf.SCUTL(mX, n2));
        double logLoglikelihood2 = -0.5 * n2 * (1.83787706640936 + Math.log((SSR2 / firstSample)));

        // With n2 = 10, firstSample = 40 and p = 3, F has 10 and 37 degrees of freedom, matching
        // the FDIST call; when SSR2 is 0 the ratio is infinite or NaN, and that value goes to
        // FDIST and to the output.
        double fStatistic = ((SSR1 - SSR2) * (firstSample - p)) / (SSR2 * n2);
        double fStatDist = udf.FDIST(fStatistic, n2, firstSample - p);

        mainValue.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStatistic));
        mainValue.put(resources.getString(R.string.fStatDist), Helper.valueOf(fStatDist));

        result.put(resources.getString(R.string.value), mainValue);

        return result;
    }

    @Override
    public String getHeaderInfo() {
        // Builds a new header on each call and leaves the headerInfo field unchanged.
        String[] timeSeriesID = getParams().getTimeSeriesID();
        String header = resources.getString(R.string.test_chow_forecast);
        header += "\n" + resources.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName();
        header += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(getParams().getRegressors());
        // firstSample and getSampleTo() - 1 index timeSeriesID, so both must lie inside it;
        // sampleTo is treated as one past the last observation.
        header += "\n" + resources.getString(R.string.prediction_for_obs) + " " + timeSeriesID[firstSample] + " to " + timeSeriesID[getParams().getSampleTo() - 1];
        return header;
    }

    @Override
    public void setHeaderInfo(String header) {
        this.headerInfo = header;
    }
}
