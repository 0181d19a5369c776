/*
 * Checks whether powers of udf.SCIV_P's matrix, appended as extra regressors, improve an
 * instrumental-variable model taken from ModelIVLS. It reports an F statistic, a log-likelihood
 * ratio and their probabilities. The constructor only takes the model's matrices. getOutput does
 * all the work and keeps no state, so it may be called repeatedly.
 */
package com.example.benny.ireg.IVLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class IVLSTestRamseyReset extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private String headerInfo;
    private Matrix mY;
    private Matrix mInstruments;
    private UDF udf;
    private Matrix mX;
    private ModelIVLS model;
    private int ySet;

    public IVLSTestRamseyReset(ModelIVLS model, int ySet, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;
        this.mY = model.getmY();
        this.mX = model.getmX();
        this.mInstruments = model.getmInstruments();
        this.udf = new UDF(mY, mX);
        this.model = model;
        this.ySet = ySet;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        // definition of n (number of observations) and k (number of regressors)
        int n = (int) mY.getRowCount();
        int k = (int) mX.getColumnCount();

        Dictionary<String, Dictionary<String, String>> result = new Dictionary<>();

        Dictionary<String, String> stat_values = new Dictionary<>();

//        Calculate P
        Matrix P = udf.SCIV_P(mY, mX, mInstruments);

        double resrss = udf.SCIV_RSS2(mY, mX, mInstruments);
        // 2.83787706640935 is 1 + ln(2*pi)
        double loglik0 = -0.5*n*(Math.log(resrss/n) + 2.83787706640935);
        Matrix X2 = mX.clone();

//        Calculate Regresors to the power
        for (int i=1; i<=ySet; i++ ){
            // Each pass appends P raised to i+1, so ySet = 2 adds P^2 and then P^3; a ySet of 0
            // leaves X2 as the clone of mX.
            X2 = udf.SCSTACK(X2, udf.SCPOWEL(P,i+1));
        }

//        Output regression
        double unresrss = udf.SCIV_RSS2(mY, X2, mInstruments);
        double loglik2 = -0.5*n*(Math.log(unresrss/n) + 2.83787706640935);

//        Calculate F Statistics
        double newdf = udf.SCN(X2);
        // numDF, which is udf.SCN(X2) minus k, is the numerator degrees of freedom for both FDIST
        // and CHIDIST.
        double numDF = newdf-k;
        // Example: n = 50, resrss = 120, unresrss = 100, newdf = 6 and numDF = 2 give (20 ×
        // 44)/(100 × 2) = 4.4.
        double fstat = ((resrss-unresrss)*(n-newdf))/(unresrss*numDF);
        double pvalue = udf.FDIST(fstat, numDF, n-(int) newdf);

//        Calculate Chi Square Statistics and its probability value
        Double LR = 2*(loglik2-loglik0);
        // Stays null, and numError is shown instead, unless LR is finite and positive; loglik0 =
        // -100 and loglik2 = -97 give LR = 6, which passes.
        Double probLR = null;

        if(!LR.isInfinite() && LR > 0 && !LR.isNaN()){
            probLR = udf.CHIDIST(LR, numDF);
        }

        //       save them all into dictionary
        stat_values.put(resources.getString(R.string.fStatistic), Helper.valueOf(fstat));
        stat_values.put(resources.getString(R.string.fStatDist), Helper.valueOf(pvalue));
        stat_values.put(resources.getString(R.string.loglikelihoodRatio), Helper.valueOf(LR));
        stat_values.put(resources.getString(R.string.probChiSquare), probLR!= null ? Helper.valueOf(probLR) : resources.getString(R.string.numError));

        result.put(resources.getString(R.string.value), stat_values);
        return result;

    }

    @Override
    public String getHeaderInfo() {
        // Rebuilt on every call, so a value given to setHeaderInfo is overwritten the next time
        // the header is read.
        this.headerInfo = model.getHeaderInfo() + "\n" + resources.getString(R.string.test_ramsey_reset);
        return this.headerInfo;
    }
    @Override
    public void setHeaderInfo(String header){
        this.headerInfo = header;
    }

}
