/*
 * Sets up, runs and saves a cointegration breakpoint model from a project sheet's variables.
 * onCreate reads the sheet, the data and any existing model from the arguments, and any earlier
 * picks from saved state. onCreateView either redisplays those restored picks or builds the choice
 * lists with initForm, filling them from the existing model's params when editing, and then wires
 * the selection layouts. The run button checks the input, builds a CointegrationBreakpointParams
 * and calls execute, which hands a CommandTask to InvokerTask to build the model and its output.
 * onPostExecute then shows an error recorded through setMessage or commits the model and output to
 * the sheet.
 */
package com.example.benny.ireg;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.benny.ireg.Class.CointegrationBreakpointParams;
import com.example.benny.ireg.Class.CommandTask;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.IRLayoutMultiVariable;
import com.example.benny.ireg.Class.IRLayoutSingleString;
import com.example.benny.ireg.Class.IRLayoutSingleVariable;
import com.example.benny.ireg.Class.IROutput;
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnChooseVariablesListener;
import com.example.benny.ireg.Class.OnFragmentAddedListener;
import com.example.benny.ireg.Class.OnOKListener;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// cointegration breakpoint

public class ViewCointegrationBreakpointFragment extends Fragment implements CommandTask.AsyncTaskCallback {
    /**
     * After onCreate this holds the restored sheet, which is the one IROutput.commit receives in
     * onPostExecute.
     */
    private IRFile projectSheet;
    /**
     * Held only during onCreate: it is copied into model, modelId and modelName and then cleared.
     */
    private BaseModel baseModel;
    /**
     * Maps each variable name to its values; the sample size comes from the first value array.
     */
    private Dictionary<String, double[]> dataSource;
    private DataType dataType;
    private String[] timeSeriesID;

    private OnFragmentInteractionListener mListener;
    private OnFragmentAddedListener mAddedListener;

    private EditText txtMaximumLag = null;
    private TextView txtDependantVariable, txtRegressors, txtBreakSpecification, txtBasedOn;
    private ArrayList<Variable> regressand, regressors;
    private List<String> variableNames;
    private IRLayoutSingleVariable llRegrassand;
    private IRLayoutMultiVariable llRegressors;
    private IRLayoutSingleString llBreakspecification;
    private IRLayoutSingleString llBasedOn;
    /**
     * The user's maximum lag, read from txtMaximumLag only when the run button is pressed.
     */
    private int maxLag;
    /**
     * Index into the break_specifications array; it defaults to 0, the first entry, until the user
     * or saved params change it.
     */
    private int breakSpecification;
    /**
     * Index into the based_ons array; it is passed to and read from the params' optimum lag field.
     */
    private int baseOn;

    private String dependantVariable;
    private String modelType;
    /**
     * Set by setMessage from the task, and read and reset in onPostExecute.
     */
    private boolean isException;
    private String message;
    private TemplateOutput output;
    /**
     * Holds the edited model when the fragment is opened on an existing one; execute's task
     * replaces it with a newly built model.
     */
    private ModelCointegrationBreakpoint model;
    private CointegrationBreakpointParams params;
    private ProgressDialog loading;
    /**
     * Stays 0 for a new model; a value above 0 makes onPostExecute copy this id and modelName onto
     * the rebuilt model.
     */
    private long modelId;
    private String modelName;

    public static ViewCointegrationBreakpointFragment newInstance(IRFile projectSheet, String modelType, long modelId) {
        ViewCointegrationBreakpointFragment fragment = new ViewCointegrationBreakpointFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId", modelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is created here so that onPreExecute and onPostExecute can show and dismiss
        // it.
        loading = Loading.create(getActivity(), getString(R.string.calculating));

        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            long baseModelId = getArguments().getLong("baseModelId");

            if (projectSheet != null) {
                try {
                    // The serialized sheet is swapped for the restored one. If restoring fails,
                    // the error is shown, leaving baseModel and the data fields unset.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    // The existing model is looked up by the id from the arguments among the
                    // restored sheet's modules.
                    baseModel = Helper.getModuleById(baseModelId, projectSheet.getModules());
                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", ex.getMessage());
                }
            } else {
                // Used when no sheet was passed; these keys are separate from the ones newInstance
                // writes.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                dataType = (DataType) getArguments().getSerializable("dataType");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
            }
        }

