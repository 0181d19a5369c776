/*
 * Displays one Spool passed as the "spool" extra, with its name as the title. When the spool has
 * output, IRDisplay.generateOutput builds a view of it, IRDisplay.zoomView wraps that view, and
 * the result is placed in the scroll container. The share item starts the intent returned by
 * ShareContent.Share. Any exception there is shown as a short toast instead of propagating.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.example.benny.ireg.Class.IRDisplay;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.Spool;

public class ActivitySpoolDetail extends AppCompatActivity {

    private Spool spool;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spool_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spool = (Spool) getIntent().getSerializableExtra("spool");
        if (spool!=null)
        {
            getSupportActionBar().setTitle(spool.getName());
            // A NestedScrollView accepts a single direct child, and addView is called at most once
            // here.
            NestedScrollView layout = (NestedScrollView) findViewById(R.id.main_container);

            if (spool.getOutput()!=null)
                layout.addView(IRDisplay.zoomView(IRDisplay.generateOutput(context,spool),layout,getLayoutInflater(),context));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the back button.
                onBackPressed();
                return true;
            case R.id.action_share:

                try{
                    // With no spool the share tap does nothing, yet it is still reported as
                    // handled.
                    if (spool!=null)
                        startActivity(ShareContent.Share(context,spool));
                }
                catch (Exception e)
                {
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
