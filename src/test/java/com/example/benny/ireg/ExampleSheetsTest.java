/*
 * Checks that every bundled example sheet deserializes through FileCreator.getProjectSheet and
 * matches its row in EXAMPLES on file name, data type and the first value of one variable. It also
 * checks that the CSV assets parse with FileCreator's import reader. Both tests read the assets
 * that ExamplesMaker writes, so the EXAMPLES rows and the CSV count must be kept in step with that
 * class.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.os.Environment;

import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.IRFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The bundled examples open as the example list opens them; a stale .iman (after a serialized
 * class changed) reads as null. Remake them with ExamplesMaker.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSheetsTest {

    // asset, data type, a variable and its first value
    private static final Object[][] EXAMPLES = {
            {"binary_TBL19-1_greene.iman", DataType.CrossSection, "average", 2.66},
            {"commute.iman", DataType.CrossSection, "autotime", 54.9},
            {"gdp_VECM_Griffiths.iman", DataType.TimeSeries, "usa", 39.213},
            {"grunfeld.iman", DataType.Panel, "inv", 317.6},
            {"mroz_iv.iman", DataType.CrossSection, "lwage", 1.210154},
            {"mroz_LSDV.iman", DataType.Panel, "hours", 1610.0},
            {"phillip_VAR_Griffiths.iman", DataType.TimeSeries, "inf", 2.224},
            {"produc.iman", DataType.Panel, "gsp", 28418.0},
            {"Stockon96.iman", DataType.TimeSeries, "ip", 4.474},
    };

    /**
     * Each asset goes through getCacheFile and then getProjectSheet. A null sheet fails at the
     * first assertion with the rerun hint, so the getters below are never called on null.
     */
    @Test
    public void everyExampleSheetOpensFromTheAssets() throws Exception {
        // getProjectSheet reads only with external storage mounted, which Robolectric is not by default
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        for (Object[] example : EXAMPLES) {
            String asset = (String) example[0];
            IRFile sheet = FileCreator.getProjectSheet(context, FileCreator.getCacheFile(context, asset));
            assertNotNull(asset + " is stale: run ExamplesMaker", sheet);
            // ExamplesMaker stores the file name as the name plus ".iman", which is exactly the
            // asset name.
            assertEquals(asset, sheet.getFileName());
            assertEquals(asset, example[1], sheet.getDataType());
            // Column 2 names the variable and column 3 holds its expected first value, for example
            // 317.6 for "inv" in grunfeld.iman. The Double cast unboxes the value for the delta
            // comparison.
            assertEquals(asset, (Double) example[3], sheet.getVariables().get(example[2])[0], 1e-9);
        }
    }

    @Test
    public void csvExamplesReadWithTheImportParser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int found = 0;
        // Listing "" gives the files at the root of the assets folder.
        for (String asset : context.getAssets().list("")) {
            if (asset.endsWith(".csv")) {
                // Null passes no data type to the parser. The row count includes the header line,
                // which ExamplesMaker also reads as row 0.
                List rows = new FileCreator(context.getAssets().open(asset)).read(null);
                assertTrue(asset, rows.size() > 10);
                found++;
            }
        }
        // The three assets are ExamplesMaker's CSV_EXAMPLES, one per data type, so adding or
        // removing a CSV asset changes this count.
        assertEquals(3, found);
    }
}
