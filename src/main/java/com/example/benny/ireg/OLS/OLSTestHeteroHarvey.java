/*
 * Runs a Harvey-style heteroskedasticity check on a fitted OLS model. getOutput takes the ISCR
 * result for the model's mY and mX, passes it through SCPOWEL with power 2 and then SCLOG, and
 * regresses that series on the columns built from auxList. It reports an F statistic, n times
 * R-squared and their p-values. getHeaderInfo describes the same auxiliary regression in text. The
 * constructor captures the model's matrices and a UDF bound to them once.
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

public class OLSTestHeteroHarvey extends ModelSingleEquation implements Serializable {

    private Resources resources;
    private ModelOLS model;
    private UDF udf;
    private String headerInfo;
    private ArrayList<Variable> auxList;
    private Matrix mY, mX;

    public OLSTestHeteroHarvey (ModelOLS model,
                                ArrayList<Variable> auxList,
                               Resources resources) throws Exception{

        super(model.getParams(), resources);

        this.resources = resources;

        this.mY = model.getmY();
        this.mX = model.getmX();

        this.udf = new UDF(mY,mX);

        this.model = model;

        this.auxList = auxList;
    }

    @Override
    public String getHeaderInfo() {

        // The header is rebuilt on every call, so any text stored through setHeaderInfo is
        // overwritten the next time the header is requested.
        this.headerInfo = resources.getString(R.string.test_harvey);
        this.headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + resources.getString(R.string.log_resid_square); // DEPENDENT
        this.headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(this.auxList); // EXPLANATORY
        this.headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(this.getParams().getSampleFrom()) + " to " + Helper.valueOf(this.getParams().getSampleTo()); // SAMPLE
        this.headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + this.getParams().getRegressand().getValues().length; // INCLUDED


        return this.headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput (){

        int n = this.model.getNobs();

        Dictionary<String, Dictionary<String,String>> dictHetero = new Dictionary<>();
        Dictionary<String,String> stats = new Dictionary<>();

        // VALUE
        Matrix mXAux = Helper.buildMatrix(this.auxList);
        // m counts every column built from auxList, including the constant if it is in the list,
        // and both tests use m-1 slope terms; e.g. n = 50 and m = 3 give F(2, 47) and
        // chi-square(2).
        int m = (int) mXAux.getColumnCount();

        Matrix ISCR = udf.ISCR(this.mY,this.mX);
        Matrix logResidSquare = udf.SCLOG( udf.SCPOWEL(ISCR, 2) );

        double fStat = udf.SCOLS_F(logResidSquare, mXAux);
        double fProb = udf.FDIST(fStat, m-1, n-m);

        // The LM form is n times R-squared, e.g. n = 50 with R-squared 0.1 gives 5.0. It is boxed
        // as Double so the infinite and NaN checks below can be applied.
        Double rsquare = n * udf.SCOLS_RSQUARE(logResidSquare, mXAux);
        Double lmProb = null;

        // A zero, negative, infinite or NaN value skips CHIDIST and leaves lmProb null, so the
        // chi-square entry shows the numError text instead of a number.
        if (!rsquare.isInfinite() && rsquare>0 && !rsquare.isNaN()) {
            lmProb = udf.CHIDIST(rsquare, m - 1);
        }

        stats.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStat));
        stats.put(resources.getString(R.string.fStatDist), Helper.valueOf(fProb));
        stats.put(resources.getString(R.string.rSquared), Helper.valueOf(rsquare));
        stats.put(resources.getString(R.string.probChiSquare), lmProb!=null?Helper.valueOf(lmProb):resources.getString(R.string.numError));

        dictHetero.put(resources.getString(R.string.value), stats);

        return dictHetero;
    }
}
