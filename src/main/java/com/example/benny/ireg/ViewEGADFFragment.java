/*
 * Configures and runs a ModelEGADF computation for a project sheet. The user chooses a dependent
 * variable, one or more regressors, a lag selection type and a lag number. A run builds
 * StationaryParams, loads three tables from the app assets for setCritValues, and produces the
 * model's output through OutputBuilder. onCreate restores the sheet and any stored module with the
 * given id; onCreateView fills the pickers from saved state or from that module; the run button
 * hands a CommandTask to InvokerTask. Failures reach isException and message through setMessage,
 * and onPostExecute then shows them or commits the model to the sheet.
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
import com.example.benny.ireg.Class.OutputBuilder;
import com.example.benny.ireg.Class.StationaryParams;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own CommandTask callback, so onPreExecute and onPostExecute bracket each run started
 * by execute.
 */
public class ViewEGADFFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    private View currentView;
    private OnFragmentInteractionListener mListener;
    private OnFragmentAddedListener mAddedListener;

    private IRLayoutSingleVariable llDependent;
    private IRLayoutMultiVariable llRegressors;
    private IRLayoutSingleString llLagSelection;

    private ProgressDialog loading;

    private TextView txtDependent, txtRegressors, txtLagSelection;
    private EditText txtMaximumLag;

    private StationaryParams params;

    private IRFile projectSheet;

    private ModelEGADF modelAdf;
    private TemplateOutput output;
    private BaseModel baseModel;

    private Dictionary<String, double[]> dataSource;
    private DataType dataType;

    /**
     * maximumLag is the value parsed at the last run. maxLagvisibility carries the lag field's
     * View visibility constant across recreation. lagSelection indexes
     * R.array.lag_selection_criteria.
     */
    private int maximumLag, maxLagvisibility, lagSelection;
    private String message, modelType, modelName;

    /**
     * Candidate lists for the dependent and regressor pickers, built by initForm or restored from
     * saved state.
     */
    private ArrayList<Variable> regressands, regressors;
    private boolean isException;
    /**
     * Positive only when a stored module was found; onPostExecute then copies it and modelName
     * onto the new model.
     */
    private long modelId;

    /**
     * The id is looked up among the restored sheet's modules in onCreate to reopen a stored run.
     */
    public static ViewEGADFFragment newInstance(IRFile projectSheet, String modelType, long id) {
        ViewEGADFFragment fragment = new ViewEGADFFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId", id);
        fragment.setArguments(args);
        return fragment;
    }

    public ViewEGADFFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loading = Loading.create(getActivity(), getString(R.string.calculating));

        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");

            long id = getArguments().getLong("baseModelId");

            if (projectSheet != null) {
                try {
                    // The passed sheet is replaced by the one FileCreator returns. A failure is
                    // only printed, leaving unassigned fields null, so initForm returns empty
                    // lists.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    baseModel = Helper.getModuleById(id, projectSheet.getModules());
                    dataSource = projectSheet.getVariables();
                    dataType = projectSheet.getDataType();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Fallback used only when the arguments carry no project sheet.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                dataType = (DataType) getArguments().getSerializable("dataType");
            }
        }

        // These values are applied in onCreateView instead of the stored model's parameters.
        if (savedInstanceState != null) {
            regressands = (ArrayList<Variable>) savedInstanceState.getSerializable("regressands");
            regressors = (ArrayList<Variable>) savedInstanceState.getSerializable("regressors");
            lagSelection = savedInstanceState.getInt("lagSelection");
            maximumLag = savedInstanceState.getInt("laglength");
            maxLagvisibility = savedInstanceState.getInt("maxLagvisibility");
        }

        if (baseModel != null) {
            // The module is cast to ModelEGADF, which throws ClassCastException for any other
            // type; baseModel is cleared once its id and name are copied.
            modelAdf = (ModelEGADF) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the pickers and the lag field created in onCreateView, so it depends on that
        // having run.
        outState.putSerializable("regressands", llDependent.getVariables());
        outState.putSerializable("regressors", llRegressors.getVariables());
        outState.putInt("lagSelection", llLagSelection.getSelectedIndex());
        outState.putInt("laglength", maximumLag);
        outState.putInt("maxLagvisibility", txtMaximumLag.getVisibility());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_egadf, container, false);

        txtDependent = currentView.findViewById(R.id.txtDependent);
        txtRegressors = currentView.findViewById(R.id.txtRegressors);
        txtLagSelection = currentView.findViewById(R.id.txtLagSelection);
        txtMaximumLag = currentView.findViewById(R.id.txtFixedAt);

        // Position in this list is the selection type stored in lagSelection and passed to
        // setSelectionType.
        List<String> lagSelectionList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.lag_selection_criteria)));


        // In the recreated view the labels come from the restored fields, and the lag field shows
        // the saved maximumLag, which is 0 if no run has happened yet.
        if (savedInstanceState != null) {
            txtDependent.setText(Helper.getStringSelectedVariables(regressands));
            txtRegressors.setText(Helper.getStringSelectedVariables(regressors));
            txtMaximumLag.setText(String.valueOf(maximumLag));

            txtLagSelection.setText(lagSelectionList.get(lagSelection));

        } else {
            initForm();
            if (modelAdf != null) {
                params = modelAdf.getParams();
                // Helper.setSelectedVariables combines the fresh list from initForm with the
                // stored regressand, and the result feeds the dependent picker; the regressors are
                // handled the same way below.
                regressands = Helper.setSelectedVariables(regressands, params.getRegressand());
                txtDependent.setText(params.getRegressand().getName());
                regressors = Helper.setSelectedVariables(regressors, params.getRegressors());
                txtRegressors.setText(Helper.getStringSelectedVariables(regressors));
                lagSelection = params.getSelectionType();
                txtLagSelection.setText(lagSelectionList.get(lagSelection));

                // The hint follows the selection type: for the user-specified type the number is
                // the fixed lag, and for any other type it is the maximum lag.
                if (lagSelection == Constant.SELECTION_USERSPECIFIED) {
                    txtMaximumLag.setHint(R.string.fixed_at);
                } else {
                    txtMaximumLag.setHint(R.string.maximum_lag);
                }

                txtMaximumLag.setText(String.valueOf(params.getLagmax()));
            }
        }

        llDependent = new IRLayoutSingleVariable(regressands, txtDependent, getString(R.string.dependent_variable), R.id.llDependent, currentView, getActivity());
        // Choosing a dependent variable replaces llRegressors with a picker over the list
        // Helper.removeVariable derives from regressors and that variable, so later runs and saves
        // read the new picker.
        llDependent.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> choosenVariables) {
                llRegressors = new IRLayoutMultiVariable(Helper.removeVariable(regressors, llDependent.getVariable()), txtRegressors, getString(R.string.explanatory_variables), R.id.llRegressors, currentView, getActivity());
            }
        });
        // The first regressor picker offers the full list built above.
        llRegressors = new IRLayoutMultiVariable(regressors, txtRegressors, getString(R.string.explanatory_variables), R.id.llRegressors, currentView, getActivity());
        llLagSelection = new IRLayoutSingleString(lagSelectionList, txtLagSelection, getString(R.string.lag_selection_criteria), R.id.llLagSelectionCriteria, currentView, getActivity());
        // Only the index form of the callback is used. Choosing any option reveals the lag field,
        // updates its hint and stores the index that the next run reads.
        llLagSelection.setOnChooseListener(new OnOKListener() {

            @Override
            public void onChoose(String choosedOption) { }

            @Override
            public void onChoose(int index) {
                txtMaximumLag.setVisibility(View.VISIBLE);
                lagSelection = index;
                if (lagSelection == Constant.SELECTION_USERSPECIFIED) {
                    txtMaximumLag.setHint(R.string.fixed_at);
                } else {
                    txtMaximumLag.setHint(R.string.maximum_lag);
                }

            }
        });

        // After recreation the restored index and the saved visibility are pushed into the picker
        // and the lag field.
        if (savedInstanceState != null) {
            txtLagSelection.setText(lagSelectionList.get(lagSelection));
            llLagSelection.setSelectedIndex(lagSelection);
            txtMaximumLag.setVisibility(maxLagvisibility);
        }

        FloatingActionButton fab = currentView.findViewById(R.id.buttonRun);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                execute();
            }
        });

        return currentView;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentAddedListener, or attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAddedFragmentListener");
        }

    }

    /**
     * Notifies the host through onAdded(false) and keeps the soft keyboard hidden once the
     * fragment leaves.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    public void setMessage(String errorMessage) {
        isException = true;
        message = errorMessage;
    }

    /**
     * Everything inside the CommandTask body is evaluated when the task runs, so the picker
     * contents and lag text at that moment are used.
     */
    private void execute() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    int sampleTo;

                    params = new StationaryParams();
                    params.setRegressand(llDependent.getVariable());
                    params.setRegressors(llRegressors.getVariables());
                    // the sample covers every observation of the first series
                    params.setSampleFrom(1);
                    // The sample end is the length of the first series, e.g. 120 observations
                    // gives sample 1..120 with 120 included; dataSource must not be empty. Without
                    // a data source nothing can be selected, so the check below refuses the run.
                    sampleTo = dataSource != null ? dataSource.valueSet().get(0).length : 0;
                    params.setSampleTo(sampleTo);
                    params.setIncludedObservations(sampleTo);

                    try {
                        params.setSelectionType(lagSelection);
                        // The lag text is parsed on each run: "4" gives lagmax 4, while 0 or a
                        // negative value is refused with the generic input message.
                        maximumLag = Helper.stringToInt(txtMaximumLag.getText().toString());
                        if (maximumLag > 0) {
                            params.setLagmax(maximumLag);
                        } else {
                            throw new Exception("Please check your input details.");
                        }


                        // A dependent variable and at least one regressor must both be selected.
                        if (Helper.selectedVariableCount(llDependent.getVariables()) == 0 ||
                                Helper.selectedVariableCount(llRegressors.getVariables()) == 0) {
                            throw new Exception(getString(R.string.error_message));
                        }


                        List<String[]> acl = new ArrayList<>();
                        List<String[]> aql = new ArrayList<>();
                        List<String[]> atl = new ArrayList<>();

                        FileCreator dbc;

                        // Each asset file is read through FileCreator.readTxt into rows of string
                        // fields, one list per file.
                        dbc = new FileCreator(getActivity().getAssets().open("ac.txt"));
                        acl.addAll(dbc.readTxt());

                        dbc = new FileCreator(getActivity().getAssets().open("aq.txt"));
                        aql.addAll(dbc.readTxt());

                        dbc = new FileCreator(getActivity().getAssets().open("at.txt"));
                        atl.addAll(dbc.readTxt());

                        // The tables are stored in the order ac, at, aq, which differs from the
                        // order they are read; keep that position order when adding or changing
                        // tables.
                        List<List<String[]>> illegal = new ArrayList<>();
                        illegal.add(acl);
                        illegal.add(atl);
                        illegal.add(aql);

                        params.setCritValues(illegal);

                        modelAdf = new ModelEGADF(params);
                        // The output is built right after the model, so a failure in either leaves
                        // output unassigned and is reported instead.
                        output = OutputBuilder.build(modelAdf, getActivity());

                    } catch (Exception ex) {
                        // Any failure, including an asset that cannot be opened, becomes the
                        // message shown by onPostExecute.
                        setMessage(ex.getMessage());
                    }

                }
            });
        } catch (Exception ex) {
            setMessage(ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {
        loading.show();
    }

    @Override
    public void onPostExecute() {
        // The progress dialog is dismissed before either the error message or the commit.
        loading.dismiss();
        if (isException) {

            Tips.showMessage(getActivity(), "Error", message);
            isException = false;

        } else {
            // Carries the stored module's id and name onto the new model only when a stored module
            // was being edited.
            if (modelId > 0) {
                modelAdf.setId(modelId);
                modelAdf.setName(modelName);
            }
            modelAdf.setType(modelType);
            IROutput.commit(projectSheet, modelAdf, output, getFragmentManager());
        }
    }

    /**
     * Lists every data series except the constant, trend and quadratic columns. Separate Variable
     * objects are made for the dependent and regressor lists, and with no data source both lists
     * stay empty.
     */
    private void initForm() {

        String constName, trendName, quadName;

        constName = Constant.CONST_LABEL;
        trendName = Constant.TREND_LABEL;
        quadName = Constant.QUAD_LABEL;
        regressands = new ArrayList<>();
        regressors = new ArrayList<>();

        if (dataSource == null) {
            return;
        }

        for (String key : dataSource.keySet()) {
            if (!key.equals(constName) && !key.equals(trendName) && !key.equals(quadName)) {
                regressands.add(new Variable(key, dataSource.get(key)));
                regressors.add(new Variable(key, dataSource.get(key)));

            }
        }

    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
