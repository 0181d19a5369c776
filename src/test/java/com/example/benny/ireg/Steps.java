package com.example.benny.ireg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.IRFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The UI steps the tests share. Not a test itself (its name matches no surefire pattern). */
final class Steps {

    private Steps() {
    }

    /**
     * Saves a sheet of the series, one time-series id a row from 1980 on, and opens the form
     * of tag on it as ESTIMATIONS "+" does.
     */
    static ActivityMainModule form(String tag, String name, DataType type, Dictionary<String, double[]> data) {
        IRFile sheet = new IRFile();
        sheet.setName(name);
        sheet.setVariables(data);
        String[] ids = new String[data.valueSet().get(0).length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(1980 + i);
        }
        sheet.setTimeSeriesID(ids);
        sheet.setDataType(type);
        Context context = RuntimeEnvironment.getApplication();
        try {
            FileCreator.createFile(context, sheet);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent intent = new Intent(context, ActivityMainModule.class)
                .putExtra("projectSheet", FileCreator.reshapProjectSheet(sheet))
                .putExtra("baseModelId", 0L)
                .putExtra("currentTag", tag);
        ActivityMainModule activity = Robolectric.buildActivity(ActivityMainModule.class, intent).setup().get();
        idle();
        return activity;
    }

    /** ActivitySplash, with data as an ACTION_VIEW intent's (or none), then the hub it starts. */
    static ActivityProjectSheets launch(Uri data) {
        Intent intent = data == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, data);
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, intent).setup().get();
        ActivityProjectSheets hub = Robolectric.buildActivity(ActivityProjectSheets.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        return hub;
    }

    /** In ActivityMainMenu: picks the data type, then types the name and taps OK in the setup dialog. */
    static void setUpSheet(Intent mainMenuIntent, DataType type, String name) {
        assertEquals(ActivityMainMenu.class.getName(), mainMenuIntent.getComponent().getClassName());
        Robolectric.buildActivity(ActivityMainMenu.class, mainMenuIntent).setup();
        idle();
        pickRow(type.ordinal());
        AlertDialog setup = dialog();
        ((TextView) setup.findViewById(R.id.txtProjectSheet)).setText(name);
        ok(setup);
    }

    /** FileProvider keeps the roots it first resolved, i.e. another test's sandbox dirs. */
    static void forgetProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into the number dialog on screen, then OK. */
    static void number(String text) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.input_number)).setText(text);
        ok(dialog);
    }

    /** Taps a row of the single-choice dialog that the row with this id opens. */
    static void pick(View root, int id, int position) {
        click(root, id);
        pickRow(position);
    }

    /** Ticks rows of the multiple-choice dialog that the row with this id opens, then OK. */
    static void pickMany(View root, int id, int... positions) {
        click(root, id);
        tick(positions);
    }

    /** Taps a row of the single-choice dialog on screen. */
    static void pickRow(int position) {
        ListView list = (ListView) dialog().findViewById(R.id.list_variable);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** Toggles rows of the multiple-choice dialog on screen, then OK. */
    static void tick(int... positions) {
        AlertDialog dialog = dialog();
        ListView list = (ListView) dialog.findViewById(R.id.list_variable);
        for (int position : positions) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        }
        ok(dialog);
    }

    /** The texts of the rows a variable dialog offers. */
    static List<String> rows(AlertDialog dialog) {
        ListView list = (ListView) dialog.findViewById(R.id.list_variable);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * The rows the list has laid out, each scrolled into sight as a swipe would bring it; fails on
     * a row that stays partly off screen.
     */
    static List<View> drawnRows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
            idle();
            Rect shown = new Rect();
            if (!row.getGlobalVisibleRect(shown) || shown.height() != row.getHeight())
                throw new AssertionError("row " + i + " " + texts(row) + " is not on screen: " + shown);
            rows.add(row);
        }
        return rows;
    }

    /** The titles of the rows that a tab's list (0 ESTIMATIONS, 2 SPOOLS) draws on screen; none while it shows its empty view. */
    static List<String> tabTitles(AppCompatActivity details, int tab) {
        ((TabLayout) details.findViewById(R.id.tablayout)).getTabAt(tab).select();
        idle();
        View page = details.getSupportFragmentManager().getFragments().get(tab).getView();
        List<String> titles = new ArrayList<>();
        if (page.findViewById(R.id.content_main).getVisibility() != View.VISIBLE)
            return titles;
        for (View row : drawnRows((ListView) page.findViewById(R.id.list)))
            titles.add(((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        return titles;
    }

    /** The view and all below it, in drawing order. */
    static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (View v : views(view)) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** The first view of this type in the tree, or null. */
    static View find(View view, Class<?> type) {
        for (View v : views(view)) {
            if (type.isInstance(v)) {
                return v;
            }
        }
        return null;
    }
}
