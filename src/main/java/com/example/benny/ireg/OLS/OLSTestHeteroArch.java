/*
 * Runs an ARCH test on the model's residuals. The residuals are squared, cut by lag rows, and
 * regressed on their SCLAGS copies stacked with a column of ones. The F statistic of that
 * regression and n - lag times its R-squared are returned with their FDIST and CHIDIST values
 * under the value label. getHeaderInfo lists the auxiliary regressors.
 */
package com.example.benny.ireg.OLS;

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

public class OLSTestHeteroArch extends ModelSingleEquation implements Serializable
{
    private String headerInfo;
    private Resources resources;
    private int lag;
    private Matrix mY;
    private Matrix mX;
    private UDF udf;
    private ModelOLS model;

    public OLSTestHeteroArch(ModelOLS model, int lag, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;
        this.lag = lag;
        this.mY = model.getmY();
        this.mX = model.getmX();
        this.udf = new UDF(mY, mX);
        this.model = model;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        int n = model.getNobs();
        int k = model.getNcoef();

        Dictionary<String, Dictionary<String, String>> result = new Dictionary<>();

        Dictionary<String, String> mainValue = new Dictionary<>();

        Matrix r = udf.ISCR(mY, mX);
        Matrix e = udf.SCPOWEL(r, 2.0);

        // Both the dependent side and the stacked regressors are cut by the same lag so their row
        // counts match.
        Matrix newE = udf.SCUTF(e, lag);

        Matrix newX = udf.SCUTF(udf.SCSTACK(udf.SCLAGS(e, lag), udf.SCONE(n)), lag);

        double fStatistic = udf.SCOLS_F(newE, newX);
        // The degrees of freedom are lag and n - 2*lag - 1; for n = 100 and lag = 4 they are 4 and
        // 91.
        double fStatDist = udf.FDIST(fStatistic, lag, n - 2 * lag - 1);

        // For n = 100 and lag = 4 this is 96 times the R-squared, stored under the rSquared label;
        // a zero, negative, infinite or NaN value leaves the probability null and shows numError.
        Double chiSquare = (n - lag) * udf.SCOLS_RSQUARE(newE, newX);
        Double chiSquareProb = null;
        if(!Double.isInfinite(chiSquare) && chiSquare > 0 && !Double.isNaN(chiSquare))
            chiSquareProb = udf.CHIDIST(chiSquare, lag);

        mainValue.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStatistic));
        mainValue.put(resources.getString(R.string.fStatDist), Helper.valueOf(fStatDist));
        mainValue.put(resources.getString(R.string.rSquared), Helper.valueOf(chiSquare));
        mainValue.put(resources.getString(R.string.probChiSquare), (chiSquareProb != null) ? Helper.valueOf(chiSquareProb) : resources.getString(R.string.numError));

        result.put(resources.getString(R.string.value), mainValue);

        return result;
    }

    @Override
    public String getHeaderInfo() {
        List<String> listVar = new ArrayList<>();
        // The list holds the constant label followed by one residual-square label per lag,
        // numbered 1 through lag.
        listVar.add(Constant.CONST_LABEL);
        for(int i=1;i<=lag;i++)
            listVar.add(resources.getString(R.string.resid_square) + "_" + String.valueOf(i));

        // Rebuilt on every call, replacing any value given to setHeaderInfo.
        headerInfo = resources.getString(R.string.test_hetero_arch);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + resources.getString(R.string.resid_square);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(listVar);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String header) {
        this.headerInfo = header;
    }
}
