/*
 * Drives the app's time-series estimation forms through Robolectric and checks the figures that
 * each result screen's tests menu puts in its redrawn table. Each test first calls estimate, which
 * fills a fresh sheet with the three fixed series y1, y2 and q, ticks the variables and runs the
 * form. menu then fires an item on the screen's fragment, and figure reads a number from the
 * screen's texts by walking a chain of labels. setUp runs background tasks inline, so a menu item
 * has finished before its table is read.
 */
package com.example.benny.ireg;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.DragVariableAdapter;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static com.example.benny.ireg.Steps.dialog;
import static com.example.benny.ireg.Steps.idle;
import static com.example.benny.ireg.Steps.number;
import static com.example.benny.ireg.Steps.ok;
import static com.example.benny.ireg.Steps.pickRow;
import static com.example.benny.ireg.Steps.tick;
import static org.robolectric.Shadows.shadowOf;
import static com.example.benny.ireg.Steps.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tests menu of the VAR, Johansen, two-step and TVAR result screens, from an
 * estimation run in the form to a figure read off the redrawn table. VAR figures are computed
 * here from a least-squares fit of each equation on the first lags.
 */
@RunWith(RobolectricTestRunner.class)
public class VarTestsTest {

    /**
     * T is the number of usable observations once one is lost to the single lag: with N = 40 the
     * fits in fit have 39 rows.
     */
    private static final int N = 40, T = N - 1;
    /**
     * Filled once by the static block below. Index 0 of each series is left at zero and serves as
     * the starting value of the random walk.
     */
    private static final double[] Y1 = new double[N], Y2 = new double[N], Q = new double[N];
    /**
     * Counts calls to estimate so each one opens a sheet under a new name, vartests0, vartests1
     * and so on, even when one test estimates several times.
     */
    private static int sheets;
    /**
     * Replaced by every estimate call and by the recreation in the running-task test, so the
     * helpers always read the activity that is currently shown.
     */
    private ActivityMainModule activity;

    static {
        // A fixed seed makes the series the same on every run. The hard-coded expected figures for
        // the Johansen, two-step and TVAR screens depend on that.
        Random random = new Random(3);
        // Starts at 1 so each step can use the previous value. Y2 is a random walk and Y1 tracks
        // twice Y2 plus noise, while Q is independent noise used as the threshold variable.
        for (int i = 1; i < N; i++) {
            Y2[i] = Y2[i - 1] + random.nextGaussian();
            Y1[i] = 2 * Y2[i] + random.nextGaussian();
            Q[i] = random.nextGaussian();
        }
    }

