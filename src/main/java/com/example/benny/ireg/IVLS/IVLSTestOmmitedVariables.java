/*
 * Runs an F test for adding variables to a fitted ModelIVLS. SCIV_RSS2 is evaluated twice with the
 * same instruments: once for mY on mX, and once for mY on mX with the includeList columns
 * appended. The two values are turned into an F statistic and its FDIST probability. getHeaderInfo
 * adds the test name and the added variable names after the base model's own header.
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

public class IVLSTestOmmitedVariables extends ModelSingleEquation implements Serializable
{
    private String headerInfo;
    private Resources resources;
    private Matrix mY, mX, mInstruments;
    private UDF regressionOps;
    private ModelIVLS model;
    private ArrayList<Variable> includeList;

    public IVLSTestOmmitedVariables(ModelIVLS model, ArrayList<Variable> includeList, Resources resources) throws Exception
    {
        super(model.getParams(), resources);
        this.resources = resources;
        this.mY = model.getmY();
        this.mX = model.getmX();
        this.mInstruments = model.getmInstruments();
        this.regressionOps = new UDF(mY, mX);
        this.model = model;
        this.includeList = includeList;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput()
    {
        Matrix mOmitedVariables = Helper.buildMatrix(includeList);
        // All counts come from the stored matrices rather than model getters. nobs is the mY row
        // count, ncoef the mX column count, and ncoefOmited the number of added columns.
        int nobs = (int) mY.getRowCount(), ncoef = (int) mX.getColumnCount(), ncoefOmited = (int) mOmitedVariables.getColumnCount();
        Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        Dictionary<String, String> values = new Dictionary<>();
        // The second call's regressor matrix has the added columns placed after mX by SCSTACK.
        // Both calls use the model's instrument matrix.
        double RrssSq = regressionOps.SCIV_RSS2(mY, mX, mInstruments),
                UrrssSq = regressionOps.SCIV_RSS2(mY, regressionOps.SCSTACK(mX, mOmitedVariables),
                mInstruments);
        // F is ((R − U)(n − k − q)) / (U·q). For R = 120, U = 100, n = 60, k = 3 and q = 2, this
        // gives 20 × 55 / 200 = 5.5, and FDIST receives 2 and 55. An empty includeList makes q
        // zero, and the double division then yields Infinity or NaN rather than an exception.
        double Fstat = ((RrssSq - UrrssSq) * (nobs - ncoef - ncoefOmited)) / (UrrssSq * ncoefOmited),
               FstatDist = regressionOps.FDIST(Fstat, ncoefOmited, nobs - ncoef - ncoefOmited);
        values.put(resources.getString(R.string.fStatistic), Helper.valueOf(Fstat));
        values.put(resources.getString(R.string.fStatDist), Helper.valueOf(FstatDist));
        output.put(resources.getString(R.string.value), values);
        return output;
    }

    @Override
    public String getHeaderInfo()
    {
        // The base model's header comes first, so this text extends the description of the fitted
        // model.
        headerInfo  = model.getHeaderInfo();
        headerInfo += "\n" + resources.getString(R.string.test_inclussion);
        headerInfo += "\n" + resources.getString(R.string.included_variable) + " : " + Helper.getStringSelectedVariables(includeList);
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}
