/*
 * Runs ModelOLS.coefStat on five points, y = {1,3,2,5,4} against x = 1..5 plus a constant column,
 * where the least-squares fit is 0.6 + 0.8x. The first item of the returned TemplateOutput is read
 * as a table keyed by the localized column headings, with one string per regressor in model order.
 * The first test checks the variable names and coefficients. The second checks the probability
 * column against a two-sided t test on n - k degrees of freedom.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Variable;

import org.apache.commons.math3.distribution.TDistribution;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** One estimate through the OLS module's model on data whose coefficients are known exactly. */
@RunWith(RobolectricTestRunner.class)
public class ModelOLSTest {

    @Test
    public void olsGivesTheExactCoefficients() {
        Context context = RuntimeEnvironment.getApplication();
        double[] x = {1, 2, 3, 4, 5};
        double[] y = {1, 3, 2, 5, 4};
        double[] c = {1, 1, 1, 1, 1};
        Dictionary<String, double[]> data = new Dictionary<>();
        data.put("y", y);
        data.put("x", x);
        data.put(Constant.CONST_LABEL, c);
        CrossSectionParams params = new CrossSectionParams();
        params.setRegressand(new Variable("y", y, true));
        // y is also listed as a regressor but marked unselected. The expected table names only x
        // and the constant, so unselected regressors are left out of the model.
        params.setRegressors(new ArrayList<>(Arrays.asList(new Variable("x", x, true),
                new Variable(Constant.CONST_LABEL, c, true), new Variable("y", y, false))));
        params.setDataSource(data);
        params.setDataType(DataType.CrossSection);
        params.setRegType(Constant.REG_OLS);
        // The sample runs from row 1 to row 5, covering all five observations.
        params.setSampleFrom(1);
        params.setSampleTo(5);
        params.setIncludedObservations(5);

        TemplateOutput out = new ModelOLS(params).coefStat(context);
        // Unchecked cast: the first output item's value is the coefficient table, a Dictionary
        // from heading to column strings.
        Dictionary<String, List<String>> table = (Dictionary<String, List<String>>) out.items.get(0).getValue();
        // slope = Sxy / Sxx = 8 / 10, intercept = 3 - 0.8 * 3
        assertEquals(Arrays.asList("x", Constant.CONST_LABEL), table.get(context.getString(R.string.variable)));
        // With x̄ = ȳ = 3 the intercept is 3 - 2.4 = 0.6. Both values are printed to four
        // decimals.
        assertEquals(Arrays.asList("0.8000", "0.6000"), table.get(context.getString(R.string.coefficients)));
    }

    @Test
    public void olsProbabilitiesUseNMinusKDegreesOfFreedom() {
        Context context = RuntimeEnvironment.getApplication();
        double[] x = {1, 2, 3, 4, 5}, y = {1, 3, 2, 5, 4}, c = {1, 1, 1, 1, 1};
        CrossSectionParams params = new CrossSectionParams();
        params.setRegressand(new Variable("y", y, true));
        params.setRegressors(new ArrayList<>(Arrays.asList(new Variable("x", x, true), new Variable(Constant.CONST_LABEL, c, true))));
        params.setRegType(Constant.REG_OLS);
        Dictionary<String, List<String>> table = (Dictionary<String, List<String>>) new ModelOLS(params).coefStat(context).items.get(0).getValue();
        // slope t = 0.8 / sqrt((3.6 / 3) / 10) on 5 - 2 = 3 degrees of freedom
        double p = 2 * (1 - new TDistribution(3).cumulativeProbability(0.8 / Math.sqrt(0.12)));
        // Row 0 of the prob column belongs to x. The 1e-4 tolerance allows for the four-decimal
        // string.
        assertEquals(p, Double.parseDouble(table.get(context.getString(R.string.prob)).get(0)), 1e-4);
    }
}
