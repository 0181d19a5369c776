/*
 * Builds the input form for a threshold VAR or a break-point VAR estimation and launches the
 * estimation. onCreate reads the arguments from newInstance, restores the project sheet and looks
 * up a base model by id, so that onCreateView can preselect that model's variables, lag, threshold
 * value and break date. onCreateView fills five candidate lists from the data series and wraps
 * them in chooser layouts that filter one another. It also wires the run button and the menu item
 * to execute. execute validates the form inside a CommandTask, and onPostExecute then either shows
 * an error or replaces this screen with the output fragment.
 */
package com.example.benny.ireg;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnChooseVariablesListener;
import com.example.benny.ireg.Class.OnFragmentAddedListener;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.Matrix.Tvarestima;
import com.example.benny.ireg.Params.TVARParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Each variable list exists in two forms: the fields keep the full candidate lists, while the
 * chooser layouts may hold filtered lists set by the choose listeners. The fragment implements the
 * CommandTask callback so that the loading dialog and the result handling run around the
 * estimation task.
 */
public class ViewTVAREstimaFragment extends Fragment implements  CommandTask.AsyncTaskCallback {
    /**
     * Full candidate lists, built by initForm or restored from saved state. The choose listeners
     * always filter from these fields, not from the layouts' current lists.
     */
    private ArrayList<Variable> endogenusWithEffect;
    private ArrayList<Variable> endogenusWithoutEffect;
    private ArrayList<Variable> exogenusWithEffect;
    private ArrayList<Variable> exogenusWithoutEffect;
    /**
     * Threshold candidates for a single-choice layout, kept as a list so the whole set with its
     * marked choice can be saved and restored.
     */
    private ArrayList<Variable> thresholdVariable;

    private TextView txtEndogenusWithEffect;
    private TextView txtEndogenusWithoutEffect;
    private TextView txtExogenusWithEffect;
    private TextView txtExogenusWithoutEffect;
    private TextView txtThresholdVariable;
    private TextView txtBreakdate;

    /**
     * Defaults to 1, the smallest lag execute accepts.
     */
    private int lag = 1;
    private List<String> breakDates;
    /**
     * Threshold value read from txtTrin. It is always passed to the params, but only TVAR mode
     * checks that it was entered.
     */
    private double trin;
    /**
     * Index into breakDates. It is 0 on a fresh form, which displays the first label, but execute
     * rejects index 0 in break-point mode.
     */
    private int breakDate;
    /**
     * Compared with Constant.VARTYPE_TVAR; any other value switches the form to break-point mode.
     */
    private int varType;

    private EditText txtLag;
    private EditText txtTrin;

    private String modelName;
    private String modelType;
    /**
     * Stays 0 unless onCreate found a base model; onPostExecute copies the id and name to the new
     * model only when this is positive.
     */
    private long modelId;

    private Dictionary<String, double[]> dataSource;
    private IRFile projectSheet;
    private BaseModel baseModel;
    /**
     * Starts as the base model being edited, if there is one, and is replaced in execute once
     * validation passes.
     */
    private Tvarestima model;
    private TVARParams params;
    private String[] timeSeriesID;
    private IRLayoutMultiVariable llEndogenusWithEffect;
    private IRLayoutMultiVariable llEndogenusWithoutEffect;
    private IRLayoutMultiVariable llExogenusWithEffect;
    private IRLayoutMultiVariable llExogenusWithoutEffect;
    private IRLayoutSingleVariable llThresholdVariable;
    private IRLayoutSingleString llBreakDate;
    private DataType dataType;

    private OnFragmentInteractionListener mListener;
    private OnFragmentAddedListener mAddedListener;
    private TemplateOutput output;
    private View currentView;

    /**
     * Error channel from the command task to onPostExecute: setMessage raises isException, and
     * onPostExecute shows the message and clears the flag.
     */
    private ProgressDialog loading;
    private String message;
    private boolean isException;

    public ViewTVAREstimaFragment() {}

