/*
 * Callback with two overloads, one delivering entered text and one an integer value.
 */
package com.example.benny.ireg.Class;

public interface OnOKListener 
{
	void onChoose(String text);
    void onChoose(int value);
}
