/*
 * Builds ActivitySpoolDetail under Robolectric and checks the app's resources against it. Every
 * layout file in src/main/res/layout must inflate through the activity's inflater, and every menu
 * file in src/main/res/menu must inflate to at least one item. A title set on the support action
 * bar must also land on the layout's toolbar. File names are turned into resource ids by
 * reflection on the generated R.layout and R.menu classes.
 */
package com.example.benny.ireg;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Every layout and menu inflates through the app's own resources and theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutAndMenuInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(ActivitySpoolDetail.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // R also holds the support library's resources: take the app's own from its res folder
        for (String file : new File("src/main/res/layout").list()) {
            // The file name without its extension is the R field name, so foo.xml maps to field
            // foo; a missing field throws NoSuchFieldException, which is not caught here and fails
            // the test as it is.
            String name = file.replace(".xml", "");
            try {
                // getInt(null) reads the static id, the FrameLayout parent lets layout params
                // resolve, and false keeps the view unattached.
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                // Wrapping names the layout that failed.
                throw new AssertionError("layout " + name, e);
            }
        }
        for (String file : new File("src/main/res/menu").list()) {
            String name = file.replace(".xml", "");
            MenuBuilder menu = new MenuBuilder(activity);
            activity.getMenuInflater().inflate(R.menu.class.getField(name).getInt(null), menu);
            // A menu file that yields no items fails with its name.
            assertTrue("menu " + name, menu.size() > 0);
        }
    }

    @Test
    public void themeLetsTheSupportToolbarBeTheActionBar() {
        AppCompatActivity activity = Robolectric.buildActivity(ActivitySpoolDetail.class).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        activity.getSupportActionBar().setTitle("Spool 1");
        // The toolbar must hold the very title object given to the action bar.
        assertSame("Spool 1", toolbar.getTitle());
    }
}
