/*
 * Estimates a cointegrated vector error-correction model by the Johansen procedure. The
 * constructor differences and lags y, trims every series to one sample, and adds constant or trend
 * columns according to the model. When nlrvec > 0 it runs getLrresid at once, which pulls in
 * getCoinvec and then getEivec, and then fits the short-run Varestima of dy on the long-run
 * residuals and the lagged differences. getEivec, getCoinvec and getCoinvecTstat all read and
 * rewrite the shared fields ly, ldy, lyo and ldyo. The eigen and cointegrating results are cached,
 * so the first caller fixes them, and every short-run accessor reads shortrun, so each needs
 * nlrvec > 0.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;
import java.util.ArrayList;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.doublematrix.DenseDoubleMatrix2D;

public class Johansen implements Serializable {
    private UDF regressionOps = new UDF();
    private Matrix y;
    private int nlag;
    private int nlrvec; // number of long run relationships / cointegrating vectors
    private int model;
    private int neq; // number of equations
    private int nx; // number of exogenous variables
    private int nobs; // number of observations

    private Matrix dy;
    private Matrix ldy;
    private Matrix ly;
    private Matrix x;

    /**
     * Working copies of ly and ldy. When exogenous variables are present, getEivec replaces them
     * with their residuals on x.
     */
    private Matrix lyo, ldyo;
    private Matrix yv; // dy
    private Matrix xv; // lrresid + ldy

    /**
     * Built only when nlrvec > 0 and null otherwise.
     */
    private Varestima shortrun;

    private Matrix eivec, eival;

    private Matrix coinvec;

    private Matrix lrresid;

    private Matrix vui, vi;

    private Matrix bmat;

    private Varcova covar;

    public Johansen(Matrix y, Matrix x, int nlag, int model, int nlrvec) {
        this.y = y;
        this.nlag = nlag;
        this.nlrvec = nlrvec;
        this.model = model;

        this.neq = (int) y.getColumnCount();
        this.nx = x != null ? (int) x.getColumnCount() : 0;
        this.nobs = (int) y.getRowCount();

        // firstDif and varmakelag build the differences and their nlag lags, and the levels are
        // then cut to the same sample.
        dy = regressionOps.firstDif(y);
        ldy = regressionOps.varmakelag(dy, nlag);

        // adjusting
        ly = regressionOps.SCGETROWS(y, nlag + 1, nobs - 1);
        // ly and dy keep rows nlag+1 to nobs-1, while x is offset by one row to nlag+2 to nobs.
        // For nobs = 100 and nlag = 2 that is rows 3..99 and 4..100, 97 rows each.
        dy = regressionOps.SCGETROWS(dy, nlag + 1, nobs - 1);
        this.x = nx > 0 ? regressionOps.SCGETROWS(x, nlag + 2, nobs) : null;
        // nobs now holds the trimmed sample size, and the constant and trend columns below are
        // sized by it.
        this.nobs = (int) dy.getRowCount();

        // Deterministic terms by model: model 2 puts a constant in the levels, and models 3 and 4
        // put a constant in the lagged differences. Model 4 also adds a trend to the levels, and
        // model 5 adds constant and trend to the lagged differences; any other model value adds
        // nothing.
        if (model == Constant.MODEL_JOHANSEN_2) {
            ly = regressionOps.SCSTACK(ly, Helper.generateMatrixCons(nobs));
        }

        if (model == Constant.MODEL_JOHANSEN_3 || model == Constant.MODEL_JOHANSEN_4) {
            ldy = regressionOps.SCSTACK(ldy, Helper.generateMatrixCons(nobs));
        }

        if (model == Constant.MODEL_JOHANSEN_4) {
            ly = regressionOps.SCSTACK(ly, Helper.generateMatrixTrend(nobs));
        }

        if (model == Constant.MODEL_JOHANSEN_5) {
            ldy = regressionOps.SCSTACK(ldy, Helper.generateConsTrend(nobs));
        }

        lyo = ly.clone();
        ldyo = ldy.clone();

        if (nlrvec > 0) {
            yv = dy.clone();
            // getLrresid() runs before ldy is read, so when nx > 0, ldy already carries the x
            // columns that getEivec appended. The long-run residual columns come first, which is
            // why getAlpha takes the first nlrvec coefficient rows.
            xv = regressionOps.SCSTACK(getLrresid(), ldy);
            shortrun = new Varestima(yv, xv);
        }
    }

    public Matrix getEivec() {
        if (eivec != null) {
            return eivec;
        }
        // Cached after the first call. Levels and differences are each regressed on the lagged
        // differences, and the moment matrices of those residuals, divided by nobs, feed a
        // generalized eigenproblem against S00.
        Matrix deltav = dy.clone();

        // Exogenous columns are partialled out of every series first and then appended to ldy,
        // which widens the short-run regressors.
        if (nx > 0) {
            ldyo = regressionOps.resid(ldy, x);
            ldy = regressionOps.SCSTACK(ldy, x);
            deltav = regressionOps.resid(dy, x);
            lyo = regressionOps.resid(ly, x);
        }

        Matrix r0 = regressionOps.resid(lyo, ldyo);
        Matrix r1 = regressionOps.resid(deltav, ldyo);

        Matrix S00 = r0.transpose().mtimes(r0).divide(nobs);
        Matrix S01 = r0.transpose().mtimes(r1).divide(nobs);
        Matrix S11 = r1.transpose().mtimes(r1).divide(nobs);

        Matrix s = S00.inv().mtimes(S01.mtimes(S11.inv()).mtimes(S01.transpose()));
        // Element 0 holds the eigenvectors and element 1 the eigenvalues.
        Matrix[] eigenResult = regressionOps.eigen(s, S00);
        this.eivec = eigenResult[0];
        this.eival = eigenResult[1];

        return eivec;
    }

    /**
     * eival is filled as a side effect of getEivec.
     */
    public Matrix getEival() {
        if (eival != null) {
            return eival;
        }

        eivec = getEivec();
        return eival;
    }


    public Matrix getCoinvec() {
        if (coinvec != null) {
            return coinvec;
        }

        if (eivec == null) {
            eivec = getEivec();
        }

        // Overwrites the field nobs with the row count of ly. The local neq counts the columns of
        // ly, including any level constant or trend, and shadows the field.
        nobs = (int) ly.getRowCount();
        int neq = (int) ly.getColumnCount();

        int eivecRows = (int) eivec.getRowCount();
        // The first nlrvec eigenvectors are multiplied by the inverse of their own top
        // nlrvec-by-nlrvec block, so that block becomes the identity. With nlrvec = 1 and the
        // vector (2, 4, 6), beti is (1, 2, 3).
        Matrix etah = regressionOps.SCGETROWS(regressionOps.SCGETCOLS(eivec, 1, nlrvec), 1, eivecRows);
        Matrix beti = etah.mtimes(regressionOps.SCGETROWS(regressionOps.SCGETCOLS(etah, 1, nlrvec), 1, nlrvec).inv());
        Matrix rid = regressionOps.getrid(beti);

        // Models 3, 4 and 5 append intercept rows to rid and matching columns to ly, which keeps
        // the column count of ly equal to the row count of rid for getLrresid. The other models
        // leave both unchanged.
        switch (model) {
            case Constant.MODEL_JOHANSEN_3:
            case Constant.MODEL_JOHANSEN_4:
                // The appended row is the negated column mean of ly·rid, so ly with its new
                // constant column, times rid, has zero-mean columns.
                Matrix lyrid = ly.mtimes(rid);
                Matrix means = regressionOps.meancol(lyrid);
                means = means.times(-1.0);
                rid = regressionOps.SCSTACKROW(rid, means);
                ly = regressionOps.SCSTACK(ly, Helper.generateMatrixCons(nobs));
                break;

            case Constant.MODEL_JOHANSEN_5 :
                Matrix trend = Helper.generateMatrixTrend(nobs);
                Matrix cons = Helper.generateMatrixCons(nobs);
                Matrix trendcons = regressionOps.SCSTACK(trend, cons);
                Matrix reg = ly.mtimes(rid);
                // Here the appended rows are the negated coefficients of ly·rid regressed on trend
                // and constant, so ly·rid is detrended as well as demeaned.
                Olsb zolse = new Olsb(reg, trendcons);
                means = zolse.getBhat();
                rid = regressionOps.SCSTACKROW(rid, means.times(-1.0));
                ly = regressionOps.SCSTACK(ly, trendcons);
                break;
        }

        this.coinvec = rid.clone();

        return coinvec;
    }

    /**
     * Recomputed on every call from the current ly and coinvec.
     */
    public Matrix getLrresid() {
        if (coinvec == null) {
            coinvec = getCoinvec();
        }

        lrresid = ly.mtimes(coinvec);
        return lrresid;
    }

    public Varestima getShortrun() {
        return this.shortrun;
    }

    /**
     * The first nlrvec short-run coefficient rows belong to the long-run residual regressors.
     */
    public Matrix getAlpha() {
        Matrix srcoef = shortrun.getOlse().getBhat();
        Matrix alpha = regressionOps.SCGETROWS(srcoef, 1, nlrvec);

        return alpha;
    }

    private Matrix getVui() {
        if (vui != null) {
            return vui;
        }

        // Product of the cointegrating vectors and alpha, cached.
        vui = getCoinvec().mtimes(getAlpha());
        return vui;
    }

    private Matrix vi() {
        if (vi != null) {
            return vi;
        }

        Matrix vui = getVui();

        // Keeps the top-left neq-by-neq block, which drops any rows that come from appended
        // deterministic terms.
        vi = regressionOps.SCGETROWS(regressionOps.SCGETCOLS(vui, 1, neq), 1, neq);
        return vi;
    }

    public Matrix getAlphatstat() {
        // The t-statistics follow the coefficient row order, so their first nlrvec rows match
        // alpha.
        DenseDoubleMatrix2D tstat = DenseMatrix.Factory.importFromArray(shortrun.getVarstat().getTstatv());
        Matrix alphatstat = regressionOps.SCGETROWS(tstat, 1, nlrvec);

        return alphatstat;
    }

    public Matrix getSrcoef() {
        Matrix srcoef = shortrun.getOlse().getBhat();
        int nrow = (int) srcoef.getRowCount();
        // Rows after the first nlrvec hold the lagged-difference coefficients, followed by any
        // deterministic and x columns.
        Matrix srcoef2 = regressionOps.SCGETROWS(srcoef, nlrvec + 1, nrow);

        return srcoef2;
    }

    public Matrix getSrtstat() {
        Matrix tstat = DenseMatrix.Factory.importFromArray(shortrun.getVarstat().getTstatv());
        int nrow = (int) tstat.getRowCount();
        Matrix tstat2 = regressionOps.SCGETROWS(tstat, nlrvec + 1, nrow);

        return tstat2;
    }

    public Matrix getCoinvecTstat() throws Exception {
        /*
         *	Cointegrating vector test statistics
         */

        int nobs = (int) ly.getRowCount();

        int bhatnrow = (int) shortrun.getOlse().getBhat().getRowCount();
        Matrix s4 = shortrun.getOlse().getResid();
        // Residual covariance of the short-run model, with degrees of freedom nobs minus the
        // number of coefficient rows.
        Matrix sss4 = s4.transpose().mtimes(s4).divide(nobs - bhatnrow);
        Matrix beti = getAlpha();

        Matrix x4 = beti.mtimes(sss4.inv()).mtimes(beti.transpose()).inv();

        // Mirrors the partialling-out in getEivec, and repeats the ldy step only when getEivec has
        // not run.
        if (nx > 0) {
            if (eivec == null) {
                ldyo = regressionOps.resid(ldy, x);
                ldy = regressionOps.SCSTACK(ldy, x);
            }
            lyo = regressionOps.resid(ly, x);
        }

        Matrix x5 = regressionOps.resid(lyo, ldyo);
        x5 = regressionOps.SCGETCOLSLength(x5, nlrvec + 1, neq - nlrvec + 1);
        Matrix x5inv = x5.transpose().mtimes(x5).inv();

        // z4 = KRON(x4 , x5inv)
        // Vec(Xihat(1:end,1:nlrvec)) = diag(z4^0.5)
        Matrix vech = regressionOps.SCPOWEL(regressionOps.SCDIAG(regressionOps.SCKRON(x4, x5inv)), 0.5);
        Matrix vecxi = regressionOps.vectom(vech, nlrvec);
        Matrix xihat = getCoinvec();

        int p = (int) vecxi.getRowCount();

        // coinvec_tstat = Xihat[nlrvec + 1:end,:] ./ Vec(Xihat(1:end,1:nlrvec))' ^-1
        Matrix xihat2 = regressionOps.SCGETROW(xihat, nlrvec + 1, p);
        // In UJMP, times is elementwise.
        Matrix ecist = xihat2.times(regressionOps.SCPOWEL(vecxi, -1.0));

        return ecist;
    }

    private Matrix getBmat() {
        if (bmat != null) {
            return bmat;
        }

        Matrix srcoef = getSrcoef();
        // Cached. The first neq·nlag short-run rows are the lagged-difference coefficients,
        // because the columns from varmakelag come before anything stacked onto ldy.
        this.bmat = regressionOps.SCGETROW(srcoef, 1, neq * nlag);

        return this.bmat;
    }

    public Varcova getCovarianceMatrix() {
        Matrix resid = shortrun.getOlse().getResid();
        // ncoef counts every short-run regressor, including the long-run residual columns; it is
        // recomputed on each call.
        int ncoef = (int) xv.getColumnCount();
        this.covar = new Varcova(resid, ncoef);
        return covar;
    }

    public Varcorre getCorrelogram(int maxlag) {
        Varcova nuvar = getCovarianceMatrix();
        Matrix resid = shortrun.getOlse().getResid();
        int ncoef = (int) xv.getColumnCount();
        int nobs = (int) xv.getRowCount();
        // getNucova() is divided by nobs - ncoef before the correlogram is built.
        Matrix scm = nuvar.getNucova().divide(nobs - ncoef);

        return new Varcorre(resid, scm, maxlag);
    }

    public Varportman getPortmanteu(int maxlag) {
        Matrix resid = shortrun.getOlse().getResid();
        return new Varportman(resid, nlag, maxlag);
    }

    public Varnortest getNortest() {
        Matrix resid = shortrun.getOlse().getResid();
        Matrix swcx = regressionOps.SCDEV(resid);
        Varcova covar = getCovarianceMatrix();

        return new Varnortest(swcx, covar.getCova());
    }

    public Vecirf getImpulse(int ideco, int ntimes, int[] vardepend, ArrayList<String> varlist) throws Exception {
        // Impulse responses and getFevd receive the same inputs: the lag coefficients, the
        // short-run residuals and the neq-by-neq block from vi().
        int ncoefv = (int) xv.getColumnCount();
        Matrix resid = shortrun.getOlse().getResid();
        Matrix bmat = getBmat();
        Matrix vi = vi();

        return new Vecirf(bmat, resid, vi, nlag, ncoefv, ideco, ntimes, vardepend, varlist);
    }

    public Vecfevd getFevd(int nsim, int[] vardepend, ArrayList<String> varlist) throws Exception {
        int ncoefv = (int) xv.getColumnCount();
        Matrix resid = shortrun.getOlse().getResid();
        Matrix bmat = getBmat();
        Matrix vi = vi();

        return new Vecfevd(bmat, resid, vi, nlag, ncoefv, nsim, vardepend, varlist);
    }
}
