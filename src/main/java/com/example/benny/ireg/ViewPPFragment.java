/*
 * Collects one variable and the Phillips-Perron options (root level, kernel, bandwidth method and,
 * when user-specified, a fixed bandwidth), runs ModelPP through a CommandTask and commits the
 * result with IROutput. onCreate loads the data either from the restored project sheet or from the
 * arguments and, when editing, keeps the saved ModelPP. onCreateView builds the pickers from saved
 * state, from the saved model or from fresh defaults. The run writes params, modelPP and output
 * and reports failure through setMessage; onPostExecute then either shows that message or commits.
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
import com.example.benny.ireg.Class.IRLayoutSingleString;
import com.example.benny.ireg.Class.IRLayoutSingleVariable;
import com.example.benny.ireg.Class.IROutput;
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnFragmentAddedListener;
import com.example.benny.ireg.Class.OnOKListener;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.UnitRootParams;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment for running a Phillips-Perron unit root test. The critical values are computed by UDF,
 * so no asset is read.
 */
public class ViewPPFragment extends Fragment implements CommandTask.AsyncTaskCallback {
    /**
     * rootIn, kernel and bandwidthMethod are positions in R.array.root_in, R.array.kernel and
     * R.array.bandwidth_method, which follow the Constant codes.
     */
    private Dictionary<String, double[]> dataSource;
    /**
     * Null when the form was opened without a project sheet; it is passed unchanged to
     * IROutput.commit.
     */
    private IRFile projectSheet;
    private String modelType;
    private TemplateOutput output;
    private UnitRootParams params;
    private ArrayList<Variable> variables;
    private ProgressDialog loading;
    /**
     * Holds the saved test being edited until the first run replaces it with the new result.
     */
    private ModelPP modelPP;
    private String message;
    /**
     * A failed run can leave modelPP and output from before, so this flag is what keeps them from
     * being committed.
     */
    private boolean isException;
    private BaseModel baseModel;
    private View currentView;
    /**
     * Zero unless a saved test is being edited; a positive value makes onPostExecute stamp that
     * test's id and name.
     */
    private long modelId;
    private String modelName;
    private int rootIn;
    private int kernel;
    private int bandwidthMethod;
    /**
     * Fixed bandwidth, read and checked only when the bandwidth method is user-specified.
     */
    private int fixedAt;

    private TextView txtVariable, txtRootIn, txtKernel, txtBandwidthMethod;
    private EditText txtFixedAt;

    private IRLayoutSingleVariable llVariable;
    private IRLayoutSingleString llRootIn, llKernel, llBandwidthMethod;

    private OnFragmentAddedListener mAddedListener;

    public ViewPPFragment() {
        // Required empty public constructor
    }

    public static ViewPPFragment newInstance(IRFile projectSheet, String modelType, long id) {
        ViewPPFragment fragment = new ViewPPFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog is made once here, then shown and dismissed by the task callbacks.
        loading = Loading.create(getActivity(), getString(R.string.calculating));
        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            // This local is used only to look up the module; the modelId field is filled below
            // from the model found.
            long modelId = getArguments().getLong("baseModelId");
            if (projectSheet != null) {
                try {
                    // If restoring throws, baseModel and dataSource stay null, and initForm then
                    // builds an empty variable list.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    baseModel = Helper.getModuleById(modelId, projectSheet.getModules());

                    dataSource = projectSheet.getVariables();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", ex.getMessage());
                }
            } else {
                // Opened from the main menu without a project sheet.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
            }
        }

        // Restored values take the place of the saved test's parameters, because onCreateView
        // reads those only when savedInstanceState is null.
        if (savedInstanceState != null) {
            variables = (ArrayList<Variable>) savedInstanceState.getSerializable("variables");
            rootIn = savedInstanceState.getInt("rootIn");
            kernel = savedInstanceState.getInt("kernel");
            bandwidthMethod = savedInstanceState.getInt("bandwidthMethod");
            fixedAt = savedInstanceState.getInt("fixedAt");
        }

