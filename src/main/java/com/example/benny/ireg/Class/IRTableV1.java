/*
 * Builds a vertical LinearLayout of regression output tables from nested string dictionaries. Each
 * rendering path first writes headerInfo into a TextView of the supplied host view, then adds
 * IRTableRow rows filled with IRCell cells whose layout weights set column widths. The first
 * constructor keeps an outer-key to inner-key to value map in outputNormal and hands it to
 * singleEquation() or simple() by output type. The other two constructors render a key to
 * column-name to value-list map in their own bodies. Label columns use weight 2.5 or 3 and value
 * columns 1.875 or 1.75, so a row holding two label/value pairs totals 10, the weight of a
 * full-width title cell.
 */
package com.example.benny.ireg.Class;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.benny.ireg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance builds its whole table inside its constructor; the rendering methods only append
 * rows to this layout, reading the fields set just before.
 */
public class IRTableV1 extends LinearLayout {
    private Context context;
    /**
     * Outer key to inner key to one value string. It is set only by the first constructor and read
     * by singleEquation() and simple(), which regroup it into rows.
     */
    private Dictionary<String,Dictionary<String,String>> outputNormal;
    /**
     * Three-level map read by paged(), which pivots its middle level into header columns.
     */
    private Dictionary<String,Dictionary<String,Dictionary<String,String>>> outputPage;
    private String headerInfo;
    /**
     * Host view that must contain a TextView with id txtDependantVariable; every rendering path
     * writes headerInfo into it before adding rows.
     */
    private View view;

    /**
     * Stores the nested map and picks the layout from outputType; the layout parameters make the
     * table span the parent's width and grow with its rows.
     */
    public IRTableV1(Context context, String headerInfo, Dictionary<String,Dictionary<String,String>> outputNormal,View view ,int outputType){
        super(context);
        this.context=context;
        this.headerInfo=headerInfo;
        this.outputNormal=outputNormal;
        this.view=view;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setOrientation(VERTICAL);
        this.setLayoutParams(layoutParams);

        // Only the estimation and post-test types render; any other outputType leaves this layout
        // without rows and the header TextView untouched.
        if(outputType==Constant.OUTPUT_TYPE_ESTIMATION)singleEquation();
        else if(outputType==Constant.OUTPUT_TYPE_POSTEST)simple();

    }

