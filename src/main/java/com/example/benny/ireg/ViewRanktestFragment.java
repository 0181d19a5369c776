/*
 * Builds the input form for a rank test model, validates what the user enters and hands a computed
 * ModelRanktest to IROutput for committing to the project sheet. onCreate loads the project sheet,
 * data and any stored model from the arguments. onCreateView fills the form from saved state, the
 * stored model or the data variables, and wires the devar chooser so that it narrows the decv
 * choices. Running, from the button or the menu, packs the form into TimeSeriesParams inside a
 * CommandTask, with this fragment as its callback; onPostExecute then shows an error or commits
 * the result.
 */
package com.example.benny.ireg;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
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
 * The host activity must implement OnFragmentAddedListener; onAttach enforces this.
 */
public class ViewRanktestFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    private OnFragmentInteractionListener mListener;
    private OnFragmentAddedListener mAddedListener;

    /**
     * Decv labels still offered for the current devar. Both the devar listener and the restore
     * step in onCreateView rebuild or filter this list.
     */
    private List<String> decvs = null;
    private ArrayList<Variable> endogenus;
    private ArrayList<Variable> exogenus;
    private TemplateOutput output;

    private String[] timeSeriesID;
    private Dictionary<String, double[]> dataSource;
    private int lag;
    /**
     * Holds either the stored model loaded for editing or the model produced by the last
     * successful run.
     */
    private ModelRanktest model;
    /**
     * Position of the chosen devar in the full devars string array.
     */
    private int devar;
    /**
     * Position in the filtered decvs list. Right after a stored model is loaded it briefly holds
     * the model's full decv type, until onCreateView maps it into the filtered list.
     */
    private int decv;

    private ProgressDialog loading;

    private EditText txtLag = null;
    private TextView txtEndogenus, txtExogenus, txtDevar, txtDecv;
    private IRLayoutMultiVariable llEndogenus, llExogenus;
    private IRLayoutSingleString llDevar, llDecv;
    /**
     * Set by setMessage when a run fails and read then cleared by onPostExecute.
     */
    private boolean isException;
    private String message;
    private DataType dataType;
    private TimeSeriesParams params;
    private View currentView;

    private BaseModel baseModel;
    private IRFile projectSheet;
    private String modelType;
    /**
     * Stays 0 unless a stored model was loaded, so a value above 0 means an existing model is
     * being replaced.
     */
    private long modelId;
    private String modelName;

    /**
     * Only the sheet, model type and base model id are put into the arguments. The dataSource,
     * dataType and timeSeriesID keys read in onCreate are never set here.
     */
    public static ViewRanktestFragment newInstance(IRFile projectSheet, String modelType, long baseModelId ) {
        ViewRanktestFragment fragment = new ViewRanktestFragment();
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
        // The dialog is created once here and then shown and dismissed around each run.
        loading = Loading.create(getActivity(), getString(R.string.calculating));

        long baseModelId = -1;
        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            baseModelId = getArguments().getLong("baseModelId");
            if (projectSheet != null)
                try {
                    // The serialized sheet is restored through FileCreator before use. If
                    // restoring or the lookup throws, the trace is printed and the data fields
                    // stay null.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    // Finds the module whose id matches baseModelId. A new model passes an id that
                    // matches no module, so baseModel stays null.
                    baseModel = Helper.getModuleById(baseModelId, projectSheet.getModules());

                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            else {
                // Without a project sheet, the data is taken directly from argument keys instead.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
                dataType = (DataType) getArguments().getSerializable("dataType");
                timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
            }
        }

        // Restores the user's selections. These override the stored model because onCreateView
        // only applies the model when there is no saved state.
        if (savedInstanceState != null) {
            endogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("endogenus");
            exogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("exogenus");
            devar = savedInstanceState.getInt("devar");
            decv = savedInstanceState.getInt("decv");
        }

        if (baseModel != null) {
            // The cast requires the found module to be a ModelRanktest. The id and name are copied
            // so that a rerun replaces the same entry on commit.
            model = (ModelRanktest) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();

            baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads from the layouts built in onCreateView, so this depends on that view having been
        // created.
        outState.putSerializable("endogenus", llEndogenus.getVariables());
        outState.putSerializable("exogenus", llExogenus.getVariables());
        // devar is saved as a position in the full list, while decv is saved as a position in the
        // filtered list currently shown.
        outState.putInt("devar", llDevar.getSelectedIndex());
        outState.putInt("decv", llDecv.getSelectedIndex());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_ranktest, container, false);

        txtLag = (EditText) currentView.findViewById(R.id.txtLag);
        txtEndogenus = (TextView) currentView.findViewById(R.id.txtEndogenus);
        txtExogenus = (TextView) currentView.findViewById(R.id.txtExogenus);
        txtDevar = (TextView) currentView.findViewById(R.id.txtDevar);
        txtDecv = (TextView) currentView.findViewById(R.id.txtDecv);

        // The full, unfiltered devar labels. Both devar and a stored decv type index into this
        // list.
        List<String> values = new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.devars)));

        if (savedInstanceState != null) {
            txtEndogenus.setText(Helper.getStringSelectedVariables(endogenus));
            txtExogenus.setText(Helper.getStringSelectedVariables(exogenus));
        } else {
            // initialize form with all data variables
            initForm();

            // A stored model's devar and decv are positions in the full values list, so their
            // labels are looked up there.
            if (model != null) {
                params = model.getParams();
                endogenus = params.getEndogenus();
                txtEndogenus.setText(Helper.getStringSelectedVariables(endogenus));
                exogenus = params.getExogenus();
                txtExogenus.setText(Helper.getStringSelectedVariables(exogenus));
                txtLag.setText(String.valueOf(params.getLag()));
                txtDevar.setText(values.get(params.getDevar()));
                txtDecv.setText(values.get(params.getDecv()));
                devar = params.getDevar();
                decv = params.getDecv();
            }
        }

        // The layouts take the variable lists built above, so these must be filled before this
        // point.
        llEndogenus = new IRLayoutMultiVariable(endogenus, txtEndogenus, getString(R.string.endogenous_variable), R.id.llEndogenus, currentView, getActivity());
        llExogenus = new IRLayoutMultiVariable(exogenus, txtExogenus, getString(R.string.exogenous_variable), R.id.llExogenus, currentView, getActivity());

        llDevar = new IRLayoutSingleString(values, txtDevar, getString(R.string.devar), R.id.llDevar, currentView, getActivity());
        llDecv = new IRLayoutSingleString(values, txtDecv, getString(R.string.decv), R.id.llDecv, currentView, getActivity());

        // Only the index overload does anything; the chosen label is ignored.
        final OnOKListener decvListener = new OnOKListener() {
            @Override
            public void onChoose(String item) {

            }

            @Override
            public void onChoose(int index) {
                decv = index;
            }
        };
        llDecv.setOnChooseListener(decvListener);

        decvs = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.devars)));
        llDevar.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(String item) {

            }

            @Override
            public void onChoose(int index) {
                // Starts again from the full list each time, so earlier filtering is not carried
                // over to a new devar choice.
                decvs = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.devars)));

                // limit the decv choices to those allowed by the chosen devar
                if (llDevar.getSelectedIndex() == Constant.DEVAR_TYPE_NONE)
                    decvs.remove(Constant.DEVAR_TYPE_CONSTANT_TREND);
                else if (llDevar.getSelectedIndex() == Constant.DEVAR_TYPE_CONSTANT)
                    decvs.remove(Constant.DEVAR_TYPE_NONE);
                else {
                    decvs.remove(Constant.DEVAR_TYPE_CONSTANT);
                    decvs.remove(Constant.DEVAR_TYPE_NONE);
                }


                // The decv chooser is rebuilt over the filtered list, which replaces the layout
                // and listener created earlier.
                llDecv = new IRLayoutSingleString(decvs, txtDecv, getString(R.string.decv), R.id.llDecv, currentView, getActivity());
                llDecv.setOnChooseListener(new OnOKListener() {
                    @Override
                    public void onChoose(String item) {

                    }

                    @Override
                    public void onChoose(int index) {
                        decv = index;
                    }
                });
                // Keeps the current decv label if the new list still offers it. indexOf returns -1
                // when it is gone, and max turns that into the first entry.
                decv = Math.max(0, decvs.indexOf(txtDecv.getText().toString()));
                txtDecv.setText(decvs.get(decv));
                llDecv.setSelectedIndex(decv);
            }
        });

        // On restore, decv is an index into the filtered list; a stored model's full decv type is
        // mapped into it. The same filtering is applied again so that the index resolves to the
        // same entry, and it must match the filter in the devar listener.
        if (savedInstanceState != null || model != null) {
            if (devar == Constant.DEVAR_TYPE_NONE)
                decvs.remove(Constant.DEVAR_TYPE_CONSTANT_TREND);
            else if (devar == Constant.DEVAR_TYPE_CONSTANT)
                decvs.remove(Constant.DEVAR_TYPE_NONE);
            else {
                decvs.remove(Constant.DEVAR_TYPE_CONSTANT);
                decvs.remove(Constant.DEVAR_TYPE_NONE);
            }

            // Only a stored model's decv needs mapping. Its label is found in the full list, then
            // located in the filtered list, falling back to 0. A saved-state decv is already a
            // filtered index.
            if (savedInstanceState == null)
                decv = Math.max(0, decvs.indexOf(values.get(decv)));

            txtDevar.setText(values.get(devar));
            txtDecv.setText(decvs.get(decv));

            llDevar.setSelectedIndex(devar);
            // Built over the filtered list so that the restored index selects the same label shown
            // in txtDecv.
            llDecv = new IRLayoutSingleString(decvs, txtDecv, getString(R.string.decv), R.id.llDecv, currentView, getActivity());
            llDecv.setOnChooseListener(decvListener);
            llDecv.setSelectedIndex(decv);
        }

        setHasOptionsMenu(true);

        final TextView lblLagLength = (TextView) currentView.findViewById(R.id.lblLagLength);
        // This makes the lag label focusable.
        lblLagLength.setFocusable(true);

        FloatingActionButton runButton = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);

        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            throw new ClassCastException(context.toString() + " must implement OnAddedFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the fragment is gone and hides the soft keyboard.
        mAddedListener.onAdded(false);

        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_run) {
            execute();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records a failure for onPostExecute to show. The run code calls this instead of throwing.
     */
    public void setMessage(String message) {
        isException = true;
        this.message = message;
    }

    private void execute() {
        try {
            // This fragment is passed as the callback, so onPreExecute and onPostExecute here
            // bracket the run.
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        // Lag comes from the text field, while the variable and devar choices come
                        // from the layouts, not the saved fields.
                        lag = Helper.stringToInt(txtLag.getText().toString());

                        params = new TimeSeriesParams();
                        params.setEndogenus(llEndogenus.getVariables());
                        params.setExogenus(llExogenus.getVariables());
                        params.setDevar(llDevar.getSelectedIndex());
                        // map the index in the filtered decv list back to the full decv type
                        int decvType = decv;
                        // Turns the filtered-list index back into the full decv type. Under the
                        // constant devar the filtered index is moved up by one. Under constant and
                        // trend the type is fixed to CONSTANT_TREND whatever index was chosen.
                        if (llDevar.getSelectedIndex() == Constant.DEVAR_TYPE_CONSTANT) {
                            decvType++;
                        }
                        if (llDevar.getSelectedIndex() == Constant.DEVAR_TYPE_CONSTANT_TREND) {
                            decvType = Constant.DEVAR_TYPE_CONSTANT_TREND;
                        }
                        params.setDecv(decvType);
                        params.setLag(lag);
                        params.setTimeSeriesID(timeSeriesID);
                        params.setDataSource(dataSource);
                        params.setSampleFrom(1);
                        // Sample length is taken from the first data series and covers all
                        // observations from 1 to length.
                        ArrayList<double[]> values = dataSource.valueSet();
                        int length = values.get(0).length;
                        params.setSampleTo(length);
                        params.setIncludedObservations(length);

                        int v1, v2;
                        v1 = Helper.selectedVariableCount(llEndogenus.getVariables());
                        v2 = Helper.selectedVariableCount(llExogenus.getVariables());
                        // Checks run in order, so the first failing rule decides the message
                        // shown.
                        if (v1 == 0 || lag < 1) {
                            throw new Exception("Please check your input details.");
                        }

                        // Integer division. For example, with 100 observations and 3 endogenous
                        // variables, maxLag = 100 / 4 = 25, so a lag of 26 is rejected.
                        int maxLag = (int) (length / (v1 + 1));

                        if (lag > maxLag) {
                            throw new Exception("Too many lag.");
                        }
                        if (v1 < 2) {
                            throw new Exception("You must select two or more endogenous variables.");
                        }
                        if (v1 > 12) {
                            throw new Exception("Too many endogenous variables.");
                        }
                        if (v2 > 8) {
                            throw new Exception("Too many exogenous variables.");
                        }

                        // critical value tables, one column per number of exogenous variables
                        FileCreator crL = new FileCreator(getActivity().getAssets().open("lamtab.txt"));
                        // Both arrays are sized by the lamtab row count, so tratab needs at least
                        // that many rows. Each row needs a column v2, meaning up to 9 columns
                        // because v2 can be 0 to 8.
                        FileCreator crT = new FileCreator(getActivity().getAssets().open("tratab.txt"));
                        List<String[]> dataL = crL.readTxt();
                        List<String[]> dataT = crT.readTxt();
                        double[] lam = new double[dataL.size()];
                        double[] tra = new double[dataL.size()];
                        for (int i = 0; i < dataL.size(); i++) {
                            lam[i] = Double.parseDouble(dataL.get(i)[v2]);
                            tra[i] = Double.parseDouble(dataT.get(i)[v2]);
                        }

                        // Only a run that reaches this point replaces model and output. A failure
                        // leaves the earlier values in place.
                        model = new ModelRanktest(params, lam, tra);
                        output = OutputBuilder.build(model, getActivity());
                    } catch (Exception e) {
                        setMessage(e.getMessage());
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            // Catches failures in starting the task itself. Errors inside the task are caught in
            // its own body.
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
        // Shows the error and resets the flag so the next run starts clean; nothing is committed
        // in this case.
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            // Reuses the stored model's id and name so the commit replaces that model instead of
            // adding a new one.
            if (modelId > 0) {
                model.setId(modelId);
                model.setName(modelName);
            }
            model.setType(modelType);
            IROutput.commit(projectSheet, model, output, getFragmentManager());
        }
    }

    private void initForm() {
        // initialize default variables
        endogenus = new ArrayList<Variable>();
        exogenus = new ArrayList<Variable>();
        if (dataSource == null) {
            return;
        }
        // Every data column is offered as exogenous. The constant and trend columns are left out
        // of the endogenous list.
        for (String key : dataSource.keySet()) {
            if (!key.equals(Constant.CONST_LABEL) && !key.equals(Constant.TREND_LABEL)) {
                endogenus.add(new Variable(key, dataSource.get(key)));
            }
            exogenus.add(new Variable(key, dataSource.get(key)));
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
