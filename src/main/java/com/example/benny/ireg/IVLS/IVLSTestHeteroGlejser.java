/*
 * Applies the same auxiliary-regression scheme as the squared-residual test, but the dependent
 * series is SCABS of the fitted model's residuals. The auxiliary regressors come from auxList.
 * getOutput turns the F statistic, its F probability, the nobs-scaled fit value and its chi-square
 * probability into localized key/value strings. getHeaderInfo describes the setup using the same
 * auxList.
 */
package com.example.benny.ireg.IVLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.ujmp.core.Matrix;

public class IVLSTestHeteroGlejser extends ModelSingleEquation implements Serializable
{
    private String headerInfo;
    private Resources resources;
    private Matrix mY, mX, mInstruments;
    private UDF regressionOps;
    private ModelIVLS model;
    private ArrayList<Variable> auxList;

    /**
     * The model must already be fitted, because getOutput pulls its residuals and observation
     * count at call time. Only mY and mX feed the UDF helper.
     */
    public IVLSTestHeteroGlejser(ModelIVLS model, ArrayList<Variable> auxList, Resources resources) throws Exception
    {
        super(model.getParams(), resources);
        this.resources = resources;
        this.mY = model.getmY();
        this.mX = model.getmX();
        this.mInstruments = model.getmInstruments();
        this.regressionOps = new UDF(mY, mX);
        this.model = model;
        this.auxList = auxList;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput()
    {
        int nobs = model.getNobs();
        Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        Dictionary<String, String> values = new Dictionary<>();
        Matrix mZ = Helper.buildMatrix(auxList);
        // The degrees of freedom are derived from the number of auxiliary columns. With 4 columns
        // and 40 observations, FDIST receives 3 and 36.
        int ncoefAux = (int) mZ.getColumnCount();
        Matrix resid = model.getResid();
        Matrix absResid = regressionOps.SCABS(resid);
        double Fstat = regressionOps.SCOLS_F(absResid, mZ);
        double FstatDist = regressionOps.FDIST(Fstat, ncoefAux - 1, nobs - ncoefAux);
        // The scaled fit value is observations times SCOLS_RSQUARE. For example, 40 × 0.2 = 8.0 is
        // passed to CHIDIST with ncoefAux - 1 degrees of freedom.
        Double R2 = nobs * regressionOps.SCOLS_RSQUARE(absResid, mZ), PrChiSq = null;
        // This guard rejects infinite, NaN and non-positive values, which leaves PrChiSq null. The
        // numError string is then written in place of a probability.
        if (!Double.isInfinite(R2) && R2 > 0 && !Double.isNaN(R2))
            PrChiSq = regressionOps.CHIDIST(R2, ncoefAux - 1);
        values.put(resources.getString(R.string.fStatistic), Helper.valueOf(Fstat));
        values.put(resources.getString(R.string.fStatDist), Helper.valueOf(FstatDist));
        values.put(resources.getString(R.string.rSquared), Helper.valueOf(R2));
        values.put(resources.getString(R.string.probChiSquare), PrChiSq != null ? Helper.valueOf(PrChiSq) : resources.getString(R.string.numError));
        // The caller receives one outer entry whose inner dictionary holds the four labelled
        // strings.
        output.put(resources.getString(R.string.value), values);
        return output;
    }

    @Override
    public String getHeaderInfo()
    {
        // headerInfo is reassigned from scratch here, which discards anything stored through
        // setHeaderInfo.
        headerInfo  = resources.getString(R.string.test_glejser);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + resources.getString(R.string.abs_resid);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(auxList);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        // The count comes from the regressand's array length rather than the model's nobs.
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}
