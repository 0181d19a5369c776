/*
 * Searches for the split value that minimises each of three information criteria: a threshold
 * value of the chosen variable, or a position on a time trend. getValues builds the same
 * regressors as Tvarestima for each candidate from the sorted split series, skipping a trimmed
 * share at each end. It returns the best candidates for AIC, BIC and HQ in that order. The fields
 * are filled by getValues, not by the constructor.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.BaseModel;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Params.TVARParams;

import java.io.Serializable;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.doublematrix.DenseDoubleMatrix2D;

public class Tvarselec extends BaseModel implements Serializable {

    private TVARParams params;

    private Matrix y;
    private Matrix lyc;
    private Matrix lyv;
    private Matrix xxc;
    private Matrix xxv;
    private Matrix trvar;
    private UDF udf = new UDF();
    private Matrix yc;
    private Matrix yv;
    private Matrix xc;
    private Matrix xv;
    private int nlag;
    private int trimo;

    public Tvarselec(TVARParams params) {
        this.params = params;
    }

    public TVARParams getParams() {
        return params;
    }

    /**
     * DETERMINE THRESHOLD ENDOGENOUS/TIME TRENDVALUE BASED ON AIC, BIC AND HQ CRITERIONS
     */
    public double[] getValues() {
        try {
            this.nlag = this.params.getLag();
            trimo = this.params.getTrimming();
            this.yc = Helper.buildMatrix(this.params.getEndogenusWithoutEffect());
            this.yv = Helper.buildMatrix(this.params.getEndogenusWithEffect());
            this.xc = Helper.buildMatrix(this.params.getExogenusWithoutEffect());
            this.xv = Helper.buildMatrix(this.params.getExogenusWithEffect());

            final int nobs = (int) yv.getRowCount();
            final int nxv = xv != null ? (int) xv.getColumnCount() : 0;
            final int usedobs = nobs - this.nlag;
            // Trimming is a percentage turned into an observation count by integer division, e.g.
            // 15 with usedobs 97 gives 1455 / 100 = 14.
            this.trimo = (int) Math.floor(this.trimo * usedobs / 100);

            if (params.getVarType() == Constant.VARTYPE_TVAR) {
                trvar = Helper.buildMatrix(params.getThresholdVariable());
            } else {
                trvar = Helper.generateMatrixTrend(nobs);
            }
            final Tvardata tvardata = new Tvardata(this.params);

            y = tvardata.getY();

            lyc = tvardata.getLyc();
            final double[][] _lyc = Helper.getData(lyc);
            lyv = tvardata.getLyv();
            final double[][] _lyv = Helper.getData(lyv);
            xxc = tvardata.getXxc();
            final double[][] _xxc = Helper.getData(xxc);
            xxv = tvardata.getXxv();
            final double[][] _xxv = Helper.getData(xxv);

            trvar = udf.SCGETROWS(trvar, nlag + 1, nobs);
            final double[] trvardata = Helper.get1DArray(trvar);
            // Ascending sort, so candidate indices run from the lowest value to the highest.
            final double[] trvardataSorted = udf.SCSORTROW(trvardata, Constant.ORDER_ASC);

            double aic_, bic_, hq_;
            double[] ic;
            double tr1 = 0, tr2 = 0, tr3 = 0;
            double aic_got = 0, bic_got = 0, hq_got = 0, dvar;

            // i runs from trimo − 1 to usedobs − trimo − 1, e.g. trimo 14 and usedobs 97 test
            // sorted positions 13 to 82.
            int i = this.trimo - 1;

            while (i < usedobs - this.trimo) {
                dvar = trvardataSorted[i];
                // The dummy is built against the candidate itself, with no + 1 offset as in
                // Tvarestima's break case.
                final double[] dummy = Calc.dummyif(usedobs, trvardata, dvar);
                final double[][] dlyv = Calc.mulvec(_lyv, dummy);
                double[][] rlyv = Calc.mminus(_lyv, dlyv);

                double[][] xxv_1 = null;
                double[][] xxv_2 = null;

                if (nxv > 0) {
                    xxv_1 = Calc.mulvec(_xxv, dummy);
                    xxv_2 = Calc.mminus(_xxv, xxv_1);
                }

                final double[][] xy = udf.SCSTACK(_lyc, rlyv, dlyv, _xxc, xxv_2, xxv_1);

                final DenseDoubleMatrix2D x = DenseMatrix.Factory.importFromArray(xy);
                // Entries 1, 2 and 3 of ic are read as AIC, BIC and HQ; entry 0 is not used.
                ic = Calc.icStat(y, x);
                aic_ = ic[1];
                bic_ = ic[2];
                hq_ = ic[3];

                // The first candidate seeds all three bests regardless of value, so the zero
                // starting values never win; afterwards strict < keeps the earliest, lowest
                // candidate on ties.
                if (i == this.trimo - 1 || aic_ < aic_got) {
                    aic_got = aic_;
                    tr1 = dvar;
                }
                if (i == this.trimo - 1 || bic_ < bic_got) {
                    bic_got = bic_;
                    tr2 = dvar;
                }
                if (i == this.trimo - 1 || hq_ < hq_got) {
                    hq_got = hq_;
                    tr3 = dvar;
                }
                i++;
            }
            // If the loop never runs, all three returned values are 0.
            return new double[]{tr1, tr2, tr3};
        } catch (Exception e) {
            throw e;
        }
    }
}