    /**
     * Packs the arguments that onCreate reads back. varType is boxed as an Integer, which getInt
     * returns unchanged.
     */
    public static ViewTVAREstimaFragment newInstance(IRFile projectSheet, String modelType, long baseModelId, int varType) {
        ViewTVAREstimaFragment fragment = new ViewTVAREstimaFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId", baseModelId);
        args.putSerializable("varType", varType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here so that onPreExecute and onPostExecute show and dismiss the same
        // dialog.
        loading = Loading.create(getActivity(), getString(R.string.calculating));
        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            long baseModelId = getArguments().getLong("baseModelId");
            // With a project sheet, the restored copy supplies the data, the period labels and the
            // data type, and the base model is looked up among its modules. A failure is only
            // logged, and any field not yet assigned stays null.
            if (projectSheet != null) {
                try {
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    baseModel = Helper.getModuleById(baseModelId, projectSheet.getModules());
                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a project sheet, the data, data type and period labels come straight
                // from the arguments. initForm tolerates a null dataSource and onCreateView a null
                // timeSeriesID.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                dataType = (DataType) getArguments().getSerializable("dataType");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
            }
            varType = getArguments().getInt("varType");
        }

        // Restored lists already carry their marked choices, so onCreateView then skips both
        // initForm and the model's stored params.
        if (savedInstanceState != null) {
            endogenusWithEffect  = (ArrayList<Variable>) savedInstanceState.getSerializable("endogenusWithEffect");
            endogenusWithoutEffect  = (ArrayList<Variable>) savedInstanceState.getSerializable("endogenusWithoutEffect");
            exogenusWithEffect = (ArrayList<Variable>) savedInstanceState.getSerializable("exogenusWithEffect");
            exogenusWithoutEffect = (ArrayList<Variable>) savedInstanceState.getSerializable("exogenusWithoutEffect");
            thresholdVariable = (ArrayList<Variable>) savedInstanceState.getSerializable("thresholdVariable");
            lag = savedInstanceState.getInt("laglength");
            breakDate = savedInstanceState.getInt("breakDate");
        }

        // The base model is read once into model, modelId and modelName, then dropped so that only
        // model keeps the reference.
        if (baseModel != null) {
            model = (Tvarestima) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This relies on the layouts built in onCreateView, because the selections are read from
        // them rather than from the fields. Filtered layouts mark their choices on a copy of the
        // full list, so removed variables can return after a restore.
        super.onSaveInstanceState(outState);
        outState.putSerializable("endogenusWithEffect", Helper.markChoicesOnCopy(endogenusWithEffect, llEndogenusWithEffect.getVariables()));
        outState.putSerializable("endogenusWithoutEffect", llEndogenusWithoutEffect.getVariables());
        outState.putSerializable("exogenusWithEffect", Helper.markChoicesOnCopy(exogenusWithEffect, llExogenusWithEffect.getVariables()));
        outState.putSerializable("exogenusWithoutEffect", Helper.markChoicesOnCopy(exogenusWithoutEffect, llExogenusWithoutEffect.getVariables()));
        outState.putSerializable("thresholdVariable", llThresholdVariable.getVariables());
        outState.putSerializable("laglength", lag);
        outState.putSerializable("breakDate", breakDate);
    }

    /**
     * Order matters here: the candidate lists and any saved or stored selections must be settled
     * before the chooser layouts are built, because each layout is constructed from the list it is
     * given.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_tvar_estima, container, false);
        txtLag = (EditText) currentView.findViewById(R.id.txtLag);
        txtTrin = (EditText) currentView.findViewById(R.id.txtTrin);
        txtBreakdate = (TextView) currentView.findViewById(R.id.txtBreakdate);

        txtEndogenusWithEffect = (TextView) currentView.findViewById(R.id.txtEndogenusWithEffect);
        txtEndogenusWithoutEffect = (TextView) currentView.findViewById(R.id.txtEndogenusWithoutEffect);
        txtExogenusWithEffect = (TextView) currentView.findViewById(R.id.txtExogenusWithEffect);
        txtExogenusWithoutEffect = (TextView) currentView.findViewById(R.id.txtExogenusWithoutEffect);
        txtThresholdVariable = (TextView) currentView.findViewById(R.id.txtThresholdVariable);

        // The break date list is the list of period labels. breakDate is an index into it, so
        // timeSeriesID must hold at least one entry for initView to display index 0; an empty
        // label stands in when the project sheet could not be restored.
        breakDates = new ArrayList<>(Arrays.asList(timeSeriesID != null ? timeSeriesID : new String[]{""}));

        // initForm rebuilds every candidate list from dataSource, before any stored selections are
        // applied. Lists restored from saved state are kept as they are.
        if (savedInstanceState == null || endogenusWithEffect == null) {
            initForm();
        }
        // Only on a fresh form for an existing model: the model's chosen variables are marked in
        // the rebuilt lists, and its lag, threshold value and break date are taken over. The
        // threshold list is taken whole from the params, as execute stored it.
        if (savedInstanceState == null && model != null) {
            params = model.getParams();
            endogenusWithEffect = Helper.setSelectedVariables(endogenusWithEffect, params.getEndogenusWithEffect());
            endogenusWithoutEffect = Helper.setSelectedVariables(endogenusWithoutEffect, params.getEndogenusWithoutEffect());
            exogenusWithEffect = Helper.setSelectedVariables(exogenusWithEffect, params.getExogenusWithEffect());
            exogenusWithoutEffect = Helper.setSelectedVariables(exogenusWithoutEffect, params.getExogenusWithoutEffect());
            thresholdVariable = params.getThresholdVariables();
            lag = params.getLag();
            trin = params.getTrin();
            breakDate = params.getBreakDate();
            initView();
        } else {
            initView();
        }

        llEndogenusWithoutEffect = new IRLayoutMultiVariable(endogenusWithoutEffect, txtEndogenusWithoutEffect, getString(R.string.endogenous_variable), R.id.llEndogenusWithoutEffect, currentView, getActivity());
        llEndogenusWithEffect = new IRLayoutMultiVariable(endogenusWithEffect, txtEndogenusWithEffect, getString(R.string.endogenous_variable), R.id.llEndogenusWithEffect, currentView, getActivity());
        llExogenusWithoutEffect = new IRLayoutMultiVariable(exogenusWithoutEffect, txtExogenusWithoutEffect, getString(R.string.exogenous_variable), R.id.llExogenusWithoutEffect, currentView, getActivity());
        llExogenusWithEffect = new IRLayoutMultiVariable(exogenusWithEffect, txtExogenusWithEffect, getString(R.string.exogenous_variable), R.id.llExogenusWithEffect, currentView, getActivity());
        llThresholdVariable = new IRLayoutSingleVariable(thresholdVariable, txtThresholdVariable, getString(R.string.threshold_variables), R.id.llThresholdVariable, currentView, getActivity());
        // The break date chooser picks from the period labels; execute reads this layout's
        // selected index, not the breakDate field.
        llBreakDate = new IRLayoutSingleString(breakDates, txtBreakdate, getString(R.string.break_date), R.id.txtBreakdate, currentView, getActivity());

        // Each choice removes the already chosen variables from the next list
        llEndogenusWithoutEffect.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                // Filtering restarts from the full list each time, so a variable deselected here
                // comes back. Example: with a full list {GDP, CPI}, choosing CPI here leaves {GDP}
                // in the with-effect chooser, and deselecting it restores both.
                ArrayList<Variable> endogenusWithEffects = endogenusWithEffect;
                endogenusWithEffects = Helper.removeVariables(endogenusWithEffects, llEndogenusWithoutEffect.getVariables());
                llEndogenusWithEffect.setVariables(endogenusWithEffects);
            }
        });

        llEndogenusWithEffect.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                // Both endogenous choices are removed here. The without-effect chooser's own
                // listener refilters only the endogenous-with-effect list, so this list is
                // refreshed only when the with-effect choice changes.
                ArrayList<Variable> exogenusWithoutEffects = exogenusWithoutEffect;
                exogenusWithoutEffects = Helper.removeVariables(exogenusWithoutEffects, llEndogenusWithEffect.getVariables());
                exogenusWithoutEffects = Helper.removeVariables(exogenusWithoutEffects, llEndogenusWithoutEffect.getVariables());
                llExogenusWithoutEffect.setVariables(exogenusWithoutEffects);
            }
        });

        llExogenusWithoutEffect.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                // The exogenous-with-effect chooser excludes every variable chosen in the three
                // earlier lists.
                ArrayList<Variable> exogenusWithEffects = exogenusWithEffect;
                exogenusWithEffects = Helper.removeVariables(exogenusWithEffects, llEndogenusWithEffect.getVariables());
                exogenusWithEffects = Helper.removeVariables(exogenusWithEffects, llEndogenusWithoutEffect.getVariables());
                exogenusWithEffects = Helper.removeVariables(exogenusWithEffects, llExogenusWithoutEffect.getVariables());
                llExogenusWithEffect.setVariables(exogenusWithEffects);
            }
        });

        // Required for the action_run menu item to reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        TextView txtHeader = (TextView) currentView.findViewById(R.id.txtHeader);
        // TVAR mode asks for a threshold value; break-point mode asks for a break date instead.
        if (varType == Constant.VARTYPE_TVAR) {
            txtTrin.setVisibility(View.VISIBLE);
            txtBreakdate.setVisibility(View.GONE);
            txtHeader.setText(R.string.tvar_desc);
        }
        else {
            txtTrin.setVisibility(View.GONE);
            txtBreakdate.setVisibility(View.VISIBLE);
            txtHeader.setText(R.string.break_point_var);
        }

        TextView lblLagLength = (TextView) currentView.findViewById(R.id.lblLagLength);
        lblLagLength.setFocusable(true);
        FloatingActionButton buttonRun = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        // The floating button and the action_run menu item start the same run.
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                execute();
            }
        });
        return currentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_run:
                execute();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Public so that the task's catch blocks can report errors; the flag stays set until
     * onPostExecute shows the message.
     */
    public void setMessage(String message) {
        this.isException = true;
        this.message = message;
    }

    /**
     * Builds a command whose execute does all reading, validation and estimation. InvokerTask runs
     * it with this fragment as its callback, so onPreExecute and onPostExecute bracket the work.
     */
    private void execute() {
        try {
            CommandTask commandTask = new CommandTask(this) {

                @Override
                public void execute() {
                    try {
                        // The text fields are parsed first, so lag and trin change even if a later
                        // check fails.
                        lag = Helper.stringToInt(txtLag.getText().toString());
                        trin = Helper.stringToDouble(txtTrin.getText().toString());

                        // The params are filled before validation, but model and output are
                        // replaced only after every check has passed.
                        params = new TVARParams();
                        params.setEndogenusWithoutEffect(llEndogenusWithoutEffect.getVariables());
                        params.setEndogenusWithEffect(llEndogenusWithEffect.getVariables());
                        params.setExogenusWithoutEffect(llExogenusWithoutEffect.getVariables());
                        params.setExogenusWithEffect(llExogenusWithEffect.getVariables());
                        params.setThresholdVariable(llThresholdVariable.getVariable());
                        // the whole list is what a re-opened estimation reads back
                        params.setThresholdVariables(llThresholdVariable.getVariables());
                        params.setLag(lag);
                        params.setTrin(trin);
                        params.setBreakDate(llBreakDate.getSelectedIndex());
                        params.setVarType(varType);

                        params.setTimeSeriesID(timeSeriesID);
                        params.setDataSource(dataSource);
                        // The sample spans the whole first series. For a series of 120 values,
                        // sampleFrom is 1, and sampleTo and the included observations are both
                        // 120.
                        params.setSampleFrom(1);
                        int sampleTo = dataSource.valueSet().get(0).length;
                        params.setSampleTo(sampleTo);
                        params.setIncludedObservations(sampleTo);

                        // Counts the selections in both endogenous choosers. The check on this
                        // total comes last, so the messages from the single-field checks show
                        // first.
                        int totalVariables = Helper.selectedVariableCount(llEndogenusWithEffect.getVariables()) +
                                Helper.selectedVariableCount(llEndogenusWithoutEffect.getVariables());

                        if (lag < 1) {
                            throw new Exception(getString(R.string.check_input_details));
                        }

                        int endogenusCount = Helper.selectedVariableCount(llEndogenusWithEffect.getVariables());
                        if (endogenusCount == 0) {
                            throw new Exception(getString(R.string.insufficient_endogenus));
                        }

                        int thresholdCount = Helper.selectedVariableCount(llThresholdVariable.getVariables());
                        if (thresholdCount == 0) {
                            throw new Exception(getString(R.string.threshold_indicator) + " " + getString(R.string.cannot_be_empty));
                        }
                        // TVAR mode checks only that threshold text was entered. Break-point mode
                        // needs an index of at least 1, so the first period label (index 0) is
                        // never accepted as a break date. Both cases reuse the missing threshold
                        // message.
                        if (varType == Constant.VARTYPE_TVAR) {
                            if (txtTrin.getText().toString().trim().equals(""))
                                throw new Exception(getString(R.string.threshold_indicator) + " " + getString(R.string.cannot_be_empty));
                        } else {
                            if (llBreakDate.getSelectedIndex() < 1)
                                throw new Exception(getString(R.string.threshold_indicator) + " " + getString(R.string.cannot_be_empty));
                        }

                        // Example: one endogenous-with-effect variable and none without gives 1
                        // and fails; one of each gives 2 and passes.
                        if(totalVariables < 2) {
                            throw new Exception(getString(R.string.insufficient_endogenus));
                        }

                        model = new Tvarestima(params);
                        output = model.getOutput(getActivity());
                    } catch (Exception e) {
                        // Any failure, including the checks above, becomes the message that
                        // onPostExecute shows.
                        setMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            InvokerTask.execute(commandTask);
        } catch (Exception e) {
            // Failures while creating or starting the command are recorded the same way.
            setMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {
        // Shows the dialog created in onCreate while the command runs.
        loading.show();
    }

    @Override
    public void onPostExecute() {
        loading.dismiss();
        // On error the message is shown and the flag is cleared so the next run starts fresh;
        // otherwise the output is shown.
        if(isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            showOutput();
            // A positive modelId means the form is editing a stored model, so the new model takes
            // that model's id and name; otherwise they stay as Tvarestima set them.
            if (modelId > 0) {
                model.setId(modelId);
                model.setName(modelName);
            }
            model.setType(modelType);
        }
    }

    private void showOutput() {
        // Replaces the form in content_main and adds the output to the back stack under
        // TAG_OUTPUT, so that Back returns to this form.
        OutputTVAREstimaFragment fragment = OutputTVAREstimaFragment.newInstance(model, projectSheet,  output);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        fragmentTransaction.commit();
    }

    /**
     * Writes the current lists and values into the views. breakDate must be a valid index into
     * breakDates, or get throws.
     */
    private void initView() {
        txtEndogenusWithEffect.setText(Helper.getStringSelectedVariables(endogenusWithEffect));
        txtEndogenusWithoutEffect.setText(Helper.getStringSelectedVariables(endogenusWithoutEffect));
        txtExogenusWithEffect.setText(Helper.getStringSelectedVariables(exogenusWithEffect));
        txtExogenusWithoutEffect.setText(Helper.getStringSelectedVariables(exogenusWithoutEffect));

        txtThresholdVariable.setText(Helper.getStringSelectedVariables(thresholdVariable));
        txtBreakdate.setText(breakDates.get(breakDate));
        txtLag.setText(String.valueOf(lag));
        txtTrin.setText(String.valueOf(trin));
    }

    private void initForm() {
        endogenusWithEffect = new ArrayList<>();
        endogenusWithoutEffect = new ArrayList<>();
        exogenusWithEffect = new ArrayList<>();
        exogenusWithoutEffect = new ArrayList<>();
        thresholdVariable = new ArrayList<>();

        // With no data, all five lists stay empty rather than null, so initView and the layouts
        // can still use them.
        if (dataSource == null) {
            return;
        }
        Iterator<String> dataSourceKeys = dataSource.keySet().iterator();
        while (dataSourceKeys.hasNext()){
            String key = dataSourceKeys.next();
            // The constant and trend columns are excluded from both endogenous lists, only the
            // constant is excluded from the threshold list, and the exogenous lists keep every
            // key. Example: keys GDP, CONST_LABEL and TREND_LABEL give endogenous {GDP}, threshold
            // {GDP, TREND_LABEL}, and exogenous lists holding all three.
            if (!(key.equals(Constant.CONST_LABEL) || key.equals(Constant.TREND_LABEL))) {
                // Each list gets its own Variable object for the same series, so the lists never
                // share an instance.
                endogenusWithEffect.add(new Variable(key, dataSource.get(key)));
                endogenusWithoutEffect.add(new Variable(key, dataSource.get(key)));
            }
            if (!(key.equals(Constant.CONST_LABEL))) {
                thresholdVariable.add(new Variable(key, dataSource.get(key)));
            }
            exogenusWithEffect.add(new Variable(key, dataSource.get(key)));
            exogenusWithoutEffect.add(new Variable(key, dataSource.get(key)));
        }
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only while a listener is set; onDetach clears it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        // The host activity must implement OnFragmentAddedListener; otherwise attaching fails with
        // a ClassCastException that names the context.
        super.onAttach(context);
        try {
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAddedFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        // Tells the host the fragment is no longer added, then hides the soft keyboard. This
        // relies on onAttach having set mAddedListener.
        super.onDetach();
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Callback that onButtonPressed forwards a Uri to.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
