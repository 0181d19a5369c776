/*
 * Dialog fragment that shows a list of variables the user can reorder by long-press dragging,
 * titled with the cholesky_ordering string. It reads the list from the "variables" argument and
 * hands it to a DragVariableAdapter, which is wired to a DragVariableHelper through an
 * ItemTouchHelper. On OK it passes the list to the registered OnChooseVariablesListener, while
 * Cancel only dismisses. The listener must be set through setOnChooseListener before OK is
 * pressed, or the choice is dropped.
 */
package com.example.benny.ireg.Class;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.DragVariableAdapter;
import com.example.benny.ireg.R;

import java.util.ArrayList;

public class DragVariablesDialog extends DialogFragment {
    private RecyclerView mRecyclerView;
    private OnChooseVariablesListener mOnChooseVariablesListener;
    private ArrayList<Variable> variables;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DragVariableAdapter mAdapter = new DragVariableAdapter();
        DragVariableHelper helper =
                new DragVariableHelper(mAdapter);

        // The same ItemTouchHelper is given to the adapter and then attached to the RecyclerView,
        // which links gestures on these rows to the helper callbacks.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(helper);

        mAdapter.setTouchHelper(mItemTouchHelper);
        // Arguments must hold a serializable ArrayList of Variable under the key "variables".
        // Without arguments, getArguments returns null and this line throws.
        variables = (ArrayList<Variable>) getArguments().getSerializable("variables");
        mAdapter.setVariables(variables);
        mRecyclerView.setAdapter(mAdapter);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        final DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.content_divider));
        mRecyclerView.addItemDecoration(itemDecorator);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View title = inflater.inflate(R.layout.dialog_title, null);
        TextView lblTitle=  (TextView) title.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.cholesky_ordering);
        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(title)
                .setView(mRecyclerView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the same list reference that was given to setVariables, so the
                        // listener receives whatever order that list holds when OK is pressed.
                        DragVariablesDialog.this.choose(variables);
                    }
                })
                .create();
    }

    public ArrayList<Variable> getVariables() {
        return variables;
    }

    public void setOnChooseListener(OnChooseVariablesListener onChooseVariablesListener) {
        mOnChooseVariablesListener = onChooseVariablesListener;
    }

    /**
     * Does nothing when no listener is registered.
     */
    public void choose(ArrayList<Variable> arrayListVariables) {
        if (mOnChooseVariablesListener != null)
            mOnChooseVariablesListener.onChoose(arrayListVariables);
    }
}
