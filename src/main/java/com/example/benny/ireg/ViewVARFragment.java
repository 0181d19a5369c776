package com.example.benny.ireg;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnChooseVariablesListener;
import com.example.benny.ireg.Class.OnFragmentAddedListener;
import com.example.benny.ireg.Class.OutputBuilder;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;

/**
 * Form for a VAR model. The user picks endogenous and exogenous variables and a lag length. The
 * model runs in a CommandTask, and the result opens in OutputVARFragment.
 */
public class ViewVARFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    private OnFragmentInteractionListener mListener;
    private OnFragmentAddedListener mAddedListener;
    private IRFile projectSheet;
    private TimeSeriesParams timeSeriesParams;
    private ModelVAR model;
    private BaseModel baseModel;
    private int lag;
    private IRLayoutMultiVariable llEndogenus;
    private IRLayoutMultiVariable llExogenus;
    private ArrayList<Variable> endogenus;
    private ArrayList<Variable> exogenus;
    private TextView txtEndogenus;
    private TextView txtExogenus;
    private EditText txtLag = null;
    private AlertDialog alertEndogenus = null;
    private AlertDialog alertExogenus = null;
    private String modelType;
    private long modelId;
    private String modelName;
    private TemplateOutput output;
    private boolean isException;
    private String message;
    private ProgressDialog loading;
    private Dictionary<String, double[]> dataSource;
    private String[] timeSeriesID;
    private DataType dataType;
    private View currentView;

    public ViewVARFragment() {
        // Required empty public constructor
    }

    /**
     * baseModelId picks a saved module to reopen. When no saved module has that id, the form
     * starts as a new model.
     */
    public static ViewVARFragment newInstance(IRFile projectSheet, String modelType, long baseModelId) {
        ViewVARFragment fragment = new ViewVARFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId", baseModelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the arguments are read because onPreExecute and onPostExecute show and
        // dismiss it.
        loading = Loading.create(getActivity(), getString(R.string.calculating));

        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            long savedModelId = getArguments().getLong("baseModelId");

            //ketika projectSheet tidak null berarti bahwa data bersifat time series
            if (projectSheet == null) {
                //untuk data cross section dan panel
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                // This branch reads its data only from arguments under these keys. This factory
                // method never writes those keys.
                dataType = (DataType) getArguments().getSerializable("dataType");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
            } else {
                try {
                    // The restored sheet replaces the one passed in. If any step here throws, the
                    // exception is only printed. The fields read after the failing step stay null,
                    // and baseModel may stay null too.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    // Looks up the saved module by id among the sheet's modules. The result
                    // decides whether the form opens with stored parameters.
                    baseModel = Helper.getModuleById(savedModelId, projectSheet.getModules());
                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // After a rotation, the saved selections and lag take over. onCreateView then skips the
        // stored model parameters.
        if (savedInstanceState != null) {
            //mengambil kembali variable yang pernah ada ketika kondisi orientasi device berubah dari portrait ke landscape dan sebaliknya
            endogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("endogenus");
            exogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("exogenus");
            lag = savedInstanceState.getInt("laglength");
        }

        // The saved module must be a ModelVAR, otherwise this cast throws. Its id and name are
        // kept so a re-run can keep the module's identity. baseModel is cleared because only model
        // is used from here on.
        if (baseModel != null) {
            model = (ModelVAR) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
    }

    /*
        menyimpan variable sebelum orientasi device berubah dari portrait ke landscape atau sebaliknya
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Reads the current choices from the layouts, which exist only after onCreateView has run.
        // The full exogenous list is kept, with the layout's choices marked on a copy, so it can
        // be filtered again.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("endogenus", llEndogenus.getVariables());
        savedInstanceState.putSerializable("exogenus", Helper.markChoicesOnCopy(exogenus, llExogenus.getVariables()));
        savedInstanceState.putInt("laglength", lag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_var, container, false);

        //memetakan semua component di layout
        txtLag = (EditText) currentView.findViewById(R.id.txtLagLength);
        txtEndogenus = (TextView) currentView.findViewById(R.id.txtEndogenus);
        txtExogenus = (TextView) currentView.findViewById(R.id.txtExogenus);

        // Uses the lists and lag restored in onCreate. Neither initForm nor the stored model is
        // applied again.
        if (savedInstanceState != null) {
            //ketika orientasi device berubah dari portrait ke landscape atau sebaliknya
            txtEndogenus.setText(Helper.getStringSelectedVariables(endogenus));
            txtExogenus.setText(Helper.getStringSelectedVariables(exogenus));
            txtLag.setText(String.valueOf(lag));
        } else {
            // Builds full variable lists from the data source first. When a saved model is
            // reopened, its stored lists and lag replace them.
            initForm();
            if (model != null) {
                timeSeriesParams = model.getParams();
                endogenus = timeSeriesParams.getEndogenus();
                txtEndogenus.setText(Helper.getStringSelectedVariables(endogenus));
                exogenus = timeSeriesParams.getExogenus();
                txtExogenus.setText(Helper.getStringSelectedVariables(exogenus));
                txtLag.setText(String.valueOf(timeSeriesParams.getLag()));
            }
        }

        //layout custom untuk pemilihan variable endogenous
        llEndogenus = new IRLayoutMultiVariable(endogenus, txtEndogenus, getString(R.string.endogenous_variable), R.id.llEndogenus, currentView, getActivity());
        // Each endogenous choice rebuilds the exogenous layout. It is built from exogenus with
        // endogenus removed.
        llEndogenus.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> selectedVariables) {
                //setelah memilih endogenous yang dilakukan adalah mengupdate daftar isian pada exogenous
                //list ini akan menghilangkan variable exogenous dengan variable-variable yang dipilih sebagai endogenous
                llExogenus = new IRLayoutMultiVariable(Helper.removeVariables(exogenus, endogenus), txtExogenus, getString(R.string.exogenous_variable), R.id.llExogenus, currentView, getActivity());
            }
        });

        //layout custom untuk pemilihan variable exogenous
        llExogenus = new IRLayoutMultiVariable(Helper.removeVariables(exogenus, endogenus), txtExogenus, getString(R.string.exogenous_variable), R.id.llExogenus, currentView, getActivity());

        //ketika tombol run ditekan maka akan dipanggil method execute
        FloatingActionButton fab = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation happens inside the background task, so a bad input still shows the
                // loading dialog briefly.
                execute();
            }
        });

        return currentView;
    }

    /**
     * Marks the run as failed. onPostExecute reads this flag and then resets it.
     */
    public void setMessage(String message) {
        isException = true;
        this.message = message;
    }

    private void execute() {
        //pemanggilan class untuk jalur komputasi
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {

                    //pada proses ini di dapatkan panggil input dari eleman UI
                    lag = Helper.stringToInt(txtLag.getText().toString());

                    timeSeriesParams = new TimeSeriesParams();
                    timeSeriesParams.setEndogenus(llEndogenus.getVariables());
                    timeSeriesParams.setExogenus(llExogenus.getVariables());
                    timeSeriesParams.setDataSource(dataSource);
                    // The sample always covers every row, taken from the first series in
                    // dataSource. This needs at least one series. For example, with 40 rows,
                    // sampleFrom is 1, sampleTo is 40 and includedObservations is 40. Without a data
                    // source nothing can be selected, so the check below refuses the run.
                    timeSeriesParams.setSampleFrom(1);
                    int obs = dataSource != null ? dataSource.valueSet().get(0).length : 0;
                    timeSeriesParams.setSampleTo(obs);
                    timeSeriesParams.setIncludedObservations(obs);
                    timeSeriesParams.setLag(lag);

                    try {
                        // At least one endogenous variable and a lag of at least 1 are required.
                        // The parameters are already built, but the model is not created when this
                        // check fails.
                        if (Helper.selectedVariableCount(llEndogenus.getVariables()) == 0 || lag < 1) {
                            //jika belum memilih variable independent maka met-method selanjutnyna tidak akan dijalankan
                            //langsung lempar ke block catch{}
                            throw new Exception(getString(R.string.check_input_details));
                        } else {
                            //jika sudah memilih jumlah variable independent dan sudah diisi jumlah sampel minimum metode ini akan dipanggil
                            model = new ModelVAR(timeSeriesParams);

                            //dipanggil method output builder untuk mengubah output dari solver menjadi mekanisme output khusus iRegression
                            output = OutputBuilder.build(model, getActivity());


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The message is shown in onPostExecute. model and output then keep their
                        // values from the previous run.
                        setMessage(e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            // Catches failures when the task is started, as opposed to failures inside the task.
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

        // The flag is reset so that the next successful run is not reported as an error.
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;

        } else {

            //fragment baru dictampilkan untuk menampilkan hasil yang berisi variable output
            showOutput();

            //mengstandingbykan jika akan mengexport sebagai template maka modul lama akan di update
            if (modelId > 0) {
                // A positive modelId means a saved module was reopened. The new model takes over
                // its id and name, so an export updates that module instead of adding a new one.
                model.setId(modelId);
                model.setName(modelName);
            }
            // The type is set on every successful run, whether the model is new or reopened.
            model.setType(modelType);
        }

    }

    //Pemetaan variable untuk mengiterasi daftar variable
    private void initForm() {
        // Creates separate Variable objects for each name, so the endogenous and exogenous lists
        // can change independently. The order follows dataSource.keySet().
        endogenus = new ArrayList<>();
        exogenus = new ArrayList<>();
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
            // The host activity must implement OnFragmentAddedListener, because onDetach calls it
            // unconditionally.
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAddedFragmentListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the activity this form is gone and hides the soft keyboard.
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

    private void showOutput() {

        // Replaces the main content and adds it to the back stack under TAG_OUTPUT, so Back
        // returns to this form.
        OutputVARFragment frag = OutputVARFragment.newInstance(model, projectSheet, output);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_main, (OutputVARFragment) frag);
        transaction.addToBackStack(Constant.TAG_OUTPUT);
        transaction.commit();
    }
}
