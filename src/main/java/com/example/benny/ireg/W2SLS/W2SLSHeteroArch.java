/*
 * Tests a fitted weighted 2SLS model for ARCH-type effects by regressing its squared residuals on
 * lag of their own lagged values plus a constant. getOutput builds a new dictionary on each call.
 * It holds an F statistic with its F probability and an LM statistic with its chi-square
 * probability, each showing numError when that statistic is not finite and positive. getHeaderInfo
 * describes the same auxiliary regression from the lag field and the model's sample parameters.
 */
package com.example.benny.ireg.W2SLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

// -------------------------------------------------- //
// SHOO WARCH                                         //
// -------------------------------------------------- //

public class W2SLSHeteroArch extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private UDF udf;
    private String headerInfo;

    private ModelWeighted2SLS model;
    private int lag;

    public W2SLSHeteroArch(ModelWeighted2SLS model, int lag, Resources resources) {
        super(model.getParams(), resources);

        this.resources = resources;
        udf = new UDF();
        this.model = model;
        this.lag = lag;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        int nobs = model.getNobs();
	model.getNcoef();

        Matrix resid = model.getResid();
        Matrix residSquare = udf.SCPOWEL(resid, 2);
        Matrix constant = udf.SCONE(nobs);

	Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        Dictionary<String, String> tmp = new Dictionary<>();

	// h and x both go through SCUTF with the same lag, so the dependent column and the regressors
	// are handled alike, and the LM step below scales by nobs - lag to match.
	Matrix h = udf.SCUTF(residSquare, lag);
	// x places the SCLAGS columns of residSquare beside the constant, matching the header's list
	// of one constant plus lag lagged names.
	Matrix x = udf.SCUTF(udf.SCSTACK((udf.SCLAGS(residSquare, lag)),  constant), lag);
        Double f = udf.SCOLS_F(h, x);

        Double prob = null;
        if ((!Double.isInfinite(f)) && (f > 0) && (!Double.isNaN(f)))
            prob = udf.FDIST(f, lag, nobs - (2*lag + 1));

	// Example: nobs = 60, lag = 2 and R² = 0.1 give lm = 58 * 0.1 = 5.8, tested on lag degrees of
	// freedom.
	Double lm = (nobs - lag) * udf.SCOLS_RSQUARE(h, x);

	Double lm_sig = null;
        if ((!Double.isInfinite(lm)) && (lm > 0) && (!Double.isNaN(lm)))
            lm_sig = udf.CHIDIST(lm, lag);

        tmp.put(resources.getString(R.string.fStatistic), Helper.valueOf(f));
        tmp.put(resources.getString(R.string.fStatDist), (prob != null) ? Helper.valueOf(prob) : resources.getString(R.string.numError));
	tmp.put(resources.getString(R.string.lm_stat), Helper.valueOf(lm));
        tmp.put(resources.getString(R.string.probChiSquare), (lm_sig != null) ? Helper.valueOf(lm_sig) : resources.getString(R.string.numError));
        output.put(resources.getString(R.string.value), tmp);

        return output;
    }

    @Override
    public String getHeaderInfo() {
        List<String> varlist = new ArrayList<>();
        varlist.add(Constant.CONST_LABEL);
        // For lag = 2 the list reads the constant label, then W<resid_square>_1 and
        // W<resid_square>_2.
        for (int i = 1; i <= lag; i++)
            varlist.add("W" + resources.getString(R.string.resid_square) + "_" + String.valueOf(i));

        headerInfo = resources.getString(R.string.test_hetero_arch);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + "W" + resources.getString(R.string.resid_square);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(varlist);

        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        // The observation count is the full regressand length from the parameters, not nobs - lag.
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;

        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) { this.headerInfo = headerInfo; }

}
