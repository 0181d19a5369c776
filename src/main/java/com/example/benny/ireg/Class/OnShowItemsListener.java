/*
 * Callbacks that signal when items should be shown or hidden.
 */
package com.example.benny.ireg.Class;

public interface OnShowItemsListener
{
	void onShow();
	void onHide();
}