        // Restored picks and spinner indices override whatever the data would set; onCreateView
        // reads them back on recreation.
        if (savedInstanceState != null) {
            regressand = (ArrayList<Variable>) savedInstanceState.getSerializable("regressands");
            regressors = (ArrayList<Variable>) savedInstanceState.getSerializable("regressors");

            breakSpecification = savedInstanceState.getInt("breakSpecification");
            baseOn  = savedInstanceState.getInt("basedOn");
        }

        if (baseModel != null) {
            // The cast throws ClassCastException if the module with that id is not a
            // ModelCointegrationBreakpoint.
            model = (ModelCointegrationBreakpoint) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys here must match the ones onCreate reads; the based-on index is stored under
        // "basedOn".
        outState.putInt("breakSpecification", breakSpecification);
        outState.putInt("basedOn", baseOn);

        // The layouts' current lists are saved, so picks made in the dialogs after onCreateView
        // survive recreation.
        outState.putSerializable("regressands", llRegrassand.getVariables());
        outState.putSerializable("regressors", llRegressors.getVariables());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_cointegration_breakpoint, container, false);

        txtMaximumLag = (EditText) view.findViewById(R.id.txtMaximumLag);

        txtDependantVariable = (TextView) view.findViewById(R.id.txtDependantVariable);
        txtRegressors = (TextView) view.findViewById(R.id.txtVariables);
        txtBreakSpecification = (TextView) view.findViewById(R.id.txtBreakspecification);
        txtBasedOn = (TextView) view.findViewById(R.id.txtBasedOn);

