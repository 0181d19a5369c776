/*
 * Callback that receives the single Variable that was chosen.
 */
package com.example.benny.ireg.Class;

public interface OnChooseVariableListener {

	void onChoose(Variable variable);
}
