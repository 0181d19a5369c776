/*
 * Turns the TVAR parameter selections into aligned regression pieces. The four variable groups are
 * built as matrices and the endogenous groups get lag matrices. Every series is then cut to the
 * rows after the first nlag, so all pieces cover the same observations. The dependent matrix y
 * puts the without-effect endogenous columns ahead of the with-effect ones.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Params.TVARParams;

import org.ujmp.core.Matrix;

public class Tvardata {
    private TVARParams params;
    private Matrix y;
    private Matrix lyc;
    private Matrix lyv;
    private Matrix xxc;
    private Matrix xxv;

    private UDF udf = new UDF();

    private Matrix yc;
    private Matrix yv;
    private Matrix xc;
    private Matrix xv;
    private int nlag;

    public Tvardata(final TVARParams params) {
        this.params = params;

        yc = Helper.buildMatrix(params.getEndogenusWithoutEffect());
        yv = Helper.buildMatrix(params.getEndogenusWithEffect());
        xc = Helper.buildMatrix(params.getExogenusWithoutEffect());
        xv = Helper.buildMatrix(params.getExogenusWithEffect());

        this.nlag = params.getLag();

        // The with-effect endogenous group must be present, because its row count sets nobs for
        // every group; the other three may be null and then count as zero columns.
        final int nobs = (int) this.yv.getRowCount();
        final int nyc = yc != null ? (int) yc.getColumnCount() : 0;
        final int nxc = xc != null ? (int) xc.getColumnCount() : 0;
        final int nxv = this.xv != null ? (int) xv.getColumnCount() : 0;

        Matrix yc_ = null;

        lyv = udf.varmakelag(this.yv, nlag);
        Matrix yv_ = udf.SCGETROWS(this.yv, nlag + 1, nobs);

        // With no without-effect endogenous columns, lyc stays null and yc_ reaches SCSTACK as
        // null.
        if (nyc > 0) {
            lyc = udf.varmakelag(this.yc, nlag);
            yc_ = udf.SCGETROWS(this.yc, nlag + 1, nobs);
        }

        if (nxc > 0) {
            xxc = udf.SCGETROWS(this.xc, nlag + 1, nobs);
        }

        if (nxv > 0) {
            xxv = udf.SCGETROWS(this.xv, nlag + 1, nobs);
        }

        y = udf.SCSTACK(yc_, yv_);
    }

    public TVARParams getParams() {
        return params;
    }

    public Matrix getY() {
        return y;
    }

    public Matrix getLyc() {
        return lyc;
    }

    public Matrix getLyv() {
        return lyv;
    }

    public Matrix getXxc() {
        return xxc;
    }

    public Matrix getXxv() {
        return xxv;
    }
}
