/*
 * Runs an ARCH test for heteroskedasticity by regressing the model's squared residuals on lag
 * lagged copies of themselves plus a constant. getOutput builds the aligned response and regressor
 * matrices, then reports that regression's F statistic and the n·R² statistic with chi-square and
 * F p-values. getHeaderInfo lists the constant and lagged squared-residual regressors.
 */
package com.example.benny.ireg.IVLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class IVLSTestHeteroArch extends ModelSingleEquation implements Serializable {

    private Resources resources;

    private Matrix mY;
    private Matrix mX;
    private Matrix mInstruments;
    private UDF udf;
    private ModelIVLS model;
    private String headerInfo;
    private int lag;
    private ArrayList<Variable> instruments;

    public IVLSTestHeteroArch(ModelIVLS model, int lag, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;

        this.mY = model.getmY();
        this.mX = model.getmX();
        this.mInstruments = model.getmInstruments();
        udf = new UDF(mY, mX);

        this.model = model;
        this.lag = lag;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        int nobs = model.getNobs();
        int k = model.getNcoef();

        Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        Dictionary<String, String> dicValue = new Dictionary<>();


        Matrix resids1 = model.getResid();
        // The residuals are raised to the power 2.0, and these values serve as both the response
        // and the source of the lags.
        Matrix resids2 = udf.SCPOWEL(resids1, 2.0);

        // The same SCUTF cut by lag is applied to y and to the lagged x, keeping them row-aligned
        // once the rows without full lags are set aside.
        Matrix y = udf.SCUTF(resids2, lag);
        Matrix x = udf.SCLAGS(resids2, lag);
        // The ones column adds the constant, so x ends with lag + 1 columns.
        x = udf.SCSTACK(x, udf.SCONE(nobs));
        x = udf.SCUTF(x, lag);

        double statF = udf.SCOLS_F(y, x);
        // The denominator degrees of freedom equal nobs - lag rows less lag + 1 coefficients. For
        // example, nobs = 100 and lag = 4 give 91.
        double prStatF = udf.FDIST(statF, lag, nobs - 2 * lag - 1);

        // This is (rows used) × R². Example: 96 × 0.05 = 4.8, tested against chi-square with lag
        // degrees of freedom, and stored under the rSquared label.
        Double diff = (nobs - lag) * udf.SCOLS_RSQUARE(y, x);
        Double prWald = (!Double.isInfinite(diff) && diff > 0 && !Double.isNaN(diff)) ? udf.CHIDIST(diff, lag) : null;

        // Unlike the chi-square value, the F p-value is computed without a finiteness check.
        dicValue.put(resources.getString(R.string.fStatistic), Helper.valueOf(Double.valueOf(statF)));
        dicValue.put(resources.getString(R.string.fStatDist), Helper.valueOf(Double.valueOf(prStatF)));
        dicValue.put(resources.getString(R.string.rSquared), Helper.valueOf(diff));
        dicValue.put(resources.getString(R.string.probChiSquare), prWald != null ? Helper.valueOf(prWald) : resources.getString(R.string.numError));

        output.put(resources.getString(R.string.value), dicValue);

        return output;
    }

    @Override
    public String getHeaderInfo() {
        List<String> indepVar = new ArrayList<>();
        indepVar.add(Constant.CONST_LABEL);
        // Example: lag = 2 gives the constant followed by the squared-residual label with "_1" and
        // with "_2".
        for (int i = 1; i <= lag; i++) {
            indepVar.add(resources.getString(R.string.resid_square) + "_" + String.valueOf(i));
        }

        headerInfo = resources.getString(R.string.test_hetero_arch);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + resources.getString(R.string.resid_square);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(indepVar);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom())
                + " to " + Helper.valueOf(getParams().getSampleTo());
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}
