/*
 * Robolectric tests that drive the project-sheet hub as a user would: launching from the splash
 * screen, importing CSV and XLS files through the system picker, opening bundled examples, opening
 * a saved sheet's detail tabs, and sharing or deleting a sheet from a row's popup menu. Several
 * tests first store a sheet through saveSheet, which writes the file with FileCreator and then
 * registers it in DatabaseHandler, so the hub lists it when it loads. Rows are read back through
 * texts, which asks each list's adapter for its views. Before assertions, the tests idle the main
 * looper so that posted UI work has run.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListView;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.DatabaseHandler;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.ExcelFile;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.Spool;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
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
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hub: launch, import, examples, open a sheet, its variables, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class ProjectSheetsTest {

    /**
     * Application context shared by the helpers; the files directory holds the input files and
     * FileCreator.getProjectFolder resolves the folder where sheets are stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so that any code reading the external storage state sees it as
     * mounted.
     */
    @Before
    public void storageIsMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void launchShowsTheHubWithTheSavedSheets() throws Exception {
        // The sheet is stored before the hub starts, so the hub's first load already includes it.
        saveSheet("Sales", DataType.TimeSeries);
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash screen only starts an intent, which is captured here and used to build the
        // hub, so the hub receives the same extras it would get in the app.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityProjectSheets.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityProjectSheets hub = Robolectric.buildActivity(ActivityProjectSheets.class, next).setup().get();
        // Runs the tasks posted to the main looper so the sheet list is filled before it is read.
        shadowOf(getMainLooper()).idle();
        TabLayout tabs = (TabLayout) hub.findViewById(R.id.tablayout);
        assertEquals("PROJECT SHEETS", tabs.getTabAt(0).getText().toString());
        assertEquals("EXAMPLES", tabs.getTabAt(1).getText().toString());
        // txtTitle shows the sheet name and txtInfo the data type's name, here TimeSeries.
        assertEquals(Arrays.asList("Sales"), texts(sheetList(hub), R.id.txtTitle));
        assertEquals(Arrays.asList("TimeSeries"), texts(sheetList(hub), R.id.txtInfo));
    }

    @Test
    public void csvImportThroughTheSetupDialogSavesASheetThatIsListed() throws Exception {
        // A header of two columns over three data rows; educ is expected back as 12, 14, 16.
        File csv = write("wages.csv", "wage,educ\n1.5,12\n2.5,14\n3,16\n");
        ActivityController<ActivityProjectSheets> controller = Robolectric.buildActivity(ActivityProjectSheets.class).setup();
        ActivityProjectSheets hub = controller.get();
        // Import opens the system picker for a result, and the request code lets the hub's result
        // handler tell this flow from the example flow.
        shadowOf(hub).clickMenuItem(R.id.action_import);
        ShadowActivity.IntentForResult picker = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(Constant.REQUEST_OPEN_FILE, picker.requestCode);

        // The picker's answer is fed back as if the user had chosen the file, with a file URI as
        // its data.
        shadowOf(hub).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        Steps.setUpSheet(shadowOf(hub).getNextStartedActivity(), DataType.CrossSection, "Wages");

        // The pause and resume cycle mimics returning to the hub after setup, which is when the
        // list is expected to show the new sheet.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Wages"), texts(sheetList(hub), R.id.txtTitle));
        IRFile saved = FileCreator.getProjectSheet(app, new File(FileCreator.getProjectFolder(app), "Wages.iman"));
        assertArrayEquals(new double[]{12, 14, 16}, saved.getVariables().get("educ"), 0);
        // The three cross-section rows get IDs "1", "2", "3", counted from one, and are stored as
        // the sheet's time-series IDs.
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(saved.getTimeSeriesID()));
    }

    @Test
    public void xlsImportSplitsNumericAndTextColumns() throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        Sheet sheet = book.createSheet("data");
        // One header row and two data rows; region holds text and gdp holds numbers.
        Object[][] cells = {{"region", "gdp"}, {"north", 1.5}, {"south", 2.0}};
        for (int i = 0; i < cells.length; i++) {
            Row row = sheet.createRow(i);
            for (int j = 0; j < 2; j++) {
                if (cells[i][j] instanceof String) row.createCell(j).setCellValue((String) cells[i][j]);
                else row.createCell(j).setCellValue((Double) cells[i][j]);
            }
        }
        // Written to the app's files directory so that a file URI can point at it.
        File xls = new File(app.getFilesDir(), "gdp.xls");
        try (FileOutputStream out = new FileOutputStream(xls)) {
            book.write(out);
        }

        ActivityProjectSheets hub = Robolectric.buildActivity(ActivityProjectSheets.class).setup().get();
        shadowOf(hub).clickMenuItem(R.id.action_import);
        ShadowActivity.IntentForResult picker = shadowOf(hub).getNextStartedActivityForResult();
        shadowOf(hub).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xls)));

        // The import result starts ActivityMainMenu, and its extras are read here without running
        // that screen.
        Intent mainMenu = shadowOf(hub).getNextStartedActivity();
        assertEquals(ActivityMainMenu.class.getName(), mainMenu.getComponent().getClassName());
        Dictionary<String, double[]> dataSource = (Dictionary<String, double[]>) mainMenu.getSerializableExtra("dataSource");
        Dictionary<String, String[]> dataString = (Dictionary<String, String[]>) mainMenu.getSerializableExtra("dataString");
        // Only the numeric column reaches dataSource, followed by a CONSTANT key; the text column
        // region is left out.
        assertEquals(Arrays.asList("gdp", "CONSTANT"), dataSource.keySet());
        assertArrayEquals(new double[]{1.5, 2.0}, dataSource.get("gdp"), 0);
        // dataString keeps both headers in file order; only the text column's values are compared.
        assertEquals(Arrays.asList("region", "gdp"), dataString.keySet());
        assertArrayEquals(new String[]{"north", "south"}, dataString.get("region"));
    }

    @Test
    public void csvExampleListsTheCsvAssetsAndImportsTheChosenOne() throws Exception {
        ActivityProjectSheets hub = Robolectric.buildActivity(ActivityProjectSheets.class).setup().get();
        shadowOf(hub).clickMenuItem(R.id.action_csv_example);
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(ActivityCSVExamples.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Constant.REQUEST_CSV_EXAMPLE, started.requestCode);
        // The expected names come from the assets themselves: every root asset whose name ends in
        // .csv in any case, in the order AssetManager lists them.
        List<String> csvAssets = new ArrayList<>();
        for (String asset : app.getAssets().list(""))
            if (asset.toLowerCase().endsWith(".csv")) csvAssets.add(asset);
        List<String> names = new ArrayList<>();
        for (ExcelFile file : (List<ExcelFile>) started.intent.getSerializableExtra("excelFiles"))
            names.add(file.getName());
        assertEquals(csvAssets, names);

        // The list screen draws every name and returns the tapped position.
        Activity examples = Robolectric.buildActivity(ActivityCSVExamples.class, started.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ExpandableListView list = (ExpandableListView) examples.findViewById(R.id.list);
        List<String> drawn = new ArrayList<>();
        for (View row : Steps.drawnRows(list))
            drawn.addAll(Steps.texts(row));
        // The first drawn text comes before the names and is not compared; the rest must match the
        // names in order.
        assertEquals(names, drawn.subList(1, drawn.size()));
        // The last visible row is tapped, so the returned position is names.size() - 1; with three
        // CSV assets that would be 2.
        View last = list.getChildAt(list.getChildCount() - 1);
        list.performItemClick(last, list.getPositionForView(last), 0);
        assertEquals(names.size() - 1, shadowOf(examples).getResultIntent().getIntExtra("position", -1));
        // The examples screen's result intent goes back to the hub as its activity result, and the
        // hub then starts ActivityMainMenu with the chosen file's text data.
        shadowOf(hub).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(examples).getResultIntent());
        Intent mainMenu = shadowOf(hub).getNextStartedActivity();
        assertEquals(ActivityMainMenu.class.getName(), mainMenu.getComponent().getClassName());
        assertTrue(((Dictionary<?, ?>) mainMenu.getSerializableExtra("dataString")).size() > 0);
    }

    @Test
    public void actionViewFileIsCopiedAndListedOrImported() throws Exception {
        // a sheet as ShareContent sends it: the serialized IRFile
        File received = new File(app.getFilesDir(), "Shared.iman");
        // The file is named after the sheet, and the test expects that same name in the project
        // folder after launch.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(received))) {
            out.writeObject(sheet("Shared", DataType.Panel));
        }

        // A launch with a .iman file URI should copy the file into the project folder and list it,
        // while a .csv URI should lead on to ActivityMainMenu.
        ActivityProjectSheets hub = Steps.launch(Uri.fromFile(received));
        assertEquals(Arrays.asList("Shared"), texts(sheetList(hub), R.id.txtTitle));
        assertTrue(new File(FileCreator.getProjectFolder(app), "Shared.iman").exists());

        ActivityProjectSheets hub2 = Steps.launch(Uri.fromFile(write("x.csv", "a\n1\n")));
        assertEquals(ActivityMainMenu.class.getName(), shadowOf(hub2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingASheetOrAnExampleShowsItsNameAndTabs() throws Exception {
        saveSheet("Sales", DataType.TimeSeries);
        ActivityProjectSheets hub = Robolectric.buildActivity(ActivityProjectSheets.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView sheets = sheetList(hub);
        // A click by position with no row view is enough to open the sheet.
        sheets.performItemClick(null, 0, 0);
        AppCompatActivity details = openDetails(shadowOf(hub).getNextStartedActivity());
        assertEquals("Sales", details.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) details.findViewById(R.id.tablayout);
        // Tab 1 is Variables; the next test reads estimations from tab 0 and spools from tab 2.
        assertEquals("Variables", tabs.getTabAt(1).getText().toString());

        // Every bundled example opens under its own name.
        ListView examples = (ListView) hub.examplesFragment.getView().findViewById(R.id.list);
        // Titles come from the adapter so each row can be matched with the title of the screen it
        // opens.
        List<String> names = texts(examples, R.id.txtTitle);
        for (int i = 0; i < names.size(); i++) {
            examples.performItemClick(null, i, i);
            AppCompatActivity example = openDetails(shadowOf(hub).getNextStartedActivity());
            assertEquals(names.get(i), example.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void estimationsAndSpoolsTabsDrawEveryRow() throws Exception {
        IRFile sheet = sheet("Sales", DataType.TimeSeries);
        List<BaseModel> models = new ArrayList<>();
        List<Spool> spools = new ArrayList<>();
        // Three estimations and three spools, numbered 1 to 3, so the order of the drawn rows can
        // be checked.
        for (int i = 1; i <= 3; i++) {
            models.add(new BaseModel("Estimation " + i, "ols", 0));
            spools.add(new Spool("Spool " + i));
        }
        sheet.setModules(models);
        sheet.setSpools(spools);
        // Stored only after the models and spools are attached, so that the saved file carries
        // them.
        new DatabaseHandler(app).addProjectSheet(FileCreator.createFile(app, sheet));
        ActivityProjectSheets hub = Steps.launch(null);
        // Here a row view that was really drawn is passed to the click, not a null view.
        View row = Steps.drawnRows(sheetList(hub)).get(0);
        sheetList(hub).performItemClick(row, 0, 0);
        AppCompatActivity details = openDetails(shadowOf(hub).getNextStartedActivity());
        assertEquals(Arrays.asList("Estimation 1", "Estimation 2", "Estimation 3"), Steps.tabTitles(details, 0));
        assertEquals(Arrays.asList("Spool 1", "Spool 2", "Spool 3"), Steps.tabTitles(details, 2));
    }

    @Test
    public void variablesTabListsTheVariablesAndATapShowsTheSeriesChart() throws Exception {
        IRFile sheet = saveSheet("Sales", DataType.TimeSeries);
        // The details screen is opened directly, with the sheet passed through
        // FileCreator.reshapProjectSheet under the projectSheet extra, without going through the
        // hub.
        AppCompatActivity details = openDetails(new Intent().putExtra("projectSheet", FileCreator.reshapProjectSheet(sheet)));
        ((TabLayout) details.findViewById(R.id.tablayout)).getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        // The fragment at index 1 is expected to be the one behind the Variables tab.
        Fragment variables = details.getSupportFragmentManager().getFragments().get(1);
        assertTrue(variables instanceof ViewVariablesFragment);
        ListView list = (ListView) variables.getView().findViewById(R.id.list);
        // Variables are listed in insertion order; each holds three values, hence "3
        // observations".
        assertEquals(Arrays.asList("price", "qty"), texts(list, R.id.txtTitle));
        assertEquals(Arrays.asList("3 observations", "3 observations"), texts(list, R.id.txtInfo));

        // Position 1 is qty, whose values are 10, 30, 20.
        list.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        Fragment graph = details.getSupportFragmentManager().findFragmentByTag(Constant.TAG_GRAPH);
        Series series = ((GraphView) graph.getView().findViewById(R.id.graph)).getSeries().get(0);
        // The highest Y is qty's largest value, 30, and the highest X is 3, so the x axis counts
        // observations from 1 to 3 rather than from 0.
        assertEquals(30, series.getHighestValueY(), 0);
        assertEquals(3, series.getHighestValueX(), 0);
    }

    @Test
    public void rowMenuSharesAndDeletesASheet() throws Exception {
        saveSheet("Sales", DataType.TimeSeries);
        ActivityProjectSheets hub = Robolectric.buildActivity(ActivityProjectSheets.class).setup().get();
        shadowOf(getMainLooper()).idle();

        // The long press opens the row's popup menu, in which rename is expected to be hidden.
        PopupMenu menu = longPressFirstRow(hub);
        assertFalse(menu.getMenu().findItem(R.id.action_rename).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_share));
        Intent share = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing goes through the app's FileProvider authority, so the receiving app reads the
        // file through a content URI.
        assertEquals("com.example.benny.ireg.fileprovider", uri.getAuthority());
        // Querying the content URI checks that it resolves to a real file: its display name is the
        // sheet name plus .iman and its size is above zero.
        try (Cursor file = hub.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("Sales.iman", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }

        menu = longPressFirstRow(hub);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete));
        // Delete takes effect only after the positive button of the confirmation dialog is
        // pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Deleting removes all three records of the sheet: the list row, the .iman file and the
        // database entry.
        assertEquals(0, sheetList(hub).getAdapter().getCount());
        assertFalse(new File(FileCreator.getProjectFolder(app), "Sales.iman").exists());
        assertTrue(new DatabaseHandler(app).getProjectSheetNames().isEmpty());
    }

    @Test
    public void setupWithAnEmptyNameSaysCheckInputAndSavesNothing() throws Exception {
        Dictionary<String, double[]> dataSource = new Dictionary<>();
        dataSource.put("y", new double[]{1, 2});
        Intent intent = new Intent(app, ActivityMainMenu.class)
                .putExtra("dataSource", dataSource).putExtra("dataString", new Dictionary<String, String[]>());
        // A name of a single space counts as empty, so setup must refuse it.
        Steps.setUpSheet(intent, DataType.CrossSection, " ");

        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please check your input details.", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertTrue(new DatabaseHandler(app).getProjectSheetNames().isEmpty());
        // The project folder stays empty as well, so a refused name leaves no file behind.
        assertEquals(0, FileCreator.getProjectFolder(app).list().length);
    }

    @Test
    public void setupStaysOpenAfterAnEmptyNameSoTheSheetCanStillBeSaved() throws Exception {
        Dictionary<String, double[]> dataSource = new Dictionary<>();
        dataSource.put("y", new double[]{1, 2});
        // Here ActivityMainMenu itself is launched with a dataType extra, and its setup dialog is
        // driven directly.
        Robolectric.buildActivity(ActivityMainMenu.class, new Intent(app, ActivityMainMenu.class).putExtra("dataSource", dataSource)
                .putExtra("dataString", new Dictionary<String, String[]>()).putExtra("dataType", DataType.CrossSection)).setup();
        Steps.idle();
        AlertDialog setup = Steps.dialog();
        // The first OK comes before any name is filled in and must keep the dialog open.
        Steps.ok(setup);
        assertTrue(setup.isShowing());
        ((TextView) setup.findViewById(R.id.txtProjectSheet)).setText("Data");
        Steps.ok(setup);
        assertFalse(setup.isShowing());
        // Exactly one sheet is stored, so the refused first attempt saved nothing.
        assertEquals(1, new DatabaseHandler(app).getProjectSheetNames().size());
    }

    @Test
    public void csvWithBlankLinesReadsTheirNeighbours() throws Exception {
        // The blank line between rows and the one at the end are skipped, so the header plus two
        // data rows gives three rows.
        List rows = new FileCreator(new java.io.ByteArrayInputStream("a,b\n1,2\n\n3,4\n\n".getBytes())).read(null);
        assertEquals(3, rows.size());
    }

    // --- the steps the user takes, shared by the tests above ---

    /** Saves a sheet with price and qty the way ActivityMainMenu does: the file, then the row. */
    private IRFile saveSheet(String name, DataType type) throws Exception {
        IRFile sheet = sheet(name, type);
        // The file is written first because addProjectSheet takes what createFile returns.
        new DatabaseHandler(app).addProjectSheet(FileCreator.createFile(app, sheet));
        return sheet;
    }

    /**
     * Builds a sheet that is not yet stored, with price 1, 2, 3 and qty 10, 30, 20; tests rely on
     * qty's maximum of 30 and on three observations per variable.
     */
    private static IRFile sheet(String name, DataType type) {
        IRFile sheet = new IRFile();
        sheet.setName(name);
        sheet.setDataType(type);
        sheet.setCreatedDate(System.currentTimeMillis());
        Dictionary<String, double[]> variables = new Dictionary<>();
        variables.put("price", new double[]{1, 2, 3});
        variables.put("qty", new double[]{10, 30, 20});
        sheet.setVariables(variables);
        return sheet;
    }

    private AppCompatActivity openDetails(Intent intent) {
        AppCompatActivity details = Robolectric.buildActivity(ActivityProjectSheetDetails.class, intent).setup().get();
        // Idling lets the details screen finish building its tabs and fragments before callers
        // query them.
        shadowOf(getMainLooper()).idle();
        return details;
    }

    private PopupMenu longPressFirstRow(ActivityProjectSheets hub) {
        ListView list = sheetList(hub);
        // The long click must be handled, or getLatestPopupMenu could return a popup from an
        // earlier press.
        assertTrue(list.getChildAt(0).performLongClick());
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static ListView sheetList(ActivityProjectSheets hub) {
        // sheetsFragment is read as a field of the hub and must already have a view, which the
        // activity's setup provides.
        return (ListView) hub.sheetsFragment.getView().findViewById(R.id.list);
    }

    /** The text of one view of every row, as the list shows it. */
    private static List<String> texts(ListView list, int id) {
        Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Asking the adapter for each view also covers rows the ListView has not laid out as
            // children.
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private File write(String name, String content) throws Exception {
        // Files are written to the app's files directory so that tests can point a file URI at
        // them.
        File file = new File(app.getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }
}
