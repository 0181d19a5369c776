/*
 * Forwards straight to ActivityProjectSheets and finishes, copying the data URI when launched with
 * ACTION_VIEW, so this screen never stays on the back stack.
 */
package com.example.benny.ireg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class ActivitySplash extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = new Intent(this,ActivityProjectSheets.class);
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            i.setData(intent.getData());
        }
        startActivity(i);
        finish();
    }
}
