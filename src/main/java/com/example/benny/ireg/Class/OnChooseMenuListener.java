/*
 * Callback that receives the menu item that was chosen.
 */
package com.example.benny.ireg.Class;

import android.view.MenuItem;

public interface OnChooseMenuListener {

    void onChoose(MenuItem item);
}
