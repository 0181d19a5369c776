/*
 * Callbacks for clicking a list item by id, or one of its options by type.
 */
package com.example.benny.ireg.Class;

public interface OnClickListViewMenuListener
{
    void onClickItem(int id);

    void onClickOption(int id, int type);
}
