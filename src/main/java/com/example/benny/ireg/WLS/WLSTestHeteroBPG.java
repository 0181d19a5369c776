/*
 * Regresses the squared residuals of a weighted least squares model on a constant and the weighted
 * auxiliary variables. It reports the fit as an F statistic and as an N times R-squared chi-square
 * statistic, each with a p-value. The constructor stores the model and auxList, getOutput builds
 * and fits the auxiliary regression, and getHeaderInfo labels the regression from the model's
 * regressors.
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

public class WLSTestHeteroBPG extends ModelSingleEquation implements Serializable {
    private UDF matrixOps;
    private Resources resources;
    private ModelWLS model;
    private Matrix mY, mX, weight;
    private ArrayList<Variable> auxList;
    private String headerInfo;

    public WLSTestHeteroBPG(ModelWLS model, ArrayList<Variable>auxList, Resources resources) throws Exception {
        super(model.getParams(),resources);
        this.resources = resources;
        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        matrixOps = new UDF(mY,mX);
        this.model = model;
        this.auxList=auxList;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        int N = model.getNobs();


        Dictionary<String, Dictionary<String, String>> V_out = new Dictionary<>();
        Dictionary<String,String> Vo_out = new Dictionary<>();

        Matrix AuxData = Helper.buildMatrix(auxList);

        // J starts as the number of auxiliary columns; after the branches below, it counts the
        // auxiliary regression's columns including the constant.
        int J =  (int) AuxData.getColumnCount();
        Matrix err = model.getResid();

        Matrix ones = matrixOps.SCONE(N);
        // drop the constant column from the auxiliary data; it is added back as ones
        int y = matrixOps.FindConstantIndex(AuxData);
        // Nothing is dropped here, yet a ones column is still added, so J grows by one.
        if (y == -1) {J+=1;}
        else if (y == 0) {
            // The constant is the first column, so the call starts at 2 and takes the remaining
            // column count.
            AuxData = matrixOps.SCGETCOLS(AuxData,2,(int) AuxData.getColumnCount()-1);
        } else{
            // With J = 4 and y = 1, the calls take (1, 1) and (3, 2), the columns before and after
            // the constant, so J still counts the constant once.
            AuxData = matrixOps.SCSTACK(matrixOps.SCGETCOLS(AuxData,1,y),
                    matrixOps.SCGETCOLS(AuxData,y+2,J-1-y));
        }

        // Weights apply only to the non-constant columns, and the ones column is added afterwards
        // unweighted.
        AuxData = matrixOps.SCXW(AuxData,weight);

        Matrix err2 = matrixOps.SCPOWEL(err,2.0);
        AuxData = matrixOps.SCSTACK(ones,AuxData);



        double F_stat1 = matrixOps.SCOLS_F(err2,AuxData);
        // The degrees of freedom are J - 1 slopes and N - J residuals; with N = 50 and J = 4, that
        // is F(3, 46).
        double pF = matrixOps.FDIST(F_stat1,J-1,N-J);
        // N times R-squared is compared with a chi-square on J - 1 degrees of freedom. A
        // non-positive, infinite or NaN value keeps Chi_stat null, which is shown as numError.
        Double Chi_stat1 = N*matrixOps.SCOLS_RSQUARE(err2,AuxData);
        Double Chi_stat = null;
        if (!Double.isInfinite(Chi_stat1) && Chi_stat1 > 0 && !Double.isNaN(Chi_stat1)) {
            Chi_stat = matrixOps.CHIDIST(Chi_stat1, J-1);
        }

        Vo_out.put(resources.getString(R.string.fStatistic), Helper.valueOf(F_stat1));
        Vo_out.put(resources.getString(R.string.fStatDist), Helper.valueOf(pF));
        Vo_out.put(resources.getString(R.string.rSquared), Helper.valueOf(Chi_stat1));
        Vo_out.put(resources.getString(R.string.probChiSquare), Chi_stat != null? Helper.valueOf(Chi_stat) : resources.getString(R.string.numError));
        V_out.put(resources.getString(R.string.value),Vo_out);


        return V_out;
    }

    @Override
    public String getHeaderInfo() {
        List<String> dtaIdY = new ArrayList<>();

        // Labels come from the model's selected regressors rather than auxList. The constant is
        // skipped and each other label gets *W, and the constant label is appended last.
        for(String s : Helper.getSelectedVariables(getParams().getRegressors())){
            if(s.equals(Constant.CONST_LABEL)) continue;
            dtaIdY.add(s+"*W");
        }
        dtaIdY.add(Constant.CONST_LABEL);
        headerInfo = resources.getString(R.string.test_hetero_bpg);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : W"+resources.getString(R.string.resid_square);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(dtaIdY);
        headerInfo += "\n" + resources.getString(R.string.sample_from)+" : " + Helper.valueOf(getParams().getSampleFrom())+" to "+Helper.valueOf(getParams().getSampleTo());
        headerInfo += "\n" + resources.getString(R.string.included_observations)+" : "+getParams().getRegressand().getValues().length;
        return headerInfo;
    }
    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}
