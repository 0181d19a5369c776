/*
 * Fits a factor-augmented VAR equation by equation and computes per-equation fit statistics. The
 * constructor extracts factors, combines them with the endogenous series, and builds three
 * row-aligned blocks: current values, lags 1..nlag and the optional exogenous series. initiate()
 * must run before getValues or getSummaryStats, because only it fills mCoeff and summaryStatistic.
 * getSummaryStats returns the stacked statistics transposed.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class ModelFAVAR implements Serializable{

    private Dictionary<String, double[]> dataSource;
    private TimeSeriesParams params;
    private Dictionary<String, Dictionary<String, String>> arRootsTable;
    private Matrix mCoeff;
    private String timeSeriesID;
    private int T;
    private int N;
    /**
     * Nobs = T - nlag usable rows, K = N·lag + Exo regressors per equation, NDF = Nobs - K; e.g. T
     * = 100, N = 4, nlag = 2, Exo = 1 gives Nobs 98, K 9, NDF 89.
     */
    private int Nobs, K, nlag, Exo, NDF;
    private Matrix exogenus;
    private Matrix factorVariables;

    private Matrix endogenus;
    private UDF udf;
    private Matrix endo;
    private Matrix endoLag;
    private Matrix exog;

    private Matrix summaryStatistic;

    private Context context;

    /**
     * After construction, tmpx holds the factor-plus-endogenous matrix and tmpy holds the
     * exogenous matrix, which is set only when Exo > 0.
     */
    private Matrix tmpx, tmpy;

    /**
     * Factor-augmented VAR: extracted factors stacked with the endogenous variables
     * */
    public ModelFAVAR(TimeSeriesParams params) {
        this.context = context;
        this.params = params;
        dataSource = params.getDataSource();
        udf = new UDF();

        // set the value
        exogenus = Helper.buildMatrix(params.getExogenus());
        endogenus = Helper.buildMatrix(params.getEndogenus());
        factorVariables = Helper.buildMatrix(params.getFactorVariables());


        // Because the factors are combined with the endogenous series, N counts both and each
        // factor gets its own equation.
        Matrix tmpy = udf.SCSTACK(udf.SCFACTOR(factorVariables, params.getFavarMethod(), params.getNumberOfFactor()), endogenus);

        Matrix tmpx = exogenus;

        T = (int) tmpy.getRowCount();
        N = (int) tmpy.getColumnCount();
        Exo = 0;
        if (tmpx != null) {
            // Exo stays 0 when there is no exogenous matrix, so K reduces to N·lag.
            Exo = (int) tmpx.getColumnCount();
        }
        nlag = params.getLag();
        Nobs = T - nlag;
        K = N * params.getLag() + Exo;
        NDF = Nobs - K;


        this.tmpx = tmpy;
        int t = (int) this.tmpx.getRowCount();
        // endo, endoLag and exog are all cut with the same SCGETROW arguments so their rows line
        // up.
        endo = udf.SCGETROW(this.tmpx, (nlag + 1), t - nlag);
        endoLag = udf.SCLAG(this.tmpx, 1);
        // Lags 2..nlag are added after lag 1; with nlag = 1 the loop body never runs.
        for (int i = 2; i <= nlag; i++) {
            Matrix Add = udf.SCLAG(this.tmpx, i);
            endoLag = udf.SCSTACK(endoLag, Add);
        }
        endoLag = udf.SCGETROW(endoLag, (nlag + 1), t - nlag);
        // exog stays null when Exo is 0, and initiate then passes null into SCSTACK.
        exog = null;
        if (Exo > 0) {
            this.tmpy = tmpx;
            int tt = (int) this.tmpy.getRowCount();
            exog = udf.SCGETROW(this.tmpy, (1 + nlag), tt - nlag);
        }
    }

    public void initiate() throws Exception {
        Dictionary<String, Matrix> Model = new Dictionary<>();
        Matrix Coef = udf.ISCB(endo, udf.SCSTACK(endoLag, exog));
        Matrix vCoef = udf.SCVEC(Coef);

        Matrix ArRatio = udf.SCVARTRATIO(endo, endoLag,exog);
        Matrix var = udf.SCVEC(ArRatio);

        Matrix tmp = udf.SCSTACK(vCoef,var);
        Matrix transMat= udf.SCTRAN(tmp);
        // Coefficients and their ratio statistics are combined, then reshaped with K*2 so
        // getValues returns both together.
        mCoeff = udf.SCVECTOM(udf.SCVEC(transMat),K*2);

        Matrix ONE = udf.SCONE(N);
        Matrix X = udf.SCSTACK(endoLag, exog);
        Matrix m = udf.ISCP(endo, X);
        // m becomes the residual matrix and S the residual cross product; S3, from SCDEV(endo), is
        // the denominator for R-squared.
        m = udf.SCSUB(endo, m);
        Matrix mt = udf.SCTRAN(m);
        Matrix S = udf.SCMULT2(mt, m);
        Matrix S1 = udf.SCTRAN(udf.SCDEV(endo));
        Matrix S2 = udf.SCMULT2(S1, udf.SCDEV(endo));
        Matrix S3 = udf.SCDIAG(S2);

        // R-squared
        Matrix r2_p = udf.SCADD(udf.SCMULSCAL(-1.0, udf.SCDIVEL(udf.SCDIAG(S), S3)), ONE);

        // adjusted R-squared
        Matrix rbar = udf.SCADD(udf.SCMULSCAL(-1.0, udf.SCMULSCAL((udf.SCM(X) - 1.0) * 1.0 / (udf.SCM(X) - udf.SCN(X)), udf.SCDIVEL(udf.SCDIAG(S), S3))), udf.SCONE((int) udf.SCN(endo)));

        // F = (SCM(X) - SCN(X))/(SCN(X) - 1) · R²/(1 - R²); with 98, 9 and R² = 0.75, that is
        // 89/8·3 ≈ 33.4. P is computed from F with K - 1 and NDF degrees of freedom.
        Matrix F = udf.SCMULSCAL((udf.SCM(X)*1.0 - udf.SCN(X))/(udf.SCN(X)-1.0), udf.SCDIVEL(r2_p, udf.SCADD(udf.SCMULSCAL(-1.0, r2_p), udf.SCONE((int) udf.SCN(endo)))));
        Matrix P = udf.FDIST(F, K - 1, NDF);
        Matrix Su = udf.SCMULSCAL(1.0 / udf.SCM(X), S);
        Matrix Lns = udf.SCDIAG(Su);
        Lns = udf.ISCLN(Lns);

        // log-likelihood, 2.83787706640935 = log(2 * pi) + 1
        Matrix LogL = udf.SCMULSCAL((-0.5) * (udf.SCM(endo)), (udf.SCADD(udf.SCMULSCAL(2.83787706640935, udf.SCONE((int) udf.SCN(endo))), Lns)));
        // AIC = 2(SCN(X) - LogL)/SCM(endo). SIC replaces the penalty with SCN(X)·ln(SCM(endo))/2,
        // and HQ replaces it with SCN(X)·ln ln(SCM(endo)).
        Matrix AIC = udf.SCDIVX(udf.SCMULSCAL(2.0, udf.SCSUB(udf.SCMULSCAL(udf.SCN(X), ONE), LogL)), udf.SCM(endo));
        double lnT = udf.ISCLN(udf.SCM(endo));
        Matrix SIC = udf.SCDIVX(udf.SCMULSCAL(2.0, udf.SCSUB(udf.SCMULSCAL(udf.SCN(X) * 0.5 * lnT, ONE), LogL)), udf.SCM(endo));
        double lnlnT = udf.ISCLN(lnT);
        Matrix HQ = udf.SCDIVX(udf.SCMULSCAL(2.0, udf.SCSUB(udf.SCMULSCAL(udf.SCN(X) * lnlnT, ONE), LogL)), udf.SCM(endo));

        // Ten blocks are stacked in a fixed order (residual SS, S3, R², adjusted R², F, P, LogL,
        // AIC, SIC, HQ), and readers of getSummaryStats depend on that order.
        summaryStatistic = udf.SCDIAG(S);
        summaryStatistic = udf.SCSTACK(summaryStatistic,S3);
        summaryStatistic = udf.SCSTACK(summaryStatistic,r2_p);
        summaryStatistic = udf.SCSTACK(summaryStatistic,rbar);
        summaryStatistic = udf.SCSTACK(summaryStatistic,F);
        summaryStatistic = udf.SCSTACK(summaryStatistic,P);
        summaryStatistic = udf.SCSTACK(summaryStatistic,LogL);
        summaryStatistic = udf.SCSTACK(summaryStatistic,AIC);
        summaryStatistic = udf.SCSTACK(summaryStatistic,SIC);
        summaryStatistic = udf.SCSTACK(summaryStatistic,HQ);
    }

    public double[][] getValues(){
        return Helper.getData(mCoeff);
    }

    public double[][] getSummaryStats(){
        double[][] values;
                values=Helper.getData(summaryStatistic.transpose());
        return values;
    }

    public TimeSeriesParams getParams() {
        return params;
    }
}