    /**
     * Renders one block per outer key. The block's header row lists the inner keys, its body rows
     * start with an inner key followed by that key's list of values, and a spacer ends the block.
     */
    public IRTableV1(Context context, String headerInfo, Dictionary<String,Dictionary<String,List<String>>> dict,View view){
        super(context);
        this.context=context;
        this.headerInfo=headerInfo;
        this.view=view;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setOrientation(VERTICAL);
        this.setLayoutParams(layoutParams);
        ((TextView) view.findViewById(R.id.txtDependantVariable)).setText(headerInfo);
        for(String key:dict.keySet()){
            IRTableRow irTableRow=new IRTableRow(context);
            // With more than one inner entry, the body gives each entry its own labelled row. An
            // empty corner cell at the label weight (2.5) therefore goes first, so the header
            // cells sit above the value columns.
            if(dict.get(key).keySet().size()>1) {
                IRCell irCell = new IRCell(context, "", 2.5f);
                irCell.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
                irCell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                irCell.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
                irTableRow.addView(irCell);
            }
            // Header cells, labels and values are all taken by position, so keySet().get(i) and
            // valueSet().get(i) are assumed to describe the same entry.
            for(int i=0;i<dict.get(key).size();i++){
                IRCell irCell=new IRCell(context,dict.get(key).keySet().get(i),1.875f);
                irCell.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
                irCell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                irCell.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
                irTableRow.addView(irCell);
            }
            addView(irTableRow);
            // For example, inner entries a=[1,2] and b=[3,4] give a header row of blank, a, b and
            // body rows a,1,2 and b,3,4.
            if(dict.get(key).keySet().size()>1) {
                for (int i = 0; i < dict.get(key).keySet().size(); i ++) {
                    IRTableRow tableRow = new IRTableRow(context);
                    IRCell cellTemp = new IRCell(context, dict.get(key).keySet().get(i), 2.5f);
                    cellTemp.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                    tableRow.addView(cellTemp);
                    for(int j=0;j<dict.get(key).valueSet().get(i).size();j++){
                        IRCell valueCell=new IRCell(context,dict.get(key).valueSet().get(i).get(j),1.875f);
                        valueCell.setHorizontalGravity(Gravity.RIGHT);
                        tableRow.addView(valueCell);
                    }
                    addView(tableRow);
                }
            }
            else{
                // With a single inner entry this loop runs once and produces one row: the label at
                // 2.5 and its values at 1.875. An empty inner map adds no body rows.
                for (int i = 0; i < dict.get(key).keySet().size(); i += 2) {
                    IRTableRow tableRow = new IRTableRow(context);
                    IRCell cellTemp1 = new IRCell(context, dict.get(key).keySet().get(i), 2.5f);
                    cellTemp1.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                    tableRow.addView(cellTemp1);
                    for(int j=0;j<dict.get(key).valueSet().get(i).size();j++){
                        IRCell valueCell=new IRCell(context,dict.get(key).valueSet().get(i).get(j),1.875f);
                        valueCell.setHorizontalGravity(Gravity.RIGHT);
                        tableRow.addView(valueCell);
                    }
                    if ((i + 1) < dict.get(key).keySet().size()) {
                        IRCell cellTemp2 = new IRCell(context, dict.get(key).keySet().get(i+1), 3.75f);
                        cellTemp2.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                        tableRow.addView(cellTemp2);
                        for(int j=0;j<dict.get(key).valueSet().get(i).size();j++){
                            IRCell valueCell=new IRCell(context,dict.get(key).valueSet().get(i+1).get(j),1.875f);
                            valueCell.setHorizontalGravity(Gravity.RIGHT);
                            tableRow.addView(valueCell);
                        }
                    } else {
                        // Filler weight 5.625 equals a second label (3.75) plus one value (1.875),
                        // so a row without a second pair keeps the width of a full one.
                        IRCell cellTemp2 = new IRCell(context, "", 5.625f);
                        cellTemp2.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                        tableRow.addView(cellTemp2);
                    }
                    addView(tableRow);
                }
            }
            // A spacer separates consecutive outer-key blocks and also follows the last one.
            addView(IRDisplay.spaceDevider(context));
        }
    }

