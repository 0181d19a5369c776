/*
 * Callbacks for the two answers of a yes/no choice.
 */
package com.example.benny.ireg.Class;

public interface OnYesNOListener 
{
	void onYes();
	
	void onNo();
}
