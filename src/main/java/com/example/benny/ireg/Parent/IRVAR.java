/*
 * Wraps a vector autoregression estimate. initiate runs Varestima on the given dependent and
 * regressor matrices and keeps its coefficients, residuals and t-ratios, and the getters slice or
 * post-process those. The first nlrvec rows of the coefficient and t-ratio matrices are read as
 * alpha terms and the remaining rows as short-run terms. The residuals feed the covariance,
 * correlogram, portmanteau and normality objects. initiate must run before the other methods,
 * because it creates the UDF helper and fills the matrices they read.
 */
package com.example.benny.ireg.Parent;

import com.example.benny.ireg.BaseModel;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Varcorre;
import com.example.benny.ireg.Matrix.Varcova;
import com.example.benny.ireg.Matrix.Varestima;
import com.example.benny.ireg.Matrix.Varnortest;
import com.example.benny.ireg.Matrix.Varportman;

import java.io.Serializable;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class IRVAR extends BaseModel implements Serializable {
    private TimeSeriesParams params;
    private Varestima shortrun;

    private Matrix yv = null;
    private Matrix xv = null;
    private Matrix bhat = null;
    private Matrix ehat = null;
    private Matrix tratio = null;

    private Matrix coinvec = null;
    private Matrix coinvecTstat = null;

    private int nlrvec, nlag;
    private int neq;

    private Matrix srcoef, srcoefTstat;

    private Matrix alpha = null;
    private Matrix alphaTstat = null;

    private Matrix vui = null;
    private Matrix vi = null;

    private int ncoef;
    private int nob;
    private UDF udf;

    public IRVAR() {
    }

    public IRVAR(TimeSeriesParams params) {
        this.params = params;
    }

    /**
     * neq, ncoef and nob come from matrix shapes: a 100-row, 7-column regressor matrix with a
     * 2-column dependent matrix gives nob 100, ncoef 7 and neq 2. Calling it again does not clear
     * the cached vi and vui.
     */
    public void initiate(Matrix yv, Matrix xv, int nlrvec, int nlag) {
        udf = new UDF();
        this.yv = yv;
        this.xv = xv;
        this.nlrvec = nlrvec;
        this.nlag = nlag;
        this.neq = (int) yv.getColumnCount();
        this.ncoef = (int) xv.getColumnCount();
        this.nob = (int) xv.getRowCount();

        this.shortrun = new Varestima(yv, xv);
        this.bhat = shortrun.getOlse().getBhat();
        this.ehat = shortrun.getOlse().getResid();
        this.tratio = DenseMatrix.Factory.importFromArray(shortrun.getVarstat().getTstatv());
    }

    public TimeSeriesParams getParams() {
        return params;
    }

    public Varestima getShortrun() {
        return shortrun;
    }

    public Matrix getYv() {
        return yv;
    }

    public Matrix getXv() {
        return xv;
    }

    public Matrix getBhat() {
        return bhat;
    }

    public Matrix getEhat() {
        return ehat;
    }

    public Matrix getTratio() {
        return tratio;
    }

    public Matrix getCoinvec() {
        return coinvec;
    }

    public Matrix getCoinvecTstat() {
        return coinvecTstat;
    }

    public Matrix getAlpha() {
        // Row ranges given to SCGETROWS start at 1 here; with nlrvec 1 and a 7-row bhat, alpha is
        // row 1 and getSrcoef returns rows 2 to 7.
        alpha = udf.SCGETROWS(bhat, 1, nlrvec);
        return alpha;
    }

    public Matrix getAlphaTstat() {
        alphaTstat = udf.SCGETROWS(tratio, 1, nlrvec);
        return alphaTstat;
    }

    public Matrix getSrcoef() {
        int nrvec = (int) bhat.getRowCount();
        return udf.SCGETROWS(bhat, nlrvec + 1, nrvec);
    }

    public Matrix getSrcoefTstat() {
        int nrvec = (int) tratio.getRowCount();
        return udf.SCGETROWS(tratio, nlrvec + 1, nrvec);
    }

    public Matrix getBmat() {
        Matrix srcoef = getSrcoef();
        // Keeps the first neq * nlag short-run rows; with neq 2 and nlag 2 that is rows 1 to 4 of
        // srcoef.
        return udf.SCGETROWS(srcoef, 1, neq * (nlag));
    }

    public Varcova getCovarianceMatrix() {
        return new Varcova(ehat, ncoef);
    }

    public Varcorre getCorrelogram(int dimax) {
        // Divides the covariance by the residual degrees of freedom nob - ncoef, which is 93 for
        // 100 observations and 7 coefficients.
        Matrix nucova = getCovarianceMatrix().getNucova().divide(nob - ncoef);
        return new Varcorre(ehat, nucova, dimax);
    }

    public Varportman getPortmanteu(int dimax) {
        return new Varportman(ehat, nlag, dimax);
    }

    public Varnortest getNortest() {
        Matrix du = udf.SCDEV(ehat);
        Varcova varcova = getCovarianceMatrix();
        return new Varnortest(du, varcova.getCova());
    }

    public Matrix vi() {
        if (vi != null) {
            return vi;
        }
        Matrix vui = getVui();
        // Computed once and then cached: the top-left neq by neq block of vui, taken as columns 1
        // to neq and then rows 1 to neq.
        vi = udf.SCGETROWS(udf.SCGETCOLS(vui, 1, neq), 1, neq);
        return vi;
    }

    private Matrix getVui() {
        if (vui != null) {
            return vui;
        }
        vui = getCoinvec().mtimes(getAlpha());
        return vui;
    }
}
