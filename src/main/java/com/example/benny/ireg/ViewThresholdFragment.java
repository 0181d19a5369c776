/*
 * Lets the user pick variables from a project sheet and run a threshold OLS regression, either as
 * a new model or as an edit of an existing one. onCreate restores the sheet and its data, and if
 * the base model id matches a stored module it keeps that ThresholdOLS so its parameters can
 * pre-select the lists. onCreateView builds the four variable lists and binds each to a selection
 * layout; the run button hands a CommandTask to InvokerTask, which builds ThresholdParams from the
 * layouts and fits the model. The task reports back through onPreExecute and onPostExecute, which
 * share the isException and message fields to either show the error or commit the model and output
 * to the sheet.
 */
package com.example.benny.ireg;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.benny.ireg.Class.CommandTask;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.IRLayoutMultiVariable;
import com.example.benny.ireg.Class.IRLayoutSingleVariable;
import com.example.benny.ireg.Class.IROutput;
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnChooseVariablesListener;
import com.example.benny.ireg.Class.OnFragmentAddedListener;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.ThresholdParams;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.OLS.ThresholdOLS;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the task's callback, so the loading dialog and the result handling run through
 * its onPreExecute and onPostExecute.
 */
public class ViewThresholdFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    //IRFile
    private IRFile projectSheet;


    //Interface
    private OnFragmentInteractionListener mListener;
    private OnFragmentAddedListener mAddedListener;

    //ArrayList
    private ArrayList<Variable> regressands;
    private ArrayList<Variable> regressors;
    private ArrayList<Variable> splitRegressors;
    private ArrayList<Variable> thresholdIndicator;

    //List
    private List<String> variableNames;

    //Data Type holder
    private DataType dataType;

    //Dictionary
    private Dictionary<String, double[]> dataSource;

    //TextView
    private TextView txtDependantVariable;
    private TextView txtRegressors;
    private TextView txtSplitRegressors;
    private TextView txtThresholdIndicator;

    //IR lists
    private IRLayoutSingleVariable llDependant;
    private IRLayoutMultiVariable llVariable;
    private IRLayoutMultiVariable llSplitRegressors;
    private IRLayoutSingleVariable llThresholdIndicator;

    //Model output
    private TemplateOutput output;

    //Regression Model
    private ThresholdOLS model;

    //Param
    private ThresholdParams params;

    //Base model
    private BaseModel baseModel;

    //String array
    private String[] timeSeriesID;

    //AlertDialog
    private AlertDialog alertDialogWeight = null;

    //Model attributes
    private String modelName;
    private long modelId;
    private String modelType;

    //Progress dialog
    private ProgressDialog loading;


    /**
     * The three keys written here are the ones onCreate reads back, so renaming one on either side
     * breaks the restore.
     */
    public static ViewThresholdFragment newInstance(IRFile selectedProjectSheet, String type, long BaseModelId) {
        ViewThresholdFragment fragment = new ViewThresholdFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", selectedProjectSheet);
        args.putString("modelType", type);
        args.putLong("baseModelId", BaseModelId);
        fragment.setArguments(args);
        return fragment;
    }

    public ViewThresholdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created before any argument handling so it already exists when
        // onPreExecute shows it.
        loading = Loading.create(getActivity(), getString(R.string.calculating));
        if (getArguments() != null) {
            //Load Project Sheet
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");

            //Load model type
            modelType = getArguments().getString("modelType");

            //Load base Model if have
            long estimateid = getArguments().getLong("baseModelId");

            if (projectSheet != null) {
                try {
                    //Retrieve data
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);

                    // The module found here decides, in the block at the end of onCreate, whether
                    // this screen edits an existing model or creates a new one.
                    baseModel = Helper.getModuleById(estimateid, projectSheet.getModules());

                    //Boot data
                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();

                } catch (Exception e) {
                    // On failure the data fields stay null; initForm then falls back to an empty
                    // dictionary, so the lists are empty rather than the view crashing.
                    e.printStackTrace();
                }
            } else {
                // These keys are only read when no project sheet was passed; newInstance does not
                // write them.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                dataType = (DataType) getArguments().getSerializable("dataType");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
            }

        }

        if (savedInstanceState != null) {
            //Loading
            regressands = (ArrayList) savedInstanceState.getSerializable("regressands");
            regressors = (ArrayList) savedInstanceState.getSerializable("regressors");
            splitRegressors = (ArrayList) savedInstanceState.getSerializable("splitRegressors");
            thresholdIndicator = (ArrayList) savedInstanceState.getSerializable("thresholdIndicator");
        }

        if (baseModel != null) {
            // The cast assumes the module with this id is a threshold model; the id and name are
            // kept so onPostExecute can stamp them onto the refitted model, which replaces this
            // object.
            model = (ThresholdOLS) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();

            //Release base model
            baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the layouts' current selections, since these hold the user's latest choices rather
        // than the fields. The regressor choices are marked on a copy of the full list, so the
        // dependent variable can return after a restore.
        outState.putSerializable("regressands", llDependant.getVariables());
        outState.putSerializable("regressors", Helper.markChoicesOnCopy(regressors, llVariable.getVariables()));
        outState.putSerializable("splitRegressors", llSplitRegressors.getVariables());
        outState.putSerializable("thresholdIndicator", llThresholdIndicator.getVariables());
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_threshold, container, false);

        // Assign textView
        txtDependantVariable = (TextView) view.findViewById(R.id.txtDependantVariable);
        txtRegressors = (TextView) view.findViewById(R.id.txtRegressors);
        txtSplitRegressors = (TextView) view.findViewById(R.id.txtSplitRegressors);
        txtThresholdIndicator = (TextView) view.findViewById(R.id.txtThresholdIndicator);

        //Boot objects
        initForm();

        //Restore param
        if (savedInstanceState == null && model != null) {
            // Parameters are applied only on first creation; after a restore the saved lists
            // already carry the user's latest choices, which must not be overwritten by the stored
            // model.
            params = model.getParams();

            //Synchronize data
            regressands = Helper.setSelectedVariables(regressands, params.getRegressand());
            regressors = Helper.setSelectedVariables(regressors, params.getRegressors());
            splitRegressors = Helper.setSelectedVariables(splitRegressors, params.getSplitRegressors());
            thresholdIndicator = Helper.setSelectedVariables(thresholdIndicator, params.getThresholdIndicator());

            // Both branches call initView, and it must run after the lists are final so the text
            // fields show the right selections.
            initView();
        } else {
            initView();
        }


        //Populate View
        llDependant = new IRLayoutSingleVariable(regressands, txtDependantVariable, getString(R.string.dependent_variable), R.id.llDependent, view, getActivity());
        // Choosing a dependent variable rebuilds the explanatory layout from the regressors minus
        // that variable, so one variable cannot be both; the new layout replaces llVariable, which
        // execute and onSaveInstanceState read.
        llDependant.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> selectedVariable) {
                llVariable = new IRLayoutMultiVariable(Helper.removeVariable(regressors, llDependant.getVariable()), txtRegressors, getString(R.string.explanatory_variables),
                        R.id.llRegressors, view, getActivity());
            }
        });
        // The first explanatory layout gets the full regressor list, so the dependent variable is
        // only removed once a choice is made.
        llVariable = new IRLayoutMultiVariable(regressors, txtRegressors, getString(R.string.explanatory_variables), R.id.llRegressors, view, getActivity());
        llSplitRegressors = new IRLayoutMultiVariable(splitRegressors, txtSplitRegressors, getString(R.string.split_regressors), R.id.llSplitRegressors, view, getActivity());
        llThresholdIndicator = new IRLayoutSingleVariable(thresholdIndicator, txtThresholdIndicator, getString(R.string.threshold_indicator),
                R.id.llThresholdIndicator, view, getActivity());


        //Launch model
        FloatingActionButton buttonRun = (FloatingActionButton) view.findViewById(R.id.buttonRun);
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execute();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Throwing here makes a host without the listener fail at attach time, which onDetach
        // relies on when it calls onAdded without a null check.
        super.onAttach(context);
        try {
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAddedFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the fragment is gone, so it can undo whatever it did when the fragment
        // was added.
        mAddedListener.onAdded(false);
        mListener = null;

        // Hides the soft keyboard when leaving the screen.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Text comes from the field lists, not the layouts, so it reflects the state after restore or
     * parameter sync.
     */
    private void initView() {
        // Show selected variables
        txtDependantVariable.setText(Helper.getStringSelectedVariables(regressands));
        txtRegressors.setText(Helper.getStringSelectedVariables(regressors));
        txtSplitRegressors.setText(Helper.getStringSelectedVariables(splitRegressors));
        txtThresholdIndicator.setText(Helper.getStringSelectedVariables(thresholdIndicator));
    }


    private void initForm() {
        // Initialize objects
        variableNames = new ArrayList<>();

        // Initialize objects; without a data source (the sheet could not be restored) the lists
        // stay empty.
        if (dataSource == null) {
            dataSource = new Dictionary<>();
        }
        // Each list is built only when still null, so lists restored in onCreate are kept.
        if (regressands == null) regressands = Helper.buildVariables(dataSource);
        if (regressors == null) regressors = Helper.buildVariables(dataSource);
        if (splitRegressors == null) splitRegressors = Helper.buildVariables(dataSource);
        if (thresholdIndicator == null) thresholdIndicator = Helper.buildVariables(dataSource);

        // Collect variable names
        for (String name : dataSource.keySet()) {
            variableNames.add(name);
        }
    }


    /**
     * Initiate the executor
     */
    private void execute() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        // A fresh parameter object is built on each run from the layouts' current
                        // selections, not from the field lists.
                        params = new ThresholdParams();
                        params.setRegressand(llDependant.getVariable());
                        params.setRegressors(llVariable.getVariables());
                        params.setSplitRegressors(llSplitRegressors.getVariables());
                        params.setThresholdIndicator(llThresholdIndicator.getVariable());
                        params.setTimeSeriesID(timeSeriesID);
                        params.setDataSource(dataSource);
                        params.setSampleFrom(1);
                        params.setDataType(dataType);

                        // The sample spans the whole first series; for a series of 120 values this
                        // gives sample 1 to 120 and 120 included observations, which assumes every
                        // series has the same length as the first.
                        int obs = dataSource.valueSet().get(0).length;
                        params.setSampleTo(obs);
                        params.setIncludedObservations(obs);

                        // Only the dependent variable, the split regressors and the threshold
                        // indicator are required; the explanatory list may have nothing selected.
                        if (Helper.selectedVariableCount(llDependant.getVariables()) != 0 &&
                                Helper.selectedVariableCount(llSplitRegressors.getVariables()) != 0 &&
                                Helper.selectedVariableCount(llThresholdIndicator.getVariables()) != 0) {

                            // The model field is replaced before the output is computed, so if
                            // getOutput fails the field holds the new model while the error path
                            // is taken.
                            model = new ThresholdOLS(params);
                            output = model.getOutput(getActivity());

                        } else {
                            throw new Exception(getString(R.string.check_input_details));
                        }

                    } catch (Exception e) {
                        // Recording the message sets the error flag that onPostExecute checks; the
                        // message may be null for exceptions that carry none.
                        setMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures in handing the task to InvokerTask, as opposed to failures inside
            // the task.
            setMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Set only by setMessage and cleared by onPostExecute after the error is shown, so one failure
     * produces one dialog.
     */
    private boolean isException;
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // Any call here, even from outside, marks the next result as an error.
        this.isException = true;
        this.message = message;
    }

    @Override
    public void onPreExecute() {
        loading.show();
    }

    @Override
    public void onPostExecute() {
        loading.dismiss();
        // On error nothing is saved, and the previous model and output fields remain in place.
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            // A positive id exists only when editing a base model, so the refitted model takes
            // that model's id and name; a new model keeps the values it was built with.
            if (modelId > 0) {
                model.setId(modelId);
                model.setName(modelName);
            }

            // The type from the arguments is applied on every successful run.
            model.setType(modelType);

            //Save module
            IROutput.commit(projectSheet, model, output, getFragmentManager());
        }
    }
}
