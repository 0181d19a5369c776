/*
 * Runs specification tests on an already fitted cross-section OLS model and packages each result
 * for display. Most tests build a second regressor matrix, either X with extra columns or a
 * reduced regressor set. They pass the fitted residuals, y, X and that matrix to Nestest, whose F,
 * LR and Wald statistics and two degrees of freedom go to OutputBuilder.buildlr. The Chow forecast
 * test instead refits on an initial subsample and computes the three statistics itself. Each
 * method then adds one output item and a localized header built from the inherited params and fit.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OutputBuilder;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.Matrix.Calc;
import com.example.benny.ireg.Matrix.Nestest;
import com.example.benny.ireg.Matrix.Ols;

import java.io.Serializable;
import java.util.ArrayList;

import org.ujmp.core.Matrix;

public class ModelOLS extends ModelCrossSection implements Serializable {

    public ModelOLS(CrossSectionParams params) {
        super(params);
    }

    @Override
    public TemplateOutput inclusion(ArrayList<Variable> variables, Context c) throws Exception {
        try {
            TemplateOutput templateOutput = new TemplateOutput();
            Matrix A = Helper.buildMatrix(variables);
            Matrix x = getOls().getX();
            Matrix y = getOls().getY();
            Matrix z = Calc.stack(x, A);
            Nestest nestest = new Nestest(getResid(), y, x, z);
            double F = nestest.getFstat();
            double LR = nestest.getLr();
            double W = nestest.getWald();
            OutputItem outputItem = OutputBuilder.buildlr(F, LR, W, nestest.getDf1(), nestest.getDf2(), c);
            templateOutput.items.add(outputItem);
            String str = c.getString(R.string.inclusion_test);
            str += "\n" + c.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName();
            str += "\n" + c.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(getParams().getRegressors());
            str += "\n" + c.getString(R.string.included_variable) + " : " + Helper.getStringSelectedVariables(variables);
            // The sample bounds and the observation count come from params, not from the fitted
            // matrices.
            str += "\n" + c.getString(R.string.sample_from) + " : " + getParams().getSampleFrom() + " to " + getParams().getSampleTo();
            str += "\n" + c.getString(R.string.included_observations) + " : " + getParams().getIncludedObservations();
            templateOutput.setHeaderInfo(str);
            return templateOutput;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public TemplateOutput exclusion(ArrayList<Variable> variables, Context c) throws Exception {
        try {
            TemplateOutput templateOutput = new TemplateOutput();
            ArrayList<Variable> restRegressors = Helper.removeVariables(getParams().getRegressors(), variables);
            Matrix restX = Helper.buildMatrix(restRegressors);
            new UDF().FindConstantIndex(restX);
            Matrix ur = restX.clone();

            Matrix x = getOls().getX();
            Matrix y = getOls().getY();
            Nestest nestest = new Nestest(getResid(), y, x, ur);
            double F = nestest.getFstat();
            double LR = nestest.getLr();
            double Wald = nestest.getWald();
            OutputItem outputItem = OutputBuilder.buildlr(F, LR, Wald, nestest.getDf1(), nestest.getDf2(), c);
            templateOutput.items.add(outputItem);

            String str = c.getString(R.string.exclusion_test);
            str += "\n" + c.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName();
            str += "\n" + c.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(getParams().getRegressors());
            str += "\n" + c.getString(R.string.excluded_variable) + " : " + Helper.getStringSelectedVariables(variables);
            str += "\n" + c.getString(R.string.sample_from) + " : " + getParams().getSampleFrom() + " to " + getParams().getSampleTo();
            str += "\n" + c.getString(R.string.included_observations) + " : " + getParams().getIncludedObservations();
            templateOutput.setHeaderInfo(str);
            return templateOutput;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public TemplateOutput ramsey(int numberOfTerms, Context c) throws Exception {
        try {
            TemplateOutput templateOutput = new TemplateOutput();
            Matrix yfit = Calc.minus(getRegressand(), getResid());
            // z starts as null, so the first stack call receives null. If numberOfTerms is below
            // 1, z is still null when it is stacked onto X.
            Matrix z = null;
            for (int i = 1; i <= numberOfTerms; i++) {
                z = Calc.stack(z, Calc.pow(yfit, i + 1));
            }
            Matrix x = getOls().getX();
            Matrix y = getOls().getY();
            Matrix ur = Calc.stack(x, z);
            Nestest nestest = new Nestest(getResid(), y, x, ur);
            double F = nestest.getFstat();
            double LR = nestest.getLr();
            double Wald = nestest.getWald();
            OutputItem outputItem = OutputBuilder.buildlr(F, LR, Wald, nestest.getDf1(), nestest.getDf2(), c);
            templateOutput.items.add(outputItem);

            String str = c.getString(R.string.test_ramsey_reset);
            str += "\n" + c.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName();
            str += "\n" + c.getString(R.string.number_of_fitted_terms) + " : " + String.valueOf(numberOfTerms);
            str += "\n" + c.getString(R.string.sample_from) + " : " + getParams().getSampleFrom() + " to " + getParams().getSampleTo();
            str += "\n" + c.getString(R.string.included_observations) + " : " + getParams().getIncludedObservations();
            templateOutput.setHeaderInfo(str);
            return templateOutput;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public TemplateOutput chowforecast(final int s1, Context c) {
        try {
            TemplateOutput templateOutput = new TemplateOutput();
            Ols ols = getOls();
            Matrix y1 = Calc.getrows(ols.getY(), 0, s1 - 1);
            Matrix x1 = Calc.getrows(ols.getX(), 0, s1 - 1);
            int n = ols.getNobs();
            // t1, k and n2 come from the actual matrix shapes. For example, n = 50, t1 = 40 and k
            // = 3 give n2 = 10 held-out rows and df = 37.
            int t1 = (int) x1.getRowCount();
            int k = (int) x1.getColumnCount();
            int n2 = n - t1;
            int df = t1 - k;
            Matrix resid1 = Calc.resid(y1, x1);
            double ssr = Helper.getValueAsDouble(Calc.sumsq(getResid()));
            double ssr1 = Helper.getValueAsDouble(Calc.sumsq(resid1));
            // F = ((ssr - ssr1)/n2)/(ssr1/df). With ssr = 120 and ssr1 = 80 on the numbers above,
            // F = 4/(80/37) ≈ 1.85, Wald = F·n2 ≈ 18.5 and LR = 50·ln 1.5 ≈ 20.3. An ssr1 of zero
            // makes F divide by zero.
            double F = (ssr - ssr1) * df / (ssr1 * n2);
            double LR = -1 * n * (Math.log(ssr1) - Math.log(ssr));
            double Wald = F * n2;
            int df1 = n2;
            int df2 = df;
            OutputItem outputItem = OutputBuilder.buildlr(F, LR, Wald, df1, df2, c);
            templateOutput.items.add(outputItem);

            String str = c.getString(R.string.test_chow_forecast);
            str += "\n" + c.getString(R.string.dependent_variable) + " : " + getParams().getRegressand().getName();
            str += "\n" + c.getString(R.string.explanatory_variables) + " : " + Helper.getStringSelectedVariables(getParams().getRegressors());
            // s1 must be a valid index into getTimeSeriesID(), or the header lookup throws.
            str += "\n" + c.getString(R.string.break_date) + " : " + getParams().getTimeSeriesID()[s1];
            str += "\n" + c.getString(R.string.sample_from) + " : " + getParams().getSampleFrom() + " to " + getParams().getSampleTo();
            str += "\n" + c.getString(R.string.included_observations) + " : " + getParams().getIncludedObservations();
            templateOutput.setHeaderInfo(str);
            return templateOutput;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public TemplateOutput chowbreak(ArrayList<Integer> index, String s, ArrayList<Variable> variables, Context c) throws Exception {
        try {
            TemplateOutput templateOutput = new TemplateOutput();
            Ols ols = getOls();
            Matrix oV = Helper.buildMatrix(variables);
            Matrix v = Calc.dsplit(oV, index);
            Matrix x = ols.getX();
            Matrix y = ols.getY();
            Matrix z = Calc.stack(x, v);
            Nestest nestest = new Nestest(getResid(), y, x, z);
            double F = nestest.getFstat();
            double LR = nestest.getLr();
            double Wald = nestest.getWald();
            OutputItem outputItem = OutputBuilder.buildlr(F, LR, Wald, nestest.getDf1(), nestest.getDf2(), c);
            templateOutput.items.add(outputItem);

            String str = c.getString(R.string.test_chow_break);
            str += "\n" + c.getString(R.string.breakpoint_dates) + " : " + s;
            str += "\n" + c.getString(R.string.varying_regressors) + " : " + Helper.getStringSelectedVariables(variables);
            str += "\n" + c.getString(R.string.sample_from) + " : " + getParams().getSampleFrom() + " to " + getParams().getSampleTo();
            str += "\n" + c.getString(R.string.included_observations) + " : " + getParams().getIncludedObservations();
            templateOutput.setHeaderInfo(str);
            return templateOutput;
        } catch (Exception e) {
            throw e;
        }
    }

}
