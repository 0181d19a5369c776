/*
 * Shows estimation results as tables inside a zoomable view, and offers save and share actions.
 * When a TemplateOutput is present, initForm shows its header and one table per item. Otherwise it
 * builds a simple table from output and an optional summary table, using values restored from
 * saved state. The model, template and project sheet come from the arguments on every creation.
 * The save action lets the user write either the estimation or the spool to the project sheet;
 * share builds an intent from the template.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRDisplay;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.IRLayoutSingleString;
import com.example.benny.ireg.Class.IRTable;
import com.example.benny.ireg.Class.OnOKListener;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.TemplateOutput;

import java.util.ArrayList;
import java.util.List;

public class OutputSimpleFragment extends Fragment {

    ProgressDialog loading;
    private OnFragmentInteractionListener mListener;
    private String headerInfo;
    private TemplateOutput templateOutput;
    private View currentView;
    private IRFile projectSheet;
    private Dictionary<String, Dictionary<String, String>> output;
    private Dictionary<String, Dictionary<String, List<String>>> summary;
    private BaseModel model;
    private View zoomLayout;

    public OutputSimpleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are read on every creation, recreation included, so the model, template
        // and sheet always come from them; saved state adds only the header, output and summary.
        if (getArguments() != null) {
            hideKeyboard(getActivity());
            this.model = (BaseModel) getArguments().getSerializable("model");
            this.templateOutput = (TemplateOutput) getArguments().getSerializable("templateOutput");
            this.projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
        }
        if (savedInstanceState != null) {
            headerInfo = savedInstanceState.getString("headerInfo");
            output = (Dictionary<String, Dictionary<String, String>>) savedInstanceState.getSerializable("output");
            summary = (Dictionary<String, Dictionary<String, List<String>>>) savedInstanceState.getSerializable("summary");

        }
    }

    private void initForm() {
        // The template takes precedence; the output and summary below are used only when no
        // template was given.
        if (templateOutput != null) {
            TextView txt = (TextView) currentView.findViewById(R.id.txtDependantVariable);
            txt.setText(templateOutput.getHeaderInfo());
            LinearLayout llSummary = (LinearLayout) currentView.findViewById(R.id.llContent);
            // Clearing first keeps repeated calls from stacking duplicate tables.
            llSummary.removeAllViews();
            for (int i=0;i<templateOutput.items.size();i++) {
                // A divider comes before each table, so two items give divider, table, divider,
                // table.
                llSummary.addView(IRDisplay.spaceDevider(getActivity()));
                LinearLayout llTable = IRTable.generate(getActivity(), templateOutput.items.get(i));
                llTable.setPadding(15,0,15,0);
                llSummary.addView(llTable);
            }

        } else {
            LinearLayout llTable = (LinearLayout) currentView.findViewById(R.id.llTable);
            llTable.removeAllViews();
            llTable.addView(IRTable.simpleTable(getActivity(), headerInfo, Helper.syncToList(output), currentView));

            LinearLayout llTableSummary = (LinearLayout) currentView.findViewById(R.id.llTableSummary);
            llTableSummary.removeAllViews();
            // The summary table and its trailing divider appear only when a summary was restored.
            if (summary != null) {
                llTableSummary.addView(IRTable.complexTable(getActivity(), summary, 0, true));
                llTableSummary.addView(IRDisplay.spaceDevider(getActivity()));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no menu items of its own; onOptionsItemSelected handles the save and share ids.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

//noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            saveItems();
            return true;
        } else if (id == R.id.action_share) {
            try {
                // Nothing is shared without a template; errors from building or starting the
                // intent become a toast, and the event counts as handled either way.
                if (templateOutput != null) {
                    Intent share = ShareContent.Share(getActivity(), templateOutput);
                    startActivity(share);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Allows the user to save results  back to their project
     */
    private void saveItems() {

        // The chooser reports the index of the chosen entry, so the order added here decides which
        // action index 0 runs in onChoose below.
        List<String> menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.save_estimation));
        menuItems.add(getString(R.string.save_spool));
        IRLayoutSingleString chooser = new IRLayoutSingleString(menuItems, getString(R.string.select_action), getActivity());
        chooser.setOnChooseListener(new OnOKListener() {
            // The string callback does nothing; only the index callback acts.
            @Override
            public void onChoose(String item) {

            }

            @Override
            public void onChoose(int item) {
                // Index 0 saves or updates the estimation from the model, and any other index
                // saves the template as a spool.
                if (item == 0) {
                    FileCreator.saveOrUpdateEstimation(getActivity(), projectSheet, model);
                } else {
                    FileCreator.saveSpool(getActivity(), projectSheet, templateOutput);
                }
            }
        });
        chooser.show();
    }

    private void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = ((Activity) context).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("headerInfo", headerInfo);
        outState.putSerializable("output", output);
        outState.putSerializable("summary", summary);
        // The model is saved too, but onCreate takes the model only from the arguments.
        outState.putSerializable("model", model);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        currentView = inflater.inflate(R.layout.table_output, container, false);
        // The returned zoom layout wraps currentView and becomes the fragment's root, while
        // initForm still looks up its views through currentView.
        zoomLayout = IRDisplay.zoomView(currentView, container, inflater, getActivity());

        setHasOptionsMenu(true);
        initForm();
        return zoomLayout;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
