/*
 * Shows a form for choosing endogenous and exogenous variables, a lag length and a devar option,
 * then builds a ModelVariableSelectionTest in the background and passes the result to IROutput.
 * onCreate loads the data either from the arguments or from a restored project sheet, and picks up
 * a saved model whose parameters later refill the form. onCreateView builds the pickers and the
 * run button; its click handler fills a TimeSeriesParams and checks it before execute() starts a
 * CommandTask. The AsyncTaskCallback methods onPreExecute and onPostExecute show and dismiss the
 * progress dialog, and setMessage flags a failure that onPostExecute reports instead of committing
 * output. varType decides whether the view acts as VAR Granger or as the variable selection test.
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

public class ViewVariableSelectionTest extends Fragment implements CommandTask.AsyncTaskCallback {

    private OnFragmentInteractionListener mListener;
    private OnFragmentAddedListener mAddedListener;
    private IRFile projectSheet;
    /**
     * Holds the inputs of the latest run; it is rebuilt on each press of the run button and read
     * by the background task through ViewVariableSelectionTest.this.params.
     */
    private TimeSeriesParams params;
    /**
     * Either the saved model found in onCreate or the model built by the last successful run;
     * onPostExecute stamps it with the saved id, name and type.
     */
    private ModelVariableSelectionTest model;
    /**
     * Used only as a hand-off inside onCreate and cleared once copied into model.
     */
    private BaseModel baseModel;
    private int lag;
    /**
     * Compared with Constant.VARTYPE_VAR to hide the devar row and choose the header text, and
     * copied into params for the model.
     */
    private int varType;
    private IRLayoutMultiVariable llEndogenus;
    private IRLayoutMultiVariable llExogenus;
    private IRLayoutSingleString llDevar;
    private ArrayList<Variable> endogenus;
    private ArrayList<Variable> exogenus;
    private TextView txtEndogenus;
    private TextView txtExogenus;
    private EditText txtLag = null;
    private AlertDialog alertEndogenus = null;
    private AlertDialog alertExogenus = null;
    private String modelType;
    /**
     * Stays 0 when no saved model was found, so onPostExecute leaves the new model's id and name
     * alone.
     */
    private long modelId;
    private String modelName;
    private TemplateOutput output;
    /**
     * Set by setMessage from the background task and reset by onPostExecute after the message is
     * shown, so one failure does not block the next run.
     */
    private boolean isException;
    private String message;
    private ProgressDialog loading;
    private TextView txtDevar;
    /**
     * Index into the R.array.devars list; kept across rotation and updated by the devar picker.
     */
    private int devar;
    private Dictionary<String, double[]> dataSource;
    private String[] timeSeriesID;
    private DataType dataType;
    private View currentView;

    public ViewVariableSelectionTest() {
        // Required empty public constructor
    }

    /**
     * The factory sets only the project sheet, model type, saved model id and varType; the
     * dataSource, dataType and timeSeriesID keys read in onCreate are not among them, so without a
     * project sheet those fields stay null unless the arguments carry them.
     */
    public static ViewVariableSelectionTest newInstance(IRFile projectSheet, String modelType, long baseModelId, int varType) {
        ViewVariableSelectionTest fragment = new ViewVariableSelectionTest();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId", baseModelId);
        // varType is stored as a boxed Integer, which getInt in onCreate reads back as an int.
        args.putSerializable("varType", varType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment and reused for every run.
        loading = Loading.create(getActivity(), getString(R.string.calculating));

        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            long savedModelId = getArguments().getLong("baseModelId");

            //ketika projectSheet tidak null berarti bahwa data bersifat time series
            if (projectSheet == null) {
                //untuk data cross section dan panel
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                dataType = (DataType) getArguments().getSerializable("dataType");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
            } else {
                try {
                    // The passed sheet is replaced by the restored one and the saved model is
                    // looked up among its modules by id. If any step throws, the fields not yet
                    // set stay null; with no dataSource the pickers start empty and the run is
                    // refused.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    baseModel = Helper.getModuleById(savedModelId, projectSheet.getModules());
                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //jika objek model digunakan untuk VAR atau Variabel selection test
            varType = (int) getArguments().getInt("varType");
        }

        // After rotation the chosen lists and devar come from saved state, and onCreateView then
        // skips initForm so they are not overwritten.
        if (savedInstanceState != null) {
            //mengambil kembali variable yang pernah ada ketika kondisi orientasi device berubah dari portrait ke landscape dan sebaliknya
            endogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("endogenus");
            exogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("exogenus");
            devar = savedInstanceState.getInt("devar");
        }

        if (baseModel != null) {
            // The cast means the saved id must name a module of this model type.
            model = (ModelVariableSelectionTest) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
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

    /*
        menyimpan variable sebelum orientasi device berubah dari portrait ke landscape atau sebaliknya
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("devar", devar);
        // Reads from the picker layouts, which exist only once onCreateView has run.
        savedInstanceState.putSerializable("endogenus", llEndogenus.getVariables());
        savedInstanceState.putSerializable("exogenus", llExogenus.getVariables());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_laglengthtest, container, false);

        //memetakan semua component di layout
        txtLag = (EditText) currentView.findViewById(R.id.txtLag);
        txtEndogenus = (TextView) currentView.findViewById(R.id.txtEndogenus);
        txtExogenus = (TextView) currentView.findViewById(R.id.txtExogenus);
        txtDevar = (TextView) currentView.findViewById(R.id.txtDevar);

        //akan menyembunyikan elemen devar
        if (varType == Constant.VARTYPE_VAR) {
            LinearLayout lldevar = (LinearLayout) currentView.findViewById(R.id.llDevar);
            lldevar.setVisibility(View.GONE);
        }

        // Loaded before the branch because both the restore path and the saved-model path index
        // into it with devar.
        List<String> devars = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.devars)));

        if (savedInstanceState != null) {
            //ketika orientasi device berubah dari portrait ke landscape atau sebaliknya
            txtEndogenus.setText(Helper.getStringSelectedVariables(endogenus));
            txtExogenus.setText(Helper.getStringSelectedVariables(exogenus));
        } else {
            // initForm puts every data series in both lists; a saved model's params then replace
            // them.
            initForm();
            if (model != null) {
                params = model.getParams();
                endogenus = params.getEndogenus();
                txtEndogenus.setText(Helper.getStringSelectedVariables(endogenus));
                exogenus = params.getExogenus();
                txtExogenus.setText(Helper.getStringSelectedVariables(exogenus));
                txtLag.setText(String.valueOf(params.getLag()));
                // The saved devar is used as an index into devars, so it must lie within the
                // array's range.
                txtDevar.setText(devars.get(params.getDevar()));
                devar = params.getDevar();
            }
        }

        //layout custom untuk pemilihan variable endogenous
        llEndogenus = new IRLayoutMultiVariable(endogenus, txtEndogenus, getString(R.string.endogenous_variable), R.id.llEndogenus, currentView, getActivity());

        // jauh berbeda dengan endogenous karena dari awal sudah diinit
        llExogenus = new IRLayoutMultiVariable(exogenus, txtExogenus, getString(R.string.exogenous_variable), R.id.llExogenus, currentView, getActivity());

        llDevar = new IRLayoutSingleString(devars, txtDevar, getString(R.string.devar), R.id.llDevar, currentView, getActivity());
        llDevar.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int selectedIndex) {
                // Takes the index from the layout rather than from the callback argument.
                devar = llDevar.getSelectedIndex();
            }

            @Override
            public void onChoose(String selectedValue) {

            }
        });

        // Runs after llDevar is built because restoring the selection needs the layout; it
        // restores both the text and the picker's index.
        if (savedInstanceState != null) {
            txtDevar.setText(devars.get(devar));
            llDevar.setSelectedIndex(devar);
        }


        //ketika tombol run ditekan maka akan dipanggil method execute
        FloatingActionButton fab = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //pada proses ini di dapatkan panggil input dari eleman UI
                lag = Helper.stringToInt(txtLag.getText().toString());

                params = new TimeSeriesParams();
                params.setEndogenus(llEndogenus.getVariables());
                params.setExogenus(llExogenus.getVariables());
                params.setLag(lag);
                // devar for the run is read from the picker, not from the devar field.
                params.setDevar(llDevar.getSelectedIndex());
                params.setDataSource(dataSource);
                params.setSampleFrom(1);
                // The sample always covers all rows, measured on the first series in dataSource.
                // For example, with 40 rows it runs from 1 to 40 with 40 observations. Without a
                // data source nothing can be selected, so the check below refuses the run.
                int obs = dataSource != null ? dataSource.valueSet().get(0).length : 0;
                params.setSampleTo(obs);
                params.setIncludedObservations(obs);
                params.setVarType(varType);

                try {
                    // Validation runs on the UI thread before any background work, so bad input
                    // shows its message at once and the progress dialog never appears. For
                    // example, no endogenous variable chosen or a lag of 0 both give the
                    // check_input_details message.
                    if (Helper.selectedVariableCount(llEndogenus.getVariables()) == 0 || lag < 1) {
                        //jika belum memilih variable independent maka met-method selanjutnyna tidak akan dijalankan
                        //langsung lempar ke block catch{}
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


        TextView header = (TextView) currentView.findViewById(R.id.txtHeader);
        // The header text comes from varType.
        header.setText((varType == Constant.VARTYPE_VAR) ? getString(R.string.vargranger) : getString(R.string.variable_selection_test));

        TextView lblLagLength = (TextView) currentView.findViewById(R.id.lblLagLength);
        lblLagLength.setText(getString(R.string.lag_length));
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
        //Memastikan bahwa main activity telah mengimplementasikan abstract board
        try {
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the required interface, so a host activity that does
            // not implement it fails at attach time.
            throw new ClassCastException(context.toString()
                    + " must implement OnAddedFragmentListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the activity the fragment is no longer added and keeps the soft keyboard hidden
        // afterwards.
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Called from the background task; the flag is read later in onPostExecute.
     */
    public void setMessage(String message) {
        isException = true;
        this.message = message;
    }

    @Override
    public void onPreExecute() {
        loading.show();
    }

    @Override
    public void onPostExecute() {
        // Dismissed first so the dialog closes on both outcomes.
        loading.dismiss();
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {

            // When a saved model was loaded, the new model takes its id and name before output is
            // committed.
            if (modelId > 0) {
                model.setId(modelId);
                model.setName(modelName);
            }

            model.setType(modelType);
            // Hands the sheet, the stamped model and the built output to IROutput.
            IROutput.commit(projectSheet, model, output, getFragmentManager());
        }

    }

    //pemanggilan class untuk jalur komputasi
    private void execute() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {

                    try {
                        // Runs inside the CommandTask with the params built by the click handler.
                        // model is replaced only if the constructor succeeds; any exception
                        // becomes the message through setMessage, which onPostExecute then shows.
                        model  = new ModelVariableSelectionTest(ViewVariableSelectionTest.this.params);
                        output = OutputBuilder.build(model.getValues(), ViewVariableSelectionTest.this.params, getActivity());
                    } catch (Exception e) {
                        setMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Failures while starting the task are recorded the same way.
            setMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    //Pemetaan variable untuk mengiterasi daftar variable
    private void initForm() {
        // Fresh lists on each call. Each name gets two separate Variable objects, so the two lists
        // share no Variable object.
        endogenus = new ArrayList<>();
        exogenus = new ArrayList<>();
        // With no data source both lists stay empty.
        if (dataSource == null) {
            return;
        }
        for (String varname : dataSource.keySet()) {
            Variable endogenousVariable = new Variable(varname, dataSource.get(varname));
            endogenus.add(endogenousVariable);

            Variable exogenousVariable = new Variable(varname, dataSource.get(varname));
            exogenus.add(exogenousVariable);

        }
    }


}
