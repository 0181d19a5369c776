/*
 * Static helpers that build and tune Android views for result screens: dividers and spacers, a
 * zoomable wrapper, dp-to-pixel conversion, keyboard hiding, orientation checks, and letter-icon
 * and module-name lookups. generateOutput is the main composition path. For each TemplateOutput in
 * a Spool it asks LayoutDetail for a header-plus-content skeleton and hands that skeleton to
 * IROutput.initForm. It then stacks the results with spaceDevider gaps. Sizes given in dp go
 * through getDpValue, so spacing scales with screen density, and the class keeps no state of its
 * own.
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.benny.ireg.R;

import java.util.ArrayList;
import java.util.List;

import pl.polidea.view.ZoomView;

public class IRDisplay {
    /**
     * Builds a full-width horizontal rule exactly 1 pixel tall, not 1 dp, so it stays a hairline
     * on dense screens, coloured with background_input.
     */
    public static View lineDevider(Context context) {

        View view = new View(context);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

        view.setMinimumHeight(1);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.background_input));
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Returns an empty LinearLayout used only as vertical spacing, with top and bottom margins of
     * 10 dp and side margins of 1 pixel. At density 2.0 it adds 20 px above and 20 px below.
     * TableRow.LayoutParams extends LinearLayout's params, so the margins apply inside a
     * LinearLayout parent.
     */
    public static LinearLayout spaceDevider(Context context) {
        LinearLayout tl = new LinearLayout(context);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        int dp = getDpValue(10, context);
        layoutParams.setMargins(1, dp, 1, dp);
        tl.setLayoutParams(layoutParams);
        return tl;
    }

    /**
     * The context must be an Activity, because it is cast to one to find the focused view. When
     * nothing has focus there is no window token, and the call does nothing.
     */
    public static void hideKeyboard(Context context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = ((Activity) context).getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Classifies the default display by its current pixel width and height, so the result follows
     * rotation: 1080x1920 gives PORTRAIT, 1920x1080 gives LANDSCAPE, and equal sides give SQUARE.
     */
    public static int getScreenOrientation(Activity context){
        Display getOrient = context.getWindowManager().getDefaultDisplay();
        int orientation;
        if(getOrient.getWidth()==getOrient.getHeight()){
            orientation = Configuration.ORIENTATION_SQUARE;
        } else{
            if(getOrient.getWidth() < getOrient.getHeight()){
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }else{
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return  orientation;
    }

    /**
     * Inflates fragment_zoom without attaching it to container, so the caller attaches the
     * returned root. It wraps child in a ZoomView and places that in main_container, which must be
     * a LinearLayout for the cast to succeed.
     */
    public static View zoomView(View child, ViewGroup container, LayoutInflater inflater, Context activity) {
        View rootView = inflater.inflate(R.layout.fragment_zoom, container, false);
        ZoomView zoomView = new ZoomView(activity);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        // Giving the child at least the screen height in pixels makes the zoomable area fill a
        // whole screen even when its content is shorter.
        child.setMinimumHeight(height);

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        zoomView.addView(child, ll);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.main_container);
        layout.addView(zoomView);
        return rootView;
    }

    /**
     * Multiplies by display density and truncates toward zero: 10 dp at density 1.5 gives 15 px,
     * while 3 dp at 1.5 gives 4.5, which becomes 4.
     */
    public static int getDpValue(int value, Context activity){
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int fixedPixel = (int)((float) value * (metrics.density));
        return fixedPixel;
    }

    /**
     * Returns 26 letter drawables in alphabetical order, so index 0 is letter_a and index 25 is
     * letter_z, letting a position map straight to a letter icon.
     */
    public static List<Drawable> getIconList(Context view){
        List<Drawable> icons = new ArrayList<Drawable>();
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_a));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_b));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_c));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_d));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_e));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_f));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_g));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_h));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_i));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_j));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_k));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_l));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_m));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_n));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_o));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_p));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_q));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_r));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_s));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_t));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_u));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_v));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_w));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_x));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_y));
        icons.add(ContextCompat.getDrawable(view, R.drawable.letter_z));
        return icons;
    }

    /**
     * Maps 27 short module keys, such as ols or root_adf, to display names read from string
     * resources, so a lookup by key returns the name in the device's language.
     */
    public static Dictionary<String, String> moduleDetails(Context view){
        Dictionary<String, String> modules = new Dictionary<>();

        modules.put("desc_stat", view.getString(R.string.descriptive_statistics));
        modules.put("ols", view.getString(R.string.ordinary_least_square));
        modules.put("wls", view.getString(R.string.weigted_least_squares));
        modules.put("ivls", view.getString(R.string.instrumental_variable_least_square));
        modules.put("wiv", view.getString(R.string.weigted_instrumental_variable));

        modules.put("root_adf", view.getString(R.string.roottest_adf));
        modules.put("root_pp", view.getString(R.string.roottest_pp));

        modules.put("vargranger", view.getString(R.string.vargranger));
        modules.put("stability_var", view.getString(R.string.stability_test_var));
        modules.put("laglength_var", view.getString(R.string.lag_length_test_var));
        modules.put("var", view.getString(R.string.vector_autoregression));

        modules.put("egadf", view.getString(R.string.augmented_dickey_fuller));
        modules.put("egpp", view.getString(R.string.phillips_perron));
        modules.put("coint_break", view.getString(R.string.cointegration_breakpoint));

        modules.put("rank_test", view.getString(R.string.rank_test));
        modules.put("selection_test", view.getString(R.string.variable_selection_test));
        modules.put("leglength", view.getString(R.string.lag_length_test));
        modules.put("two_step", view.getString(R.string.two_step));
        modules.put("johansen", view.getString(R.string.johansen));

        modules.put("tvar_select", view.getString(R.string.tvar_selection_test));
        modules.put("tvar_estima", view.getString(R.string.tvar_estima));
        modules.put("breakpoint_test", view.getString(R.string.break_point_test));
        modules.put("breakpoint_var", view.getString(R.string.break_point_var));
        modules.put("threshold_ols", view.getString(R.string.threshold_ols));

        modules.put("probit", view.getString(R.string.probit));
        modules.put("logit", view.getString(R.string.logit));

        modules.put("panel_fere", view.getString(R.string.panel_fere));

        return modules;
    }

    /**
     * Builds an empty result skeleton: a vertical container holding a padded 12sp header TextView
     * with id txtDependantVariable and, below it, a vertical content LinearLayout with id
     * llContent. Neither gets content here; the ids let later code find and fill them.
     */
    public static View LayoutDetail(Context context){
        ViewGroup.LayoutParams llParams = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT );

        // top container
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(llParams);
        container.setOrientation(LinearLayout.VERTICAL);

        // title
        TextView txt = new TextView(context);
        ViewGroup.LayoutParams txtParams = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT );
        txt.setLayoutParams(txtParams);
        txt.setId(R.id.txtDependantVariable);
        txt.setBackgroundColor(ContextCompat.getColor(context, R.color.background_header_info));
        // Padding of 10 dp on every side, for example 20 px at density 2.0.
        int dp = getDpValue(10, context);
        txt.setPadding(dp, dp, dp, dp);
        txt.setTextSize(12);

        //content
        ViewGroup.LayoutParams llContentParams = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT );
        LinearLayout llContainer = new LinearLayout(context);
        llContainer.setLayoutParams(llContentParams);
        llContainer.setOrientation(LinearLayout.VERTICAL);
        llContainer.setId(R.id.llContent);

        container.addView(txt);
        container.addView(llContainer);
        return container;
    }

    /**
     * When the spool has no output list, this returns an empty, unconfigured LinearLayout, so
     * callers can still add the result unconditionally.
     */
    public static LinearLayout generateOutput(Context context, Spool spool){
        ViewGroup.LayoutParams llParams = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT );

        // top container
        LinearLayout container = new LinearLayout(context);
        if(spool.getOutput() != null){
            //content
            container.setLayoutParams(llParams);
            container.setOrientation(LinearLayout.VERTICAL);
            // The flag puts a spacer before every detail except the first, and the closing spacer
            // follows the loop. Three outputs yield detail, spacer, detail, spacer, detail,
            // spacer: six children. An empty list yields only the trailing spacer.
            boolean dividerAdded = false;
            for (TemplateOutput templateOutput : spool.getOutput()){
                View contentDetail = IRDisplay.LayoutDetail(context);
                // Each output gets its own freshly built skeleton, filled by IROutput.initForm
                // before it is added.
                IROutput.initForm(templateOutput, contentDetail, context);
                if(dividerAdded == true){
                    container.addView(spaceDevider(context));
                }
                dividerAdded = true;
                container.addView(contentDetail);
            }
            container.addView(spaceDevider(context));
        }
        return container;
    }
}
