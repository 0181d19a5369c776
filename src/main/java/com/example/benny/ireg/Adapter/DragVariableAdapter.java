package com.example.benny.ireg.Adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.benny.ireg.Class.ItemTouchHelperAdapter;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Variable rows that can be dragged into a new order, by long press or by the row's handle.
 * Moves are applied to the list given to setVariables itself.
 */
public class DragVariableAdapter extends RecyclerView.Adapter<DragVariableAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    private ArrayList<Variable> variables = new ArrayList<>();
    private ItemTouchHelper touchHelper;

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public void setVariables(ArrayList<Variable> variables) {
        this.variables = variables;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drag_variable, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.txtName.setText(variables.get(position).getName());
        holder.txtHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchHelper != null) {
                    touchHelper.startDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return variables.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0) {
            return false;
        }
        // Step by step, so a jump over several rows keeps the order of the rows in between.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(variables, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(variables, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        if (position < 0) {
            return;
        }
        variables.remove(position);
        notifyItemRemoved(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtHandle;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtHandle = (TextView) itemView.findViewById(R.id.txtHandle);
        }
    }
}
