/*
 * Fits one regression when constructed and keeps the results for later reports. The constructor
 * picks OLS, WLS, IV or weighted IV from the params' regression type and copies each estimator's
 * coefficients, residuals, regressor matrix (xiv) and statistics into fields. The public methods
 * then read those fields and build TemplateOutput reports: a coefficient table with a summary
 * table, robust coefficient tables, and diagnostic tests for serial correlation, autocorrelation,
 * heteroskedasticity, ARCH, RESET, variable inclusion or exclusion, and Chow forecast. Every table
 * is built twice, once formatted through Helper.valueOf and once as raw String.valueOf text, and
 * labels come from the Android resources of the Context passed in.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OutputBuilder;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.Matrix.Acfq;
import com.example.benny.ireg.Matrix.Archet;
import com.example.benny.ireg.Matrix.Bgserial;
import com.example.benny.ireg.Matrix.Calc;
import com.example.benny.ireg.Matrix.Hetest;
import com.example.benny.ireg.Matrix.Ivestima;
import com.example.benny.ireg.Matrix.Ivnestest;
import com.example.benny.ireg.Matrix.Ols;
import com.example.benny.ireg.Matrix.SummaryStatistics;
import com.example.benny.ireg.Matrix.UnweightedStatistics;
import com.example.benny.ireg.Matrix.W2slsEstima;
import com.example.benny.ireg.Matrix.WeightedStatistics;
import com.example.benny.ireg.Matrix.Whitest;
import com.example.benny.ireg.Matrix.Wls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

/**
 * Holds one fitted model: the constructor does all the estimation, and every report method after
 * it only reads the stored matrices and statistics. It implements Serializable, so any change to
 * the field set also changes what gets serialized.
 */
public class ModelCrossSection extends BaseModel implements Serializable {
    /**
     * Inputs of the fit: variables, regression type, sample bounds, weight formula and
     * instruments. The report headers also read their names and ranges from here.
     */
    private CrossSectionParams params;
    /**
     * Residuals of the chosen estimator. All the residual-based tests below use them as they are,
     * so for WLS and WIV these are whatever the estimator's getResid returns, and residu keeps the
     * second residual series.
     */
    private Matrix resid;
    private Matrix regressand;
    private Matrix regressors;
    private Matrix instruments;
    /**
     * Copy of the regressand, set only in the IV and WIV branches.
     */
    private Matrix y;
    /**
     * Regressors projected on the instruments, set only in the WIV branch.
     */
    private Matrix x;
    /**
     * Regressor matrix that the robust covariance and the Breusch-Godfrey test pair with resid. It
     * is a clone of the regressors for OLS, the weighted regressors for WLS, and the estimator's
     * own matrix for IV and WIV.
     */
    private Matrix xiv;
    private Matrix weight;
    private Matrix bhat;
    private Matrix se;
    private Matrix tstat;
    /**
     * Second residual series, filled only by the WLS and WIV branches; for OLS and IV it stays
     * null.
     */
    private Matrix residu;
    /**
     * nobs, ncoef and df feed the F and t p-values and the summary rows. Each branch fills them
     * from a different source, and the WIV branch leaves ncoef at 0.
     */
    private int nobs;
    private int ncoef;
    private int df;

    /**
     * Provides the distribution functions (FDIST, TDIST) and the constant-column search used by
     * the reports.
     */
    private UDF regressionOps;
    private Ols ols;
    private Wls wls;
    private WeightedStatistics weightedStatistics;
    private UnweightedStatistics unweightedStatistics;
    /**
     * Statistics object behind summaryOutput and coefStat. The OLS, WLS and IV branches set it;
     * the WIV branch does not.
     */
    private SummaryStatistics summaryStatistics;



    /**
     * Raw-string twin of the last summaryOutput result. Each call rebuilds it, and coefStat and
     * robust read it right after that call.
     */
    Dictionary<String, List<String>> hsummary;
    Dictionary<String, List<String>> husummary;

    public CrossSectionParams getParams() {
        return params;
    }

