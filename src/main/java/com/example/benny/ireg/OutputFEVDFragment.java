/*
 * Computes a forecast error variance decomposition and shows it as tabs. On first creation,
 * onCreate reads TimeSeriesParams and ImpulseParams from the arguments and calls Postest.FEVD
 * directly, keeping a three-level dictionary. On re-creation, the header and dictionary come from
 * saved state instead. onCreateView then calls prepareListData, which turns each top-level entry
 * into an OutputTabContentFragment page titled by its key, and initForm, which attaches the pages
 * to the ViewPager and the TabLayout. The share item converts the same dictionary to XML.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.content.Context;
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

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.ImpulseParams;
import com.example.benny.ireg.Class.Postest;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.TimeSeriesParams;

public class OutputFEVDFragment extends Fragment {
    private String headerInfo;
    private OnFragmentInteractionListener mListener;
    private View currentView;
    private TimeSeriesParams params;
    private ImpulseParams impulseParams;
    /**
     * Maps each tab title to that tab's content. It stays null if FEVD threw, and then the pager
     * gets an adapter with no pages.
     */
    Dictionary<String, Dictionary<String, Dictionary<String, String>>> output;


    private TabLayout tabLayout;
    private ViewPager viewPager;
    private com.example.benny.ireg.Adapter.ViewPagerAdapter adapter;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OutputFEVDFragment() {


    }

    public static OutputFEVDFragment newInstance(String headerInfo, String output) {
        OutputFEVDFragment fragment = new OutputFEVDFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            //first creation
            hideKeyboard(getActivity());
            if (getArguments() != null) {
                params = (TimeSeriesParams) getArguments().getSerializable("params");
                impulseParams = (ImpulseParams) getArguments().getSerializable("impulseParams");
            }

            try {
                // Runs on the UI thread before any view exists. An exception leaves output null
                // and headerInfo unset, and its message is shown as a toast.
                output = Postest.FEVD(params, impulseParams);
                headerInfo = getString(R.string.vector_autoregression) + " - Forecast Error Variance Decomposition\n";


            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            headerInfo = savedInstanceState.getString("headerInfo");
            // params and impulseParams are not read back here; after the first computation only
            // the header and output are used.
            output = (Dictionary<String, Dictionary<String,Dictionary<String, String>>>) savedInstanceState.getSerializable("output");
        }
    }


    private void initForm() {
        TextView txtDependantVariable = (TextView) currentView.findViewById(R.id.txtDependantVariable);
        txtDependantVariable.setText(headerInfo);


        tabLayout = (TabLayout) currentView.findViewById(R.id.tabs);
        viewPager = (ViewPager) currentView.findViewById(R.id.viewpager);
        // The adapter was filled by prepareListData, which onCreateView calls just before this
        // method.
        viewPager.setAdapter(adapter);

        // post defers the call until the TabLayout is attached. setupWithViewPager then creates
        // one tab per page of the adapter already set on viewPager.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {


                tabLayout.setupWithViewPager(viewPager);
            }
        });


    }

    /**
     * Makes a new adapter on each call, using the child fragment manager so that the page
     * fragments belong to this fragment. Titles are paired with content by position: the i-th
     * value of valueSet is titled keySet().get(i), so both must keep the same order.
     */
    private void prepareListData() {
        adapter = new com.example.benny.ireg.Adapter.ViewPagerAdapter(getChildFragmentManager());
        if (output == null)
            return;
        int i = 0;
        for(Dictionary<String, Dictionary<String, String>> val: output.valueSet()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("content",val);

            OutputTabContentFragment fragment = new OutputTabContentFragment();
            fragment.setArguments(bundle);
            // For example, with keys "A" then "B", the second page gets B's content and the title
            // "B".
            adapter.addFragment(fragment, output.keySet().get(i));
            i++;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Share is the activity's item on every output; its tap still reaches onOptionsItemSelected.
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share:
                try {
                    // outputToXMLFormat2 takes the three-level output. A failure shows as a toast
                    // and then falls through to the base class call.
                    startActivity(ShareContent.Share(getActivity(), Helper.outputToXMLFormat2(output)));
                    return true;
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Needs an attached activity because of the cast, and returns early when no view has focus.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        Activity currentActivity = (Activity) context;
        View v = currentActivity.getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("headerInfo", headerInfo);
        outState.putSerializable("output", output);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_tab_output, null);
        // The order matters: prepareListData builds the adapter that initForm sets on the pager.
        prepareListData();
        initForm();

        // Without this call, the activity's Share never reaches onOptionsItemSelected.
        setHasOptionsMenu(true);

        return currentView;
    }

    /**
     * No effect while mListener is null, and onDetach resets it to null.
     */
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
