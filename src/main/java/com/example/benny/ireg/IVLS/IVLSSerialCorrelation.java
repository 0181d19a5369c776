/*
 * Runs a serial-correlation test on a fitted ModelIVLS. The model's residuals are regressed on
 * SCOLS_P(X, Z) stacked with lag lagged residual columns, and the observation count times that
 * regression's R² is referred to CHIDIST with lag degrees of freedom. Matrices and the model are
 * captured at construction. getOutput and getHeaderInfo each work independently from that captured
 * state, so they can be called in either order.
 */
package com.example.benny.ireg.IVLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.List;

import org.ujmp.core.Matrix;

public class IVLSSerialCorrelation extends ModelSingleEquation implements Serializable
{
    private String headerInfo;
    private Resources resources;
    private Matrix mY, mX, mInstruments;
    private UDF regressionOps;
    private ModelIVLS model;
    private int lag;

    /**
     * The superclass receives the model's params, and the matrices are taken straight from the
     * model rather than rebuilt.
     */
    public IVLSSerialCorrelation(ModelIVLS model, int lag, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources  = resources;
        this.mY         = model.getmY();
        this.mX         = model.getmX();
        this.mInstruments = model.getmInstruments();
        this.regressionOps  = new UDF(mY, mX);
        this.model          = model;
        this.lag            = lag;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        int numsObs    = model.getNobs();
        int numsCoef   = model.getNcoef();
        Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        Dictionary<String, String> data = new Dictionary<>();

        Matrix mResid = model.getResid();
        // Stacks the SCOLS_P result for X and the instruments with SCLAGS of the residuals, one
        // block per lag up to lag.
        Matrix laggedX = regressionOps.SCSTACK(regressionOps.SCOLS_P(mX, mInstruments), regressionOps.SCLAGS(mResid, lag));

        // For example, 50 observations and an auxiliary R² of 0.1 give a statistic of 5, tested
        // with lag degrees of freedom.
        Double stat = numsObs * regressionOps.SCOLS_RSQUARE(mResid, laggedX);
        // CHIDIST is called only for a finite, positive, non-NaN statistic; otherwise the
        // probability is null and the numError resource text is shown.
        Double prob = !Double.isInfinite(stat) && stat > 0 && !Double.isNaN(stat)
                ? regressionOps.CHIDIST(stat, lag) : null;

        data.put(resources.getString(R.string.rSquared), Helper.valueOf(stat));
        data.put(resources.getString(R.string.probChiSquare), prob != null ? Helper.valueOf(prob) : resources.getString(R.string.numError));

        output.put(resources.getString(R.string.value), data);

        return output;
    }

    @Override
    public String getHeaderInfo() {
        List<String> exVariables = Helper.getSelectedVariables(getParams().getRegressors());
        // Appends one name per lag; with lag 2 the list gains resid_1 and resid_2, using the
        // localized resid label.
        for (int i = 1; i <= lag; i++) {
            exVariables.add(resources.getString(R.string.resid) + "_" + String.valueOf(i));
        }

        headerInfo = resources.getString(R.string.bg_serial_correlation);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " +  resources.getString(R.string.resid);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " +  Helper.arrayToString(exVariables);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " +  Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        // Counts the length of the regressand's full values array.
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " +  getParams().getRegressand().getValues().length;

        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}
