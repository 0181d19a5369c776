/*
 * Drives a regression result screen end to end under Robolectric: each test saves a two-variable
 * sheet, runs OLS on it through ActivityMainModule, then uses the toolbar's Save and Share and the
 * SPOOLS row menu of ActivityProjectSheetDetails. Outcomes are checked three ways: the rows a
 * freshly built details screen draws, the sheet FileCreator restores from storage, and the .xls
 * file a share intent points to, read back with POI. The field result holds the latest result
 * activity and is set by runOls, so save, click and toolbarTitles must come after it. Async tasks
 * run inline, and FileProvider's root cache is cleared around each test.
 */
package com.example.benny.ireg;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.Spool;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.polidea.view.ZoomView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.example.benny.ireg.Steps.find;
import static com.example.benny.ireg.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The actions of a result screen: save as estimation, spools (new, append, open, rename, delete), share as .xls. */
@RunWith(RobolectricTestRunner.class)
public class ResultActionsTest {

    /**
     * The application that FileCreator writes to and restores from, and whose cache directory
     * holds the shared workbooks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The sheet as saved in setUp and then reshaped; the intents carry it, and restoreProjectSheet
     * looks it up.
     */
    private IRFile sheet;
    /**
     * The result activity of the latest runOls call; null until then.
     */
    private ActivityMainModule result;

    /**
     * Runs before and after every test, because FileProvider otherwise keeps roots resolved under
     * an earlier test's sandbox directories.
     */
    @Before
    @After
    public void forgetProviderRoots() throws Exception {
        Steps.forgetProviderRoots();
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs every AsyncTask on the calling thread, so work the app hands to one is done before
        // the next step looks at its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sheet = new IRFile();
        sheet.setName("Wages");
        sheet.setDataType(DataType.CrossSection);
        // y = 1 + 2x + a small wobble
        double[] y = new double[20], x = new double[20];
        for (int i = 0; i < 20; i++) {
            x[i] = i;
            // The wobble (i % 3 - 1) * 0.5 cycles through -0.5, 0 and 0.5: i=0 gives 0.5, i=1
            // gives 3, i=2 gives 5.5, so the fit is near, but not exactly, slope 2 and intercept
            // 1.
            y[i] = 1 + 2 * i + (i % 3 - 1) * 0.5;
        }
        Dictionary<String, double[]> data = new Dictionary<>();
        data.put("y", y);
        data.put("x", x);
        sheet.setVariables(data);
        // Saves the sheet, then keeps the reshaped copy that the activities receive as the
        // projectSheet extra.
        FileCreator.createFile(app, sheet);
        sheet = FileCreator.reshapProjectSheet(sheet);
    }

    @Test
    public void savedEstimationIsListedWhenTheUserComesBack() {
        assertEquals(Arrays.asList("Wage equation"), saveEstimationFrom(sheet));
        assertEquals("Estimation saved.", toast());
    }

    @Test
    public void savedEstimationOfAnExampleIsListedWhenTheUserComesBack() {
        ActivityProjectSheets hub = Robolectric.buildActivity(ActivityProjectSheets.class).setup().get();
        // Lets the examples fragment load its list before the adapter is read.
        shadowOf(getMainLooper()).idle();
        ListView examples = (ListView) hub.examplesFragment.getView().findViewById(R.id.list);
        // Clicks each row whose KEY_TITLE is mroz_iv; the hub answers by starting an activity
        // whose projectSheet extra is that example, read on the next line.
        for (int i = 0; i < examples.getAdapter().getCount(); i++)
            if ("mroz_iv".equals(((Map<?, ?>) examples.getAdapter().getItem(i)).get(Constant.KEY_TITLE)))
                examples.performItemClick(null, i, i);
        IRFile example = (IRFile) shadowOf(hub).getNextStartedActivity().getSerializableExtra("projectSheet");
        assertEquals(Arrays.asList("Wage equation"), saveEstimationFrom(example));
    }

    @Test
    public void newSpoolIsListedInTheSpoolsTab() {
        runOls();
        // Save to spool opens the name dialog that type fills.
        save(1);
        type("Tables");
        assertEquals("Spool saved.", toast());
        // details() builds a new details screen from the stored sheet, so the title comes from
        // what was saved; tab 2 is SPOOLS.
        assertEquals(Arrays.asList("Tables"), Steps.tabTitles(details(), 2));
    }

