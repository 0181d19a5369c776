/*
 * Checks that the bundled critical-value assets, parsed by FileCreator into rows of string fields,
 * give known published values. One test looks up ADF and Engle-Granger values through Calc at a
 * very large sample size. The other builds two integrated series and checks the trace and
 * maximum-eigenvalue values that ModelRanktest takes from the Johansen tables.
 */
package com.example.benny.ireg;

import android.content.res.AssetManager;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.Matrix.Calc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The bundled critical-value tables, read the way the test screens read them. */
@RunWith(RobolectricTestRunner.class)
public class CritTablesTest {

    /**
     * Opens the named asset through the Robolectric application and parses it into rows of fields
     * with readTxt.
     */
    private List<String[]> read(String name) throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        return new FileCreator(assets.open(name)).readTxt();
    }

    @Test
    public void adfAndEngleGrangerTablesGiveMacKinnonValues() throws Exception {
        // ADF with a constant, 5 %, T = 100000: about -2.86; with a quadratic trend, 1 %: -4.37
        List<String[]> adf = read("adfcrit.txt");
        // Index 0 of the result is read as the 1 % value and index 1 as the 5 % value; the 0.005
        // tolerance covers rounding to two decimals.
        assertEquals(-2.86, Calc.getAdfCrit(2, 100002, 2, 0, adf)[1], 0.005);
        assertEquals(-4.37, Calc.getAdfCrit(4, 100004, 4, 0, adf)[0], 0.005);

        // Engle-Granger, one regressor, 5 %, in the order the forms store them: ac, at, aq
        List<List<String[]>> eg = Arrays.asList(read("ac.txt"), read("at.txt"), read("aq.txt"));
        // The first argument steps 1, 2, 3 through the three tables in list order, and the 5 %
        // values grow in size: -3.34, -3.78, -4.15.
        assertEquals(-3.34, Calc.getCritValues(1, 100001, 1, eg)[1], 0.005);
        assertEquals(-3.78, Calc.getCritValues(2, 100001, 1, eg)[1], 0.005);
        assertEquals(-4.15, Calc.getCritValues(3, 100001, 1, eg)[1], 0.005);
    }

    @Test
    public void rankTestTakesJohansenValuesForItsModel() throws Exception {
        // The columns chosen as ViewRanktestFragment does, with no exogenous variable.
        List<String[]> dataL = read("lamtab.txt");
        List<String[]> dataT = read("tratab.txt");
        double[] lam = new double[dataL.size()];
        // Both arrays are sized from lamtab's rows, so tratab must have at least as many rows.
        double[] tra = new double[dataL.size()];
        for (int i = 0; i < dataL.size(); i++) {
            // Only the first column of each table is used, matching the no-exogenous-variable
            // choice.
            lam[i] = Double.parseDouble(dataL.get(i)[0]);
            tra[i] = Double.parseDouble(dataT.get(i)[0]);
        }
        double[] y1 = new double[60];
        double[] y2 = new double[60];
        // t starts at 1 so each series begins at 0 and every later value adds one sine or cosine
        // increment.
        for (int t = 1; t < 60; t++) {
            y1[t] = y1[t - 1] + Math.sin(t * 1.7);
            y2[t] = y2[t - 1] + Math.cos(t * 2.3);
        }
        TimeSeriesParams params = new TimeSeriesParams();
        params.setEndogenus(new ArrayList<>(Arrays.asList(new Variable("y1", y1, true), new Variable("y2", y2, true))));
        params.setExogenus(new ArrayList<Variable>());
        params.setLag(1);
        params.setDevar(Constant.DEVAR_TYPE_NONE);
        params.setDecv(Constant.DEVAR_TYPE_NONE);

        // Column 2 of each row of getTrace and getLmbdaMax holds the 5 % value; the 1e-9 tolerance
        // demands the table entry exactly.
        ModelRanktest model = new ModelRanktest(params, lam, tra);
        // no deterministic terms: n-r = 2 and n-r = 1 at 5 %
        assertArrayEquals(new double[]{12.32, 4.13},
                new double[]{model.getTrace()[0][2], model.getTrace()[1][2]}, 1e-9);
        assertArrayEquals(new double[]{11.23, 4.13},
                new double[]{model.getLmbdaMax()[0][2], model.getLmbdaMax()[1][2]}, 1e-9);
    }
}
