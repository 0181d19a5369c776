package com.example.benny.ireg.Class;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List whose rows are reordered by dragging: a long press picks a row up, and moving the finger
 * over another row swaps the two in the list given to setCheeseList. That list must be the
 * adapter's own data, so the new order is both shown and kept.
 */
public class DynamicListView extends ListView {
    private ArrayList<String> mCheeseList;
    private int mDragPosition = INVALID_POSITION;

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCheeseList == null) {
                    return false;
                }
                mDragPosition = position;
                markDragged();
                // Keep a scrolling parent from taking the drag gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    public void setCheeseList(ArrayList<String> cheeseList) {
        mCheeseList = cheeseList;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != mDragPosition
                        && position < mCheeseList.size()) {
                    Collections.swap(mCheeseList, mDragPosition, position);
                    mDragPosition = position;
                    ListAdapter adapter = getAdapter();
                    if (adapter instanceof BaseAdapter) {
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                    markDragged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPosition = INVALID_POSITION;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    // With a choice mode set, the dragged row is shown as the checked one.
    private void markDragged() {
        if (getChoiceMode() != CHOICE_MODE_NONE) {
            setItemChecked(mDragPosition, true);
        }
    }
}
