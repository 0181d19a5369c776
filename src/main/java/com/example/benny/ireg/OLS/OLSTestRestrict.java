/*
 * Runs an F test of coefficient restrictions on a fitted OLS model. SCOLS_Restrict_RSS refits mY
 * on mX under the restriction strings together with the regressor labels, and SCOLS_RSS refits
 * without them. The two sums give an F statistic and its p-value. Unlike the other tests, no
 * likelihood-ratio entry is produced, so the result holds only two entries.
 */
package com.example.benny.ireg.OLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class OLSTestRestrict extends ModelSingleEquation implements Serializable {

    private Resources resources;
    private ModelOLS model;
    private UDF udf;
    private String headerInfo;
    /**
     * Each string counts as one restriction, so the list's size is q in the F statistic.
     */
    private ArrayList<String> restrictList;
    private Matrix mY, mX;

    public OLSTestRestrict (ModelOLS model,
                             ArrayList<String> restrictList,
                             Resources resources) throws Exception{

        super(model.getParams(), resources);

        this.resources = resources;

        this.mY = model.getmY();
        this.mX = model.getmX();

        this.udf = new UDF(mY,mX);

        this.model = model;

        this.restrictList = restrictList;
    }

    @Override
    public String getHeaderInfo() {

        this.headerInfo = resources.getString(R.string.test_restrict);
        this.headerInfo += "\n" + resources.getString(R.string.coefficient_restrictions) + " : " + Helper.arrayToString(this.restrictList);
        this.headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(this.getParams().getSampleFrom()) + " to " + Helper.valueOf(this.getParams().getSampleTo()); // SAMPLE
        this.headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + this.getParams().getRegressand().getValues().length; // INCLUDES

        return this.headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput (){

        Dictionary<String, Dictionary<String,String>> dictHetero = new Dictionary<>();
        Dictionary<String,String> stats = new Dictionary<>();


        List<String> listVar = Helper.getSelectedVariables(this.getParams().getRegressors());
        // The labels are handed over as an array, in the order in which getSelectedVariables
        // returns the model's regressors.
        String[] variableLabels = listVar.toArray(new String[listVar.size()]);

        double rss1 = udf.SCOLS_Restrict_RSS(this.mY, this.mX, variableLabels, this.restrictList);
        // The unrestricted RSS is recomputed here from mY and mX rather than taken from
        // model.getRss, as the other tests do.
        double rss = udf.SCOLS_RSS(this.mY, this.mX);


        int n = (int) this.mY.getRowCount();
        int k = (int) this.mX.getColumnCount();
        int q = this.restrictList.size() ;

        double fStat = ((rss1 - rss)*(n-k)) /  (rss*q); // q = # of restrictions , n-k is degree of freedom
        // e.g. n = 40, k = 4, q = 2 gives F = ((rss1 - rss)/2) / (rss/36), tested against F(2,
        // 36). Duplicate strings in restrictList still raise q.
        double fProb = udf.FDIST(fStat, q, n-k);



        stats.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStat));
        stats.put(resources.getString(R.string.fStatDist), Helper.valueOf(fProb));

        dictHetero.put(resources.getString(R.string.value), stats);

        return dictHetero;
    }
}
