package com.example.benny.ireg.Class;

import android.text.InputFilter;
import android.text.Spanned;

public class MinMaxFilter implements InputFilter 
{
	private int mIntMin;
	private int mIntMax;
	
	public MinMaxFilter(int min, int max)
	{
		mIntMin = min;
		mIntMax = max;
	}

	public MinMaxFilter(String min, String max)
	{
		mIntMin = Integer.parseInt(min);
		mIntMax = Integer.parseInt(max);
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) 
	{
		try
		{
			// The candidate is the existing text with the new characters placed at the edit position;
			// non-numeric or overflowing input throws and is rejected.
			String text = dest.toString();
			int input = Integer.parseInt(text.substring(0, dstart)
					+ source.subSequence(start, end).toString() + text.substring(dend));
			
			if (isInRange(mIntMin, mIntMax, input))
				return null;
		}
		catch (NumberFormatException nfe) {}
		
		// Returning "" drops the typed characters; null keeps them.
		return "";
	}
	
	private boolean isInRange(int min, int max, int input)
	{
		// Bounds work in either order and are inclusive: (10, 1) accepts 1 to 10.
		return max > min ? input >= min && input <= max : input >= max && input <= min;
	}

}
