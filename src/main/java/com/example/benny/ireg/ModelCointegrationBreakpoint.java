/*
 * Searches for one structural break in a regression of the regressand on the regressors. For every
 * candidate break between 15% and 85% of the sample, getOutput builds a design matrix around a
 * break column dL. It then computes a t-ratio with lag selection (adf, which calls estimate) and
 * the Za and Zt statistics (phillips), and keeps the smallest of each kind together with its break
 * fraction. The constructor must run first, because it builds the regressand and regressors
 * matrices that every step reads. The results go into two output items plus header text from
 * getHeaderInfo.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.CointegrationBreakpointParams;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class ModelCointegrationBreakpoint extends BaseModel implements Serializable {
    private CointegrationBreakpointParams params;
    /**
     * Built once in the constructor from params; each candidate break reads it unchanged.
     */
    private Matrix regressand;
    private Matrix regressors;
    private UDF udf;
    private Dictionary<String, String> summary;
    /**
     * Only reached through getOptimumLag/setOptimumLag; getOutput reads its lag criterion from
     * params instead.
     */
    private int optimumLag;

    /**
     * Holds the results of estimate. They are filled in order: e reads b, sig2 reads e, and se
     * reads sig2.
     */
    private class EstimateOutput{
        private Matrix b;
        private Matrix e;
        private Matrix sig2;
        private Matrix se;

        public Matrix getB() {
            return b;
        }

        public void setB(Matrix b) {
            this.b = b;
        }

        public Matrix getE() {
            return e;
        }

        public void setE(Matrix e) {
            this.e = e;
        }

        public Matrix getSig2() {
            return sig2;
        }

        public void setSig2(Matrix sig2) {
            this.sig2 = sig2;
        }

        public Matrix getSe() {
            return se;
        }

        public void setSe(Matrix se) {
            this.se = se;
        }
    }

    /**
     * Holds what adf returns: the t-ratio at the selected lag and that lag.
     */
    private class ADFOutput{
        private double tstat;
        private int lag;

        public double getTstat() {
            return tstat;
        }

        public void setTstat(double tstat) {
            this.tstat = tstat;
        }

        public int getLag() {
            return lag;
        }

        public void setLag(int lag) {
            this.lag = lag;
        }
    }

    /**
     * Holds what phillips returns: Za, which is n times rho, and Zt, which is rho scaled by the
     * long-run variance term.
     */
    private class PPOutput{
        private double Za;
        private double Zt;

        public double getZa() {
            return Za;
        }

        public void setZa(double za) {
            Za = za;
        }

        public double getZt() {
            return Zt;
        }

        public void setZt(double zt) {
            Zt = zt;
        }
    }

    public ModelCointegrationBreakpoint(CointegrationBreakpointParams params){
        this.params = params;
        this.udf = new UDF();
        this.regressand = Helper.buildMatrix(params.getRegressand());
        this.regressors = Helper.buildMatrix(params.getRegressors());
    }

    /**
     * Builds b from invert (udf.ISCX of X), udf.SCTRAN(X) and Y. The residuals e are Y minus X
     * times b, sig2 comes from e with itself over n - nx, and se from the diagonal of invert times
     * sig2. adf uses e as its series, and b over se as its t-ratio.
     */
    private EstimateOutput estimate(Matrix Y, Matrix X){
        int n = (int)Y.getRowCount();
        int nx = (int)X.getColumnCount();
        EstimateOutput estOut = new EstimateOutput();
        Matrix invert = udf.ISCX(X);
        estOut.setB(udf.SCMULT2(invert, udf.SCMULT2(udf.SCTRAN(X), Y)));
        estOut.setE(udf.SCSUB(Y, udf.SCMULT2(X, estOut.getB())));
        // The divisor n - nx is X's rows minus its columns, so X needs more rows than columns; for
        // example, 100 rows and 4 columns give 96.
        estOut.setSig2(udf.SCDIVX(udf.SCMULT2(udf.SCTRAN(estOut.getE()), estOut.getE()), n - nx));
        // The single invert matrix feeds both b and se, so udf.ISCX runs once per call.
        Matrix D = udf.SCDIAG(invert);
        estOut.setSe(udf.SCPOWEL(udf.SCMULT2(D, estOut.getSig2()), 0.5));
        return estOut;
    }

    /**
     * Fits Y on X to get e, then fits e against itself at offset 1 to get v, and v against itself
     * to get the second beta and u. That beta sets a kernel bandwidth S, the kernel-weighted terms
     * of v accumulate into sum, and sum corrects both rho and the variance used for Zt.
     */
    private PPOutput phillips(Matrix Y, Matrix X){
        int n = (int)Y.getRowCount();
        Matrix B = udf.ISCB(Y, X);
        Matrix e = udf.SCSUB(Y, udf.SCMULT2(X, B));
        Matrix Y1 = udf.SCUTF(e, 1);
        Matrix Y2 = udf.SCUTL(e, 1);
        double beta = Helper.getValueAsDouble(udf.ISCB(Y1, Y2));
        Matrix v = udf.SCSUB(Y1, udf.SCMULSCAL(beta, Y2));
        int nv = (int)udf.SCM(v);
        Y1 = udf.SCUTF(v, 1);
        Y2 = udf.SCUTL(v, 1);
        beta = Helper.getValueAsDouble(udf.ISCB(Y1, Y2));
        Matrix u = udf.SCSUB(Y1, udf.SCMULSCAL(beta, Y2));
        double gammas1 = udf.average(udf.SCMULVEC(u, u));
        // gammas1 cancels out, so A1 equals 4·beta²/(1 - beta)^4; for example, beta 0.5 gives
        // 1/0.0625 = 16.
        double A1 = 4 * Math.pow(beta, 2) * gammas1
                / Math.pow(1 - beta, 8)
                /
                (gammas1 / Math.pow(1- beta, 4));
        // bandwidth of the long-run variance estimate
        double S = 1.3221 * Math.pow(A1 * nv, 0.2);

        // With A1 = 16 and nv = 100, S = 1.3221·1600^0.2 ≈ 5.78, so the loop runs for i = 1 to 5.
        // An S below 1 skips the loop and leaves sum at 0.
        double sum = 0;
        for (int i = 1;i <= S ; i++){
            double gamma = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(udf.SCUTL(v, i)), udf.SCDIVX(udf.SCUTF(v, i), nv)));
            double ratio = i / S;
            // The weight 75/(6πr)² · (sin x/x − cos x), with x = 1.2πr and r = i/S, is the
            // quadratic spectral kernel. Each gamma is the udf product of v's SCUTL and SCUTF
            // slices at offset i, divided by nv.
            double _A = 75.0 / Math.pow(6 * Math.PI * ratio, 2);
            double x = 1.2 * Math.PI * ratio;
            sum += _A * (Math.sin(x) / x - Math.cos(x)) * gamma;
        }
        // The pair is taken from e again, now with SCUTL first. This Y1 is reused for SSRe below.
        Y1 = udf.SCUTL(e, 1);
        Y2 = udf.SCUTF(e, 1);
        // The kernel sum is subtracted inside the numerator before the division, and 1 is taken
        // off the ratio.
        double rho =
                (udf.SCSUM(
                        udf.SCSUB(
                                udf.SCMULVEC(Y1, Y2)
                                , sum))
                        /
                        udf.SCSUM(
                                udf.SCMULVEC(Y1, Y1))) - 1;

        double SSRv = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(v), v)) / nv;

        double SSRe = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(Y1), Y1));

        // Se2 adds twice the kernel sum to SSRv, which is v with itself over nv; Zt divides rho by
        // sqrt(Se2/SSRe).
        double Se2 = SSRv + 2 * sum;
        double Zt = rho / Math.sqrt(Se2 / SSRe);

        PPOutput pp = new PPOutput();
        // Za scales rho by the full row count n, not by nv.
        pp.setZa(n * rho);
        pp.setZt(Zt);
        return pp;
    }

    /**
     * Tries every lag from maxLag down to 0 and keeps the lag with the smallest criterion. maxLag must
     * be 0 or more, or the arrays below cannot be created.
     */
    private ADFOutput adf(Matrix Y, Matrix X, int maxLag, int skt){
        // n is reset for each lag below to the rows of Yadf2, so each criterion divides by the
        // sample left at that lag.
        int n = (int)Y.getRowCount();
        EstimateOutput estOut = estimate(Y, X);
        // Yadf comes from the residuals of a single first estimate, so the regression at every lag
        // works on the same residual series.
        Matrix Yadf = udf.SCSUB(udf.SCUTF(estOut.getE(), 1), udf.SCUTL(estOut.getE(), 1));
        ADFOutput adfOut = null;
        double[] matSIC = null;
        double[] matt = null;
        EstimateOutput estOut2 = null;
        Matrix Xadf = null;

        int p = maxLag;
        matSIC = new double[p + 1];
        matt = new double[p + 1];
        double sic = 0;

        // Each lag stores its entries at index i in matSIC and matt, so the descending order does
        // not change the selection.
        for (int i = p ; i >= 0; i--) {
            Matrix Yadf2 = udf.SCUTF(Yadf, i);
            n = (int)Yadf2.getRowCount();

            // At lag i, Xadf starts with one column from the residuals and gains i columns from
            // Yadf; at lag 0 it stays that single column.
            Xadf = udf.SCUTL(udf.SCUTF(estOut.getE(), i), 1);
            for (int j = 1 ;j <= i ;j++) {
                Matrix _from = udf.SCUTL(udf.SCUTF(Yadf, i - j), j);
                Xadf = udf.SCSTACK(Xadf, _from );
            }
            estOut2 = estimate(Yadf2, Xadf);
            // The penalties are 2(i+2)/n for AIC and (i+2)·ln(n)/n for SIC; for n = 100 and i = 2
            // they are 0.08 and about 0.184. For any other skt neither branch runs, sic stays 0 at
            // every lag, and the search below returns lag 0.
            if(skt == Constant.BASED_ON_AIC)
                sic = Math.log(Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(estOut2.getE()), estOut2.getE())) / n)
                            + 2.0 * (i + 2.0) / n;
            else if(skt == Constant.BASED_ON_SIC)
                sic = Math.log(Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(estOut2.getE()), estOut2.getE())) / n)
                        + (i + 2.0) * Math.log(n) / n;
            matSIC[i] = sic;
            matt[i] = Helper.getValueAsDouble(estOut2.getB()) / Helper.getValueAsDouble(estOut2.getSe());
        }

        // The strict < keeps the first minimum, so ties go to the smaller lag; for example, [-1.2,
        // -1.5, -1.5] gives lag 1.
        double minval = matSIC[0];
        int minidx = 0;
        for (int i = 1; i < matSIC.length; i++) {
            if (matSIC[i] < minval)
            {
                minidx = i;
                minval = matSIC[i];
            }
        }

        adfOut = new ADFOutput();
        adfOut.setLag(minidx);
        adfOut.setTstat(matt[minidx]);
        return adfOut;
    }

    public TemplateOutput getOutput(Context context) {
        TemplateOutput templateOutput = new TemplateOutput();
        //ADF Test
        Dictionary ad_template = new Dictionary<>();
        Dictionary ad_template_s = new Dictionary<>();
        Dictionary dt = new Dictionary<>();
        Dictionary dt_s = new Dictionary<>();

        //PP Test
        Dictionary pp_template = new Dictionary<>();
        Dictionary pp_template_s = new Dictionary<>();
        Dictionary dt1 = new Dictionary<>();
        Dictionary dt1_s = new Dictionary<>();

        int breakSpecification = this.params.getBreakSpecification();
        int criteria = this.params.getOptimumLag();
        int maxlags =this.params.getMaximumLag();

        int n = (int)this.regressand.getRowCount();
        int nx = (int)this.regressors.getColumnCount();

        // Trims 15% at each end; for example, n = 100 gives min 15, max 85 and k = 71 candidates.
        // The four arrays are indexed by tj - min.
        int min = (int) Math.round(0.15 * n);
        int max = (int) Math.round(0.85 * n);
        int k = max - min + 1;

        double[] matT = new double[k];
        int[] matL = new int[k];
        double[] matZA = new double[k];
        double[] matZT = new double[k];

        for (int tj = min; tj <= max ; tj++) {
            // dL joins udf.SCNOL(tj, 1) with udf.SCONE(n - tj) through SCSTACKROW, so it depends
            // on tj and is rebuilt for each candidate.
            Matrix dL = udf.SCSTACKROW(udf.SCNOL(tj, 1), udf.SCONE(n - tj));
            Matrix Xtilda;
            // BS_SHIFT_TREND adds a trend column from Helper.generateMatrixTrend. BS_REGIME_SHIFT
            // adds the regressors plus dL copied nx times and combined with them. Any other value
            // keeps only SCONE, dL and the regressors.
            if(breakSpecification == Constant.BS_SHIFT_TREND) {
                Xtilda =udf.SCSTACK(udf.SCONE(n), udf.SCSTACK(dL, udf.SCSTACK(Helper.generateMatrixTrend(n), this.regressors)));
            }
            else if(breakSpecification == Constant.BS_REGIME_SHIFT){
                Xtilda = udf.SCSTACK(udf.SCONE(n), udf.SCSTACK(dL, udf.SCSTACK(this.regressors, udf.SCMULCOL(udf.CopyColumn(dL, nx), this.regressors))));
            }
            else {
                Xtilda = udf.SCSTACK(udf.SCONE(n), udf.SCSTACK(dL, this.regressors));
            }

            // The criterion passed as skt is params.getOptimumLag(), so it has to equal
            // Constant.BASED_ON_AIC or BASED_ON_SIC for lag selection to take effect.
            ADFOutput adfOutput = adf(this.regressand, Xtilda, maxlags, criteria);
            matT[tj - min] = adfOutput.getTstat();
            matL[tj - min] = adfOutput.getLag();
            PPOutput ppOutput = phillips(this.regressand, Xtilda);
            matZA[tj - min] = ppOutput.getZa();
            matZT[tj - min] = ppOutput.getZt();
        }

        // The smallest t-ratio picks the ADF break, and lag is read from the same index in matL.
        double minval = matT[0];
        int minidx = 0;
        for (int i = 1; i < matT.length; i++) {
            if (matT[i] < minval)
            {
                minidx = i;
                minval = matT[i];
            }
        }

        double tratio = minval;
        // Maps the index back to tj; for example, min 15, n 100 and minidx 20 give tj 35 and
        // tbreak 0.35.
        double tbreak = (minidx+min) / (double)n;
        int lag = matL[minidx];

        // Za and Zt are minimised separately, so the three break fractions can differ.
        minval = matZA[0];
        minidx = 0;
        for (int i = 1; i < matZA.length; i++) {
            if (matZA[i] < minval)
            {
                minidx = i;
                minval = matZA[i];
            }
        }

        double za = matZA[minidx];
        double zabreak = (minidx+min) / (double)n;

        minval = matZT[0];
        minidx = 0;
        for (int i = 1; i < matZT.length; i++) {
            if (matZT[i] < minval)
            {
                minidx = i;
                minval = matZT[i];
            }
        }
        double zt = matZT[minidx];
        double ztbreak = (minidx+min) / (double)n;

        // values holds the Helper.valueOf forms and values_string holds the plain String.valueOf
        // forms; the object map and the string map share one headers list.
        List<String> headers = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        List<String> values_string = new ArrayList<>();
        headers.add(context.getString(R.string.lag));
        headers.add(context.getString(R.string.tratio));
        headers.add(context.getString(R.string.break_point));

        values.add(Helper.valueOf(lag));
        values.add(Helper.valueOf(Double.valueOf(tratio)));
        values.add(Helper.valueOf(Double.valueOf(tbreak)));

        values_string.add(String.valueOf(lag));
        values_string.add(String.valueOf(tratio));
        values_string.add(String.valueOf(tbreak));

        ad_template.put(context.getString(R.string.stat), headers);
        ad_template.put(context.getString(R.string.value), values);

        ad_template_s.put(context.getString(R.string.stat), headers);
        ad_template_s.put(context.getString(R.string.value), values_string);

        // Fresh lists are needed rather than clear(), because ad_template and ad_template_s still
        // refer to the ADF lists, and clearing would empty them.
        headers = new ArrayList<>();
        values = new ArrayList<>();
        values_string = new ArrayList<>();

        headers.add(context.getString(R.string.za_stat));
        headers.add(context.getString(R.string.break_point_za));
        headers.add(context.getString(R.string.zt_stat));
        headers.add(context.getString(R.string.break_point_zt));


        values.add(Helper.valueOf(Double.valueOf(za)));
        values.add(Helper.valueOf(Double.valueOf(zabreak)));
        values.add(Helper.valueOf(Double.valueOf(zt)));
        values.add(Helper.valueOf(Double.valueOf(ztbreak)));

        values_string.add(String.valueOf(za));
        values_string.add(String.valueOf(zabreak));
        values_string.add(String.valueOf(zt));
        values_string.add(String.valueOf(ztbreak));

        pp_template.put(context.getString(R.string.stat), headers);
        pp_template.put(context.getString(R.string.value), values);

        pp_template_s.put(context.getString(R.string.stat), headers);
        pp_template_s.put(context.getString(R.string.value), values_string);

        // Each output item pairs a map keyed by the test name with the matching string-valued map.
        dt.put(context.getString(R.string.adf_test), ad_template);
        templateOutput .items.add(new OutputItem(dt, ad_template_s, Constant.OUTPUT_ITEM_LOOP));

        dt1.put(context.getString(R.string.pp_test), pp_template);
        templateOutput .items.add(new OutputItem(dt1, pp_template_s, Constant.OUTPUT_ITEM_LOOP));

        templateOutput.setHeaderInfo(getHeaderInfo(context));
        return templateOutput;
    }

    public int getOptimumLag() {
        return optimumLag;
    }

    public void setOptimumLag(int optimumLag) {
        this.optimumLag = optimumLag;
    }

    public CointegrationBreakpointParams getParams() {
        return params;
    }

    /**
     * Puts the report title, regressand name, selected regressors, sample range and included
     * observations on separate lines.
     */
    public String getHeaderInfo(Context context) {
        String result = context.getString(R.string.cointegration_breakpoint);
        result += "\nDependant Variable : " + params.getRegressand().getName();
        result += "\nRegressors : " + Helper.getStringSelectedVariables(params.getRegressors());
        result += "\nSample : " + Helper.valueOf(params.getSampleFrom()) + " to " + Helper.valueOf(params.getSampleTo());
        result += "\nIncluded Observations : " + Helper.valueOf(params.getIncludedObservations());
        return result;
    }
}