    /**
     * Variant that draws each inner value list as a column under its inner key in the header, then
     * assembles body rows across those columns, with one block and spacer per outer key.
     */
    public IRTableV1(Context context, String headerInfo, Dictionary<String,Dictionary<String,List<String>>> dict,View view,boolean isSUR){
        super(context);
        this.context=context;
        this.headerInfo=headerInfo;
        this.view=view;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setOrientation(VERTICAL);
        this.setLayoutParams(layoutParams);
        ((TextView) view.findViewById(R.id.txtDependantVariable)).setText(headerInfo);
        for(String key:dict.keySet()){
            // Recreated for each outer key so rows never merge across blocks; it maps a
            // first-column value to the cells of its row, in the order they are added.
            Dictionary<String,List<IRCell>> allTableRows=new Dictionary<>();
            IRTableRow irTableRow=new IRTableRow(context);
            for(int i=0;i<dict.get(key).size();i++){
                float layoutWeight=1.875f;
                int gravity=Gravity.RIGHT;
                // The first column is the row label, wider (2.5) and centred, while later columns
                // are 1.875 and right-aligned; the body loop below applies the same rule.
                if(i==0){
                    layoutWeight=2.5f;
                    gravity=Gravity.CENTER_HORIZONTAL;
                }
                IRCell irCell=new IRCell(context,dict.get(key).keySet().get(i),layoutWeight);
                irCell.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
                irCell.setHorizontalGravity(gravity);
                irCell.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
                irTableRow.addView(irCell);
            }
            addView(irTableRow);
            for(int i=0;i<dict.get(key).keySet().size();i++){
                IRTableRow tableRow=new IRTableRow(context);
                float layoutWeight=1.875f;
                int gravity=Gravity.RIGHT;
                if(i==0){
                    layoutWeight=2.5f;
                    gravity=Gravity.CENTER_HORIZONTAL;
                }
                // cells are regrouped into rows keyed by the first column's value
                for(int j=0;j<dict.get(key).valueSet().get(i).size();j++){
                    IRCell cell=new IRCell(context,dict.get(key).valueSet().get(i).get(j),layoutWeight);
                    cell.setHorizontalGravity(gravity);
                    // A column longer than column 0 makes get(j) on column 0 throw
                    // IndexOutOfBoundsException. Equal first-column values share one row: columns
                    // Var=[a,a] and Coef=[1,2] give the single row a,a,1,2, whereas Var=[a,b]
                    // gives rows a,1 and b,2.
                    String tempKey=dict.get(key).valueSet().get(0).get(j);
                    if(!allTableRows.containsKey(tempKey)){
                        allTableRows.put(tempKey,new ArrayList<IRCell>());
                    }
                    allTableRows.get(tempKey).add(cell);
                }
            }
            // Rows are added after the header row, in the order allTableRows.valueSet() returns
            // them.
            for(List<IRCell> list:allTableRows.valueSet()){
                IRTableRow temp=new IRTableRow(context);
                for(IRCell entry:list){
                    temp.addView(entry);
                }
                addView(temp);
            }
            addView(IRDisplay.spaceDevider(context));
        }
    }

