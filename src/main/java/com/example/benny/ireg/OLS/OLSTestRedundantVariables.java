/*
 * Tests whether the variables in excludeList can be dropped from a fitted OLS model.
 * GetIncludeList forms a smaller design from mX and the excluded columns, and mY is refitted on
 * it. Its RSS is compared with the full model's RSS to give an F statistic, a likelihood-ratio
 * statistic and their p-values.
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

public class OLSTestRedundantVariables extends ModelSingleEquation implements Serializable {

    private Resources resources;
    private ModelOLS model;
    private UDF udf;
    private String headerInfo;
    private ArrayList<Variable> excludeList;
    private Matrix mY, mX;

    public OLSTestRedundantVariables (ModelOLS model,
                                      ArrayList<Variable> excludeList,
                               Resources resources) throws Exception{

        super(model.getParams(), resources);

        this.resources = resources;

        this.mY = model.getmY();
        this.mX = model.getmX();

        this.udf = new UDF(mY,mX);

        this.model = model;


        this.excludeList = excludeList;
    }

    @Override
    public String getHeaderInfo() {

        this.headerInfo = this.model.getHeaderInfo();
        this.headerInfo += "\n" + resources.getString(R.string.test_exclussion);
        this.headerInfo += "\n" + resources.getString(R.string.excluded_variable) + " : " + Helper.getStringSelectedVariables(this.excludeList); // EXCLUDED

        return this.headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput (){

        Matrix mX1 = Helper.buildMatrix(this.excludeList);
        int n = (int) this.mY.getRowCount();
        int k = (int) this.mX.getColumnCount();
        // m is the number of excluded columns and sets the restriction count in both the F and
        // chi-square tests.
        int m = (int) mX1.getColumnCount();

        Matrix mX2 = udf.GetIncludeList(this.mX, mX1);

        Dictionary<String, Dictionary<String,String>> dictHetero = new Dictionary<>();
        Dictionary<String,String> stats = new Dictionary<>();

        Double lmProb = null;
        // Here rss0 belongs to the full model and rss1 to the reduced one, the reverse of the
        // omitted-variables test. The differences below are therefore taken as rss1 - rss0 and llh
        // - llh2.
        double rss0 = model.getRss();

        // 2.83787706640935 ~ log(2*pi) + 1
        double llh = -0.5d*n*(Math.log(rss0/n)+2.83787706640935);

        double rss1 = udf.SCOLS_RSS(this.mY, mX2);

        double llh2 = -0.5d*n*(Math.log(rss1/n)+2.83787706640935);

        // F = ((rss1 - rss0)/m) / (rss0/(n-k)), with the full model's k coefficients in the
        // denominator; e.g. n = 80, k = 5, m = 2 gives F(2, 75).
        double fStat = ((rss1 - rss0)*(n-k)) /  (rss0*(m));
        double fProb = udf.FDIST(fStat, m, n-k);


        // Dropping columns cannot lower a least-squares RSS, so the ratio is normally nonnegative.
        // A zero, infinite or NaN value leaves lmProb null and numError is shown.
        Double lmStat = 2*(llh-llh2);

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
