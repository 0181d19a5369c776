/*
 * An activity that only shows progress_layout with its progress bar made visible.
 */
package com.example.benny.ireg;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressBarActivity extends AppCompatActivity {

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Sets the bar visible in code, whatever visibility the layout gives it.
        progressBar.setVisibility(View.VISIBLE);
    }
}
