/*
 * Callback that receives the chosen variables and a flag for using squared terms.
 */
package com.example.benny.ireg.Class;

import java.util.ArrayList;

public interface OnChooseWhitetestListener
{
	void onChoose(ArrayList<Variable> variables, boolean useSquared);
}
