/*
 * Computes per-equation and system-wide fit statistics for a multi-equation regression whose
 * dependent variables, residuals and coefficients are held column by column in yvec, evec and
 * bvec. All the work happens in the constructor. Each column of the three matrices is processed in
 * turn, and the results are written at the matching index of the per-equation arrays. The whole
 * residual matrix then yields the system log-likelihood and information criteria stored in ics.
 * The getters only hand back the arrays filled there. mmat supplies the coefficient count from its
 * columns and, through its diagonal, scales the standard errors.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class Varstat implements Serializable {
    private Matrix yvec;
    private Matrix evec;
    private Matrix bvec;
    private Matrix mmat;
    private UDF udf;
    private int nobs;
    private int ny;
    private int nxvar;
    private double[] rssv;
    private double[] tssv;
    private double[] essv;
    private double[] sigmav;
    private double[] sigasv;
    private double[][] tstatv;
    private double[][] sev;
    private double[] rsquarv;
    private double[] adjrsquarv;
    private double[] dwv;
    private double[] lolikv;
    private double[] aicv;
    private double[] scv;
    private double[] hqcv;
    private Double[] fstatv;
    private double[] ics;

    /**
     * yvec, evec and bvec must have the same number of columns, ny, and yvec and evec must have
     * the same number of rows, nobs, because column i of each is read together.
     */
    public Varstat(Matrix yvec, Matrix evec, Matrix bvec, Matrix mmat) {
        this.yvec = yvec;
        this.evec = evec;
        this.bvec = bvec;
        this.mmat = mmat;
        this.udf = new UDF();
        nobs = (int) yvec.getRowCount();
        ny = (int) yvec.getColumnCount();
        nxvar = (int) mmat.getColumnCount();
        rssv = new double[ny];
        tssv = new double[ny];
        essv = new double[ny];
        sigmav = new double[ny];
        sigasv = new double[ny];
        // Both start as null so the first SCSTACK call begins the stack, and each equation then
        // adds one entry of t-statistics and of standard errors.
        tstatv = sev = null;
        rsquarv = new double[ny];
        adjrsquarv = new double[ny];
        dwv = new double[ny];
        lolikv = new double[ny];
        aicv = new double[ny];
        scv = new double[ny];
        hqcv = new double[ny];
        fstatv = new Double[ny];
        int i;
        for (i = 0; i < ny; i++) {
            // The column index is passed as i + 1, so equation 0 reads the first column of each
            // matrix.
            Matrix y = udf.SCGETCOLSLength(yvec, i + 1, 1);
            Matrix e = udf.SCGETCOLSLength(evec, i + 1, 1);
            Matrix b = udf.SCGETCOLSLength(bvec, i + 1, 1);
            double rss = udf.SCSUM(udf.SCPOWEL(e, 2.0));
            // Demeaning y makes tss the centered total sum of squares, and ess is what remains
            // after the residual sum is removed.
            Matrix y_dm = udf.SCSUB(y, y.getMeanValue());
            double tss = Helper.getValueAsDouble(y_dm.transpose().mtimes(y_dm));
            double ess = tss - rss;
            // sigma divides by the residual degrees of freedom, while sigma_mle divides by nobs;
            // when nobs equals nxvar, double division gives infinity or NaN rather than an
            // exception.
            double sigma = rss / (nobs - nxvar);
            double sigma_mle = rss / nobs;
            // Standard error of each coefficient is the square root of sigma times the matching
            // diagonal entry of mmat; sigma 0.5 with entry 2 gives 1.
            Matrix se = udf.SCPOWEL(udf.SCMULSCAL(sigma, udf.SCDIAG(mmat)), 0.5);
            Matrix tstat = b.times(udf.SCPOWEL(se, -1.0));
            double rsquar = ess / tss;
            Matrix de = udf.SCSUB(udf.SCGETROWS(e, 2, nobs), udf.SCGETROWS(e, 1, nobs - 1));
            double dw1 = Helper.getValueAsDouble(de.transpose().mtimes(de));
            // Gaussian log-likelihood evaluated at the ML variance; nobs 100 with sigma_mle 1
            // gives -50 times (1 + ln 2π), about -141.9.
            double lolik = -(nobs / 2.0) * (1 + Math.log(2 * Math.PI) + Math.log(sigma_mle));
            double rsquar1 = 1.0 - rsquar;
            double dw = dw1 / rss;
            // With nobs 101, nxvar 5 and R² 0.6, this gives 1 - 100 * 0.4 / 96, about 0.583.
            double adjrsquar = 1.0 - (((double) nobs - 1.0) * rsquar1 / (double) (nobs - nxvar));
            double ll = -2 * lolik;
            // The three criteria share the term -2 log L per observation and differ only in the
            // penalty per coefficient: 2, ln nobs, and 2 ln ln nobs, each divided by nobs.
            double aic = (ll / nobs) + ((2 * nxvar) / (double) nobs);
            double sc = (ll / nobs) + ((nxvar * Math.log(nobs)) / (double) nobs);
            double hqc = (ll / nobs) + ((2 * nxvar * Math.log(Math.log(nobs))) / (double) nobs);
            // With nxvar equal to 1 the denominator is zero, so fstat becomes infinity or NaN.
            double fstat = ((double) (nobs - nxvar) * rsquar) / (rsquar1 * (nxvar - 1.0));
            rssv[i] = rss;
            tssv[i] = tss;
            essv[i] = ess;
            sigmav[i] = sigma;
            sigasv[i] = sigma_mle;
            tstatv = udf.SCSTACK(tstatv, Helper.getData(tstat));
            sev = udf.SCSTACK(sev, Helper.getData(se));
            rsquarv[i] = rsquar;
            adjrsquarv[i] = adjrsquar;
            dwv[i] = dw;
            lolikv[i] = lolik;
            aicv[i] = aic;
            scv[i] = sc;
            hqcv[i] = hqc;
            fstatv[i] = fstat;
        }
        // The ny-by-ny cross-product of all residual columns feeds both determinants below.
        Matrix temp_1 = evec.transpose().mtimes(evec);
        udf.SCDIAG(temp_1).getValueSum();
        // sd scales the cross-product by 1/nobs for the ML form, while sda scales it by 1/(nobs -
        // nxvar).
        double sd = udf.SCMDeterm(temp_1.times(Math.pow(nobs, -1)));
        double sda = udf.SCMDeterm(temp_1.times(Math.pow(nobs - nxvar, -1)));
        double lolik = -(nobs / 2.0) * (ny * (1 + Math.log(2 * Math.PI)) + Math.log(sd));
        double ll = -2 * lolik;
        // kll counts the coefficients of the whole system, ny equations times nxvar each.
        double kll = ny * nxvar;
        double k2ll = kll * 2.0;
        double sc = (ll / nobs) + (kll * Math.log(nobs) / (double) nobs);
        double hqc = (ll / nobs) + (k2ll * Math.log(Math.log(nobs)) / (double) nobs);
        // Layout: 0 adjusted determinant, 1 ML determinant, 2 system log-likelihood, 3 AIC, 4 SC,
        // 5 HQ.
        ics = new double[6];
        ics[0] = sda;
        ics[1] = sd;
        ics[2] = lolik;
        ics[3] = (ll / nobs) + (k2ll / nobs);
        ics[4] = sc;
        ics[5] = hqc;
    }


    public double[] getIcs() {
        return ics;
    }

    public int getNxvar() {
        return nxvar;
    }

    public double[][] getTstatv() {
        return tstatv;
    }

    public double[][] getSev() {
        return sev;
    }

    public double[] getRssv() {
        return rssv;
    }

    public double[] getTssv() {
        return tssv;
    }

    public double[] getEssv() {
        return essv;
    }

    public double[] getSigmav() {
        return sigmav;
    }

    public double[] getSigasv() {
        return sigasv;
    }

    public double[] getRsquarv() {
        return rsquarv;
    }

    public double[] getAdjrsquarv() {
        return adjrsquarv;
    }

    public double[] getDwv() {
        return dwv;
    }

    public double[] getLolikv() {
        return lolikv;
    }

    public double[] getAicv() {
        return aicv;
    }

    public double[] getScv() {
        return scv;
    }

    public double[] getHqcv() {
        return hqcv;
    }

    public Double[] getFstatv() {
        return fstatv;
    }
}
