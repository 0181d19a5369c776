/*
 * Callbacks that report whether an add succeeded and when an IRFile's items change.
 */
package com.example.benny.ireg.Class;

public interface OnFragmentAddedListener
{
	void onAdded(boolean isSuccess);
	void onItemsChange(IRFile file);
}
