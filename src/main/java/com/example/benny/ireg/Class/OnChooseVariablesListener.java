/*
 * Callback that receives the list of Variables chosen in one step.
 */
package com.example.benny.ireg.Class;

import java.util.ArrayList;

public interface OnChooseVariablesListener
{
	void onChoose(ArrayList<Variable> variables);
}
