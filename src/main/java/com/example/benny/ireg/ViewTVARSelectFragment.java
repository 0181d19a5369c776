/*
 * Collects the variables, lag and trimming for a Tvarselec run, then builds TVARParams, validates
 * them, runs the model and commits its output with IROutput. Four multi-choice lists and one
 * single-choice threshold list are built from the data; a choice in one list narrows the next.
 * varType, fixed by the arguments, decides whether the threshold list is shown and passed into
 * params. onCreate loads the data and any saved test, and onCreateView builds the pickers. Both
 * onSaveInstanceState and the run read those pickers, so they need the view to exist.
 */
package com.example.benny.ireg;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.example.benny.ireg.Class.OutputBuilder;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.Matrix.Tvarselec;
import com.example.benny.ireg.Params.TVARParams;

import java.util.ArrayList;

/**
 * Threshold selection for a TVAR (VARTYPE_TVAR, over a threshold variable) or break point test
 * for a VAR (VARTYPE_BREAKPOINT, over the time trend), both run by Tvarselec.
 */
public class ViewTVARSelectFragment extends Fragment implements CommandTask.AsyncTaskCallback {
    /**
     * Full candidate lists from initForm or from saved state. The filtered pickers show subsets of
     * them, which is why saving marks choices on copies of these.
     */
    private ArrayList<Variable> endogenusWithEffect;
    private ArrayList<Variable> endogenusWithoutEffect;
    private ArrayList<Variable> exogenusWithEffect;
    private ArrayList<Variable> exogenusWithoutEffect;
    /**
     * All data columns except the constant; only one can be chosen.
     */
    private ArrayList<Variable> thresholdVariable;

    private TextView txtEndogenusWithEffect;
    private TextView txtEndogenusWithoutEffect;
    private TextView txtExogenusWithEffect;
    private TextView txtExogenusWithoutEffect;
    private TextView txtThresholdVariable;
    private EditText txtLag;
    private EditText txtTrimming;

    /**
     * Lag and trimming hold the saved test's values or the last values a run read from the text
     * boxes; they are what the form shows and saves.
     */
    private int lag = 1;
    /**
     * Percentage of the used observations cut from each end of the sorted candidates.
     */
    private int trimming = 15;
    private int varType;

    private String modelName;
    private String modelType;
    private long modelId;

    private Dictionary<String, double[]> dataSource;
    private IRFile projectSheet;
    private BaseModel baseModel;
    private Tvarselec model;
    private TVARParams params;
    /**
     * Taken from the project sheet or the arguments, and passed through to params on every run.
     */
    private String[] timeSeriesID;
    private IRLayoutMultiVariable llEndogenusWithEffect;
    private IRLayoutMultiVariable llEndogenusWithoutEffect;
    private IRLayoutMultiVariable llExogenusWithEffect;
    private IRLayoutMultiVariable llExogenusWithoutEffect;
    private IRLayoutSingleVariable llThresholdVariable;

    private OnFragmentAddedListener mAddedListener;
    private TemplateOutput output;
    private View currentView;

    private ProgressDialog loading;
    private String message;
    private boolean isException;

    public ViewTVARSelectFragment() {}

