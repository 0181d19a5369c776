/*
 * Collects the inputs for a ModelJCV run and starts it: the endogenus and exogenus variables, a
 * model, a lag and nvec. The dataSource map comes in through the argument bundle in onCreate.
 * initForm then turns it into two separate lists of Variable objects whose isSelected flags the
 * pop-up dialogs toggle in place. The run button reads those flags and the two number fields,
 * builds a TimeSeriesParams, checks the input and hands ModelJCV's output to IROutput. Because
 * initForm reads dataSource, the fragment must be created through newInstance so that onCreate has
 * filled it before onCreateView runs.
 */
package com.example.benny.ireg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.MultiVariableAdapter;
import com.example.benny.ireg.Adapter.SingleStringAdapter;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IROutput;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.Arrays;

public class ViewJCVFragment extends Fragment {
    /**
     * The bundle keys that newInstance writes with these constants are read back in onCreate as
     * the literal strings "dataSource" and "timeSeriesID", so renaming a constant means changing
     * both places.
     */
    private static final String ARG_PARAM1 = "dataSource";
    private static final String ARG_PARAM2 = "timeSeriesID";

    private TextView txtEndogenus, txtExogenus, txtModel, txtNvec;
    private EditText txtLag = null;

    /**
     * The dialog references are kept as fields mainly so the model list's item listener can reach
     * alertModel and close its own dialog when a row is tapped.
     */
    private AlertDialog alertEndogenus = null, alertExogenus = null, alertModel = null;

    private OnFragmentInteractionListener mListener;

    /**
     * Both lists are built from the same dataSource keys but hold separate Variable objects, so
     * choosing a series as endogenus does not mark it as exogenus. The dialogs change these
     * objects directly, so a selection lasts across dialog openings.
     */
    private ArrayList<Variable> endogenus, exogenus;
    private ArrayList<String> models;
    private Dictionary<String, double[]> dataSource;
    private String timeSeriesID;

    private ProgressDialog progressDialog;
    /**
     * modelVECM keeps Java's default of 0 until the model dialog is used, so a run without a
     * choice passes 0, the position of the first entry of R.array.modelVECM.
     */
    private int modelVECM, lag, nvec;

    public ViewJCVFragment() {
        // Required empty public constructor
    }

