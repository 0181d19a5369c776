/*
 * Regresses the squared residuals of a weighted least squares model on their own lags and a
 * constant. It reports the fit as an F statistic and as an (N - lag) times R-squared chi-square
 * statistic, each with a p-value. The constructor keeps the model and the lag count, and
 * getHeaderInfo labels the auxiliary regression.
 */
package com.example.benny.ireg.WLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class WLSTestHeteroArch extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private UDF matrixOps;
    private ModelWLS model;
    private Matrix mY, mX, weight;
    private int lag;
    private String headerInfo;

    public WLSTestHeteroArch(ModelWLS model, int lag, Resources resources) throws Exception {
        super(model.getParams(),resources);
        this.resources = resources;

        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        matrixOps = new UDF(mY,mX);
        this.model = model;
        this.lag=lag;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        int N = model.getNobs();
        model.getNcoef();


        Dictionary<String, Dictionary<String, String>> V_out = new Dictionary<>();
        Dictionary<String,String> Vo_out = new Dictionary<>();

        Matrix err = model.getResid();
        // Squaring element-wise makes the squared residuals the regressand.
        Matrix err2 = matrixOps.SCPOWEL(err,2.0);
        // The regressand and the lag matrix pass through SCUTF with the same lag, which keeps
        // their rows aligned.
        Matrix eT = matrixOps.SCUTF(err2,lag);
        Matrix xT = matrixOps.SCLAGS(err2,lag);
        // The ones column from SCONE(N) supplies the constant, so the auxiliary regression has lag
        // + 1 coefficients.
        xT = matrixOps.SCSTACK(xT,matrixOps.SCONE(N));
        xT = matrixOps.SCUTF(xT,lag);


        double F_stat1 = matrixOps.SCOLS_F(eT,xT);
        // The degrees of freedom are lag and N - 2*lag - 1; with N = 100 and lag = 2, that is F(2,
        // 95).
        double pF = matrixOps.FDIST(F_stat1,lag,N-2*lag-1);
        // With N = 100, lag = 2 and an R-squared of 0.05, this gives 4.9, tested against a
        // chi-square with lag degrees of freedom.
        Double Chi_stat1 = (N-lag)*matrixOps.SCOLS_RSQUARE(eT,xT);
        Double Chi_stat;
        // A statistic that is non-positive, infinite or NaN gets no p-value and is shown as
        // numError.
        if (Double.isInfinite(Chi_stat1) || Chi_stat1 <= 0 || Double.isNaN(Chi_stat1)) {
            Chi_stat = null;
        } else { Chi_stat = matrixOps.CHIDIST(Chi_stat1, lag); }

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
        dtaIdY.add(Constant.CONST_LABEL);
        // The constant label comes first, followed by one label per lag, numbered from 1 to lag.
        for(int i =1;i<=lag;i++){
            dtaIdY.add("W"+resources.getString(R.string.resid_square)+"_"+String.valueOf(i));
        }
        headerInfo = resources.getString(R.string.test_hetero_arch);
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
