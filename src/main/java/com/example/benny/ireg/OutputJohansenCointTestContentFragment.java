/*
 * Shows one Johansen cointegration test result as an expandable list. onCreate reads a map from
 * group title to a list of hypothesis strings from the "content" argument and flattens it into
 * group headers plus numbered child rows. onCreateView inflates the layout and binds those lists
 * to an ExpandableListAdapter, so the preparation in onCreate must already have run.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.example.benny.ireg.Adapter.ExpandableListAdapter;
import com.example.benny.ireg.Adapter.ExpandableListLandscapeAdapter;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;

import java.util.ArrayList;
import java.util.List;

public class OutputJohansenCointTestContentFragment extends Fragment {

	private static final String ARG_PARAM1 = "content";
	private OnFragmentInteractionListener mListener;
	private View currentView;


	private ExpandableListAdapter listAdapter;
	private ExpandableListLandscapeAdapter listAdapterLandscape;
	private ExpandableListView expListView;
	private List<String> listDataHeader;
	/**
	 * Maps each group title to its rows, in the order the list shows them.
	 */
	private Dictionary<String,List<String>> content;

	private Dictionary<String, List<String>> listDataChild;

	public static OutputJohansenCointTestContentFragment newInstance(Dictionary<String,List<String>> val) {
		OutputJohansenCointTestContentFragment fragment = new OutputJohansenCointTestContentFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM1, val);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			content = (Dictionary<String,List<String>>) getArguments().getSerializable(ARG_PARAM1);
		}
		// Runs in onCreate, so initForm, called from onCreateView, finds listDataHeader and
		// listDataChild already filled.
		prepareListData(content);
	}
	private void initForm(){
		expListView = (ExpandableListView)currentView.findViewById(R.id.lvExp);

		listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
		expListView.setAdapter(listAdapter);

	}
	/**
	 * For a map with title A holding two hypotheses h0 and h1, this adds header A and children
	 * Helper.valueOf(0)+"|h0" and Helper.valueOf(1)+"|h1"; the index restarts at zero for each
	 * group.
	 */
	private void prepareListData(Dictionary<String,List<String>> val) {

		listDataHeader = new ArrayList<String>();
		listDataChild = new Dictionary<String, List<String>>();
		int pos=0;
		for(String title : val.keySet()) {

			listDataHeader.add(title);

			List<String> hypthesis=val.get(title);
			List<String> hyps=new ArrayList<String>();
			int hypPos=0;
			// each child row is "<index>|<hypothesis>"
			for (String hyp:hypthesis){
				String formattedStr=Helper.valueOf(hypPos)+"|"+hyp;
				hyps.add(formattedStr);
				hypPos++;
			}
			// listDataHeader.get(pos) is the title just added, so each child list is keyed by its
			// own group title.
			listDataChild.put(listDataHeader.get(pos), hyps);
			pos++;

		}

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		currentView=inflater.inflate(R.layout.fragment_tab_output_content, container, false);
		initForm();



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

	/**
	 * Callback for interactions from this fragment.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