    /**
     * Lays out an estimation result. Outer keys whose inner map has the same size as the first one
     * become statistic columns of a shared variable table. Every other outer key becomes its own
     * titled block of label/value pairs below a line divider.
     */
    private void singleEquation(){
        ((TextView) view.findViewById(R.id.txtDependantVariable)).setText(headerInfo);
        IRTableRow irTableRow=new IRTableRow(context);
        IRCell temp=new IRCell(context,context.getString(R.string.explanatory_variables),2.5f);
        temp.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
        temp.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        temp.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
        irTableRow.addView(temp);
        // The first outer key's inner size is the reference size; because this reads the first
        // key, outputNormal must not be empty.
        int objSize=outputNormal.get(outputNormal.keySet().get(0)).size();
        for(String key:outputNormal.keySet()){
            // Header columns come only from outer keys of the reference size, matching the columns
            // groupA fills below.
            if(outputNormal.get(key).size()==objSize) {
                temp = new IRCell(context, key, 1.875f);
                temp.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
                temp.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
                temp.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                irTableRow.addView(temp);
            }
        }
        addView(irTableRow);
        // Example: Coef {x:1.2, y:0.5}, SE {x:0.1, y:0.2} and R2 {value:0.9} give objSize 2,
        // groupA x=[x,1.2,0.1] and y=[y,0.5,0.2], and groupB R2={value:[value,0.9]}.
        Dictionary<String,List<String>> groupA=new Dictionary<>();
        Dictionary<String,Dictionary<String,List<String>>> groupB=new Dictionary<>();
        for(String key:outputNormal.keySet()){
            Dictionary<String,String> innerObj=outputNormal.get(key);
            if(outputNormal.get(key).size()==objSize){
                for(String key2:innerObj.keySet()){
                    if(!groupA.containsKey(key2)){
                        groupA.put(key2,new ArrayList<String>());
                        // The inner key is stored as element 0 so the row label travels with its
                        // values; each later matching outer key appends one value.
                        groupA.get(key2).add(key2);
                    }
                    groupA.get(key2).add(innerObj.get(key2));
                }
            }
            else{
                // Each outer key is visited once, so every groupB list ends as [label, value].
                // That is the two-element shape the pair loop below reads with get(0) and get(1).
                for(String key2:innerObj.keySet()){
                    if(!groupB.containsKey(key)){
                        groupB.put(key,new Dictionary<String, List<String>>());
                    }
                    if(!groupB.get(key).containsKey(key2)){
                        groupB.get(key).put(key2,new ArrayList<String>());
                        groupB.get(key).get(key2).add(key2);
                    }
                    groupB.get(key).get(key2).add(innerObj.get(key2));
                }
            }
        }
        for(String key:groupA.keySet()){
            IRTableRow tableRowTemp=new IRTableRow(context);
            // Element 0 is the label cell (2.5, centred) and the rest are values (1.875,
            // right-aligned), lining up under the header built above.
            for(int j=0;j<groupA.get(key).size();j++) {
                float layoutWeight = 1.875f;
                int gravity = Gravity.RIGHT;
                if (j == 0) {
                    layoutWeight = 2.5f;
                    gravity = Gravity.CENTER_HORIZONTAL;
                }
                IRCell cellTemp = new IRCell(context, groupA.get(key).get(j), layoutWeight);
                cellTemp.setHorizontalGravity(gravity);
                tableRowTemp.addView(cellTemp);
            }
            addView(tableRowTemp);
        }
        // The divider separates the shared variable table from the per-key blocks that follow.
        addView(IRDisplay.lineDevider(context));
        for(String key:groupB.keySet()){
            addView(IRDisplay.spaceDevider(context));
            Dictionary<String,List<String>> dict=groupB.get(key);
            IRTableRow tableRow=new IRTableRow(context);
            // Weight 10.0 equals a full pair row, 2.5+1.875+3.75+1.875, so the title spans the
            // block's width.
            IRCell cellTemp=new IRCell(context,key,10.0f);
            cellTemp.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
            cellTemp.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
            cellTemp.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            tableRow.addView(cellTemp);
            addView(tableRow);
            // Two inner entries share each row. With an odd count, the last row holds only the
            // first pair and gets no filler cells.
            for(int i=0;i<dict.keySet().size();i+=2){
                IRTableRow irTableRowTemp=new IRTableRow(context);
                for(int j=0;j<2;j++) {
                    float layoutWeight = 1.875f;
                    int gravity = Gravity.RIGHT;
                    if (j == 0) {
                        layoutWeight = 2.5f;
                        gravity = Gravity.LEFT;
                    }
                    cellTemp = new IRCell(context, dict.get(dict.keySet().get(i)).get(j), layoutWeight);
                    cellTemp.setHorizontalGravity(gravity);
                    irTableRowTemp.addView(cellTemp);
                }
                if((i+1)<dict.keySet().size()){
                    for(int j=0;j<2;j++) {
                        float layoutWeight = 1.875f;
                        int gravity = Gravity.RIGHT;
                        if (j == 0) {
                            // The second pair's label uses 3.75 instead of 2.5, which brings the
                            // row to the total of 10 that the title cell uses.
                            layoutWeight = 3.75f;
                            gravity = Gravity.LEFT;
                        }
                        cellTemp = new IRCell(context, dict.get(dict.keySet().get(i+1)).get(j), layoutWeight);
                        cellTemp.setHorizontalGravity(gravity);
                        irTableRowTemp.addView(cellTemp);
                    }
                }
                addView(irTableRowTemp);
            }
        }
    }

