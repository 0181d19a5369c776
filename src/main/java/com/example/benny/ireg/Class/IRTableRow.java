/*
 * Table row preset to fill its parent's width, wrap its height, take weight 10 and use no padding,
 * holding IRTable's cells.
 */
package com.example.benny.ireg.Class;

import android.content.Context;
import android.widget.TableRow;

public class IRTableRow extends TableRow {
    public IRTableRow(Context context) {
        super(context);
        this.setLayoutParams(new TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT, 10.0f));
        this.setPadding(0, 0, 0, 0);
    }
}
