/*
 * Estimates a Johansen vector error-correction model. The constructor picks one of five
 * deterministic cases from devar and decv, builds differenced, lagged and level matrices, and
 * passes the short-run regression to IRVAR's initiate. getEivec, getCoinvec and getLrresid cache
 * their results, but they also rewrite the shared ly, ldy, lyo and ldyo fields, so the order of
 * calls matters. getEivec residualizes on the exogenous columns, getCoinvec appends deterministic
 * columns to ly, and getLrresid multiplies that extended ly. When nvec > 0 the constructor runs
 * this whole chain before super.initiate.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Olsb;
import com.example.benny.ireg.Matrix.Varestima;
import com.example.benny.ireg.Matrix.Vecfevd;
import com.example.benny.ireg.Matrix.Vecirf;
import com.example.benny.ireg.Parent.IRVAR;

import java.io.Serializable;
import java.util.ArrayList;

import org.ujmp.core.Matrix;

public class ModelJohansen extends IRVAR implements Serializable {
    private TimeSeriesParams params;
    private Matrix exogenus, endogenus, yv, xv, eivec, eival, coinvec, lrresid, mytem;
    private int devar, decv, nvec, nlag, model, neq, nobs, nx;
    private Matrix dy, ldy, ly, x, lyo, ldyo;
    private UDF udf = new UDF();

    public ModelJohansen(TimeSeriesParams params) {
        super(params);
        this.params = params;
        yv = xv = null;
        exogenus = Helper.buildMatrix(params.getExogenus());
        endogenus = Helper.buildMatrix(params.getEndogenus());
        devar = params.getDevar();
        decv = params.getDecv();
        nvec = params.getNvec();
        nlag = params.getLag();

        // A devar/decv pair that none of these branches matches leaves model at the int field
        // default, and setModelVECM then receives that value.
        if (devar == Constant.DEVAR_TYPE_NONE) {
            if (decv == Constant.DEVAR_TYPE_NONE) {
                model = Constant.MODEL_JOHANSEN_1;
            } else if (decv == Constant.DEVAR_TYPE_CONSTANT) {
                model = Constant.MODEL_JOHANSEN_2;
            }
        } else if (devar == Constant.DEVAR_TYPE_CONSTANT) {
            if (decv == Constant.DEVAR_TYPE_CONSTANT) {
                model = Constant.MODEL_JOHANSEN_3;
            } else if (decv == Constant.DEVAR_TYPE_CONSTANT_TREND) {
                model = Constant.MODEL_JOHANSEN_4;
            }
        } else if (devar == Constant.DEVAR_TYPE_CONSTANT_TREND) {
            model = Constant.MODEL_JOHANSEN_5;
        }

        params.setModelVECM(model);

        this.neq = (int) endogenus.getColumnCount();
        this.nobs = (int) endogenus.getRowCount();
        nx = 0;
        if (exogenus != null)
            nx = (int) exogenus.getColumnCount();
        dy = udf.firstDif(endogenus);
        ldy = udf.varmakelag(dy, nlag);

        /*
            drop the leading rows left empty by differencing and lagging
         */
        ly = udf.SCGETROWS(endogenus, nlag + 1, nobs - 1);
        dy = udf.SCGETROWS(dy, nlag + 1, nobs - 1);

        x = null;
        if (nx > 0)
            x = udf.SCGETROWS(exogenus, nlag + 2, nobs);

        nobs = (int) dy.getRowCount();
        // Case 2 adds the constant to the levels block ly, and cases 3 and 4 add it to the
        // short-run block ldy. Case 4 also adds a trend to ly, and case 5 adds trend and constant
        // to ldy. Every one of these columns is built with the trimmed nobs, so it lines up with
        // dy.
        if (model == Constant.MODEL_JOHANSEN_2) {
            ly = udf.SCSTACK(ly, Helper.generateMatrixCons(nobs));
        }
        if (model == Constant.MODEL_JOHANSEN_3 || model == Constant.MODEL_JOHANSEN_4) {
            ldy = udf.SCSTACK(ldy, Helper.generateMatrixCons(nobs));
        }
        if (model == Constant.MODEL_JOHANSEN_4) {
            ly = udf.SCSTACK(ly, Helper.generateMatrixTrend(nobs));
        }
        if (model == Constant.MODEL_JOHANSEN_5) {
            ldy = udf.SCSTACK(ldy, Helper.generateConsTrend(nobs));
        }
        lyo = ly.clone();
        ldyo = ldy.clone();
        if (nvec > 0) {
            yv = dy.clone();
            // Java evaluates getLrresid() before it reads ldy as the second argument. With
            // exogenous columns, getEivec has stacked x onto ldy by then, so xv carries x too.
            xv = udf.SCSTACK(getLrresid(), ldy);
        }
        super.initiate(yv, xv, nvec, nlag);
    }

    @Override
    public TimeSeriesParams getParams() {
        return params;
    }

    public int getModel() {
        return model;
    }

    /**
     * lyo and dy are residualized on the lagged differences, after first being residualized on x
     * when it is present. s00, s01 and s11 are cross-moment matrices divided by nobs. am =
     * inv(s00)·s01·inv(s11)·s01ᵀ goes with s00 to udf.eigen, whose first result becomes eivec and
     * second eival.
     */
    public Matrix getEivec() {
        if (eivec != null)
            return eivec;
        Matrix dffres = dy.clone();
        Matrix lyres, s00, s11, s01, am;
        if (nx > 0) {
            ldyo = udf.resid(ldy, x);
            ldy = udf.SCSTACK(ldy, x);
            dffres = udf.resid(dy, x);
            lyo = udf.resid(ly, x);
        }
        lyres = udf.resid(lyo, ldyo);
        dffres = udf.resid(dffres, ldyo);
        s00 = lyres.transpose().mtimes(lyres).divide(nobs);
        s01 = lyres.transpose().mtimes(dffres).divide(nobs);
        s11 = dffres.transpose().mtimes(dffres).divide(nobs);
        am = s00.inv().mtimes(s01.mtimes(s11.inv()).mtimes(s01.transpose()));
        Matrix[] eigen = udf.eigen(am, s00);

        eivec = eigen[0];
        eival = eigen[1];

        return eivec;
    }

    @Override
    public Matrix getCoinvec() {
        if (coinvec != null)
            return coinvec;
        if (eivec == null)
            eivec = getEivec();
        nobs = (int) ly.getRowCount();
        ly.getColumnCount();
        int rows = (int) eivec.getRowCount();

        // vob keeps the first nvec eigenvector columns and is multiplied by the inverse of its top
        // nvec×nvec block, which turns that block into the identity. With nvec = 1, a column (2,
        // 4, -6) becomes (1, 2, -3). mytem keeps the rows after the first nvec for
        // getCoinvecTstat.
        Matrix vob = udf.SCGETROWS(udf.SCGETCOLS(eivec, 1, nvec), 1, rows);
        Matrix vobSquare = udf.SCGETROWS(udf.SCGETCOLS(vob, 1, nvec), 1, nvec);
        vob = vob.mtimes(vobSquare.inv());
        vob = udf.getrid(vob);
        mytem = udf.SCGETROWS(vob, nvec + 1);
        // Cases 3 and 4 append a row of minus the column means of ly·vob, paired with the constant
        // column appended to ly. Case 5 instead appends the negated Olsb coefficients from
        // regressing ly·vob on trend and constant.
        if (model == Constant.MODEL_JOHANSEN_3 || model == Constant.MODEL_JOHANSEN_4) {
            Matrix vdt = udf.meancol(ly.mtimes(vob));
            vob = udf.SCSTACKROW(vob, vdt.times(-1.0));
            ly = udf.SCSTACK(ly, Helper.generateMatrixCons(nobs));
        }
        if (model == Constant.MODEL_JOHANSEN_5) {
            Matrix vec1 = udf.SCSTACK(Helper.generateMatrixTrend(nobs),
                    Helper.generateMatrixCons(nobs));
            Matrix vpr = ly.mtimes(vob);
            Matrix vdt = new Olsb(vpr, vec1).getBhat();
            vob = udf.SCSTACKROW(vob, vdt.times(-1.0));
            ly = udf.SCSTACK(ly, vec1);
        }
        coinvec = vob.clone();
        return coinvec;
    }

    /**
     * sigma is the short-run residual cross-product divided by nobs - kvar. The square roots of
     * diag(ht ⊗ pz1), reshaped by vectom into nvec columns, divide mytem element by element,
     * because UJMP times is element-wise. Each entry is therefore a coefficient over its matching
     * root.
     */
    @Override
    public Matrix getCoinvecTstat() {
        Varestima ols = getShortrun();
        int nobs = (int) ly.getRowCount();
        int kvar = (int) ols.getOlse().getBhat().getRowCount();
        Matrix residuals = ols.getOlse().getResid();
        Matrix sigma = (residuals.transpose().mtimes(residuals)).divide(nobs - kvar);

        Matrix alp = getAlpha();
        Matrix ht = alp.mtimes(sigma.inv()).mtimes(alp.transpose()).inv();

        ly.getColumnCount();
        Matrix er1 = udf.resid(lyo, ldyo);
        int nstart = nvec + 1;
        int ncols = neq - nvec + 1;
        Matrix r1h = udf.SCGETCOLSLength(er1, nstart, ncols);
        Matrix pz1 = r1h.transpose().mtimes(r1h).inv();
        Matrix newresid = udf.SCDIAG(udf.SCKRON(ht, pz1));
        newresid = udf.SCPOWEL(newresid, 0.5);
        newresid = udf.vectom(newresid, nvec);
        // Sets mytem if it is still missing; otherwise the call just returns the cached coinvec.
        getCoinvec();
        Matrix tstat = udf.SCPOWEL(newresid, -1.0);
        tstat = mytem.times(tstat);
        return tstat;
    }

    /**
     * lrresid is recomputed on every call from the current ly, which includes any columns
     * getCoinvec appended.
     */
    public Matrix getLrresid() {
        if (coinvec == null)
            coinvec = getCoinvec();

        lrresid = ly.mtimes(coinvec);
        return lrresid;
    }

    /**
     * Needs xv, which the constructor builds only when nvec > 0. Its column count is passed as nx,
     * shadowing the field of the same name.
     */
    public Vecirf getImpulse(int shocktype, int nsim, int[] var, ArrayList<String> et) throws Exception {
        int nx = (int) xv.getColumnCount();
        Matrix ehat = getEhat();
        Matrix bmat = getBmat();
        Matrix vi = vi();
        Vecirf impulse = new Vecirf(bmat, ehat, vi, nlag, nx, shocktype, nsim, var, et);
        return impulse;
    }

    public Vecfevd getFevd(int nsim, int[] var, ArrayList<String> et) throws Exception {
        int nx = (int) xv.getColumnCount();
        Matrix ehat = getEhat();
        Matrix bmat = getBmat();
        Matrix vi = vi();
        Vecfevd fevd = new Vecfevd(bmat, ehat, vi, nlag, nx, nsim, var, et);
        return fevd;
    }

}
