/*
 * Swaps the main content area to an output screen, and fills such a screen from a TemplateOutput.
 * Every commit method creates the fragment and opens a transaction on the given FragmentManager.
 * It then replaces R.id.content_main, pushes the transaction on the back stack under
 * Constant.TAG_OUTPUT, puts the data into a Bundle set as the fragment's arguments, commits and
 * returns the fragment. The overloads differ only in fragment class, the bundle keys they fill and
 * whether the fade animation is set. initForm is separate: it rebuilds a view's list of tables
 * from a TemplateOutput.
 */
package com.example.benny.ireg.Class;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.benny.ireg.BaseModel;
import com.example.benny.ireg.OutputCollapseTableFragment;
import com.example.benny.ireg.OutputComplexTableFragment;
import com.example.benny.ireg.OutputSimpleFragment;
import com.example.benny.ireg.OutputTableFragment;
import com.example.benny.ireg.R;

import java.util.List;

public class IROutput {

    public static Fragment commit(Dictionary<String, Dictionary<String,String>> summary,
                                  Dictionary<String, Dictionary<String,List<String>>> output,
                                  String headerInfo,
                                  FragmentManager fragmentManager) {
        OutputSimpleFragment fragment = new OutputSimpleFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Fade in for the new fragment, fade out for the one it replaces.
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.content_main, fragment);
        // Pressing back pops this transaction and brings the replaced fragment back.
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        // putSerializable takes a Serializable, so Dictionary and the other bundled types here
        // must implement it for these methods to compile.
        Bundle bundle = new Bundle();
        bundle.putSerializable("output", summary);
        bundle.putSerializable("summary", output);
        bundle.putString("headerInfo", headerInfo);
        // Arguments are attached before commit, so they are in place when the fragment is created
        // and reads them.
        fragment.setArguments(bundle);
        // commit only schedules the transaction, so the returned fragment is not yet attached and
        // has no view when the caller gets it.
        fragmentTransaction.commit();
        return fragment;
    }

    /**
     * Fills only the output and headerInfo keys.
     */
    public static Fragment commit(Dictionary<String, Dictionary<String,String>> output,
                                  String headerInfo,
                                  FragmentManager fragmentManager) {
        OutputSimpleFragment fragment = new OutputSimpleFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("output", output);
        bundle.putString("headerInfo", headerInfo);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
        return fragment;
    }


    /**
     * Same as the previous overload plus an int under the key menuid. It returns the concrete
     * OutputSimpleFragment, so callers can use its own methods without a cast.
     */
    public static OutputSimpleFragment commit(Dictionary<String, Dictionary<String,String>> output,
                                              String headerInfo,
                                              FragmentManager fragmentManager, int menuId) {
        OutputSimpleFragment fragment = new OutputSimpleFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("output", output);
        bundle.putString("headerInfo", headerInfo);
        bundle.putInt("menuid", menuId);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
        return fragment;
    }

    /**
     * Shows the flat map in an OutputTableFragment. commitCollapseTable takes the same map type
     * but shows it in an OutputCollapseTableFragment.
     */
    public static Fragment commitSimpleTable(Dictionary<String, List<String>> output,
                                    String headerInfo,
                                    FragmentManager fragmentManager) {
        OutputTableFragment fragment = new OutputTableFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("output", output);
        bundle.putString("headerInfo", headerInfo);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
        return fragment;
    }

    public static Fragment commitCollapseTable(Dictionary<String, List<String>> output,
                                               String headerInfo,
                                             FragmentManager fragmentManager) {
        OutputCollapseTableFragment fragment = new OutputCollapseTableFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("output", output);
        bundle.putString("headerInfo", headerInfo);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
        return fragment;
    }

    /**
     * Nested map version for OutputComplexTableFragment; unlike the next overload, it puts no
     * columnSize key.
     */
    public static Fragment commitComplexTable(Dictionary<String, Dictionary<String,List<String>>> output,
                                              String headerInfo,
                                      FragmentManager fragmentManager) {
        OutputComplexTableFragment fragment = new OutputComplexTableFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("output", output);
        bundle.putString("headerInfo", headerInfo);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
        return fragment;
    }

    public static Fragment commitComplexTable(Dictionary<String, Dictionary<String,List<String>>> output,
                                              String headerInfo,
                                              FragmentManager fragmentManager,
                                              int columnSize) {
        OutputComplexTableFragment fragment = new OutputComplexTableFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("output", output);
        bundle.putString("headerInfo", headerInfo);
        // The fragment can read this back with getInt under the same key.
        bundle.putInt("columnSize", columnSize);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
        return fragment;
    }


    /**
     * Passes a whole BaseModel under the model key instead of separate maps.
     */
    public static Fragment commit(BaseModel model,
                                              FragmentManager fragmentManager) {
        OutputSimpleFragment fragment = new OutputSimpleFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
        return fragment;
    }

    public static Fragment commit(IRFile projectSheet,
                                  BaseModel model,
                                  TemplateOutput templateOutput,
                                  FragmentManager fragmentManager) {
        OutputSimpleFragment fragment = new OutputSimpleFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // No setCustomAnimations call here or in the next overload, so these two switch without
        // the fade the others use.
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("projectSheet", projectSheet);
        bundle.putSerializable("model", model);
        bundle.putSerializable("templateOutput", templateOutput);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
        return fragment;
    }

    public static Fragment commit(TemplateOutput templateOutput,
                                  FragmentManager fragmentManager) {
        OutputSimpleFragment fragment = new OutputSimpleFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("templateOutput", templateOutput);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();
        return fragment;
    }

    /**
     * The view must contain txtDependantVariable and llContent; the keyboard is hidden first.
     */
    public static void initForm(TemplateOutput templateOutput, View view, Context context) {

        IRDisplay.hideKeyboard(context);
        TextView tv = (TextView) view.findViewById(R.id.txtDependantVariable);
        tv.setText(templateOutput.getHeaderInfo());

        LinearLayout llContent = (LinearLayout) view.findViewById(R.id.llContent);
        // Clearing first lets initForm run again on the same view without stacking old tables.
        // Each item then adds two children, a divider and its table, so 3 items give 6 children in
        // the order divider, table, divider, table, divider, table.
        llContent.removeAllViews();
        for (int i = 0; i < templateOutput.items.size(); i++) {

            llContent.addView(IRDisplay.spaceDevider(context));
            LinearLayout table = IRTable.generate(context, templateOutput.items.get(i));
            // Padding is in pixels: 15 on the left and right, none on the top and bottom.
            table.setPadding(15, 0, 15, 0);
            llContent.addView(table);

        }
    }

}
