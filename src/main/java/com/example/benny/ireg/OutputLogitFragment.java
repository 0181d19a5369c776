/*
 * Runs a logit calculation in the background and shows its results as tabs, one child fragment per
 * output entry, with a header line above them. On a fresh start, onCreate shows a progress dialog
 * and starts LongOperation, which builds a ModelLogit from the GarchParams in the arguments. When
 * the task finishes, onPostExecute either builds the tabs or shows the error message. If the
 * fragment is recreated with saved output, that output is reused and onCreateView builds the tabs
 * without starting a task. The options menu offers a covariance table shown in a dialog.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.GarchParams;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.Tips;

import java.util.List;

public class OutputLogitFragment extends Fragment {
    /**
     * Set on the worker thread and read in onPostExecute on the UI thread; it is never reset, so
     * once true it stays true for this instance.
     */
    private boolean isException;
    private ModelLogit model;
    private String message;
    private OnFragmentInteractionListener mListener;
    ProgressDialog loading;
    /**
     * Each outer key is a tab title, and its value is the content handed to that tab's fragment.
     */
    Dictionary<String, Dictionary<String, Dictionary<String, String>>> output;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private com.example.benny.ireg.Adapter.ViewPagerAdapter adapter;
    private View currentView;
    private GarchParams params;
    private String headerInfo;
    /**
     * Stays null when the fragment was restored from saved output; onCreateView checks this to
     * decide whether to build the tabs itself.
     */
    private LongOperation task;

    public OutputLogitFragment() {
    }

    /**
     * The bundle it sets holds neither parameter; onCreate looks for a GarchParams under the key
     * "params" in the arguments.
     */
    public static OutputLogitFragment newInstance(String headerInfo, String par2) {
        OutputLogitFragment fragment = new OutputLogitFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh creation starts the calculation, and so does a recreation before it ended, which
        // saved no output. Otherwise the fragment relies on the saved header and output, and
        // onCreateView builds the tabs only in that case.
        if (savedInstanceState == null || savedInstanceState.getSerializable("output") == null) {

            // The dialog exists only on this path, which is also the only path that starts the
            // task whose onPostExecute hides it.
            loading = Loading.create(getActivity(), "Calculating ...");
            loading.show();

            hideKeyboard(getActivity());

            if (getArguments() != null) {
                this.params = (GarchParams) getArguments().getSerializable("params");
            }

            try {
                // Exceptions raised while starting the task are only printed, and the progress
                // dialog is left showing.
                startHeavyProcessing();
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        } else {
            headerInfo = savedInstanceState.getString("headerInfo");
            output = (Dictionary<String, Dictionary<String, Dictionary<String, String>>>) savedInstanceState.getSerializable("output");
        }
    }

    private void startHeavyProcessing() {
        task = new LongOperation();
        // From API 11 the thread pool executor lets the task run alongside other AsyncTasks
        // instead of waiting on the serial default; the empty string argument is ignored by
        // doInBackground.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            ;
        } else {
            task.execute("");
        }
    }

    private void initForm() {
        TextView txt = (TextView) currentView.findViewById(R.id.txtDependantVariable);
        txt.setText(headerInfo);

        tabLayout = (TabLayout) currentView.findViewById(R.id.tabs);
        viewPager = (ViewPager) currentView.findViewById(R.id.viewpager);

        viewPager.setAdapter(adapter);
        // Posting defers linking the tabs to the pager until the view's message queue runs it,
        // after the adapter has been set above.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
    }

    /*
 * Preparing the list data
 */
    private void prepareListData() {
        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment.
        adapter = new com.example.benny.ireg.Adapter.ViewPagerAdapter(getChildFragmentManager());
        int count = 0;
        // count pairs each value with the key at the same index, so this relies on valueSet and
        // keySet listing entries in the same order; for example, the second value gets
        // keySet().get(1) as its tab title.
        for (Dictionary<String, Dictionary<String, String>> content : output.valueSet()) {
            Bundle dataPortrait = new Bundle();
            dataPortrait.putSerializable("content", content);


            OutputTabContentFragment fragmentPor = new OutputTabContentFragment();
            fragmentPor.setArguments(dataPortrait);
            adapter.addFragment(fragmentPor, output.keySet().get(count));
            count++;
        }
    }

    /**
     * Any exception propagates to onOptionsItemSelected, which shows its message in a toast.
     */
    private void generateTable() throws Exception {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.form_table, null);

        LinearLayout llReTableHolder = (LinearLayout) promptsView.findViewById(R.id.llTable);

        TableLayout tl = new TableLayout(getActivity());
        List<String[]> rows = null;
        for (int k = 0; k < rows.size(); k++) {
            TableRow tr = new TableRow(getActivity());
            // The black row background shows through the 2-pixel bottom padding here and the
            // 2-pixel right margin on each white cell below, drawing grid lines between cells.
            tr.setBackgroundColor(Color.BLACK);
            tr.setPadding(0, 0, 0, 2);

            TableRow.LayoutParams llp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 2, 0);
            // The column count is taken from the first row, so every row needs at least that many
            // entries.
            for (int m = 0; m < rows.get(0).length; m++) {
                LinearLayout layout = new LinearLayout(getActivity());
                layout.setBackgroundColor(Color.WHITE);
                layout.setLayoutParams(llp);

                TextView txtD = new TextView(getActivity());
                String value = rows.get(k)[m];
                txtD.setText(value);
                txtD.setPadding(0, 0, 4, 3);
                layout.addView(txtD);
                tr.addView(layout);

            }

            tl.addView(tr);
        }

        llReTableHolder.addView(tl);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        View convertView = (View) li.inflate(R.layout.dialog_title, null);
        TextView lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
        lblTitle.setText(getString(R.string.action_cov_matrix));
        alertDialogBuilder.setCustomTitle(convertView);

        alertDialogBuilder.setView(promptsView);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_probit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

//noinspection SimplifiableIfStatement
        if (id == R.id.action_covariance) {
            try {
                generateTable();
                return true;
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_share) {
            // Share is consumed without any action here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The cast requires the context to be an Activity; when nothing has focus the keyboard is
        // left as it is.
        View v = ((Activity) context).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("headerInfo", headerInfo);
        // output is still null if the calculation has not ended, which makes onCreate start a new
        // calculation after recreation.
        outState.putSerializable("output", output);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        currentView = inflater.inflate(R.layout.fragment_tab_output, null);
        setHasOptionsMenu(true);
        // When this fragment runs the calculation, the tabs are built in onPostExecute once it
        // ends, not here.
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
        // A calculation still running posts to this instance only; a recreated fragment runs its own.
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
     * doInBackground runs on a worker thread and records any failure in isException and message
     * instead of throwing; onPostExecute then reads them on the UI thread. The returned string is
     * not used.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            try {
                model = new ModelLogit(OutputLogitFragment.this.params);
            } catch (Exception ex) {
                isException = true;
                ex.printStackTrace();
                message = ex.getMessage();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is hidden on both success and failure.
            loading.hide();
            if (!isException) {
                prepareListData();
                initForm();
            } else {
                Tips.showMessage(getActivity(), "Error", message);
            }

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
