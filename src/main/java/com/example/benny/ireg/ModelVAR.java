/*
 * Fits a vector autoregression by least squares. The constructor lays out the regressand yv and
 * the regressors xv from the endogenous series, their lags and any exogenous columns, and
 * registers them with the parent through initiate. Residuals, impulse responses and variance
 * decompositions each come from an Olse fit of yv on xv, which the three methods build on demand.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Olse;
import com.example.benny.ireg.Matrix.Varfevd;
import com.example.benny.ireg.Matrix.Varirf;
import com.example.benny.ireg.Parent.IRVAR;

import java.io.Serializable;
import java.util.List;

import org.ujmp.core.Matrix;

public class ModelVAR extends IRVAR implements Serializable {
    private UDF linalg = new UDF();
    private int nx, nlag, nobs, ny;
    private Matrix yv, xv, endogenus, exogenus, xvar, yvar;
    private TimeSeriesParams params;
    private Olse olse;

    public ModelVAR(TimeSeriesParams params) throws Exception {
        super(params);
        this.params = params;
        exogenus = Helper.buildMatrix(params.getExogenus());
        endogenus = Helper.buildMatrix(params.getEndogenus());
        nobs = (int) endogenus.getRowCount();
        ny = (int) endogenus.getColumnCount();
        nx = exogenus != null ? (int) exogenus.getColumnCount() : 0;
        nlag = params.getLag();

        // With no lags and no exogenous columns there is nothing to regress on, so construction
        // fails. With no lags but some exogenous columns, the exogenous columns are used alone
        // over the full sample.
        if (nlag == 0 && nx == 0) {
            throw new Exception("Error no Explanatory Variables.");
        } else if (nlag == 0 && nx > 0) {
            yv = endogenus;
            xv = exogenus;
        } else {
            // Rows before nlag+1 are dropped so that each kept row has all nlag lagged values, and
            // the exogenous block is cut to the same window.
            yv = linalg.SCGETROWS(endogenus, nlag + 1, nobs);
            Matrix xvar = linalg.varmakelag(endogenus, nlag);
            xv = nx == 0 ? xvar : linalg.SCSTACK(xvar, linalg.SCGETROWS(exogenus, nlag + 1, nobs));
        }
        // Zero is passed as the long-run equation count, since a plain VAR has no long-run
        // equations.
        super.initiate(yv, xv, 0, nlag);
        setYvar(endogenus);
        setXvar(exogenus);

    }

    public Matrix getXvar() {
        return xvar;
    }

    public void setXvar(Matrix xvar) {
        this.xvar = xvar;
    }

    public Matrix getYvar() {
        return yvar;
    }

    public void setYvar(Matrix yvar) {
        this.yvar = yvar;
    }

    public Olse getOlse() {
        return olse;
    }

    public double[] getResid() {
        // Nothing in this class assigns olse, so this method and the two below fit a new Olse on
        // every call.
        Olse olse = getOlse();
        if (olse == null)
            olse = new Olse(yv, xv);
        return Helper.get1DArray(olse.getResid());
    }

    public Varirf varImpulse(int periods, int shock, boolean cum, int[] cumulative, List<String> variableNames) throws Exception {
        Olse olse = getOlse();
        if (olse == null)
            olse = new Olse(yv, xv);
        Varirf irf = new Varirf(olse.getBhat(), olse.getResid(), params.getLag(), periods, shock, cum, cumulative, variableNames);
        return irf;

    }

    public Varfevd varFevd(int periods, int[] cumulative, List<String> variableNames) throws Exception {
        Olse olse = getOlse();
        if (olse == null)
            olse = new Olse(yv, xv);
        Varfevd fevd = new Varfevd(olse.getBhat(), olse.getResid(), params.getLag(), periods, cumulative, variableNames);
        return fevd;
    }

    @Override
    public TimeSeriesParams getParams() {
        return params;
    }
}
