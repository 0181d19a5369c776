/*
 * Lets the user pick an analysis module suited to the data type in the launching intent and
 * returns that module's key. IRDisplay.moduleDetails supplies a key to display-name dictionary.
 * onCreate groups display names under section headings, always Statistics and then the Panel,
 * cross-section or time-series sets, and shows them all expanded. A child tap maps the display
 * name back to its key, returns it as the "moduleType" extra with RESULT_OK and finishes. Each key
 * used here is a tag that ActivityMainModule.loadMainView handles.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.example.benny.ireg.Adapter.CollapsibleAdapter;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRDisplay;

import java.util.ArrayList;
import java.util.List;

public class ActivityModules extends AppCompatActivity {

    private Context context = this;

    private CollapsibleAdapter adapter;
    private ExpandableListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modules);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Dictionary<String,List<String>> modules = new Dictionary<>();
        // A null or unmatched dataType falls through every branch below, leaving only the
        // Statistics group.
        DataType dataType = (DataType) getIntent().getSerializableExtra("dataType");
        final Dictionary<String,String> moduleDetails = IRDisplay.moduleDetails(context);
        // Modules list



        // Statistics
        List<String> statisticsList = new ArrayList<>();
        statisticsList.add(moduleDetails.get("desc_stat"));
        // Statistics is inserted first for every data type, so it is always group 0.
        modules.put(getString(R.string.statistics),statisticsList);

        if (dataType == DataType.Panel)
        {
            List<String> panelList = new ArrayList<>();
            panelList.add(moduleDetails.get("panel_fere"));
            modules.put(getString(R.string.panel),panelList);
        }

        else if (dataType == DataType.CrossSection)
        {
            // Cross-section data gets least squares, threshold and binary models. The time-series
            // branch lists the same least-squares set and then adds unit root, VAR, cointegration,
            // VECM and TVAR groups before threshold and binary.
            List<String> leastSquareList = new ArrayList<>();
            leastSquareList.add(moduleDetails.get("ols"));
            leastSquareList.add(moduleDetails.get("wls"));
            leastSquareList.add(moduleDetails.get("ivls"));
            leastSquareList.add(moduleDetails.get("wiv"));
            modules.put(getString(R.string.least_square),leastSquareList);

            List<String> threshold = new ArrayList<>();
            threshold.add(moduleDetails.get("threshold_ols"));
            modules.put(getString(R.string.threshold),threshold);

            List<String> binaryList = new ArrayList<>();
            binaryList.add(moduleDetails.get("probit"));
            binaryList.add(moduleDetails.get("logit"));
            modules.put(getString(R.string.binary_model),binaryList);
        }
        else if (dataType == DataType.TimeSeries)
        {
            List<String> leastSquareList = new ArrayList<>();
            leastSquareList.add(moduleDetails.get("ols"));
            leastSquareList.add(moduleDetails.get("wls"));
            leastSquareList.add(moduleDetails.get("ivls"));
            leastSquareList.add(moduleDetails.get("wiv"));
            modules.put(getString(R.string.least_square),leastSquareList);

            List<String> utestList = new ArrayList<>();
            utestList.add(moduleDetails.get("root_adf"));
            utestList.add(moduleDetails.get("root_pp"));
            modules.put(getString(R.string.unit_root_test),utestList);

            List<String> varList = new ArrayList<>();
            varList.add(moduleDetails.get("vargranger"));
            varList.add(moduleDetails.get("stability_var"));
            varList.add(moduleDetails.get("laglength_var"));
            varList.add(moduleDetails.get("var"));
            modules.put(getString(R.string.var),varList);

            List<String> cointList = new ArrayList<>();
            cointList.add(moduleDetails.get("egadf"));
            cointList.add(moduleDetails.get("egpp"));
            cointList.add(moduleDetails.get("coint_break"));
            cointList.add(moduleDetails.get("rank_test"));
            modules.put(getString(R.string.cointegration_test),cointList);

            List<String> vecmList = new ArrayList<>();
            vecmList.add(moduleDetails.get("selection_test"));
            vecmList.add(moduleDetails.get("leglength"));
            vecmList.add(moduleDetails.get("two_step"));
            vecmList.add(moduleDetails.get("johansen"));
            modules.put(getString(R.string.vecm),vecmList);

            List<String> tvarList = new ArrayList<>();
            tvarList.add(moduleDetails.get("tvar_select"));
            tvarList.add(moduleDetails.get("tvar_estima"));
            tvarList.add(moduleDetails.get("breakpoint_test"));
            tvarList.add(moduleDetails.get("breakpoint_var"));
            modules.put(getString(R.string.tvar),tvarList);

            List<String> threshold = new ArrayList<>();
            threshold.add(moduleDetails.get("threshold_ols"));
            modules.put(getString(R.string.threshold),threshold);

            List<String> binaryList = new ArrayList<>();
            binaryList.add(moduleDetails.get("probit"));
            binaryList.add(moduleDetails.get("logit"));
            modules.put(getString(R.string.binary_model),binaryList);

        }


        this.list = (ExpandableListView)findViewById(R.id.list);
        adapter = new CollapsibleAdapter(this,modules);

        list.setAdapter(adapter);
        int groupCount = adapter.getGroupCount();
        for (int i=0; i<groupCount;i++)
        {
            list.expandGroup(i);
        }

        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // keySet is indexed by groupPosition, which relies on the adapter showing groups
                // in the dictionary's insertion order. For example, with time-series data, group 2
                // is the unit root list.
                List<String> keys = modules.keySet();
                String moduleName = modules.get(keys.get(groupPosition)).get(childPosition);
                // The reverse lookup takes the position of the display name in valueSet as the
                // index into keySet, so the two lists must stay parallel. Display names must also
                // be distinct, since indexOf returns the first match.
                List<String> moduleNames = moduleDetails.valueSet();
                // module type key of the selected display name
                String moduleType = moduleDetails.keySet().get(moduleNames.indexOf(moduleName));

                // The Intent only carries the result; the caller reads the key from "moduleType".
                Intent resultIntent = new Intent(context, ViewEstimationsFragment.class);
                resultIntent.putExtra("moduleType",moduleType);
                setResult(Activity.RESULT_OK,resultIntent);
                finish();
                return true;
            }
        });
        Helper.setListViewHeightBasedOnChildren(list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
