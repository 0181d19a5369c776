/*
 * Builds Android table views from column-keyed Dictionary data: each key becomes a header cell and
 * its list supplies that column's values top to bottom. Every builder first fills a row-major
 * String array column by column, then emits one IRTableRow per body row of IRCell views inside a
 * vertical LinearLayout. Cell weights split a total of 10 across the columns, and text size is
 * derived from that weight. generate is the entry point that picks a builder from an OutputItem's
 * template type, while the rootView overloads also write the dependent variable into a TextView of
 * the given view.
 */
package com.example.benny.ireg.Class;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.benny.ireg.R;

import java.util.List;

public class IRTable {
    /**
     * **************************************** simple table *****************************************
     * **** table display
     */
    public static LinearLayout simpleTable(Context context, String dependantVariable, Dictionary<String, List<String>> table, View rootView){
        // Passes null for the additional sub-tables, so only the single column table is rendered.
        return IRTable.simpleTable(context, dependantVariable, table, null, rootView);
    }

    public static LinearLayout simpleTable(Context context, String dependantVariable, Dictionary<String, List<String>> table, Dictionary<String, Dictionary<String, List<String>>> additional, View rootView){
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(lp);

        //display dependant variable
        TextView txtDependnt = (TextView)rootView.findViewById(R.id.txtDependantVariable);
        txtDependnt.setText(dependantVariable);

        IRTableRow row = new IRTableRow(context);
        // The number of keys fixes the column count.
        int columnSize =  table.keySet().size();
        // The row count comes from the first column's list only: shorter columns make
        // valueSet.get(j) throw IndexOutOfBoundsException, and longer ones are cut off.
        int rowSize = table.valueSet().get(0).size();
        // Weights split 10 evenly across the columns, e.g. 4 columns give 2.5 each.
        float cellWeight = (float) 10 / (float)columnSize;
        // Text size scales with cell width, e.g. 2.5 * 4.6 = 11.5, while 2 columns give 5 * 4.6 =
        // 23.
        float displaySize = cellWeight * 4.6f;
        // Caps the size at 12, so tables with fewer than 3 columns all use 12.
        displaySize = displaySize > 12.0f ? 12.0f : displaySize;
        // Indexed [row][column] so the column-wise read below can be replayed row by row.
        String[][] cellData = new String[rowSize][columnSize];

        for (int i=0; i < columnSize; i++) {
            String key = table.keySet().get(i);
            List<String> valueSet = table.get(key);
            IRCell cell = new IRCell(context, key, cellWeight);
            cell.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
            cell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            cell.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
            cell.setTextSize(displaySize);
            row.addView(cell);

            //store column values for the body rows
            for (int j=0; j < rowSize; j++)
                cellData[j][i] = valueSet.get(j);
        }

        // The header row goes in first so it sits above the body rows.
        container.addView(row);
        //populate each cell
        for (int j=0; j < rowSize; j++) {
            IRTableRow subRow = new IRTableRow(context);
            for (int k = 0; k < columnSize; k++) {
                IRCell cell = new IRCell(context, cellData[j][k], cellWeight);
                // Body values are right-aligned, unlike the centered header.
                cell.setHorizontalGravity(Gravity.RIGHT);
                cell.setTextSize(displaySize);
                subRow.addView(cell);
            }
            container.addView(subRow);
        }

        return container;
    }


    /**
     * **************************************** complex table ****************************************
     * display
     */
    public static LinearLayout complexTable(Context context, String dependantVariable, Dictionary<String, Dictionary<String, List<String>>> table, View rootView, boolean borderFill) {
        // A column size of 0 makes each sub-table size its cells from its own column count.
        return complexTable(context, dependantVariable, table, rootView, borderFill, 0);
    }

    public static LinearLayout complexTable(Context context, String dependantVariable, Dictionary<String, Dictionary<String, List<String>>> table, View rootView, boolean borderFill, int columnSize) {
        //display dependant variable
        TextView txtDependnt = (TextView) rootView.findViewById(R.id.txtDependantVariable);
        txtDependnt.setText(dependantVariable);

        //process remain value
        return complexTable(context, table, columnSize, true);
    }

