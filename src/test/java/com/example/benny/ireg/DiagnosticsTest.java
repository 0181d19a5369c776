/*
 * Drives the estimation form through the Steps helpers to fit y on x1 and a constant by OLS, WLS,
 * IV or weighted IV, then runs each diagnostics menu item and reads its statistic back from the
 * redrawn table. The data come from a seeded generator in a static block, so the fixed figures for
 * WLS and IV stay reproducible. estimate must run before menu, which calls the result fragment's
 * options handler and then idles. figure then finds a label among the texts of the content view
 * and parses the cell at a given offset.
 */
package com.example.benny.ireg;

import android.content.res.Resources;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.IVLS.IVLSTestRestrict;
import com.example.benny.ireg.IVLS.ModelIVLS;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static com.example.benny.ireg.Steps.dialog;
import static com.example.benny.ireg.Steps.idle;
import static com.example.benny.ireg.Steps.number;
import static com.example.benny.ireg.Steps.ok;
import static com.example.benny.ireg.Steps.pickRow;
import static com.example.benny.ireg.Steps.rows;
import static com.example.benny.ireg.Steps.tick;
import static com.example.benny.ireg.Steps.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The diagnostics menu of a single-equation result, from an estimation run in the form
 * to a figure read off the redrawn table. OLS figures are computed here with commons-math; the
 * other types' figures are those the screen shows for this data.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    /**
     * Degrees of freedom in the expected figures derive from this, for example N - 4 = 36 with
     * four parameters.
     */
    private static final int N = 40;
    private static final double[] Y = new double[N], X1 = new double[N], X2 = new double[N],
            Z = new double[N], W = new double[N];
    /**
     * Static, so every estimate in the run gets a new sheet name: diagnostics0, diagnostics1 and
     * so on.
     */
    private static int sheets;
    private ActivityMainModule activity;
    /**
     * Time series by default; menuShowsTheItemsOfEachType switches to cross section before its
     * last estimate.
     */
    private DataType dataType = DataType.TimeSeries;

    static {
        // The fixed expected figures depend on seed 5 and on the order of the nextGaussian calls;
        // reordering the loop changes every one of them.
        Random random = new Random(5);
        for (int i = 0; i < N; i++) {
            Z[i] = random.nextGaussian();
            // x1 is z plus noise, which makes z a relevant instrument.
            X1[i] = Z[i] + 0.5 * random.nextGaussian();
            X2[i] = random.nextGaussian();
            // Weights cycle 1, 2, 3, 1, 2, 3 and so on.
            W[i] = 1 + i % 3;
            // The error scale 1 + |x1| grows with x1, which gives the heteroskedasticity tests
            // something to detect.
            Y[i] = 1 + 2 * X1[i] + (1 + Math.abs(X1[i])) * random.nextGaussian();
        }
    }

    @Before
    public void setUp() {
        // Marks external storage as mounted, so code that checks its state treats it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs AsyncTasks inline on the calling thread, so results are drawn before idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // ---- OLS, checked against figures computed here

    @Test
    public void savedResidualsAreOfferedBackInTheForm() {
        estimate("ols");
        menu(R.id.action_get_residual);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.txtValue)).setText("res");
        ok(dialog);
        // Back leaves the result for the form; idle lets that transaction finish before the form
        // is clicked.
        activity.onBackPressed();
        idle();
        click(R.id.llRegressors);
        assertTrue(rows(dialog()).toString(), rows(dialog()).contains("res"));
    }

    @Test
    public void correlogramOfSquaredResiduals() {
        estimate("ols");
        menu(R.id.action_auto_correlation);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.txtLagLength)).setText("2");
        ((RadioButton) dialog.findViewById(R.id.rdSquaredResidual)).setChecked(true);
        ok(dialog);
        double[] e2 = squares(olsResid(X1));
        double mean = Arrays.stream(e2).sum() / N, num = 0, den = 0;
        for (int t = 0; t < N; t++) {
            den += (e2[t] - mean) * (e2[t] - mean);
            // Lag-1 products start at t = 1, while the denominator sums over all t; both use
            // deviations from the mean of the squared residuals.
            num += t > 0 ? (e2[t] - mean) * (e2[t - 1] - mean) : 0;
        }
        assertEquals(num / den, figure("1", 1), 1e-4);
    }

    @Test
    public void ramseyResetOfOls() {
        estimate("ols");
        menu(R.id.action_ramsey_reset);
        // Two fitted-value powers are entered: squares and cubes of the fitted values y - e.
        number("2");
        double[] e = olsResid(X1), f2 = new double[N], f3 = new double[N];
        for (int i = 0; i < N; i++) {
            f2[i] = Math.pow(Y[i] - e[i], 2);
            f3[i] = Math.pow(Y[i] - e[i], 3);
        }
        double restricted = ssr(e), unrestricted = ssr(ols(Y, X1, f2, f3).estimateResiduals());
        assertHeader("Ramsey RESET Test");
        // Two restrictions; the unrestricted fit has x1, f2, f3 and a constant, which leaves 40 -
        // 4 = 36 degrees of freedom.
        assertEquals((restricted - unrestricted) / 2 / (unrestricted / (N - 4)), figure("F-statistic", 1), 1e-4);
    }

    @Test
    public void archOfOls() {
        estimate("ols");
        menu(R.id.action_arch);
        number("2");
        double[] e2 = squares(olsResid(X1));
        // Two lags drop the first two observations, leaving 38 aligned rows: now is e2[2..39],
        // lag1 is e2[1..38], lag2 is e2[0..37]; the LM statistic is 38 R².
        double[] now = Arrays.copyOfRange(e2, 2, N), lag1 = Arrays.copyOfRange(e2, 1, N - 1), lag2 = Arrays.copyOfRange(e2, 0, N - 2);
        assertHeader("Heteroskedasticity Test: ARCH");
        assertEquals((N - 2) * ols(now, lag1, lag2).calculateRSquared(), figure("LM statistic", 1), 1e-4);
    }

    @Test
    public void archRefusesZeroLags() {
        estimate("ols");
        menu(R.id.action_arch);
        number("0");
        // The app's toast uses a custom view whose message sits in txtToastMessage.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastMessage);
        assertEquals(activity.getString(R.string.error_insufficient_lag), toast.getText().toString());
        // Refusing the lag leaves the original estimate's table on screen.
        assertHeader("Method : Ordinary Least Squares");
    }

    @Test
    public void chowBreakpointOfOlsFromTheBreakForm() {
        estimate("ols");
        menu(R.id.action_chow_breakpoint);
        click(R.id.llFactorList);
        // Ticks row 20 of the factor list, which splits the sample into rows 0-19 and 20-39.
        tick(20);
        click(R.id.buttonRun);
        double pooled = ssr(olsResid(X1));
        double split = ssr(ols(Arrays.copyOfRange(Y, 0, 20), Arrays.copyOfRange(X1, 0, 20)).estimateResiduals())
                + ssr(ols(Arrays.copyOfRange(Y, 20, N), Arrays.copyOfRange(X1, 20, N)).estimateResiduals());
        assertTrue(texts().get(0), texts().get(0).contains("Breakpoint dates : 2000"));
        // Two parameters per half gives 2 restrictions and 40 - 4 = 36 degrees of freedom.
        assertEquals((pooled - split) / 2 / (split / (N - 4)), figure("F-statistic", 1), 1e-4);
    }

    @Test
    public void chowForecastOfOls() {
        estimate("ols");
        menu(R.id.action_chow_forecast);
        // Fits the first 30 rows and forecasts the last 10, so F = ((all - first) / 10) / (first /
        // (30 - 2)).
        pickRow(30);
        double all = ssr(olsResid(X1));
        double first = ssr(ols(Arrays.copyOf(Y, 30), Arrays.copyOf(X1, 30)).estimateResiduals());
        assertHeader("Chow Forecast Test");
        assertEquals((all - first) / 10 / (first / 28), figure("F-statistic", 1), 1e-4);
    }

    @Test
    public void omittedVariableOfOls() {
        estimate("ols");
        menu(R.id.action_inclussion);
        tick(0);
        double restricted = ssr(olsResid(X1)), unrestricted = ssr(olsResid(X1, X2));
        assertHeader("Variable Inclusion Test");
        // One added variable; x1, x2 and the constant leave 40 - 3 = 37 degrees of freedom.
        assertEquals((restricted - unrestricted) / (unrestricted / (N - 3)), figure("F-statistic", 1), 1e-4);
    }

    @Test
    public void redundantVariableOfOlsIsTheSquaredTRatio() {
        redundantVariableIsTheSquaredTRatio("ols");
    }

    @Test
    public void serialCorrelationOfOls() {
        estimate("ols");
        menu(R.id.action_serial_correlation);
        number("2");
        double[] e = olsResid(X1), lag1 = new double[N], lag2 = new double[N];
        // Lags are padded with zeros at the start so all N rows stay in the auxiliary regression.
        System.arraycopy(e, 0, lag1, 1, N - 1);
        System.arraycopy(e, 0, lag2, 2, N - 2);
        assertHeader("Serial Correlation LM Test");
        assertEquals(N * ols(e, X1, lag1, lag2).calculateRSquared(), figure("LM statistic", 1), 1e-4);
    }

    @Test
    public void whiteTestOfOlsWithCrossTerms() {
        estimate("ols");
        menu(R.id.action_white);
        AlertDialog dialog = dialog();
        ((Switch) dialog.findViewById(R.id.swCrossterm)).setChecked(true);
        ok(dialog);
        double[] e2 = squares(olsResid(X1));
        assertHeader("Heteroskedasticity Test: White (includes cross terms)");
        // With one regressor there is no cross product, so the auxiliary regression is e² on x1,
        // x1² and a constant.
        assertEquals(N * ols(e2, X1, squares(X1)).calculateRSquared(), figure("LM statistic", 1), 1e-4);
    }

    @Test
    public void breuschPaganGodfreyOfOls() {
        estimate("ols");
        menu(R.id.action_bpg);
        ok(dialog());
        assertHeader("Heteroskedasticity Test: Breusch-Pagan-Godfrey");
        // Breusch-Pagan-Godfrey uses squared residuals, Glejser absolute ones and Harvey log
        // squares, each regressed on x1 with LM = N R².
        assertEquals(N * ols(squares(olsResid(X1)), X1).calculateRSquared(), figure("LM statistic", 1), 1e-4);
    }

    @Test
    public void glejserOfOls() {
        estimate("ols");
        menu(R.id.action_glejser);
        ok(dialog());
        double[] abs = Arrays.stream(olsResid(X1)).map(Math::abs).toArray();
        assertHeader("Heteroskedasticity Test: Glejser");
        assertEquals(N * ols(abs, X1).calculateRSquared(), figure("LM statistic", 1), 1e-4);
    }

    @Test
    public void harveyOfOls() {
        estimate("ols");
        menu(R.id.action_harvey);
        ok(dialog());
        double[] log = Arrays.stream(squares(olsResid(X1))).map(Math::log).toArray();
        assertHeader("Heteroskedasticity Test: Harvey");
        assertEquals(N * ols(log, X1).calculateRSquared(), figure("LM statistic", 1), 1e-4);
    }

    @Test
    public void whiteStandardErrorsOfOls() {
        estimate("ols");
        menu(R.id.action_towhite);
        assertHeader("Method : Ordinary Least Squares\nWhite");
        // The second cell after the x1 label is its t-ratio, the same cell
        // redundantVariableIsTheSquaredTRatio squares.
        assertEquals(robustT(0), figure("x1", 2), 1e-4);
    }

    @Test
    public void neweyWestStandardErrorsOfOls() {
        estimate("ols");
        menu(R.id.action_tonewey);
        assertHeader("Method : Ordinary Least Squares\nNewey-West");
        // bandwidth floor(4 (40/100)^(2/9)) = 3
        assertEquals(robustT(3), figure("x1", 2), 1e-4);
    }

    @Test
    public void menuShowsTheItemsOfEachType() {
        estimate("ols");
        // Only visible-state differences count; hidden() leaves out the two items it always
        // ignores.
        assertEquals(Arrays.asList(), hidden());
        estimate("wls");
        assertEquals(Arrays.asList(R.id.action_tonewey), hidden());
        estimate("ivls");
        assertEquals(Arrays.asList(R.id.action_chow_breakpoint), hidden());
        estimate("wiv");
        assertEquals(Arrays.asList(R.id.action_tonewey, R.id.action_chow_breakpoint, R.id.action_chow_forecast), hidden());
        dataType = DataType.CrossSection;
        estimate("ols");
        // Cross-section data also hides serial correlation and Newey-West.
        assertEquals(Arrays.asList(R.id.action_serial_correlation, R.id.action_tonewey), hidden());
    }

    // ---- WLS, IV and weighted IV: their own implementations of the items

    @Test
    public void ramseyResetOfWls() {
        // The WLS and IV figures are the ones the screen shows for this seeded data, not
        // recomputed here.
        checkLagItem("wls", R.id.action_ramsey_reset, "Ramsey RESET Test", "F-statistic", 2.9916);
    }

    @Test
    public void chowBreakpointOfWls() {
        estimate("wls");
        menu(R.id.action_chow_breakpoint);
        click(R.id.llFactorList);
        tick(20);
        click(R.id.buttonRun);
        assertTrue(texts().get(0), texts().get(0).contains("Breakpoint dates : 2000"));
        assertEquals(3.4840, figure("F-statistic", 1), 1e-4);
    }

    @Test
    public void chowForecastOfWls() {
        estimate("wls");
        menu(R.id.action_chow_forecast);
        pickRow(30);
        assertHeader("Chow Forecast Test");
        assertEquals(2.8936, figure("F-statistic", 1), 1e-4);
    }

    @Test
    public void omittedVariableOfWls() {
        checkVariableItem("wls", R.id.action_inclussion, "Variable Inclusion Test", 6.7603);
    }

    @Test
    public void redundantVariableOfWlsIsTheSquaredTRatio() {
        redundantVariableIsTheSquaredTRatio("wls");
    }

    @Test
    public void serialCorrelationOfWls() {
        checkLagItem("wls", R.id.action_serial_correlation, "Serial Correlation LM Test", "F-statistic", 0.7611);
    }

    @Test
    public void whiteTestOfWls() {
        checkVariableItem("wls", R.id.action_white, "Heteroskedasticity Test: White", 4.3946);
    }

    @Test
    public void breuschPaganGodfreyOfWls() {
        checkVariableItem("wls", R.id.action_bpg, "Heteroskedasticity Test: Breusch-Pagan-Godfrey", 2.7510);
    }

    @Test
    public void glejserOfWls() {
        checkVariableItem("wls", R.id.action_glejser, "Heteroskedasticity Test: Glejser", 2.2638);
    }

    @Test
    public void harveyOfWls() {
        checkVariableItem("wls", R.id.action_harvey, "Heteroskedasticity Test: Harvey", 0.6098);
    }

    @Test
    public void whiteStandardErrorsOfWls() {
        estimate("wls");
        menu(R.id.action_towhite);
        assertHeader("Method : Weighted Least Squares\nWhite");
        assertEquals(8.4959, figure("x1", 2), 1e-4);
    }

    @Test
    public void ramseyResetOfIv() {
        checkLagItem("ivls", R.id.action_ramsey_reset, "Ramsey RESET Test", "F-statistic", 0.1932);
    }

    @Test
    public void ivRestrictionHoldingAtTheIvEstimateGivesZeroF() throws Exception {
        double[] ones = new double[N];
        Arrays.fill(ones, 1);
        CrossSectionParams params = new CrossSectionParams();
        params.setRegressand(new Variable("y", Y, true));
        // Regressors and instruments each include the constant, so x1 is just identified by z.
        params.setRegressors(new ArrayList<>(Arrays.asList(new Variable("x1", X1, true), new Variable(Constant.CONST_LABEL, ones, true))));
        params.setInstruments(new ArrayList<>(Arrays.asList(new Variable("z", Z, true), new Variable(Constant.CONST_LABEL, ones, true))));
        Resources res = RuntimeEnvironment.getApplication().getResources();
        ModelIVLS model = new ModelIVLS(params, res);
        // just-identified IV slope: cov(z, y) / cov(z, x1); the restricted fit is then the IV fit
        double zm = Arrays.stream(Z).sum() / N, zy = 0, zx = 0;
        for (int i = 0; i < N; i++) {
            zy += (Z[i] - zm) * Y[i];
            zx += (Z[i] - zm) * X1[i];
        }
        // The restriction is written as text, name=value; the output is keyed by the localized
        // value and F-statistic labels.
        IVLSTestRestrict test = new IVLSTestRestrict(model, new ArrayList<>(Arrays.asList("x1=" + zy / zx)), res);
        assertEquals(0, Double.parseDouble(test.getOutput().get(res.getString(R.string.value)).get(res.getString(R.string.fStatistic))), 1e-4);
    }

    @Test
    public void chowForecastOfIv() {
        estimate("ivls");
        menu(R.id.action_chow_forecast);
        pickRow(30);
        assertHeader("Chow Forecast Test");
        assertEquals(5.1428, figure("F-statistic", 1), 1e-4);
    }

    @Test
    public void omittedVariableOfIv() {
        checkVariableItem("ivls", R.id.action_inclussion, "Variable Inclusion Test", 2.0150);
    }

    @Test
    public void redundantVariableOfIvIsTheSquaredTRatio() {
        redundantVariableIsTheSquaredTRatio("ivls");
    }

    @Test
    public void ramseyResetOfWeightedIv() {
        checkLagItem("wiv", R.id.action_ramsey_reset, "Ramsey RESET Test", "F-statistic", 1.2571);
    }

    @Test
    public void archOfWeightedIv() {
        checkLagItem("wiv", R.id.action_arch, "Heteroskedasticity Test: ARCH", "F-statistic", 0.6840);
    }

    @Test
    public void omittedVariableOfWeightedIv() {
        checkVariableItem("wiv", R.id.action_inclussion, "Variable Inclusion Test", 8.0107);
    }

    @Test
    public void redundantVariableOfWeightedIvIsTheSquaredTRatio() {
        redundantVariableIsTheSquaredTRatio("wiv");
    }

    @Test
    public void serialCorrelationOfWeightedIv() {
        checkLagItem("wiv", R.id.action_serial_correlation, "Serial Correlation LM Test", "F-statistic", 0.6910);
    }

    @Test
    public void whiteTestOfWeightedIv() {
        checkVariableItem("wiv", R.id.action_white, "Heteroskedasticity Test: White", 9.6625);
    }

    @Test
    public void breuschPaganGodfreyOfWeightedIv() {
        checkVariableItem("wiv", R.id.action_bpg, "Heteroskedasticity Test: Breusch-Pagan-Godfrey", 1.3792);
    }

    @Test
    public void glejserOfWeightedIv() {
        checkVariableItem("wiv", R.id.action_glejser, "Heteroskedasticity Test: Glejser", 1.0745);
    }

    @Test
    public void harveyOfWeightedIv() {
        checkVariableItem("wiv", R.id.action_harvey, "Heteroskedasticity Test: Harvey", 1.2680);
    }

    @Test
    public void whiteStandardErrorsOfWeightedIv() {
        estimate("wiv");
        menu(R.id.action_towhite);
        // the estimate's own t-ratio is 8.3772
        assertEquals(6.7122, figure("x1", 2), 1e-4);
    }

    // ---- shared steps

    /** Drops x1, the only regressor besides the constant: F is its t-ratio squared. */
    private void redundantVariableIsTheSquaredTRatio(String type) {
        estimate(type);
        double t = figure("x1", 2);
        menu(R.id.action_exclussion);
        tick(0);
        assertHeader("Variable Exclusion Test");
        // Tolerance scales with t: with a t-ratio of 8.3772, t² is about 70.18 and the tolerance
        // is about 0.0168.
        assertEquals(t * t, figure("F-statistic", 1), 2e-3 * t);
    }

    private void checkLagItem(String type, int item, String title, String label, double expected) {
        estimate(type);
        menu(item);
        number("2");
        assertHeader(title);
        assertEquals(expected, figure(label, 1), 1e-4);
    }

    /** Runs an item whose dialog offers variables: x2 for inclusion, the ticked x1 otherwise. */
    private void checkVariableItem(String type, int item, String title, double expectedF) {
        estimate(type);
        menu(item);
        // Inclusion needs x2 ticked in its list; the other items accept the dialog as it opens.
        if (item == R.id.action_inclussion) {
            tick(0);
        } else {
            ok(dialog());
        }
        assertHeader(title);
        assertEquals(expectedF, figure("F-statistic", 1), 1e-4);
    }

    /** y on x1 and the constant; the weighted types weigh by w, the IV types instrument by x2, z, w. */
    private void estimate(String type) {
        // Row indices in the pick dialogs below depend on the order in which columns are put here.
        Dictionary<String, double[]> data = new Dictionary<>();
        data.put("y", Y);
        data.put("x1", X1);
        data.put("x2", X2);
        data.put("z", Z);
        data.put("w", W);
        double[] ones = new double[N];
        Arrays.fill(ones, 1);
        data.put(Constant.CONST_LABEL, ones);
        // Opens a new form of the given type on a fresh sheet holding these columns.
        activity = Steps.form(type, "diagnostics" + sheets++, dataType, data);

        click(R.id.llDependent);
        pickRow(0);
        click(R.id.llRegressors);
        tick(0, 4);
        if (type.equals("ivls") || type.equals("wiv")) {
            click(R.id.llInstrument);
            tick(2, 3, 4, 5);
        }
        if (type.equals("wls") || type.equals("wiv")) {
            click(R.id.llWeight);
            AlertDialog calculator = dialog();
            for (View v : views(calculator.getWindow().getDecorView())) {
                // Clicks the calculator button labeled w to enter the weight variable before
                // confirming.
                if (v instanceof TextView && ((TextView) v).getText().toString().equals("w")) {
                    v.performClick();
                }
            }
            ok(calculator);
        }
        click(R.id.buttonRun);
    }

    private Fragment screen() {
        // After a run, the result fragment occupies content_main.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private void menu(int item) {
        // Calls the handler directly with a RoboMenuItem instead of inflating a real menu.
        screen().onOptionsItemSelected(new RoboMenuItem(item));
        idle();
    }

    /** The diagnostics the result screen hides. */
    private List<Integer> hidden() {
        RoboMenu menu = new RoboMenu(activity);
        screen().onCreateOptionsMenu(menu, new MenuInflater(activity));
        List<Integer> hidden = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            // The Wald restriction and factor breakpoint items are left out, so the lists compare
            // only the diagnostics under test.
            if (!menu.getItem(i).isVisible() && id != R.id.action_wald_coef_restrict && id != R.id.action_factor_breakpoint) {
                hidden.add(id);
            }
        }
        return hidden;
    }

    private void click(int id) {
        Steps.click(activity.findViewById(R.id.content_main), id);
    }

    private List<String> texts() {
        return Steps.texts(activity.findViewById(R.id.content_main));
    }

    private void assertHeader(String start) {
        assertTrue(texts().get(0), texts().get(0).startsWith(start));
    }

    /** The number shown offset cells after the first cell reading label. */
    private double figure(String label, int offset) {
        List<String> texts = texts();
        assertTrue(label + " not in " + texts, texts.contains(label));
        // Uses the first occurrence of the label in view order; the assert gives a readable
        // message when the label is absent.
        return Double.parseDouble(texts.get(texts.indexOf(label) + offset));
    }

    // ---- reference figures

    /** OLS of y on the columns and a constant. */
    private static OLSMultipleLinearRegression ols(double[] y, double[]... columns) {
        double[][] x = new double[y.length][columns.length];
        for (int i = 0; i < y.length; i++) {
            for (int j = 0; j < columns.length; j++) {
                // Transposes the column arrays into the n×k matrix that newSampleData expects;
                // commons-math adds the intercept itself.
                x[i][j] = columns[j][i];
            }
        }
        OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
        regression.newSampleData(y, x);
        return regression;
    }

    private static double[] olsResid(double[]... columns) {
        return ols(Y, columns).estimateResiduals();
    }

    private static double ssr(double[] e) {
        return Arrays.stream(e).map(v -> v * v).sum();
    }

    private static double[] squares(double[] values) {
        return Arrays.stream(values).map(v -> v * v).toArray();
    }

    /**
     * t-ratio of x1 with the sandwich covariance (X'X)^-1 S (X'X)^-1 n/(n-k), S summing e_t e_s x_t x_s'
     * over |t - s| <= lags with Bartlett weights: White for 0 lags, Newey-West otherwise.
     */
    private static double robustT(int lags) {
        double[] e = olsResid(X1);
        RealMatrix x = new Array2DRowRealMatrix(N, 2);
        for (int i = 0; i < N; i++) {
            x.setEntry(i, 0, X1[i]);
            x.setEntry(i, 1, 1);
        }
        RealMatrix s = new Array2DRowRealMatrix(2, 2);
        for (int t = 0; t < N; t++) {
            // The window keeps u within the lag band and inside the sample; with 0 lags only u = t
            // remains.
            for (int u = Math.max(0, t - lags); u < N && u <= t + lags; u++) {
                // Bartlett weight: with 3 lags and |t - u| = 1 it is 1 - 1/4 = 0.75, and with 0
                // lags it is 1.
                double weight = 1 - Math.abs(t - u) / (lags + 1.0);
                s = s.add(x.getRowMatrix(t).transpose().multiply(x.getRowMatrix(u)).scalarMultiply(weight * e[t] * e[u]));
            }
        }
        RealMatrix inverse = new LUDecomposition(x.transpose().multiply(x)).getSolver().getInverse();
        // Entry (0, 0) is x1's variance, since x1 is column 0; the factor n/(n - k) is 40/38.
        double variance = inverse.multiply(s).multiply(inverse).getEntry(0, 0) * N / (N - 2);
        // Parameter 0 is the intercept, so index 1 is the x1 slope.
        return ols(Y, X1).estimateRegressionParameters()[1] / Math.sqrt(variance);
    }
}
