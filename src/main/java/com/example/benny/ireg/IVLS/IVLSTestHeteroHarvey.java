/*
 * Runs an auxiliary-regression test on a fitted ModelIVLS. The dependent series is SCLOG applied
 * to the residuals raised to the power 2.0, and it is regressed on a matrix built from auxList.
 * The result is an F statistic with its F probability, plus an nobs-scaled fit value with a
 * chi-square probability when that value is finite and positive. getOutput packs these into
 * localized string entries, and getHeaderInfo produces the descriptive heading.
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

public class IVLSTestHeteroHarvey extends ModelSingleEquation implements Serializable
{
    private String headerInfo;
    private Resources resources;
    private Matrix mY, mX, mInstruments;
    private UDF regressionOps;
    private ModelIVLS model;
    private ArrayList<Variable> auxList;

    /**
     * The model's parameters go to the base class. Its mY and mX back the UDF helper used for
     * every statistic.
     */
    public IVLSTestHeteroHarvey(ModelIVLS model, ArrayList<Variable> auxList, Resources resources) throws Exception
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
        // Auxiliary columns give the test's degrees of freedom. For example, 2 columns and 30
        // observations give FDIST 1 and 28, and CHIDIST 1.
        int ncoefAux = (int) mZ.getColumnCount();
        Matrix resid = model.getResid();
        Matrix residSquate = regressionOps.SCPOWEL(resid, 2.0);
        // The power-2.0 step runs first, and SCLOG is applied to its result. Reversing the order
        // would change the dependent series.
        Matrix logResidSquate = regressionOps.SCLOG(residSquate);
        double Fstat = regressionOps.SCOLS_F(logResidSquate, mZ);
        double FstatDist = regressionOps.FDIST(Fstat, ncoefAux - 1, nobs - ncoefAux);
        // nobs multiplies SCOLS_RSQUARE. For instance, 30 × 0.3 gives 9.0, which is reported under
        // the rSquared label.
        Double R2 = nobs * regressionOps.SCOLS_RSQUARE(logResidSquate, mZ), PrChiSq = null;
        // If the scaled value is not a finite positive number, no chi-square probability is
        // computed, and the numError text is reported for that entry.
        if (!Double.isInfinite(R2) && R2 > 0 && !Double.isNaN(R2))
            PrChiSq = regressionOps.CHIDIST(R2, ncoefAux - 1);
        values.put(resources.getString(R.string.fStatistic), Helper.valueOf(Fstat));
        values.put(resources.getString(R.string.fStatDist), Helper.valueOf(FstatDist));
        values.put(resources.getString(R.string.rSquared), Helper.valueOf(R2));
        values.put(resources.getString(R.string.probChiSquare), PrChiSq != null ? Helper.valueOf(PrChiSq) : resources.getString(R.string.numError));
        // The inner dictionary of four labelled results is placed under the one outer key from
        // R.string.value.
        output.put(resources.getString(R.string.value), values);
        return output;
    }

    @Override
    public String getHeaderInfo()
    {
        // Each call rebuilds the heading from resources, so text set through setHeaderInfo does
        // not survive the next call.
        headerInfo  = resources.getString(R.string.test_harvey);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + resources.getString(R.string.log_resid_square);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(auxList);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        // The observation count printed is the regressand's value array length.
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}
