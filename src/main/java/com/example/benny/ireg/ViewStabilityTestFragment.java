/*
 * Form for setting up and running a stability test on the time-series variables of a project
 * sheet, or for re-running a stored test. onCreate loads the sheet, looks up the stored model by
 * id, reads the data source and restores any saved form state. onCreateView fills the endogenous
 * and exogenous pickers, the lag and the devar selector, either from the stored model or from that
 * saved state. Pressing run collects the inputs into TimeSeriesParams, validates them and hands a
 * CommandTask to InvokerTask. The task builds the model and its output, and this fragment, as the
 * task callback, shows a progress dialog in onPreExecute and in onPostExecute either commits the
 * result or reports the recorded error, with the fields model, output, isException and message
 * carrying results between them.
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
 * A simple {@link Fragment} subclass.
 * Use the {@link ViewStabilityTestFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewStabilityTestFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    /**
     * Series values keyed by variable name; initForm turns each key into a selectable variable.
     */
    private Dictionary<String, double[]> dataSource;
    private String[] timeSeriesID;
    private TimeSeriesParams params;
    private BaseModel baseModel;
    private TemplateOutput output;

    private String modelType;
    private String modelName;
    /**
     * Set only from a stored model in onCreate, so it stays 0 for a new test; onPostExecute uses
     * that to decide whether to keep the stored id and name.
     */
    private long modelId;
    private DataType dataType;
    private int varType;
    private IRFile projectSheet;

    private IRLayoutSingleString llDevar;
    private IRLayoutMultiVariable llEndogenus;
    private IRLayoutMultiVariable llExogenus;
    private ArrayList<Variable> endogenus;
    private ArrayList<Variable> exogenus;

    private TextView txtDevar;
    private TextView txtEndogenus;
    private TextView txtExogenus;
    private EditText txtLag = null;

    private View currentView;
    /**
     * Index into the R.array.devars strings, chosen through llDevar.
     */
    private int devar;
    private int lag;
    private ModelStabilityTest model;

    private OnFragmentInteractionListener mListener;
    private OnFragmentAddedListener mAddedListener;
    /**
     * Set by setMessage when the task fails; onPostExecute shows the message and clears the flag.
     */
    private boolean isException;
    private ProgressDialog loading;
    private String message;


    public ViewStabilityTestFragment() {
        //required empty constructor
    }

    /**
     * varType is stored as a boxed Integer, which the getInt call in onCreate reads back.
     */
    public static ViewStabilityTestFragment newInstance(IRFile projectSheet, String modelType, long modelId,int varType) {
        ViewStabilityTestFragment fragment = new ViewStabilityTestFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId",modelId);
        args.putSerializable("varType",varType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = Loading.create(getActivity(), getString(R.string.calculating));
        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            // Local value used only for the lookup; the modelId field is taken from the found
            // model further down.
            long modelId = getArguments().getLong("baseModelId");
            if (projectSheet!=null) {
                try {
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    baseModel = Helper.getModuleById(modelId,projectSheet.getModules());
                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }else{
                // Without a sheet, the data comes from these argument keys instead.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                dataType = (DataType) getArguments().getSerializable("dataType");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
            }
            varType = getArguments().getInt("varType");
        }
        // After recreation the selections saved in onSaveInstanceState are used, and the stored
        // model's params are not read again in onCreateView.
        if (savedInstanceState!=null){
            endogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("endogenus");
            exogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("exogenus");
            devar = savedInstanceState.getInt("devar");
        }

        // The module with this id must be a ModelStabilityTest, or the cast throws; baseModel is
        // cleared once its id and name are kept.
        if (baseModel!=null){
            model = (ModelStabilityTest) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("devar",devar);
        outState.putSerializable("endogenus",llEndogenus.getVariables());
        outState.putSerializable("exogenus",llExogenus.getVariables());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_laglengthtest, container, false);

        txtLag = (EditText) currentView.findViewById(R.id.txtLag);
        txtEndogenus = (TextView) currentView.findViewById(R.id.txtEndogenus);
        txtExogenus = (TextView) currentView.findViewById(R.id.txtExogenus);

        txtDevar = (TextView) currentView.findViewById(R.id.txtDevar);
        // A plain VAR has no devar option, so its row is hidden.
        if (varType == Constant.VARTYPE_VAR){
            LinearLayout llDevar= (LinearLayout) currentView.findViewById(R.id.llDevar);
            llDevar.setVisibility(View.GONE);
        }

        List<String> devars = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.devars)));
        // First creation: initForm offers every variable, then a stored model's params replace the
        // lists and fill in the lag and devar.
        if(savedInstanceState==null) {
            initForm();
            if (model !=null){
                params = model.getParams();
                endogenus = params.getEndogenus();
                txtEndogenus.setText(Helper.getStringSelectedVariables(endogenus));
                exogenus = params.getExogenus();
                txtExogenus.setText(Helper.getStringSelectedVariables(exogenus));
                txtLag.setText(String.valueOf(params.getLag()));
                txtDevar.setText(devars.get(params.getDevar()));
            }
        } else {
            txtEndogenus.setText(Helper.getStringSelectedVariables(endogenus));
            txtExogenus.setText(Helper.getStringSelectedVariables(exogenus));
        }
        // Pickers are built only after the endogenous and exogenous lists are final, so they start
        // with the chosen selection.
        llEndogenus = new IRLayoutMultiVariable(endogenus,txtEndogenus,getString(R.string.endogenous_variable),R.id.llEndogenus,currentView, getActivity());
        llExogenus = new IRLayoutMultiVariable(exogenus,txtExogenus,getString(R.string.exogenous_variable),R.id.llExogenus,currentView,getActivity());
        llDevar = new IRLayoutSingleString(devars,txtDevar,getString(R.string.devar),R.id.llDevar,currentView,getActivity());
        llDevar.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int value) {
                // Keeps devar in step with the picker so onSaveInstanceState saves the current
                // choice.
                devar = llDevar.getSelectedIndex();
            }

            @Override
            public void onChoose(String text) {
                //Not used
            }
        });

        // Restores both the devar label and the picker's selection so the two agree after
        // recreation.
        if(savedInstanceState!=null) {
            txtDevar.setText(devars.get(devar));
            llDevar.setSelectedIndex(devar);
        }

        FloatingActionButton runNow = (FloatingActionButton)currentView.findViewById(R.id.buttonRun);
        runNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Params are rebuilt from the form on each press, so a run never reuses an earlier
                // run's inputs.
                lag = Helper.stringToInt(txtLag.getText().toString());
                params = new TimeSeriesParams();
                params.setEndogenus(llEndogenus.getVariables());
                params.setExogenus(llExogenus.getVariables());
                params.setLag(lag);
                params.setDevar(llDevar.getSelectedIndex());
                params.setVarType(varType);
                params.setDataSource(dataSource);
                params.setSampleFrom(1);

                // The sample covers every observation of the first series, e.g. a series of 40
                // values gives a sample from 1 to 40. Without a data source nothing can be
                // selected, so the check below refuses the run.
                int amount  = dataSource != null ? dataSource.valueSet().get(0).length : 0;
                params.setSampleTo(amount);

                // Included observations equal the full sample length, e.g. 40 for a 40-value
                // series.
                params.setIncludedObservations(amount);
                try {
                    int selected = Helper.selectedVariableCount(llEndogenus.getVariables());
                    // At least one endogenous variable and a lag of 1 or more are required; lag 0
                    // or no selection raises an error that the catch below shows to the user.
                    if (selected == 0 || lag < 1) {
                        throw new Exception(getString(R.string.check_input_details));
                    } else {
                        execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", e.getMessage());
                }
            }
        });
        TextView txtHeader = (TextView)currentView.findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.stability_test));

        TextView lblLagLength = (TextView)currentView.findViewById(R.id.lblLagLength);
        lblLagLength.setFocusable(true);

        return currentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentAddedListener; onDetach calls it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAddedFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the fragment is gone, then hides the soft keyboard.
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Records a failure for onPostExecute to report instead of committing.
     */
    public void setMessage(String message) {
        this.isException = true;
        this.message = message;
    }

    @Override
    public void onPreExecute() {
        loading.show();
    }

    /**
     * Reports the recorded error, or commits the new model and output to the sheet.
     */
    @Override
    public void onPostExecute() {
        loading.dismiss();
        if (isException){
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        }else{
            // When re-running a stored test, the new model takes over its id and name; a new test
            // keeps whatever the model was given.
            if (modelId>0){
                model.setId(modelId);
                model.setName(modelName);
            }
            model.setType(modelType);
            IROutput.commit(projectSheet, model, output,getFragmentManager());
        }
    }

    /**
     * The task body builds the model and then its output; exceptions are recorded through
     * setMessage rather than thrown, so onPostExecute reports them.
     */
    private void execute(){
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try{
                        model = new ModelStabilityTest(params);
                        output = OutputBuilder.build(model,params, getActivity());
                    }catch (Exception e){
                        setMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            setMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Offers every series in both lists, e.g. keys gdp and cpi give two entries in each; with no
     * data source both lists stay empty.
     */
    private void initForm(){
        endogenus = new ArrayList<>();
        exogenus = new ArrayList<>();
        if (dataSource == null) {
            return;
        }
        for(String key : dataSource.keySet()){
            endogenus.add(new Variable(key, dataSource.get(key)));
            exogenus.add(new Variable(key, dataSource.get(key)));
        }
    }
}
