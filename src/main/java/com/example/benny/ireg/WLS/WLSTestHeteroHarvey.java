/*
 * Tests a fitted WLS model for heteroskedasticity by regressing the log of the squared residuals
 * on an intercept plus weight-scaled auxiliary variables. getOutput reports the F statistic, nobs
 * times R-squared and their probabilities. The constructor copies the model's response, regressors
 * and weights and builds a UDF helper over them, so later calls read those fixed matrices.
 * getHeaderInfo rebuilds its text from the model parameters on each call, replacing any value
 * stored by setHeaderInfo.
 */
package com.example.benny.ireg.WLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

/**
 * Harvey heteroskedasticity test for a WLS model.
 */
public class WLSTestHeteroHarvey extends ModelSingleEquation  implements Serializable{
    private String headerInfo;
    private Resources resources;
    private Matrix mY;
    private Matrix mX;
    private Matrix weight;
    private UDF udf ;
    private ModelWLS model;
    /**
     * Variables supplied by the caller as the explanatory set of the auxiliary regression;
     * getOutput turns them into a matrix on each call.
     */
    private ArrayList<Variable> auxList;

    public WLSTestHeteroHarvey(ModelWLS model, ArrayList<Variable> variableList, Resources res) throws Exception{
        super(model.getParams(),res);
        resources = res;
        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        udf = new UDF(mY,mX);
        this.model = model;
        auxList = variableList;
    }

    /**
     * Calculate Test Hetero Harvey statistics value
     * @return Dictionary of F Statistic, F Distribution, R Squared, and Chi Square Probability
     */
    public Dictionary<String,Dictionary<String,String> > getOutput(){
        int nobs = model.getNobs();
        Dictionary<String,Dictionary<String,String> > temp =  new Dictionary<>();
        Dictionary<String, String> entry = new Dictionary<>();
        Matrix auxMatrix = Helper.buildMatrix(auxList);
        // Starts as the raw aux column count. After the branch below it equals the column count of
        // the final auxiliary regression, intercept included, and it fixes both degrees of
        // freedom.
        int ncoef = (int)auxMatrix.getColumnCount();
        Matrix resid = model.getResid();
        Matrix resid2 = udf.SCPOWEL(resid,2.0);
        Matrix ones = udf.SCONE(nobs);
        // FindConstantIndex gives -1 when there is no constant column and otherwise a 0-based
        // index. SCGETCOLS is called with a 1-based first column and a column count. With 4 aux
        // columns and iconst 1, columns 1..1 and 3..4 are kept, which drops the second column.
        int iconst = udf.FindConstantIndex(auxMatrix);
        // add Const if no constant on aux matrix
        if (iconst == -1){
            // The count now includes the ones column stacked below, so the F test uses ncoef - 1
            // slope degrees of freedom.
            ncoef++;
        } else if (iconst == 0){ // remove Const if constant at first index
            auxMatrix = udf.SCGETCOLS(auxMatrix,2,(int)auxMatrix.getColumnCount() - 1);
        } else { // remove constant at middle/last
            Matrix auxMat1 = udf.SCGETCOLS(auxMatrix,1,iconst);
            Matrix auxMat2 = udf.SCGETCOLS(auxMatrix,iconst + 2,(ncoef - 1) - iconst);
            auxMatrix = udf.SCSTACK(auxMat1,auxMat2);
        }

        Matrix auxWStar =  udf.SCXW(auxMatrix,weight);
        // A ones column is always placed first, so any constant is removed above and appears once,
        // unweighted.
        Matrix LMPEL2 = udf.SCSTACK(ones,auxWStar);
        Matrix LogResid2 = udf.SCLOG(resid2);
        double F = udf.SCOLS_F(LogResid2,LMPEL2);
        double Fp = udf.FDIST(F,ncoef-1,nobs - ncoef);
        Double X2 = nobs * udf.SCOLS_RSQUARE(LogResid2,LMPEL2);
        Double X2p = null;
        // The chi-square probability is computed only for a finite, positive statistic; otherwise
        // the entry shows the numError text.
        if (!(Double.isInfinite(X2) ||  X2 <= 0 || Double.isNaN(X2))){
            X2p = udf.CHIDIST(X2,ncoef-1);
        }

        entry.put(resources.getString(R.string.fStatistic),Helper.valueOf(F));
        entry.put(resources.getString(R.string.fStatDist),Helper.valueOf(Fp));
        // nobs times R-squared, not R-squared itself, is stored under this label.
        entry.put(resources.getString(R.string.rSquared),Helper.valueOf(X2));
        entry.put(resources.getString(R.string.probChiSquare),X2p==null ?resources.getString(R.string.numError):  Helper.valueOf(X2p));
        temp.put(resources.getString(R.string.value),entry);

        return  temp;
    }

    @Override
    public String getHeaderInfo() {

        // Each selected regressor except the constant is listed with a "*W" suffix, and the
        // constant label is added last.
        List<String> auxStr = new ArrayList<>();
        List<String> regs = Helper.getSelectedVariables(getParams().getRegressors());
        for (String reg : regs){
            if (reg.equals(Constant.CONST_LABEL)){
                continue;
            }
            auxStr.add(reg + "*W");
        }

        auxStr.add(Constant.CONST_LABEL);
        headerInfo = resources.getString(R.string.test_harvey);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + "log(W" + resources.getString(R.string.resid) + "^2)";
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(auxStr);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        // The observation count comes from the regressand's value array, not from model.getNobs().
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;

        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String header_info) {
        this.headerInfo = header_info;
    }
}
