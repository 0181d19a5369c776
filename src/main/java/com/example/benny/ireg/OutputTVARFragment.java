/*
 * Computes a ModelTVAR from the TimeSeriesParams argument on a background task and shows its
 * result as a table inside a zoomable view. On first creation onCreate starts LongOperation, which
 * fills headerInfo and output; its onPostExecute either shows the recorded error or builds the
 * table in currentView. Both fields are saved in onSaveInstanceState, so a recreated fragment can
 * redraw in onCreateView without recomputing. The options menu can open a dialog that collects a
 * Cholesky ordering and a period count and then swaps in OutputFEVDFragment, or it can share the
 * current output.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.benny.ireg.Adapter.ExpandableListAdapter;
import com.example.benny.ireg.Adapter.StableArrayAdapter;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.DynamicListView;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRTable;
import com.example.benny.ireg.Class.IRTableV1;
import com.example.benny.ireg.Class.ImpulseParams;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.ShockType;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;

import java.util.ArrayList;
import java.util.List;

import pl.polidea.view.ZoomView;

public class OutputTVARFragment extends Fragment {

    private ShockType shockType = ShockType.OneUnitShocks;
    private int lag;
    /**
     * Holds the id of the most recently chosen menu item; LongOperationPostest switches on it to
     * pick the action to run.
     */
    private int optionSelected;

    /**
     * Created in onPreExecute and dismissed in onPostExecute; both task classes use this one
     * field.
     */
    ProgressDialog loading;

    private OnFragmentInteractionListener mListener;

    private ModelTVAR model;
    /**
     * Kept so that onDestroy can cancel the computation this instance started.
     */
    private LongOperation task;
    /**
     * Comes from the "params" argument; it feeds ModelTVAR and the Cholesky list, and it is
     * forwarded unchanged to OutputFEVDFragment.
     */
    private TimeSeriesParams timeSeriesParams;

    //region Declaration Components
    private TextView txtDependantVariable;

    private String headerInfo;

    private ExpandableListView expListView;
    private ExpandableListAdapter listAdapterPortrait;

    private View currentView;

    /**
     * Stays null until LongOperation finishes successfully; initForm and the share action both
     * read it as it stands.
     */
    private Dictionary<String, Dictionary<String, List<String>>> output;

    /**
     * Holds the message of the exception thrown while the model was built; onPostExecute shows it
     * in place of the table.
     */
    private String errorMessage;
    //endregion

    public static OutputTVARFragment newInstance(String headerInfo, String output) {
        OutputTVARFragment fragment = new OutputTVARFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OutputTVARFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments timeSeriesParams stays null, and it is then passed as null into the
        // model and the FEVD dialog.
        if (getArguments() != null) {
            timeSeriesParams = (TimeSeriesParams) getArguments().getSerializable("params");
        }

        // This catch only covers starting the task; failures during the computation are caught
        // inside doInBackground and go through setErrorMessage.
        if (savedInstanceState == null) {
            hideKeyboard(getActivity());

            try {
                startHeavyProcessing();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On recreation both values come from the bundle written by onSaveInstanceState, not
            // from the model.
            headerInfo = savedInstanceState.getString("headerInfo");
            output = (Dictionary<String, Dictionary<String, List<String>>>) savedInstanceState.getSerializable("output");
            if (output == null) {
                startHeavyProcessing();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // currentView is the table layout that initForm fills; zoomview is the outer layout that
        // this method returns.
        currentView = inflater.inflate(R.layout.table_output, container, false);
        View zoomview = inflater.inflate(R.layout.fragment_zoom, container, false);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);

        // Output is only available this early on recreation after the task had finished. Otherwise
        // the table is built once the background task completes, which needs currentView to have
        // been set above.
        if (savedInstanceState != null && output != null) {
            initForm();
        }

        // The ZoomView wraps currentView and is placed in main_container, so lookups through
        // currentView still find llTable after wrapping.
        ZoomView zoomView = new ZoomView(getActivity());
        zoomView.addView(currentView);
        LinearLayout parent = (LinearLayout) zoomview.findViewById(R.id.main_container);
        parent.addView(zoomView);

        return zoomview;
    }

    /**
     * Forwards the uri only when a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task still running posts to this instance only; a recreated fragment runs its own.
        if (task != null)
            task.cancel(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can skip recomputation after a configuration change. If the task has
        // not finished yet, both are saved as null and the recreated fragment starts it again.
        super.onSaveInstanceState(outState);
        outState.putString("headerInfo", headerInfo);
        outState.putSerializable("output", output);
    }

    /**
     * Casts the context to Activity in order to find the focused view; when nothing has focus
     * there is no window token to use, so it returns.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocusedView = ((Activity) context).getCurrentFocus();
        if (currentFocusedView == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Called from onPostExecute once headerInfo and output have been filled.
     */
    private void displayData() {
        initForm();
    }

    /**
     * Builds the table with IRTableV1 instead of IRTable.complexTable and likewise clears llTable
     * first.
     */
    private void initFormLarge() {
        LinearLayout content = (LinearLayout) currentView.findViewById(R.id.llTable);
        content.removeAllViews();

        IRTableV1 table = new IRTableV1(getActivity(), headerInfo, output, currentView, true);
        content.addView(table);
    }


    private void initForm() {
        LinearLayout content = (LinearLayout) currentView.findViewById(R.id.llTable);
        // Clearing first keeps a second call, for example after a task rerun, from stacking a
        // second table under the first.
        content.removeAllViews();

        content.addView(IRTable.complexTable(getActivity(), headerInfo, output, currentView, true));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_var, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        optionSelected = item.getItemId();

        switch (item.getItemId()) {
            case R.id.action_impulse:
                runImpulse();
                return true;
            case R.id.action_fevd:
                runFEVD();
                return true;
            case R.id.action_share:
                try{
                    // Wraps the header and the whole output in one OutputItem; any exception from
                    // building or starting the share intent is shown as a short toast.
                    TemplateOutput shared = new TemplateOutput();
                    shared.setHeaderInfo(headerInfo);
                    shared.items.add(new OutputItem(output, Constant.OUTPUT_ITEM_LOOP, true));
                    startActivity(ShareContent.Share(getActivity(), shared));
                }
                catch (Exception ex){
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set by both setters and read by the tasks' onPostExecute; LongOperation resets it after
     * showing the error.
     */
    private boolean isException;
    private String message;

    /**
     * Supplies the text that LongOperationPostest shows on error; it also raises isException.
     */
    public void setMessage(String message) {
        isException = true;
        this.message = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Used by LongOperation when model construction throws; it raises isException so onPostExecute
     * shows the error instead of the table.
     */
    public void setErrorMessage(String aErrorMessage) {
        isException = true;
        errorMessage = aErrorMessage;
    }

    /**
     * Builds the model off the UI thread and writes headerInfo and output directly into the
     * fragment's fields; the returned string is not used.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                model = new ModelTVAR(timeSeriesParams, getActivity());

                headerInfo = model.getHeaderInfo();
                output = model.getOutput();


            } catch (Exception e) {
                // The exception is swallowed here so that onPostExecute still runs and can dismiss
                // the progress dialog.
                setErrorMessage(e.getMessage());
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before either branch, so the dialog closes on both success and error.
            loading.dismiss();

            if (isException) {
                Tips.showMessage(getActivity(), "Error", getErrorMessage());

                isException = false;
            } else {
                displayData();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress dialog is visible for
            // the whole computation.
            loading = Loading.create(getActivity(), "Calculating...");
            loading.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Filled from the selected endogenous variables when the FEVD dialog opens and read again when
     * OK is pressed to build ImpulseParams.
     */
    private ArrayList<String> choleskyOrdering;
    private void runImpulse(){

    }

    /**
     * Shows a dialog holding the ordering list and a period field; on OK with a valid int it
     * replaces the fragment in content_main with OutputFEVDFragment, passing "params" and
     * "impulseParams".
     */
    private void runFEVD(){
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View view = factory.inflate(R.layout.form_fevd, null);

        choleskyOrdering = timeSeriesParams.getSelectedEndogenus();
        StableArrayAdapter adapter = new StableArrayAdapter(getActivity(),
                R.layout.text_view, choleskyOrdering);
        DynamicListView dynamicListView = (view == null) ? null : (DynamicListView) view.findViewById(R.id.lvChecked);
        dynamicListView.setCheeseList(choleskyOrdering);
        dynamicListView.setAdapter(adapter);
        dynamicListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Helper.setListViewHeightBasedOnChildren(dynamicListView);

        // The dialog title comes from the dialog_title layout with the cholesky_ordering string in
        // place of a plain setTitle.
        final android.support.v7.app.AlertDialog.Builder alertbox = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogView = inflater.inflate(R.layout.dialog_title, null);
        TextView title = (TextView) dialogView.findViewById(R.id.lblTitle);
        title.setText(getString(R.string.cholesky_ordering));
        alertbox.setCustomTitle(dialogView);
        // set the custom layout
        alertbox.setView(view);
        alertbox.setCancelable(true);

        // The period count typed here becomes ImpulseParams' numberOfPeriods.
        final EditText input2 = (EditText) view.findViewById(R.id.txtNumberofPeriodes);
        alertbox.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The text is trimmed before parsing. Text that is not a valid int, such
                        // as "3000000000", is reported as an input error.
                        if(TextUtils.isEmpty(input2.getText().toString().trim()) == false){
                            final int value;
                            try {
                                value = Integer.valueOf(input2.getText().toString().trim());
                            } catch (NumberFormatException e) {
                                Tips.showMessage(getActivity(), "Error", "Please check your input details.");
                                arg0.dismiss();
                                return;
                            }

                            // Packs the current ordering list and the parsed period count for the
                            // next fragment.
                            ImpulseParams impulseParams = new ImpulseParams();
                            impulseParams.setCholeskyOrdering(choleskyOrdering);
                            impulseParams.setNumberOfPeriods(value);

                            Fragment newFragment = null;
                            try {
                                newFragment = new OutputFEVDFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction transaction = fragmentManager
                                        .beginTransaction();
                                transaction.setCustomAnimations(
                                        android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                                // Replacing in content_main removes this fragment from that
                                // container when the transaction commits.
                                transaction.replace(R.id.content_main, newFragment);
                                Bundle arguments = new Bundle();
                                arguments.putSerializable("params", timeSeriesParams);
                                arguments.putSerializable("impulseParams", impulseParams);

                                // The arguments must be attached before commit, because
                                // OutputFEVDFragment reads them in its own lifecycle.
                                newFragment.setArguments(arguments);
                                transaction.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            arg0.dismiss();
                        }
                        else
                        {
                            // Blank or whitespace-only input takes this branch, and no transaction
                            // is started.
                            Tips.showMessage(getActivity(), "Error", "Please check your input details.");
                        }
                        arg0.dismiss();
                    }
                });

        android.support.v7.app.AlertDialog b = alertbox.create();
        b.show();
    }

    /**
     * Dispatches on optionSelected to rerun a menu action under the progress dialog; on error it
     * shows the message field set through setMessage rather than errorMessage.
     */
    private class LongOperationPostest extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                switch (optionSelected) {
                    case R.id.action_impulse:
                        runImpulse();
                        break;
                    case R.id.action_fevd:
                        runFEVD();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            loading.dismiss();

            if (isException) {
                Tips.showMessage(getActivity(), "Error", message);
            } else {
                displayData();
            }
        }

        @Override
        protected void onPreExecute() {
            loading = Loading.create(getActivity(), "Calculating...");
            loading.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * The task is stored so onDestroy can cancel it; from HONEYCOMB on, the thread-pool executor
     * lets it run in parallel instead of on AsyncTask's default serial executor.
     */
    private void startHeavyProcessing() {
        int SDK_INT = android.os.Build.VERSION.SDK_INT;

        task = new LongOperation();
        if (SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            task.execute("");
        }
    }

    /**
     * Uses the same executor choice as startHeavyProcessing, but the task is not stored, so
     * onDestroy does not cancel it.
     */
    private void startPostestHeavyProcessing() {
        int SDK_INT = android.os.Build.VERSION.SDK_INT;

        if (SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new LongOperationPostest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new LongOperationPostest().execute("");
        }
    }
}