    @Test
    public void appendAddsTheResultToTheChosenSpool() throws Exception {
        runOls();
        save(1);
        type("Tables");
        save(1);
        // The second save's dialog offers append at row 1, and the next dialog lists the existing
        // spools.
        Steps.pickRow(1); // append
        Steps.pickRow(0); // the spool "Tables"
        List<Spool> spools = FileCreator.restoreProjectSheet(app, sheet).getSpools();
        assertEquals(1, spools.size());
        // Two outputs, the first save's and the appended one, all in the single spool; append must
        // not create a second spool.
        assertEquals(2, spools.get(0).getOutput().size());
    }

    @Test
    public void openedSpoolShowsItsTableZoomableAndSharesIt() throws Exception {
        runOls();
        // The slope as the result screen shows it, rounded, taken before the screen is left.
        String coefficient = coefficient(texts(result.findViewById(R.id.content_main)));
        save(1);
        type("Tables");
        AppCompatActivity details = details();
        // Clicking the spool row starts the spool detail screen, and its intent is replayed here
        // to build that activity.
        row(details).performClick();
        AppCompatActivity spool = Robolectric.buildActivity(ActivitySpoolDetail.class, shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("Tables", spool.getSupportActionBar().getTitle());
        // The first ZoomView in the container must show the same coefficient text.
        View zoom = find(spool.findViewById(R.id.main_container), ZoomView.class);
        assertTrue(texts(zoom).contains(coefficient));

        shadowOf(spool).clickMenuItem(R.id.action_share);
        assertSharedWorkbookHolds(shadowOf(spool).getNextStartedActivity(), coefficient);
    }

    @Test
    public void renamedSpoolKeepsItsNewName() throws Exception {
        runOls();
        save(1);
        type("Tables");
        AppCompatActivity details = details();
        rowMenu(details, R.id.action_rename);
        type("Wage tables");
        assertEquals(Arrays.asList("Wage tables"), Steps.tabTitles(details, 2));
        assertEquals("Wage tables", FileCreator.restoreProjectSheet(app, sheet).getSpools().get(0).getName());
    }

    @Test
    public void deletedSpoolLeavesTheSheet() throws Exception {
        runOls();
        save(1);
        type("Tables");
        AppCompatActivity details = details();
        rowMenu(details, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.emptyList(), Steps.tabTitles(details, 2));
        assertEquals(0, FileCreator.restoreProjectSheet(app, sheet).getSpools().size());
    }

    @Test
    public void sharedResultIsAWorkbookWithTheTable() throws Exception {
        runOls();
        String coefficient = coefficient(texts(result.findViewById(R.id.content_main)));
        // the activity's Save and Share, each once (not again from the result's own menu)
        List<String> titles = toolbarTitles();
        // Collapsing duplicates in order leaves the list unchanged only if no title repeats: Save,
        // Share, Save would shrink to Save, Share and fail.
        assertEquals(new ArrayList<>(new LinkedHashSet<>(titles)), titles);
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Save", "Share")));
        shadowOf(result).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The receiver must be granted read access to the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertSharedWorkbookHolds(share, coefficient);
    }

    @Test
    public void sharedSpoolHoldsItsTables() throws Exception {
        runOls();
        String coefficient = coefficient(texts(result.findViewById(R.id.content_main)));
        save(1);
        type("Tables");
        AppCompatActivity details = details();
        rowMenu(details, R.id.action_share);
        assertSharedWorkbookHolds(shadowOf(details).getNextStartedActivity(), coefficient);
    }

    @Test
    public void blankSpoolNameSavesNothing() throws Exception {
        runOls();
        save(1);
        type(" ");
        // A blank name saves no spool, so the restored sheet has no spool list at all, not an
        // empty one.
        assertNull(FileCreator.restoreProjectSheet(app, sheet).getSpools());
    }

    // --- the steps the user takes ---

    /** With the sheet open, runs OLS, saves it as an estimation and comes back: the ESTIMATIONS rows. */
    private List<String> saveEstimationFrom(IRFile opened) {
        // The details screen is built and then paused, as if the user had left it for the result
        // screen.
        ActivityController<ActivityProjectSheetDetails> details = Robolectric.buildActivity(ActivityProjectSheetDetails.class,
                new Intent().putExtra("projectSheet", opened)).setup();
        shadowOf(getMainLooper()).idle();
        details.pause();
        runOls(opened);
        save(0);
        type("Wage equation");
        // Resuming stands for coming back; the ESTIMATIONS titles are read after that.
        details.resume();
        shadowOf(getMainLooper()).idle();
        return Steps.tabTitles(details.get(), 0);
    }

    private void runOls() {
        runOls(sheet);
    }

    /** ESTIMATIONS "+" would start this: OLS of the first variable on the second, run, so the result screen shows. */
    private void runOls(IRFile opened) {
        // The extras this screen is started with: the sheet, a base model id of 0 and the form tag
        // ols.
        Intent intent = new Intent(app, ActivityMainModule.class)
                .putExtra("projectSheet", opened)
                .putExtra("baseModelId", 0L)
                .putExtra("currentTag", "ols");
        result = Robolectric.buildActivity(ActivityMainModule.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // Picks the first row of the dependent dialog, ticks the first row of the regressors
        // dialog and confirms it, then runs; each click idles the looper.
        click(R.id.llDependent);
        Steps.pickRow(0);
        click(R.id.llRegressors);
        Steps.tick(0);
        click(R.id.buttonRun);
    }

    private void click(int id) {
        Steps.click(result.findViewById(R.id.content_main), id);
    }

    /** Toolbar save, then "Save estimation" (0) or "Save to spool" (1). */
    private void save(int action) {
        shadowOf(result).clickMenuItem(R.id.action_save);
        shadowOf(getMainLooper()).idle();
        // Row 0 or row 1 of the dialog that the save item opens.
        Steps.pickRow(action);
    }

    /** The titles of the toolbar's visible items, icons and overflow. */
    private List<String> toolbarTitles() {
        shadowOf(getMainLooper()).idle();
        // The toolbar's menu holds both its icon items and its overflow items.
        Menu menu = ((Toolbar) result.findViewById(R.id.toolbar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /** Types into the latest name dialog and taps OK. */
    private void type(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txtValue)).setText(text);
        Steps.ok(dialog);
    }

    private AppCompatActivity details() {
        AppCompatActivity details = Robolectric.buildActivity(ActivityProjectSheetDetails.class,
                new Intent().putExtra("projectSheet", sheet)).setup().get();
        shadowOf(getMainLooper()).idle();
        return details;
    }

    /** The first row of the SPOOLS tab, as its list draws it. */
    private static View row(AppCompatActivity details) {
        ((TabLayout) details.findViewById(R.id.tablayout)).getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        // The fragments are taken in the order the fragment manager keeps them; index 2 must be
        // the SPOOLS page.
        ListView list = (ListView) details.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.list);
        // The first child the list has laid out; null if it drew no rows.
        return list.getChildAt(0);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastMessage)).getText().toString();
    }