        // When editing a saved test, its id and name are stamped onto the new result.
        if (baseModel != null) {
            // The cast assumes the stored module is a ModelPP.
            modelPP = (ModelPP) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            // From here on, only modelPP refers to the saved test.
            baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All pickers are read live, so this works only after onCreateView. fixedAt is the field,
        // not the typed text, so it holds the saved test's value or the last value a run accepted.
        outState.putSerializable("variables", llVariable.getVariables());
        outState.putInt("rootIn", llRootIn.getSelectedIndex());
        outState.putInt("kernel", llKernel.getSelectedIndex());
        outState.putInt("bandwidthMethod", llBandwidthMethod.getSelectedIndex());
        outState.putInt("fixedAt", fixedAt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_pp, container, false);
        txtVariable = (TextView) currentView.findViewById(R.id.txtVariable);
        txtRootIn = (TextView) currentView.findViewById(R.id.txtRootIn);
        txtKernel = (TextView) currentView.findViewById(R.id.txtKernel);
        txtBandwidthMethod = (TextView) currentView.findViewById(R.id.txtBandwidthMethod);
        txtFixedAt = (EditText) currentView.findViewById(R.id.txtFixedAt);

        List<String> rootIns = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.root_in)));
        List<String> kernels = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.kernel)));
        List<String> bandwidthMethods = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bandwidth_method)));

        if (savedInstanceState == null) {
            // On first creation only, the variable list is built from the data, and a saved test's
            // choices then overwrite the defaults.
            initForm();
            if (modelPP != null) {
                params = modelPP.getParams();
                // The fresh list gets the saved test's variable marked as chosen.
                variables = Helper.setSelectedVariables(variables, params.getVariable());
                rootIn = params.getRootIn();
                kernel = params.getKernel();
                bandwidthMethod = params.getBandwidthMethod();
                fixedAt = params.getFixedAt();
            }
        }
        // A fresh form shows the hints; the pickers then start at index 0.
        if (savedInstanceState != null || modelPP != null) {
            // For example, a restored kernel index of 1 shows the second entry of R.array.kernel.
            txtVariable.setText(Helper.getStringSelectedVariables(variables));
            txtRootIn.setText(rootIns.get(rootIn));
            txtKernel.setText(kernels.get(kernel));
            txtBandwidthMethod.setText(bandwidthMethods.get(bandwidthMethod));
            txtFixedAt.setText(String.valueOf(fixedAt));
        }
        // The fixed bandwidth is asked for only when the user specifies it.
        txtFixedAt.setVisibility(bandwidthMethod == Constant.CHOICE_BANDWIDTH_USER_SPECIFIED ? View.VISIBLE : View.GONE);

        // Built after the texts are set, so each picker starts from the shown choice.
        llVariable = new IRLayoutSingleVariable(variables, txtVariable, getString(R.string.variable), R.id.llVariable, currentView, getActivity());
        llRootIn = new IRLayoutSingleString(rootIns, txtRootIn, getString(R.string.test_unit_root_in), R.id.llRootIn,
                currentView, getActivity());
        llKernel = new IRLayoutSingleString(kernels, txtKernel, getString(R.string.kernel), R.id.llKernel,
                currentView, getActivity());
        llBandwidthMethod = new IRLayoutSingleString(bandwidthMethods, txtBandwidthMethod, getString(R.string.bandwidth_method),
                R.id.llBandwidthMethod, currentView, getActivity());
        // Updating bandwidthMethod at once makes the fixed-bandwidth box appear or hide as soon as
        // a method is picked, before any run. The String overload does nothing here.
        llBandwidthMethod.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(String value) {

            }

            @Override
            public void onChoose(int value) {
                bandwidthMethod = value;
                txtFixedAt.setVisibility(bandwidthMethod == Constant.CHOICE_BANDWIDTH_USER_SPECIFIED ? View.VISIBLE : View.GONE);
            }
        });

        FloatingActionButton runTest = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        runTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new run with the current picker values.
                execute();
            }
        });
        return currentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnFragmentAddedListener; otherwise attaching fails
            // with a ClassCastException.
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAddedFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the fragment has left, and hides the soft keyboard that the
        // fixed-bandwidth box may have opened.
        mAddedListener.onAdded(false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The flag is consumed by onPostExecute, which shows the message once and then clears it.
     */
    public void setMessage(String message) {
        isException = true;
        this.message = message;
    }

    /**
     * Wraps the run in a CommandTask handed to InvokerTask, with this fragment passed as its
     * AsyncTaskCallback. Failures inside the run and failures while setting it up both go to
     * setMessage.
     */
    private void execute() {
        try {
            CommandTask commandTask = new CommandTask(this) {
                @Override
                public void execute() {
                    // Each run gets a fresh params object, and its sample always starts at
                    // observation 1.
                    params = new UnitRootParams();
                    params.setDataSource(dataSource);
                    params.setSampleFrom(1);
                    try {
                        // Checked first, so a run with no variable stops before the data are read.
                        if (Helper.selectedVariableCount(llVariable.getVariables()) == 0) {
                            throw new Exception(getString(R.string.check_input_details));
                        }
                        // Every series is taken to be as long as the first one.
                        int dataSize = dataSource.valueSet().get(0).length;
                        // For example, 120 rows give a sample of 1 to 120 with 120 included
                        // observations.
                        params.setSampleTo(dataSize);
                        params.setIncludedObservations(dataSize);
                        params.setVariable(llVariable.getVariable());
                        rootIn = llRootIn.getSelectedIndex();
                        params.setRootIn(rootIn);
                        kernel = llKernel.getSelectedIndex();
                        params.setKernel(kernel);
                        bandwidthMethod = llBandwidthMethod.getSelectedIndex();
                        params.setBandwidthMethod(bandwidthMethod);
                        // Only the user-specified method reads the box: "4" is accepted, while 0
                        // or a negative number stops the run with check_input_details.
                        if (bandwidthMethod == Constant.CHOICE_BANDWIDTH_USER_SPECIFIED) {
                            fixedAt = Helper.stringToInt(txtFixedAt.getText().toString());
                            if (fixedAt <= 0) {
                                throw new Exception(getString(R.string.check_input_details));
                            }
                            params.setFixedAt(fixedAt);
                        }

                        // The new ModelPP replaces any edited one. Its output is built while still
                        // inside the try, so a failure there also goes to setMessage.
                        modelPP = new ModelPP(params);
                        output = modelPP.getOutput(getActivity());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setMessage(ex.getMessage());
                    }
                }
            };
            InvokerTask.execute(commandTask);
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
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            // When editing, the new result carries the saved test's id and name instead of its
            // own.
            if (modelId > 0) {
                modelPP.setId(modelId);
                modelPP.setName(modelName);
            }
            // The type comes from the arguments and is set again on every run.
            modelPP.setType(modelType);
            // projectSheet may be null here when the form was opened from the main menu.
            IROutput.commit(projectSheet, modelPP, output, getFragmentManager());
        }
    }

    /**
     * One Variable per data column, in the order of the dataSource keys.
     */
    private void initForm() {
        // The list is built only once; a list kept from an earlier view of this fragment is reused
        // as it is.
        if (variables == null) {
            variables = new ArrayList<>();
            if (dataSource != null) {
                for (String varName : dataSource.keySet()) {
                    variables.add(new Variable(varName, dataSource.get(varName)));
                }
            }
        }
    }
}
