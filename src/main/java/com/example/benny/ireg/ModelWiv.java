/*
 * Builds the report tables for a weighted regression that also uses instruments. It turns the
 * coefficients and fit statistics from ModelCrossSection into TemplateOutput tables, and runs
 * specification tests (serial correlation, heteroskedasticity, White, ARCH, variable inclusion and
 * exclusion, Ramsey RESET) by passing residuals, weights, instruments and regressors to the Matrix
 * test classes. Each report fills OutputItem entries that pair display strings from Helper.valueOf
 * with full-precision String.valueOf copies, then sets a multi-line header. The three statistics
 * objects are fetched once in the constructor and shared by every report.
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
import com.example.benny.ireg.Matrix.Archet;
import com.example.benny.ireg.Matrix.Calc;
import com.example.benny.ireg.Matrix.Hetest;
import com.example.benny.ireg.Matrix.Ivnestest;
import com.example.benny.ireg.Matrix.SummaryStatistics;
import com.example.benny.ireg.Matrix.UnweightedStatistics;
import com.example.benny.ireg.Matrix.Wbgserial;
import com.example.benny.ireg.Matrix.WeightedStatistics;
import com.example.benny.ireg.Matrix.Whitest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class ModelWiv extends ModelCrossSection implements Serializable {
    /**
     * Source of the weighted fit measures and degrees of freedom, and the parent of
     * summaryStatistics; set once in the constructor.
     */
    private WeightedStatistics weightedStatistics;
    /**
     * Taken from weightedStatistics and read by weightedOutput for RSS, variance, Durbin-Watson
     * and second-stage RSS.
     */
    private SummaryStatistics summaryStatistics;
    /**
     * Fit measures computed without weights, read only by unweightedOutput.
     */
    private UnweightedStatistics unweightedStatistics;


    /**
     * Runs the superclass setup first, because the three getters below read state that
     * super(params) prepares. summaryStatistics depends on weightedStatistics, so those two
     * assignments must stay in this order.
     */
    public ModelWiv(CrossSectionParams params) {
        super(params);
        weightedStatistics = getWeightedStatistics();
        summaryStatistics=weightedStatistics.getSummaryStatistics();
        unweightedStatistics=getUnweightedStatistics();

    }

    @Override
    public TemplateOutput coefStat(Context context) {
        try {
            TemplateOutput o = new TemplateOutput();
            Dictionary<String, List<String>> coef = new Dictionary<>();
            Dictionary<String, List<String>> coefC = new Dictionary<>();

            // Get Coef
            Matrix bhat = getBhat();
            Matrix tstat = getTstat();
            weightedStatistics.getNobs();
            // Flattening to 1-D arrays lets row i of the table use index i. Both matrices must
            // hold at least as many entries as there are selected regressors, or the loop below
            // fails with an index error.
            double[] bhat_1d = Helper.get1DArray(bhat);
            double[] tstat_1d = Helper.get1DArray(tstat);
            int df = weightedStatistics.getDf();

            // The selected regressor names fix the row count and order, so they must match the
            // order of the entries in bhat and tstat.
            List<String> variables = Helper.getSelectedVariables(getParams().getRegressors());
            List<String> coefficient = new ArrayList<>();
            List<String> t_ratio = new ArrayList<>();
            List<String> prob = new ArrayList<>();
            List<String> coefficientC = new ArrayList<>();
            List<String> t_ratioC = new ArrayList<>();
            List<String> probC = new ArrayList<>();
            // Fills four parallel columns per regressor, once in display form and once at full
            // precision. For example, a t-ratio of 2.5 with df = 30 gives a p-value from
            // Calc.TDIST(2.5, 30, 2), where the last argument selects the two-tailed form.
            for (int i = 0; i < variables.size(); i++) {
                coefficient.add(Helper.valueOf(Double.valueOf(bhat_1d[i])));
                coefficientC.add(String.valueOf(bhat_1d[i]));

                t_ratio.add(Helper.valueOf(Double.valueOf(tstat_1d[i])));
                t_ratioC.add(String.valueOf(tstat_1d[i]));

                Double signif = null;
                // TDIST is called only on a finite t-ratio. An infinite or NaN t-ratio leaves
                // signif null, and the row shows the localized numError text instead of a
                // probability.
                if (!(Double.isInfinite(Double.valueOf(tstat_1d[i])) || Double.isNaN(Double.valueOf(tstat_1d[i])))) {
                    signif = Calc.TDIST(Math.abs(Double.valueOf(tstat_1d[i])), df, 2);
                }

                //checking if value is valid
                prob.add(signif != null ? Helper.valueOf(signif) : context.getString(R.string.numError));
                probC.add(signif != null ? String.valueOf(signif) : context.getString(R.string.numError));
            }
            coef.put(context.getString(R.string.variable), variables);
            coef.put(context.getString(R.string.coefficients), coefficient);
            coef.put(context.getString(R.string.tratio), t_ratio);
            coef.put(context.getString(R.string.prob), prob);
            coefC.put(context.getString(R.string.variable), variables);
            coefC.put(context.getString(R.string.coefficients), coefficientC);
            coefC.put(context.getString(R.string.tratio), t_ratioC);
            coefC.put(context.getString(R.string.prob), probC);
            // The first OutputItem is the simple coefficient table. coef holds the display strings
            // and coefC holds the full-precision strings.
            o.items.add(new OutputItem(coef, coefC, Constant.OUTPUT_ITEM_SIMPLE));

            Dictionary<String, Dictionary<String, List<String>>> wSummary = new Dictionary<>();
            // weightedOutput also refills the hsummary field, so this call has to come before the
            // next line reads hsummary. Swapping the two lines would attach stale or null
            // full-precision data.
            wSummary.put(context.getString(R.string.weighted_statistics), weightedOutput(context));
            o.items.add(new OutputItem(wSummary, hsummary, Constant.OUTPUT_ITEM_LOOP));

            Dictionary<String, Dictionary<String, List<String>>> uwSummary = new Dictionary<>();
            // As with the weighted table, unweightedOutput refills husummary before the next line
            // passes it to OutputItem.
            uwSummary.put(context.getString(R.string.unweighted_statistics), unweightedOutput(context));
            o.items.add(new OutputItem(uwSummary, husummary, Constant.OUTPUT_ITEM_LOOP));

            o.setHeaderInfo(getHeaderInfo(context));
            return o;
        } catch (Exception e) {
            throw e;
        }
    }
    @Override
    public TemplateOutput robust(int maxlag, Context context) {
        try {
            TemplateOutput o = new TemplateOutput();
            Dictionary<String, List<String>> robust = new Dictionary<>();
            Dictionary<String, List<String>> robustC = new Dictionary<>();
            Matrix bhat = getBhat();
            // lsrobust works on the weighted residuals and the getXiv matrix. Its result is then
            // raised to the power -1 with Calc.pow before it scales the coefficients.
            Matrix xpxi = Calc.lsrobust(getResid(),getXiv(),maxlag);
            xpxi = Calc.pow(xpxi,-1.0);
            weightedStatistics.getNobs();
            int df = weightedStatistics.getDf();
            // robust t-statistics
            double[] bhat_1d = Helper.get1DArray(bhat.times(xpxi));
            double[] bhat_1d_check = Helper.get1DArray(bhat);
            List<String> retVar = Helper.getSelectedVariables(getParams().getRegressors());
            List<String> coefficient = new ArrayList<>();
            List<String> t_ratio = new ArrayList<>();
            List<String> prob = new ArrayList<>();
            List<String> coefficientC = new ArrayList<>();
            List<String> t_ratioC = new ArrayList<>();
            List<String> probC = new ArrayList<>();
            for (int i = 0; i < retVar.size(); i++) {
                coefficient.add(Helper.valueOf(Double.valueOf(bhat_1d_check[i])));
                coefficientC.add(String.valueOf(bhat_1d_check[i]));

                t_ratio.add(Helper.valueOf(Double.valueOf(bhat_1d[i])));
                t_ratioC.add(String.valueOf(bhat_1d[i]));

                Double signif = null;
                // As in coefStat, a p-value is computed only for a finite robust t-ratio, using
                // the two-tailed TDIST with the weighted df. Otherwise the row shows numError.
                if (!(Double.isInfinite(Double.valueOf(bhat_1d[i])) || Double.isNaN(Double.valueOf(bhat_1d[i])))) {
                    signif = Calc.TDIST(Math.abs(Double.valueOf(bhat_1d[i])), df, 2);
                }

                //checking if value is valid
                prob.add(signif != null ? Helper.valueOf(signif) : context.getString(R.string.numError));
                probC.add(signif != null ? String.valueOf(signif) : context.getString(R.string.numError));
            }
            robust.put(context.getString(R.string.variable), retVar);
            robust.put(context.getString(R.string.coefficients), coefficient);
            robust.put(context.getString(R.string.tratio), t_ratio);
            robust.put(context.getString(R.string.prob), prob);
            robustC.put(context.getString(R.string.variable), retVar);
            robustC.put(context.getString(R.string.coefficients), coefficientC);
            robustC.put(context.getString(R.string.tratio), t_ratioC);
            robustC.put(context.getString(R.string.prob), probC);
            o.items.add(new OutputItem(robust, robustC, Constant.OUTPUT_ITEM_SIMPLE));

            Dictionary<String, Dictionary<String, List<String>>> wSummary = new Dictionary<>();
            // Same ordering rule as in coefStat: weightedOutput must run before hsummary is read
            // on the next line.
            wSummary.put(context.getString(R.string.weighted_statistics), weightedOutput(context));
            o.items.add(new OutputItem(wSummary, hsummary, Constant.OUTPUT_ITEM_LOOP));

            Dictionary<String, Dictionary<String, List<String>>> uwSummary = new Dictionary<>();
            uwSummary.put(context.getString(R.string.unweighted_statistics), unweightedOutput(context));
            o.items.add(new OutputItem(uwSummary, husummary, Constant.OUTPUT_ITEM_LOOP));
            o.setHeaderInfo(getHeaderInfo(context));

            return o;

        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * Returns the display version of the weighted summary table and stores a full-precision twin
     * in the hsummary field. Both tables share the same statistic-name list.
     */
    public Dictionary<String, List<String>> weightedOutput(Context context) {
        Dictionary<String, List<String>> wsummary = new Dictionary<String, List<String>>();
        hsummary = new Dictionary<String, List<String>>();
        double rsquar = weightedStatistics.getRsquar();
        double adjrsquar = weightedStatistics.getAdjrsquar();
        double rss = summaryStatistics.getRss();
        double sigma = summaryStatistics.getSigma();
        double dw = summaryStatistics.getDw();
        double rss2 =summaryStatistics.getRss2();
        weightedStatistics.getNobs();
        weightedStatistics.getDf();
        new UDF();
        List<String> statistic = new ArrayList<>();
        List<String> value = new ArrayList<>();
        List<String> valueC = new ArrayList<>();
        statistic.add(context.getString(R.string.r_squared));
        statistic.add(context.getString(R.string.adj_rsquared));
        statistic.add(context.getString(R.string.rss));
        statistic.add(context.getString(R.string.variance));
        // The Durbin-Watson row is added only when the data type is not CrossSection, which gives
        // five rows for cross-section data and six otherwise. The matching value is added under
        // the same test below, so names and values stay aligned; both conditions must change
        // together.
        if (getParams().getDataType() != DataType.CrossSection) statistic.add(context.getString(R.string.durbin_watson));
        statistic.add(context.getString(R.string.second_stage_rss));

        // Values are appended in the same order as the names above: R-squared, adjusted R-squared,
        // RSS, variance, optional Durbin-Watson, then second-stage RSS.
        value.add(Helper.valueOf(Double.valueOf(rsquar)));
        valueC.add(String.valueOf(rsquar));
        value.add(Helper.valueOf(Double.valueOf(adjrsquar)));
        valueC.add(String.valueOf(adjrsquar));
        value.add(Helper.valueOf(Double.valueOf(rss)));
        valueC.add(String.valueOf(rss));
        value.add(Helper.valueOf(Double.valueOf(sigma)));
        valueC.add(String.valueOf(sigma));
        // Inside this branch valueC is appended before value. Each list is separate, so only the
        // order within each list matters for row alignment.
        if (getParams().getDataType() != DataType.CrossSection) {
            valueC.add(String.valueOf(dw));
            value.add(Helper.valueOf(Double.valueOf(dw)));
        }
        value.add(Helper.valueOf(Double.valueOf(rss2)));
        valueC.add(String.valueOf((rss2)));

        // wsummary gets the formatted strings and hsummary gets the raw ones, under the same stat
        // and value keys.
        wsummary.put(context.getString(R.string.stat), statistic);
        wsummary.put(context.getString(R.string.value), value);
        hsummary.put(context.getString(R.string.stat), statistic);
        hsummary.put(context.getString(R.string.value), valueC);
        return wsummary;
    }

    /**
     * Mirrors weightedOutput for the unweighted measures. It returns the display table and refills
     * the husummary field with full-precision strings.
     */
    public Dictionary<String, List<String>> unweightedOutput(Context context) {
        Dictionary<String, List<String>> usummary = new Dictionary<>();
        husummary = new Dictionary<String, List<String>>();
        double rssu = unweightedStatistics.getRssu();
        double sigmau = unweightedStatistics.getSigmau();
        double sigasyu = unweightedStatistics.getSigasyu();
        double rsquaru = unweightedStatistics.getRsquaru();
        double adjrsquaru = unweightedStatistics.getAdjrsquaru();
        double dwu = unweightedStatistics.getDwu();
        unweightedStatistics.getNobs();
        unweightedStatistics.getDf();

        List<String> statistic = new ArrayList<>();
        List<String> value = new ArrayList<>();
        List<String> valueC = new ArrayList<>();
        // Row order is RSS, variance, asymptotic variance, R-squared, adjusted R-squared, and then
        // Durbin-Watson only for non-cross-section data, giving five or six rows.
        statistic.add(context.getString(R.string.rss));
        statistic.add(context.getString(R.string.variance));
        statistic.add(context.getString(R.string.asy_variance));
        statistic.add(context.getString(R.string.r_squared));
        statistic.add(context.getString(R.string.adj_rsquared));
        if (getParams().getDataType() != DataType.CrossSection) statistic.add(context.getString(R.string.durbin_watson));

        value.add(Helper.valueOf(Double.valueOf(rssu)));
        valueC.add(String.valueOf(rssu));
        value.add(Helper.valueOf(Double.valueOf(sigmau)));
        valueC.add(String.valueOf(sigmau));
        value.add(Helper.valueOf(Double.valueOf(sigasyu)));
        valueC.add(String.valueOf(sigasyu));
        value.add(Helper.valueOf(Double.valueOf(rsquaru)));
        valueC.add(String.valueOf(rsquaru));
        value.add(Helper.valueOf(Double.valueOf(adjrsquaru)));
        valueC.add(String.valueOf(adjrsquaru));
        // This check must stay identical to the one on the statistic names above, so the optional
        // Durbin-Watson value lines up with its label.
        if (getParams().getDataType() != DataType.CrossSection) {
            valueC.add(String.valueOf(dwu));
            value.add(Helper.valueOf(Double.valueOf(dwu)));
        }
        usummary.put(context.getString(R.string.stat), statistic);
        usummary.put(context.getString(R.string.value), value);
        husummary.put(context.getString(R.string.stat), statistic);
        husummary.put(context.getString(R.string.value), valueC);
        return usummary;
    }

    @Override
    public TemplateOutput serialCorrelation(int ar, Context context) {
        try {
            TemplateOutput serialCorr = new TemplateOutput();
            //Calculating SerialCorr
            Wbgserial wbg = new Wbgserial(getResid(),getResidu(),getXiv(),getWeight(), ar);
            //Pass Into lr
            OutputItem oi = OutputBuilder.buildlr(wbg.getFstat(), wbg.getLmstat(), wbg.getDf1(), wbg.getDf2(), context);
            serialCorr.items.add(oi);
            String resid = context.getString(R.string.resid);
            List<String> var = Helper.getSelectedVariables(getParams().getRegressors());
            // Adds one label per lag after the regressor names. With ar = 2 the list ends with the
            // localized resid label followed by _1 and then _2. With ar of 0 or less, no lag
            // labels are added.
            for (int i = 1; i <= ar; i++) {
                var.add(resid + "_" + String.valueOf(i));
            }
            String h = context.getString(R.string.test_serial_correlation) + "\n";
            h += context.getString(R.string.dependent_variable) + " : " + context.getString(R.string.resid)+"\n";
            h += context.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(var)+"\n";
            h += context.getString(R.string.lag_term) + " : " + String.valueOf(ar)+"\n";
            h += context.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom())+" to "+Helper.valueOf(getParams().getSampleTo())+"\n";
            // The observation count is the length of the regressand's value array, not
            // getIncludedObservations as used by the inclusion, exclusion and Ramsey reports.
            h += context.getString(R.string.included_observations) + " : " + String.valueOf(getParams().getRegressand().getValues().length);
            serialCorr.setHeaderInfo(h);
            return serialCorr;

        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public TemplateOutput hetest(ArrayList<Variable> variables, int type,Context context) {
        try {
            TemplateOutput hetests = new TemplateOutput();
            Matrix temp = Helper.buildMatrix(variables);

            // The constant column is removed from the built matrix before it is passed to Hetest.
            temp = Calc.removeConstant(temp);

            //Pass Into HeTest
            Hetest het = new Hetest(getResid(),temp,type);
            //Pass into lm
            OutputItem oi = OutputBuilder.buildlm(het.getFstat(), het.getLmstat(), het.getDf1(), het.getDf2(), context);
            hetests.items.add(oi);
            String title = "";
            String hetType = "";
            // type picks the header title and the dependent-variable label: BPG uses W plus the
            // squared-residual label, Harvey uses log weighted squared residuals, and Glejser uses
            // absolute weighted residuals. Any other type leaves both strings empty.
            if (type == Constant.HETERO_BPG) {
                title = context.getString(R.string.test_hetero_bpg);
                hetType = "W"+context.getString(R.string.resid_square);
            } else if (type == Constant.HETERO_HARVEY) {
                title = context.getString(R.string.test_harvey);
                hetType = context.getString(R.string.log_wresid_square);
            } else if (type == Constant.HETERO_GLEJSER) {
                title = context.getString(R.string.test_glejser);
                hetType = context.getString(R.string.abs_wresid);
            }
            List<String> vars = new ArrayList<>();
            // The header labels come from the model's regressors, not the variables argument. Each
            // non-constant name gets a *W suffix, and the constant label is added last; for
            // example, regressors C, x, z give x*W, z*W, C.
            for (String x : Helper.getSelectedVariables(getParams().getRegressors())) {
                if (x.equals(Constant.CONST_LABEL)) continue;
                vars.add(x + "*W");
            }
            vars.add(Constant.CONST_LABEL);

            String h = title + "\n";
            h += context.getString(R.string.dependent_variable) + " : " + hetType + "\n";
            h += context.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(vars) + "\n";
            h += context.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo()) + "\n";
            h += context.getString(R.string.included_observations) + " : " + String.valueOf(getParams().getRegressand().getValues().length);
            hetests.setHeaderInfo(h);
            return hetests;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public TemplateOutput whitetest(ArrayList<Variable> variables, int crossTermType, Context context) {
        try {
            TemplateOutput whitetests = new TemplateOutput();
            Matrix temp = Helper.buildMatrix(variables);
            temp = Calc.removeConstant(temp);
            // stack weight and other variables with newly created wx
            //Pass into WhiteTest
            Matrix wx = temp;
            // The weight vector goes in as the first argument to Calc.stack, ahead of the given
            // variables with the constant removed.
            wx = Calc.stack(getWeight(),wx);
            // a plain or weighted cross-term request runs the weighted cross-term form
            int weightedTest = (crossTermType == Constant.CROSSTERM_YES || crossTermType == Constant.CROSSTERM_WEIGHTED_YES) ? Constant.CROSSTERM_WEIGHTED_YES : Constant.CROSSTERM_WEIGHTED_NO;

            // The test itself only sees the weighted form of the cross-term setting chosen above:
            // CROSSTERM_WEIGHTED_YES or CROSSTERM_WEIGHTED_NO.
            Whitest wht = new Whitest(getResid(), wx, weightedTest);
            //Pass into lr
            OutputItem oi = OutputBuilder.buildlr(wht.getFstat(), wht.getLmstat(), wht.getDf1(), wht.getDf2(), context);
            whitetests.items.add(oi);


            String title = "";
            String crossTermNotes = "";
            List<String> vars = new ArrayList<>();
            // beforeDel holds the given variable names. oldvars is a copy of it with the constant
            // label appended, so the cross-term loop can pair each variable with the constant.
            List<String> beforeDel = Helper.getSelectedVariables(variables);
            List<String> oldvars = new ArrayList<>(beforeDel);
            oldvars.add(Constant.CONST_LABEL);
            // Without cross terms, each non-constant variable produces one squared label. For
            // example, x, z give x^2, z^2.
            if (crossTermType == Constant.CROSSTERM_NO || crossTermType == Constant.CROSSTERM_WEIGHTED_NO) {
                crossTermNotes = context.getString(R.string.no_crossterm);
                List<String> terms = new ArrayList<>();
                for (String x : beforeDel) {
                    if (x.equals(Constant.CONST_LABEL)) continue;
                    terms.add(x + "^2");
                }
                // keep only the terms the test did not drop
                for(int i = 0;i<terms.size();i++) {
                    // getVdel holds positions in the terms list that the test dropped, checked
                    // through boxed int indices. Only terms at positions not in it reach the
                    // header, and the constant label is always added last.
                    if(!wht.getVdel().contains(i)) {
                        vars.add(terms.get(i));
                    }
                }
                vars.add(Constant.CONST_LABEL);
            } else if (crossTermType == Constant.CROSSTERM_YES || crossTermType == Constant.CROSSTERM_WEIGHTED_YES) {
                crossTermNotes = context.getString(R.string.crossterm);
                List<String> terms = new ArrayList<>();
                // Pairs each variable i with every later entry j, starting at itself, from
                // oldvars. A name paired with itself becomes a square, and a pairing with the
                // constant becomes the bare name. For example, a, b give a^2, a*b, a, b^2, b.
                for (int i = 0; i < beforeDel.size(); i++) {
                    for (int j = i; j < oldvars.size(); j++) {
                        String first = beforeDel.get(i);
                        String second = oldvars.get(j);
                        if (first.equals(second)) {
                            terms.add(first + "^2");
                        } else if (second.equals(Constant.CONST_LABEL)) {
                            terms.add(first);
                        } else {
                            terms.add(first + "*" + second);
                        }
                    }
                }
                // keep only the terms the test did not drop
                for(int i = 0;i<terms.size();i++) {
                    // Skipped positions refer to the order in which the nested loop produced the
                    // terms, so that loop order must match the column order inside Whitest.
                    if(wht.getVdel().contains(i)) continue;
                    vars.add(terms.get(i));
                }
                vars.add(Constant.CONST_LABEL);
            }
            // If crossTermType matches neither group, the notes stay empty and the explanatory
            // list is empty.
            title = context.getString(R.string.test_white) + " " + crossTermNotes;
            String h = title + "\n";
            h += context.getString(R.string.dependent_variable) + " : " + context.getString(R.string.resid_square) + "\n";
            h += context.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(vars) + "\n";
            h += context.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo()) + "\n";
            h += context.getString(R.string.included_observations) + " : " + String.valueOf(getParams().getRegressand().getValues().length);
            whitetests.setHeaderInfo(h);
            return whitetests;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public TemplateOutput archet(int ar, Context context) {
        try {
            TemplateOutput archet = new TemplateOutput();
            // Calculate Arch
            Archet arc = new Archet(getResid(), ar);
            //Pass into lr
            OutputItem oi = OutputBuilder.buildlr(arc.getFstat(), arc.getLmstat(), arc.getDf1(), arc.getDf2(), context);
            archet.items.add(oi);

            List<String> var = new ArrayList<>();
            String resid = "W" + context.getString(R.string.resid_square) + "_";
            // The header lists the constant first, then one lagged weighted squared-residual label
            // for each lag from 1 to ar.
            var.add(Constant.CONST_LABEL);
            for (int i = 1; i <= ar; i++)
                var.add(resid + String.valueOf(i));

            String h = context.getString(R.string.test_hetero_arch) + "\n";
            h += context.getString(R.string.dependent_variable) + " : " + context.getString(R.string.resid_square) + "\n";
            h += context.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(var) + "\n";
            h += context.getString(R.string.lag_term) + " : " + String.valueOf(ar) + "\n";
            // The first ar observations are used up by the lags, so the reported sample starts at
            // ar + 1. For example, ar = 4 and sampleTo = 100 give sample 5 to 100 and 96 included
            // observations.
            h += context.getString(R.string.sample_from) + " : " + String.valueOf(ar + 1) + " to " + String.valueOf(getParams().getSampleTo()) + "\n";
            h += context.getString(R.string.included_observations) + " : " + String.valueOf(getParams().getSampleTo() - ar);
            archet.setHeaderInfo(h);
            return archet;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public TemplateOutput inclusion(ArrayList<Variable> variables, Context context) throws Exception {
        try {
            TemplateOutput inclusion = new TemplateOutput();
            Matrix temp = Helper.buildMatrix(variables);

            // The candidate variables are weighted with Calc.weightx, while Y, the instruments and
            // the existing regressors are scaled with Calc.mulvec. All of them must use the same
            // weight vector so the rows stay comparable.
            temp = Calc.weightx(temp,getWeight());
            Matrix mwx = temp;
            Matrix X = getRegressors();
            Matrix Y = getRegressand();
            Matrix In = getInstruments();
            Y = Calc.mulvec(Y,getWeight());
            In = Calc.mulvec(In, getWeight());
            X = Calc.mulvec(X, getWeight());
            temp = Calc.stack( X,mwx);
            //Pass into IvNest
            Ivnestest ivn = new Ivnestest(Y, X, temp, In);
            //Pass into OutputBuilder
            OutputItem oi = OutputBuilder.buildwald(ivn.getFstat(), ivn.getWald(), ivn.getDf1(), ivn.getDf2(), context);
            inclusion.items.add(oi);

            String h = context.getString(R.string.inclusion_test) + "\n";
            h += context.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName() + "\n";
            h += context.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(getParams().getRegressors()) + "\n";
            h += context.getString(R.string.weight) + " : " + getParams().getFormula() + "\n";
            h += context.getString(R.string.included_variable) + " : " + Helper.getStringSelectedVariables(variables) + "\n";
            h += context.getString(R.string.instruments) + " : " + Helper.getStringSelectedVariables(getParams().getInstruments()) + "\n";
            h += context.getString(R.string.sample_from) + " : " + String.valueOf(getParams().getSampleFrom()) + " to " + String.valueOf(getParams().getSampleTo()) + "\n";
            h += context.getString(R.string.included_observations) + " : " + String.valueOf(getParams().getIncludedObservations());
            inclusion.setHeaderInfo(h);

            return inclusion;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public TemplateOutput exclusion(ArrayList<Variable> variables, Context context) throws Exception {
        try {
            TemplateOutput exclusion = new TemplateOutput();
            // The reduced matrix is built from the model's regressors with the given variables
            // removed, before any weighting.
            Matrix temp = Helper.buildMatrix( Helper.removeVariables(getParams().getRegressors(), variables));
            new UDF().FindConstantIndex(temp);
            // X is a clone of the reduced matrix, so weighting it below leaves temp unchanged.
            Matrix X = temp.clone();
            Matrix Y = getRegressand();
            Matrix In = getInstruments();
            Y = Calc.mulvec(Y,getWeight());
            In = Calc.mulvec(In, getWeight());
            Matrix wRegressors = Calc.mulvec(getRegressors(), getWeight());
            X = Calc.weightx(X,getWeight());
            //Pass into IvNest
            Ivnestest ivn = new Ivnestest(Y, wRegressors, X, In);
            //Pass into OutputBuilder
            OutputItem oi = OutputBuilder.buildwald(ivn.getFstat(), ivn.getWald(), ivn.getDf1(), ivn.getDf2(), context);
            exclusion.items.add(oi);

            String h = context.getString(R.string.exclusion_test) + "\n";
            h += context.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName() + "\n";
            h += context.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(getParams().getRegressors()) + "\n";
            h += context.getString(R.string.weight) + " : " + getParams().getFormula() + "\n";
            h += context.getString(R.string.excluded_variable) + " : " + Helper.getStringSelectedVariables(variables) + "\n";
            h += context.getString(R.string.instruments) + " : " + Helper.getStringSelectedVariables(getParams().getInstruments()) + "\n";
            h += context.getString(R.string.sample_from) + " : " + String.valueOf(getParams().getSampleFrom()) + " to " + String.valueOf(getParams().getSampleTo()) + "\n";
            h += context.getString(R.string.included_observations) + " : " + String.valueOf(getParams().getIncludedObservations());
            exclusion.setHeaderInfo(h);

            return exclusion;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public TemplateOutput ramsey(int ft, Context context) throws Exception {
        try {
            TemplateOutput ramsey = new TemplateOutput();
            //Calculate fitted values
            Matrix dhtemp = Calc.minus(getRegressand(),getResidu());
            Matrix temp = null;

            //calculate G
            for (int i = 1; i <= ft; i++) {
                Matrix pvec2 = Calc.pow(dhtemp,i+1);
                temp = Calc.stack(temp, pvec2);
            }
            //weight G
            Matrix mwx = temp;
            // The power columns are weighted with Calc.weightx, and the other inputs below with
            // Calc.mulvec, matching the layout used in inclusion.
            mwx = Calc.weightx(mwx,getWeight());
            Matrix X = getRegressors();
            Matrix Y = getRegressand();
            Matrix In = getInstruments();
            Y = Calc.mulvec(Y, getWeight());
            In = Calc.mulvec(In, getWeight());
            X = Calc.mulvec(X, getWeight());
            //Pass into IvNest
            Matrix X3 = Calc.stack(X, mwx);
            Ivnestest ivn = new Ivnestest(Y, X, X3, In);
            //Pass into OutputBuilder
            OutputItem oi = OutputBuilder.buildwald(ivn.getFstat(), ivn.getWald(), ivn.getDf1(), ivn.getDf2(), context);
            ramsey.items.add(oi);

            String h = context.getString(R.string.test_ramsey_reset) + "\n";
            h += context.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName() + "\n";
            h += context.getString(R.string.weight) + " : " + getParams().getFormula() + "\n";
            h += context.getString(R.string.number_of_fitted_terms) + " : " + String.valueOf(ft) + "\n";
            h += context.getString(R.string.sample_from) + " : " + String.valueOf(getParams().getSampleFrom()) + " to " + String.valueOf(getParams().getSampleTo()) + "\n";
            h += context.getString(R.string.included_observations) + " : " + String.valueOf(getParams().getIncludedObservations());
            ramsey.setHeaderInfo(h);

            return ramsey;
        } catch (Exception e) {
            throw e;
        }
    }



}
