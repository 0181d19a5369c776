/*
 * Shows a single table of results, given as an ordered map from column heading to column values,
 * either as a full table or as an expandable list. onCreate takes the map and header from the
 * creation arguments or, after recreation, from the saved state written by onSaveInstanceState,
 * and onCreateView then inflates the layout and renders it. Screens at least 480dp wide get the
 * whole table from IRTable, while narrower screens get one list group per column, with each entry
 * paired with its row label.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.ExpandableListAdapter;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.IRTable;

import java.util.ArrayList;
import java.util.List;

public class OutputCollapseTableFragment extends Fragment
{
	private View currentView;
	ProgressDialog loading;
	private String headerInfo;
	boolean dataExist;
	private Dictionary<String,List<String>> output;
	private Dictionary<String, List<String>> listDataChild;
	private ArrayList<String> listDataHeader;

	private OnFragmentInteractionListener mListener;
	/**
	 * These keys match the ones read back in onCreate and written in onSaveInstanceState, and the
	 * map must be Serializable to travel in the Bundle.
	 */
	public static OutputCollapseTableFragment newInstance(Dictionary<String, List<String>> output, String headerInfo)
	{
		OutputCollapseTableFragment fragment = new OutputCollapseTableFragment();
		Bundle args = new Bundle();
		args.putSerializable("output",output);
		args.putString("headerInfo", headerInfo);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only the first creation reads the arguments and sets dataExist; on recreation, the saved
		// bundle alone makes onCreateView render.
		if (savedInstanceState == null) {
			if (getArguments() != null) {
				hideKeyboard(getActivity());
				output = (Dictionary<String, List<String>>) getArguments().getSerializable("output");
				headerInfo = getArguments().getString("headerInfo");
				dataExist = true;
			}
		} else {
			headerInfo = savedInstanceState.getString("headerInfo");
			output = (Dictionary<String, List<String>>) savedInstanceState.getSerializable("output");
		}
	}
	private void displayData()
	{
		// The width is in dp, so the 480 threshold does not depend on pixel density.
		int screenSize = getResources().getConfiguration().screenWidthDp;
		if (screenSize >= 480)
			initFormLarge();
		else {
			prepareListData();
			initForm();
		}
	}
	private void initForm()
	{
		ExpandableListView expListView = (ExpandableListView) currentView.findViewById(R.id.lvExp);
		TextView tv = (TextView)currentView.findViewById(R.id.txtDependantVariable);
		tv.setText(headerInfo);
		ExpandableListAdapter listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
		expListView.setAdapter(listAdapter);
	}
	private void initFormLarge()
	{
        LinearLayout ll = (LinearLayout)currentView.findViewById(R.id.llTable);
        ll.removeAllViews();
        ll.addView(IRTable.simpleTable(getActivity(), headerInfo, output, currentView));
	}
	private void prepareListData()
	{
		listDataHeader = new ArrayList<String>();
		listDataChild = new Dictionary<String, List<String>>();
		int current = 0;
		// The first key's list holds the row labels and does not become a group itself, which is
		// why the loop runs size()-1 times starting from index 1. For keys Variable [a, b] and
		// Coef [1, 2], the result is one group Coef with children a|1 and b|2.
		String firstGroup = output.keySet().get(0);
		for(int i=0; i<output.size()-1; i++)
		{
			String key = output.keySet().get(i+1);
			List<String> values = output.get(key);
			List<String> items = new ArrayList<String>();
			listDataHeader.add(key);
			int j = 0;

			// No column may have more values than the first column, since j indexes the label list
			// directly.
			for (String s: values){
				s = output.get(firstGroup).get(j)+"|"+s;
				items.add(s);
				j++;
			}

			listDataChild.put(listDataHeader.get(current++),items);
		}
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
			// Returning true consumes the tap, and any other item goes to the default handling.
			case R.id.action_share:
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	private void hideKeyboard(Context context) {
		InputMethodManager inputManager = (InputMethodManager)
				context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Casts the context to Activity. With nothing focused there is no window token, so the
		// method returns without hiding the keyboard.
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
		// Saving the map lets a recreated fragment render without its arguments.
		outState.putSerializable("output", output);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		currentView =  inflater.inflate(R.layout.fragment_output_single_equation, container, false);
		// Lets the activity's Share reach onOptionsItemSelected.
		setHasOptionsMenu(true);
		// Rendering needs currentView, so it waits until the layout is inflated here rather than
		// running in onCreate.
		if (savedInstanceState != null || dataExist)
			displayData();
		return currentView;
	}
	public void onButtonPressed(Uri uri) {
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
