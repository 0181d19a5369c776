/*
 * Tests whether some of a fitted WLS model's regressors can be dropped. The model itself is the
 * unrestricted fit, and a WLS refit on the regressors returned by GetIncludeList for the excluded
 * variables is the restricted one. getOutput compares the two residual sums of squares with an F
 * statistic and a likelihood ratio and reports their probabilities. The header extends the model's
 * header with the excluded list.
 */
package com.example.benny.ireg.WLS;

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

/**
 * Redundant variables test for a WLS model.
 */
public class WLSTestRedundantVariables extends ModelSingleEquation implements Serializable{

    private String headerInfo;
    private Resources resources;
    private Matrix mY;
    private Matrix mX;
    private Matrix weight;
    private UDF udf ;
    private ModelWLS model;
    /**
     * Variables to remove from the model; their column count sets the number of restrictions.
     */
    private ArrayList<Variable> excludeList;

    public WLSTestRedundantVariables(ModelWLS model, ArrayList<Variable> variableList,  Resources res) throws Exception{
        super(model.getParams(),res);
        resources = res;
        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        udf = new UDF(mY,mX);
        this.model = model;
        excludeList = variableList;
    }

    public Dictionary<String,Dictionary<String,String> > getOutput(){
        Matrix excludeMatrix = Helper.buildMatrix(excludeList);
        int nobs = (int)mY.getRowCount();
        int ncoef = (int)mX.getColumnCount();
        int ncoefadd = (int)excludeMatrix.getColumnCount();
        // GetIncludeList builds the restricted regressor matrix from mX and the excluded columns;
        // the WLS refit below uses it.
        Matrix restrictedM = udf.GetIncludeList(mX,excludeMatrix);

        Dictionary<String,Dictionary<String,String> > temp =  new Dictionary<>();
        Dictionary<String,String> entry = new Dictionary<>();

        // The roles are the reverse of the omitted-variables test: RSSO and logL1 belong to the
        // full model, RSSO1 and LogL0 to the restricted refit.
        double RSSO = model.getRss();
        double logL1 = - 0.5 * nobs * (Math.log(RSSO / nobs) + 2.83787706640935);
        double RSSO1 = udf.SCWLS_RSS(mY,restrictedM,weight);
        double LogL0 = - 0.5 * nobs * (2.83787706640935 + Math.log(RSSO1 / nobs));
        double df1 = nobs - ncoef;
        double df2 = ncoefadd;
        // F = ((RSSO1 - RSSO)/df2) / (RSSO/df1). With nobs 40, ncoef 5, two excluded columns, RSSO
        // 80 and RSSO1 100, df1 is 35 and F = 20*35/(80*2) = 4.375, while LR = 40*ln(1.25) ≈ 8.93.
        double F = ((RSSO1 - RSSO) * df1) / (RSSO * df2);
        double Fp = udf.FDIST(F,df2,df1);
        Double LR = 2.0 * (logL1 - LogL0);
        Double LRp;
        // The chi-square probability is computed only for a finite, positive LR; otherwise the
        // numError text is stored.
        if (!(Double.isInfinite(LR) ||  LR <= 0 || Double.isNaN(LR))){
            LRp = udf.CHIDIST(LR,df2);
        } else {
            LRp = null;
        }

        entry.put(resources.getString(R.string.fStatistic),Helper.valueOf(F));
        entry.put(resources.getString(R.string.fStatDist),Helper.valueOf(Fp));
        entry.put(resources.getString(R.string.loglikelihoodRatio),Helper.valueOf(LR));
        entry.put(resources.getString(R.string.probChiSquare),LRp==null ?resources.getString(R.string.numError): Helper.valueOf( LRp));
        temp.put(resources.getString(R.string.value),entry);

        return  temp;
    }

    @Override
    public String getHeaderInfo() {
        headerInfo = model.getHeaderInfo();
        headerInfo += "\n" + resources.getString(R.string.test_exclussion);
        headerInfo += "\n" + resources.getString(R.string.excluded_variable) + " : " + Helper.getStringSelectedVariables(excludeList);
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String header_info) {
        this.headerInfo = header_info;
    }
}
