/*
 * Runs a serial-correlation test on the residuals of a fitted weighted two-stage model. getOutput
 * regresses the residuals twice: once on the instrumented regressors alone, and once on those
 * regressors stacked with lag columns built from the residuals. It forms an F statistic from the
 * two residual sums of squares, and an LM statistic from nobs times the R-squared of the larger
 * regression. Nothing is cached, so every call recomputes from the model, and the lag given to the
 * constructor sets the numerator degrees of freedom of both tests.
 */
package com.example.benny.ireg.W2SLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.List;

import org.ujmp.core.Matrix;

public class W2SLSSerialCorrelation extends ModelSingleEquation implements Serializable {
    private ModelWeighted2SLS model;
    private int lag;
    private UDF udf;
    private Resources resources;
    private String headerInfo;

    public W2SLSSerialCorrelation(ModelWeighted2SLS model, int lag, Resources resources) {
        super(model.getParams(), resources);
        this.resources = resources;
        udf = new UDF();
        this.model = model;
        this.lag = lag;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        Dictionary<String, Dictionary<String, String>> output;
        int nobs = model.getNobs();
        int ncoef = model.getNcoef();
        Matrix rsdt = model.getResid();

        Matrix wx = model.getWx();
        Matrix wz = model.getWz();

        output = new Dictionary<>();
        Dictionary<String, String> tbgout = new Dictionary<>();
        Matrix mResid = rsdt;

        Matrix wxHat = udf.SCXIV(wx, wz);
        Matrix wLags = udf.SCLAGS(rsdt, lag);
        Matrix wAux = udf.SCSTACK(wxHat, wLags);

        // Both sums are scaled by nobs, which cancels in the F ratio below because it divides
        // their difference by rss1.
        double rss1 = udf.SCOLS_RSS(mResid, wAux) * nobs;
        double rss0 = udf.SCOLS_RSS(mResid, udf.SCXIV(wx, wz)) * nobs;

        double tbg_diff_rss = rss0 - rss1;
        int tbg_dof = nobs - ncoef;
        //cal fstat
        double bgFstat = (tbg_diff_rss * (double)(tbg_dof - this.lag)) / (rss1 * (double)this.lag);
        double bgProbFstat = udf.FDIST(bgFstat, (double)this.lag, (double)(tbg_dof - this.lag));
        //cal chi-square
        Double bgChisq = nobs * udf.SCOLS_RSQUARE(mResid, wAux);
        Double bgProbChisq = null;
        if((!Double.isInfinite(bgChisq)) && bgChisq > 0.0 && !Double.isNaN(bgChisq)) {
            bgProbChisq = udf.CHIDIST(bgChisq, (double)this.lag);
        }

        tbgout.put(resources.getString(R.string.fStatistic), Helper.valueOf(bgFstat));
        tbgout.put(resources.getString(R.string.fStatDist), Helper.valueOf(bgProbFstat));
        tbgout.put(resources.getString(R.string.lm_stat), Helper.valueOf(bgChisq));
        tbgout.put(resources.getString(R.string.probChiSquare), bgProbChisq!=null?Helper.valueOf(bgProbChisq):resources.getString(R.string.numError));

        output.put(resources.getString(R.string.value), tbgout);
        return output;
    }

    @Override
    public String getHeaderInfo() {
        List vars = Helper.getSelectedVariables(this.getParams().getRegressors());
        // Appends one label per lag, such as resid_1 and resid_2 for lag 2, built from the resid
        // resource string, matching the lag columns in the auxiliary regression.
        for (int k=1; k<=this.lag; k++) vars.add(resources.getString(R.string.resid) + "_" + String.valueOf(k));
        headerInfo = resources.getString(R.string.bg_serial_correlation);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + resources.getString(R.string.resid);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(vars);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(this.getParams().getSampleFrom()) + " to " + Helper.valueOf(this.getParams().getSampleTo());
        // The observation count shown is the length of the regressand's values, not the model's
        // nobs.
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + this.getParams().getRegressand().getValues().length;
        return headerInfo;
    }
    @Override
    public void setHeaderInfo(String headerInfo) { this.headerInfo = headerInfo; }
}
