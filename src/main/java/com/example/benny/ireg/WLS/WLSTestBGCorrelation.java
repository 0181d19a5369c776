/*
 * Runs a Breusch-Godfrey serial correlation test on a fitted ModelWLS. It regresses the unweighted
 * residuals of the weighted fit on the original regressors plus lagged residuals, then compares
 * that residual sum of squares with the model's own. The constructor only captures the model's
 * matrices, weight and lag count. getOutput does all the computation and returns an F statistic,
 * an n-scaled statistic and their p-values as strings under localized keys.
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

public class WLSTestBGCorrelation extends ModelSingleEquation implements Serializable {

    private Resources resources;
    private String headerInfo;

    private ModelWLS model;
    private int lag;
    private UDF udf;

    private Matrix mY, mX, weight;

    public WLSTestBGCorrelation(ModelWLS model, int lag, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;
        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        udf = new UDF(mY, mX);
        this.model = model;
        this.lag = lag;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        // n and k come from the fitted model's own counts, not from mY's row count.
        int n = model.getNobs(), k = model.getNcoef();
        Dictionary<String, Dictionary<String, String>> result = new Dictionary<>();
        Dictionary<String, String> valueDict = new Dictionary<>();
        // The restricted RSS is the original model's, against which the auxiliary fit is compared.
        double rssRestricted = model.getRss();
        // auxiliary regression of the residuals on the regressors and their own lags
        Matrix e = udf.SCWLS_RESID_unweight(mY, mX, weight);
        // h places the lagged residuals from SCLAGS alongside mX, and the auxiliary fit is
        // weighted with the same weight matrix.
        Matrix h = udf.SCSTACK(mX, udf.SCLAGS(e, lag));
        double rssUnrestricted = udf.SCWLS_RSS(e, h, weight);
        double sqSigma = rssUnrestricted / (n - lag - k);
        // Worked example with n 50, k 3, lag 2, restricted RSS 20 and unrestricted RSS 16: sqSigma
        // = 16 / 45 = 0.3556, and F = 4 / (2 * 0.3556) = 5.625, tested with 2 and 45 degrees of
        // freedom.
        double fStatistic = (rssRestricted - rssUnrestricted) / (lag * sqSigma);
        double fPV = udf.FDIST(fStatistic, lag, n - k - lag);
        // With the same numbers, 50 * (1 - 16 / 20) = 10, which is tested against the chi-square
        // distribution with lag degrees of freedom.
        Double rSquared = n * (1 - (rssUnrestricted / rssRestricted));
        // A value that is infinite, NaN or not positive gets no p-value, and the numError string
        // is shown instead.
        Double rSquaredPV = !rSquared.isInfinite() && rSquared > 0 && !rSquared.isNaN() ? udf.CHIDIST(rSquared, lag) : null;

        valueDict.put(resources.getString(R.string.fStatistic), Helper.valueOf(Double.valueOf(fStatistic)));
        valueDict.put(resources.getString(R.string.fStatDist), Helper.valueOf(Double.valueOf(fPV)));
        valueDict.put(resources.getString(R.string.rSquared), Helper.valueOf(rSquared));
        valueDict.put(resources.getString(R.string.probChiSquare), rSquaredPV != null ? Helper.valueOf(rSquaredPV) : resources.getString(R.string.numError));
        result.put(resources.getString(R.string.value), valueDict);
        return result;
    }

    @Override
    public String getHeaderInfo() {
        headerInfo = resources.getString(R.string.bg_serial_correlation);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + "RESID";
        headerInfo += "\n" + resources.getString(R.string.weight) + " : " + getParams().getFormula();
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        // The observation count shown is the length of the regressand's values, not the model's
        // NOBS.
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}