    /**
     * Renders a post-test result with no shared table and no size check. Every outer key of
     * outputNormal becomes a titled block listing its inner entries as label/value pairs, two
     * pairs per row.
     */
    private void simple(){
        ((TextView) view.findViewById(R.id.txtDependantVariable)).setText(headerInfo);
        Dictionary<String,Dictionary<String,List<String>>> groupB=new Dictionary<>();
        for(String key:outputNormal.keySet()){
            Dictionary<String,String> innerObj=outputNormal.get(key);
                // Builds groupB[outer][inner] = [inner, value], the same shape singleEquation()
                // gives its non-matching keys.
                for(String key2:innerObj.keySet()){
                    if(!groupB.containsKey(key)){
                        groupB.put(key,new Dictionary<String, List<String>>());
                    }
                    if(!groupB.get(key).containsKey(key2)){
                        groupB.get(key).put(key2,new ArrayList<String>());
                        groupB.get(key).get(key2).add(key2);
                    }
                    groupB.get(key).get(key2).add(innerObj.get(key2));
                }
        }
        for(String key:groupB.keySet()){
            addView(IRDisplay.spaceDevider(context));
            Dictionary<String,List<String>> dict=groupB.get(key);
            IRTableRow tableRow=new IRTableRow(context);
            IRCell cellTemp=new IRCell(context,key,10.0f);
            cellTemp.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
            cellTemp.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
            cellTemp.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            tableRow.addView(cellTemp);
            addView(tableRow);
            // Each row takes entries i and i+1; for example, five entries give rows (0,1), (2,3)
            // and (4 plus filler).
            for(int i=0;i<dict.keySet().size();i+=2){
                IRTableRow irTableRowTemp=new IRTableRow(context);
                for(int j=0;j<2;j++) {
                    float layoutWeight = 1.875f;
                    int gravity = Gravity.RIGHT;
                    if (j == 0) {
                        layoutWeight = 2.5f;
                        gravity = Gravity.LEFT;
                    }
                    cellTemp = new IRCell(context, dict.get(dict.keySet().get(i)).get(j), layoutWeight);
                    cellTemp.setHorizontalGravity(gravity);
                    irTableRowTemp.addView(cellTemp);
                }
                if((i+1)<dict.keySet().size()){
                    for(int j=0;j<2;j++) {
                        float layoutWeight = 1.875f;
                        int gravity = Gravity.RIGHT;
                        if (j == 0) {
                            layoutWeight = 3.75f;
                            gravity = Gravity.LEFT;
                        }
                        cellTemp = new IRCell(context, dict.get(dict.keySet().get(i+1)).get(j), layoutWeight);
                        cellTemp.setHorizontalGravity(gravity);
                        irTableRowTemp.addView(cellTemp);
                    }
                }
                else{
                    // With an odd count, the missing pair becomes two blank cells of weights 3.75
                    // and 1.875, keeping the row as wide as full rows.
                    for(int j=0;j<2;j++) {
                        float layoutWeight = 1.875f;
                        int gravity = Gravity.RIGHT;
                        if (j == 0) {
                            layoutWeight = 3.75f;
                            gravity = Gravity.LEFT;
                        }
                        cellTemp = new IRCell(context, "", layoutWeight);
                        cellTemp.setHorizontalGravity(gravity);
                        irTableRowTemp.addView(cellTemp);
                    }
                }
                addView(irTableRowTemp);
            }
        }
    }



