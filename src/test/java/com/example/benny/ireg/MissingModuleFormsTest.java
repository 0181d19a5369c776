package com.example.benny.ireg;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import static com.example.benny.ireg.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The PP, TVAR-selection and long-run-equation forms, driven from ActivityMainModule. */
@RunWith(RobolectricTestRunner.class)
public class MissingModuleFormsTest {

    private static final int N = 40;
    private ActivityMainModule activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // InvokerTask's background part runs at once; its onPostExecute waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void ppShowsTheCriticalValuesForTheSample() {
        // a random walk y, so the test is run in levels over T = N - 1 differences
        double[] y = new double[N];
        Random random = new Random(1);
        for (int i = 1; i < N; i++) {
            y[i] = y[i - 1] + random.nextGaussian();
        }
        Dictionary<String, double[]> data = new Dictionary<>();
        data.put("y", y);
        open("root_pp", data);

        pick(R.id.llVariable, 0);
        click(R.id.buttonRun);

        List<String> texts = texts(content());
        // 1% critical value with a constant: -3.43035 - 6.5393/39 - 16.786/39^2 - 79.433/39^3
        assertTrue(texts.toString(), texts.contains("-3.6104"));
        assertTrue(texts.get(0), texts.get(0).contains("Variable : y"));
    }

    @Test
    public void tvarSelectionFindsTheShiftInTheThresholdVariable() {
        open("tvar_select", shiftedData());

        pickMany(R.id.llEndogenusWithEffect, 0);
        pickMany(R.id.llEndogenusWithoutEffect, 1);
        pick(R.id.llThresholdVariable, 2);
        click(R.id.buttonRun);

        List<String> texts = texts(content());
        assertTrue(texts.toString(), texts.get(0).startsWith("TVAR Selection Test"));
        // AIC, Schwarz and Hannan-Quinn all put the upper regime (q >= threshold) at q >= 21
        assertEquals(texts.toString(), 3, Collections.frequency(texts, "21.0000"));
    }

    @Test
    public void breakpointTestNamesThePeriodOfTheShift() {
        open("breakpoint_test", shiftedData());

        pickMany(R.id.llEndogenusWithEffect, 0);
        pickMany(R.id.llEndogenusWithoutEffect, 1);
        click(R.id.buttonRun);

        List<String> texts = texts(content());
        assertTrue(texts.toString(), texts.get(0).startsWith("Breakpoint Test"));
        // the 21st period, labelled 1980 + 20
        assertTrue(texts.toString(), texts.contains("2000"));
    }

    @Test
    public void chosenLongrunEquationComesBackToTheTwoStepForm() {
        Random random = new Random(3);
        double[] y1 = new double[N], y2 = new double[N];
        for (int i = 1; i < N; i++) {
            y2[i] = y2[i - 1] + random.nextGaussian();
            y1[i] = 2 * y2[i] + random.nextGaussian();
        }
        Dictionary<String, double[]> data = new Dictionary<>();
        data.put("y1", y1);
        data.put("y2", y2);
        open("two_step", data);

        pickMany(R.id.llEndogenus, 0, 1);
        click(R.id.llLongrun);
        pickMany(R.id.llRegressands, 0);
        click(R.id.buttonRun);

        TextView txtLongrun = (TextView) content().findViewById(R.id.txtLongrunEquations);
        assertEquals("1 equation", txtLongrun.getText().toString());

        click(R.id.buttonRun);
        // the cointegrating vector normalised on y1: minus the OLS slope of y1 on y2 (no constant)
        List<String> texts = texts(content());
        assertTrue(texts.toString(), texts.contains("-2.2656"));

        // D_y1 on the lagged long-run residual and the lagged differences: the CointEq1 row shows
        // the first coefficient
        double y1y2 = 0, y2y2 = 0;
        for (int t = 0; t < N; t++) {
            y1y2 += y1[t] * y2[t];
            y2y2 += y2[t] * y2[t];
        }
        double slope = y1y2 / y2y2;
        // below it, the t-ratio of that long-run regression, signed as the coefficient shown
        double rss = 0;
        for (int t = 0; t < N; t++)
            rss += Math.pow(y1[t] - slope * y2[t], 2);
        assertEquals(-slope / Math.sqrt(rss / (N - 1) / y2y2), Double.parseDouble(texts.get(texts.indexOf("-2.2656") + 2).replaceAll("[\\[\\]]", "")), 1e-3);
        double[] dy1 = new double[N - 2];
        double[][] x = new double[N - 2][];
        for (int t = 2; t < N; t++) {
            dy1[t - 2] = y1[t] - y1[t - 1];
            x[t - 2] = new double[]{y1[t - 1] - slope * y2[t - 1], y1[t - 1] - y1[t - 2], y2[t - 1] - y2[t - 2]};
        }
        List<String> ec = texts.subList(texts.indexOf("Error Correction"), texts.size());
        assertEquals(ols(dy1, x)[0], Double.parseDouble(ec.get(ec.indexOf("CointEq1") + 1)), 1e-4);
    }

    /** Least-squares coefficients of y on the rows of x, no intercept. */
    private static double[] ols(double[] y, double[][] x) {
        OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
        regression.setNoIntercept(true);
        regression.newSampleData(y, x);
        return regression.estimateRegressionParameters();
    }

    /** y1 jumps by 10 once q, which counts the periods, exceeds 20. */
    private static Dictionary<String, double[]> shiftedData() {
        double[] y1 = new double[N], y2 = new double[N], q = new double[N];
        Random random = new Random(2);
        for (int i = 0; i < N; i++) {
            q[i] = i + 1;
            y1[i] = (q[i] > 20 ? 10 : 0) + random.nextGaussian();
            y2[i] = random.nextGaussian();
        }
        Dictionary<String, double[]> data = new Dictionary<>();
        data.put("y1", y1);
        data.put("y2", y2);
        data.put("q", q);
        return data;
    }

    private void open(String tag, Dictionary<String, double[]> data) {
        activity = Steps.form(tag, tag, DataType.TimeSeries, data);
    }

    private View content() {
        return activity.findViewById(R.id.content_main);
    }

    private void click(int id) {
        Steps.click(content(), id);
    }

    /** Taps a row of the single-choice dialog that the row with this id opens. */
    private void pick(int id, int position) {
        Steps.pick(content(), id, position);
    }

    /** Ticks rows of the multiple-choice dialog that the row with this id opens, then OK. */
    private void pickMany(int id, int... positions) {
        Steps.pickMany(content(), id, positions);
    }
}
