/*
 * Callback that receives the list of MultiString items chosen together.
 */
package com.example.benny.ireg.Class;

import java.util.ArrayList;

public interface OnChooseMultiStringListener
{
	void onChoose(ArrayList<MultiString> strings);
}
