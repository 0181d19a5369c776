/*
 * Runs a Chow forecast test on an instrumental-variables fit by cutting the last nfor rows off Y,
 * X and the instruments, refitting, and comparing that RSS with the full-sample RSS in an F
 * statistic. The constructor stores the model's matrices and the split point; getOutput computes
 * the statistic and its p-value, and getHeaderInfo names the predicted range of IDs.
 */
package com.example.benny.ireg.IVLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class IVLSTestForecast extends ModelSingleEquation implements Serializable {

    private Resources resources;

    private Matrix mY;
    private Matrix mX;
    private Matrix mInstruments;
    private UDF udf;
    private ModelIVLS model;
    private String headerInfo;
    private int firstSample;

    public IVLSTestForecast(ModelIVLS model, int firstSample, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;

        this.mY = model.getmY();
        this.mX = model.getmX();
        this.mInstruments = model.getmInstruments();
        udf = new UDF(mY, mX);

        this.model = model;
        this.firstSample = firstSample;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        Dictionary<String, String> dicValue = new Dictionary<>();

        int nobs = (int) mY.getRowCount();
        // Example: nobs = 50 and firstSample = 40 leave nfor = 10 rows to predict.
        int nfor = nobs - firstSample;
        int k = (int) mX.getColumnCount();

        double rssA = model.getRss();
        double lnAicA = -0.5 * nfor * (Math.log(2 * Math.PI) + Math.log(rssA / nobs));

        // Y, X and the instruments are all cut with the same nfor, so their rows stay aligned.
        Matrix dep1 = udf.SCUTL(mY, nfor);
        Matrix indep1 = udf.SCUTL(mX, nfor);
        Matrix instruments = udf.SCUTL(mInstruments, nfor);

        double rssB = udf.SCIV_RSS(dep1, indep1, instruments);
        double lnAicB = -0.5 * firstSample * (Math.log(2 * Math.PI) + Math.log(rssB / firstSample));

        // Example: rssA = 12, rssB = 8, firstSample = 40, k = 4 and nfor = 10 give (4 × 36) / (8 ×
        // 10) = 1.8, tested with 10 and 36 degrees of freedom.
        double diff = (rssA - rssB) * (firstSample - k) / (rssB * nfor);
        Double statF = null, prStatF = null;
        // A zero, negative or non-finite value leaves both statF and prStatF null.
        if (diff > 0 && !Double.isInfinite(diff) && !Double.isNaN(diff)) {
            statF = diff;
            prStatF = udf.FDIST(diff, nfor, firstSample - k);

        }

        // When there is no p-value, the statistic shows the literal "#NUM!" rather than the
        // numError resource text used in the other tests.
        dicValue.put(resources.getString(R.string.fStatistic), prStatF != null ? Helper.valueOf(statF) : "#NUM!");
        dicValue.put(resources.getString(R.string.fStatDist), Helper.valueOf(prStatF));

        output.put(resources.getString(R.string.value), dicValue);

        return output;
    }

    @Override
    public String getHeaderInfo() {

        String[] tsID = getParams().getTimeSeriesID();
        String info = resources.getString(R.string.test_chow_forecast);
        info += "\n" + resources.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName();
        info += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(getParams().getRegressors());
        // firstSample and sampleTo - 1 must be valid indexes into the time-series IDs, or this
        // line throws.
        info += "\n" + resources.getString(R.string.prediction_for_obs) + " " + tsID[firstSample] + " to " + tsID[getParams().getSampleTo() - 1];

        return info;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}
