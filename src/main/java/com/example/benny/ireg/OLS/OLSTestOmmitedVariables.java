/*
 * Tests whether the variables in includeList should be added to a fitted OLS model. It refits mY
 * on mX with the new columns stacked on the right and compares that residual sum of squares with
 * the model's own RSS. Results are an F statistic, a likelihood-ratio statistic and their
 * p-values, keyed by localized resource strings.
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

public class OLSTestOmmitedVariables extends ModelSingleEquation implements Serializable {

    private Resources resources;
    private ModelOLS model;
    private UDF udf;
    private String headerInfo;
    private ArrayList<Variable> includeList;
    private Matrix mY, mX;

    public OLSTestOmmitedVariables (ModelOLS model,
                                    ArrayList<Variable> includeList,
                              Resources resources) throws Exception{

        super(model.getParams(), resources);

        this.resources = resources;

        this.mY = model.getmY();
        this.mX = model.getmX();

        this.udf = new UDF(mY,mX);

        this.model = model;


        this.includeList = includeList;
    }

    @Override
    public String getHeaderInfo() {

        // The test lines are appended to the model's own header, so the fitted model's description
        // comes first.
        this.headerInfo = this.model.getHeaderInfo();
        this.headerInfo += "\n" + resources.getString(R.string.test_inclussion);
        this.headerInfo += "\n" + resources.getString(R.string.included_variable) + " : " + Helper.getStringSelectedVariables(this.includeList); // INCLUDED

        return this.headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput (){

        Matrix mX1 = Helper.buildMatrix(this.includeList);
        int n = (int) this.mY.getRowCount();
        int k = (int) this.mX.getColumnCount();
        int m = (int) mX1.getColumnCount();

        Dictionary<String, Dictionary<String,String>> dictHetero = new Dictionary<>();
        Dictionary<String,String> stats = new Dictionary<>();

        Double lmProb = null;
        double rss0 = model.getRss();

        // 2.83787706640935 ~ log(2*pi) + 1
        double llh = -0.5d*n*(Math.log(rss0/n)+2.83787706640935);

        Matrix mX2 = udf.SCSTACK(this.mX, mX1);
        double rss1 = udf.SCOLS_RSS(this.mY, mX2);

        double llh2 = -0.5d*n*(Math.log(rss1/n)+2.83787706640935);

        // F = ((rss0 - rss1)/m) / (rss1/(n-k-m)), with the larger model's k + m coefficients in
        // the denominator; e.g. n = 100, k = 3, m = 2 gives F(2, 95).
        double fStat = ((rss0 - rss1)*(n-k-m)) /  (rss1*(m));
        double fProb = udf.FDIST(fStat, m, n-k-m);


        // Adding columns cannot raise a least-squares RSS, so this is normally at least zero. A
        // zero, infinite or NaN value leaves lmProb null, and the output then shows numError.
        Double lmStat = 2*(llh2-llh);

        if (!lmStat.isInfinite() && lmStat>0 && !lmStat.isNaN()) {
            lmProb = udf.CHIDIST(lmStat, m );
        }

        stats.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStat));
        stats.put(resources.getString(R.string.fStatDist), Helper.valueOf(fProb));
        stats.put(resources.getString(R.string.loglikelihoodRatio), Helper.valueOf(lmStat));
        stats.put(resources.getString(R.string.probChiSquare), lmProb!=null?Helper.valueOf(lmProb):resources.getString(R.string.numError));

        dictHetero.put(resources.getString(R.string.value), stats);

        return dictHetero;
    }
}
