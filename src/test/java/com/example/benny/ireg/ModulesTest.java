/*
 * Robolectric tests that walk each estimation module from a sheet's ESTIMATIONS tab through the
 * module picker into ActivityMainModule. Each test fills the form by tapping dialog rows, presses
 * run, and compares a number read off the result screen with one computed here with Commons Math.
 * Sheets are built in code from seeded Random series and saved with FileCreator first. plus then
 * opens the picker, hands its result intent back to the details activity and builds the module
 * activity from the intent that follows. It stores both activities in fields that pick, type, run
 * and value read, so every form step must come after a plus or a reopen. value reads the screen's
 * flattened texts, so each check rests on where a label sits and on a fixed cell offset after it.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.IRDisplay;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.Variable;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static android.os.Looper.getMainLooper;
import static com.example.benny.ireg.Steps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every module key of IRDisplay.moduleDetails, from the "+" of the ESTIMATIONS tab through
 * ActivityModules and ActivityMainModule to a figure on its result screen, and the
 * checks the forms make.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    /**
     * N is the row count of the cross-section and panel sheets, and groupShares loops over it; the
     * panel's five firms of six years make exactly 30. PERIODS is the time-series length, so a VAR
     * with one lag has 59 usable rows and an ADF with one lagged difference has 58.
     */
    private static final int N = 30, PERIODS = 60;
    /**
     * Gives the files dir, string resources and module names; only the activities built below
     * change between steps.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The ActivityProjectSheetDetails last built by estimations. plus, picker and tap read the
     * activities it started, so estimations must run before any of them, as picker does.
     */
    private ActivityProjectSheetDetails details;
    /**
     * Kept so recreate can rebuild the same ActivityMainModule. It is set by plus, or directly by
     * the tests that reopen a saved estimation.
     */
    private ActivityController<ActivityMainModule> controller;
    /**
     * The current module activity; content() and every form helper go through it, and recreate
     * replaces it.
     */
    private ActivityMainModule module;

    /**
     * Before each test, external storage reads as mounted and AsyncTask work runs inline on the
     * calling thread.
     */
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // InvokerTask's background part runs at once; its onPostExecute waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Clicks every module row of the picker, skipping group headers. Each time it checks that the
     * moduleType key in the result intent maps, through moduleDetails, back to the name the row
     * shows.
     */
    @Test
    public void pickerDrawsEveryGroupAndModuleRowAndEachModuleRowPicksItsModule() {
        ActivityModules modules = picker(timeSeries());
        ExpandableListView list = (ExpandableListView) modules.findViewById(R.id.list);
        List<View> rows = Steps.drawnRows(list);
        // Every flat position of the adapter must have been drawn, or the loop below would skip
        // rows the list shows.
        assertEquals(list.getAdapter().getCount(), rows.size());
        Dictionary<String, String> names = IRDisplay.moduleDetails(app);
        int picked = 0;
        for (View row : rows) {
            // The flat position is turned into a packed one, and only CHILD positions are module
            // rows; the others are group headers.
            int position = list.getPositionForView(row);
            if (ExpandableListView.getPackedPositionType(list.getExpandableListPosition(position)) != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
                continue;
            // Each click replaces the picker's result intent, so the extra read next belongs to
            // this row alone.
            list.performItemClick(row, position, 0);
            String key = shadowOf(modules).getResultIntent().getStringExtra("moduleType");
            // The row's first text is the module's display name, the value moduleDetails keeps for
            // that key.
            assertEquals(Steps.texts(row).get(0), names.get(key));
            picked++;
        }
        // Every drawn row that is not a group must have been picked. For example, 6 drawn rows
        // under 2 groups require 4 picks.
        assertEquals(rows.size() - list.getExpandableListAdapter().getGroupCount(), picked);
    }

    // --- cross-section sheet ---

    @Test
    public void descriptiveStatisticsShowsTheMean() {
        // plus returns the sheet's own arrays, so the expected mean is computed from the values
        // the screen used.
        double[] x = plus(crossSection(), "desc_stat").get("x");
        pickMany(R.id.llRegressors, "x");
        // run fails unless the form has been replaced by a screen of this fragment type.
        run(OutputSimpleFragment.class);
        double sum = 0;
        for (double v : x) sum += v;
        // The tolerance absorbs the rounding of the number as shown on screen.
        assertEquals(sum / N, value("Mean"), 1e-4);
    }

    @Test
    public void olsShowsTheLeastSquaresCoefficients() {
        // The known answer uses the CONSTANT column in place of an added intercept, so b[0] pairs
        // with the CONSTANT row and b[1] with x.
        Dictionary<String, double[]> d = plus(crossSection(), "ols");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llRegressors, "CONSTANT", "x");
        run(OutputCrossSectionFragment.class);
        double[] b = ols(d.get("y"), d.get("CONSTANT"), d.get("x"));
        assertEquals(b[0], value("CONSTANT"), 1e-4);
        assertEquals(b[1], value("x"), 1e-4);
    }

    @Test
    public void importedCsvGivesOlsItsInterceptAndKeepsConstantOutOfDescriptiveStatistics() throws Exception {
        // Seed 3 makes the csv the same on every run. x2 cycles 0, 1, 2, 3, and y is 5 + 2·x1 − x2
        // plus noise.
        Random random = new Random(3);
        double[][] v = new double[3][N];
        // The header names three columns and none of them is CONSTANT. The pickMany below still
        // taps CONSTANT, and tap throws when a name is not offered.
        StringBuilder csv = new StringBuilder("y,x1,x2\n");
        for (int i = 0; i < N; i++) {
            v[1][i] = random.nextGaussian();
            v[2][i] = i % 4;
            v[0][i] = 5 + 2 * v[1][i] - v[2][i] + random.nextGaussian();
            // Doubles are written in Java's full Double.toString form, so the expected
            // coefficients come from the same numbers the sheet reads.
            csv.append(v[0][i]).append(',').append(v[1][i]).append(',').append(v[2][i]).append('\n');
        }
        File file = new File(app.getFilesDir(), "survey.csv");
        Files.write(file.toPath(), csv.toString().getBytes());
        // Steps.launch opens the hub with the file's Uri, and the next activity it starts is the
        // sheet setup, given the type and the name Survey.
        ActivityProjectSheets hub = Steps.launch(Uri.fromFile(file));
        Steps.setUpSheet(shadowOf(hub).getNextStartedActivity(), DataType.CrossSection, "Survey");
        // The saved sheet is read back from the project folder under the name plus ".iman", the
        // same file name save builds.
        IRFile saved = FileCreator.getProjectSheet(app, new File(FileCreator.getProjectFolder(app), "Survey.iman"));

        plus(saved, "ols");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llRegressors, "CONSTANT", "x1", "x2");
        run(OutputCrossSectionFragment.class);
        // The expected intercept comes from the raw arrays with an explicit column of ones,
        // because ols adds no intercept.
        assertEquals(ols(v[0], ones(N), v[1], v[2])[0], value("CONSTANT"), 1e-4);

        plus(saved, "desc_stat");
        // Only opening the regressor dialog is needed here: its rows show what descriptive
        // statistics offers.
        click(R.id.llRegressors);
        List<String> offered = Steps.rows(Steps.dialog());
        assertTrue(offered.contains("x1") && !offered.contains("CONSTANT"));
    }

    @Test
    public void wlsWeighsEachRowByTheFormula() {
        // The weight formula 1/w is keyed below. w is 1, 2 or 3, so no row divides by zero.
        Dictionary<String, double[]> d = plus(crossSection(), "wls");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llRegressors, "CONSTANT", "x");
        typeWeight("1", "/", "w");
        run(OutputCrossSectionFragment.class);
        // rows multiplied by the weight 1/w
        double[] w = d.get("w");
        // Dividing every column, CONSTANT included, by w gives the weighted design. Its plain
        // least squares slope is the WLS slope.
        double[] b = ols(weighted(d.get("y"), w), weighted(d.get("CONSTANT"), w), weighted(d.get("x"), w));
        assertEquals(b[1], value("x"), 1e-4);
        // Two coefficients on 30 rows leave 30 − 2 = 28 degrees of freedom; both cells are exact
        // counts, so the delta is 0.
        assertEquals(2, value(app.getString(R.string.ncoef)), 0);
        assertEquals(28, value(app.getString(R.string.df)), 0);
    }

    @Test
    public void ivShowsTheTwoStageCoefficients() {
        // Regressors are CONSTANT and x, instruments CONSTANT and z. tsls returns the intercept
        // first and the slope of x second.
        Dictionary<String, double[]> d = plus(crossSection(), "ivls");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llRegressors, "CONSTANT", "x");
        pickMany(R.id.llInstrument, "CONSTANT", "z");
        run(OutputCrossSectionFragment.class);
        assertEquals(tsls(d.get("y"), d.get("x"), d.get("z"), d.get("CONSTANT"))[1], value("x"), 1e-4);
    }

    @Test
    public void weightedIvShowsTheTwoStageCoefficientsOfTheWeightedRows() {
        // The same form as the IV test plus the 1/w weight. The expected answer is 2SLS on rows
        // that are each divided by w.
        Dictionary<String, double[]> d = plus(crossSection(), "wiv");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llRegressors, "CONSTANT", "x");
        pickMany(R.id.llInstrument, "CONSTANT", "z");
        typeWeight("1", "/", "w");
        run(OutputCrossSectionFragment.class);
        double[] w = d.get("w");
        double[] b = tsls(weighted(d.get("y"), w), weighted(d.get("x"), w), weighted(d.get("z"), w), weighted(d.get("CONSTANT"), w));
        assertEquals(b[1], value("x"), 1e-4);
    }

    @Test
    public void weightedIvShowsTheUnweightedAsymptoticVariance() {
        // The cell is found by the asymptotic-variance label inside the part of the screen that
        // begins at the unweighted-statistics heading.
        Dictionary<String, double[]> d = plus(crossSection(), "wiv");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llRegressors, "CONSTANT", "x");
        pickMany(R.id.llInstrument, "CONSTANT", "z");
        typeWeight("1", "/", "w");
        run(OutputCrossSectionFragment.class);
        // as Wls: the weighted coefficients on the raw rows, e'e / n
        double[] w = d.get("w"), y = d.get("y"), x = d.get("x");
        double[] b = tsls(weighted(y, w), weighted(x, w), weighted(d.get("z"), w), weighted(d.get("CONSTANT"), w));
        double ee = 0;
        // Residuals use the weighted coefficients on the raw y and x, and the sum is divided by N
        // = 30, not by the 28 degrees of freedom.
        for (int i = 0; i < N; i++) ee += Math.pow(y[i] - b[0] - b[1] * x[i], 2);
        assertEquals(ee / N, value(app.getString(R.string.unweighted_statistics), app.getString(R.string.asy_variance)), 1e-4);
    }

    @Test
    public void thresholdOlsFindsTheSplitOfTheIndicator() {
        // yq has slope 1 on x up to q = 15 and slope 3 beyond, with only 0.1 noise. The split is
        // therefore clear enough to read exactly.
        plus(crossSection(), "threshold_ols");
        pick(R.id.llDependent, "yq");
        pickMany(R.id.llRegressors, "CONSTANT");
        pickMany(R.id.llSplitRegressors, "x");
        // q runs 1 to 30, so the rows with q up to 15 are the first 15 and the other 15 form the
        // upper regime.
        pick(R.id.llThresholdIndicator, "q");
        run(OutputSimpleFragment.class);
        // the slope of x triples once q exceeds 15
        assertEquals(15, value("Threshold"), 0);
    }

    @Test
    public void probitOnABinaryRegressorGivesTheInverseNormalOfTheGroupShares() {
        // With a constant and one 0/1 regressor, the fitted probability of each group equals its
        // share of b = 1. That makes the d coefficient a difference of inverse normals: with p0 =
        // 0.2 and p1 = 2/3 it is about 0.4307 − (−0.8416) = 1.2723.
        double[] p = groupShares(plus(crossSection(), "probit"));
        binaryForm();
        NormalDistribution normal = new NormalDistribution();
        assertEquals(normal.inverseCumulativeProbability(p[1]) - normal.inverseCumulativeProbability(p[0]), value("d"), 1e-4);
    }

    @Test
    public void logitOnABinaryRegressorGivesTheLogOddsRatio() {
        // The same shares in log odds: log((2/3)/(1/3)) − log(0.2/0.8) = 0.693 + 1.386, about
        // 2.079.
        double[] p = groupShares(plus(crossSection(), "logit"));
        binaryForm();
        assertEquals(Math.log(p[1] / (1 - p[1])) - Math.log(p[0] / (1 - p[0])), value("d"), 1e-4);
    }

    // --- time-series sheet ---

    @Test
    public void adfShowsTheDickeyFullerTOfTheLaggedLevel() {
        // y2 is the random walk, so the level test has a unit root to find; the lag length is
        // fixed at one by user choice.
        double[] y = plus(timeSeries(), "root_adf").get("y2");
        pick(R.id.llVariable, "y2");
        pick(R.id.llRootIn, "Level");
        pick(R.id.llLagSelectionCriteria, "User");
        type(R.id.txtFixedAt, "1");
        run(OutputSimpleFragment.class);
        // dy(t) on 1, y(t-1) and dy(t-1): the t of y(t-1) is the "Constant" column
        int n = y.length;
        // Rows run t = 2 to 59, 58 in all, because both y(t−1) and dy(t−1) need two earlier
        // periods.
        double[] dy = new double[n - 2], one = new double[n - 2], level = new double[n - 2], dlag = new double[n - 2];
        for (int t = 2; t < n; t++) {
            dy[t - 2] = y[t] - y[t - 1];
            one[t - 2] = 1;
            level[t - 2] = y[t - 1];
            dlag[t - 2] = y[t - 1] - y[t - 2];
        }
        // k = 0 picks the coefficient of level, the first column passed.
        assertEquals(t(dy, 0, level, one, dlag), value("ADF test statistic", 2), 1e-4);
    }

    @Test
    public void ppReachesItsResultScreen() {
        // Only reaching the screen and its heading is checked; no number is compared.
        plus(timeSeries(), "root_pp");
        pick(R.id.llVariable, "y2");
        run(OutputSimpleFragment.class);
        assertTrue(texts().get(0).startsWith("Phillips-Perron Unit Root Test"));
    }

    @Test
    public void varShowsTheLeastSquaresCoefficientsOfEachEquation() {
        // One lag and no constant. lags gives the columns y1(t−1), y2(t−1) over rows 1 to 59,
        // matched by from(y1, 1).
        Dictionary<String, double[]> d = plus(timeSeries(), "var");
        pickMany(R.id.llEndogenus, "y1", "y2");
        type(R.id.txtLagLength, "1");
        run(OutputVARFragment.class);
        double[][] x = lags(1, d.get("y1"), d.get("y2"));
        // value finds the first L1_y2 cell, which belongs to the y1 equation; index 1 is that
        // equation's y2 lag.
        assertEquals(ols(from(d.get("y1"), 1), x)[1], value("L1_y2"), 1e-4);
    }

    @Test
    public void grangerWaldIsTheSquaredTOfTheExcludedLag() {
        Dictionary<String, double[]> d = plus(timeSeries(), "vargranger");
        pickMany(R.id.llEndogenus, "y1", "y2");
        type(R.id.txtLag, "1");
        run(OutputSimpleFragment.class);
        double t = t(from(d.get("y1"), 1), 1, lags(1, d.get("y1"), d.get("y2")));
        assertEquals(t * t, value("y2"), 1e-4);
    }

    @Test
    public void stabilityShowsTheModuliOfTheVarRoots() {
        // Both VAR equations are fitted on the same lagged columns. a and b are the rows of the 2
        // × 2 coefficient matrix.
        Dictionary<String, double[]> d = plus(timeSeries(), "stability_var");
        pickMany(R.id.llEndogenus, "y1", "y2");
        type(R.id.txtLag, "1");
        run(OutputSimpleFragment.class);
        double[][] x = lags(1, d.get("y1"), d.get("y2"));
        double[] a = ols(from(d.get("y1"), 1), x), b = ols(from(d.get("y2"), 1), x);
        // the larger root of the 2 x 2 companion matrix (real here)
        double trace = a[0] + b[1], det = a[0] * b[1] - a[1] * b[0];
        assertEquals((trace + Math.sqrt(trace * trace - 4 * det)) / 2, value("Modulus"), 1e-4);

        // back returns to the form with its earlier choice. The known answer below uses only c1
        // and c2, so the repeated taps on y1 and y2 must untick them while c1 and c2 are ticked.
        back();
        pickMany(R.id.llEndogenus, "y1", "y2", "c1", "c2");
        run(OutputSimpleFragment.class);
        // c1 and c2 come from the matrix [[0.5, −0.5], [0.5, 0.5]]: trace 1 and det 0.5, so the
        // true modulus is sqrt(0.5), about 0.707, and the estimate lies near it.
        x = lags(1, d.get("c1"), d.get("c2"));
        a = ols(from(d.get("c1"), 1), x);
        b = ols(from(d.get("c2"), 1), x);
        // a complex pair: both roots have the modulus sqrt(det); the cells run row by row
        // (Root, Imaginary, Modulus), so the last root's modulus is six cells after its heading
        assertEquals(Math.sqrt(a[0] * b[1] - a[1] * b[0]), value("Modulus", 6), 1e-4);
    }

    @Test
    public void lagLengthShowsTheLogLikelihoodOfEachLag() {
        // With a maximum lag of 2, every lag is scored on the same 58 rows after period 2. The row
        // labelled 1 shows the lag-one log likelihood in its next cell.
        Dictionary<String, double[]> d = plus(timeSeries(), "laglength_var");
        pickMany(R.id.llEndogenus, "y1", "y2");
        type(R.id.txtLag, "2");
        run(OutputSimpleFragment.class);
        assertEquals(logLikelihood(d, 2, 1, false), value("1"), 1e-4);
    }

    @Test
    public void engleGrangerAdfTestsTheResidualsOfTheLongRunRegression() {
        // The long-run regression has a constant. The ADF on its residuals has neither a constant
        // nor a trend, hence no ones column in the t call below.
        Dictionary<String, double[]> d = plus(timeSeries(), "egadf");
        pick(R.id.llDependent, "y1");
        pickMany(R.id.llRegressors, "y2");
        pick(R.id.llLagSelectionCriteria, "User");
        type(R.id.txtFixedAt, "1");
        run(OutputSimpleFragment.class);
        // estimateResiduals gives one residual per period, 60 here, so the differenced rows run t
        // = 2 to 59.
        double[] u = fit(d.get("y1"), ones(d.get("y1").length), d.get("y2")).estimateResiduals();
        int n = u.length;
        double[] du = new double[n - 2], level = new double[n - 2], dlag = new double[n - 2];
        for (int t = 2; t < n; t++) {
            du[t - 2] = u[t] - u[t - 1];
            level[t - 2] = u[t - 1];
            dlag[t - 2] = u[t - 1] - u[t - 2];
        }
        assertEquals(t(du, 0, level, dlag), value("ADF test statistic"), 1e-4);
    }

    @Test
    public void engleGrangerPpShowsTheResponseSurfaceCriticalValue() {
        // No number of the data enters these values; only the sample length and the screen's
        // layout of two columns do.
        plus(timeSeries(), "egpp");
        pick(R.id.llDependent, "y1");
        pickMany(R.id.llRegressors, "y2");
        run(OutputSimpleFragment.class);
        // 5 % for one regressor, T - 1 = 58 for the 59 differences, with a constant and with a trend
        double t = PERIODS - 2;
        // With t = 58 this is −3.33613 − 0.10535 − 0.00203, about −3.4435.
        assertEquals(-3.33613 - 6.1101 / t - 6.823 / (t * t), value("5% critical value"), 1e-4);
        assertEquals(-3.78057 - 9.5106 / t - 12.074 / (t * t), value("5% critical value", 2), 1e-4);
    }

    @Test
    public void cointegrationBreakpointFindsTheLevelShift() {
        // A lag of one is enough to reach the break search, whose result is a fraction of the
        // sample.
        plus(timeSeries(), "coint_break");
        pick(R.id.llDependent, "yb");
        pickMany(R.id.llRegressors, "y2");
        type(R.id.txtMaximumLag, "1");
        run(OutputSimpleFragment.class);
        // yb shifts by 10 from the 31st of the 60 periods
        assertEquals(31.0 / PERIODS, value("Break point"), 1e-4);
    }

    @Test
    public void rankTestShowsJohansensEigenvalueAndTrace() {
        // Only the endogenous pair and one lag are given, which matches johansen here: no
        // deterministic terms.
        Dictionary<String, double[]> d = plus(timeSeries(), "rank_test");
        pickMany(R.id.llEndogenus, "y1", "y2");
        type(R.id.txtLag, "1");
        run(OutputSimpleFragment.class);
        double[] johansen = johansen(d.get("y1"), d.get("y2"));
        // The two lags of the levels leave 58 rows, the T of both the eigenvalue problem and the
        // trace statistic.
        int t = PERIODS - 2;
        assertEquals(johansen[0], value("None"), 1e-4);
        // Offset 2 in the None row is its trace statistic, −T times the sum of log(1 − λ) over
        // both eigenvalues.
        assertEquals(-t * (Math.log(1 - johansen[0]) + Math.log(1 - johansen[1])), value("None", 2), 1e-4);
        // 5 % trace critical value for two variables without deterministic terms
        assertEquals(12.32, value("None", 3), 1e-2);
    }

    @Test
    public void variableSelectionWaldIsTheSquaredTWithAConstant() {
        // The same Granger-style restriction as above, but the Constant choice adds a ones column
        // over the 59 rows.
        Dictionary<String, double[]> d = plus(timeSeries(), "selection_test");
        pickMany(R.id.llEndogenus, "y1", "y2");
        type(R.id.txtLag, "1");
        pick(R.id.llDevar, "Constant");
        run(OutputSimpleFragment.class);
        double[][] x = lags(1, d.get("y1"), d.get("y2"));
        double t = t(from(d.get("y1"), 1), 1, x[0], x[1], ones(PERIODS - 1));
        assertEquals(t * t, value("y2"), 1e-4);
    }

    @Test
    public void aReopenedVariableSelectionTestKeepsItsSavedConstantAcrossRecreation() {
        // The same sheet object is used for the save, so the reopened row belongs to the
        // estimation just made.
        IRFile sheet = timeSeries();
        Dictionary<String, double[]> d = plus(sheet, "selection_test");
        pickMany(R.id.llEndogenus, "y1", "y2");
        type(R.id.txtLag, "1");
        pick(R.id.llDevar, "Constant");
        run(OutputSimpleFragment.class);
        // Id 1 is given explicitly to the saved estimation.
        saveShown(sheet, "Selection", 1);
        // Tapping the estimation's row builds a fresh module activity; recreate then rebuilds it
        // once more before the run.
        controller = Robolectric.buildActivity(ActivityMainModule.class, tap(estimations(sheet), 0)).setup();
        recreate();
        run(OutputSimpleFragment.class);
        double[][] x = lags(1, d.get("y1"), d.get("y2"));
        double t = t(from(d.get("y1"), 1), 1, x[0], x[1], ones(PERIODS - 1));
        // Same known answer as the first selection test. It only matches if the constant chosen
        // before the save is still applied.
        assertEquals(t * t, value("y2"), 1e-4);
    }

    @Test
    public void vecmLagLengthShowsTheLogLikelihoodWithAConstant() {
        // The key is spelled as in moduleDetails. logLikelihood with constant = true adds a ones
        // column to both equations.
        Dictionary<String, double[]> d = plus(timeSeries(), "leglength");
        pickMany(R.id.llEndogenus, "y1", "y2");
        type(R.id.txtLag, "2");
        pick(R.id.llDevar, "Constant");
        run(OutputSimpleFragment.class);
        assertEquals(logLikelihood(d, 2, 1, true), value("1"), 1e-4);
    }

    @Test
    public void twoStepReachesItsResultScreen() {
        // buttonRun is pressed twice in this flow: first on the long-run sub-screen with y1 chosen
        // as regressand, then by run on the form.
        plus(timeSeries(), "two_step");
        pickMany(R.id.llEndogenus, "y1", "y2");
        click(R.id.llLongrun);
        pickMany(R.id.llRegressands, "y1");
        click(R.id.buttonRun);
        run(OutputTwoStepFragment.class);
    }

    @Test
    public void twoStepKeepsItsVarSpecificationAndFitsTheConstant() {
        // The form gets one lag and a constant before the sub-screen opens, and the checks below
        // show both were kept.
        Dictionary<String, double[]> d = plus(timeSeries(), "two_step");
        pickMany(R.id.llEndogenus, "y1", "y2");
        type(R.id.txtLag, "1");
        pick(R.id.llDevar, "Constant");
        click(R.id.llLongrun);
        pickMany(R.id.llRegressands, "y1");
        click(R.id.buttonRun);
        // back from the long-run sub-screen, the form still reads the chosen specification
        assertEquals("Constant", ((TextView) content().findViewById(R.id.txtDevar)).getText().toString());
        run(OutputTwoStepFragment.class);

        // D_y1 on the lagged long-run residual, the lagged differences and a constant
        double[] y1 = d.get("y1"), y2 = d.get("y2"), dy1 = new double[PERIODS - 1], dy2 = new double[PERIODS - 1], ecm = new double[PERIODS];
        // The long-run coefficient is fitted without a constant, since the sub-screen here chooses
        // none. The residual ecm is y1 − b·y2 for all 60 periods.
        double b = ols(y1, y2)[0];
        for (int t = 0; t < PERIODS; t++) ecm[t] = y1[t] - b * y2[t];
        for (int t = 1; t < PERIODS; t++) {
            dy1[t - 1] = y1[t] - y1[t - 1];
            dy2[t - 1] = y2[t] - y2[t - 1];
        }
        // dy1 and dy2 hold 59 differences; one lag of them leaves 58 rows. ecm's entries 1 to 58
        // are the levels one period before each of those rows.
        double[][] x = lags(1, dy1, dy2);
        double[] c = ols(from(dy1, 1), Arrays.copyOfRange(ecm, 1, PERIODS - 1), x[0], x[1], ones(PERIODS - 2));
        assertEquals(c[0], value("Error Correction", "CointEq1"), 1e-4);
        // The columns go ecm, lagged dy1, lagged dy2, constant, so c[3] is the constant of the
        // error-correction equation.
        assertEquals(c[3], value("Error Correction", "CONSTANT"), 1e-4);
    }

    @Test
    public void twoStepLongRunBlockListsItsConstantWithTRatiosOfTheCoefficientsSign() {
        // The Constant choice on the sub-screen adds an intercept to the long-run regression of y1
        // on y2.
        Dictionary<String, double[]> d = plus(timeSeries(), "two_step");
        pickMany(R.id.llEndogenus, "y1", "y2");
        click(R.id.llLongrun);
        pickMany(R.id.llRegressands, "y1");
        pick(R.id.llDecv, "Constant");
        click(R.id.buttonRun);
        run(OutputTwoStepFragment.class);
        // y1 on y2 and a constant: each term shows minus its coefficient, then "", then its t-ratio
        double[] y1 = d.get("y1"), y2 = d.get("y2"), one = ones(PERIODS), b = ols(y1, y2, one);
        assertEquals(-b[0], value("L1_y2"), 1e-4);
        assertEquals(-t(y1, 0, y2, one), value("L1_y2", 3), 1e-3);
        assertEquals(-b[1], value("CONSTANT"), 1e-4);
        assertEquals(-t(y1, 1, y2, one), value("CONSTANT", 3), 1e-3);
    }

    @Test
    public void johansenShowsTheCointegratingVector() {
        // johansen returns the two eigenvalues, then the second element of the first vector when
        // its first element is 1.
        Dictionary<String, double[]> d = plus(timeSeries(), "johansen");
        pickMany(R.id.llEndogenus, "y1", "y2");
        type(R.id.txtLag, "1");
        type(R.id.txtNvec, "1");
        run(OutputJohansenFragment.class);
        assertEquals(johansen(d.get("y1"), d.get("y2"))[2], value("L1_y2"), 1e-4);
    }

    @Test
    public void tvarSelectionReachesItsResultScreen() {
        // Only the heading is checked. tvar_select needs one variable in each endogenous list and
        // the threshold variable.
        plus(timeSeries(), "tvar_select");
        pickMany(R.id.llEndogenusWithEffect, "y1");
        pickMany(R.id.llEndogenusWithoutEffect, "y2");
        pick(R.id.llThresholdVariable, "q");
        run(OutputSimpleFragment.class);
        assertTrue(texts().get(0).startsWith("TVAR Selection Test"));
    }

    @Test
    public void breakpointTestReachesItsResultScreen() {
        // The breakpoint test reaches its screen without a threshold variable; only the heading is
        // checked.
        plus(timeSeries(), "breakpoint_test");
        pickMany(R.id.llEndogenusWithEffect, "y1");
        pickMany(R.id.llEndogenusWithoutEffect, "y2");
        run(OutputSimpleFragment.class);
        assertTrue(texts().get(0).startsWith("Breakpoint Test"));
    }

    @Test
    public void tvarShowsEachRegimesCoefficients() {
        // y1 depends on the regime and y2 does not, which is how regimes fits the expected
        // equation.
        Dictionary<String, double[]> d = plus(timeSeries(), "tvar_estima");
        pickMany(R.id.llEndogenusWithEffect, "y1");
        pickMany(R.id.llEndogenusWithoutEffect, "y2");
        pick(R.id.llThresholdVariable, "q");
        type(R.id.txtLag, "1");
        type(R.id.txtTrin, "30");
        run(OutputTVAREstimaFragment.class);
        // q >= 30 is the upper regime: q(t) = t + 1
        assertEquals(regimes(d, 29)[2], value("Equation : y1", "AboveL1_y1"), 1e-4);
        double f = value(app.getString(R.string.fstat));
        double prob = value(app.getString(R.string.prob_fstat));
        // Probability and statistic must be distinct cells, and the probability must lie in [0,
        // 1].
        assertTrue(prob >= 0 && prob <= 1 && prob != f);
    }

    @Test
    public void breakpointVarShowsEachRegimesCoefficients() {
        // The break date replaces the threshold value. The pick matches 1980 by prefix among the
        // shown dates.
        Dictionary<String, double[]> d = plus(timeSeries(), "breakpoint_var");
        pickMany(R.id.llEndogenusWithEffect, "y1");
        pickMany(R.id.llEndogenusWithoutEffect, "y2");
        pick(R.id.llThresholdVariable, "q");
        pick(R.id.txtBreakdate, "1980");
        type(R.id.txtLag, "1");
        run(OutputTVAREstimaFragment.class);
        // the break date 1980 is period 31: the trend of the used rows reaches 31 at t = 30
        assertEquals(regimes(d, 30)[2], value("Equation : y1", "AboveL1_y1"), 1e-4);
    }

    // --- panel sheet ---

    @Test
    public void panelFixedEffectsShowsTheWithinSlope() {
        // Fixed cross-section effects with x as the one common slope.
        Dictionary<String, double[]> d = plus(panel(), "panel_fere");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llCommonSlope, "x");
        pick(R.id.llCrossSectionEffect, "Fixed");
        run(OutputSimpleFragment.class);
        // the slope of y on x after each firm's means are taken out
        assertEquals(ols(demean(d.get("y")), demean(d.get("x")))[0], value("x"), 1e-4);
    }

    // --- the checks the forms make, and their error messages ---

    @Test
    public void formsRefuseIncompleteInputWithTheirMessage() {
        // Each refused call builds a fresh form with nothing chosen and expects the form's message
        // and the form still shown.
        refused(crossSection(), "ols", "Please check your input details.");
        refused(crossSection(), "desc_stat", "Please check your input details.");
        refused(timeSeries(), "var", "Please check your input details.");
        refused(timeSeries(), "tvar_estima", "At least two endogenous variables are required.");

        // Two regressors against one instrument.
        plus(crossSection(), "ivls");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llRegressors, "CONSTANT", "x");
        pickMany(R.id.llInstrument, "z");
        click(R.id.buttonRun);
        assertEquals("The number of instruments must be at least the number of regressors.", message());

        // The y of the cross-section is continuous, so the binary check rejects it even though the
        // other fields are filled.
        plus(crossSection(), "probit");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llRegressors, "x");
        type(R.id.txtMaxIteration, "100");
        click(R.id.buttonRun);
        assertEquals("The dependent variable must be binary (0/1).", message());

        // One endogenous variable is too few for Johansen.
        plus(timeSeries(), "johansen");
        pickMany(R.id.llEndogenus, "y1");
        type(R.id.txtLag, "1");
        click(R.id.buttonRun);
        assertEquals("You must select two or more endogenous variables.", message());
    }

    @Test
    public void lagLengthShowsItsMessageAtOnceAndThenTheNextResult() {
        // Run is pressed with a lag but no variables, so the message is read and dismissed first.
        plus(timeSeries(), "leglength");
        type(R.id.txtLag, "2");
        click(R.id.buttonRun);
        assertEquals("Please check your input details.", message());
        ShadowDialog.getLatestDialog().dismiss();

        // The same activity then runs with the variables chosen, so the failed run must leave the
        // form usable.
        pickMany(R.id.llEndogenus, "y1", "y2");
        run(OutputSimpleFragment.class);
    }

    @Test
    public void johansenKeepsTheChosenDeterministicTermsOnEveryRun() {
        // The cointegrating equation gets Constant while the VAR deterministics stay at None, as
        // the first heading check shows.
        plus(timeSeries(), "johansen");
        pickMany(R.id.llEndogenus, "y1", "y2");
        type(R.id.txtLag, "1");
        type(R.id.txtNvec, "1");
        pick(R.id.llDecv, "Constant");
        run(OutputJohansenFragment.class);
        assertTrue(texts().get(0), texts().get(0).endsWith(": None\nCointegrating equation specification : Constant"));

        back();
        // the shown "Constant" stays chosen when the VAR deterministics change
        pick(R.id.llDevar, "Constant");
        // Two runs in a row, each followed by back, must keep both choices.
        for (int i = 0; i < 2; i++) {
            run(OutputJohansenFragment.class);
            assertTrue(texts().get(0), texts().get(0).endsWith(": Constant\nCointegrating equation specification : Constant"));
            back();
        }
    }

    @Test
    public void engleGrangerPpKeepsTheBandwidthMethodAfterRecreation() {
        // pick matches by prefix, so Newey selects the row that reads Newey-West.
        plus(timeSeries(), "egpp");
        pick(R.id.llDependent, "y1");
        pickMany(R.id.llRegressors, "y2");
        pick(R.id.llBandwidthMethod, "Newey");
        recreate();
        // The form reads its own choice back after recreate, before anything is run.
        assertEquals("Newey-West", ((TextView) content().findViewById(R.id.txtBandwidthMethod)).getText().toString());
        run(OutputSimpleFragment.class);
        assertTrue(texts().get(0), texts().get(0).contains("Bandwidth method : Newey-West"));
    }

    @Test
    public void wlsKeepsItsWeightAcrossRecreation() {
        // Only reaching the result screen after recreate is checked; the formula itself is not
        // read back.
        plus(crossSection(), "wls");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llRegressors, "CONSTANT", "x");
        typeWeight("1", "/", "w");
        recreate();
        run(OutputCrossSectionFragment.class);
    }

    @Test
    public void panelOffersTheFormerDependentAsCommonSlopeAfterRecreation() {
        // After recreate the common slope still shows x.
        plus(panel(), "panel_fere");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llCommonSlope, "x");
        recreate();
        assertEquals("x", ((TextView) content().findViewById(R.id.txtCommonSlope)).getText().toString());
        // tap throws when a name is not offered. So picking x as dependent and y as common slope
        // checks that both variables are free again.
        pick(R.id.llDependent, "x");
        pickMany(R.id.llCommonSlope, "y");
    }

    @Test
    public void varKeepsTheExogenousChoiceAndFreesAnEndogenousAfterRecreation() {
        // q becomes exogenous once y1 and y2 are endogenous.
        plus(timeSeries(), "var");
        pickMany(R.id.llEndogenus, "y1", "y2");
        pickMany(R.id.llExogenus, "q");
        recreate();
        assertEquals("q", ((TextView) content().findViewById(R.id.txtExogenus)).getText().toString());
        // Tapping y2 again unticks it, and the next dialog must then offer y2 as exogenous.
        pickMany(R.id.llEndogenus, "y2");
        pickMany(R.id.llExogenus, "y2");
    }

    // --- the ESTIMATIONS tab: re-open, rename, delete ---

    @Test
    public void tappingASavedEstimationReopensItsFormFilledIn() {
        // One OLS estimation named Wages with id 1 is saved, then the tab is rebuilt to list it.
        IRFile sheet = crossSection();
        saveOls(sheet, "Wages", 1);
        ListView rows = estimations(sheet);
        assertEquals("Wages", text(rows, 0, R.id.txtTitle));
        assertEquals("ORDINARY LEAST SQUARES", text(rows, 0, R.id.txtSubtitle));

        // The row's intent carries the saved id as baseModelId, with 0 as the default when it is
        // missing.
        Intent reopen = tap(rows, 0);
        assertEquals(1L, reopen.getLongExtra("baseModelId", 0));
        module = Robolectric.buildActivity(ActivityMainModule.class, reopen).setup().get();
        // The form is filled only after the main looper runs, so the fields are read after idle.
        shadowOf(getMainLooper()).idle();
        assertEquals("y", ((TextView) content().findViewById(R.id.txtDependantVariable)).getText().toString());
        assertEquals("CONSTANT, x", ((TextView) content().findViewById(R.id.txtVariables)).getText().toString());
        run(OutputCrossSectionFragment.class);
    }

    @Test
    public void renamingAnEstimationRenamesItsRowAndTheSavedOne() throws Exception {
        // The rename dialog's input is set directly, then its positive button is clicked.
        IRFile sheet = crossSection();
        saveOls(sheet, "Wages", 1);
        ListView rows = estimations(sheet);
        rowMenu(rows, 0, "Rename");
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.txtValue)).setText("Earnings");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("Earnings", text(rows, 0, R.id.txtTitle));
        // The saved sheet is reread through FileCreator, so the name is checked in storage as well
        // as in the list.
        assertEquals("Earnings", FileCreator.restoreProjectSheet(app, FileCreator.reshapProjectSheet(sheet)).getModules().get(0).getName());
    }

    @Test
    public void deletingAnEstimationLeavesTheOthersWhereTheirRowsAre() throws Exception {
        // Two estimations with ids 1 and 2; the first row is deleted.
        IRFile sheet = crossSection();
        saveOls(sheet, "First", 1);
        saveOls(sheet, "Second", 2);
        ListView rows = estimations(sheet);
        rowMenu(rows, 0, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Second", text(rows, 0, R.id.txtTitle));
        // Reread from storage, the sheet holds exactly one estimation.
        assertEquals(1, FileCreator.restoreProjectSheet(app, FileCreator.reshapProjectSheet(sheet)).getModules().size());
        // the remaining row opens the remaining estimation
        assertEquals(2L, tap(rows, 0).getLongExtra("baseModelId", 0));
    }

    @Test
    public void aReopenedEstimationKeepsItsIdAndNameAfterRecreation() {
        // The module activity is built from the tapped row and then recreated before the run.
        IRFile sheet = crossSection();
        saveOls(sheet, "Wages", 1);
        controller = Robolectric.buildActivity(ActivityMainModule.class, tap(estimations(sheet), 0)).setup();
        recreate();
        run(OutputCrossSectionFragment.class);
        // The shown result fragment carries its model in the model argument; its id and name must
        // be those saved.
        BaseModel model = (BaseModel) module.getSupportFragmentManager().findFragmentById(R.id.content_main).getArguments().getSerializable("model");
        assertEquals(1L, model.getId());
        assertEquals("Wages", model.getName());
    }

    // --- the sheets, made here ---

    /** y = 1 + 2x + e; z an instrument of x; w a weight; d a 0/1 regressor of the binary b; yq split at q = 15. */
    private IRFile crossSection() {
        // Seed 7 fixes the data. Each loop step draws in a set order, so reordering the columns'
        // assignments changes every later value.
        Random random = new Random(7);
        String[] names = {"CONSTANT", "x", "z", "w", "y", "d", "b", "q", "yq"};
        double[][] v = new double[names.length][N];
        for (int i = 0; i < N; i++) {
            // x has mean 5 and standard deviation 2, and z is x plus unit noise, which makes z a
            // relevant instrument.
            double x = 5 + 2 * random.nextGaussian();
            v[0][i] = 1;
            v[1][i] = x;
            v[2][i] = x + random.nextGaussian();
            v[3][i] = 1 + i % 3;
            v[4][i] = 1 + 2 * x + random.nextGaussian();
            v[5][i] = i % 2;
            // Even rows have b = 1 only when i is a multiple of 5, and odd rows only when i is not
            // a multiple of 3. That gives shares of 3/15 and 10/15.
            v[6][i] = i % 2 == 0 ? (i % 5 == 0 ? 1 : 0) : (i % 3 == 0 ? 0 : 1);
            v[7][i] = i + 1;
            // The slope on x is 1 while q ≤ 15 and 3 once q reaches 16.
            v[8][i] = 1 + (i + 1 > 15 ? 3 : 1) * x + 0.1 * random.nextGaussian();
        }
        return sheet("Households", DataType.CrossSection, names, v);
    }

    /**
     * y2 a random walk; y1 = 2 y2 + e; q counts the periods; yb = 2 y2 shifted by 10 from period 31;
     * c1, c2 a VAR(1) whose roots are 0.5 ± 0.5i.
     */
    private IRFile timeSeries() {
        // Two generators: random feeds y1, y2 and yb, and other feeds c1 and c2, so the VAR pair
        // never shifts the other series' draws.
        Random random = new Random(5), other = new Random(9);
        int n = PERIODS;
        String[] names = {"y1", "y2", "q", "yb", "c1", "c2"};
        double[][] v = new double[names.length][n];
        for (int i = 0; i < n; i++) {
            // y2 starts at one normal draw at period 0 and then accumulates draws, a random walk.
            v[1][i] = (i > 0 ? v[1][i - 1] : 0) + random.nextGaussian();
            v[0][i] = 2 * v[1][i] + random.nextGaussian();
            v[2][i] = i + 1;
            // The shift of 10 applies from i = n/2 = 30, the 31st of the 60 periods.
            v[3][i] = 2 * v[1][i] + (i >= n / 2 ? 10 : 0) + 0.5 * random.nextGaussian();
            // c1 and c2 use only period i−1, so computing c1 first does not affect c2.
            v[4][i] = (i > 0 ? 0.5 * v[4][i - 1] - 0.5 * v[5][i - 1] : 0) + other.nextGaussian();
            v[5][i] = (i > 0 ? 0.5 * v[4][i - 1] + 0.5 * v[5][i - 1] : 0) + other.nextGaussian();
        }
        return sheet("Macro", DataType.TimeSeries, names, v);
    }

    /** Five firms over six years, y = firm effect + 0.5 x + e. */
    private IRFile panel() {
        // Seed 11 fixes the data. Firm f covers rows 6f to 6f+5.
        Random random = new Random(11);
        String[] names = {"y", "x"};
        double[][] v = new double[2][N];
        String[] firms = new String[N], years = new String[N];
        for (int i = 0; i < N; i++) {
            firms[i] = "F" + i / 6;
            years[i] = String.valueOf(2000 + i % 6);
            // x grows with the firm index, as does the firm effect 3f, so x is correlated with the
            // effect that demeaning removes.
            v[1][i] = random.nextGaussian() + i / 6;
            v[0][i] = 3 * (i / 6) + 0.5 * v[1][i] + random.nextGaussian();
        }
        IRFile sheet = sheet("Firms", DataType.Panel, names, v);
        // The ids that sheet set are replaced by years and firms, then the sheet is saved again.
        sheet.setTimeSeriesID(years);
        sheet.setCrossSectionID(firms);
        return save(sheet);
    }

    /**
     * values[0] sets the row count, so every column must have that length.
     */
    private IRFile sheet(String name, DataType type, String[] names, double[][] values) {
        IRFile sheet = new IRFile();
        sheet.setName(name);
        sheet.setDataType(type);
        // A fixed created date of 1 keeps the sheet's data the same on every run.
        sheet.setCreatedDate(1);
        Dictionary<String, double[]> variables = new Dictionary<>();
        String[] ids = new String[values[0].length];
        for (int i = 0; i < names.length; i++) variables.put(names[i], values[i]);
        // Row i is labelled 1950 + i; the breakpoint VAR test picks its date from these labels.
        for (int i = 0; i < ids.length; i++) ids[i] = String.valueOf(1950 + i);
        sheet.setVariables(variables);
        sheet.setTimeSeriesID(ids);
        return save(sheet);
    }

    /**
     * Any file of that name left by an earlier call is removed first, so each test writes the
     * sheet anew.
     */
    private IRFile save(IRFile sheet) {
        new File(FileCreator.getProjectFolder(app), sheet.getName() + ".iman").delete();
        try {
            FileCreator.createFile(app, sheet);
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so the calling test fails without declaring
            // checked exceptions.
            throw new AssertionError(e);
        }
        return sheet;
    }

    // --- the user's steps ---

    /** The sheet's ESTIMATIONS tab, its "+", the module's row in ActivityModules, then its form. */
    private Dictionary<String, double[]> plus(IRFile sheet, String key) {
        // A new details activity and picker are built on every call, so calling plus twice in one
        // test starts each module afresh.
        ActivityModules modules = picker(sheet);
        ExpandableListView list = (ExpandableListView) modules.findViewById(R.id.list);
        String name = IRDisplay.moduleDetails(app).get(key);
        // Every drawn row whose texts include the module name is clicked. The result code then
        // shows whether any was.
        for (View row : Steps.drawnRows(list))
            if (Steps.texts(row).contains(name))
                list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(name + " is listed", Activity.RESULT_OK, shadowOf(modules).getResultCode());
        // The picker's result is delivered to the details activity as its request's answer, so it
        // starts the module screen.
        shadowOf(details).receiveResult(modules.getIntent(), Activity.RESULT_OK, shadowOf(modules).getResultIntent());
        controller = Robolectric.buildActivity(ActivityMainModule.class, shadowOf(details).getNextStartedActivity()).setup();
        module = controller.get();
        // The form finishes setting up on the main looper, so the helpers below run after idle.
        shadowOf(getMainLooper()).idle();
        return sheet.getVariables();
    }

    /** The sheet's ESTIMATIONS tab and its "+": the module picker it opens. */
    private ActivityModules picker(IRFile sheet) {
        estimations(sheet);
        // The + button starts the picker for a result; its intent is reused to build the picker
        // activity.
        details.findViewById(R.id.fbAdd).performClick();
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        ActivityModules modules = Robolectric.buildActivity(ActivityModules.class, started.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return modules;
    }

    /** Run with nothing chosen shows the form's message instead of a result. */
    private void refused(IRFile sheet, String key, String message) {
        plus(sheet, key);
        // Run is pressed with nothing chosen.
        click(R.id.buttonRun);
        assertEquals(key, message, message());
        // The fragment still shown must be a form, whose class names begin with View, not a result
        // screen.
        assertTrue(module.getSupportFragmentManager().findFragmentById(R.id.content_main).getClass().getSimpleName().startsWith("View"));
    }

    /**
     * Runs OLS of y on CONSTANT and x from "+" and stores its model as the result screen's save
     * does: FileCreator.saveEstimation with the name the user typed (and an id of its own, since
     * two models made in one second share one).
     */
    private void saveOls(IRFile sheet, String name, long id) {
        // y on CONSTANT and x, the same form as the OLS test.
        plus(sheet, "ols");
        pick(R.id.llDependent, "y");
        pickMany(R.id.llRegressors, "CONSTANT", "x");
        run(OutputCrossSectionFragment.class);
        saveShown(sheet, name, id);
    }

    /** Saves the model of the result screen shown into the sheet, as an estimation with this name and id. */
    private void saveShown(IRFile sheet, String name, long id) {
        // The model is taken from the result fragment's arguments; the name and id typed here
        // replace its own.
        BaseModel model = (BaseModel) module.getSupportFragmentManager().findFragmentById(R.id.content_main).getArguments().getSerializable("model");
        model.setName(name);
        model.setId(id);
        FileCreator.saveEstimation(module, FileCreator.reshapProjectSheet(sheet), model);
    }

    /** The rows of the sheet's ESTIMATIONS tab. */
    private ListView estimations(IRFile sheet) {
        // The sheet is passed as the projectSheet extra in the form reshapProjectSheet gives.
        Intent open = new Intent(app, ActivityProjectSheetDetails.class).putExtra("projectSheet", FileCreator.reshapProjectSheet(sheet));
        details = Robolectric.buildActivity(ActivityProjectSheetDetails.class, open).setup().get();
        shadowOf(getMainLooper()).idle();
        // The list is the one inside the details activity's estimations fragment, read after the
        // looper runs.
        return (ListView) details.estimationsFragment.getView().findViewById(R.id.list);
    }

    private static String text(ListView rows, int position, int id) {
        // getView is given no view to reuse, so each call builds a fresh row for the position.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    /** Taps the row; returns the ActivityMainModule intent it starts. */
    private Intent tap(ListView rows, int position) {
        // The click goes to a freshly built row view, which must carry its own click listener for
        // the tap to start anything.
        rows.getAdapter().getView(position, null, rows).performClick();
        Intent started = shadowOf(details).getNextStartedActivity();
        // Every tap must start the module activity; any other target fails here.
        assertEquals(ActivityMainModule.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Opens the row's menu and taps the item with this title. */
    private void rowMenu(ListView rows, int position, String item) {
        // getChildAt counts from the first visible row, so the position is one of the rows on
        // screen.
        rows.getChildAt(position).findViewById(R.id.btnMenu).performClick();
        shadowOf(getMainLooper()).idle();
        // The menu is the latest popup window; the item is matched by the string form of each
        // adapter entry.
        ListView menu = (ListView) find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (item.equals(String.valueOf(menu.getAdapter().getItem(i)))) menu.performItemClick(null, i, i);
        shadowOf(getMainLooper()).idle();
    }

    private void recreate() {
        module = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
    }

    private void back() {
        // back goes through the activity's own onBackPressed, and the looper then settles the
        // fragment change.
        module.onBackPressed();
        shadowOf(getMainLooper()).idle();
    }

    private View content() {
        return module.findViewById(R.id.content_main);
    }

    private void click(int id) {
        Steps.click(content(), id);
    }

    private void type(int id, String text) {
        Steps.type(content(), id, text);
    }

    /** Taps the named row of the single-choice dialog that the row with this id opens. */
    private void pick(int id, String name) {
        click(id);
        // The row is matched by name prefix, so a short name picks the first longer name that
        // starts with it.
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_variable), name);
    }

    /** Ticks the named rows of the multiple-choice dialog that the row with this id opens, then OK. */
    private void pickMany(int id, String... names) {
        click(id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each name is one tap, so naming an already ticked variable unticks it.
        for (String name : names) tap((ListView) dialog.findViewById(R.id.list_variable), name);
        Steps.ok(dialog);
    }

    /**
     * Variable items are matched by name and other items by their string form. The first entry
     * whose text starts with name is clicked.
     */
    private static void tap(ListView list, String name) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String text = item instanceof Variable ? ((Variable) item).getName() : String.valueOf(item);
            if (text.startsWith(name)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Throwing here is how the tests check that a variable is offered.
        throw new AssertionError(name + " is not offered");
    }

    /** Keys the formula into the weight calculator, one button per part, then OK. */
    private void typeWeight(String... keys) {
        click(R.id.llWeight);
        AlertDialog calculator = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each key is found by its exact text anywhere in the calculator's view tree, so 1, / and
        // w must each be one button.
        for (String key : keys) button(calculator.getWindow().getDecorView(), key).performClick();
        Steps.ok(calculator);
    }

    /**
     * Depth first, returning the first TextView whose whole text equals the key, or null when none
     * does.
     */
    private static View button(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private void binaryForm() {
        pick(R.id.llDependent, "b");
        pickMany(R.id.llRegressors, "CONSTANT", "d");
        // The binary forms need a maximum iteration count; 100 is entered here.
        type(R.id.txtMaxIteration, "100");
        run(OutputSimpleFragment.class);
    }

    /** Run, then the result screen of this type replaces the form. */
    private void run(Class<? extends Fragment> screen) {
        click(R.id.buttonRun);
        Fragment shown = module.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // The failure message carries the fragment shown, any dialog message and the screen's
        // texts, to show why the run stopped.
        assertTrue(String.valueOf(shown) + " " + message() + texts(), screen.isInstance(shown));
    }

    private String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string means no dialog is showing, either because none was made or because the
        // latest was dismissed.
        TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    private List<String> texts() {
        return Steps.texts(content());
    }

    /** The number shown in the cell after the first cell that reads label. */
    private double value(String label) {
        return value(label, 1);
    }

    private double value(String label, int offset) {
        // The first text is used as the section, so this searches the whole screen from its start.
        return value(texts().get(0), label, offset);
    }

    /** The number after label (a bracketed t-ratio read bare), in the part of the screen that starts at section. */
    private double value(String section, String label) {
        return value(section, label, 1);
    }

    private double value(String section, String label, int offset) {
        List<String> texts = texts();
        // A missing section makes indexOf return −1, and subList then throws.
        texts = texts.subList(texts.indexOf(section), texts.size());
        int at = texts.indexOf(label);
        assertTrue(label + " in " + texts, at >= 0);
        // Brackets are stripped so a t-ratio shown as [2.31] reads as 2.31.
        return Double.parseDouble(texts.get(at + offset).replaceAll("[\\[\\]]", ""));
    }

    // --- the known answers ---

    /** Least-squares coefficients of y on the given columns, no intercept added. */
    private static double[] ols(double[] y, double[]... columns) {
        // No intercept is added, so callers pass a ones column when they need one.
        return fit(y, columns).estimateRegressionParameters();
    }

    private static OLSMultipleLinearRegression fit(double[] y, double[]... columns) {
        // The columns are laid out as rows of a design matrix, one row per observation.
        double[][] rows = new double[y.length][columns.length];
        for (int i = 0; i < y.length; i++)
            for (int j = 0; j < columns.length; j++) rows[i][j] = columns[j][i];
        OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
        // The intercept is left to the caller, matching what ols promises.
        regression.setNoIntercept(true);
        regression.newSampleData(y, rows);
        return regression;
    }

    /** The t-statistic of coefficient k in the regression of y on the columns. */
    private static double t(double[] y, int k, double[]... columns) {
        OLSMultipleLinearRegression regression = fit(y, columns);
        // The coefficient divided by its standard error from the same fit.
        return regression.estimateRegressionParameters()[k] / regression.estimateRegressionParametersStandardErrors()[k];
    }

    private static double[] ones(int n) {
        double[] one = new double[n];
        Arrays.fill(one, 1);
        return one;
    }

    /** The values from index start on. */
    private static double[] from(double[] v, int start) {
        return Arrays.copyOfRange(v, start, v.length);
    }

    /** The columns lagged 1..p, each cut to the rows p..n-1, lag by lag. */
    private static double[][] lags(int p, double[]... series) {
        // For p = 2 and two series of 60, the columns are y1 lag 1, y2 lag 1, y1 lag 2, y2 lag 2.
        // Each is 58 long: lag 1 takes indices 1 to 58 and lag 2 takes 0 to 57, aligned with
        // from(y, 2).
        int n = series[0].length;
        double[][] columns = new double[p * series.length][];
        for (int l = 1; l <= p; l++)
            for (int j = 0; j < series.length; j++)
                columns[(l - 1) * series.length + j] = Arrays.copyOfRange(series[j], p - l, n - l);
        return columns;
    }

    /** The Gaussian log likelihood of the VAR(lag) of y1, y2 over the rows after maxLag. */
    private static double logLikelihood(Dictionary<String, double[]> d, int maxLag, int lag, boolean constant) {
        // Both equations use the rows after maxLag, so every lag length is scored on the same
        // sample.
        double[] y1 = from(d.get("y1"), maxLag), y2 = from(d.get("y2"), maxLag);
        int t = y1.length;
        // The series start maxLag − lag periods in, so after lagging they align with the dependent
        // rows.
        double[][] x = lags(lag, from(d.get("y1"), maxLag - lag), from(d.get("y2"), maxLag - lag));
        if (constant) {
            x = Arrays.copyOf(x, x.length + 1);
            x[x.length - 1] = ones(t);
        }
        double[] e1 = fit(y1, x).estimateResiduals(), e2 = fit(y2, x).estimateResiduals();
        double s11 = 0, s22 = 0, s12 = 0;
        for (int i = 0; i < t; i++) {
            // Dividing by t rather than by the degrees of freedom gives the covariance estimate
            // used in the likelihood.
            s11 += e1[i] * e1[i] / t;
            s22 += e2[i] * e2[i] / t;
            s12 += e1[i] * e2[i] / t;
        }
        // This is −T/2 times (K(1 + log 2π) + log det Σ) with K = 2, where s11·s22 − s12² is det
        // Σ.
        return -t / 2.0 * (2 * (1 + Math.log(2 * Math.PI)) + Math.log(s11 * s22 - s12 * s12));
    }

    /**
     * Johansen's reduced rank regression of (a, b) with one lagged difference and no deterministic
     * terms: the two eigenvalues and the second element of the first vector normalised on a.
     */
    private static double[] johansen(double[] a, double[] b) {
        // Two periods are lost to the lagged difference, so t = n − 2.
        int n = a.length, t = n - 2;
        double[][] r0 = new double[2][], r1 = new double[2][];
        double[] da = new double[t], db = new double[t], la = new double[t], lb = new double[t], dla = new double[t], dlb = new double[t];
        for (int i = 2; i < n; i++) {
            da[i - 2] = a[i] - a[i - 1];
            db[i - 2] = b[i] - b[i - 1];
            la[i - 2] = a[i - 1];
            lb[i - 2] = b[i - 1];
            dla[i - 2] = a[i - 1] - a[i - 2];
            dlb[i - 2] = b[i - 1] - b[i - 2];
        }
        // The differences and the lagged levels both have the lagged differences partialled out;
        // the eigenproblem then uses only these residuals.
        r0[0] = fit(da, dla, dlb).estimateResiduals();
        r0[1] = fit(db, dla, dlb).estimateResiduals();
        r1[0] = fit(la, dla, dlb).estimateResiduals();
        r1[1] = fit(lb, dla, dlb).estimateResiduals();
        RealMatrix s00 = moments(r0, r0), s01 = moments(r0, r1), s11 = moments(r1, r1);
        // m is S11⁻¹ S10 S00⁻¹ S01. For a 2 × 2 matrix its eigenvalues solve λ² − trace·λ + det =
        // 0.
        RealMatrix m = inverse(s11).multiply(s01.transpose()).multiply(inverse(s00)).multiply(s01);
        double trace = m.getEntry(0, 0) + m.getEntry(1, 1), det = new LUDecomposition(m).getDeterminant();
        double root = Math.sqrt(trace * trace - 4 * det), l1 = (trace + root) / 2, l2 = (trace - root) / 2;
        // The first row of (m − λI)(1, v)ᵀ = 0 gives v = (λ − m00) / m01 for the vector with its
        // first element 1.
        return new double[]{l1, l2, (l1 - m.getEntry(0, 0)) / m.getEntry(0, 1)};
    }

    private static RealMatrix moments(double[][] u, double[][] v) {
        RealMatrix s = MatrixUtils.createRealMatrix(2, 2);
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                for (int k = 0; k < u[i].length; k++) s.addToEntry(i, j, u[i][k] * v[j][k] / u[i].length);
        return s;
    }

    private static RealMatrix inverse(RealMatrix m) {
        return new LUDecomposition(m).getSolver().getInverse();
    }

    /**
     * The y1 equation of the threshold VAR with y2 free of the regime and y1 split: its
     * coefficients on y2(t-1), y1(t-1) below and y1(t-1) from row `upper` on.
     */
    private static double[] regimes(Dictionary<String, double[]> d, int upper) {
        double[] y1 = d.get("y1"), y2 = d.get("y2");
        int n = y1.length;
        double[] below = new double[n - 1], above = new double[n - 1];
        for (int t = 1; t < n; t++) {
            // Outside its regime each column is zero, so one regression gives both lag
            // coefficients of y1.
            if (t >= upper) above[t - 1] = y1[t - 1];
            else below[t - 1] = y1[t - 1];
        }
        // Arrays.copyOf(y2, n − 1) is y2(t−1) for the rows 1 to n−1. The result is y2 lag, below
        // lag, above lag.
        return ols(from(y1, 1), Arrays.copyOf(y2, n - 1), below, above);
    }

    /** Two-stage least squares of y on (c, x) with the instruments (c, z). */
    private static double[] tsls(double[] y, double[] x, double[] z, double[] c) {
        // The first stage regresses x on the instruments c and z. Its fitted values replace x in
        // the second stage.
        double[] first = ols(x, c, z);
        double[] fitted = new double[x.length];
        for (int i = 0; i < x.length; i++) fitted[i] = first[0] * c[i] + first[1] * z[i];
        // The second-stage coefficients are the 2SLS coefficients, though that regression's own
        // standard errors would not be.
        return ols(y, c, fitted);
    }

    /** Each value divided by its row's w, as the weight formula 1/w does. */
    private static double[] weighted(double[] values, double[] w) {
        double[] result = new double[values.length];
        // Multiplying each row by 1/w is the same as dividing by w.
        for (int i = 0; i < values.length; i++) result[i] = values[i] / w[i];
        return result;
    }

    /** Each firm's six values less the firm's mean. */
    private static double[] demean(double[] v) {
        double[] result = new double[v.length];
        // Values must come in blocks of six per firm; any remainder past the last full block stays
        // zero.
        for (int f = 0; f < v.length / 6; f++) {
            double mean = 0;
            for (int t = 0; t < 6; t++) mean += v[f * 6 + t] / 6;
            for (int t = 0; t < 6; t++) result[f * 6 + t] = v[f * 6 + t] - mean;
        }
        return result;
    }

    /** The share of b = 1 among the rows with d = 0 and with d = 1. */
    private static double[] groupShares(Dictionary<String, double[]> d) {
        double[] ones = new double[2], rows = new double[2];
        for (int i = 0; i < N; i++) {
            // d is 0 or 1 and serves directly as the group index; b adds to the count of ones.
            int group = (int) d.get("d")[i];
            ones[group] += d.get("b")[i];
            rows[group]++;
        }
        return new double[]{ones[0] / rows[0], ones[1] / rows[1]};
    }
}