    public ModelCrossSection (CrossSectionParams params) {
        // Exceptions from matrix building or estimation reach the caller unchanged, so a
        // half-built model is never handed out.
        try {
            regressionOps = new UDF();
            this.params = params;
            // Both matrices are built before the branch choice, because every estimator below
            // needs them.
            this.regressand = Helper.buildMatrix(params.getRegressand());
            this.regressors = Helper.buildMatrix(params.getRegressors());
            // Only these four regression types produce estimates. Any other type leaves bhat,
            // resid and the statistics null.
            if (params.getRegType() == Constant.REG_OLS) {
                resid = regressionOps.ISCR(regressand, regressors);
                // The residuals from ISCR are replaced two lines down by the OLS residuals, so the
                // reports use ols.getResid().
                ols = new Ols(regressand, regressors);
                this.bhat = ols.getBhat();
                this.se = ols.getSe();
                this.tstat = ols.getTstat();
                this.resid = ols.getResid();
                // OLS has no instruments, so the plain regressors serve as xiv. A clone is used so
                // that later changes to xiv leave regressors untouched.
                this.xiv = this.regressors.clone();
                this.summaryStatistics = ols.getSumstat();
                this.nobs = ols.getNobs();
                this.ncoef = ols.getNcoef();
                // Residual degrees of freedom: 50 observations with 3 coefficients give df = 47.
                this.df = nobs - ncoef;
            }  else if (params.getRegType() == Constant.REG_WLS){
                // The weight series is parsed from the data source with the user's weight formula.
                this.weight = Helper.parseWeight(params.getDataSource(), params.getFormula());
                wls = new Wls (regressand, regressors, weight);
                this.bhat = wls.getBhat();
                this.se = wls.getSe();
                this.tstat = wls.getTstat();
                this.resid = wls.getResid();
                this.residu = wls.getResidu();
                // The weighted regressors become xiv, so robust standard errors and the
                // serial-correlation test use the weighted design.
                this.xiv = wls.getWx();
                this.summaryStatistics = wls.getSumstat();
                this.unweightedStatistics = wls.getUnweightedStatistics();
                this.nobs= this.unweightedStatistics.getNobs();
                // Worked trace: with nobs = 50 and getDf() returning 3, df = 47 and ncoef = 50 -
                // 47 = 3. So this line expects the unweighted statistics' getDf to give the
                // coefficient count.
                this.df = nobs - this.unweightedStatistics.getDf();
                this.ncoef = nobs - df;
            } else if (params.getRegType() == Constant.REG_IV) {
                // IV needs the instrument matrix; the OLS and WLS branches leave instruments null.
                this.instruments = Helper.buildMatrix(params.getInstruments());
                Ivestima ivestima = new Ivestima(this.regressand, this.regressors, this.instruments,
                        Constant.UNWEIGHTED);
                this.y = this.regressand.clone();
                this.bhat = ivestima.getBhat();
                this.se = ivestima.getSe();
                this.tstat = ivestima.getTstat();
                this.xiv = ivestima.getXiv();
                this.summaryStatistics = ivestima.getSumstat();
                this.resid = ivestima.getResid();
                this.nobs = this.summaryStatistics.getNobs();
                this.df = this.summaryStatistics.getDf();
                // ncoef is derived back from df here: nobs = 50 with df = 47 gives ncoef = 3.
                this.ncoef = nobs- df;
            } else if (params.getRegType() == Constant.REG_WIV) {
                this.instruments = Helper.buildMatrix(params.getInstruments());
                this.weight = Helper.parseWeight(params.getDataSource(), params.getFormula());
                this.y = this.regressand.clone();
                // group regressor with instruments
                this.x = Calc.projem(this.regressors, this.instruments);
                Matrix xx = this.x.transpose().mtimes(this.x);
                Matrix amatrix = Calc.inv(xx).mtimes(this.x.transpose()).mtimes(y);
                // params is passed in as well as the matrices, so the estimator can read settings
                // from it directly.
                W2slsEstima w2slsEstima = new W2slsEstima(this.y, this.regressors, this.instruments,
                        this.weight, params);
                this.bhat = w2slsEstima.getBhat();
                this.resid = w2slsEstima.getResid();
                this.residu = w2slsEstima.getResidu();
                this.se = w2slsEstima.getSe();
                this.tstat = w2slsEstima.getTstat();
                this.xiv = w2slsEstima.getWxiv();
                this.weightedStatistics = w2slsEstima.getWeightedstat();
                this.unweightedStatistics = w2slsEstima.getUnweightedstat();
                this.nobs = this.weightedStatistics.getNobs();
                // In this branch nobs and df come from the weighted statistics.
                this.df = this.weightedStatistics.getDf();
            }
        } catch(Exception e) {
            throw e;
        }
    }

    /**
     * Residuals used by every diagnostic test in this class.
     */
    public Matrix getResid() {
        return resid;
    }

    /**
     * Null unless the model is WLS or WIV.
     */
    public Matrix getResidu() {
        return residu;
    }

    public Matrix getRegressand() {
        return regressand;
    }

    public Matrix getRegressors() {
        return regressors;
    }

    /**
     * Null for OLS and IV, since only the weighted branches parse a weight.
     */
    public Matrix getWeight() {
        return weight;
    }

    /**
     * Null for OLS and WLS. The RESET, inclusion, exclusion and Chow methods still pass this value
     * on to their tests.
     */
    public Matrix getInstruments() {
        return instruments;
    }

    public Matrix getBhat() {
        return bhat;
    }

    public Matrix getSe() {
        return se;
    }

    public Matrix getTstat() {
        return tstat;
    }

    /**
     * Design matrix paired with the residuals in the robust and serial-correlation computations.
     */
    public Matrix getXiv() {
        return xiv;
    }

