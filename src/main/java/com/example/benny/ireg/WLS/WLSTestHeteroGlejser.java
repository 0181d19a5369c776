/*
 * Regresses the absolute residuals of a weighted least squares model on a constant and the
 * weighted auxiliary variables. It reports an F statistic and an N times R-squared chi-square
 * statistic, each with a p-value. The constructor stores the model and auxList, getOutput builds
 * the auxiliary regressor matrix, fits it and fills one result dictionary, and getHeaderInfo
 * describes the regression for display.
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

public class WLSTestHeteroGlejser extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private UDF matrixOps;
    private ModelWLS model;
    private Matrix mY, mX, weight;
    private ArrayList<Variable> auxList;
    private String headerInfo;

    public WLSTestHeteroGlejser(ModelWLS model, ArrayList<Variable>auxList, Resources resources)throws Exception {
        super(model.getParams(),resources);
        this.resources = resources;
        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        matrixOps = new UDF(mY,mX);
        this.model = model;
        this.auxList = auxList;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        int N = model.getNobs();


        Dictionary<String, Dictionary<String, String>> V_out = new Dictionary<>();
        Dictionary<String,String> Vo_out = new Dictionary<>();

        Matrix AuxData = Helper.buildMatrix(auxList);

        int J =  (int) AuxData.getColumnCount();
        Matrix err = model.getResid();
        // The regressand here is the absolute residuals, not their squares.
        Matrix err2 = matrixOps.SCABS(err);

        // move a constant column of the auxiliary data in front, unweighted
        int y = matrixOps.FindConstantIndex(AuxData);
        // After each branch, AuxData is a ones column followed by the weighted non-constant
        // columns, and J counts all of its columns.
        if (y == 0) {
            // The constant is the first column, so the call starts at 2 and takes the other J - 1
            // columns.
            AuxData = matrixOps.SCGETCOLS(AuxData,2,J-1);
            AuxData = matrixOps.SCSTACK(matrixOps.SCONE(N),matrixOps.SCXW(AuxData,weight));
        } else if (y>0) {
            // With J = 4 and y = 2, the calls take (1, 2) and (4, 1), which skips only the
            // constant column.
            AuxData = matrixOps.SCSTACK(matrixOps.SCGETCOLS(AuxData,1,y),
                    matrixOps.SCGETCOLS(AuxData,y+2,J-1-y));
            AuxData = matrixOps.SCSTACK(matrixOps.SCONE(N),matrixOps.SCXW(AuxData,weight));
        } else {
            AuxData = matrixOps.SCSTACK(matrixOps.SCONE(N),matrixOps.SCXW(AuxData,weight));
            // There was no constant column, so the added ones column raises J by one.
            J++;
        }


        double F_stat1 = matrixOps.SCOLS_F(err2,AuxData);
        // With N = 40 and J = 3, the F distribution has 2 and 37 degrees of freedom.
        double pF = matrixOps.FDIST(F_stat1,J-1,N-J);
        Double Chi_stat1 = N*matrixOps.SCOLS_RSQUARE(err2,AuxData);
        Double Chi_stat = null;
        // Only a finite, positive N times R-squared gets a chi-square p-value on J - 1 degrees of
        // freedom; otherwise numError is shown.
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
        // Labels come from the model's selected regressors. The constant is skipped and each other
        // label gets *W, and the constant label is appended last.
        for(String s : Helper.getSelectedVariables(getParams().getRegressors())){
            if(s.equals(Constant.CONST_LABEL)) continue;
            dtaIdY.add(s+"*W");
        }
        dtaIdY.add(Constant.CONST_LABEL);
        headerInfo = resources.getString(R.string.test_glejser);
        // The regressand is labelled as the absolute weighted residual, which matches the SCABS
        // step in getOutput.
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : abs(W"+resources.getString(R.string.resid)+")";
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
