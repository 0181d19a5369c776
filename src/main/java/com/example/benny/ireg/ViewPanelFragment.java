/*
 * Builds and runs a panel regression from a form of variable and effect choices. onCreate gets the
 * data series and IDs, either from a restored project sheet or from separate arguments, and keeps
 * the saved model whose id was passed so the form can be prefilled. onCreateView builds the
 * variable lists, wraps the text views in selection controls and wires the run button. Running
 * hands a CommandTask to InvokerTask, which reads the controls into PanelParams, computes a
 * ModelPanel and builds its output. The onPreExecute and onPostExecute callbacks show progress,
 * then either report a stored error or commit the model. The selection lists and effect indices
 * are fields shared by onCreate, onCreateView, onSaveInstanceState and initView, so the controls
 * must exist before state is saved.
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
import com.example.benny.ireg.Class.OutputBuilder;
import com.example.benny.ireg.Class.PanelParams;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the callback for the background run started by execute, receiving onPreExecute before
 * the work and onPostExecute after it.
 */
public class ViewPanelFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    // fragment listener
    private OnFragmentInteractionListener mListener;
    /**
     * The host activity, whose type is checked in onAttach; it is told onAdded(false) when the
     * fragment detaches.
     */
    private OnFragmentAddedListener mAddedListener;

    private View currentView;
    private ProgressDialog loading;
    private CommandTask myCommand;

    private PanelParams params;
    private ModelPanel model;
    private BaseModel baseModel;
    private IRFile projectSheet;
    /**
     * Id of the model being edited, set only in onCreate when a saved model was found;
     * onPostExecute copies it, with modelName, onto the new result when it is above zero.
     */
    private long modelId;
    private String modelName;
    private String modelType;

    /**
     * Named data series; execute takes the sample length from its first value, and initForm makes
     * one Variable per non-constant key.
     */
    private Dictionary<String, double[]> dataSource;
    private TemplateOutput output;
    private List<String> variableNames;
    /**
     * Labels from R.array.panel_effects; the two effect fields are indices into this list.
     */
    private List<String> panelEffects;



    private DataType dataType;
    private String[] timeSeriesID;

    private String[] crossSectionID;
    private int lag;


    /**
     * Full variable lists carrying selection marks, built by initForm or restored from saved state
     * and then handed to the layout controls.
     */
    private ArrayList<Variable> regressand;
    private ArrayList<Variable> commonSlope;
    private ArrayList<Variable> crossSectionSlope;
    private ArrayList<Variable> timeSeriesSlope;
    /**
     * Selected effect indices into panelEffects; they stay zero until restored or read from a
     * saved model.
     */
    private int timeSeriesEffect;
    private int crossSectionEffect;

    private static final String KEY_REGRESSAND = "regressand";
    private static final String KEY_COMMON_SLOPE = "commonSlope";
    private static final String KEY_CROSS_SECTION_SLOPE = "crossSectionSlope";
    private static final String KEY_TIME_SERIES_SLOPE = "timeSeriesSlope";
    private static final String KEY_TIME_SERIES_EFFECT = "timeSeriesEffect";
    private static final String KEY_CROSS_SECTION_EFFECT = "crossSectionEffect";

    /**
     * Set by setMessage when a run fails; onPostExecute shows the message and clears the flag.
     */
    private boolean isException;
    private String message;

    // ui controls
    private TextView txtDependantVariable;
    private TextView txtCommonSlope;
    private TextView txtCrossSectionSlope;
    private TextView txtTimeSeriesSlope;
    private TextView txtTimeSeriesEffect;
    private TextView txtCrossSectionEffect;

    // argument keys
    private static final String ARG_CROSSSECTIONID = "crossSectionID";
    /**
     * Selection controls built in onCreateView over the lists above; execute and
     * onSaveInstanceState read the user's choices from these, not from the list fields.
     */
    private IRLayoutSingleVariable llDependant;
    private IRLayoutMultiVariable llCommonSlope;
    private IRLayoutMultiVariable llCrossSectionSlope;
    private IRLayoutMultiVariable llTimeSeriesSlope;
    private IRLayoutSingleString llTimeSeriesEffect;
    private IRLayoutSingleString llCrossSectionEffect;

    public ViewPanelFragment() {}

    /**
     * Packs the sheet, the model type and the id of the model to edit under the keys that onCreate
     * reads back.
     */
    public static ViewPanelFragment newInstance(IRFile projectSheet, String modelType, long modelId) {
        ViewPanelFragment fragment = new ViewPanelFragment();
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

        // The progress dialog is made once here and is shown or dismissed by the task callbacks.
        loading = Loading.create(getActivity(), getString(R.string.calculating));

        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            long modelId = getArguments().getLong("baseModelId");
            if (projectSheet != null) {
                try {
                    // The sheet from the arguments is replaced by what restoreProjectSheet returns
                    // before its modules and variables are read. A failure is only printed, which
                    // can leave the data fields null; initForm treats a null dataSource as no
                    // variables.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    // get model if exist
                    baseModel = Helper.getModuleById(modelId, projectSheet.getModules());
                    // get something to build the model
                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    crossSectionID = projectSheet.getCrossSectionID();
                    dataType = projectSheet.getDataType();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Without a sheet, the series, data type and IDs are read from their own argument
                // keys, which newInstance does not put.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                dataType = (DataType) getArguments().getSerializable("dataType");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
                crossSectionID = (String[]) getArguments().getSerializable(ARG_CROSSSECTIONID);
            }
        }

        // On recreation, the lists and effect indices written by onSaveInstanceState are restored
        // here, before onCreateView uses them.
        if (savedInstanceState != null) {
            regressand = (ArrayList<Variable>) savedInstanceState.getSerializable(KEY_REGRESSAND);
            commonSlope = (ArrayList<Variable>) savedInstanceState.getSerializable(KEY_COMMON_SLOPE);
            crossSectionSlope = (ArrayList<Variable>) savedInstanceState.getSerializable(KEY_CROSS_SECTION_SLOPE);
            timeSeriesSlope = (ArrayList<Variable>) savedInstanceState.getSerializable(KEY_TIME_SERIES_SLOPE);
            timeSeriesEffect = savedInstanceState.getInt(KEY_TIME_SERIES_EFFECT);
            crossSectionEffect = savedInstanceState.getInt(KEY_CROSS_SECTION_EFFECT);
        }

        // Only a found model is kept, and the cast requires that module to be a ModelPanel. Its id
        // and name are copied so onPostExecute can stamp them on the new result.
        if (baseModel != null) {
            model = (ModelPanel) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            // clear the baseModel object
            baseModel = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_panel, container, false);

        // form views
        txtDependantVariable = (TextView)currentView.findViewById(R.id.txtDependantVariable);
        txtCommonSlope = (TextView)currentView.findViewById(R.id.txtCommonSlope);
        txtCrossSectionSlope = (TextView)currentView.findViewById(R.id.txtCrossSectionSlope);
        txtTimeSeriesSlope = (TextView)currentView.findViewById(R.id.txtTimeSeriesSlope);
        txtCrossSectionEffect = (TextView)currentView.findViewById(R.id.txtCrossSectionEffect);
        txtTimeSeriesEffect = (TextView)currentView.findViewById(R.id.txtTimeSeriesEffect);

        // init panelEffects
        panelEffects = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.panel_effects)));

        // Restored state already carries the selection marks, so only the labels are refreshed. A
        // fresh form builds all lists from the data and, when a model is being edited, marks its
        // saved choices.
        if (savedInstanceState != null)
            initView();
        else {
            // init form based on variables
            initForm();
            // show form from saved model
            if (model != null) {
                params = model.getParams();
                // Each setSelectedVariables call marks, in a freshly built list, the variables
                // named by the saved params; the effects are taken as stored indices.
                regressand = Helper.setSelectedVariables(regressand, params.getDependantVariable());
                commonSlope = Helper.setSelectedVariables(commonSlope, params.getCommonSlope());
                crossSectionSlope = Helper.setSelectedVariables(crossSectionSlope, params.getCrossSectionSlope());
                timeSeriesSlope = Helper.setSelectedVariables(timeSeriesSlope, params.getTimeSeriesSlope());
                crossSectionEffect = params.getCsEffect();
                timeSeriesEffect = params.getTsEffect();
                // display initially the data
                initView();
            }
        }

        // initialize multi variable control
        llDependant = new IRLayoutSingleVariable(regressand, txtDependantVariable, getString(R.string.dependent_variable), R.id.llDependent, currentView, getActivity());
        // Each time a dependent variable is chosen, the common slope control is rebuilt from the
        // full commonSlope list minus that choice, so the chosen variable is not offered as a
        // common slope.
        llDependant.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                ArrayList<Variable> newCommonSlope = Helper.removeVariables(commonSlope, llDependant.getVariables());
                llCommonSlope = new IRLayoutMultiVariable(newCommonSlope, txtCommonSlope, getString(R.string.common_slope), R.id.llCommonSlope, currentView, getActivity());
            }
        });

        // initialize multi variable control
        ArrayList<Variable> newCommonSlope = Helper.removeVariables(commonSlope, llDependant.getVariables());
        llCommonSlope = new IRLayoutMultiVariable(newCommonSlope, txtCommonSlope, getString(R.string.common_slope), R.id.llCommonSlope, currentView, getActivity());
        llCrossSectionSlope = new IRLayoutMultiVariable(crossSectionSlope, txtCrossSectionSlope, getString(R.string.cross_section_slope), R.id.llCrossSectionSlope, currentView, getActivity());
        llTimeSeriesSlope = new IRLayoutMultiVariable(timeSeriesSlope, txtTimeSeriesSlope, getString(R.string.time_series_slope), R.id.llTimeSeriesSlope, currentView, getActivity());

        // initialize radio button list
        llCrossSectionEffect = new IRLayoutSingleString(panelEffects, txtCrossSectionEffect, getString(R.string.cross_section_effect), R.id.llCrossSectionEffect, currentView, getActivity());
        llTimeSeriesEffect = new IRLayoutSingleString(panelEffects, txtTimeSeriesEffect, getString(R.string.time_series_effect), R.id.llTimeSeriesEffect, currentView, getActivity());

        FloatingActionButton btnRun = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        btnRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execute();
            }
        });

        setHasOptionsMenu(true);
        return currentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the controls' current state rather than the fields, except the common slope, whose
        // full list is kept, with the control's choices, so it can be rebuilt when the dependent
        // variable changes. This requires onCreateView to have run.
        outState.putSerializable(KEY_REGRESSAND, llDependant.getVariables());
        outState.putSerializable(KEY_COMMON_SLOPE, Helper.markChoicesOnCopy(commonSlope, llCommonSlope.getVariables()));
        outState.putSerializable(KEY_CROSS_SECTION_SLOPE, llCrossSectionSlope.getVariables());
        outState.putSerializable(KEY_TIME_SERIES_SLOPE, llTimeSeriesSlope.getVariables());
        outState.putInt(KEY_CROSS_SECTION_EFFECT, llCrossSectionEffect.getSelectedIndex());
        outState.putInt(KEY_TIME_SERIES_EFFECT, llTimeSeriesEffect.getSelectedIndex());
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast requires the host to implement OnFragmentAddedListener; any other host gets
            // a ClassCastException naming itself.
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAddedFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the fragment is gone, then hides the soft keyboard.
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Records a failure for onPostExecute to report; it is called from inside the background task
     * and from execute's own catch.
     */
    public void setMessage(String message) {
        this.isException = true;
        this.message = message;
    }

    private void execute() {
        try {
            // do run in background
            myCommand = new CommandTask(ViewPanelFragment.this) {
                @Override
                public void execute() {
                    try {
                        // initialize panel parameters
                        params = new PanelParams();
                        params.setDependantVariable(llDependant.getVariable());
                        params.setCommonSlope(llCommonSlope.getVariables());
                        params.setCrossSectionSlope(llCrossSectionSlope.getVariables());
                        params.setTimeSeriesSlope(llTimeSeriesSlope.getVariables());
                        params.setTimeSeriesID(timeSeriesID);
                        params.setCrossSectionID(crossSectionID);
                        params.setDataSource(dataSource);
                        // The sample always spans the whole first series. For a series of 20
                        // values, from is 1, to is 20 and n = 20 - 1 + 1 = 20 included
                        // observations.
                        int from = 1;
                        params.setSampleFrom(from);
                        double[] regressandData = dataSource.valueSet().get(0);
                        int to = regressandData.length;
                        params.setSampleTo(to);
                        int n = to - from + 1;
                        params.setIncludedObservations(n);
                        // Effects are passed as the selected indices in panelEffects.
                        params.setCsEffect(llCrossSectionEffect.getSelectedIndex());
                        params.setTsEffect(llTimeSeriesEffect.getSelectedIndex());
                        // initialize model panel
                        model = new ModelPanel(params);
                        // initiate and compute
                        model.initiate();
                        // build output
                        output = OutputBuilder.build(model, getActivity());
                    } catch (Exception ex) {
                        // Errors are not rethrown; the stored message makes onPostExecute show it
                        // instead of committing.
                        setMessage(ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            };
            InvokerTask.execute(myCommand);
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
        loading.dismiss();
        // On failure the error dialog is shown and the flag is cleared so the next run starts
        // clean; nothing is committed in this case.
        if (this.isException) {
            Tips.showMessage(getActivity(), "Error", this.message);
            isException = false;
        } else {
            // A positive modelId means a saved model was being edited, so its id and name carry
            // over to the new result before IROutput.commit stores the result with its output.
            if (modelId > 0) {
                model.setId(modelId);
                model.setName(modelName);
            }
            model.setType(modelType);
            IROutput.commit(projectSheet, model, output, getFragmentManager());
        }
    }

    /**
     * Shows the current field values as text: each list's selected names, and the effect labels at
     * the stored indices, which must be valid positions in panelEffects.
     */
    private void initView() {
        txtDependantVariable.setText(Helper.getStringSelectedVariables(regressand));
        txtCommonSlope.setText(Helper.getStringSelectedVariables(commonSlope));
        txtCrossSectionSlope.setText(Helper.getStringSelectedVariables(crossSectionSlope));
        txtTimeSeriesSlope.setText(Helper.getStringSelectedVariables(timeSeriesSlope));
        txtCrossSectionEffect.setText(panelEffects.get(crossSectionEffect));
        txtTimeSeriesEffect.setText(panelEffects.get(timeSeriesEffect));
    }

    /**
     * Every list is reset first, so with no data the form gets empty lists.
     */
    private void initForm() {
        variableNames = new ArrayList<>();
        regressand = new ArrayList<>();
        commonSlope = new ArrayList<>();
        crossSectionSlope = new ArrayList<>();
        timeSeriesSlope = new ArrayList<>();
        if (dataSource == null) {
            return;
        }
        for (String key : dataSource.keySet()) {
            // every name is listed; the intercept is left out of the model lists
            variableNames.add(key);
            if (!key.equals(Constant.CONST_LABEL)) {
                regressand.add(new Variable(key, dataSource.get(key)));
                commonSlope.add(new Variable(key, dataSource.get(key)));
                crossSectionSlope.add(new Variable(key, dataSource.get(key)));
                timeSeriesSlope.add(new Variable(key, dataSource.get(key)));
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
