/*
 * Builds and runs an augmented Dickey-Fuller test form. onCreate resolves the project sheet and,
 * when an existing model id is given, the ModelADF to edit. onCreateView fills the variable,
 * lag-selection, root-in and maximum-lag controls from saved state, from that model or from the
 * sheet's variables, and the run button calls execute. execute wraps reading the inputs and
 * computing the model in a CommandTask whose callback is this fragment: onPreExecute shows the
 * progress dialog, and onPostExecute either reports the message stored by setMessage or commits
 * the model and output. The fields variables, lagSelection, rootIn and maximumLag carry form state
 * between these steps and across instance-state saves.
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
import com.example.benny.ireg.Class.IRLayoutSingleString;
import com.example.benny.ireg.Class.IRLayoutSingleVariable;
import com.example.benny.ireg.Class.IROutput;
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnFragmentAddedListener;
import com.example.benny.ireg.Class.OnOKListener;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Fragment for running an augmented Dickey-Fuller unit root test.
 * Use the {@link ViewADFFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewADFFragment extends Fragment implements CommandTask.AsyncTaskCallback {
    /**
     * Series values keyed by variable name; execute takes the sample size from the length of its
     * first value array.
     */
    private Dictionary<String, double[]> dataSource;
    private DataType dataType;
    private IRFile projectSheet;
    private String modelType;
    private TemplateOutput output;
    private TimeSeriesParams params;
    private ArrayList<Variable> variables;
    private String[] timeSeriesID;
    private ProgressDialog loading;
    /**
     * Model being edited, or after a successful run the newly computed one that onPostExecute
     * commits.
     */
    private ModelADF modelAdf;
    /**
     * Index into the lag_selection_criteria array; compared with Constant.SELECTION_USERSPECIFIED
     * to choose the maximum-lag hint.
     */
    private int lagSelection;
    private String message;
    /**
     * Set by setMessage during a run and cleared by onPostExecute once the message is shown; while
     * true the model is not committed.
     */
    private boolean isException;
    private BaseModel baseModel;
    private View currentView;
    /**
     * Id of the model being edited; stays 0 for a new test, and onPostExecute uses it to decide
     * whether to carry the id and name over.
     */
    private long modelId;
    private String modelName;
    /**
     * Index into the root_in string array, restored from state or taken from the edited model's
     * params.
     */
    private int rootIn;
    /**
     * Parsed from the maximum-lag field in execute; a run proceeds only when it is at least 1.
     */
    private int maximumLag;
    //textview variables
    private TextView txtVariable, txtRootIn, txtLagSelection;
    private EditText txtMaximumLag;

    //list
    private IRLayoutSingleVariable llVariable;
    private IRLayoutSingleString llLagSelection, llRootIn;

    /**
     * Host activity, required by onAttach and told onAdded(false) when this fragment detaches.
     */
    private OnFragmentAddedListener mAddedListener;
    private OnFragmentInteractionListener mListener;

    public ViewADFFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.

     * @return A new instance of fragment ViewADFFragment.
     */
    public static ViewADFFragment newInstance(IRFile projectSheet, String modelType, long id){
        // Only the project sheet, model type and id travel in the arguments; onCreate rebuilds
        // everything else from them.
        ViewADFFragment viewADFFragment = new ViewADFFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId", id);
        viewADFFragment.setArguments(args);
        return viewADFFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog is created up front because onPreExecute and onPostExecute show and
        // dismiss it without a null check.
        loading = Loading.create(getActivity(), getString(R.string.calculating));
        if (getArguments() != null) {
            projectSheet = (IRFile)getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            // This local id only locates the module in the sheet; the field modelId is filled
            // further down from the model that is found.
            long modelId = getArguments().getLong("baseModelId");
            if(projectSheet != null) {
                try {
                    // The sheet from the arguments goes through restoreProjectSheet before use; if
                    // that or the module lookup throws, only the stack trace is printed, and
                    // dataSource, timeSeriesID and dataType stay null, so a later run reports
                    // check_input_details.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    baseModel = Helper.getModuleById(modelId, projectSheet.getModules());

                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();
                } catch(Exception ex){
                    ex.printStackTrace();
                }
            } else {
                // Without a project sheet, the data comes from the dataSource, timeSeriesID and
                // dataType argument keys.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
                dataType = (DataType) getArguments().getSerializable("dataType");
            }
        }

        // Restored selections take precedence in onCreateView over the edited model's params,
        // which are applied only when there is no saved state.
        if(savedInstanceState!= null){
            variables = (ArrayList<Variable>)savedInstanceState.getSerializable("variables");
            lagSelection = savedInstanceState.getInt("lagSelection");
            rootIn = savedInstanceState.getInt("rootIn");
            maximumLag = savedInstanceState.getInt("laglength");
        }
        // Copies the edited model into modelAdf together with its id and name, then drops the
        // baseModel reference.
        if(baseModel!=null){
            modelAdf = (ModelADF) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the list layouts built in onCreateView, so it depends on that view having been
        // created.
        outState.putSerializable("variables", llVariable.getVariables());
        outState.putSerializable("rootIn", llRootIn.getSelectedIndex());
        outState.putInt("lagSelection", llLagSelection.getSelectedIndex());
        outState.putInt("maxLagvisibility", txtMaximumLag.getVisibility());
        // maximumLag is saved as last parsed by execute or restored, not re-read from the text
        // field.
        outState.putInt("laglength", maximumLag);
        outState.putSerializable("model", modelAdf);
        outState.putSerializable("baseModel", baseModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        currentView = inflater.inflate(R.layout.fragment_adf, container, false);
        txtVariable = (TextView) currentView.findViewById(R.id.txtVariable);
        txtRootIn = (TextView) currentView.findViewById(R.id.txtRootIn);
        txtLagSelection = (TextView) currentView.findViewById(R.id.txtLagSelection);
        txtMaximumLag = (EditText) currentView.findViewById(R.id.txtFixedAt);

        // Option labels loaded from resources; the saved indices lagSelection and rootIn index
        // into these lists, so rootIn 0 shows the first root_in entry.
        List<String> rootIn = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.root_in)));
        List<String> lagSelection = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.lag_selection_criteria)));

        // On recreation the labels come straight from the restored fields, without rebuilding the
        // variable list.
        if(savedInstanceState != null){
            txtVariable.setText(Helper.getStringSelectedVariables(variables));
            txtLagSelection.setText(lagSelection.get(this.lagSelection));
            txtRootIn.setText(rootIn.get(this.rootIn));
            txtMaximumLag.setText(String.valueOf(maximumLag));
        } else {
            // Builds the variable list from dataSource before a stored model's selection is marked
            // on it.
            initForm();
            if(modelAdf != null){
                params = modelAdf.getParams();
                // Marks the model's tested variable as selected in the newly built list, so the
                // list layout starts with it selected.
                variables = Helper.setSelectedVariables(variables, params.getVariable());
                txtVariable.setText(params.getVariable().getName());
                this.lagSelection = params.getSelectionType();
                txtLagSelection.setText(lagSelection.get(this.lagSelection));
                // A user-specified criterion labels the field as a fixed lag; any other criterion
                // labels it as a maximum lag.
                if(this.lagSelection == Constant.SELECTION_USERSPECIFIED){
                    txtMaximumLag.setHint(R.string.fixed_at);
                } else {
                    txtMaximumLag.setHint(R.string.maximum_lag);
                }
                txtMaximumLag.setText(String.valueOf(params.getMaximumLag()));
                this.rootIn = params.getRootIn();
                txtRootIn.setText(rootIn.get(this.rootIn));
            }
        }

        // Each layout binds a choice list to its text view and to the row with the given id;
        // execute later reads the current choice back from these objects.
        llVariable = new IRLayoutSingleVariable(variables, txtVariable, getString(R.string.variable), R.id.llVariable, currentView, getActivity());
        llLagSelection = new IRLayoutSingleString(lagSelection, txtLagSelection, getString(R.string.lag_selection_criteria),
                R.id.llLagSelectionCriteria, currentView, getActivity());
        llRootIn = new IRLayoutSingleString(rootIn, txtRootIn, getString(R.string.test_unit_root_in), R.id.llRootIn,
                currentView, getActivity());
        llLagSelection.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(String value) {

            }

            @Override
            public void onChoose(int value) {
                // Keeps the field and its hint in step with the chosen criterion, using the same
                // rule as the prefill above.
                ViewADFFragment.this.lagSelection = value;
                if(ViewADFFragment.this.lagSelection == Constant.SELECTION_USERSPECIFIED){
                    txtMaximumLag.setHint(R.string.fixed_at);
                } else {
                    txtMaximumLag.setHint(R.string.maximum_lag);
                }
            }
        });

        FloatingActionButton runTest = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        runTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host this fragment is gone and forces the soft keyboard hidden.
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void setMessage(String message){
        // Only the flag and the text are stored here; the message is shown later by onPostExecute.
        isException = true;
        this.message = message;
    }

    private void execute(){
        try {
        // Passing this makes the fragment the callback that receives onPreExecute and
        // onPostExecute for this task.
        CommandTask commandTask = new CommandTask(this) {
            @Override
            public void execute() {
                // A missing data source, for example after a failed sheet restore, ends the
                // command with the check_input_details message.
                if(dataSource == null){
                    setMessage(getString(R.string.check_input_details));
                    return;
                }
                params = new TimeSeriesParams();
                params.setDataSource(dataSource);
                params.setSampleFrom(1);
                // The sample bounds span the whole first series: with 120 values, sampleFrom is 1,
                // sampleTo is 120 and included observations is 120.
                int dataSize = dataSource.valueSet().get(0).length;
                params.setSampleTo(dataSize);
                params.setIncludedObservations(dataSize);
                try {
                    lagSelection = llLagSelection.getSelectedIndex();
                    maximumLag = Helper.stringToInt(txtMaximumLag.getText().toString());
                    // A parsed value of 0 or less, such as 0 or -3, is rejected with
                    // check_input_details.
                    if(maximumLag <= 0){
                        throw new Exception(getString(R.string.check_input_details));
                    }
                    params.setMaximumLag(maximumLag);
                    params.setSelectionType(lagSelection);
                    // At least one variable must be selected; the chosen variable becomes the
                    // tested series.
                    int selected = Helper.selectedVariableCount(llVariable.getVariables());
                    if (selected == 0) {
                        throw new Exception(getString(R.string.check_input_details));
                    }
                    params.setVariable(llVariable.getVariable());

                    //get rootin
                    rootIn = llRootIn.getSelectedIndex();

                    params.setRootIn(rootIn);

                    // critical values are read from the bundled asset
                    FileCreator fileCreator = new FileCreator(getActivity().getAssets().open("adfcrit.txt"));
                    List<String[]> critValues = fileCreator.readTxt();
                    params.setCritValues(critValues);
                    //run
                    modelAdf = new ModelADF(params);
                    // Errors from building the model or its output are caught below and routed
                    // through setMessage, so onPostExecute skips the commit.
                    output = modelAdf.getOutput(getActivity());
                } catch(Exception ex){
                    ex.printStackTrace();
                    setMessage(ex.getMessage());
                }
            }
        };
        InvokerTask.execute(commandTask);
        } catch(Exception ex){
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
        // The error path shows the stored message and resets the flag so the next run starts
        // clean; the model is not committed.
        if(isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            // For an edited model, for example id 7, the new result takes over that id and name; a
            // new test keeps modelId 0 and skips this step.
            if(modelId>0){
                modelAdf.setId(modelId);
                modelAdf.setName(modelName);
            }
            modelAdf.setType(modelType);
            // Hands the sheet, the model and the output to IROutput together with the fragment
            // manager.
            IROutput.commit(projectSheet, modelAdf, output, getFragmentManager());
        }
    }

    private void initForm(){
        // Builds the list once; a list that was restored from state or built earlier is kept, so
        // its selections survive.
        if(variables == null) {
            variables = new ArrayList<>();
            // With no data the list stays empty, so the variable chooser has nothing to offer.
            if(dataSource == null) {
                return;
            }
            List keySet = dataSource.keySet();
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String varName = (String) iterator.next();
                Variable variable = new Variable(varName, dataSource.get(varName));
                variables.add(variable);
            }
        }
    }
}