    public static LinearLayout simpleTable(Context context, Dictionary<String, List<String>> data, int columnSize, boolean hasHeader){
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(lp);

        IRTableRow row = new IRTableRow(context);
        int colNum = data.keySet().size();
        int rowNum = data.valueSet().get(0).size();
        // A positive columnSize overrides the divisor, so the cells can fill less than the row,
        // e.g. 3 columns with columnSize 5 get weight 2 each, using 6 of 10.
        float cellWeight = (float) 10 / (float)(columnSize > 0 ? columnSize : colNum);
        float displaySize = cellWeight * 4.6f;
        displaySize = displaySize > 12.0f ? 12.0f : displaySize;
        // The array is still sized by the real column count, whatever columnSize says.
        String[][] cellData = new String[rowNum][colNum];

        for (int i=0; i < colNum; i++) {
            String key = data.keySet().get(i);
            List<String> valueSet = data.get(key);
            IRCell cell = new IRCell(context, key, cellWeight);
            cell.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
            cell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            cell.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
            cell.setTextSize(displaySize);
            row.addView(cell);

            //store column values for the body rows
            for (int j=0; j < rowNum; j++)
                cellData[j][i] = valueSet.get(j);
        }

        // The header row is always built, but it is only attached when requested.
        if (hasHeader)
            container.addView(row);
        //populate each cell
        for (int j=0; j < rowNum; j++) {
            IRTableRow subRow = new IRTableRow(context);
            for (int k = 0; k < colNum; k++) {
                IRCell cell = new IRCell(context, cellData[j][k], cellWeight);
                //second column of a two-column table is centered
                if (colNum == 2 && k == 1)
                    cell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                else
                    cell.setHorizontalGravity(Gravity.RIGHT);
                cell.setTextSize(displaySize);
                subRow.addView(cell);
            }
            container.addView(subRow);
        }

        return container;
    }

    public static LinearLayout complexTable(Context context, Dictionary<String, Dictionary<String, List<String>>> data, int columnSize, boolean hasHeader){
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams linlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(linlp);

        int rowCounter = 0;
        // Each value is a full sub-table, drawn as a title row, a header row and body rows.
        for(Dictionary<String, List<String>> set:data.valueSet()) {
            IRTableRow row = null;
            int colNum = set.keySet().size();
            // As in simpleTable, the first column's list sets the row count of this sub-table.
            int rowNum = set.valueSet().get(0).size();
            float cellWeight = (float) 10 / (float)(columnSize > 0 ? columnSize : colNum);
            String[][] cellData = new String[rowNum][colNum];
            // Uses 4.3 rather than 4.6, so e.g. 4 columns give 10.75 here, still capped at 12.
            float displaySize = cellWeight * 4.3f;
            displaySize = displaySize > 12.0f ? 12.0f : displaySize;

            //0.1 display index of complex data
            row = new IRTableRow(context);
            // The title is looked up by position, so keySet and valueSet must list the entries in
            // the same order; weight 10 makes this cell span the full row.
            IRCell cell = new IRCell(context, data.keySet().get(rowCounter), 10);
            cell.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
            cell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            cell.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
            cell.setTextSize(displaySize);
            row.addView(cell);
            container.addView(row);

            //1.display simple table
            //1.1 display header indicator of table, and add to table
            row = new IRTableRow(context);
            for (int i = 0; i < colNum; i++) {
                String key = set.keySet().get(i);
                List<String> valueSet = set.get(key);
                cell = new IRCell(context, key, cellWeight);
                cell.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
                cell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                cell.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
                cell.setTextSize(displaySize);
                row.addView(cell);

                //concurrently populate each cell
                for (int j = 0; j < rowNum; j++) {
                    cellData[j][i] = valueSet.get(j);
                }
            }

            if(hasHeader)
                container.addView(row);

            //1.2 display cell indicator of table, and add to table
            for (int k = 0; k < rowNum; k++) {
                IRTableRow subRow = new IRTableRow(context);
                for (int i = 0; i < colNum; i++) {
                    // Missing values are shown as an empty cell instead of null text.
                    String key = cellData[k][i] == null ? "" : cellData[k][i];
                    IRCell subCell = new IRCell(context, key, cellWeight);
                    //display data parameter
                    if(i == 0)
                        subCell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                    else
                        subCell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                    subCell.setTextSize(displaySize);
                    subRow.addView(subCell);
                }
                container.addView(subRow);
            }

            //separate complex table
            container.addView(IRDisplay.spaceDevider(context));
            rowCounter++;
        }

        return container;
    }

    public static LinearLayout headerTable(Context context, String header){
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(lp);

        IRTableRow row = new IRTableRow(context);
        // Weight 10 stretches the single cell across the row; its text size is fixed at 12 because
        // there is no column count to scale from.
        IRCell cell = new IRCell(context, header, 10);
        cell.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
        cell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        cell.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
        cell.setTextSize(12.0f);
        row.addView(cell);
        container.addView(row);

        return container;
    }

    public static LinearLayout generate(Context context, OutputItem outputItem){
        //render simple table
        if(outputItem.getTemplateType() == Constant.OUTPUT_ITEM_SIMPLE){
            return IRTable.simpleTable(context, (Dictionary<String, List<String>>)outputItem.getValue(), outputItem.getColumnSize(), outputItem.isHasHeader());
        }
        //render header
        else if(outputItem.getTemplateType() == Constant.OUTPUT_ITEM_HEADER_ONLY) {
            return IRTable.headerTable(context, (String)outputItem.getValue());
        }
        //render complex table
        else{
            return IRTable.complexTable(context, (Dictionary<String, Dictionary<String, List<String>>>)outputItem.getValue(), outputItem.getColumnSize(), outputItem.isHasHeader());
        }
    }
}
