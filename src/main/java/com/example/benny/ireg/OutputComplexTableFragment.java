/*
 * Shows a nested table of results inside a zoomable container, mapping each section heading to its
 * own column-to-values map. onCreate restores the map, the header and an optional column count
 * from the creation arguments or the saved state. onCreateView builds the table with
 * IRTable.complexTable and then wraps it in a ZoomView. Unlike the collapsible fragment, every
 * screen width gets the same full table.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.IRTable;

import java.util.List;

import pl.polidea.view.ZoomView;

public class OutputComplexTableFragment extends Fragment
{
	private View currentView;
	ProgressDialog loading;
	private String headerInfo;
	boolean dataExist;
	private Dictionary<String, Dictionary<String,List<String>>> output;
	private OnFragmentInteractionListener mListener;
	private int columnSize;

	/**
	 * No column count is added here, so from these arguments onCreate reads 0 and the table is
	 * built without one.
	 */
	public static OutputComplexTableFragment newInstance(Dictionary<String, Dictionary<String,List<String>>> output, String headerInfo)
	{
		OutputComplexTableFragment fragment = new OutputComplexTableFragment();
		Bundle args = new Bundle();
		args.putSerializable("output", output);
		args.putString("headerInfo", headerInfo);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			if (getArguments() != null) {
				hideKeyboard(getActivity());
				output = (Dictionary<String, Dictionary<String,List<String>>>) getArguments().getSerializable("output");
				headerInfo = getArguments().getString("headerInfo");
				// Bundle.getInt returns 0 when the key is absent.
				columnSize = getArguments().getInt("columnSize");
				dataExist = true;
			}
		} else {
			headerInfo = savedInstanceState.getString("headerInfo");
			output = (Dictionary<String, Dictionary<String,List<String>>>) savedInstanceState.getSerializable("output");
			columnSize = savedInstanceState.getInt("columnSize");
			// Unlike the collapsible fragment, recreation also sets dataExist here, although
			// onCreateView renders whenever there is saved state anyway.
			dataExist = true;
		}
	}
	private void displayData()
	{
		initFormLarge();
	}
	private void initFormLarge()
	{
		LinearLayout ll = (LinearLayout)currentView.findViewById(R.id.llTable);
		ll.removeAllViews();
		// A positive columnSize selects the overload that takes a column count, and 0 or below
		// uses the other overload.
		ll.addView(columnSize > 0 ? IRTable.complexTable(getActivity(), headerInfo, output, currentView,true,columnSize):
									IRTable.complexTable(getActivity(), headerInfo, output, currentView,true));
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Share is the activity's item on every output; its tap still reaches onOptionsItemSelected.
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case R.id.action_share:
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	private void hideKeyboard(Context context) {
		InputMethodManager inputManager = (InputMethodManager)
				context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// With no focused view there is no window token to hide the keyboard from, so the method
		// returns early.
		View currentFocusedView = ((Activity) context).getCurrentFocus();
		if(currentFocusedView == null) return;
		inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
				0);
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("headerInfo", headerInfo);
		outState.putSerializable("output", output);
		// columnSize is saved under the same key that onCreate reads with getInt.
		outState.putSerializable("columnSize", columnSize);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		currentView =  inflater.inflate(R.layout.table_output, container, false);
		// The table layout is filled first and then placed in a ZoomView inside the zoom layout's
		// main container, and this outer layout is what the fragment returns.
		View rootView = inflater.inflate(R.layout.fragment_zoom, container, false);
		// Lets the activity's Share item reach onOptionsItemSelected, where returning true
		// consumes it.
		setHasOptionsMenu(true);
		if (savedInstanceState != null || dataExist)
			displayData();

		ZoomView zoomView = new ZoomView(getActivity());
		zoomView.addView(currentView);
		LinearLayout main = (LinearLayout)rootView.findViewById(R.id.main_container);
		main.addView(zoomView);
		return rootView;
	}
	public void onButtonPressed(Uri uri) {
		// Forwards only while a listener is set, and onDetach clears it.
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
