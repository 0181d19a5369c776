/*
 * RecyclerView adapter that shows each String[] in a list as one table row, with one bordered text
 * cell for each array element. Each holder inflates the table_row layout once. On every bind, the
 * holder's TableRow is emptied and refilled from the array at that position, so the cell count can
 * differ from row to row.
 */
package com.example.benny.ireg.Class;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.benny.ireg.R;

import java.util.List;

public class TableAdapter  extends RecyclerView.Adapter<TableAdapter.MyViewHolder> {
    /**
     * The backing list is held by reference. Its size is the item count, and changes to it show
     * only after the adapter is notified.
     */
    private List<String[]> dataList;

    public TableAdapter(List<String[]> data){
        this.dataList = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String[] dataRow = dataList.get(position);
        // One params object is shared by every cell in the row. The 2-pixel margins leave a gap
        // around each white cell.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(2, 2, 2, 2);
        // Holders are recycled, so cells from an earlier row must be cleared first or they would
        // pile up. After clearing, a row {"a","b"} yields exactly two cells.
        holder.tableRow.removeAllViews();
        for(String v: dataRow){
            LinearLayout borderCell = new LinearLayout(holder.itemView.getContext());
            borderCell.setBackgroundColor(Color.WHITE);
            borderCell.setLayoutParams(layoutParams);
            TextView txtNew = new TextView(holder.itemView.getContext());
            txtNew.setText(v);
            txtNew.setPadding(2, 2, 2, 2);
            borderCell.addView(txtNew);
            holder.tableRow.addView(borderCell);
        }
    }

    @Override
    public int getItemCount() {return this.dataList.size();}

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TableRow tableRow;

        public MyViewHolder(View view) {
            super(view);
            tableRow = (TableRow) view.findViewById(R.id.tb_row);
        }
    }
}