        // Both lists are indexed by breakSpecification and baseOn, so a stored index outside their
        // range throws IndexOutOfBoundsException.
        List<String> breakSpecifications = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.break_specifications)));
        List<String> basedOns = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.based_ons)));

        if (savedInstanceState != null) {
            Variable selectedVariable = Helper.getSelectedVariable(regressand);
            if (selectedVariable != null) {
                txtDependantVariable.setText(selectedVariable.getName());
            }
            txtRegressors.setText(Helper.getStringSelectedVariables(regressors));
            txtBreakSpecification.setText(breakSpecifications.get(breakSpecification));
            txtBasedOn.setText(basedOns.get(baseOn));
            // params is not kept across recreation
            if (params != null) {
                txtMaximumLag.setText(String.valueOf(params.getMaximumLag()));
            }
        } else {
            // A new form gets fresh variable lists from the data; an existing model then marks its
            // stored picks in them.
            initForm();

            if (model != null) {
                params = model.getParams();
                regressand = Helper.setSelectedVariables(regressand, params.getRegressand());
                regressors = Helper.setSelectedVariables(regressors, params.getRegressors());
                breakSpecification = params.getBreakSpecification();
                // The params' optimum lag field carries the based-on index, matching what the run
                // button stores.
                baseOn = params.getOptimumLag();

                txtDependantVariable.setText(params.getRegressand().getName());
                txtRegressors.setText(Helper.getStringSelectedVariables(regressors));
                txtBreakSpecification.setText(breakSpecifications.get(params.getBreakSpecification()));
                txtBasedOn.setText(basedOns.get(params.getOptimumLag()));
                txtMaximumLag.setText(String.valueOf(params.getMaximumLag()));
            }
        }

        // The layouts are built after the lists are settled, so they show either the restored, the
        // model's or the fresh selections.
        llRegrassand = new IRLayoutSingleVariable(regressand, txtDependantVariable,
                getString(R.string.dependent_variable), R.id.llDependent, view, getActivity());
        llRegrassand.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                // Choosing a dependent variable rebuilds the regressor layout from the regressors
                // list passed through Helper.removeVariable with that choice, and clears the
                // regressor text.
                llRegressors = new IRLayoutMultiVariable(Helper.removeVariable(regressors, llRegrassand.getVariable()), txtRegressors,
                        getString(R.string.explanatory_variables), R.id.llRegressors, view, getActivity());
                txtRegressors.setText("");
            }
        });

        llRegressors = new IRLayoutMultiVariable(regressors, txtRegressors, getString(R.string.explanatory_variables), R.id.llRegressors, view, getActivity());
        llBreakspecification = new IRLayoutSingleString(breakSpecifications, txtBreakSpecification,
                getString(R.string.break_specification), R.id.llBreakspecification, view, getActivity());
        // Only the int callback is used; it stores the chosen row as an index into
        // breakSpecifications.
        llBreakspecification.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int value) {
                breakSpecification = value;
            }

            @Override
            public void onChoose(String value) {

            }
        });

        llBasedOn = new IRLayoutSingleString(basedOns, txtBasedOn,
                getString(R.string.optimal_lag_based_on), R.id.llBaseOn, view, getActivity());
        llBasedOn.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int value) {
                baseOn = value;
            }

            @Override
            public void onChoose(String value) {

            }
        });

        FloatingActionButton btnOK = (FloatingActionButton) view.findViewById(R.id.buttonRun);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is parsed on each run, so edits made after an earlier run are picked
                // up.
                maxLag = Helper.stringToInt(txtMaximumLag.getText().toString());

                try {
                    // A run needs at least one dependent variable, at least one regressor and a
                    // lag of at least 1; otherwise the thrown message is shown by the catch below.
                    if (Helper.selectedVariableCount(llRegrassand.getVariables()) == 0 || Helper.selectedVariableCount(llRegressors.getVariables()) == 0 || maxLag < 1) {
                        throw new Exception("Please check your input details.");
                    } else {
                        params = new CointegrationBreakpointParams();
                        params.setRegressand(llRegrassand.getVariable());
                        params.setRegressors(llRegressors.getVariables());
                        params.setDataSource(dataSource);
                        // The sample spans the whole first series: with 120 values, sample 1 to
                        // 120 and 120 included observations.
                        params.setSampleFrom(1);
                        params.setSampleTo(dataSource.valueSet().get(0).length);
                        params.setIncludedObservations(dataSource.valueSet().get(0).length);
                        params.setMaximumLag(maxLag);
                        params.setBreakSpecification(breakSpecification);
                        params.setOptimumLag(baseOn);

                        // params is complete at this point; the task reads it through the shared
                        // field.
                        execute();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", ex.getMessage());
                }
            }
        });

        return view;
    }

    /**
     * Called from the task when building the model fails; onPostExecute reads the flag and the
     * message.
     */
    public void setMessage(String value) {
        this.isException = true;
        this.message = value;
    }

    @Override
    public void onPreExecute() {
        loading.show();
    }

    @Override
    public void onPostExecute() {
        loading.dismiss();

        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            // When editing, the newly built model takes the old id and name so it keeps the
            // identity of the model being edited.
            if (modelId > 0) {
                model.setId(modelId);
                model.setName(modelName);
            }
            // The type comes from the arguments and is set on every successful run.
            model.setType(modelType);
            IROutput.commit(projectSheet, model, output, getFragmentManager());
        }
    }

    private void execute() {
        try {
            // The outer catch covers failures in handing the task to InvokerTask; the inner one
            // covers building the model and its output; both report through setMessage.
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        model = new ModelCointegrationBreakpoint(params);
                        output = model.getOutput(getActivity());
                    } catch (Exception ex) {
                        setMessage(ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            setMessage(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Fills the regressand and regressor lists with one Variable per data column, skipping the
     * constant and trend columns; with no data the lists stay empty.
     */
    private void initForm() {
        regressand = new ArrayList<>();
        regressors = new ArrayList<>();
        variableNames = new ArrayList<>();

        if (dataSource == null) {
            return;
        }
        for (String variableName: dataSource.keySet()) {
            // With columns CONST_LABEL, X and Y, each list gets X and Y, and variableNames gets
            // the same two names.
            if (!variableName.equals(Constant.CONST_LABEL) && !variableName.equals(Constant.TREND_LABEL)) {
                regressand.add(new Variable(variableName, dataSource.get(variableName)));
                regressors.add(new Variable(variableName, dataSource.get(variableName)));
                variableNames.add(variableName);
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Hosts that do not implement OnFragmentAddedListener fail at attach time with a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mAddedListener = (OnFragmentAddedListener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAddedFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // On detach the host is told through onAdded(false), and the soft keyboard is set to
        // hidden.
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