    /**
     * Pivots outputPage into one block per outer key and renders it like the second constructor,
     * using weights 3, 1.75 and 3.5. The header cells are the middle-level keys, and the body rows
     * are the innermost keys with their values in middle-key order.
     */
    private void paged(){
        ((TextView) view.findViewById(R.id.txtDependantVariable)).setText(headerInfo);
        Dictionary<String,Dictionary<String,List<String>>> dict=new Dictionary<>();
        // dict[key1][key3] collects values in middle-key order; for example, key1 P with
        // m1={a:1,b:2} and m2={a:3,b:4} gives a=[1,3] and b=[2,4].
        for(int i=0;i<outputPage.size();i++){
            String key1=outputPage.keySet().get(i);
            Dictionary<String,Dictionary<String,String>> obj1=outputPage.get(key1);
            if(!dict.containsKey(key1)){
                dict.put(key1,new Dictionary<String, List<String>>());
            }
            for(String key2:outputPage.get(key1).keySet()){
                for(String key3:outputPage.get(key1).get(key2).keySet()){
                    if(!dict.get(key1).containsKey(key3)){
                        dict.get(key1).put(key3,new ArrayList<String>());
                    }
                    dict.get(key1).get(key3).add(outputPage.get(key1).get(key2).get(key3));
                }
            }
        }
        for(String key:dict.keySet()){
            IRTableRow irTableRow=new IRTableRow(context);
            // A blank corner cell at the label weight (3) is added only when there are several
            // middle keys, because only then does each innermost key get a full row of its own.
            if(outputPage.get(key).keySet().size()>1) {
                IRCell irCell = new IRCell(context, "", 3f);
                irCell.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
                irCell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                irCell.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
                irTableRow.addView(irCell);
            }
            for(int i=0;i<outputPage.get(key).size();i++){
                IRCell irCell=new IRCell(context,outputPage.get(key).keySet().get(i),1.75f);
                irCell.setBackgroundColor(ContextCompat.getColor(context, R.color.header_cell));
                irCell.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                irCell.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
                irTableRow.addView(irCell);
            }
            addView(irTableRow);
            if(outputPage.get(key).keySet().size()>1) {
                for (int i = 0; i < dict.get(key).keySet().size(); i ++) {
                    IRTableRow tableRow = new IRTableRow(context);
                    IRCell cellTemp = new IRCell(context, dict.get(key).keySet().get(i), 3f);
                    cellTemp.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                    tableRow.addView(cellTemp);
                    for(int j=0;j<dict.get(key).valueSet().get(i).size();j++){
                        IRCell valueCell=new IRCell(context,dict.get(key).valueSet().get(i).get(j),1.75f);
                        valueCell.setHorizontalGravity(Gravity.RIGHT);
                        tableRow.addView(valueCell);
                    }
                    addView(tableRow);
                }
            }
            else{
                // With one middle key, each innermost list holds one value, so two label/value
                // pairs share a row: 3+1.75+3.5+1.75 gives 10.
                for (int i = 0; i < dict.get(key).keySet().size(); i += 2) {
                    IRTableRow tableRow = new IRTableRow(context);
                    IRCell cellTemp1 = new IRCell(context, dict.get(key).keySet().get(i), 3f);
                    cellTemp1.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                    tableRow.addView(cellTemp1);
                    for(int j=0;j<dict.get(key).valueSet().get(i).size();j++){
                        IRCell valueCell=new IRCell(context,dict.get(key).valueSet().get(i).get(j),1.75f);
                        valueCell.setHorizontalGravity(Gravity.RIGHT);
                        tableRow.addView(valueCell);
                    }
                    if ((i + 1) < dict.get(key).keySet().size()) {
                        IRCell cellTemp2 = new IRCell(context, dict.get(key).keySet().get(i+1), 3.5f);
                        cellTemp2.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                        tableRow.addView(cellTemp2);
                        for(int j=0;j<dict.get(key).valueSet().get(i).size();j++){
                            IRCell valueCell=new IRCell(context,dict.get(key).valueSet().get(i+1).get(j),1.75f);
                            valueCell.setHorizontalGravity(Gravity.RIGHT);
                            tableRow.addView(valueCell);
                        }
                    } else {
                        // Filler 5.25 is the second pair's width, 3.5 plus 1.75, used when an odd
                        // number of innermost keys leaves the last row half full.
                        IRCell cellTemp2 = new IRCell(context, "", 5.25f);
                        cellTemp2.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                        tableRow.addView(cellTemp2);
                    }
                    addView(tableRow);
                }
            }
            addView(IRDisplay.spaceDevider(context));
        }
    }
}
