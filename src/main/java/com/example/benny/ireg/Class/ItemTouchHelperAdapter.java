/*
 * Callbacks for moving a list item between positions and for dismissing one.
 */
package com.example.benny.ireg.Class;

public interface ItemTouchHelperAdapter 
{
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
