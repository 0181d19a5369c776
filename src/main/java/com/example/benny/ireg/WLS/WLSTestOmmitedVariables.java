/*
 * Tests whether extra variables belong in a fitted WLS model by refitting it with them added and
 * comparing residual sums of squares. getOutput takes the restricted RSS from the model and gets
 * the unrestricted RSS from a WLS fit on mX with the added columns stacked after it. It reports an
 * F statistic, a likelihood ratio and their probabilities. The header text extends the model's own
 * header with the list of added variables.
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
 * Omitted variables test for a WLS model.
 */
public class WLSTestOmmitedVariables extends ModelSingleEquation implements Serializable{
    private String headerInfo;
    private Resources resources;
    private Matrix mY;
    private Matrix mX;
    private Matrix weight;
    private UDF udf ;
    private ModelWLS model;
    /**
     * Candidate variables to add; getOutput builds a matrix from them on each call.
     */
    private ArrayList<Variable> includeList;

    public WLSTestOmmitedVariables(ModelWLS model, ArrayList<Variable> variableList , Resources res) throws Exception{
        super(model.getParams(),res);
        resources = res;
        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        udf = new UDF(mY,mX);
        this.model = model;
        this.includeList = variableList;
    }

    public Dictionary<String,Dictionary<String,String> > getOutput(){
        Matrix includeMatrix = Helper.buildMatrix(includeList);
        int nobs = (int)mY.getRowCount();
        int ncoef = (int)mX.getColumnCount();
        int ncoefadd = (int)includeMatrix.getColumnCount();

        Dictionary<String,Dictionary<String,String> > temp =  new Dictionary<>();
        Dictionary<String,String> entry = new Dictionary<>();

        double RSSO = model.getRss();
        // Both log-likelihoods add the same constant inside the bracket, so the LR below reduces
        // to nobs * log(RSSO / RSSO1).
        double logL0 = - 0.5 * nobs * (Math.log(RSSO / nobs) + 2.83787706640935);

        double RSSO1 = udf.SCWLS_RSS(mY,udf.SCSTACK(mX,includeMatrix),weight);
        double LogL1 = - 0.5 * nobs * (2.83787706640935 + Math.log(RSSO1 / nobs));

        // The residual degrees of freedom of the larger fit, which has ncoef + ncoefadd columns.
        double df1 = nobs - ncoef- ncoefadd;
        double df2 = ncoefadd;
        // F divides the RSS drop per added column by the unrestricted RSS per residual df. With
        // nobs 50, ncoef 3, two added columns, RSSO 120 and RSSO1 100, df1 is 45 and F =
        // 20*45/(100*2) = 4.5, while LR = 50*ln(1.2) ≈ 9.12.
        double F = ((RSSO - RSSO1) * df1) / (RSSO1 * df2);
        double Fp = udf.FDIST(F,df2,df1);
        Double LR = 2.0 * (LogL1 - logL0);
        Double LRp;
        // An LR of zero, for example when the added columns leave the RSS unchanged, gets no
        // chi-square probability, and the numError text is shown instead.
        if (!(Double.isInfinite(LR) ||  LR <= 0 || Double.isNaN(LR))){
            LRp = udf.CHIDIST(LR,df2);
        } else {
            LRp = null;
        }

        entry.put(resources.getString(R.string.fStatistic),Helper.valueOf(F));
        entry.put(resources.getString(R.string.fStatDist),Helper.valueOf(Fp));
        entry.put(resources.getString(R.string.loglikelihoodRatio),Helper.valueOf(LR));
        entry.put(resources.getString(R.string.probChiSquare),LRp==null ?resources.getString(R.string.numError):  Helper.valueOf(LRp));
        temp.put(resources.getString(R.string.value),entry);

        return  temp;
    }

    @Override
    public String getHeaderInfo() {
        headerInfo = model.getHeaderInfo();
        headerInfo += "\n" + resources.getString(R.string.test_inclussion);
        headerInfo += "\n" + resources.getString(R.string.included_variable) + " : " + Helper.getStringSelectedVariables(includeList);
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String header_info) {
        this.headerInfo = header_info;
    }
}
