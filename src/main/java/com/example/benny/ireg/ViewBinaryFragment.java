/*
 * Builds and runs a binary-choice regression form, showing a probit or a logit header depending on
 * the binaryType argument. onCreate restores the project sheet and, for an existing model id, the
 * ModelBinary to edit. onCreateView fills the dependent-variable list, the explanatory-variable
 * list and the iteration limit from saved state, from that model or from the sheet's variables,
 * and the run button validates the choices before calling execute. execute builds GarchParams and
 * a ModelProbit or ModelLogit inside a CommandTask whose callback is this fragment. onPostExecute
 * then either shows the message recorded by setMessage or commits the model with its output.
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
import com.example.benny.ireg.Class.GarchParams;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ViewBinaryFragment extends Fragment implements CommandTask.AsyncTaskCallback {
    /**
     * Series values keyed by variable name; the length of its first array sets the sample size in
     * execute.
     */
    private Dictionary<String, double[]> dataSource;
    /**
     * Two parallel lists built over the same names, one backing the dependent choice and one
     * backing the explanatory choices.
     */
    private ArrayList<Variable> regressors, regressands;
    private String[] timeSeriesID;
    private ProgressDialog loading;
    private ModelBinary model;
    private TemplateOutput output;
    private GarchParams params;
    private String message;
    private boolean isException;
    private BaseModel baseModel;
    private IRFile projectSheet;

    //textview variables
    private TextView txtDependantVariable, txtVariables;
    private EditText txtMaxIteration;
    /**
     * Default limit, used until a stored model, saved state or the text field replaces it.
     */
    private int maxIteration = 100;

    //list
    private IRLayoutSingleVariable llDependantVariable;
    private IRLayoutMultiVariable llVariables;
    private View currentView;
    private List<String> variableNames;
    /**
     * Id of the model being edited; 0 for a new model, in which case onPostExecute leaves the id
     * and name unset.
     */
    private long modelId;
    private String modelName, modelType;
    private DataType dataType;
    /**
     * Compared with Constant.BINARY_TYPE_PROBIT; any other value selects the logit header and
     * ModelLogit.
     */
    private int binaryType;

    private OnFragmentAddedListener mAddedListener;
    private OnFragmentInteractionListener mListener;

    public ViewBinaryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.

     * @return A new instance of fragment ViewBinaryFragment.
     */
    public static ViewBinaryFragment newInstance(IRFile projectSheet, String modelType, long id, int binaryType) {
        ViewBinaryFragment fragment = new ViewBinaryFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId", id);
        // Stored as a serializable Integer; onCreate reads it back with getInt.
        args.putSerializable("binaryType", binaryType);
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
            // This local id is used only for the module lookup; the field modelId is set from the
            // model that is found further down.
            long modelId = getArguments().getLong("baseModelId");
            if(projectSheet != null) {
                try {
                    // On failure the error is shown, and dataSource, timeSeriesID and dataType
                    // stay null, leaving the form empty.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    baseModel = Helper.getModuleById(modelId, projectSheet.getModules());

                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();
                } catch(Exception ex){
                    ex.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", ex.getMessage());
                }
            } else {
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                dataType = (DataType) getArguments().getSerializable("dataType");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
            }
            // Read whether or not a project sheet was passed, because it decides the header and
            // the model class.
            binaryType = getArguments().getInt("binaryType");
        }

        // Saved lists replace the ones initForm would build, because onCreateView then skips
        // initForm.
        if(savedInstanceState!= null){
            regressands = (ArrayList<Variable>) savedInstanceState.getSerializable("regressands");
            regressors = (ArrayList<Variable>) savedInstanceState.getSerializable("regressors");
            maxIteration = savedInstanceState.getInt("maxIteration");
        }

        // Keeps the model to edit together with its id and name, then clears baseModel.
        if(baseModel!=null){
            model = (ModelBinary) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        currentView = inflater.inflate(R.layout.fragment_binary, container, false);

        TextView txtHeader = (TextView)currentView.findViewById(R.id.txtHeader);
        if(binaryType == Constant.BINARY_TYPE_PROBIT){
            txtHeader.setText(getString(R.string.probit));
        } else {
            txtHeader.setText(getString(R.string.logit));
        }

        txtMaxIteration = (EditText)currentView.findViewById(R.id.txtMaxIteration);
        txtDependantVariable = (TextView)currentView.findViewById(R.id.txtDependantVariable);
        txtVariables = (TextView)currentView.findViewById(R.id.txtVariables);
        // After recreation only the labels are refreshed, from the restored lists and the
        // iteration limit.
        if(savedInstanceState != null){
            initView();
        } else {
            initForm();
            if(model != null) {
                params = model.getParams();
                // Marks the stored dependent and explanatory variables as selected in the new
                // lists; initView then shows them.
                regressands = Helper.setSelectedVariables(regressands, params.getDependantVariable());
                regressors = Helper.setSelectedVariables(regressors, params.getExplanatoryVariables());
                maxIteration = params.getMaxIteration();
                initView();
            }
        }
        // Built after the lists exist, because the explanatory layout below depends on its current
        // choice.
        llDependantVariable = new IRLayoutSingleVariable(regressands, txtDependantVariable, getString(R.string.dependent_variable), R.id.llDependent,
                currentView, getActivity());
        llDependantVariable.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> selectedVariables) {
                // Each new dependent choice replaces the explanatory layout with one built from
                // the list passed back, filtered by Helper.removeVariable against the chosen
                // dependent variable.
                llVariables = new IRLayoutMultiVariable(Helper.removeVariable(selectedVariables, llDependantVariable.getVariable()),
                        txtVariables, getString(R.string.explanatory_variables),
                        R.id.llRegressors, currentView, getActivity());
            }
        });
        // The initial explanatory layout is likewise filtered against whatever dependent variable
        // is already selected.
        llVariables = new IRLayoutMultiVariable(Helper.removeVariable(regressors, llDependantVariable.getVariable()),
                txtVariables, getString(R.string.explanatory_variables), R.id.llRegressors, currentView, getActivity());

        FloatingActionButton run = (FloatingActionButton)currentView.findViewById(R.id.buttonRun);
        run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsed on every tap before validation; a value below 1, such as 0, is rejected
                // with check_input_details.
                maxIteration = Helper.stringToInt(txtMaxIteration.getText().toString());
                try {
                    if (llDependantVariable.getVariable() == null || Helper.selectedVariableCount(llVariables.getVariables())==0
                            || maxIteration < 1) {
                        throw new Exception(getString(R.string.check_input_details));
                    }
                    // The dependent variable must pass Helper.isBinary; otherwise the non_binary
                    // message is shown and no task starts.
                    if(!Helper.isBinary(llDependantVariable.getVariable())){
                        throw new Exception(getString(R.string.non_binary));
                    }
                    execute();
                }catch(Exception ex){
                    ex.printStackTrace();
                    // Validation errors are shown at once here, without the setMessage flag that
                    // is used during a run.
                    Tips.showMessage(getActivity(), "Error", ex.getMessage());
                }
            }
        });
        return currentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the current layouts, so onCreateView must have run; the three keys match those
        // restored in onCreate.
        outState.putSerializable("regressands", llDependantVariable.getVariables());
        outState.putSerializable("regressors", llVariables.getVariables());
        outState.putInt("maxIteration", maxIteration);
    }

    public void setMessage(String message){
        // Only records the error; onPostExecute shows it and clears the flag.
        isException = true;
        this.message = message;
    }

    @Override
    public void onPreExecute() {
        loading.show();
    }

    @Override
    public void onPostExecute() {
        loading.dismiss();
        if(isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            if(modelId>0){
                // An edited model, for example id 7, keeps that id and name on the rerun result.
                model.setId(modelId);
                model.setName(modelName);
            }
            model.setType(modelType);
            // Commits the model and its output through IROutput, using the fragment manager.
            IROutput.commit(projectSheet, model, output, getFragmentManager());
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void execute(){
        try{
        CommandTask commandTask = new CommandTask(this){
            @Override
            public void execute(){
                try {
                    // Built fresh on each run from the layouts' current choices and covering every
                    // observation: a 200-value first series gives sampleFrom 1, sampleTo 200 and
                    // 200 included observations.
                    params = new GarchParams();
                    params.setDependantVariable(llDependantVariable.getVariable());
                    params.setExplanatoryVariables(llVariables.getVariables());
                    params.setDataSource(dataSource);
                    params.setSampleFrom(1);
                    params.setBinaryType(binaryType);
                    int dataSize = dataSource.valueSet().get(0).length;
                    params.setSampleTo(dataSize);
                    params.setIncludedObservations(dataSize);
                    params.setMaxIteration(maxIteration);
                    // Probit is used only when the type equals BINARY_TYPE_PROBIT; any other type
                    // runs ModelLogit.
                    if(binaryType == Constant.BINARY_TYPE_PROBIT) {
                        model = new ModelProbit(params);
                    } else {
                        model = new ModelLogit(params);
                    }
                    // Failures in the model or in OutputBuilder are caught below and routed
                    // through setMessage, so nothing is committed.
                    output = OutputBuilder.build(model, params, getActivity());
                } catch(Exception ex){
                    setMessage(ex.getMessage());
                    ex.printStackTrace();
                }
            }
        };
        InvokerTask.execute(commandTask);
        } catch(Exception ex){
            setMessage(ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void initView(){
        // Fills the labels from the selections in both lists and writes the iteration limit into
        // its field.
        txtDependantVariable.setText(Helper.getStringSelectedVariables(regressands));
        txtVariables.setText(Helper.getStringSelectedVariables(regressors));
        txtMaxIteration.setText(String.valueOf(maxIteration));
    }

    private void initForm(){
        // Always starts from empty lists, so any earlier selections are dropped; with no
        // dataSource, all three lists stay empty.
        regressands = new ArrayList<>();
        regressors = new ArrayList<>();
        variableNames = new ArrayList<>();
        if(dataSource == null){
            return;
        }
        List keySet = dataSource.keySet();
        Iterator iterator = keySet.iterator();
        while(iterator.hasNext()){
            String varName = (String)iterator.next();
            // separate instances so the two selections stay independent
            regressands.add(new Variable(varName, dataSource.get(varName)));
            regressors.add(new Variable(varName, dataSource.get(varName)));
            variableNames.add(varName);
        }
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
        // Notifies the host of the removal, clears the interaction listener and hides the soft
        // keyboard.
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
