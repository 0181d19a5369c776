/*
 * Applies a RESET-style specification check to a fitted OLS model. Powers of the SCOLS_P series
 * for mY on mX, from the second up to ySet + 1, are stacked onto mX and the model is refitted. The
 * two residual sums of squares then give an F statistic and a likelihood-ratio statistic with
 * their p-values.
 */
package com.example.benny.ireg.OLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class OLSTestRamseyReset extends ModelSingleEquation implements Serializable {

    private Resources resources;
    private ModelOLS model;
    private UDF udf;
    private String headerInfo;
    /**
     * ySet is the number of extra power terms; it sets both the loop length and the numerator
     * degrees of freedom.
     */
    private int ySet;
    private Matrix mY, mX;

    public OLSTestRamseyReset (ModelOLS model,
                                    int ySet,
                                    Resources resources) throws Exception{

        super(model.getParams(), resources);

        this.resources = resources;

        this.mY = model.getmY();
        this.mX = model.getmX();

        this.udf = new UDF(mY,mX);

        this.model = model;


        this.ySet = ySet;
    }

    @Override
    public String getHeaderInfo() {

        this.headerInfo = this.model.getHeaderInfo();
        this.headerInfo += "\n" + resources.getString(R.string.test_ramsey_reset);

        return this.headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput (){

        int n = (int) this.mY.getRowCount();
        int k = (int) this.mX.getColumnCount();

        Dictionary<String, Dictionary<String,String>> dictHetero = new Dictionary<>();
        Dictionary<String,String> stats = new Dictionary<>();

        Matrix P = udf.SCOLS_P(this.mY, this.mX);
        double rss0 = model.getRss();

        // 2.83787706640935 ~ log(2*pi) + 1
        double llh = -0.5d*n*(Math.log(rss0/n)+2.83787706640935);

        Matrix mX1 = this.mX;

        // p runs from 1 to ySet and appends P^(p+1), e.g. ySet = 2 stacks P^2 then P^3. With ySet
        // at 0 or below nothing is appended and the refit uses mX alone.
        for (int p = 1; p<=this.ySet; p++){
            mX1 = udf.SCSTACK(mX1, udf.SCPOWEL(P, p+1));
        }

        double rss1 = udf.SCOLS_RSS(this.mY, mX1);

        double llh2 = -0.5d*n*(Math.log(rss1/n)+2.83787706640935);

        // The numerator degrees of freedom are ySet, and the denominator n - k - ySet counts the
        // enlarged fit; e.g. n = 60, k = 3, ySet = 2 gives F(2, 55).
        double fStat = ((rss0 - rss1)*(n-k-ySet)) /  (rss1*(ySet));
        double fProb = udf.FDIST(fStat, ySet, n-k-ySet);


        Double lmStat = 2*(llh2-llh);
        Double lmProb = null;

        if (!lmStat.isInfinite() && lmStat>0 && !lmStat.isNaN()) {
            lmProb = udf.CHIDIST(lmStat, ySet);
        }

        stats.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStat));
        stats.put(resources.getString(R.string.fStatDist), Helper.valueOf(fProb));
        stats.put(resources.getString(R.string.loglikelihoodRatio), Helper.valueOf(lmStat));
        // This p-value is stored under the loglikelihoodChi key, not probChiSquare as in the other
        // tests, so readers of the result must look it up by that key.
        stats.put(resources.getString(R.string.loglikelihoodChi), lmProb!=null?Helper.valueOf(lmProb):resources.getString(R.string.numError));

        dictHetero.put(resources.getString(R.string.value), stats);

        return dictHetero;
    }
}
