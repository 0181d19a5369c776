/*
 * Shows a form for setting up and running an EGPP model on a project sheet's variables, then hands
 * the result to the project output. onCreate restores the sheet from cache and, when a base model
 * id is given, keeps that model for editing. onCreateView fills the dependent variable,
 * regressors, kernel and bandwidth pickers, either from saved instance state or from the base
 * model's parameters. The run button builds StationaryParams inside a CommandTask, and this
 * fragment, as the task callback, shows the loading dialog first and afterwards either reports the
 * message stored by setMessage or commits the model and its output.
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
import com.example.benny.ireg.Class.StationaryParams;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implement EGPPFragment.
 */

public class ViewEGPPFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    /**
     * Fragment.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Host activity callback, assigned in onAttach and told onAdded(false) in onDetach.
     */
    private OnFragmentAddedListener mAddedListener;

    /**
     * List element
     */
    private List<String> variableNames;
    /**
     * Option labels loaded from string arrays in onCreateView; the int fields kernel and
     * bandwidthMethod index into these lists.
     */
    private ArrayList<String> kernels;
    private ArrayList<String> bandwidthMethods;
    /**
     * Candidate variables for the two pickers, built by initForm or restored from saved state, and
     * handed to the picker layouts, which hold the user's selections.
     */
    private ArrayList<Variable> regressands;
    private ArrayList<Variable> regressors;

    /**
     * Dictionary of variables, with variable name and its actual value.
     */
    private Dictionary<String, double[]> dataSource;

    /**
     * [IR File] Base model will be used when [component dialog] launched and data will be used
     * when [model dialog] launched.
     */
    private IRFile projectSheet;
    private DataType dataType;
    private BaseModel baseModel;
    private StationaryParams params;
    /**
     * Holds either the base model being edited or the model built by the last run; onPostExecute
     * commits it together with output.
     */
    private ModelEGPP modelPP;
    private TemplateOutput output;

    /**
     * Components to display.
     */
    private TextView txtDependent;
    private TextView txtKernel;
    private TextView txtBandwidthMethod;
    private TextView txtRegressors;
    private EditText txtFixedAt;
    private IRLayoutSingleString llKernel;
    private IRLayoutSingleVariable llDependent;
    private IRLayoutMultiVariable llRegressors;
    private IRLayoutSingleString llBandwidthMethod;

    /**
     * ID of the component, using in model dialog to retrieve data in arraylist.
     */
    private int kernel;
    /**
     * Bandwidth typed by the user, read only when the user-specified bandwidth method is chosen;
     * execute rejects values of zero or below.
     */
    private int fixedAt;
    private int bandwidthMethod;

    /**
     * Object to represent view of the fragment
     */
    private View currentView;
    private AlertDialog alertModel = null;
    private ProgressDialog loading;

    /**
     * [Model dialog] Type of the model, and ID of the model if applicable.
     */
    private String modelType;
    /**
     * Copied from the base model in onCreate; when modelId is positive, onPostExecute gives the
     * new model this id and name before committing it.
     */
    private long modelId;
    private String modelName;

    /**
     * Exception handling.
     */
    private boolean isException;
    /**
     * Error state written by setMessage during a run and read, then cleared, by onPostExecute.
     */
    private String message;

    public ViewEGPPFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment ViewEGPPFragment.
     */
    public static ViewEGPPFragment newInstance(IRFile projectSheet, String type, long id) {
        // The bundle keys written here are the ones onCreate reads; the "dataSource" and
        // "dataType" keys that onCreate falls back to are not set by this factory.
        ViewEGPPFragment fragment = new ViewEGPPFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", type);
        args.putLong("baseModelId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One loading dialog per fragment instance, shown in onPreExecute and dismissed after the
        // task or on failure.
        loading = Loading.create(getActivity(), getString(R.string.calculating));

        // Get arguments
        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            // Id of the module to edit, looked up among the sheet's modules below.
            long updateFrom = getArguments().getLong("baseModelId");

            if (projectSheet != null) {
                try {
                    // Load contents of file from cache.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);

                    // Find a base model if applicable.
                    baseModel = Helper.getModuleById(updateFrom, projectSheet.getModules());

                    // Get dataSource and datatype
                    dataSource = projectSheet.getVariables();
                    dataType = projectSheet.getDataType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                dataType = (DataType) getArguments().getSerializable("dataType");
            }
        }

        // Regain all components after orientation changed.
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState, including the "bandwitdh"
            // spelling, or the restored values fall back to null and 0.
            regressands = (ArrayList<Variable>) savedInstanceState
                    .getSerializable("regressands");
            regressors = (ArrayList<Variable>) savedInstanceState
                    .getSerializable("regressors");
            fixedAt = savedInstanceState.getInt("fixedAt");
            kernel = savedInstanceState.getInt("kernel");
            bandwidthMethod = savedInstanceState.getInt("bandwitdh");
        }

        // Preprocessing data if user wants to edit the above model.
        if (baseModel != null) {
            // The cast requires the matched module to be a ModelEGPP; afterwards only modelPP,
            // modelId and modelName keep the base model's data, and baseModel is null from here
            // on.
            modelPP = (ModelEGPP) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_egpp, group, false);

        txtFixedAt = (EditText) currentView.findViewById(R.id.txtFixedAt);
        txtDependent = (TextView) currentView.findViewById(R.id.txtDependent);
        txtRegressors = (TextView) currentView.findViewById(R.id.txtRegressors);
        txtKernel = (TextView) currentView.findViewById(R.id.txtKernel);
        txtBandwidthMethod = (TextView) currentView.findViewById(R.id.txtBandwidthMethod);

        // Index positions matter: a stored kernel of 0 shows the first entry of R.array.kernel, so
        // reordering the array changes what saved ids mean.
        kernels = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.kernel)));
        bandwidthMethods = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bandwidth_method)));

        // State restored in onCreate is only shown here; the picker layouts built below take over
        // the same lists.
        if (savedInstanceState != null) {
            txtDependent.setText(Helper.getStringSelectedVariables(regressands));
            txtRegressors.setText(Helper.getStringSelectedVariables(regressors));
            txtKernel.setText(kernels.get(kernel));
            txtBandwidthMethod.setText(bandwidthMethods.get(bandwidthMethod));
            if (bandwidthMethod == Constant.CHOICE_BANDWIDTH_USER_SPECIFIED) {
                txtFixedAt.setVisibility(View.VISIBLE);
            } else {
                txtFixedAt.setVisibility(View.GONE);
            }
            txtFixedAt.setText(String.valueOf(fixedAt));
        } else {
            initForm();
            // If a model was found as a base model
            if (modelPP != null) {
                params = modelPP.getParams();

                // Marks in the fresh candidate lists the variables the base model used, so the
                // pickers open with the earlier selection.
                regressands = Helper.setSelectedVariables(regressands, params.getRegressand());
                txtDependent.setText(params.getRegressand().getName());

                regressors = Helper.setSelectedVariables(regressors, params.getRegressors());
                txtRegressors.setText(Helper.getStringSelectedVariables(regressors));

                txtFixedAt.setText(String.valueOf(params.getFixedAt()));

                // Stored in the field because execute reads bandwidthMethod directly, so a rerun
                // without touching the picker keeps the base model's method.
                bandwidthMethod = params.getBandwidthMethod();

                if (bandwidthMethod == Constant.CHOICE_BANDWIDTH_USER_SPECIFIED) {
                    txtFixedAt.setVisibility(View.VISIBLE);
                } else {
                    txtFixedAt.setVisibility(View.GONE);
                }

                txtBandwidthMethod.setText(bandwidthMethods.get(params.getBandwidthMethod()));

                txtKernel.setText(kernels.get(params.getKernel()));
            }
        }

        // The layouts are built after the lists are filled because they take the lists and text
        // views at construction.
        llDependent = new IRLayoutSingleVariable(regressands,
                txtDependent,
                getString(R.string.dependent_variable),
                R.id.llDependent,
                currentView,
                getActivity());
        llRegressors = new IRLayoutMultiVariable(regressors,
                txtRegressors,
                getString(R.string.explanatory_variables),
                R.id.llRegressors,
                currentView,
                getActivity());

        // Choosing a dependent variable rebuilds the regressors picker from the list returned by
        // Helper.removeVariable for that variable.
        llDependent.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                // Refresh regressors.
                llRegressors = new IRLayoutMultiVariable(Helper.removeVariable(regressors, llDependent.getVariable()),
                        txtRegressors,
                        getString(R.string.explanatory_variables),
                        R.id.llRegressors,
                        currentView,
                        getActivity());
            }
        });

        llKernel = new IRLayoutSingleString(kernels, txtKernel,
                getString(R.string.kernel), R.id.llKernel, currentView, getActivity());
        llBandwidthMethod = new IRLayoutSingleString(bandwidthMethods, txtBandwidthMethod,
                getString(R.string.bandwidth_method), R.id.llBandwidthMethod, currentView, getActivity());

        // Only the index callback acts: it records the chosen method and shows the fixed bandwidth
        // field just for the user-specified choice.
        llBandwidthMethod.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(String item) {

            }

            @Override
            public void onChoose(int index) {
                txtBandwidthMethod.setText(bandwidthMethods.get(index));
                bandwidthMethod = index;
                if (bandwidthMethod == Constant.CHOICE_BANDWIDTH_USER_SPECIFIED) {
                    txtFixedAt.setVisibility(View.VISIBLE);
                } else {
                    txtFixedAt.setVisibility(View.GONE);
                }
            }
        });

        // Run button.
        FloatingActionButton buttonRun = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                execute();
            }
        });

        return currentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Selections are read from the picker layouts, since the user's choices live there rather
        // than in the original lists.
        outState.putSerializable("regressands", llDependent.getVariables());
        outState.putSerializable("regressors", llRegressors.getVariables());

        outState.putInt("kernel", llKernel.getSelectedIndex());
        outState.putInt("bandwitdh", llBandwidthMethod.getSelectedIndex());

        // fixedAt is only updated when a run parses the text field, so this saves the last value a
        // run accepted.
        outState.putInt("fixedAt", fixedAt);

        // Used for edit if applicable.
        outState.putSerializable("baseModel", baseModel);
    }

    /**
     * Flags the run as failed; onPostExecute shows the message once and resets the flag.
     */
    public void setMessage(String message) {
        isException = true;
        this.message = message;
    }

    /**
     * Wraps the model build in a CommandTask with this fragment as callback, so onPreExecute and
     * onPostExecute surround the work.
     */
    private void execute() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    // A fresh parameter object per run, so nothing carries over from a failed
                    // attempt.
                    params = new StationaryParams();
                    params.setRegressand(llDependent.getVariable());
                    params.setRegressors(llRegressors.getVariables());
                    params.setDataSource(dataSource);
                    params.setSampleFrom(1);
                    // The sample length comes from the first series in dataSource, so every column
                    // is taken to have that length; 120 rows gives sample 1 to 120 and 120
                    // included observations. Without a data source nothing can be selected, so the
                    // check below refuses the run.
                    int length = dataSource != null ? dataSource.valueSet().get(0).length : 0;
                    params.setSampleTo(length);
                    params.setIncludedObservations(length);
                    // The kernel comes from the picker's current index, not from the kernel field.
                    params.setKernel(llKernel.getSelectedIndex());

                    try {
                        params.setBandwidthMethod(bandwidthMethod);
                        if (bandwidthMethod == Constant.CHOICE_BANDWIDTH_USER_SPECIFIED) {
                            // Values such as "0" or "-3" are refused here with a message instead
                            // of reaching the model.
                            fixedAt = Helper.stringToInt(txtFixedAt.getText().toString());
                            if (fixedAt <= 0) {
                                throw new Exception("Please check your input details.");
                            }
                            params.setFixedAt(fixedAt);
                        }

                        // Set critical value
                        FileCreator fileCreator = new FileCreator(getActivity().getAssets().open("ac.txt"));
                        List<String[]> ac = fileCreator.readTxt();

                        fileCreator = new FileCreator(getActivity().getAssets().open("aq.txt"));
                        List<String[]> aq = fileCreator.readTxt();

                        fileCreator = new FileCreator(getActivity().getAssets().open("at.txt"));
                        List<String[]> at = fileCreator.readTxt();

                        List<List<String[]>> all = new ArrayList<>();
                        all.add(ac);
                        all.add(at);
                        all.add(aq);
                        params.setCritValues(all);

                        // Check dependent and non-deterministic variables
                        if (Helper.selectedVariableCount(llDependent.getVariables()) == 0
                                || Helper.selectedVariableCount(llRegressors.getVariables()) == 0) {
                            throw new Exception(getString(R.string.check_input_details));
                        }

                        // Both modelPP and output are set only when everything above succeeded;
                        // onPostExecute uses them.
                        modelPP = new ModelEGPP(params);
                        output = modelPP.getOutput(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                        loading.dismiss();
                        setMessage(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures in starting the task itself, using the same error path.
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
        // On error the message is shown and the flag cleared so the next run starts clean;
        // otherwise the model gets its type, plus the base id and name when editing, and is
        // committed to the project sheet.
        loading.dismiss();
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            if (modelId > 0) {
                modelPP.setId(modelId);
                modelPP.setName(modelName);
            }
            modelPP.setType(modelType);
            IROutput.commit(projectSheet, modelPP, output, getFragmentManager());
        }
    }

    /**
     * Init value for items in form.
     */
    private void initForm() {
        // Builds three lists with one entry per data series, skipping the constant and trend
        // labels; keys y, x and the constant label give two names and two Variable objects per
        // list. Each list gets its own Variable objects, so a selection in one picker does not
        // mark the other.
        variableNames = new ArrayList<>();
        regressands = new ArrayList<>();
        regressors = new ArrayList<>();

        if (dataSource == null) {
            return;
        }

        for (String name : dataSource.keySet()) {
            if (!name.equals(Constant.CONST_LABEL) && !name.equals(Constant.TREND_LABEL)) {
                variableNames.add(name);
                regressands.add(new Variable(name, dataSource.get(name)));
                regressors.add(new Variable(name, dataSource.get(name)));
            }
        }
    }

    /**
     * Forwards to mListener only when one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnFragmentAddedListener; otherwise attaching fails with a
            // ClassCastException naming the context.
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAddedFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the fragment is gone, drops the interaction listener and sets the window
        // to keep the soft keyboard hidden.
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