    public static ViewTVARSelectFragment newInstance(IRFile projectSheet, String modelType, long baseModelId, int varType) {
        ViewTVARSelectFragment fragment = new ViewTVARSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId", baseModelId);
        args.putInt("varType", varType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once here, then shown and dismissed by the task callbacks.
        loading = Loading.create(getActivity(), getString(R.string.calculating));
        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            long baseModelId = getArguments().getLong("baseModelId");
            if (projectSheet != null) {
                try {
                    // If restoring throws, dataSource stays null and initForm leaves every list
                    // empty.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    baseModel = Helper.getModuleById(baseModelId, projectSheet.getModules());
                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                } catch (Exception e) {
                    e.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", e.getMessage());
                }
            } else {
                // The drawer of ActivityMainMenu hands the data itself.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
            }
            // varType is read whether or not a project sheet was given.
            varType = getArguments().getInt("varType");
        }

        // Saved lists replace the saved test's choices, since onCreateView applies those only on
        // first creation.
        if (savedInstanceState != null) {
            endogenusWithEffect = (ArrayList<Variable>) savedInstanceState.getSerializable("endogenusWithEffect");
            endogenusWithoutEffect = (ArrayList<Variable>) savedInstanceState.getSerializable("endogenusWithoutEffect");
            exogenusWithEffect = (ArrayList<Variable>) savedInstanceState.getSerializable("exogenusWithEffect");
            exogenusWithoutEffect = (ArrayList<Variable>) savedInstanceState.getSerializable("exogenusWithoutEffect");
            thresholdVariable = (ArrayList<Variable>) savedInstanceState.getSerializable("thresholdVariable");
            // Lag is stored under "laglength", matching onSaveInstanceState.
            lag = savedInstanceState.getInt("laglength");
            trimming = savedInstanceState.getInt("trimming");
        }

        if (baseModel != null) {
            // The cast assumes the stored module is a Tvarselec; from here on, only model refers
            // to it.
            model = (Tvarselec) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Filtered layouts mark their choices on a copy of the full list, so removed variables can
        // return after a restore.
        outState.putSerializable("endogenusWithEffect", Helper.markChoicesOnCopy(endogenusWithEffect, llEndogenusWithEffect.getVariables()));
        // This list and the threshold list are never narrowed by another choice, so each picker's
        // own list is complete and is saved as it is.
        outState.putSerializable("endogenusWithoutEffect", llEndogenusWithoutEffect.getVariables());
        outState.putSerializable("exogenusWithEffect", Helper.markChoicesOnCopy(exogenusWithEffect, llExogenusWithEffect.getVariables()));
        outState.putSerializable("exogenusWithoutEffect", Helper.markChoicesOnCopy(exogenusWithoutEffect, llExogenusWithoutEffect.getVariables()));
        outState.putSerializable("thresholdVariable", llThresholdVariable.getVariables());
        // The saved lag and trimming are the field values, which change only on first load or when
        // a run reads the text boxes.
        outState.putInt("laglength", lag);
        outState.putInt("trimming", trimming);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_tvar_select, container, false);
        txtLag = (EditText) currentView.findViewById(R.id.txtLag);
        txtTrimming = (EditText) currentView.findViewById(R.id.txtTrimming);
        txtEndogenusWithEffect = (TextView) currentView.findViewById(R.id.txtEndogenusWithEffect);
        txtEndogenusWithoutEffect = (TextView) currentView.findViewById(R.id.txtEndogenusWithoutEffect);
        txtExogenusWithEffect = (TextView) currentView.findViewById(R.id.txtExogenusWithEffect);
        txtExogenusWithoutEffect = (TextView) currentView.findViewById(R.id.txtExogenusWithoutEffect);
        txtThresholdVariable = (TextView) currentView.findViewById(R.id.txtThresholdVariable);

        if (savedInstanceState == null) {
            // initForm rebuilds all five lists from the data; the saved test's choices are then
            // marked in them.
            initForm();
            if (model != null) {
                // Re-opening a saved test: its choices are marked in the fresh lists.
                params = model.getParams();
                endogenusWithEffect = Helper.setSelectedVariables(endogenusWithEffect, params.getEndogenusWithEffect());
                endogenusWithoutEffect = Helper.setSelectedVariables(endogenusWithoutEffect, params.getEndogenusWithoutEffect());
                exogenusWithEffect = Helper.setSelectedVariables(exogenusWithEffect, params.getExogenusWithEffect());
                exogenusWithoutEffect = Helper.setSelectedVariables(exogenusWithoutEffect, params.getExogenusWithoutEffect());
                thresholdVariable = Helper.setSelectedVariables(thresholdVariable, params.getThresholdVariable());
                lag = params.getLag();
                trimming = params.getTrimming();
            }
        }
        // Unlike the four multi-choice lists, the threshold text is filled here, before its picker
        // is built.
        txtThresholdVariable.setText(Helper.getStringSelectedVariables(thresholdVariable));
        txtLag.setText(String.valueOf(lag));
        txtTrimming.setText(String.valueOf(trimming));

        // The pickers start from the full lists. Narrowing happens only when a choice is made, so
        // a reopened test's lists stay un-narrowed until the user picks again.
        llEndogenusWithoutEffect = new IRLayoutMultiVariable(endogenusWithoutEffect, txtEndogenusWithoutEffect, getString(R.string.endogenous_variable), R.id.llEndogenusWithoutEffect, currentView, getActivity());
        llEndogenusWithEffect = new IRLayoutMultiVariable(endogenusWithEffect, txtEndogenusWithEffect, getString(R.string.endogenous_variable), R.id.llEndogenusWithEffect, currentView, getActivity());
        llExogenusWithoutEffect = new IRLayoutMultiVariable(exogenusWithoutEffect, txtExogenusWithoutEffect, getString(R.string.exogenous_variable), R.id.llExogenusWithoutEffect, currentView, getActivity());
        llExogenusWithEffect = new IRLayoutMultiVariable(exogenusWithEffect, txtExogenusWithEffect, getString(R.string.exogenous_variable), R.id.llExogenusWithEffect, currentView, getActivity());
        llThresholdVariable = new IRLayoutSingleVariable(thresholdVariable, txtThresholdVariable, getString(R.string.threshold_variables), R.id.llThresholdVariable, currentView, getActivity());

        // Each choice removes the already chosen variables from the next list, as in the TVAR
        // estimation form.
        llEndogenusWithoutEffect.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                // For example, with columns x, y and z, choosing x here leaves y and z to choose
                // from as endogenous with effect.
                llEndogenusWithEffect.setVariables(Helper.removeVariables(endogenusWithEffect, llEndogenusWithoutEffect.getVariables()));
            }
        });

        llEndogenusWithEffect.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                // Exogenous without effect drops both endogenous choices. Each step starts from
                // the full list, so earlier narrowing does not pile up.
                ArrayList<Variable> exogenusWithoutEffects = Helper.removeVariables(exogenusWithoutEffect, llEndogenusWithEffect.getVariables());
                exogenusWithoutEffects = Helper.removeVariables(exogenusWithoutEffects, llEndogenusWithoutEffect.getVariables());
                llExogenusWithoutEffect.setVariables(exogenusWithoutEffects);
            }
        });

        llExogenusWithoutEffect.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                // Exogenous with effect drops the choices of all three earlier lists. Only the
                // next list in the chain is refreshed, so changing an early list leaves the later
                // ones as last narrowed until their own predecessor is chosen again.
                ArrayList<Variable> exogenusWithEffects = Helper.removeVariables(exogenusWithEffect, llEndogenusWithEffect.getVariables());
                exogenusWithEffects = Helper.removeVariables(exogenusWithEffects, llEndogenusWithoutEffect.getVariables());
                exogenusWithEffects = Helper.removeVariables(exogenusWithEffects, llExogenusWithoutEffect.getVariables());
                llExogenusWithEffect.setVariables(exogenusWithEffects);
            }
        });

        TextView txtHeader = (TextView) currentView.findViewById(R.id.txtHeader);
        // The break point test splits on the time trend, so it has no threshold variable.
        if (varType == Constant.VARTYPE_TVAR) {
            txtHeader.setText(R.string.tvar_selection_test);
        } else {
            currentView.findViewById(R.id.llThresholdVariable).setVisibility(View.GONE);
            txtHeader.setText(R.string.break_point_test);
        }

        FloatingActionButton buttonRun = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                execute();
            }
        });
        return currentView;
    }

    public void setMessage(String message) {
        this.isException = true;
        this.message = message;
    }

    private void execute() {
        try {
            CommandTask commandTask = new CommandTask(this) {

                @Override
                public void execute() {
                    try {
                        // Lag and trimming are read from the text boxes on each run, before any
                        // check.
                        lag = Helper.stringToInt(txtLag.getText().toString());
                        trimming = Helper.stringToInt(txtTrimming.getText().toString());

                        params = new TVARParams();
                        params.setEndogenusWithoutEffect(llEndogenusWithoutEffect.getVariables());
                        params.setEndogenusWithEffect(llEndogenusWithEffect.getVariables());
                        params.setExogenusWithoutEffect(llExogenusWithoutEffect.getVariables());
                        params.setExogenusWithEffect(llExogenusWithEffect.getVariables());
                        if (varType == Constant.VARTYPE_TVAR) {
                            // Only a TVAR gets a threshold variable; the break point test leaves
                            // it unset.
                            params.setThresholdVariable(llThresholdVariable.getVariable());
                        }
                        params.setLag(lag);
                        params.setTrimming(trimming);
                        params.setVarType(varType);
                        params.setTimeSeriesID(timeSeriesID);
                        params.setDataSource(dataSource);
                        params.setSampleFrom(1);
                        // Every series is taken to be as long as the first; for example, 200 rows
                        // give a sample of 1 to 200.
                        int sampleTo = dataSource.valueSet().get(0).length;
                        params.setSampleTo(sampleTo);
                        params.setIncludedObservations(sampleTo);

                        // Counts both endogenous lists together.
                        int totalVariables = Helper.selectedVariableCount(llEndogenusWithEffect.getVariables()) +
                                Helper.selectedVariableCount(llEndogenusWithoutEffect.getVariables());

                        // Both ends are trimmed, so less than half of the sample may be cut.
                        if (lag < 1 || trimming < 1 || trimming >= 50) {
                            throw new Exception(getString(R.string.check_input_details));
                        }
                        // At least one variable with effect is required, whatever the other list
                        // holds.
                        if (Helper.selectedVariableCount(llEndogenusWithEffect.getVariables()) == 0) {
                            throw new Exception(getString(R.string.insufficient_endogenus));
                        }
                        // The threshold is required only for a TVAR, the one case where its picker
                        // is shown.
                        if (varType == Constant.VARTYPE_TVAR
                                && Helper.selectedVariableCount(llThresholdVariable.getVariables()) == 0) {
                            throw new Exception(getString(R.string.threshold_indicator) + " " + getString(R.string.cannot_be_empty));
                        }
                        // For example, one variable with effect and none without give a total of 1
                        // and fail; one of each give 2 and pass.
                        if (totalVariables < 2) {
                            throw new Exception(getString(R.string.insufficient_endogenus));
                        }

                        // Tvarselec runs from params, and its output table is built while still
                        // inside the try, so a failure in either goes to setMessage.
                        model = new Tvarselec(params);
                        output = OutputBuilder.build(model, getActivity());
                    } catch (Exception e) {
                        setMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            InvokerTask.execute(commandTask);
        } catch (Exception e) {
            setMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {
        loading.show();
    }

    @Override
    public void onPostExecute() {
        loading.dismiss();
        // A failed run can leave model and output from before, so this flag is what keeps them
        // from being committed; it is reset for the next run.
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            // When editing, the new result takes the saved test's id and name.
            if (modelId > 0) {
                model.setId(modelId);
                model.setName(modelName);
            }
            // modelType comes from the arguments; projectSheet may be null when the data came from
            // the drawer.
            model.setType(modelType);
            IROutput.commit(projectSheet, model, output, getFragmentManager());
        }
    }

    /**
     * Constant and trend are never endogenous; the trend may still be the threshold variable.
     */
    private void initForm() {
        // All five lists are rebuilt from scratch on every call, which drops any earlier choices.
        endogenusWithEffect = new ArrayList<>();
        endogenusWithoutEffect = new ArrayList<>();
        exogenusWithEffect = new ArrayList<>();
        exogenusWithoutEffect = new ArrayList<>();
        thresholdVariable = new ArrayList<>();
        if (dataSource == null) {
            return;
        }

        // For example, columns CONST_LABEL, TREND_LABEL, x and y give endogenous lists of x and y,
        // a threshold list of TREND_LABEL, x and y, and exogenous lists with all four. Each list
        // gets its own Variable objects, so a choice in one list does not mark another.
        for (String key : dataSource.keySet()) {
            if (!(key.equals(Constant.CONST_LABEL) || key.equals(Constant.TREND_LABEL))) {
                endogenusWithEffect.add(new Variable(key, dataSource.get(key)));
                endogenusWithoutEffect.add(new Variable(key, dataSource.get(key)));
            }
            if (!key.equals(Constant.CONST_LABEL)) {
                thresholdVariable.add(new Variable(key, dataSource.get(key)));
            }
            exogenusWithEffect.add(new Variable(key, dataSource.get(key)));
            exogenusWithoutEffect.add(new Variable(key, dataSource.get(key)));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnFragmentAddedListener, or attaching fails with a
            // ClassCastException.
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAddedFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the fragment has left, and hides the soft keyboard that the lag and
        // trimming boxes may have opened.
        mAddedListener.onAdded(false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
