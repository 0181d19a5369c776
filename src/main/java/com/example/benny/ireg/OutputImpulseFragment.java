/*
 * Shows a vector autoregression impulse-response result as a set of tabs. On a fresh create it
 * reads TimeSeriesParams and ImpulseParams from the arguments, computes a three-level string
 * dictionary with Postest.Impulse and builds a header line; on recreation it restores both from
 * the saved state instead of recomputing. onCreateView turns each top-level dictionary entry into
 * an OutputTabContentFragment page (prepareListData) before initForm binds that adapter to the
 * pager and tabs, so the two calls must stay in that order. The share action serializes the same
 * dictionary through Helper.outputToXMLFormat2.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.benny.ireg.Adapter.ViewPagerAdapter;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.ImpulseParams;
import com.example.benny.ireg.Class.Postest;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.TimeSeriesParams;

public class OutputImpulseFragment extends Fragment {

	private OnFragmentInteractionListener mListener;
	private ViewPagerAdapter adapter;



	private String headerInfo;
	private TimeSeriesParams params;
	private ImpulseParams impulseParams;

	private View currentView;
	/**
	 * Keyed by tab title, each value becoming one tab's content; stays null when the computation
	 * in onCreate fails, which leaves the pager empty.
	 */
	Dictionary<String, Dictionary<String, Dictionary<String, String>>> output;

    private TabLayout tabLayout;
    private ViewPager viewPager;



	/**
	 * Creates a new instance of this fragment with empty arguments.
	 *
	 * @return A new instance of fragment OutputImpulseFragment.
	 */
	public static OutputImpulseFragment newInstance(String param1, String param2) {
		OutputImpulseFragment fragment = new OutputImpulseFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	public OutputImpulseFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(savedInstanceState==null) {
			hideKeyboard(getActivity());
            

			if (getArguments() != null) {
				// Without arguments both stay null, and the computation below throws inside the
				// try, so the user sees a toast and output remains null.
				params = (TimeSeriesParams) getArguments().getSerializable("params");
				impulseParams = (ImpulseParams) getArguments().getSerializable("impulseParams");

			}

			try {

				// Runs synchronously during onCreate, so the fragment is not created until the
				// computation finishes.
				output = Postest.Impulse(params, impulseParams);
				headerInfo = getString(R.string.vector_autoregression)+" - Impulse Response\n"
						+impulseParams.getShockType().toString()
				;

			}catch (Exception ex) {
				ex.printStackTrace();
				// headerInfo and output keep their previous (null) values here, so the header text
				// is empty and no tabs are built.
				Toast.makeText(getActivity(),ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
        }
        else{
            headerInfo=savedInstanceState.getString("headerInfo");
            // Restoring rather than recomputing means Postest.Impulse runs only on the first
            // creation, not on rotation.
            output=(Dictionary<String,Dictionary<String,Dictionary<String,String>>>) savedInstanceState.getSerializable("output");
        }
        setHasOptionsMenu(true);
	}
	private void initForm(){
		TextView txtDepVar = (TextView)currentView.findViewById(R.id.txtDependantVariable);
		txtDepVar.setText(headerInfo);
        tabLayout = (TabLayout) currentView.findViewById(R.id.tabs);
        viewPager = (ViewPager) currentView.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // Tab setup is posted to the tab layout's queue, so it runs after this method returns and
        // the adapter is already attached.
        tabLayout.post( new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

	}
	private void prepareListData() {

        // The adapter is created before the null check so the pager always receives an adapter,
        // empty when there is no output.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        if (output == null) return;
        int position=0;

			// one tab per output entry, titled with the entry's key
			for (Dictionary<String, Dictionary<String,String>> val : output.valueSet()) {

				Bundle bundle = new Bundle();
				bundle.putSerializable("content", val);

				OutputTabContentFragment tabContentFragment = new OutputTabContentFragment();
				tabContentFragment.setArguments(bundle);

                // Titles are fetched by position, which relies on keySet() and valueSet() of
                // Dictionary listing entries in the same order; the second value, for example, is
                // titled keySet().get(1).
                adapter.addFragment(tabContentFragment, output.keySet().get(position));

                position++;

			}


	}



	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Share is the activity's item on every output; its tap still reaches onOptionsItemSelected.

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only share is handled here; every other item goes to the superclass below.
		if (item.getItemId() == R.id.action_share) {

			try {
					// A failure shows a toast and falls through to the superclass instead of
					// returning true.
					Intent shareIntent = ShareContent.Share(getActivity(),Helper.outputToXMLFormat2(output));
					startActivity(shareIntent);
                return true;
			}catch (Exception ex){
				Toast.makeText(getActivity(),ex.getMessage(), Toast.LENGTH_SHORT).show();

			}
		}

		return super.onOptionsItemSelected(item);

	}
	private void hideKeyboard(Context context){
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		View v = ((Activity) context).getCurrentFocus();

		// With no focused view there is no window token to hide the keyboard from.
		if(v == null)
			return;

		inputManager.hideSoftInputFromWindow(v.getWindowToken(),
				0);
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("headerInfo",headerInfo);
        // Saving output lets onCreate skip the computation after recreation; it must stay
        // serializable for the bundle.
        savedInstanceState.putSerializable("output",output);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

        currentView=inflater.inflate(R.layout.fragment_tab_output, null);
        // Must run before initForm, which hands the adapter built here to the ViewPager.
        prepareListData();
        initForm();

		setHasOptionsMenu(true);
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
