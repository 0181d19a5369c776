/*
 * Fits a ModelGarch from the GarchParams in the arguments on a background task and shows its
 * output as tabs, one OutputTabContentFragment per top-level key. onCreate shows a loading dialog
 * and starts LongOperation. doInBackground builds the model and stores headerInfo and output, and
 * onPostExecute builds the tabs or shows the error message, then hides the dialog. On re-creation
 * with saved output, the tabs are built in onCreateView and the model is rebuilt in onCreate,
 * because share reads its XML content. isException and message carry a failure from the worker
 * thread to onPostExecute.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import com.example.benny.ireg.Class.GarchParams;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.Tips;

public class OutputGarchFragment extends Fragment {
    private String headerInfo;
    private OnFragmentInteractionListener mListener;
    private View currentView;
    private GarchParams params;
    private ModelGarch model;
    /**
     * Written by doInBackground on a worker thread and read by onPostExecute on the UI thread.
     * AsyncTask makes those writes visible to onPostExecute.
     */
    Dictionary<String, Dictionary<String, Dictionary<String, String>>> output;
    /**
     * Created in onCreate rather than in onPreExecute, so it exists only when a fit is started,
     * not on a restore.
     */
    ProgressDialog loading;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private com.example.benny.ireg.Adapter.ViewPagerAdapter adapter;
    private LongOperation task;
    /**
     * Set by doInBackground on failure and never cleared in this class, so it stays true for the
     * rest of this instance.
     */
    private boolean isException;
    private String message;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OutputGarchFragment() {
    }

    public static OutputGarchFragment newInstance(String headerInfo, String output) {
        OutputGarchFragment fragment = new OutputGarchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fit that had not finished when the fragment was recreated saved no output, so it starts
        // again from the arguments.
        if (savedInstanceState == null || savedInstanceState.getSerializable("output") == null) {
            //first creation
            loading = Loading.create(getActivity(), "Calculating ...");
            loading.show();
            // Runs after the dialog is shown, while the activity's focused view from the input
            // form may still hold the keyboard.
            hideKeyboard(getActivity());
            if (getArguments() != null) {
                params = (GarchParams) getArguments().getSerializable("params");
            }
            try {
                startHeavyProcessing();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            headerInfo = savedInstanceState.getString("headerInfo");
            output = (Dictionary<String, Dictionary<String, Dictionary<String, String>>>) savedInstanceState.getSerializable("output");
            // The model is not saved; share fits it again from the same params.
            params = (GarchParams) getArguments().getSerializable("params");
            // Runs on the UI thread, unlike the first construction in doInBackground, and outside
            // any try block.
            model = new ModelGarch(params, getActivity());
        }
    }


    /**
     * Stored in task, so onCreateView skips drawing and onDestroy can cancel it. On Honeycomb and
     * later the thread pool executor is named, so the fit does not wait behind other AsyncTasks on
     * the shared serial executor.
     */
    private void startHeavyProcessing() {
        task = new LongOperation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            task.execute("");
    }

    private void initForm() {
        TextView txtDependantVariable = (TextView) currentView.findViewById(R.id.txtDependantVariable);
        txtDependantVariable.setText(headerInfo);


        tabLayout = (TabLayout) currentView.findViewById(R.id.tabs);
        viewPager = (ViewPager) currentView.findViewById(R.id.viewpager);
        // The adapter comes from prepareListData, which both callers run just before this method.
        viewPager.setAdapter(adapter);

        // post defers setupWithViewPager until the TabLayout is attached, so tabs are made from
        // the pages already set on viewPager.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {


                tabLayout.setupWithViewPager(viewPager);
            }
        });


    }

    /**
     * Unlike OutputFEVDFragment's version, it does not check output for null. It is only reached
     * after a fit without exception or after a restore that found saved output. Page titles pair
     * with content by position, as keySet().get(i) for the i-th value.
     */
    private void prepareListData() {
        adapter = new com.example.benny.ireg.Adapter.ViewPagerAdapter(getChildFragmentManager());
        int i = 0;
        for (Dictionary<String, Dictionary<String, String>> val : output.valueSet()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("content", val);

            OutputTabContentFragment fragment = new OutputTabContentFragment();
            fragment.setArguments(bundle);
            adapter.addFragment(fragment, output.keySet().get(i));
            i++;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Share is the activity's item on every output; its tap still reaches onOptionsItemSelected.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share:
                try {
                    // A failed fit leaves no XML content, and the resulting exception surfaces as a
                    // toast.
                    startActivity(ShareContent.Share(getActivity(), model.getXMLContent()));
                    return true;
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
        }
        // Other items, and a share that threw, go to the base Fragment, which returns false.
        return super.onOptionsItemSelected(item);
    }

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
        // Needed so that share taps reach onOptionsItemSelected, even though onCreateOptionsMenu
        // adds no items of its own.
        setHasOptionsMenu(true);
        // On first creation the tabs are built in onPostExecute once results exist. On
        // re-creation without a fit of its own, output was restored in onCreate, which runs
        // before this method.
        if (savedInstanceState != null && task == null) {
            prepareListData();
            initForm();
        }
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
    public void onDestroy() {
        super.onDestroy();
        // A fit still running posts to this instance only; a recreated fragment runs its own.
        if (task != null)
            task.cancel(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * onPreExecute is empty because onCreate has already shown the dialog. doInBackground does the
     * fit, and onPostExecute builds the tabs on the UI thread.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        /**
         * If onDestroy cancelled the task first, AsyncTask calls onCancelled instead and this
         * method does not run.
         */
        protected void onPostExecute(String result) {
            if (!isException) {
                prepareListData();
                initForm();
            } else {
                Tips.showMessage(getActivity(), "Error", message);
            }

            // Reached on both the success and the error path, after the tabs or the error dialog.
            loading.hide();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                // Runs off the UI thread. A failed fit leaves output null and its message is shown
                // in onPostExecute.
                model = new ModelGarch(params, getActivity());
                headerInfo = model.getHeaderInfo();
                // If an exception is thrown before this line, output keeps its previous value,
                // which is null on first creation.
                output = model.getOutput();

            } catch (Exception ex) {
                ex.printStackTrace();
                isException = true;
                message = ex.getMessage();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