    @Before
    public void setUp() {
        // Reports external storage as mounted for the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs each AsyncTask body on the calling thread, so a menu item's result is already drawn
        // when the test reads the texts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // ---- VAR(1), checked against figures computed here

    @Test
    public void correlogramOfVar() {
        estimate("var");
        menu(R.id.action_correlogram);
        number("2");
        // Residuals of the y1 equation of the reference fit, one per observation t = 2..N.
        double[] e = fit(Y1).estimateResiduals();
        double lagged = 0, squares = 0;
        for (int t = 0; t < T; t++) {
            squares += e[t] * e[t];
            // The lag-1 product starts at the second residual. The ratio is a plain
            // autocorrelation with no mean removed, which is what the screen is expected to show
            // for lag 1 under y1.
            lagged += t > 0 ? e[t] * e[t - 1] : 0;
        }
        assertHeader("Residual Correlogram");
        assertEquals(lagged / squares, figure(1, "y1", "1"), 1e-4);
    }

    @Test
    public void portmanteauOfVar() {
        checkLagItem("var", R.id.action_portmanteau, "VAR Residual Portmanteau", 6.3808);
    }

    @Test
    public void normalityOfVar() {
        checkItem("var", R.id.action_non_normality_test, "VAR Residual Normality Tests", 0.6271);
    }

    @Test
    public void covarianceOfVar() {
        estimate("var");
        menu(R.id.action_cov_and_cross_correl_matrix);
        // The products of the two equations' residuals at each date give the residual cross
        // moment.
        double[] e1 = fit(Y1).estimateResiduals(), e2 = fit(Y2).estimateResiduals(), cross = new double[T];
        for (int t = 0; t < T; t++) {
            cross[t] = e1[t] * e2[t];
        }
        assertHeader("Covariance and Cross-Correlation Matrix");
        // divided by T less the two coefficients of each equation
        assertEquals(sum(cross) / (T - 2), figure(5, "Covariance", "Variable"), 1e-4);
    }

    @Test
    public void impulseOfVarInTheDraggedCholeskyOrder() {
        estimate("var");
        impulse(2);
        assertHeader("Impulse Response\nCholesky (d.f. adjusted) order : y2, y1");
        // sq holds the squared y2 residuals, which are needed for the standard deviation of the
        // shock that is ordered first.
        double[] e1 = fit(Y1).estimateResiduals(), e2 = fit(Y2).estimateResiduals(), cross = new double[T], sq = new double[T];
        for (int t = 0; t < T; t++) {
            cross[t] = e1[t] * e2[t];
            sq[t] = e2[t] * e2[t];
        }
        // y2 first: on impact y1 moves by cov(e1, e2) / sd(e2)
        assertEquals(sum(cross) / Math.sqrt(sum(sq) * (T - 2)), figure(1, "Shock on y2", "0"), 1e-4);
    }

    @Test
    public void varianceDecompositionOfVarInTheDraggedOrder() {
        estimate("var");
        fevd();
        double[] e1 = fit(Y1).estimateResiduals(), e2 = fit(Y2).estimateResiduals(), cross = new double[T];
        for (int t = 0; t < T; t++) {
            cross[t] = e1[t] * e2[t];
        }
        // r is the residual correlation. The T - 2 divisors cancel, so raw sums are enough.
        double r = sum(cross) / Math.sqrt(sumsq(e1) * sumsq(e2));
        assertHeader("Variance Decomposition\nCholesky ordering : y2, y1");
        // y2 first: on impact y2 explains 100 r^2 percent of y1
        assertEquals(100 * r * r, figure(3, "Variance decomposition of y1", "0"), 1e-4);
    }

    @Test
    public void lagLengthCriteriaOfVar() {
        estimate("var");
        menu(R.id.action_lag_length_test);
        number("2");
        assertHeader("Lag Length Test");
        // A fixed value that the screen shows in the lag-1 row of the criteria table for this
        // data. It is not recomputed here.
        assertEquals(-108.4789, figure(1, "Lags", "1"), 1e-4);
    }

    @Test
    public void grangerCausalityOfVarIsTheSquaredTRatio() {
        estimate("var");
        // Reads the cell two after the first L1_y2 label in the estimate table. The test takes
        // this to be the t ratio of lagged y2 in the y1 equation.
        double t = figure(2, "L1_y2");
        menu(R.id.action_vargranger);
        assertHeader("VAR Granger Causality Test");
        // With one restriction the Wald statistic equals t squared. The tolerance scales with t
        // because squaring multiplies any error in the displayed t by about 2t.
        assertEquals(t * t, figure(1, "y1", "y2"), 2e-3 * t);
    }

    @Test
    public void stabilityOfVarGivesTheRootsOfTheLagMatrix() {
        estimate("var");
        menu(R.id.action_stability_test);
        double[] b1 = fit(Y1).estimateRegressionParameters(), b2 = fit(Y2).estimateRegressionParameters();
        // For a one-lag VAR the stacked coefficient rows b1 and b2 form the lag matrix. Its
        // eigenvalues are the roots whose largest modulus the screen reports.
        double[] roots = new EigenDecomposition(new Array2DRowRealMatrix(new double[][]{b1, b2})).getRealEigenvalues();
        double largest = Math.max(Math.abs(roots[0]), Math.abs(roots[1]));
        assertHeader("Stability Test");
        assertEquals(largest, figure(3, "Modulus"), 1e-4);
    }

    @Test
    public void residualsOfVarAreKeptAsAVariable() {
        residualsAreKeptAsAVariable("var");
    }

    @Test
    public void impulseFormReportsBlankPeriods() {
        estimate("var");
        menu(R.id.action_impulse);
        // Runs the form without entering the number of periods. The dialog that appears must carry
        // the app's check-input message.
        click(R.id.buttonRun);
        assertTrue(Steps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.check_input_details)));
    }

    @Test
    public void varianceDecompositionFormReportsBlankPeriods() {
        estimate("var");
        menu(R.id.action_fevd);
        click(R.id.buttonRun);
        assertTrue(Steps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.check_input_details)));
    }

    @Test
    public void menuShowsTheTestsOfEachScreen() {
        estimate("var");
        // The plain VAR screen hides no item of the tests menu.
        assertEquals(Arrays.asList(), hidden());
        List<Integer> vecm = Arrays.asList(R.id.action_vargranger, R.id.action_lag_length_test, R.id.action_stability_test);
        estimate("johansen");
        // The list compares in menu order, so hidden must return the ids in the order the menu
        // holds them.
        assertEquals(vecm, hidden());
        estimate("two_step");
        assertEquals(vecm, hidden());
        estimate("tvar_estima");
        // The TVAR screen keeps the stability test, unlike the two screens above.
        assertEquals(Arrays.asList(R.id.action_vargranger, R.id.action_lag_length_test), hidden());
    }

    // ---- Johansen, two-step and TVAR screens: the figures they show for this data

    @Test
    public void correlogramOfJohansen() {
        checkLagItem("johansen", R.id.action_correlogram, "Residual Correlogram", -0.0251);
    }

    @Test
    public void portmanteauOfJohansen() {
        checkLagItem("johansen", R.id.action_portmanteau, "VAR Residual Portmanteau", 2.9187);
    }

    @Test
    public void normalityOfJohansen() {
        checkItem("johansen", R.id.action_non_normality_test, "VAR Residual Normality Tests", 0.5235);
    }

    @Test
    public void covarianceOfJohansen() {
        checkItem("johansen", R.id.action_cov_and_cross_correl_matrix, "Covariance and Cross-Correlation", 6.4990);
    }

    @Test
    public void impulseOfJohansenInTheDraggedCholeskyOrder() {
        estimate("johansen");
        impulse(2);
        assertHeader("Impulse Response\nCholesky (d.f. adjusted) order : y2, y1");
        assertEquals(2.2822, figure(1, "Shock on y2", "0"), 1e-4);
    }

    @Test
    public void varianceDecompositionOfJohansenInTheDraggedOrder() {
        estimate("johansen");
        fevd();
        assertHeader("Variance Decomposition\nCholesky ordering : y2, y1");
        // 100 r^2, r the residual correlation 0.9079 that the covariance item shows
        assertEquals(82.4311, figure(3, "Variance decomposition of y1", "0"), 1e-4);
    }

    @Test
    public void residualsOfJohansenAreKeptAsAVariable() {
        residualsAreKeptAsAVariable("johansen");
    }

    @Test
    public void correlogramOfTwoStep() {
        checkLagItem("two_step", R.id.action_correlogram, "Residual Correlogram", -0.0245);
    }

    @Test
    public void portmanteauOfTwoStep() {
        checkLagItem("two_step", R.id.action_portmanteau, "VAR Residual Portmanteau", 3.0386);
    }

    @Test
    public void normalityOfTwoStep() {
        checkItem("two_step", R.id.action_non_normality_test, "VAR Residual Normality Tests", 0.5555);
    }

    @Test
    public void covarianceOfTwoStep() {
        checkItem("two_step", R.id.action_cov_and_cross_correl_matrix, "Covariance and Cross-Correlation", 6.4725);
    }

    @Test
    public void impulseOfTwoStepInTheDraggedCholeskyOrder() {
        estimate("two_step");
        impulse(2);
        assertHeader("Impulse Response\nCholesky (d.f. adjusted) order : y2, y1");
        assertEquals(2.2762, figure(1, "Shock on y2", "0"), 1e-4);
    }

    @Test
    public void varianceDecompositionOfTwoStepInTheDraggedOrder() {
        estimate("two_step");
        fevd();
        assertHeader("Variance Decomposition\nCholesky ordering : y2, y1");
        assertEquals(82.3317, figure(3, "Variance decomposition of y1", "0"), 1e-4);
    }

    @Test
    public void residualsOfTwoStepAreKeptAsAVariable() {
        residualsAreKeptAsAVariable("two_step");
    }

    @Test
    public void correlogramOfTvar() {
        checkLagItem("tvar_estima", R.id.action_correlogram, "Residual Correlogram", 0.0793);
    }

    @Test
    public void portmanteauOfTvar() {
        checkLagItem("tvar_estima", R.id.action_portmanteau, "VAR Residual Portmanteau", 6.0689);
    }

    @Test
    public void normalityOfTvar() {
        checkItem("tvar_estima", R.id.action_non_normality_test, "VAR Residual Normality Tests", 0.2171);
    }

    @Test
    public void covarianceOfTvar() {
        checkItem("tvar_estima", R.id.action_cov_and_cross_correl_matrix, "Covariance and Cross-Correlation", 0.9669);
    }

    @Test
    public void stabilityOfTvar() {
        checkItem("tvar_estima", R.id.action_stability_test, "Stability Test", 1.0296);
    }

    @Test
    public void aTestStillRunningWhenTheScreenIsRecreatedLeavesTheEstimateShown() {
        estimate("tvar_estima");
        List<String> estimate = texts();
        List<Runnable> running = new ArrayList<>();
        // From here on, tasks are queued instead of run, so the covariance item is still pending
        // when the screen is rebuilt.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        menu(R.id.action_cov_and_cross_correl_matrix);
        // The Robolectric shadow keeps the controller that built the activity, and it is read
        // reflectively so that recreate can run.
        ActivityController<ActivityMainModule> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        activity = controller.recreate().get();
        while (!running.isEmpty()) running.remove(0).run();
        idle();
        assertEquals(estimate, texts());
    }

    @Test
    public void impulseOfTvarInTheDraggedCholeskyOrder() {
        estimate("tvar_estima");
        impulse(2);
        // the TVAR lists y2 first, so the drag puts y1 first
        assertHeader("Cholesky (d.f. adjusted) order : y1, y2");
        // The TVAR tables are split by regime, so the regime label comes first in the label chain.
        assertEquals(0.8786, figure(1, "Below threshold", "Shock on y1", "0"), 1e-4);
    }

    @Test
    public void varianceDecompositionOfTvarInTheDraggedOrder() {
        estimate("tvar_estima");
        fevd();
        // y1 dragged first explains 100 r^2 percent of y2 on impact
        assertEquals(82.0496, figure(3, "Below threshold", "Variance decomposition of y2", "0"), 1e-4);
    }

    @Test
    public void residualsOfTvarAreKeptAsAVariable() {
        residualsAreKeptAsAVariable("tvar_estima");
    }

    @Test
    public void headersOfTvarAndBreakpointVarNameTheMethodAndThresholdOrBreakDate() {
        estimate("tvar_estima");
        assertHeader("Threshold VAR\nMethod : Split regression");
        // The message argument prints the whole header when the check fails.
        assertTrue(texts().get(0), texts().get(0).contains("Threshold indicator : q>="));
        estimate("breakpoint_var");
        assertHeader("Breakpoint VAR\nMethod : Split regression");
        // The break date shown is the one from row 10 of the break-date picker in estimate.
        assertTrue(texts().get(0), texts().get(0).contains("Break date : 1990"));
    }

    @Test
    public void varianceDecompositionOfVarAtTheLastPeriodIsTheThreeStepOne() {
        estimate("var");
        fevd();
        double[] b1 = fit(Y1).estimateRegressionParameters(), b2 = fit(Y2).estimateRegressionParameters();
        double[] e1 = fit(Y1).estimateResiduals(), e2 = fit(Y2).estimateResiduals(), cross = new double[T];
        for (int t = 0; t < T; t++) {
            cross[t] = e1[t] * e2[t];
        }
        // in the order y2, y1: lag matrix, Cholesky factor of the residual covariance
        RealMatrix a = new Array2DRowRealMatrix(new double[][]{{b2[1], b2[0]}, {b1[1], b1[0]}});
        // This is the Cholesky factor of the raw residual cross-product matrix rather than the
        // covariance. The common divisor cancels in the percentage.
        double l00 = Math.sqrt(sumsq(e2)), l10 = sum(cross) / l00;
        RealMatrix psi = new Array2DRowRealMatrix(new double[][]{{l00, 0}, {l10, Math.sqrt(sumsq(e1) - l10 * l10)}});
        double fromY2 = 0, total = 0;
        // Periods 0 to 3 add psi = A^h L for h = 0..3. That is four terms, which is why the table
        // row labelled 3 is read.
        for (int h = 0; h <= 3; h++, psi = a.multiply(psi)) {
            // Row 1 is y1. Column 0 holds the shock ordered first, y2, and the total adds both
            // columns.
            fromY2 += Math.pow(psi.getEntry(1, 0), 2);
            total += Math.pow(psi.getEntry(1, 0), 2) + Math.pow(psi.getEntry(1, 1), 2);
        }
        assertEquals(100 * fromY2 / total, figure(3, "Variance decomposition of y1", "3"), 1e-4);
    }

    // ---- shared steps

    /** The first figure of the item's table; for the normality test the joint Jarque-Bera probability. */
    private void checkItem(String type, int item, String title, double expected) {
        estimate(type);
        menu(item);
        assertHeader(title);
        // The screens place these figures at different distances from their labels. The covariance
        // figure sits 4 cells after Variable here, while the VAR test reads it at 5.
        double shown = item == R.id.action_non_normality_test ? figure(3, "Jarque-Bera", "Joint")
                : item == R.id.action_stability_test ? figure(3, "Modulus") : figure(4, "Covariance", "Variable");
        assertEquals(expected, shown, 1e-4);
    }

    /** Runs an item with 2 lags; reads the lag-1 autocorrelation or the Q statistic. */
    private void checkLagItem(String type, int item, String title, double expected) {
        estimate(type);
        menu(item);
        // Enters 2 as the number of lags.
        number("2");
        assertHeader(title);
        // For the correlogram this is the cell after the first text reading 1. For the portmanteau
        // it is the Q statistic in the lag-2 row.
        assertEquals(expected, item == R.id.action_correlogram ? figure(1, "1") : figure(1, "Lags", "2"), 1e-4);
    }

    /** Saves the residuals under the proposed name; the next proposal counts them among the series. */
    private void residualsAreKeptAsAVariable(String type) {
        estimate(type);
        menu(R.id.action_get_residual);
        AlertDialog dialog = dialog();
        // The sheet already holds three series, y1, y2 and q, so the proposed name numbers the
        // fourth.
        assertEquals("var_4", ((EditText) dialog.findViewById(R.id.txtValue)).getText().toString());
        ok(dialog);
        menu(R.id.action_get_residual);
        // The proposal moving on to var_5 shows that the saved residuals were added to the sheet
        // as a series.
        assertEquals("var_5", ((EditText) dialog().findViewById(R.id.txtValue)).getText().toString());
    }

    /** Impulse responses of the given shock type over 3 periods, with y2 dragged first. */
    private void impulse(int shockType) {
        menu(R.id.action_impulse);
        ((EditText) content().findViewById(R.id.txtNumberofPeriodes)).setText("3");
        // Opens the shock-type list. pickRow then chooses the row with the given index.
        click(R.id.llTypeOfShocks);
        pickRow(shockType);
        dragSecondFirst();
        click(R.id.buttonRun);
    }

    private void fevd() {
        menu(R.id.action_fevd);
        ((EditText) content().findViewById(R.id.txtNumberofPeriodes)).setText("3");
        dragSecondFirst();
        click(R.id.buttonRun);
    }

    /** Opens the Cholesky ordering, drags the second row above the first, then OK. */
    private void dragSecondFirst() {
        click(R.id.llOrdering);
        AlertDialog dialog = dialog();
        for (View v : views(dialog.getWindow().getDecorView())) {
            if (v instanceof RecyclerView) {
                ((DragVariableAdapter) ((RecyclerView) v).getAdapter()).onItemMove(1, 0);
            }
        }
        ok(dialog);
    }

    /** y1 and y2 with one lag; Johansen with one cointegrating vector, two-step with y1 on y2, TVAR with threshold q. */
    private void estimate(String type) {
        Dictionary<String, double[]> data = new Dictionary<>();
        data.put("y1", Y1);
        data.put("y2", Y2);
        data.put("q", Q);
        // Steps.form builds the sheet from the data and opens the form of the given type. The data
        // is treated as time series.
        activity = Steps.form(type, "vartests" + sheets++, DataType.TimeSeries, data);

        if (type.equals("tvar_estima") || type.equals("breakpoint_var")) {
            click(R.id.llEndogenusWithEffect);
            // Row 0 is ticked as the endogenous variable with an effect and row 1 as the one
            // without. Row 2 is picked as the threshold, which the docstring names q.
            tick(0);
            click(R.id.llEndogenusWithoutEffect);
            tick(1);
            click(R.id.llThresholdVariable);
            pickRow(2);
            ((EditText) content().findViewById(R.id.txtLag)).setText("1");
            if (type.equals("breakpoint_var")) {
                click(R.id.txtBreakdate);
                // Picks row 10 of the break-date list.
                pickRow(10);
            }
        } else {
            click(R.id.llEndogenus);
            // Both y1 and y2 are endogenous for the VAR, Johansen and two-step forms.
            tick(0, 1);
        }
        if (type.equals("var")) {
            ((EditText) content().findViewById(R.id.txtLagLength)).setText("1");
        } else if (type.equals("johansen")) {
            ((EditText) content().findViewById(R.id.txtLag)).setText("1");
            ((TextView) content().findViewById(R.id.txtNvec)).setText("1");
        } else if (type.equals("two_step")) {
            // The two-step form first runs its long-run regression with the first series as
            // regressand. The shared run below then performs the second step.
            click(R.id.llLongrun);
            click(R.id.llRegressands);
            tick(0);
            click(R.id.buttonRun);
        }
        click(R.id.buttonRun);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private void menu(int item) {
        // Sends the item straight to the fragment's handler without a real menu. idle then drains
        // the main looper so the redrawn table is in place.
        screen().onOptionsItemSelected(new RoboMenuItem(item));
        idle();
    }

    private List<Integer> hidden() {
        RoboMenu menu = new RoboMenu(activity);
        // Has the fragment fill a fresh menu, so visibility reflects the screen that is currently
        // shown.
        screen().onCreateOptionsMenu(menu, new MenuInflater(activity));
        List<Integer> hidden = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).isVisible()) {
                hidden.add(menu.getItem(i).getItemId());
            }
        }
        return hidden;
    }

    private View content() {
        // The container holding the current screen's fragment view. Every click and text read goes
        // through it.
        return activity.findViewById(R.id.content_main);
    }

    private void click(int id) {
        Steps.click(content(), id);
    }

    private List<String> texts() {
        return Steps.texts(content());
    }

    private void assertHeader(String start) {
        // Only the start of the first text is checked, which allows a header to continue with more
        // lines.
        assertTrue(texts().get(0), texts().get(0).startsWith(start));
    }

    /** The number shown offset cells after the cell reading the last label, each label searched after the one before. */
    private double figure(int offset, String... labels) {
        List<String> texts = texts();
        int at = 0;
        for (String label : labels) {
            // Each search begins at the previous match, so a label counts only if it appears at or
            // after the one before it. For example, figure(1, "y1", "1") finds the first 1 at or
            // after y1 and returns the next cell. A missing label makes indexOf give -1, so the
            // check below fails.
            at = texts.subList(at, texts.size()).indexOf(label) + at;
            assertTrue(label + " not in " + texts, texts.get(at).equals(label));
        }
        // Parsing a cell that is not a number throws NumberFormatException, so the test fails
        // there.
        return Double.parseDouble(texts.get(at + offset));
    }

    // ---- reference figures

    /** Least squares of y_t on y1_(t-1) and y2_(t-1), without a constant, t = 2..N. */
    private static OLSMultipleLinearRegression fit(double[] y) {
        // Row t - 1 pairs y at time t with both series at time t - 1, for t = 1..39, which uses
        // the zero starting values at index 0.
        double[][] x = new double[T][];
        double[] now = new double[T];
        for (int t = 1; t < N; t++) {
            x[t - 1] = new double[]{Y1[t - 1], Y2[t - 1]};
            now[t - 1] = y[t];
        }
        OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
        // No constant, so each equation has exactly two coefficients. The residual moments above
        // divide by T - 2 for that reason.
        regression.setNoIntercept(true);
        regression.newSampleData(now, x);
        return regression;
    }

    private static double sum(double[] values) {
        // Plain sum, used for the residual cross products.
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        return sum;
    }

    private static double sumsq(double[] values) {
        // Sum of squares, used for the residual variances in the correlation and the Cholesky
        // factor.
        double sum = 0;
        for (double v : values) {
            sum += v * v;
        }
        return sum;
    }
}
