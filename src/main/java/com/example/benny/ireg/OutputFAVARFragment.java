/*
 * Shows a model's results from the output dictionary in one of two layouts, and lets the user open
 * a forecast error variance decomposition for the same TimeSeriesParams. On first creation,
 * onCreate starts LongOperation. Its onPostExecute dismisses the shared loading dialog and calls
 * displayData, which chooses the table or the expandable list by screen width. The FEVD menu item
 * opens a dialog for the Cholesky ordering and a number of periods, then replaces this fragment
 * with OutputFEVDFragment. The isException, errorMessage and message fields link the setters to
 * the task callbacks, which show an error dialog instead of the data while the flag is set.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.benny.ireg.Adapter.ExpandableListAdapter;
import com.example.benny.ireg.Adapter.StableArrayAdapter;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.DynamicListView;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRTableV1;
import com.example.benny.ireg.Class.ImpulseParams;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.ShockType;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.Tips;

import java.util.ArrayList;
import java.util.List;

public class OutputFAVARFragment extends Fragment {
    private String headerInfo;
    private OnFragmentInteractionListener mListener;
    private TextView txtDependantVariable;
    private TimeSeriesParams timeSeriesParams;
    private ModelFAVAR model;
    private ArrayList<String> choleskyOrdering;
    private int lag;

    private ExpandableListAdapter listAdapterPortrait;
    private ExpandableListView expListView;
    private List<String> listDataHeader;
    private Dictionary<String, List<String>> listDataChild;
    private String message;
    private String errorMessage;
    private boolean isException;
    /**
     * Nested dictionary of result rows drawn by both layouts. It is saved in onSaveInstanceState,
     * and onCreate uses its presence in the saved state to decide between restoring and running
     * the task again.
     */
    private Dictionary<String, Dictionary<String, List<String>>> output;

    /**
     * Set by onOptionsItemSelected before it dispatches. LongOperationPostest switches on it to
     * choose which action to run in the background.
     */
    private int optionSelected;

    private View currentView;
    private ShockType shockType = ShockType.OneUnitShocks;
    /**
     * Non-null only when this instance started its own LongOperation in onCreate. onCreateView and
     * onDestroy both depend on that.
     */
    private LongOperation task;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OutputFAVARFragment() {
    }

    public static OutputFAVARFragment newInstance(String headerInfo, String output) {
        OutputFAVARFragment fragment = new OutputFAVARFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // headerInfo and output are restored from saved state, timeSeriesParams from the arguments.
        // A re-creation before the task ended saved no output, so the task starts again.
        if (savedInstanceState == null || savedInstanceState.getSerializable("output") == null) {
            //first creation
            hideKeyboard(getActivity());
            if (getArguments() != null) {
                timeSeriesParams = (TimeSeriesParams) getArguments().getSerializable("params");
            }
            try {
                startHeavyProcessing();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            headerInfo = savedInstanceState.getString("headerInfo");
            output = (Dictionary<String, Dictionary<String, List<String>>>) savedInstanceState.getSerializable("output");
            if (getArguments() != null) {
                timeSeriesParams = (TimeSeriesParams) getArguments().getSerializable("params");
            }
        }
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Also raises isException, so LongOperation's onPostExecute shows this message in place of the
     * data and then clears the flag.
     */
    public void setErrorMessage(String errorMessage) {
        this.isException = true;
        this.errorMessage = errorMessage;
    }

    /**
     * From Honeycomb on, AsyncTask.execute runs tasks one after another on a single shared thread,
     * so the thread pool executor is named explicitly there. Older versions keep plain execute.
     * The task is kept in the task field.
     */
    private void startHeavyProcessing() {
        task = new LongOperation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            task.execute("");
    }

    /**
     * Uses the same executor choice as startHeavyProcessing. Each call creates a new
     * LongOperationPostest that is not stored in task, so onDestroy does not cancel it.
     */
    private void startPostestHeavyProcessing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new LongOperationPostest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            new LongOperationPostest().execute("");
    }

    /**
     * Holds the dialog made by the latest onPreExecute. Each onPostExecute dismisses whatever
     * dialog this field refers to at that moment.
     */
    ProgressDialog loading;

    /**
     * Called only once output is set, either when the task finishes or after a restore. With the
     * 480dp cut-off, a 600dp-wide screen gets initFormLarge and a 360dp portrait phone gets
     * initForm. Rotation re-creates the fragment, so the choice is made again.
     */
    private void displayData() {
        // wide screens get the table layout
        if (getResources().getConfiguration().screenWidthDp >= 480) {
            initFormLarge();
        } else {
            initForm();
        }
    }

    private void initFormLarge() {
        LinearLayout llTable = (LinearLayout) currentView.findViewById(R.id.llTable);
        // Clears llTable first, so that calling this more than once does not stack several tables
        // in it.
        llTable.removeAllViews();
        IRTableV1 table = new IRTableV1(getActivity(), headerInfo, output, currentView, true);
        llTable.addView(table);
    }

    private void initForm() {
        expListView = (ExpandableListView) currentView.findViewById(R.id.lvExp);
        //init form fields
        txtDependantVariable = (TextView) currentView.findViewById(R.id.txtDependantVariable);
        txtDependantVariable.setText(headerInfo);
        listAdapterPortrait = new ExpandableListAdapter(getActivity(), output);

        // setting list adapter
        expListView.setAdapter(listAdapterPortrait);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_var, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stored before the switch so that a later LongOperationPostest can replay the same
        // choice.
        optionSelected = item.getItemId();
        int id = item.getItemId();
        switch (id) {
            // Only opens the input dialog. The decomposition itself is computed by
            // OutputFEVDFragment once the user confirms.
            case R.id.action_fevd:
                runFEVD();

                return true;

            case R.id.action_impulse:
                runImpulse();

                return true;

            case R.id.action_share:
                try {
                    // An exception from building or starting the share intent is shown as a toast
                    // instead of leaving the method.
                    startActivity(ShareContent.Share(getActivity(), Helper.outputToXMLFormat(null)));
                    return true;
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // a failed share continues with the impulse action
                runImpulse();
                return true;
        }
        // Ids not handled above go to the base Fragment, which returns false so the activity can
        // handle them.
        return super.onOptionsItemSelected(item);
    }

    private void runImpulse() {
    }

    /**
     * Builds a dialog that lists the selected endogenous variables in a single-choice list above a
     * period-count field. On OK it packs the ordering and the period count into ImpulseParams and
     * hands both parameter objects to a new OutputFEVDFragment.
     */
    private void runFEVD() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogView = inflater.inflate(R.layout.form_fevd, null);

        // The same list reference is given to the adapter, to the list view and, on OK, to
        // ImpulseParams. The order the list holds when OK is pressed is therefore the order that
        // is passed on.
        choleskyOrdering = timeSeriesParams.getSelectedEndogenus();
        StableArrayAdapter adapter = new StableArrayAdapter(getActivity(), R.layout.text_view, choleskyOrdering);
        DynamicListView listview = (DynamicListView) dialogView.findViewById(R.id.lvChecked);
        listview.setCheeseList(choleskyOrdering);
        listview.setAdapter(adapter);
        listview.setChoiceMode(listview.CHOICE_MODE_SINGLE);
        Helper.setListViewHeightBasedOnChildren(listview);

        //alert box builder
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        //custom title
        View titleView = inflater.inflate(R.layout.dialog_title, null);
        TextView textTitle = (TextView) titleView.findViewById(R.id.lblTitle);
        textTitle.setText(getString(R.string.cholesky_ordering));
        dialog.setCustomTitle(titleView);
        dialog.setView(dialogView);
        dialog.setCancelable(true);

        final EditText numberOfPeriodsInput = (EditText) dialogView.findViewById(R.id.txtNumberofPeriodes);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // A blank or whitespace-only field shows an error dialog and nothing is computed.
                // The dialog is dismissed in both branches.
                if (!TextUtils.isEmpty(numberOfPeriodsInput.getText().toString().trim())) {
                    // For example, an entry of 10 gives periods = 10 in ImpulseParams.
                    int periods = Integer.valueOf(numberOfPeriodsInput.getText().toString());
                    ImpulseParams impulseParams = new ImpulseParams();
                    impulseParams.setCholeskyOrdering(choleskyOrdering);
                    impulseParams.setNumberOfPeriods(periods);

                    //forward userData to output form
                    try {
                        OutputFEVDFragment fragment = new OutputFEVDFragment();
                        // There is no addToBackStack, so once replace takes effect, Back does not
                        // return to these results.
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        fragmentTransaction.replace(R.id.content_main, fragment);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("params", timeSeriesParams);
                        bundle.putSerializable("impulseParams", impulseParams);
                        fragment.setArguments(bundle);
                        // Commit is asynchronous. The new fragment's onCreate reads "params" and
                        // "impulseParams" from this bundle and runs the decomposition.
                        fragmentTransaction.commit();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dialog.dismiss();

                } else {
                    Tips.showMessage(getActivity(), "Error", "Please check your input details.");
                }
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Casts context to Activity, so it needs an attached fragment. With no focused view there is
     * no window token to hide the keyboard from, and it returns early.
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


    /**
     * The keys must match the ones read in onCreate. A null output is stored as null, which sends
     * the next onCreate down the first-creation path.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("headerInfo", headerInfo);
        outState.putSerializable("output", output);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_output_single_equation, container, false);
        // Needed for onCreateOptionsMenu to add menu_var and for item taps to reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        // When this fragment runs the task, its onPostExecute draws the data. Otherwise onCreate
        // has already restored output (it runs before onCreateView), so the data can be drawn now.
        if (savedInstanceState != null && task == null) {
            displayData();
        }
        return currentView;
    }

    /**
     * Does nothing while mListener is null, and onDetach sets it back to null.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Started by startHeavyProcessing. onPreExecute shows the loading dialog on the UI thread,
     * doInBackground returns an empty string that onPostExecute ignores, and onPostExecute either
     * draws the data or shows errorMessage.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        protected void onPostExecute(String result) {
            loading.dismiss();
            if (!isException) {
                displayData();
            } else {
                Tips.showMessage(getActivity(), "Error", getErrorMessage());
                // Clearing the flag lets a later run draw its data, unless a setter raises the
                // flag again.
                isException = false;
            }
        }

        @Override
        protected void onPreExecute() {
            loading = Loading.create(getActivity(), "Calculating...");
            loading.show();
        }

        @Override
        protected String doInBackground(final String... args) {
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Works like LongOperation, but doInBackground dispatches on optionSelected, and onPostExecute
     * shows message rather than errorMessage and leaves isException set.
     */
    private class LongOperationPostest extends AsyncTask<String, Void, String> {

        protected void onPostExecute(String result) {
            loading.dismiss();
            if (!isException) {
                //init form
                displayData();
            } else {
                Tips.showMessage(getActivity(), "Error", message);
            }
        }

        @Override
        protected void onPreExecute() {
            loading = Loading.create(getActivity(), "Calculating...");
            loading.show();
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                // Any other id runs nothing. Exceptions are only printed; they neither set
                // isException nor fill message.
                switch (optionSelected) {
                    case R.id.action_impulse:
                        runImpulse();
                        break;
                    case R.id.action_fevd:
                        runFEVD();
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Also raises isException. LongOperationPostest's onPostExecute shows this message, while
     * LongOperation's shows errorMessage.
     */
    public void setMessage(String message) {
        this.isException = true;
        this.message = message;
    }
}