    /**
     * Builds the regression-statistics table as two parallel lists, labels and formatted values,
     * keyed by the "stat" and "value" resource strings. As a side effect it replaces hsummary with
     * the same labels and raw values. Labels and values are appended in the same order under the
     * same conditions, so entry i of each list describes the same statistic; any new row must be
     * added to all three lists at matching positions.
     */
    public Dictionary<String, List<String>> summaryOutput(Context context)
    {
        Dictionary<String, List<String>> result = new Dictionary<String,
                List<String>>();
        hsummary = new Dictionary<String, List<String>>();
        // Reads summaryStatistics directly, so this only works after a constructor branch that set
        // it.
        double rss = this.summaryStatistics.getRss();
        double sigma = summaryStatistics.getSigma();
        double tss = summaryStatistics.getTss();
        double ess = summaryStatistics.getEss();
        double rsquar = summaryStatistics.getRsquar();
        double adjrsquar = summaryStatistics.getAdjrsquar();
        Double fstat = summaryStatistics.getFstat();
        // The F p-value stays null unless the F statistic is finite and positive; a null p-value
        // is later shown as the numError text.
        Double fstatProb = null;
        if (!fstat.isInfinite() && !fstat.isNaN() && fstat > 0) {
            // Numerator degrees of freedom are ncoef - 1 and denominator df: with ncoef = 3 and df
            // = 47 this is FDIST(fstat, 2, 47).
            fstatProb = regressionOps.FDIST(fstat, this.ncoef - 1, this.df);
        }
        double lolikhood = summaryStatistics.getLolikhood();
        double aic = summaryStatistics.getAic();
        double sc = summaryStatistics.getSc();
        double hq = summaryStatistics.getHq();
        // A negative index from FindConstantIndex removes the F statistic and its probability from
        // all three lists together.
        int k = regressionOps.FindConstantIndex(regressors);
        double dw = summaryStatistics.getDw();
        // regression statistics
        List<String> alhs = new ArrayList<>();
        List<String> arhs = new ArrayList<>();
        List<String> hrhs = new ArrayList<>();
        alhs.add(context.getString(R.string.rss));
        alhs.add(context.getString(R.string.variance));
        alhs.add(context.getString(R.string.tss));
        alhs.add(context.getString(R.string.ess));
        alhs.add(context.getString(R.string.r_squared));
        alhs.add(context.getString(R.string.adj_rsquared));
        if (k >= 0) {
            alhs.add(context.getString(R.string.fstat));
            alhs.add(context.getString(R.string.prob_fstat));
        }
        alhs.add(context.getString(R.string.nobs));
        alhs.add(context.getString(R.string.ncoef));
        alhs.add(context.getString(R.string.df));
        alhs.add(context.getString(R.string.loglikelyhood));
        alhs.add(context.getString(R.string.akaike_info_crite));
        alhs.add(context.getString(R.string.schwarz_crite));
        alhs.add(context.getString(R.string.hannan_quinn_crite));
        // The Durbin-Watson row appears only for non-cross-section data, and its value is added
        // under the same condition further down.
        if (params.getDataType() != DataType.CrossSection)
            alhs.add(context.getString(R.string.durbin_watson));
        arhs.add(Helper.valueOf(rss));
        hrhs.add(String.valueOf(rss));
        arhs.add(Helper.valueOf(sigma));
        hrhs.add(String.valueOf(sigma));
        arhs.add(Helper.valueOf(tss));
        hrhs.add(String.valueOf(tss));
        arhs.add(Helper.valueOf(ess));
        hrhs.add(String.valueOf(ess));
        arhs.add(Helper.valueOf(rsquar));
        hrhs.add(String.valueOf(rsquar));
        arhs.add(Helper.valueOf(adjrsquar));
        hrhs.add(String.valueOf(adjrsquar));

        if (k >= 0) {
            arhs.add(Helper.valueOf(fstat));
            // The p-value cell holds either the formatted probability or the localized numError
            // text, never an empty slot, so the rows stay aligned.
            arhs.add(fstatProb != null ?
                    Helper.valueOf(fstatProb) : context.getString(R.string.numError));
            hrhs.add(String.valueOf(fstat));
            hrhs.add(fstatProb != null ?
                    String.valueOf(fstatProb) : context.getString(R.string.numError));
        }
        hrhs.add(String.valueOf(nobs));
        arhs.add(Helper.valueOf(nobs));
        // The coefficient-count row is shown as nobs - df, not ncoef.
        hrhs.add(String.valueOf(nobs - df));
        arhs.add(Helper.valueOf(nobs - df));
        hrhs.add(String.valueOf(df));
        arhs.add(Helper.valueOf(df));
        hrhs.add(String.valueOf(lolikhood));
        arhs.add(Helper.valueOf(lolikhood));
        hrhs.add(String.valueOf(aic));
        arhs.add(Helper.valueOf(aic));
        hrhs.add(String.valueOf(sc));
        arhs.add(Helper.valueOf(sc));
        hrhs.add(String.valueOf(hq));
        arhs.add(Helper.valueOf(hq));
        if (params.getDataType() != DataType.CrossSection) {
            hrhs.add(String.valueOf(dw));
            arhs.add(Helper.valueOf(dw));
        }
        result.put(context.getString(R.string.stat), alhs);
        result.put(context.getString(R.string.value), arhs);
        // unformatted values, kept separately from the formatted ones
        hsummary.put(context.getString(R.string.stat), alhs);
        hsummary.put(context.getString(R.string.value), hrhs);
        return result;
    }


