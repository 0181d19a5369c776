/*
 * Runs a heteroskedasticity check on a fitted ModelIVLS. It raises the model's residuals to the
 * power 2.0 and passes them, with a matrix built from the auxList variables, to UDF helpers. The
 * result is an F statistic with its F probability and an nobs-scaled fit value with its chi-square
 * probability. getOutput returns these as strings keyed by localized labels, and getHeaderInfo
 * builds the matching description. Both methods read the model and auxList captured by the
 * constructor.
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

public class IVLSTestHeteroBPG extends ModelSingleEquation implements Serializable
{
    private String headerInfo;
    private Resources resources;
    private Matrix mY, mX, mInstruments;
    private UDF regressionOps;
    private ModelIVLS model;
    private ArrayList<Variable> auxList;

    /**
     * Reads parameters, matrices and residuals from an already fitted model. The UDF helper is
     * built over that model's mY and mX, while the auxiliary matrix later comes only from auxList.
     */
    public IVLSTestHeteroBPG(ModelIVLS model, ArrayList<Variable> auxList, Resources resources) throws Exception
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
        // The auxiliary column count sets both degrees-of-freedom pairs. With 3 columns and nobs
        // 50, FDIST gets 2 and 47, and CHIDIST gets 2.
        int ncoefAux = (int) mZ.getColumnCount();
        Matrix resid = model.getResid();
        Matrix residSquate = regressionOps.SCPOWEL(resid, 2.0);
        double Fstat = regressionOps.SCOLS_F(residSquate, mZ);
        double FstatDist = regressionOps.FDIST(Fstat, ncoefAux - 1, nobs - ncoefAux);
        // The value later stored under the rSquared label is nobs times what SCOLS_RSQUARE
        // returns. For example, 50 × 0.1 = 5.0, and CHIDIST evaluates that value.
        Double R2 = nobs * regressionOps.SCOLS_RSQUARE(residSquate, mZ), PrChiSq = null;
        // PrChiSq stays null when the scaled value is infinite, NaN, zero or negative. The output
        // then shows the numError text in place of a probability.
        if (!Double.isInfinite(R2) && R2 > 0 && !Double.isNaN(R2))
            PrChiSq = regressionOps.CHIDIST(R2, ncoefAux - 1);
        values.put(resources.getString(R.string.fStatistic), Helper.valueOf(Fstat));
        values.put(resources.getString(R.string.fStatDist), Helper.valueOf(FstatDist));
        values.put(resources.getString(R.string.rSquared), Helper.valueOf(R2));
        values.put(resources.getString(R.string.probChiSquare), PrChiSq != null ? Helper.valueOf(PrChiSq) : resources.getString(R.string.numError));
        // All four results sit in one inner dictionary under the single outer key taken from
        // R.string.value.
        output.put(resources.getString(R.string.value), values);
        return output;
    }

    @Override
    public String getHeaderInfo()
    {
        // The text is rebuilt from resources on every call, so a value passed to setHeaderInfo is
        // overwritten the next time this runs.
        headerInfo  = resources.getString(R.string.test_hetero_bpg);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + resources.getString(R.string.resid_square);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(auxList);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        // The observation count shown here is the length of the regressand's value array, not
        // model.getNobs().
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}
