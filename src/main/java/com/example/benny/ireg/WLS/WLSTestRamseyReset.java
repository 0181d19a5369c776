/*
 * Runs the Ramsey RESET test on a fitted WLS model. getOutput appends powers of the fitted values
 * to the regressors, refits by WLS, and compares the two residual sums of squares through an F
 * statistic and a likelihood ratio. The constructor fixes how many powers are added. The header is
 * the model's own header plus the test name.
 */
package com.example.benny.ireg.WLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;

import org.ujmp.core.Matrix;

/**
 * Ramsey RESET test for a WLS model.
 */
public class WLSTestRamseyReset extends ModelSingleEquation implements Serializable {
    private String headerInfo;
    private Resources resources;
    private Matrix mY;
    private Matrix mX;
    private Matrix weight;
    private UDF udf ;
    private ModelWLS model;
    /**
     * Number of fitted-value powers appended. With 0 the regressors are unchanged, both RSS values
     * match and LR is zero, so numError is reported.
     */
    private int ySet;

    public WLSTestRamseyReset(ModelWLS model , int nOmittedExplanatory, Resources res) throws Exception{
        super(model.getParams(),res);
        resources = res;
        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        udf = new UDF(mY,mX);
        this.model = model;
        ySet = nOmittedExplanatory;
    }

    public Dictionary<String,Dictionary<String,String> > getOutput(){
        int nobs = (int)mY.getRowCount();
        int ncoef = (int)mX.getColumnCount();

        Dictionary<String,Dictionary<String,String> > temp =  new Dictionary<>();
        Dictionary<String,String> entry = new Dictionary<>();

        // Fitted values from SCWLS_P_unweight form the base that is raised to each power below.
        Matrix predicted_y = udf.SCWLS_P_unweight(mY,mX,weight);
        double RSSO = model.getRss();
        double logL0 = - 0.5 * nobs * (Math.log(RSSO / nobs) + 2.83787706640935);
        Matrix XX = mX;
        // powers 2 .. ySet + 1 of the fitted values
        for (int i = 0; i < ySet; i++) {
            XX = udf.SCSTACK(XX,udf.SCPOWEL(predicted_y,i+2));
        }

        double RSSO1 = udf.SCWLS_RSS(mY,XX,weight);
        double LogL1 = - 0.5 * nobs * (Math.log(RSSO1 / nobs) + 2.83787706640935);

        double nn = udf.SCN(XX);
        // df1, the count of restrictions, is nn minus the original column count; df2 is the
        // residual df of the larger fit.
        double df1 = nn - ncoef;
        double df2 = nobs - nn;
        // F = ((RSSO - RSSO1)/df1) / (RSSO1/df2). With RSSO 90, RSSO1 80, df1 2 and df2 40, this
        // gives 10*40/(80*2) = 2.5.
        double F = ((RSSO - RSSO1) * df2) / (RSSO1 * df1);
        double Fp = udf.FDIST(F,df1,df2);
        Double LR = 2.0 * (LogL1 - logL0);
        Double LRp = null ;
        // The chi-square probability is computed only for a finite, positive LR; otherwise the
        // numError text appears.
        if (!(Double.isInfinite(LR) ||  LR <= 0 || Double.isNaN(LR))){
            LRp = udf.CHIDIST(LR,df1);
        }

        entry.put(resources.getString(R.string.fStatistic),Helper.valueOf(F));
        entry.put(resources.getString(R.string.fStatDist),Helper.valueOf(Fp));
        entry.put(resources.getString(R.string.loglikelihoodRatio),Helper.valueOf(LR));
        entry.put(resources.getString(R.string.probChiSquare),LRp==null ? resources.getString(R.string.numError):Helper.valueOf( LRp));
        temp.put(resources.getString(R.string.value),entry);

        return  temp;
    }

    @Override
    public String getHeaderInfo() {
        headerInfo = model.getHeaderInfo();
        headerInfo += "\n" + resources.getString(R.string.test_ramsey_reset);
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String header_info) {
        this.headerInfo = header_info;
    }
}