    /**
     * Builds the coefficient table (variable, coefficient, t-ratio, p-value) and then the summary
     * table, under the standard estimation header. Rows are driven by the selected regressor
     * names, so bhat and tstat must have at least as many entries as there are labels.
     */
    public TemplateOutput coefStat (Context context) {
        try {
            TemplateOutput temp = new TemplateOutput();
            Dictionary<String, List<String>> vout = new Dictionary<>();
            Dictionary<String, List<String>> hout = new Dictionary<>();
            double[] dbhat = Helper.get1DArray(bhat);
            double[] dtstat = Helper.get1DArray(tstat);
            // Row labels come from the params variables, not the matrices, so label i must match
            // column i of the regressor matrix.
            List<String> xlabel = Helper.getSelectedVariables(params.getRegressors());
            List<String> bhatcoef = new ArrayList<>();
            List<String> dtratio = new ArrayList<>();
            List<String> prob = new ArrayList<>();
            List<String> hbhatcoef = new ArrayList<>();
            List<String> hdtratio = new ArrayList<>();
            List<String> hprob = new ArrayList<>();
            for (int i = 0; i < xlabel.size(); i++){
                bhatcoef.add(Helper.valueOf(dbhat[i]));
                hbhatcoef.add(String.valueOf(dbhat[i]));
                Double dummy = dtstat[i];
                dtratio.add(Helper.valueOf(dummy));
                hdtratio.add(String.valueOf(dummy));
                Double pvalue = null;
                // A t-ratio that is infinite or NaN gets no p-value and shows numError instead.
                if (!dummy.isInfinite() && !dummy.isNaN()) {
                    // Two-tailed probability from |t| with the summary statistics' df: t = 2.1
                    // with df = 47 gives TDIST(2.1, 47, 2.0).
                    pvalue = regressionOps.TDIST(Math.abs(dummy), this.summaryStatistics.getDf(), 2.0);
                }
                prob.add(pvalue != null ? Helper.valueOf(pvalue) : context.getString(R.string.numError));
                hprob.add(pvalue != null ? String.valueOf(pvalue) : context.getString(R.string.numError));
            }

            vout.put(context.getString(R.string.variable), xlabel);
            vout.put(context.getString(R.string.coefficients), bhatcoef);
            vout.put(context.getString(R.string.tratio), dtratio);
            vout.put(context.getString(R.string.prob), prob);

            hout.put(context.getString(R.string.variable), xlabel);
            hout.put(context.getString(R.string.coefficients), hbhatcoef);
            hout.put(context.getString(R.string.tratio), hdtratio);
            hout.put(context.getString(R.string.prob), hprob);

            OutputItem coef = new OutputItem(vout, hout, Constant.OUTPUT_ITEM_SIMPLE);
            temp.items.add(coef);
            // Java evaluates arguments left to right, so summaryOutput runs and refreshes hsummary
            // before hsummary is read as the second argument. If the arguments were swapped, this
            // would pair new values with the previous or a null hsummary.
            OutputItem summary = new OutputItem(summaryOutput(context),
                    hsummary, Constant.OUTPUT_ITEM_SIMPLE);
            temp.items.add(summary);

            temp.setHeaderInfo(getHeaderInfo(context));
            return temp;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Same table as coefStat, but the t-ratios come from a robust covariance that robest selects.
     * The header names the robust variant through getRobustHeaderInfo.
     */
    public TemplateOutput robust (int robest, Context context) {
        try {
            TemplateOutput temp = new TemplateOutput();
            Dictionary<String, List<String>> vout = new Dictionary<>();
            Dictionary<String, List<String>> hout = new Dictionary<>();
            // The robust covariance is built from the stored residuals and xiv, so for WLS and WIV
            // it uses the weighted design.
            Matrix vcov = Calc.lsrobust(this.resid, this.xiv, robest);
            Matrix vcovi = regressionOps.SCPOWEL(vcov, -1.0);
            // Each t-ratio is taken from bhat combined with the matrix that SCPOWEL returned for
            // the covariance with exponent -1.0; the coefficients themselves are the same as in
            // coefStat.
            Matrix m = this.bhat.times(vcovi);
            double[] dtstat = Helper.get1DArray(m);
            double[] dbhat = Helper.get1DArray(bhat);
            List<String> xlabels = Helper.getSelectedVariables(params.getRegressors());
            List<String> bhatcoef = new ArrayList<>();
            List<String> dtratio = new ArrayList<>();
            List<String> prob = new ArrayList<>();
            List<String> hbhatcoef = new ArrayList<>();
            List<String> hdtratio = new ArrayList<>();
            List<String> hprob = new ArrayList<>();
            for (int i = 0; i < xlabels.size(); i++){
                bhatcoef.add(Helper.valueOf(dbhat[i]));
                hbhatcoef.add(String.valueOf(dbhat[i]));
                Double dummy = dtstat[i];
                dtratio.add(Helper.valueOf(dummy));
                hdtratio.add(String.valueOf(dummy));
                Double pvalue = null;
                if (!dummy.isInfinite() & !dummy.isNaN()) {
                    // Unlike coefStat, these p-values use nobs - ncoef degrees of freedom, which
                    // matches df for OLS and IV.
                    pvalue = regressionOps.TDIST(Math.abs(dummy),
                            this.nobs - this.ncoef, 2.0);
                }
                prob.add(pvalue != null ? Helper.valueOf(pvalue) : context.getString(R.string.numError));
                hprob.add(pvalue != null ? String.valueOf(pvalue) : context.getString(R.string.numError));
            }
            vout.put(context.getString(R.string.variable), xlabels);
            vout.put(context.getString(R.string.coefficients), bhatcoef);
            vout.put(context.getString(R.string.tratio), dtratio);
            vout.put(context.getString(R.string.prob), prob);

            hout.put(context.getString(R.string.variable), xlabels);
            hout.put(context.getString(R.string.coefficients), hbhatcoef);
            hout.put(context.getString(R.string.tratio), hdtratio);
            hout.put(context.getString(R.string.prob), hprob);

            OutputItem coef = new OutputItem(vout, hout, Constant.OUTPUT_ITEM_SIMPLE);
            temp.items.add(coef);

            OutputItem summary = new OutputItem(summaryOutput(context), hsummary, Constant.OUTPUT_ITEM_SIMPLE);
            temp.items.add(summary);
            temp.setHeaderInfo(getRobustHeaderInfo(robest, context));
            return temp;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs a serial-correlation test of the residuals on xiv with nlags lagged residual terms, and
     * reports F, LM and Wald statistics with a header listing the auxiliary regressors.
     */
    public TemplateOutput serialCorrelation (int nlags, Context context) {
        try {
            TemplateOutput temp = new TemplateOutput();
            String resName = context.getString(R.string.resid);
            Bgserial bgserial = new Bgserial (this.resid, this.xiv, nlags);


            OutputItem item= OutputBuilder.build(bgserial.getFstat(), bgserial.getLmstat(), bgserial.getWald(),
                    bgserial.getDf1(), bgserial.getDf2(),context);
            temp.items.add(item);

            String head = context.getString(R.string.test_serial_correlation)+"\n";
            // The explanatory list is the regressor names followed by one name per lag: nlags = 2
            // appends resid_1 and resid_2, with the prefix taken from the resid resource.
            List<String> lhs = Helper.getSelectedVariables(getParams().getRegressors());
            for (int i = 1; i <= nlags; i++)
                lhs.add(resName + "_" + String.valueOf(i));
            head += context.getString(R.string.dependent_variable)+ " : " + resName+"\n";
            head += context.getString(R.string.explanatory_variables) +" : " +
                    Helper.arrayToString(lhs)+"\n";
            head += context.getString(R.string.lag_term) +" : "+String.valueOf(nlags)+"\n";
            head += context.getString(R.string.sample_from) +" : "+Helper.valueOf(params.getSampleFrom())+
            " to "+Helper.valueOf(params.getSampleTo())+"\n";
            // The observation count is the full regressand length, not reduced by the lags.
            head += context.getString(R.string.included_observations)+" : "+params.getRegressand().getValues().length;
            temp.setHeaderInfo(head);
            return temp;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Tabulates autocorrelation, partial autocorrelation and Q statistics for the residuals, or
     * for the squared residuals when type is not RESIDUALTYPE_NONE. The table has one row per lag
     * from 1 to lags.
     */
    public TemplateOutput autocorre (int lags, int type, Context context) {
        try {
            TemplateOutput temp = new TemplateOutput();
            Dictionary<String, List<String>> vout = new Dictionary<>();
            Dictionary<String, List<String>> hout = new Dictionary<>();
            // Cloning keeps the stored residuals unchanged if Acfq modifies its input.
            Matrix ls = (type == Constant.RESIDUALTYPE_NONE) ?
                    this.resid.clone() : Calc.pow(this.resid, 2.0);
            // At most nobs - 1 lags can be computed: with 30 observations a request for 40 lags
            // becomes 29, and the header reports the reduced count.
            lags = (lags >= this.nobs) ? this.nobs - 1 : lags;

            Acfq acfq = new Acfq(ls, lags);
            List<String> vlags = new ArrayList<>();
            List<String> la = new ArrayList<>();
            la.add(context.getString(R.string.acstat));
            la.add(context.getString(R.string.pacstat));
            la.add(context.getString(R.string.qstat));
            for(int i = 1; i <= lags; i++)
                vlags.add(Helper.valueOf(i));
            vout.put(context.getString(R.string.lags), vlags);
            hout.put(context.getString(R.string.lags), vlags);
            // getActest is indexed [lag][statistic], and the statistic columns follow the order of
            // la: AC, then PAC, then Q.
            for(int i=0; i<la.size(); i++) {
                List<String> values = new ArrayList<>();
                List<String> hvalues = new ArrayList<>();
                for (int j = 0; j < lags; j++) {
                    values.add(Helper.valueOf(acfq.getActest()[j][i]));
                    hvalues.add(String.valueOf(acfq.getActest()[j][i]));
                }
                vout.put(la.get(i), values);
                hout.put(la.get(i), hvalues);
            }

            OutputItem item = new OutputItem(vout,hout,Constant.OUTPUT_ITEM_SIMPLE);
            temp.items.add(item);

            String resName = (type == Constant.RESIDUALTYPE_NONE) ?
                    context.getString(R.string.residual) :
                    context.getString(R.string.squared_residual);

            String head = context.getString(R.string.test_residual_autocorrelation)+"\n";
            head += context.getString(R.string.lag_term)+" : "+String.valueOf(lags)+"\n";
            head += context.getString(R.string.series)+" : "+resName+"\n";
            head += context.getString(R.string.sample_from) +" : "+Helper.valueOf(params.getSampleFrom())+
                    " to "+Helper.valueOf(params.getSampleTo())+"\n";
            head += context.getString(R.string.included_observations)+" : "+params.getRegressand().getValues().length;
            temp.setHeaderInfo(head);
            return temp;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Regresses a transform of the residuals on the auxiliary variables; type chooses
     * Breusch-Pagan-Godfrey, Harvey or Glejser. Any other type still runs the test but leaves the
     * title and the dependent-variable label empty.
     */
    public TemplateOutput hetest (ArrayList<Variable> auxVar, int type, Context context) {
        try {
            TemplateOutput temp = new TemplateOutput();
            Matrix ix = Helper.buildMatrix(auxVar);
            // Any constant column is removed from the auxiliary matrix, while the header below
            // always lists the constant as its own regressor.
            ix = Calc.removeConstant(ix);
            Hetest hetest = new Hetest(this.resid, ix, type);

            OutputItem item= OutputBuilder.build(hetest.getFstat(), hetest.getLmstat(), hetest.getWald(),
                    hetest.getDf1(), hetest.getDf2(), context);
            temp.items.add(item);

            String hetName = "";
            String dep = "";
            if (type == Constant.HETERO_BPG) {
                hetName = context.getString(R.string.test_hetero_bpg);
                dep = context.getString(R.string.resid_square);
            } else if (type == Constant.HETERO_HARVEY) {
                hetName = context.getString(R.string.test_harvey);
                dep = context.getString(R.string.log_resid_square);
            } else if (type == Constant.HETERO_GLEJSER) {
                hetName = context.getString(R.string.test_glejser);
                dep = context.getString(R.string.abs_resid);
            }
            List<String> lhs = Helper.getSelectedVariables(auxVar);
            lhs.add(Constant.CONST_LABEL);

            String head = hetName+"\n";
            head += context.getString(R.string.dependent_variable) +" : "+ dep + "\n";
            head += context.getString(R.string.explanatory_variables) +" : "+
            Helper.arrayToString(lhs)+"\n";

            head +=  context.getString(R.string.sample_from) +" : "+Helper.valueOf(params.getSampleFrom())+
                    " to "+Helper.valueOf(params.getSampleTo())+"\n";
            head += context.getString(R.string.included_observations)+" : "+params.getRegressand().getValues().length;
            temp.setHeaderInfo(head);
            return temp;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs White's test on the auxiliary variables and lists the terms of the auxiliary regression
     * in the header. The names are built in the same order the test uses, and any index in
     * whitest.getVdel() is left out of the list.
     */
    public TemplateOutput whitetest(ArrayList<Variable> auxVar,int type, Context context) {
        try {
            TemplateOutput temp = new TemplateOutput();
            Matrix ix = Helper.buildMatrix(auxVar);
            ix = Calc.removeConstant(ix);
            Whitest whitest = new Whitest(this.resid, ix, type);

            OutputItem item= OutputBuilder.build(whitest.getFstat(), whitest.getLmstat(), whitest.getWald(),
                    whitest.getDf1(), whitest.getDf2(), context);
            temp.items.add(item);


            String title = "";
            List<String> lhs = new ArrayList<>();
            List<String> t  = Helper.getSelectedVariables(auxVar);
            // ts is a copy with the constant appended, so t itself keeps only the selected
            // variables.
            List<String> ts = new ArrayList<>(t);
            ts.add(Constant.CONST_LABEL);
            if (type == Constant.CROSSTERM_NO || type == Constant.CROSSTERM_WEIGHTED_NO) {
                title = context.getString(R.string.no_crossterm);
                List<String> nc = new ArrayList<>();
                // Without cross terms only squares are listed, and the constant is skipped, so a
                // and b give a^2 and b^2.
                for (String s : t) {
                    if (s.equals(Constant.CONST_LABEL))
                        continue;
                    nc.add(s + "^2");
                }
                for(int i=0; i<nc.size(); i++)
                    if (!whitest.getVdel().contains(i))
                        lhs.add(nc.get(i));

                lhs.add(Constant.CONST_LABEL);
            } else if (type == Constant.CROSSTERM_YES || type == Constant.CROSSTERM_WEIGHTED_YES) {
                List<String> aux = new ArrayList<>();
                String n = "";
                title = context.getString(R.string.crossterm);
                // Pairs each variable with itself, each later variable and the constant. With t =
                // [a, b] and ts = [a, b, const] the loop gives a^2, a*b, a, b^2, b, and vdel
                // indices point into that sequence.
                for (int i = 0; i < t.size(); i++) {
                    for (int k = i; k < ts.size(); k++) {
                        String first = t.get(i);
                        String second = ts.get(k);
                        if (first.equals(second))
                            n = first + "^2";
                        else if (second.equals(Constant.CONST_LABEL))
                            n = first;
                        else
                            n = first + "*" + second;
                        aux.add(n);
                    }
                }
                for(int i=0; i<aux.size(); i++)
                    if (!whitest.getVdel().contains(i))
                        lhs.add(aux.get(i));
                lhs.add(Constant.CONST_LABEL);
            }

            String head = context.getString(R.string.test_white)+" "+title+"\n";
            head += context.getString(R.string.dependent_variable) +" : "+
                    context.getString(R.string.resid_square)+"\n";
            head += context.getString(R.string.explanatory_variables) +" : "+
            Helper.arrayToString(lhs)+"\n";
            head +=  context.getString(R.string.sample_from) +" : "+Helper.valueOf(params.getSampleFrom())+
                    " to "+Helper.valueOf(params.getSampleTo())+"\n";
            head += context.getString(R.string.included_observations)+" : "+params.getRegressand().getValues().length;
            temp.setHeaderInfo(head);
            return temp;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Tests the squared residuals on nlags of their own lags for ARCH effects. The first lag
     * removes nlags observations from the start of the sample, and the header reports the shorter
     * sample.
     */
    public TemplateOutput archet(int nlags, Context context) {
        try {
            TemplateOutput temp = new TemplateOutput();
            Archet archet = new Archet(this.resid, nlags);
            OutputItem item= OutputBuilder.build(archet.getFstat(), archet.getLmstat(), archet.getWald(),
                    archet.getDf1(), archet.getDf2(), context);
            temp.items.add(item);

            List<String> lhs = new ArrayList<>();
            String varName = "";
            // Weighted models get a W prefix on the lag names, and other regression types get no
            // prefix at all.
            if (params.getRegType() == Constant.REG_OLS || params.getRegType()==Constant.REG_IV) {
                varName = context.getString(R.string.resid_square)+"_";
            } else if (params.getRegType() == Constant.REG_WLS || params.getRegType() ==
                    Constant.REG_WIV){
                varName = "W"+context.getString(R.string.resid_square)+"_";
            }
            lhs.add(Constant.CONST_LABEL);
            for (int i = 1; i <= nlags; i++)
                lhs.add(varName + String.valueOf(i));

                String title = context.getString(R.string.test_hetero_arch)+"\n";
                title += context.getString(R.string.dependent_variable) +" : "+
                        context.getString(R.string.resid_square)+"\n";
           title += context.getString(R.string.explanatory_variables) +" : "+
                Helper.arrayToString(lhs)+"\n";
                title += context.getString(R.string.lag_term) +" : "+String.valueOf(nlags)+"\n";

            // The sample starts after the lags: nlags = 2 and sampleTo = 50 give "3 to 50" and 48
            // included observations.
            title += context.getString(R.string.sample_from) +" : "+ String.valueOf(nlags+1) +
                    " to "+String.valueOf(params.getSampleTo())+"\n";
            title += context.getString(R.string.included_observations)+" : "+
                    String.valueOf(params.getSampleTo() - nlags);
                temp.setHeaderInfo(title);

            return temp;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * RESET test: adds powers of the fitted values to the regressors and compares the larger model
     * with the original one through Ivnestest. Only the Wald-style output is reported.
     */
    public TemplateOutput ramsey(int fitted, Context context) throws Exception {
        try {
            TemplateOutput temp = new TemplateOutput();
            // Fitted values are recovered as regressand minus residuals.
            Matrix aux = Calc.minus(this.regressand, this.resid);
            Matrix d = null;
            // d starts null and is handed to the first stack call. Powers 2 through fitted + 1 are
            // added, so fitted = 2 gives squared and cubed fitted values.
            for (int i = 1; i <= fitted; i++) {
                d = Calc.stack(d, Calc.pow(aux, i + 1));
            }
            Matrix original = Calc.stack(this.regressors, d);
            Matrix ix = this.regressors.clone();
            // The restricted design (the regressors only) comes before the unrestricted one (the
            // regressors plus the powers), and the instruments go last.
            Ivnestest ivnestest = new Ivnestest(this.regressand, ix, original, this.instruments);
            OutputItem item = OutputBuilder.buildwald(ivnestest.getFstat(), ivnestest.getWald(),
                    ivnestest.getDf1(), ivnestest.getDf2(), context);
            temp.items.add(item);


            String head = context.getString(R.string.test_ramsey_reset)+"\n";
            head += context.getString(R.string.dependent_variable) +" : "+params.getRegressand().getName()+"\n";
            head += context.getString(R.string.instruments) +" : "+
                    Helper.getStringSelectedVariables(params.getInstruments())+"\n";

            head += context.getString(R.string.number_of_fitted_terms) +" : "+
                    String.valueOf(fitted)+"\n";
            head += context.getString(R.string.sample_from) +" : "+
                    String.valueOf(params.getSampleFrom())+
                    " to "+String.valueOf(params.getSampleTo())+"\n";
            head += context.getString(R.string.included_observations)+" : "+
                    String.valueOf(params.getIncludedObservations());
            temp.setHeaderInfo(head);

            return temp;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Tests whether the auxVar variables should be added: the current regressors form the
     * restricted model and regressors plus auxVar form the unrestricted one.
     */
    public TemplateOutput inclusion(ArrayList<Variable> auxVar, Context context) throws Exception {
        try {
            TemplateOutput temp = new TemplateOutput();
            Matrix others =  Helper.buildMatrix(auxVar);
            Matrix allRegressors = Calc.stack(this.regressors, others);
            Matrix baseRegressor = this.regressors.clone();

            Ivnestest ivnestest = new Ivnestest(this.regressand, baseRegressor, allRegressors, this.instruments);

            OutputItem item = OutputBuilder.buildwald(ivnestest.getFstat(), ivnestest.getWald(),
                    ivnestest.getDf1(), ivnestest.getDf2(), context);
            temp.items.add(item);

            String title = context.getString(R.string.inclusion_test)+"\n";
            title += context.getString(R.string.dependent_variable) +" : "+
                    params.getRegressand().getName()+"\n";
            title += context.getString(R.string.explanatory_variables) +" : "+
                    Helper.getStringSelectedVariables(params.getRegressors())+"\n";
            title += context.getString(R.string.instruments) +" : "+
                    Helper.getStringSelectedVariables(params.getInstruments())+"\n";
            title += context.getString(R.string.included_variable) +" : "+
                    Helper.getStringSelectedVariables(auxVar)+"\n";
            title += context.getString(R.string.sample_from) +" : "+
                    String.valueOf(params.getSampleFrom())+
                    " to "+String.valueOf(params.getSampleTo())+"\n";
            title += context.getString(R.string.included_observations)+" : "+
                    String.valueOf(params.getIncludedObservations());
            temp.setHeaderInfo(title);
            return temp;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Tests dropping the auxVar variables. The third Ivnestest argument is built from the
     * regressor list with auxVar removed, and the full regressors go second.
     */
    public TemplateOutput exclusion(ArrayList<Variable> auxVar, Context context) throws Exception {
        try {
            TemplateOutput temp = new TemplateOutput();
            Matrix others =  Helper.buildMatrix(Helper.removeVariables(params.getRegressors(),auxVar));
            Matrix baseRegressor = this.regressors.clone();
            Ivnestest ivnestest = new Ivnestest(this.regressand, baseRegressor, others, this.instruments);

            OutputItem item = OutputBuilder.buildwald(ivnestest.getFstat(), ivnestest.getWald(),
                    ivnestest.getDf1(), ivnestest.getDf2(), context);
            temp.items.add(item);

            String title = context.getString(R.string.exclusion_test)+"\n";
            title += context.getString(R.string.dependent_variable) +" : "+ params.getRegressand().getName()+"\n";
            title += context.getString(R.string.explanatory_variables) +" : "+Helper.getStringSelectedVariables(params.getRegressors())+"\n";
            title += context.getString(R.string.instruments) +" : "+Helper.getStringSelectedVariables(params.getInstruments())+"\n";
            title += context.getString(R.string.excluded_variable) +" : "+Helper.getStringSelectedVariables(auxVar)+"\n";
            title += context.getString(R.string.sample_from) +" : "+ String.valueOf(params.getSampleFrom())+" to "+String.valueOf(params.getSampleTo())+"\n";
            title += context.getString(R.string.included_observations)+" : "+
                    String.valueOf(params.getIncludedObservations());
            temp.setHeaderInfo(title);
            return temp;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds the estimation header. The instruments line appears only for IV and WIV, and the
     * weight formula line only for WLS and WIV.
     */
    public String getHeaderInfo(Context context) {
        String est = "";
        if (params.getRegType() == Constant.REG_OLS)
            est = context.getString(R.string.ordinary_least_square);
        else if (params.getRegType() == Constant.REG_WLS)
            est = context.getString(R.string.weigted_least_squares);
        else if (params.getRegType() == Constant.REG_IV)
            est = context.getString(R.string.instrumental_variable_least_square);
        else if (params.getRegType() == Constant.REG_WIV)
            est = context.getString(R.string.weigted_instrumental_variable);
        // The "Method" prefix is a fixed literal, while the rest of the header comes from
        // resources.
        String title = "Method : "+est+"\n";

        title += context.getString(R.string.dependent_variable)+" : "+
                params.getRegressand().getName()+"\n";
        title += context.getString(R.string.explanatory_variables) +" : "+
                Helper.getStringSelectedVariables(params.getRegressors())+"\n";
        if (params.getRegType()==Constant.REG_IV || params.getRegType() ==
                Constant.REG_WIV)
            title += context.getString(R.string.instruments) +" : "+Helper.getStringSelectedVariables(params.getInstruments())+"\n";
        if (params.getRegType()==Constant.REG_WLS || params.getRegType() ==
                Constant.REG_WIV)
            title += context.getString(R.string.weight) +" : "+params.getFormula()+"\n";

        title += context.getString(R.string.sample_from) +" : "+ Helper.valueOf(params.getSampleFrom())+" to "+Helper.valueOf(params.getSampleTo())+"\n";
        title += context.getString(R.string.included_observations)+" : "+params.getRegressand().getValues().length;
        return title;
    }

    /**
     * Same header as getHeaderInfo with one extra line for the robust variant: ROBUST_WHITE gets
     * the White label, and any other robest value gets the Newey label.
     */
    public String getRobustHeaderInfo(int robest, Context context) {
        String est = (robest==Constant.ROBUST_WHITE) ?
                context.getString(R.string.robust_white) :
                context.getString(R.string.robust_newey);
        String est1 = "";
        if (params.getRegType() == Constant.REG_OLS)
            est1 = context.getString(R.string.ordinary_least_square);
        else if (params.getRegType() == Constant.REG_WLS)
            est1 = context.getString(R.string.weigted_least_squares);
        else if (params.getRegType() == Constant.REG_IV)
            est1 = context.getString(R.string.instrumental_variable_least_square);
        else if (params.getRegType() == Constant.REG_WIV)
            est1 = context.getString(R.string.weigted_instrumental_variable);
        String title = "Method : "+est1+"\n";
        title +=est+"\n";
        title +=  context.getString(R.string.dependent_variable)+" : "+
                params.getRegressand().getName()+"\n";
        title += context.getString(R.string.explanatory_variables) +" : "+
                Helper.getStringSelectedVariables(params.getRegressors())+"\n";
        if (params.getRegType()==Constant.REG_IV || params.getRegType() ==
                Constant.REG_WIV)
            title += context.getString(R.string.instruments)+" : "+
                    Helper.getStringSelectedVariables(params.getInstruments())+"\n";
        if (params.getRegType()==Constant.REG_WLS || params.getRegType() ==
                Constant.REG_WIV)
            title += context.getString(R.string.weight)+" : "+params.getFormula()+"\n";
        title += context.getString(R.string.sample_from) +" : "+
                Helper.valueOf(params.getSampleFrom())+
                " to "+Helper.valueOf(params.getSampleTo())+"\n";
        title += context.getString(R.string.included_observations)+" : "+
                params.getRegressand().getValues().length;
        return title;
    }

    /**
     * Chow forecast test: fits on the first omit observations by projecting onto the instruments
     * and compares that fit's residual sums with the full-sample RSS. Instruments must be
     * non-null, since they are sliced here.
     */
    public TemplateOutput chowforecast(int omit, Context context) throws Exception {
        try {
            TemplateOutput temp = new TemplateOutput();
            // The first subsample takes rows 0 through omit - 1 of regressand, regressors and
            // instruments alike.
            Matrix y1 = Calc.getrows(this.regressand, 0, omit - 1);
            Matrix x1 = Calc.getrows(this.regressors, 0, omit - 1);
            Matrix z1 = Calc.getrows(this.instruments, 0, omit - 1);
            int n2 = (int) x1.getRowCount();
            int k = (int) x1.getColumnCount();
            Matrix xe = Calc.projem(x1, z1);
            // b1 = inv(sumsq(xe)) · xe' · y1, the subsample coefficients from the projected
            // regressors.
            Matrix amatrix = Calc.inv(Calc.sumsq(xe));
            Matrix amatrix1 = amatrix.mtimes(xe.transpose());
            Matrix tomatrix = amatrix1.mtimes(y1);
            Matrix b1 = tomatrix;
            Matrix m1 = x1.mtimes(b1);
            // e1 uses the original regressors and e3 the projected ones; the F statistic uses
            // both.
            Matrix e1 = Calc.minus(y1,m1);
            m1 = xe.mtimes(b1);
            Matrix e3 = Calc.minus(y1, m1);
            double rssFull = this.summaryStatistics.getRss2();
            double rss2 = Helper.getValueAsDouble(Calc.sumsq(this.resid));
            double rss1 = Helper.getValueAsDouble(Calc.sumsq(e1));
            double rss3 = Helper.getValueAsDouble(Calc.sumsq(e3));
            // With nobs = 50, a 40-row subsample and 3 columns: df2 = 10 and df1 = 37.
            int df2 = this.nobs - n2;
            int df1 = n2 - k;
            // F test
            double fstatw = ((rssFull-rss3)*df1)/(rss1*df2);
            // Likelihood-ratio form: -nobs · (ln rss3 - ln rssFull). A zero or negative RSS makes
            // the logarithm non-finite.
            double lmstat = -(this.nobs*(Math.log(rss3)-Math.log(rssFull)));
            // The third value passed is fstatw · df2, a Wald-scale statistic; df2 goes before df1
            // in the call.
            OutputItem item = OutputBuilder.buildlr(fstatw, lmstat, fstatw*df2,df2,df1,
                    context);
            temp.items.add(item);

            String title = context.getString(R.string.test_chow_forecast)+"\n";
            title += context.getString(R.string.dependent_variable) +" : "+
                    params.getRegressand().getName()+"\n";
            title += context.getString(R.string.explanatory_variables) +" : "+
                    Helper.getStringSelectedVariables(params.getRegressors())+"\n";
            title += context.getString(R.string.instruments)+" : "+
                    Helper.getStringSelectedVariables(params.getInstruments())+"\n";
            // The break date is the time-series ID at index omit, the first observation outside
            // the subsample.
            title += context.getString(R.string.break_date) +" : "+params.getTimeSeriesID()[omit]+"\n";
            title += context.getString(R.string.sample_from)+" : "+
                    String.valueOf(params.getSampleFrom())+
                    " to "+String.valueOf(params.getSampleTo())+"\n";
            title += context.getString(R.string.included_observations)+" : "+
                    String.valueOf(params.getIncludedObservations());
            temp.setHeaderInfo(title);
            return temp;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns a TemplateOutput that holds only a header. No test item is computed, and the breaks,
     * varname and auxVariables arguments are not read.
     */
    public TemplateOutput chowbreak(ArrayList<Integer> breaks, String varname,
                                    ArrayList<Variable> auxVariables, Context context) throws Exception {
        try {
            TemplateOutput temp = new TemplateOutput();
            Dictionary<String, List<Double>> dout = new Dictionary<>();
            Dictionary<String, List<String>> hout = new Dictionary<>();
            String title = context.getString(R.string.test_chow_forecast)+"\n";
            title += context.getString(R.string.dependent_variable) +" : "+
                    params.getRegressand().getName()+"\n";
            title += context.getString(R.string.explanatory_variables) +" : "+
                    Helper.getStringSelectedVariables(params.getRegressors())+"\n";
            title += context.getString(R.string.instruments)+" : "+
                    Helper.getStringSelectedVariables(params.getInstruments())+"\n";
            title += context.getString(R.string.sample_from)+" : "+
                    String.valueOf(params.getSampleFrom())+
                    " to "+String.valueOf(params.getSampleTo())+"\n";
            title += context.getString(R.string.included_observations)+" : "+
                    String.valueOf(params.getIncludedObservations());
            temp.setHeaderInfo(title);

            return temp;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Set only for WLS models, otherwise null.
     */
    public Wls getWls() {
        return wls;
    }

    /**
     * Set only for OLS models, otherwise null.
     */
    public Ols getOls() {
        return ols;
    }

    public SummaryStatistics getSummaryStatistics() {
        return summaryStatistics;
    }

    /**
     * Set only by the WIV branch.
     */
    public WeightedStatistics getWeightedStatistics() {
        return weightedStatistics;
    }

    /**
     * Set by the WLS and WIV branches.
     */
    public UnweightedStatistics getUnweightedStatistics() {
        return unweightedStatistics;
    }
}
