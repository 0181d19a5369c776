/*
 * Shows the names of the ExcelFile list passed in the launching intent as one always-expanded
 * group in a collapsible list. Tapping a name returns that entry's position as an OK result and
 * closes the screen. onCreate builds a single-key Dictionary from the names, hands it to
 * CollapsibleAdapter, expands the groups and installs the child-click listener that produces the
 * result.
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
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.ExcelFile;
import com.example.benny.ireg.Class.Helper;

import java.util.ArrayList;
import java.util.List;

public class ActivityCSVExamples extends AppCompatActivity {

    private Context context = this;

    private CollapsibleAdapter adapter;
    private ExpandableListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv_example);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "excelFiles" extra must be present: the loop below iterates the cast list directly,
        // and a for-each over null throws NullPointerException.
        List<ExcelFile> excelFiles = (List<ExcelFile>) getIntent().getSerializableExtra("excelFiles");

        final Dictionary<String,List<String>> group = new Dictionary<>();
        List<String> excelsTemp = new ArrayList<>();
        for (ExcelFile ef : excelFiles)
        {
            excelsTemp.add(ef.getName());
        }
        // Names are added in list order, so a child position equals the index of that file in the
        // "excelFiles" extra.
        group.put(getString(R.string.csv),excelsTemp);

        this.list = (ExpandableListView)findViewById(R.id.list);
        adapter = new CollapsibleAdapter(this,group);

        list.setAdapter(adapter);
        int groupCount = adapter.getGroupCount();
        // Every group is expanded up front, so the names show without a tap on the heading.
        for (int i=0; i<groupCount;i++)
        {
            list.expandGroup(i);
        }

        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                group.keySet();

                Intent i = new Intent(context,ActivityProjectSheets.class);
                // Only childPosition is returned; with one group it identifies the file by index.
                // The Intent is used only as result data and is never started.
                i.putExtra("position",childPosition);
                setResult(Activity.RESULT_OK,i);
                finish();
                return true;
            }
        });
        Helper.setListViewHeightBasedOnChildren(list);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts like the back button, which closes the screen without
            // setResult, so the caller gets RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
