/*
 * Builds the lag length test form from a project sheet, lets the user pick endogenous and
 * exogenous variables, a lag and a devar option, and runs the test through a CommandTask. onCreate
 * loads the sheet and, when editing, the stored model, and onCreateView fills the form from that
 * model or from every variable in the data source. The run button builds a fresh TimeSeriesParams
 * and validates it before calling execute. The task writes model and output, or records an error
 * through setMessage, and onPostExecute then shows that error or commits the result with IROutput.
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
import android.widget.LinearLayout;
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
import com.example.benny.ireg.Class.IROutput;
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnFragmentAddedListener;
import com.example.benny.ireg.Class.OnOKListener;
import com.example.benny.ireg.Class.OutputBuilder;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements AsyncTaskCallback so the CommandTask built in execute reports its start and end
 * through onPreExecute and onPostExecute.
 */
public class ViewLagLengthTestFragment extends Fragment implements CommandTask.AsyncTaskCallback {
    private OnFragmentInteractionListener mListener;
    private View currentView;
    private EditText txtLag = null;
    /**
     * Variable name to its series; the length of the first series sets the sample size of a run.
     */
    private Dictionary<String, double[]> dataSource;
    private String[] timeSeriesID;
    private DataType dataType;
    private ArrayList<Variable> endogenus;
    private ArrayList<Variable> exogenus;
    private int devar;
    private TextView txtEndogenus;
    private IRLayoutMultiVariable llEndogenus;
    private TextView txtExogenus;
    private IRLayoutMultiVariable llExogenus;
    private TextView txtDevar;
    private IRLayoutSingleString llDevar;
    private int lag;
    /**
     * Loaded from the edited model in onCreateView and replaced with a new object on each run; the
     * task reads it when building the model.
     */
    private TimeSeriesParams params;
    /**
     * Holds the edited model after onCreate, and the task replaces it with the newly computed one.
     */
    private ModelLagLengthTest model;
    private TemplateOutput output;
    private IRFile projectSheet;
    private ProgressDialog loading;
    private BaseModel baseModel;
    private String modelType;
    private int varType;
    /**
     * Set with message by setMessage and cleared once onPostExecute has shown the error.
     */
    private boolean isException;
    private String message;
    private OnFragmentAddedListener mAddedListener;
    /**
     * Nonzero only when an existing model was loaded in onCreate; its id and name are put back on
     * the recomputed model before commit.
     */
    private long modelId;
    private String modelName;

    public ViewLagLengthTestFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ViewLagLengthTestFragment.
     */
    public static ViewLagLengthTestFragment newInstance(IRFile projectSheet, String modelType, long baseModelId, int varType) {
        ViewLagLengthTestFragment fragment = new ViewLagLengthTestFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId", baseModelId);
        // varType goes in as an autoboxed Integer, which getInt in onCreate reads back.
        args.putSerializable("varType", varType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any run, so onPreExecute and onPostExecute can show and dismiss the
        // same dialog.
        this.loading = Loading.create(getActivity(), getString(R.string.calculating));

        if (getArguments() != null) {
            this.projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            this.modelType = getArguments().getString("modelType");
            long baseModelId = getArguments().getLong("baseModelId");

            if (this.projectSheet != null) {
                try {
                    // Any failure while reloading the sheet or finding the module is printed and
                    // swallowed, so the fields set after the failing call stay null; a null
                    // dataSource then gives initForm empty lists.
                    this.projectSheet = FileCreator.restoreProjectSheet(getActivity(), this.projectSheet);
                    this.baseModel = Helper.getModuleById(baseModelId, this.projectSheet.getModules());
                    this.dataSource = this.projectSheet.getVariables();
                    this.timeSeriesID = this.projectSheet.getTimeSeriesID();
                    this.dataType = this.projectSheet.getDataType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                this.dataType = (DataType) getArguments().getSerializable("dataType");
                this.timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
            }

            this.varType = this.getArguments().getInt("varType");
        }

        // Restores the selections and devar index that onSaveInstanceState wrote, so a recreated
        // view keeps the user's choices.
        if (savedInstanceState != null) {
            this.endogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("endogenus");
            this.exogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("exogenus");
            this.devar = savedInstanceState.getInt("devar");
        }

        // The module found by id must be a ModelLagLengthTest, or the cast throws
        // ClassCastException. Its id and name are copied out before baseModel is cleared.
        if (this.baseModel != null) {
            this.model = (ModelLagLengthTest) this.baseModel;
            this.modelId = this.baseModel.getId();
            this.modelName = this.baseModel.getName();
            this.baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // llEndogenus and llExogenus are created in onCreateView, so saving state needs the view
        // to have been built first.
        outState.putInt("devar", this.devar);
        outState.putSerializable("endogenus", this.llEndogenus.getVariables());
        outState.putSerializable("exogenus", this.llExogenus.getVariables());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        currentView = inflater.inflate(R.layout.fragment_laglengthtest, container, false);
        txtLag = (EditText) currentView.findViewById(R.id.txtLag);
        txtEndogenus = (TextView) currentView.findViewById(R.id.txtEndogenus);
        txtExogenus = (TextView) currentView.findViewById(R.id.txtExogenus);
        txtDevar = (TextView) currentView.findViewById(R.id.txtDevar);

        // For the VAR type the devar row is hidden, but a run still stores llDevar's selected
        // index in params.
        if (this.varType == Constant.VARTYPE_VAR) {
            LinearLayout llDevar = (LinearLayout) currentView.findViewById(R.id.llDevar);
            llDevar.setVisibility(View.GONE);
        }

        // devar is an index into this array of labels. For example, a stored devar of 1 shows the
        // second entry.
        List<String> arrDevar = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.devars)));

        // On recreation the lists come from the saved state. Otherwise initForm offers every
        // variable, and an edited model's params then replace those lists and fill the lag and
        // devar fields.
        if (savedInstanceState != null) {
            this.txtEndogenus.setText(Helper.getStringSelectedVariables(this.endogenus));
            this.txtExogenus.setText(Helper.getStringSelectedVariables(this.exogenus));
        } else {
            this.initForm();

            if (this.model != null) {
                params = this.model.getParams();
                this.endogenus = params.getEndogenus();
                this.txtEndogenus.setText(Helper.getStringSelectedVariables(this.endogenus));
                this.exogenus = params.getExogenus();
                this.txtExogenus.setText(Helper.getStringSelectedVariables(this.exogenus));
                this.txtLag.setText(String.valueOf(params.getLag()));
                this.txtDevar.setText(arrDevar.get(params.getDevar()));
                this.devar = params.getDevar();
            }
        }

        llEndogenus = new IRLayoutMultiVariable(
                this.endogenus,
                this.txtEndogenus,
                getString(R.string.endogenous_variable),
                R.id.llEndogenus,
                currentView,
                getActivity()
        );

        llExogenus = new IRLayoutMultiVariable(
                this.exogenus,
                this.txtExogenus,
                getString(R.string.exogenous_variable),
                R.id.llExogenus,
                currentView,
                getActivity()
        );

        llDevar = new IRLayoutSingleString(
                arrDevar,
                this.txtDevar,
                getString(R.string.devar),
                R.id.llDevar,
                currentView,
                getActivity()
        );

        // Keeps the devar field in step with the dialog so that onSaveInstanceState and the
        // redisplay below use the current choice.
        llDevar.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int selectedIndex) {
                devar = llDevar.getSelectedIndex();
            }

