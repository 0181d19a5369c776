/*
 * ItemTouchHelper callback that turns long-press drags of rows, up or down, into onItemMove calls
 * on the DragVariableAdapter, giving it the source and target adapter positions. Swipe directions
 * are included in the movement flags, but isItemViewSwipeEnabled returns false, so user swipes do
 * not start. onSwiped forwards to onItemDismiss.
 */
package com.example.benny.ireg.Class;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.example.benny.ireg.Adapter.DragVariableAdapter;

public class DragVariableHelper extends ItemTouchHelper.Callback {

    private final DragVariableAdapter mAdapter;

    public DragVariableHelper(DragVariableAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          ViewHolder source,
                          ViewHolder target) {
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so it keeps tracking the
        // dragged row at its new position.
        return true;
    }

    @Override
    public void onSwiped(ViewHolder viewHolder, int i) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
