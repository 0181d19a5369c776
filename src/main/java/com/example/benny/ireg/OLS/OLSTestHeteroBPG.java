/*
 * Runs a heteroskedasticity test where the residuals from ISCR(mY, mX) are squared and regressed
 * on the matrix built from auxList. The F statistic of that regression and n times its R-squared
 * are returned with their FDIST and CHIDIST values under the value label. getHeaderInfo describes
 * that auxiliary regression.
 */
package com.example.benny.ireg.OLS;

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

public class OLSTestHeteroBPG extends ModelSingleEquation implements Serializable
{
    private Resources resources;
    private String headerInfo;
    private ArrayList<Variable> auxList;
    private Matrix mY;
    private Matrix mX;
    private UDF udf;
    private ModelOLS model;

    /**
     * auxList supplies the auxiliary regressors, while mY and mX come from the fitted model and
     * feed the residuals.
     */
    public OLSTestHeteroBPG(ModelOLS model, ArrayList<Variable> auxList, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;
        this.auxList = auxList;
        this.mY = model.getmY();
        this.mX = model.getmX();
        this.udf = new UDF(mY, mX);
        this.model = model;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        int n = model.getNobs();
        
        Dictionary<String, Dictionary<String, String>> result = new Dictionary<>();
        
        Dictionary<String, String> mainValue = new Dictionary<>();

        Matrix X = Helper.buildMatrix(auxList);
        // k counts every column of the auxiliary matrix, so the degrees of freedom are k - 1 and n
        // - k; for n = 60 and k = 3 they are 2 and 57.
        int k = (int) X.getColumnCount();

        Matrix r = udf.ISCR(mY, mX);
        Matrix e = udf.SCPOWEL(r, 2.0);
        double fStatistic = udf.SCOLS_F(e, X);
        double fStatDist = udf.FDIST(fStatistic, k - 1, n - k);
        // For n = 60 and an R-squared of 0.1 this is 6.0, tested with k - 1 = 2 degrees of freedom
        // and stored under the rSquared label.
        Double chiSquare = n * udf.SCOLS_RSQUARE(e, X);
        Double chiSquareProb = null;
        // A zero, negative, infinite or NaN value leaves the probability null, shown as the
        // numError text.
        if(!Double.isInfinite(chiSquare) && chiSquare > 0 && !Double.isNaN(chiSquare))
            chiSquareProb = udf.CHIDIST(chiSquare, k - 1);


        mainValue.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStatistic));
        mainValue.put(resources.getString(R.string.fStatDist), Helper.valueOf(fStatDist));
        mainValue.put(resources.getString(R.string.rSquared), Helper.valueOf(chiSquare));
        mainValue.put(resources.getString(R.string.probChiSquare), (chiSquareProb != null) ? Helper.valueOf(chiSquareProb) : resources.getString(R.string.numError));

        result.put(resources.getString(R.string.value), mainValue);

        return result;
    }

    @Override
    public String getHeaderInfo() {
        // Rebuilt on every call, replacing any value given to setHeaderInfo.
        headerInfo = resources.getString(R.string.test_hetero_bpg);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + resources.getString(R.string.resid_square);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(auxList);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String header) {
        this.headerInfo = header;
    }
}