            @Override
            public void onChoose(String result) {

            }
        });

        // Shows and preselects the restored or stored devar; a new form keeps the layout's
        // default.
        if (savedInstanceState != null || this.model != null) {
            this.txtDevar.setText(arrDevar.get(devar));
            llDevar.setSelectedIndex(devar);
        }

        FloatingActionButton fab = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The text is parsed with Helper.stringToInt, and the check further down refuses
                // any lag below 1.
                lag = Helper.stringToInt(txtLag.getText().toString());
                params = new TimeSeriesParams();
                params.setEndogenus(llEndogenus.getVariables());
                params.setExogenus(llExogenus.getVariables());
                params.setLag(lag);
                params.setDevar(llDevar.getSelectedIndex());
                params.setVarType(varType);
                params.setDataSource(dataSource);
                // The sample covers the whole series: with 120 values in the first series, it runs
                // from 1 to 120 with 120 included observations.
                params.setSampleFrom(1);
                // Without a data source nothing can be selected, so the check below refuses the run.
                int obs = dataSource != null ? dataSource.valueSet().get(0).length : 0;
                params.setSampleTo(obs);
                params.setIncludedObservations(obs);

                try {
                    // At least one endogenous variable and a lag of 1 or more are required;
                    // exogenous may be empty. A failure here is shown at once, and the task is
                    // not started.
                    if (Helper.selectedVariableCount(llEndogenus.getVariables()) == 0 || lag < 1) {
                        throw new Exception(getString(R.string.check_input_details));
                    }

                    // Runs only after validation passes; errors raised inside the task come back
                    // through setMessage instead of this catch.
                    execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", e.getMessage());
                }
            }

        });

        TextView lblLagLength = (TextView) currentView.findViewById(R.id.lblLagLength);
        lblLagLength.setFocusable(true);

        return currentView;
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
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            // The host activity must implement OnFragmentAddedListener, because onDetach calls it.
            throw new ClassCastException(context.toString() + " must implement OnAddedFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the fragment is gone and hides the soft keyboard the form may have
        // opened.
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Called from the task body or from execute's catch; onPostExecute reads the flag to choose
     * between showing an error and committing.
     */
    public void setMessage(String message) {
        this.isException = true;
        this.message = message;
    }

    @Override
    public void onPreExecute() {
        this.loading.show();
    }

    @Override
    public void onPostExecute() {
        this.loading.dismiss();

        // On failure nothing is committed, and the flag is reset so the next run starts clean.
        if (this.isException) {
            Tips.showMessage(getActivity(), "Error", this.message);
            this.isException = false;
        } else {
            // Puts the edited model's id and name on the newly built model, which does not carry
            // them, so the commit keeps them.
            if (this.modelId > 0) {
                this.model.setId(this.modelId);
                this.model.setName(this.modelName);
            }

            this.model.setType(this.modelType);
            IROutput.commit(this.projectSheet, this.model, this.output, getFragmentManager());
        }
    }

    /**
     * Wraps model construction and output building in a CommandTask whose callbacks come back to
     * this fragment. InvokerTask.execute starts it, and failures in either place are recorded with
     * setMessage.
     */
    private void execute() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        // The test result is built from params by the model's constructor.
                        // OutputBuilder then turns it into the output that onPostExecute commits.
                        model = new ModelLagLengthTest(params);
                        output = OutputBuilder.build(model, params, getActivity());
                    } catch (Exception e) {
                        setMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            setMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fills two separate Variable lists, one for each role, with one Variable per data source key,
     * so selecting a variable in one list does not change the other.
     */
    private void initForm() {
        this.endogenus = new ArrayList<>();
        this.exogenus = new ArrayList<>();
        if (this.dataSource == null) {
            return;
        }

        for (String key : this.dataSource.keySet()) {
            this.endogenus.add(new Variable(key, this.dataSource.get(key)));
            this.exogenus.add(new Variable(key, this.dataSource.get(key)));
        }
    }
}