    /**
     * The Dictionary goes into the Bundle with putSerializable, so it must be Serializable. The
     * fragment only reads it back in onCreate.
     */
    public static ViewJCVFragment newInstance(Dictionary<String, double[]> dataSource, String timeSeriesID) {
        ViewJCVFragment fragment = new ViewJCVFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, dataSource);
        args.putString(ARG_PARAM2, timeSeriesID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast is unchecked; the bundle entry is expected to be exactly what newInstance
            // stored under this key.
            this.dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
            this.timeSeriesID = getArguments().getString("timeSeriesID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_jcv, container, false);

        txtLag = (EditText) view.findViewById(R.id.txtLagLength);
        txtEndogenus= (TextView) view.findViewById(R.id.txtEndogenus);
        txtExogenus = (TextView) view.findViewById(R.id.txtExogenus);
        txtModel = (TextView) view.findViewById(R.id.txtModel);
        txtNvec = (EditText) view.findViewById(R.id.txtNumberOfCointVec);

        LinearLayout llEndogenus = (LinearLayout) view.findViewById(R.id.llEndogenus);
        // Each tap builds a new adapter over the same endogenus list, so the dialog opens with the
        // checks left from earlier choices.
        llEndogenus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialoglayout = inflater.inflate(R.layout.form_variable, null);

                ListView listView = (ListView) dialoglayout.findViewById(R.id.list_variable);
                final MultiVariableAdapter endogenusAdapter = new MultiVariableAdapter(getActivity(), R.layout.item_variable, endogenus);
                listView.setAdapter(endogenusAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Only the row whose index equals the tapped position is flipped: tapping
                        // row 2 toggles endogenus.get(2) and leaves every other flag alone. The
                        // adapter is then notified so the list redraws its check marks.
                        for (int i = 0; i < endogenus.size(); i++) {
                            if (i == position) {
                                endogenus.get(i).setSelected(!endogenus.get(i).isSelected());
                            }
                        }
                        endogenusAdapter.notifyDataSetChanged();
                    }
                });
                Helper.setListViewHeightBasedOnChildren(listView);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Endogenus");
                builder.setView(dialoglayout);
                builder.setCancelable(true);
                // OK only refreshes the label from the flags. The toggles have already been
                // applied to the shared list when the rows were tapped.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> selected = Helper.getSelectedVariables(endogenus);
                        txtEndogenus.setText(Helper.arrayToString(selected));
                        dialog.dismiss();
                    }
                });
                // Cancel closes the dialog without touching the label. Rows toggled while the
                // dialog was open stay toggled in the endogenus list.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertEndogenus = builder.create();
                alertEndogenus.show();
            }
        });

        LinearLayout llExogenus = (LinearLayout) view.findViewById(R.id.llExogenus);
        // Same flow as the endogenus dialog, but over the exogenus list and its label.
        llExogenus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialoglayout = inflater.inflate(R.layout.form_variable, null);

                ListView listView = (ListView) dialoglayout.findViewById(R.id.list_variable);
                final MultiVariableAdapter exogenusAdapter = new MultiVariableAdapter(getActivity(), R.layout.item_variable, exogenus);
                listView.setAdapter(exogenusAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        for (int i = 0; i < exogenus.size(); i++) {
                            if (i == position) {
                                exogenus.get(i).setSelected(!exogenus.get(i).isSelected());
                            }
                        }
                        exogenusAdapter.notifyDataSetChanged();
                    }
                });
                Helper.setListViewHeightBasedOnChildren(listView);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Exogenus");
                builder.setView(dialoglayout);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> selected = Helper.getSelectedVariables(exogenus);
                        txtExogenus.setText(Helper.arrayToString(selected));
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertExogenus = builder.create();
                alertExogenus.show();
            }
        });

        LinearLayout llModel = (LinearLayout) view.findViewById(R.id.llModel);
        llModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialoglayout = inflater.inflate(R.layout.form_variable, null);

                // The model names are reloaded from resources on each opening. Their order fixes
                // the integer saved in modelVECM: tapping the third row stores 2.
                models = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.modelVECM)));
                ListView listView = (ListView) dialoglayout.findViewById(R.id.list_variable);
                final SingleStringAdapter modelsAdapter = new SingleStringAdapter(getActivity(), R.layout.list_string, models);
                listView.setAdapter(modelsAdapter);
                // This dialog has no OK button. Tapping a row sets the label, records the index
                // and closes the dialog. alertModel is assigned below before the dialog is shown,
                // so it is already set when a row can be tapped.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        txtModel.setText(models.get(position));
                        alertModel.dismiss();
                        modelVECM = position;
                    }
                });
                Helper.setListViewHeightBasedOnChildren(listView);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                View headerLayout = inflater.inflate(R.layout.dialog_title, null);
                TextView title = (TextView) headerLayout.findViewById(R.id.lblTitle);
                title.setText(R.string.model);
                builder.setCustomTitle(headerLayout);

                builder.setView(dialoglayout);
                builder.setCancelable(true);
                alertModel = builder.create();
                alertModel.show();
            }
        });

        FloatingActionButton buttonRun = (FloatingActionButton) view.findViewById(R.id.buttonRun);
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown and dismissed within this one click handler, around
                // parameter building and the model run.
                progressDialog = Loading.create(getActivity(), "Building parameters...");
                progressDialog.show();

                lag = Helper.stringToInt(txtLag.getText().toString());
                nvec = Helper.stringToInt(txtNvec.getText().toString());
                int countEndogenus = getSelectedEndogenusCount();
                int countExogenus = getSelectedExogenusCount();


                // The params receive the full endogenus and exogenus lists, with their selection
                // flags, not filtered copies.
                TimeSeriesParams timeSeries = new TimeSeriesParams();
                timeSeries.setEndogenus(endogenus);
                timeSeries.setExogenus(exogenus);
                timeSeries.setDataSource(dataSource);
                // The sample always spans the whole length of the first series in valueSet(). For
                // a series of 120 values, sampleFrom is 1 and both sampleTo and
                // includedObservations are 120. This length is read outside the try block below,
                // so an error here is not shown through Tips.
                timeSeries.setSampleFrom(1);
                int So =  dataSource.valueSet().get(0).length;
                timeSeries.setSampleTo(So);
                timeSeries.setIncludedObservations(So);
                timeSeries.setLag(lag);
                timeSeries.setNvec(nvec);
                timeSeries.setModelVECM(modelVECM);

                try {
                    // The run is rejected when no endogenus variable is selected, or when lag or
                    // nvec is below 1. For example, an empty selection gives the general "check
                    // your input" message.
                    if (countEndogenus == 0 || lag < 1 || nvec < 1) {
                        throw new Exception("Please check your input details.");
                    }
                    // nvec must be strictly smaller than the number of selected endogenus
                    // variables. With 3 selected, nvec may be 1 or 2, while 3 or more raises the
                    // cointegrating vector error.
                    if (nvec >= countEndogenus) {
                        throw new Exception("Illegal Number cointegrating vector specification");
                    }

                    ModelJCV jcv;

                    // ModelJCV receives the assembled params and the activity. Its output and
                    // header info are then committed through IROutput using this fragment's
                    // FragmentManager.
                    jcv = new ModelJCV(timeSeries, getActivity());
                    IROutput.commit(jcv.getOutput(), jcv.getHeaderInfo(), getFragmentManager());
                } catch (Exception e) {
                    e.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", e.getMessage());
                }

                // This sits after the try/catch, so the progress dialog closes both after a
                // successful run and after a caught error.
                progressDialog.dismiss();
            }
        });

        // initForm runs on every onCreateView, so recreating the view rebuilds both lists and
        // clears earlier selections.
        initForm();
        return view;
    }

    /**
     * Adds one Variable per dataSource key to each list, in the order of dataSource.keySet(),
     * passing the key and its double[] series.
     */
    private void initForm () {
        endogenus = new ArrayList<>();
        exogenus = new ArrayList<>();

        for (String objectKey : dataSource.keySet()) {
            endogenus.add(new Variable(objectKey, dataSource.get(objectKey)));
            exogenus.add(new Variable(objectKey, dataSource.get(objectKey)));
        }
    }

    /**
     * Returns a new list of the selected variables in their original order. The input list is not
     * changed.
     */
    private ArrayList<Variable> getVariablesSelected(ArrayList<Variable> variables) {
        ArrayList<Variable> selected = new ArrayList<>();
        for (Variable v : variables) {
            if (v.isSelected()) {
                selected.add(v);
            }
        }
        return selected;
    }

    /**
     * Counts the flagged endogenus variables. The run button uses this count for both of its
     * checks.
     */
    private int getSelectedEndogenusCount() {
        int count = 0;
        for (Variable v : endogenus) {
            if (v.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the flagged exogenus variables, the same way as the endogenus count.
     */
    private int getSelectedExogenusCount() {
        int count = 0;
        for (Variable v : exogenus) {
            if (v.isSelected()){
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the selected endogenus variables as a new filtered list.
     */
    private ArrayList<Variable> getEndogenus() {
        return getVariablesSelected(endogenus);
    }

    /**
     * Returns the selected exogenus variables as a new filtered list.
     */
    private ArrayList<Variable> getExogenus() {
        return getVariablesSelected(exogenus);
    }



    /**
     * Passes the uri to the listener only when one is set.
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

    /**
     * The listener is cleared on detach, and the host activity's window is told to keep the soft
     * keyboard hidden.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Keep the soft keyboard hidden
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
