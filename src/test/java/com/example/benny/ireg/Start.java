/*
 * Runs the app from its launcher entry under Robolectric, with native graphics on a 360 by 640 dp
 * xhdpi screen, and can hand it a file as ACTION_VIEW data. It follows each activity the current
 * one starts and builds it from that intent, stopping at the first screen that starts no explicit
 * activity. That screen's decor view is drawn to a PNG and its shown texts are printed, followed
 * by those of a dialog if one is showing.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as the launcher does: ActivitySplash, then the activities it starts, as far
 * as they go. Draws the last screen to target/screens/start.png and prints the texts shown.
 * -Dopen=&lt;file&gt; hands the file over as an ACTION_VIEW intent's data. Not part of the test
 * suite (its name matches no test pattern): run it with mvn -B test -Dtest=Start [-Dopen=file].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String open = System.getProperty("open");
        // An empty -Dopen= is treated like no property; the path is made absolute before becoming
        // a file URI.
        if (open != null && !open.isEmpty())
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(open).getAbsoluteFile()));

        Activity activity = Robolectric.buildActivity(ActivitySplash.class, intent).setup().get();
        Intent next;
        // Stops when nothing more was started or when the intent names no component, as an
        // implicit one such as a share would.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            // Loads the started class by name; asSubclass fails if it is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        // The xhdpi qualifier means 2 pixels per dp, so a 360 by 640 dp screen gives a bitmap of
        // about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/start.png");
        // Creates target/screens if it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only a showing one is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown())
            return;
        // Empty TextViews are not printed; buttons and edit fields print too, because they are
        // TextView subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