    /** Opens the first spool row's menu and picks an item. */
    private void rowMenu(AppCompatActivity details, int item) {
        row(details).findViewById(R.id.btnMenu).performClick();
        shadowOf(getMainLooper()).idle();
        // The row menu shows as a PopupWindow whose list items are MenuItems; each one whose id
        // matches is clicked.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item)
                list.performItemClick(null, i, i);
        shadowOf(getMainLooper()).idle();
    }

    /** The slope's coefficient: the text after "x" in its row (the workbook holds it unrounded). */
    private static String coefficient(List<String> texts) {
        // The text right after the one that reads x, in view or cell order.
        return texts.get(texts.indexOf("x") + 1);
    }

    /** The shared workbook holds the shown coefficient, unrounded, after "x". */
    private void assertSharedWorkbookHolds(Intent share, String coefficient) throws Exception {
        // The workbook's unrounded value, formatted to four decimals, must equal the shown text:
        // 2.01234 formats as 2.0123.
        assertEquals(coefficient, String.format("%.4f", Double.parseDouble(coefficient(cells(share)))));
    }

    /** Every cell text of the workbook the share intent hands over: the provider names it, POI reads the file. */
    private List<String> cells(Intent share) throws Exception {
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must come from the app's FileProvider authority.
        assertEquals("com.example.benny.ireg.fileprovider", uri.getAuthority());
        String name;
        // The provider reports the file's display name, and the file is then read from the cache
        // directory under that name.
        try (Cursor file = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            name = file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
        List<String> cells = new ArrayList<>();
        try (InputStream in = new FileInputStream(new File(app.getCacheDir(), name))) {
            // Reads every row and cell of the first sheet; each cell must be a text cell, since
            // POI's getStringCellValue throws on numeric ones.
            for (Row row : new HSSFWorkbook(in).getSheetAt(0))
                for (Cell cell : row)
                    cells.add(cell.getStringCellValue());
        }
        return cells;
    }
}
