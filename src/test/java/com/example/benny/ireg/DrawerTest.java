package com.example.benny.ireg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.benny.ireg.Class.DataType;

import org.apache.commons.math3.distribution.FDistribution;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static android.os.Looper.getMainLooper;
import static com.example.benny.ireg.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer of ActivityMainMenu after an imported file was set up and saved:
 * each item from its form to a figure of its result, checked by numpy where the comment says how.
 * Data columns: c, x, y, z, q, b, s (see series()).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static final int C = 0, X = 1, Y = 2, Z = 3, Q = 4, B = 5, S = 6;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActivityMainMenu> controller;
    private ActivityMainMenu menu;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The forms' AsyncTasks run their background part at once; results post to the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // --- the single-equation items, each with its own model ---

    @Test
    public void olsItemEstimatesOls() throws Exception {
        regress(R.id.nav_ols);
        // numpy.linalg.lstsq of y on (c, x)
        assertShows("Method : Ordinary Least Squares", "x", "1.9600");
    }

    @Test
    public void olsItemAfterRecreationStillLeavesTheIdColumnOut() throws Exception {
        saveSetup(DataType.TimeSeries, series(), 1, -1);
        android.os.Bundle state = new android.os.Bundle();
        menu.onSaveInstanceState(state);
        menu = Robolectric.buildActivity(ActivityMainMenu.class, menu.getIntent()).setup(state).get();
        regress(R.id.nav_ols);
        assertShows("Method : Ordinary Least Squares", "x", "1.9600");
    }

    @Test
    public void olsItemRecreatedWhileEstimatingEstimatesAgain() throws Exception {
        openItem(R.id.nav_ols);
        pick(R.id.llDependent, Y);
        pickMany(R.id.llRegressors, C, X);
        // the form's own run was pending: the form comes back
        runThroughRecreation(0);
        assertTrue(shown(), shown().startsWith("Ordinary Least Squares"));
        // the estimation was pending: the result screen estimates again
        runThroughRecreation(1);
        assertShows("Method : Ordinary Least Squares", "x", "1.9600");
    }

    @Test
    public void wlsItemWeighsTheRowsByTheFormula() throws Exception {
        openItem(R.id.nav_wls);
        pick(R.id.llDependent, Y);
        pickMany(R.id.llRegressors, C, X);
        weight("q");
        click(R.id.buttonRun);
        // lstsq of q*y on (q*c, q*x)
        assertShows("Weight : q", "x", "1.9768");
    }

    @Test
    public void ivItemKeepsInstrumentsApartFromRegressors() throws Exception {
        iv();
        // 2SLS of y on (c, x) with instruments (c, q)
        assertTrue(shown(), shown().contains("Explanatory variables : c, x\nInstruments : c, q"));
        assertShows("x", "1.8053");
    }

    @Test
    public void weightedIvItemNeedsWeightAndInstruments() throws Exception {
        weightedIv();
        // 2SLS of q*y on (q*c, q*x) with instruments (q*c, q*q)
        assertShows("Method : Weighted Instrumental Variables", "x", "1.7938");
    }

    @Test
    public void whiteOutputOfIvAndWeightedIvRecomputesTheTRatios() throws Exception {
        iv();
        shadowOf(menu).clickMenuItem(R.id.action_towhite);
        shadowOf(getMainLooper()).idle();
        // numpy: 1.8053 over the White standard error with (c, x) projected on (c, q); the estimate shows 13.2139
        assertShows("with White heteroskedasticity-consistent standard errors", "x", "13.9678");
        assertEquals(1, texts(content()).stream().filter("t-Statistic"::equals).count());
        weightedIv();
        shadowOf(menu).clickMenuItem(R.id.action_towhite);
        shadowOf(getMainLooper()).idle();
        // the same with q*c, q*x projected on q*c, q*q, residuals q*y - (q*c, q*x) b
        assertShows("x", "8.4342");
    }

    @Test
    public void ivItemShowsTheRegressionVariance() throws Exception {
        iv();
        // as Ivestima's sigma: the sum of squared residuals over df
        assertEquals(value("Sum squared resid") / value("df"), value("Variance"), 1e-4);
    }

    @Test
    public void weightedIvItemShowsTheRegressionF() throws Exception {
        openItem(R.id.nav_w2sls);
        pick(R.id.llDependent, Y);
        pickMany(R.id.llRegressors, C, Z);
        pickMany(R.id.llInstrument, C, Z);
        weight("q");
        click(R.id.buttonRun);
        // the weighted R-squared on n = 40 rows and k = 2 coefficients (R-squared shows 4 decimals)
        double r2 = value("R-squared"), f = value("F-statistic");
        assertEquals((r2 / (2 - 1)) / ((1 - r2) / (40 - 2)), f, 5e-3);
        assertEquals(1 - new FDistribution(2 - 1, 40 - 2).cumulativeProbability(f), value("Prob(F-statistic)"), 1e-4);
    }

    @Test
    public void fewerInstrumentsThanRegressorsIsRefused() throws Exception {
        openItem(R.id.nav_ivls);
        pick(R.id.llDependent, Y);
        pickMany(R.id.llRegressors, C, X);
        pickMany(R.id.llInstrument, Q);
        click(R.id.buttonRun);
        assertEquals("The number of instruments must be at least the number of regressors.", dialogMessage());
        assertEquals("Dependent variable", texts(content()).get(1));
    }

    @Test
    public void descriptiveStatisticsItemShowsTheMean() throws Exception {
        openItem(R.id.nav_descriptive_statistic);
        pickMany(R.id.llRegressors, X);
        click(R.id.buttonRun);
        assertShows("Mean", "0.1129");
    }

    // --- tests on the single-equation result ---

    @Test
    public void residualTestReadsItsOwnResult() throws Exception {
        regress(R.id.nav_ols);
        shadowOf(menu).clickMenuItem(R.id.action_bpg);
        Steps.tick(1, 2);
        // 40 times the R-squared of resid^2 on (c, x)
        assertShows("Heteroskedasticity Test: Breusch-Pagan-Godfrey", "Obs*R-squared", "0.6683");
    }

    @Test
    public void chowBreakpointRunsOnTheChosenDate() throws Exception {
        regress(R.id.nav_ols);
        shadowOf(menu).clickMenuItem(R.id.action_chow_breakpoint);
        shadowOf(getMainLooper()).idle();
        pickMany(R.id.llFactorList, 20);
        click(R.id.buttonRun);
        // ((RSS - RSS1 - RSS2) / 2) / ((RSS1 + RSS2) / 36), split before 2000
        assertShows("F-statistic", "0.7786");
        assertTrue(shown(), shown().startsWith("Chow Breakpoint Test\nBreakpoint dates : 2000"));
    }

    @Test
    public void chowBreakpointRunsOnTwoDates() throws Exception {
        regress(R.id.nav_ols);
        shadowOf(menu).clickMenuItem(R.id.action_chow_breakpoint);
        shadowOf(getMainLooper()).idle();
        pickMany(R.id.llFactorList, 5, 20);
        click(R.id.buttonRun);
        // ((RSS - RSS1 - RSS2 - RSS3) / 4) / ((RSS1 + RSS2 + RSS3) / 34), groups of 5, 15 and 20 years
        assertShows("F-statistic", "1.2216");
    }

    @Test
    public void whiteCrossTermsWithoutConstantSquareTheRegressor() throws Exception {
        openItem(R.id.nav_ols);
        pick(R.id.llDependent, Y);
        pickMany(R.id.llRegressors, X);
        click(R.id.buttonRun);
        shadowOf(menu).clickMenuItem(R.id.action_white);
        Steps.ok(Steps.dialog());
        // 40 times the R-squared of resid^2 on (1, x, x^2), resid of y on x alone
        assertShows("Obs*R-squared", "1.2745");
    }

    @Test
    public void resetTermCountBeyondAnIntIsReported() throws Exception {
        regress(R.id.nav_ols);
        shadowOf(menu).clickMenuItem(R.id.action_ramsey_reset);
        Steps.number("3000000000");
        assertEquals("For input string: \"3000000000\"", dialogMessage());
    }

    @Test
    public void chowFactorReplacesTheEstimation() throws Exception {
        regress(R.id.nav_ols);
        shadowOf(menu).clickMenuItem(R.id.action_factor_breakpoint);
        shadowOf(getMainLooper()).idle();
        pickMany(R.id.llVarXList, C, X);
        click(R.id.llFactorList);
        AlertDialog factors = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) factors.findViewById(R.id.txtEquationItem)).setText("q>20");
        factors.findViewById(R.id.btnAddEquationItem).performClick();
        factors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(R.id.buttonRun);
        // q > 20 splits the sample where the break date 2000 does
        assertShows("Chow Breakpoint Test (Factor)\nBreakpoint factors : q>20", "F-statistic", "0.7786");
    }

    @Test
    public void waldTestsARestriction() throws Exception {
        regress(R.id.nav_ols);
        shadowOf(menu).clickMenuItem(R.id.action_wald_coef_restrict);
        AlertDialog restrictions = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) restrictions.findViewById(R.id.txtRestrictItem)).setText("x=2");
        restrictions.findViewById(R.id.btnAddRestrictItem).performClick();
        restrictions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // ((1.9600 - 2) / s.e.)^2
        assertShows("Wald Test\nCoefficient restrictions : x=2", "F-statistic", "0.2068");
    }

    // --- unit roots and cointegration ---

    @Test
    public void adfItemTestsTheLevel() throws Exception {
        openItem(R.id.nav_roottest_adf);
        pick(R.id.llVariable, X);
        type(R.id.txtFixedAt, "4");
        click(R.id.buttonRun);
        // t-ratio of rho in d(x) = rho x(-1), the column without deterministic terms
        assertShows("ADF test statistic", "-1.8896");
    }

    @Test
    public void ppItemShowsTheCriticalValues() throws Exception {
        openItem(R.id.nav_roottest_pp);
        pick(R.id.llVariable, X);
        click(R.id.buttonRun);
        // 1% with a constant, T = 39: -3.43035 - 6.5393/39 - 16.786/39^2 - 79.433/39^3
        assertShows("PP test statistic", "-3.6104");
    }

    @Test
    public void engleGrangerAdfItemTestsTheResiduals() throws Exception {
        openItem(R.id.nav_augmented);
        pick(R.id.llDependent, Y);
        pickMany(R.id.llRegressors, X);
        type(R.id.txtFixedAt, "1");
        click(R.id.buttonRun);
        // no lag chosen: t-ratio of rho in d(u) = rho u(-1), u the residual of y on (1, x)
        assertShows("ADF test statistic", "-6.8702");
    }

    @Test
    public void engleGrangerPpItemTestsTheResiduals() throws Exception {
        openItem(R.id.nav_phillips);
        pick(R.id.llDependent, Y);
        pickMany(R.id.llRegressors, X);
        click(R.id.buttonRun);
        // with no lags the PP statistic is the ADF one above
        assertShows("PP test statistic", "-6.8702");
    }

    @Test
    public void cointegrationBreakpointItemFindsTheShift() throws Exception {
        openItem(R.id.nav_cointegration_breakpoint);
        pick(R.id.llDependent, S);
        pickMany(R.id.llRegressors, X);
        type(R.id.txtMaximumLag, "2");
        click(R.id.buttonRun);
        // s shifts after half the sample: the residual of s on (1, shift, x) by lstsq, its
        // t-ratio as above
        assertShows("t-Statistic", "-7.3218", "Break point", "0.5000");
    }

    @Test
    public void rankTestItemFindsOneCointegratingVector() throws Exception {
        endogenous(R.id.nav_ranktest);
        pick(R.id.llDecv, 1);
        click(R.id.buttonRun);
        // Johansen with two lagged differences and a restricted trend, by numpy
        assertShows("Trace statistic", "27.1283", "25.8600");
    }

    // --- VAR and VECM ---

    @Test
    public void varItemEstimatesTheVar() throws Exception {
        openItem(R.id.nav_var);
        pickMany(R.id.llEndogenus, X, Y);
        type(R.id.txtLagLength, "1");
        click(R.id.buttonRun);
        // lstsq of x on (x(-1), y(-1))
        assertShows("Vector Autoregression", "L1_x", "0.8867");
    }

    @Test
    public void grangerItemTestsTheVarCoefficients() throws Exception {
        endogenous(R.id.nav_var_granger);
        click(R.id.buttonRun);
        // Wald of both x lags in y's VAR(2) equation, s^2 on T - k
        assertShows("VAR Granger Causality Test", "x", "2.1637");
    }

    @Test
    public void varLagLengthItemComparesTheLags() throws Exception {
        endogenous(R.id.nav_lag_length_test_var);
        click(R.id.buttonRun);
        // -T/2 (2 (1 + ln 2 pi) + ln det S) of the VAR(1) on the 38 common rows
        assertShows("Lag Length Test", "-112.5545");
    }

    @Test
    public void stabilityItemShowsTheRoots() throws Exception {
        endogenous(R.id.nav_stability_test_var);
        click(R.id.buttonRun);
        // the largest modulus of the companion matrix's eigenvalues
        assertShows("Stability Test", "0.8101");
    }

    @Test
    public void vecmVariableSelectionItemTestsOnJohansen() throws Exception {
        endogenous(R.id.nav_variable_selection_test);
        click(R.id.buttonRun);
        // as the Granger test, with a constant in the equations
        assertShows("Variable Selection Test", "6.2293");
    }

    @Test
    public void vecmLagLengthItemTestsOnJohansen() throws Exception {
        endogenous(R.id.nav_lag_length_test);
        click(R.id.buttonRun);
        // as the VAR lag length, with a constant
        assertShows("VAR specification : Constant", "-104.3792");
    }

    @Test
    public void twoStepItemEstimatesTheLongRunFirst() throws Exception {
        openItem(R.id.nav_two_step);
        pickMany(R.id.llEndogenus, X, Y);
        click(R.id.llLongrun);
        pickMany(R.id.llRegressands, 0);
        click(R.id.buttonRun);
        click(R.id.buttonRun);
        // minus the OLS slope of x on y without a constant
        assertShows("Two-Step VECM (Engle-Granger)", "L1_y", "-0.4429");
    }

    @Test
    public void johansenItemEstimatesTheVecm() throws Exception {
        openItem(R.id.nav_johansen);
        pickMany(R.id.llEndogenus, X, Y);
        type(R.id.txtNvec, "1");
        click(R.id.buttonRun);
        // y is about 1 + 2x, so normalised on x the vector is near (1, -1/2)
        assertShows("Johansen VECM Estimates", "L1_y", "-0.5110");
    }

    // --- threshold and breakpoint VARs ---

    @Test
    public void tvarSelectionItemFindsTheThreshold() throws Exception {
        shiftedVar(R.id.nav_tvar_select);
        click(R.id.buttonRun);
        assertShows("Akaike info criterion", "21.0000");
    }

    @Test
    public void breakpointTestItemFindsTheDate() throws Exception {
        shiftedVar(R.id.nav_breakpoint_test);
        click(R.id.buttonRun);
        assertShows("Akaike info criterion", "2000");
    }

    @Test
    public void tvarEstimationItemSplitsAtTheThreshold() throws Exception {
        shiftedVar(R.id.nav_tvar_estima);
        type(R.id.txtTrin, "20.5");
        click(R.id.buttonRun);
        // lstsq of s on (x(-1), s(-1) if q <= 20.5, s(-1) above): the last coefficient
        assertShows("AboveL1_s", "1.0433");
    }

    @Test
    public void breakpointVarItemSplitsAtTheDate() throws Exception {
        shiftedVar(R.id.nav_breakpoint_var);
        pick(R.id.txtBreakdate, 20);
        click(R.id.buttonRun);
        // 2000 splits where q = 20.5 does
        assertShows("AboveL1_s", "1.0433");
    }

    // --- GARCH, FAVAR, threshold regression, binary choice, panel ---

    @Test
    public void garchItemShowsTheMeanAndVarianceTabs() throws Exception {
        garch("1");
        click(R.id.buttonRun);
        assertShows("Mean", "Variance", "Summary");
        ExpandableListView mean = (ExpandableListView) content().findViewById(R.id.lvExp);
        assertEquals("Coefficient", mean.getExpandableListAdapter().getGroup(0));
        assertEquals("[c, 0.8203]", texts(mean.getExpandableListAdapter().getChildView(0, 0, false, null, mean)).toString());
    }

    @Test
    public void garchRecreatedWhileFittingFitsAgainAndStillSharesAfterwards() throws Exception {
        garch("1");
        runThroughRecreation(0);
        assertShows("Mean", "Variance", "Summary");

        menu = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        Steps.forgetProviderRoots();
        shadowOf(menu).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_SEND, shadowOf(menu).getNextStartedActivity().getAction());
    }

    @Test
    public void garchFitThatFailsShowsItsMessage() throws Exception {
        garch("60");
        click(R.id.buttonRun);
        assertEquals("Error", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
    }

    @Test
    public void favarItemPutsTheFactorIntoTheVar() throws Exception {
        openItem(R.id.nav_favar);
        pickMany(R.id.llEndogenus, X);
        pickMany(R.id.llExogenus, C);
        pickMany(R.id.llFactorVariables, Z);
        type(R.id.txtNumberOfFactor, "1");
        type(R.id.txtLagLength, "1");
        click(R.id.buttonRun);
        // one raw series is its own factor: x on (z(-1), x(-1), c) by lstsq
        assertShows("L1_x", "0.8066");
    }

    @Test
    public void thresholdItemSplitsTheConstant() throws Exception {
        openItem(R.id.nav_threshold_ols);
        pick(R.id.llDependent, S);
        pickMany(R.id.llRegressors, Z);
        pickMany(R.id.llSplitRegressors, C);
        pick(R.id.llThresholdIndicator, Q);
        click(R.id.buttonRun);
        // s = 10 + noise from q = 21 on
        assertShows("Threshold", "20.0000", "UP_c", "10.0727");
    }

    @Test
    public void probitItemFitsAProbit() throws Exception {
        binary(R.id.nav_probit);
        // the restricted model's constant is the normal quantile of 19/40
        assertShows("Probit", "Restr. coefficient", "-0.0627");
    }

    @Test
    public void logitItemFitsALogit() throws Exception {
        binary(R.id.nav_logit);
        // ln(19/21)
        assertShows("Logit", "Restr. coefficient", "-0.1001");
    }

    @Test
    public void panelItemEstimatesFixedEffects() throws Exception {
        StringBuilder csv = new StringBuilder("firm,year,x,y\n");
        Random random = new Random(3);
        for (int f = 0; f < 3; f++) {
            for (int t = 0; t < 10; t++) {
                double x = random.nextGaussian();
                csv.append("f").append(f).append(',').append(2000 + t).append(',').append(x).append(',')
                        .append(5 * f + 2 * x + random.nextGaussian()).append('\n');
            }
        }
        // year as the time series id (after "Undated" and "firm"), firm as the cross-section id
        saveSetup(DataType.Panel, csv.toString(), 2, 0);
        openItem(R.id.nav_panel);
        pick(R.id.llDependent, 1);
        pickMany(R.id.llCommonSlope, 0);
        pick(R.id.llCrossSectionEffect, 1);
        click(R.id.buttonRun);
        // the within (demeaned by firm) slope
        assertShows("Cross-section effect : Fixed, Time series effect : None", "x", "2.1620");
    }

    // --- the screen itself ---

    @Test
    public void homeButtonReturnsToTheDrawersHome() throws Exception {
        regress(R.id.nav_ols);
        menu.findViewById(R.id.action_home).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("[Open the menu to choose an analysis.]", texts(content()).toString());
        assertEquals(View.GONE, menu.findViewById(R.id.action_home).getVisibility());
        DrawerLayout drawer = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(menu.findViewById(R.id.nav_view)));
    }

    @Test
    public void aboutOpensTheAboutDialog() throws Exception {
        saveSetup(DataType.TimeSeries, series(), 1, -1);
        assertTrue(menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_about)));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(texts(about.getWindow().getDecorView()).contains("About"));
    }

    // --- the steps the user takes ---

    /**
     * y = 1 + 2x + e with x a random walk; z noise; q = 1..40; b = 1 when z plus noise is
     * positive; s jumps by 10 from q = 21 on. year (1980..2019) becomes the time series id.
     */
    private static String series() {
        StringBuilder csv = new StringBuilder("year,c,x,y,z,q,b,s\n");
        Random random = new Random(7);
        double x = 0;
        for (int i = 0; i < 40; i++) {
            x += random.nextGaussian();
            double y = 1 + 2 * x + random.nextGaussian(), z = random.nextGaussian();
            csv.append(1980 + i).append(",1,").append(x).append(',').append(y).append(',').append(z).append(',')
                    .append(i + 1).append(',').append(z + random.nextGaussian() > 0 ? 1 : 0).append(',')
                    .append((i >= 20 ? 10 : 0) + random.nextGaussian()).append('\n');
        }
        return csv.toString();
    }

    /**
     * Imports the CSV through the hub, picks the data type, names the sheet, picks the id columns
     * (row positions in their pickers, -1 for none) and taps OK: the user stays on the drawer.
     */
    private void saveSetup(DataType type, String csv, int timeSeriesColumn, int crossSectionColumn) throws Exception {
        File file = new File(app.getFilesDir(), "data.csv");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(csv);
        }
        ActivityProjectSheets hub = Robolectric.buildActivity(ActivityProjectSheets.class).setup().get();
        shadowOf(hub).clickMenuItem(R.id.action_import);
        Intent picker = shadowOf(hub).getNextStartedActivityForResult().intent;
        shadowOf(hub).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        controller = Robolectric.buildActivity(ActivityMainMenu.class, shadowOf(hub).getNextStartedActivity()).setup();
        menu = controller.get();
        shadowOf(getMainLooper()).idle();
        Steps.pickRow(type.ordinal());
        AlertDialog setup = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) setup.findViewById(R.id.txtProjectSheet)).setText("Data");
        if (timeSeriesColumn >= 0) {
            pickIn(setup, R.id.llTimeSeriesColumn, timeSeriesColumn);
        }
        if (crossSectionColumn >= 0) {
            pickIn(setup, R.id.llCrossSectionColumn, crossSectionColumn);
        }
        setup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the drawer item, which must be shown for the data type. */
    private void openItem(int id) throws Exception {
        if (menu == null) {
            saveSetup(DataType.TimeSeries, series(), 1, -1);
        }
        MenuItem item = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(id);
        assertTrue(item.isVisible());
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(getMainLooper()).idle();
    }

    /** y on (c, x) with the item's form, run. */
    private void regress(int id) throws Exception {
        openItem(id);
        pick(R.id.llDependent, Y);
        pickMany(R.id.llRegressors, C, X);
        click(R.id.buttonRun);
    }

    /** y on (c, x) with instruments (c, q), run; instruments first: the explanatory list is built from the rows when y is picked. */
    private void iv() throws Exception {
        openItem(R.id.nav_ivls);
        pickMany(R.id.llInstrument, C, Q);
        pick(R.id.llDependent, Y);
        pickMany(R.id.llRegressors, C, X);
        click(R.id.buttonRun);
    }

    /** The same weighted by q. */
    private void weightedIv() throws Exception {
        openItem(R.id.nav_w2sls);
        pick(R.id.llDependent, Y);
        pickMany(R.id.llRegressors, C, X);
        pickMany(R.id.llInstrument, C, Q);
        weight("q");
        click(R.id.buttonRun);
    }

    /** Run; the first tasks that it starts finish, then the screen is recreated before the rest may. */
    private void runThroughRecreation(int finishing) {
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        click(R.id.buttonRun);
        for (int i = 0; i < finishing; i++) {
            tasks.remove(0).run();
            shadowOf(getMainLooper()).idle();
        }
        menu = controller.recreate().get();
        while (!tasks.isEmpty()) tasks.remove(0).run();
        shadowOf(getMainLooper()).idle();
    }

    /** y on c with the GARCH form, GARCH order 1 and the given ARCH order. */
    private void garch(String arch) throws Exception {
        openItem(R.id.nav_garch);
        pick(R.id.llDependent, Y);
        pickMany(R.id.llRegressors, C);
        type(R.id.txtARCH, arch);
        type(R.id.txtGARCH, "1");
        type(R.id.txtBackCasting, "0.7");
        type(R.id.txtMaxIteration, "100");
    }

    /** The VAR-family forms: x and y endogenous, lag 2, constant in the VAR. */
    private void endogenous(int id) throws Exception {
        openItem(id);
        pickMany(R.id.llEndogenus, X, Y);
        type(R.id.txtLag, "2");
        pick(R.id.llDevar, 1);
    }

    /** s with and x without the threshold effect, q the threshold variable. */
    private void shiftedVar(int id) throws Exception {
        openItem(id);
        pickMany(R.id.llEndogenusWithEffect, S);
        pickMany(R.id.llEndogenusWithoutEffect, X);
        pick(R.id.llThresholdVariable, Q);
    }

    /** b on (c, z). */
    private void binary(int id) throws Exception {
        openItem(id);
        pick(R.id.llDependent, B);
        pickMany(R.id.llRegressors, C, Z);
        type(R.id.txtMaxIteration, "100");
        click(R.id.buttonRun);
    }

    /** Types the weight formula with the calculator's variable button. */
    private void weight(String variable) {
        click(R.id.llWeight);
        AlertDialog calculator = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tap(calculator.getWindow().getDecorView(), variable));
        Steps.ok(calculator);
    }

    private View content() {
        return menu.findViewById(R.id.content_main);
    }

    private void click(int id) {
        Steps.click(content(), id);
    }

    private void type(int id, String text) {
        Steps.type(content(), id, text);
    }

    /** Taps a row of the single-choice dialog that the row with this id opens. */
    private void pick(int id, int position) {
        Steps.pick(content(), id, position);
    }

    private void pickIn(AlertDialog dialog, int id, int position) {
        dialog.findViewById(id).performClick();
        Steps.idle();
        Steps.pickRow(position);
    }

    /** Ticks rows of the multiple-choice dialog that the row with this id opens, then OK. */
    private void pickMany(int id, int... positions) {
        Steps.pickMany(content(), id, positions);
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Each text is a cell of the result or a part of its multi-line header. */
    private void assertShows(String... texts) {
        List<String> shown = texts(content());
        for (String text : texts) {
            assertTrue(text + " in " + String.join(" | ", shown).replace("\n", " / "), shown.contains(text) || shown.stream().anyMatch(s -> s.contains("\n") && s.contains(text)));
        }
    }

    /** The number in the cell after the first cell that reads label. */
    private double value(String label) {
        List<String> shown = texts(content());
        assertTrue(label + " in " + shown, shown.contains(label));
        return Double.parseDouble(shown.get(shown.indexOf(label) + 1));
    }

    private String shown() {
        return String.join(" | ", texts(content()));
    }
}
