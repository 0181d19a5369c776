/*
 * Collects settings for a Johansen model (endogenous and exogenous variables, lag, the devar and
 * decv choices, and nvec) from a project sheet's series, checks them, builds the model inside a
 * CommandTask and opens OutputJohansenFragment with the result. onCreate restores the sheet and
 * any model being edited. onCreateView builds the variable lists and pickers and fills them from
 * saved state, from the stored model's params, or from defaults. The run button and the run menu
 * item both call execute. Failures inside the task are recorded by setMessage, and onPostExecute
 * either shows them or replaces the screen with the output. The decv picker lists only the options
 * that fit the current devar, so decv is a position in that trimmed list and is converted to and
 * from the stored type.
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
 * Acts as its own CommandTask callback, so the loading dialog and the result handling run through
 * onPreExecute and onPostExecute below.
 */
public class ViewJohansenFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    /**
     * Built in onCreate, shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog loading;
    private View currentView;
    private OnFragmentInteractionListener mListener;
    private OnFragmentAddedListener mAddedListener;
    private BaseModel baseModel;
    private ModelJohansen model;
    /**
     * Id of the model being edited; it stays 0 for a new model, and onPostExecute copies id and
     * name onto the rebuilt model only when it is positive.
     */
    private long modelId;
    private String modelName;
    private String modelType;

    private TimeSeriesParams params;
    private TemplateOutput output;
    private IRFile projectSheet;
    /**
     * Set by setMessage when a run fails; onPostExecute reads it to choose between showing message
     * and showing output, then clears it.
     */
    private boolean isException;
    private String message;

    //region form material
    private List<String> devars;
    /**
     * Labels for the decv picker: the devars array, trimmed by resynceDecv to the options valid
     * for the current devar.
     */
    private List<String> decvs = null;

    private ArrayList<Variable> endogenus;
    private ArrayList<Variable> exogenus;
    /**
     * Index into devars.
     */
    private int devar;
    /**
     * Index into the trimmed decvs list, not the stored decv type.
     */
    private int decv;

    /**
     * Defaults used when neither saved state nor a stored model supplies values.
     */
    private int lag = 1;
    private int nvec = 2;

    private EditText txtLag = null;
    private TextView txtEndogenus;
    private TextView txtExogenus;
    private TextView txtDevar;
    private TextView txtDecv;
    private TextView txtNvec;

    private IRLayoutMultiVariable llEndogenus;
    private IRLayoutMultiVariable llExogenus;
    private IRLayoutSingleString llDevar;
    private IRLayoutSingleString llDecv;
    //endRegion

    //region information from parent
    private Dictionary<String, double[]> dataSource;
    private String[] timeSeriesID;
    private DataType dataType;
    //endRegion

    public static ViewJohansenFragment newInstance(IRFile projectSheet, String type, long baseModelId) {
        // The sheet, type and base model id travel in the arguments bundle, and onCreate reads
        // them back under the same keys.
        ViewJohansenFragment fragment = new ViewJohansenFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", type);
        args.putLong("baseModelId", baseModelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = Loading.create(getActivity(), getString(R.string.calculating));
        if (getArguments() != null) {
            projectSheet = (IRFile)getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            long baseModelId = getArguments().getLong("baseModelId");
            if (projectSheet != null) {
                try {
                    // The serialized sheet goes through FileCreator.restoreProjectSheet before its
                    // modules, variables, ids and data type are read.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    baseModel = Helper.getModuleById(baseModelId, projectSheet.getModules());
                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();
                } catch (Exception e) {
                    // On failure the trace is printed and any field not yet set stays null; with
                    // dataSource null, initForm leaves both variable lists empty.
                    e.printStackTrace();
                }
            }
            else {
                // Without a sheet, the series, data type and ids are read straight from the
                // arguments under these keys.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                dataType = (DataType) getArguments().getSerializable("dataType");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
            }
        }

        if (savedInstanceState != null) {
            // A non-null endogenus here also makes initForm skip rebuilding the lists, so the
            // restored selections are kept.
            endogenus = (ArrayList<Variable>)savedInstanceState.getSerializable("endogenus");
            exogenus = (ArrayList<Variable>)savedInstanceState.getSerializable("exogenus");
            devar = savedInstanceState.getInt("devar");
            decv = savedInstanceState.getInt("decv");
        }

        if (baseModel != null) {
            // Editing an existing model: its id and name are kept so a rerun can carry them over;
            // baseModel is not read again after this.
            model = (ModelJohansen)baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values come from the picker layouts, which hold the latest selections; onCreate reads
        // them back under the same keys.
        outState.putSerializable("endogenus", llEndogenus.getVariables());
        outState.putSerializable("exogenus", llExogenus.getVariables());
        outState.putInt("devar", llDevar.getSelectedIndex());
        outState.putInt("decv", llDecv.getSelectedIndex());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_johansen, container, false);

        txtLag = (EditText)currentView.findViewById(R.id.txtLag);
        txtEndogenus = (TextView)currentView.findViewById(R.id.txtEndogenus);
        txtExogenus = (TextView)currentView.findViewById(R.id.txtExogenus);
        txtDevar = (TextView)currentView.findViewById(R.id.txtDevar);
        txtDecv = (TextView)currentView.findViewById(R.id.txtDecv);
        txtNvec = (TextView)currentView.findViewById(R.id.txtNvec);

        // Both lists start from the same devars array; decvs is trimmed to match devar when
        // initView calls resynceDecv.
        devars = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.devars)));
        decvs = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.devars)));

        initForm();     //set value for endogenus & exogenus
        //jika savedInstanceState bernilai null maka view inisialisasi dari object model terakhir
        if (savedInstanceState == null && model != null) {
            params = model.getParams();
            // The stored selections are marked on the freshly built lists by
            // Helper.setSelectedVariables.
            endogenus = Helper.setSelectedVariables(endogenus, params.getEndogenus());
            exogenus = Helper.setSelectedVariables(exogenus, params.getExogenus());
            lag = params.getLag();
            devar = params.getDevar();
            // the stored type less devar is its position in the trimmed decvs list
            decv = params.getDecv() - devar;
            nvec = params.getNvec();
            initView();     //set text view
        }
        else {
            // Shows saved-state values, or the defaults for a new model.
            initView();     //set text view
        }

        // The pickers are built after initView, over the lists and text views it has just filled.
        llEndogenus = new IRLayoutMultiVariable(endogenus, txtEndogenus, getString(R.string.endogenous_variable), R.id.llEndogenus, currentView, getActivity());
        llExogenus = new IRLayoutMultiVariable(exogenus, txtExogenus, getString(R.string.exogenous_variable), R.id.llExogenus, currentView, getActivity());
        llDevar = new IRLayoutSingleString(devars, txtDevar, getString(R.string.devar), R.id.llDevar, currentView, getActivity());

        // Changing devar changes which decv options are valid, so the decv list and picker are
        // rebuilt.
        llDevar.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int output) {
                devar = output;
                resynceDecv();
                // keep the shown choice where the new list has it, else its first entry
                decv = Math.max(0, decvs.indexOf(txtDecv.getText().toString()));
                // Example: if the shown label is missing from the rebuilt list, indexOf gives -1,
                // decv becomes 0 and the first entry is shown.
                txtDecv.setText(decvs.get(decv));
            }
            @Override
            public void onChoose(String output) {

            }
        });

        setHasOptionsMenu(true);

        TextView lblLagLength = (TextView) currentView.findViewById(R.id.lblLagLength);
        lblLagLength.setFocusable(true);

        FloatingActionButton fabRun = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        fabRun.setOnClickListener(new View.OnClickListener() {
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
        // The toolbar run item does the same as the floating run button.
        if (item.getItemId() == R.id.action_run) {
            execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records a failure for onPostExecute; it is called from inside the task and when creating the
     * task fails.
     */
    public void setMessage(String message) {
        isException = true;
        this.message = message;
    }

    /**
     * Reads the form inside the task's execute, so the values checked are those on screen when the
     * task runs; each failed check throws and becomes a message.
     */
    private void execute() {
        CommandTask task;
        try {
            task = new CommandTask(ViewJohansenFragment.this) {
                @Override
                public void execute() {
                    try {
                        // Lag and nvec are parsed from the text fields, so values typed since the
                        // view was built are used.
                        lag = Helper.stringToInt(txtLag.getText().toString());
                        nvec = Helper.stringToInt(txtNvec.getText().toString());
                        params = new TimeSeriesParams();
                        params.setEndogenus(llEndogenus.getVariables());
                        params.setExogenus(llExogenus.getVariables());
                        params.setDevar(llDevar.getSelectedIndex());
                        // decv is a position in the trimmed decvs list. For the constant case the
                        // stored type is one higher. For constant-with-trend it is that type
                        // outright.
                        int decvType = decv;
                        if (llDevar.getSelectedIndex() == Constant.DEVAR_TYPE_CONSTANT) {
                            decvType += 1;
                        }
                        if (llDevar.getSelectedIndex() == Constant.DEVAR_TYPE_CONSTANT_TREND) {
                            decvType = Constant.DEVAR_TYPE_CONSTANT_TREND;
                        }
                        params.setDecv(decvType);
                        params.setLag(lag);
                        params.setNvec(nvec);
                        params.setTimeSeriesID(timeSeriesID);
                        params.setDataSource(dataSource);
                        params.setSampleFrom(1);
                        // The sample always spans every observation, taking its length from the
                        // first series in dataSource.
                        final int obs = dataSource.valueSet().get(0).length;
                        params.setSampleTo(obs);
                        params.setVarType(Constant.VARTYPE_JOHANSEN);
                        params.setIncludedObservations(obs);

                        // Counts only variables marked selected in the endogenous picker.
                        final int NVAR = Helper.selectedVariableCount(llEndogenus.getVariables());

                        if (NVAR == 0 || lag < 1)
                            throw new Exception("Please check your input details.");

                        // Integer division caps the lag by observations per variable plus one; for
                        // example obs 100 and NVAR 3 give LAGMAX 25, so a lag of 26 is rejected.
                        int LAGMAX = obs/(NVAR+1);

                        if (lag > LAGMAX)
                            throw new Exception("Too many lag.");

                        // Checked after the lag cap, so one selected variable with a lag above its
                        // cap reports the lag error first.
                        if (NVAR < 2)
                            throw new Exception("You must select two or more endogenous variables.");

                        // nvec must lie strictly between 0 and NVAR; with three variables only 1
                        // or 2 pass.
                        if (nvec <= 0 || nvec >= NVAR)
                            throw new Exception(getString(R.string.error_nvec));

                        // model and output are replaced only when every check passes, so after a
                        // failure model keeps its previous value.
                        model = new ModelJohansen(params);
                        output = OutputBuilder.build(model, getActivity());
                    } catch (Exception e) {
                        setMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            InvokerTask.execute(task);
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
        // Shows the error and resets the flag so the next run is judged on its own outcome.
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        }
        else {
            showOutput();
            // Only an edited model (positive stored id) gets its id and name back; the type from
            // the arguments is set either way.
            if (modelId > 0) {
                model.setId(modelId);
                model.setName(modelName);
            }
            model.setType(modelType);
        }
    }

    private void showOutput() {
        OutputJohansenFragment fragment = OutputJohansenFragment.newInstance(model, projectSheet, output);
        // Replaces the form in content_main and pushes the change on the back stack under
        // TAG_OUTPUT, so back returns to this form.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
        fragmentTransaction.commit();
    }

    private void resynceDecv() {
        // Rebuilds decvs from the full array, drops the entries that don't fit the current devar,
        // then makes a new decv picker over the result.
        decvs = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.devars)));
        if (devar == Constant.DEVAR_TYPE_NONE) {
            decvs.remove(Constant.DEVAR_TYPE_CONSTANT_TREND);
        }
        else if (devar == Constant.DEVAR_TYPE_CONSTANT) {
            decvs.remove(Constant.DEVAR_TYPE_NONE);
        }
        else {
            decvs.remove(Constant.DEVAR_TYPE_CONSTANT);
            decvs.remove(Constant.DEVAR_TYPE_NONE);
        }

        llDecv = new IRLayoutSingleString(decvs, txtDecv, getString(R.string.decv), R.id.llDecv, currentView, getActivity());
        // The new picker reports a position in the trimmed list, which execute converts back to a
        // stored type.
        llDecv.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int output) {
                decv = output;
            }
            @Override
            public void onChoose(String s) {

            }
        });
    }

    //region help methods
    private void initView() {
        // Needs devar and decv to be valid indices; resynceDecv runs before decv is shown, so decv
        // is read from the trimmed list.
        txtEndogenus.setText(Helper.getStringSelectedVariables(endogenus));
        txtExogenus.setText(Helper.getStringSelectedVariables(exogenus));
        txtLag.setText(String.valueOf(lag));
        txtDevar.setText(devars.get(devar));
        resynceDecv();
        txtDecv.setText(decvs.get(decv));
        txtNvec.setText(String.valueOf(nvec));
    }

    private void initForm() {
        // Builds the lists only when saved state has not restored them.
        if (endogenus == null) {
            endogenus = new ArrayList<>();
            exogenus = new ArrayList<>();
            if (dataSource == null) {
                return;
            }
            // Constant and trend series stay out of the endogenous list but are offered as
            // exogenous; the if governs only the first add.
            for (String key : dataSource.keySet()) {
                if (!key.equals(Constant.CONST_LABEL) && !key.equals(Constant.TREND_LABEL))
                    endogenus.add(new Variable(key, dataSource.get(key)));
                exogenus.add(new Variable(key, dataSource.get(key)));
            }
        }
    }
    //endRegion

    //region event listener
    public void onButtonPressed(Uri uri) {
        // Forwards the uri only when a listener is set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentAddedListener; otherwise attaching fails with a
        // ClassCastException naming the context.
        try {
            mAddedListener = (OnFragmentAddedListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAddedFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the fragment is gone, then hides the soft keyboard through the activity
        // window.
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    //endRegion

}
