/*
 * Builds and runs descriptive statistics for a project sheet. onCreate restores the sheet and,
 * when the given module id matches a stored module, keeps that ModelDescriptiveStatistics.
 * onCreateView fills the variable and group-by pickers from saved state, from that model, or from
 * the sheet's data series. The run button hands a CommandTask to InvokerTask, whose execute builds
 * DescriptiveParams from the pickers and makes a new model and its output. Failures go through
 * setMessage into isException and message, and onPostExecute either shows them or commits the
 * model and output to the sheet.
 */
package com.example.benny.ireg;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.benny.ireg.Class.CommandTask;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.DescriptiveParams;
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
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own CommandTask callback: onPreExecute shows the progress dialog, and onPostExecute
 * reports the outcome of the run and then hides it.
 */
public class ViewDescriptiveStatisticsFragment extends Fragment implements CommandTask.AsyncTaskCallback {
    /**
     * These argument keys are read only when the arguments carry no project sheet; newInstance
     * stores the sheet, model type and module id under other keys.
     */
    private static final String ARG_TIMESERIESID = "timeSeriesID";
    private static final String ARG_CROSSSECTIONID = "crossSectionID";
    private static final String ARG_DATATYPE = "dataType";
    private static final String ARG_DATASOURCE = "dataSource";

    private View currentView;
    private OnFragmentInteractionListener mListener;
    private OnFragmentAddedListener mAddedListener;
    private ProgressDialog loading;
    private TextView txtVariables, txtGroupby;

    /**
     * isException is set by setMessage during a run and cleared once onPostExecute has shown the
     * message.
     */
    private boolean isDataLoading = true, isException;

    private IRLayoutSingleString llGroupby;
    private IRLayoutMultiVariable llVariables;

    private IRFile projectSheet;
    private TemplateOutput templateOutput;

    private DescriptiveParams params;
    private ModelDescriptiveStatistics model;

    private Dictionary<String, double[]> dataSource;
    private DataType dataType;

    private String[] timeSeriesID;
    private String[] crossSectionID;

    private String message, modelType, modelName;
    /**
     * Index into R.array.groupby_desc_stat, compared with Constant.GROUPBY_TIMESERIES when a run
     * builds its groups.
     */
    private int groupBy;
    private BaseModel baseModel;
    /**
     * Stays 0 unless a stored module was found in onCreate; in that case onPostExecute copies it
     * and modelName onto the newly built model.
     */
    private long modelId;

    private ArrayList<Variable> variables;
    private List<String> variableNames;


    /**
     * The id is looked up among the restored sheet's modules in onCreate; when that yields no
     * module, the form starts from the sheet's variables.
     */
    public static ViewDescriptiveStatisticsFragment newInstance(IRFile projectSheet, String modelType, long id) {
        ViewDescriptiveStatisticsFragment fragment = new ViewDescriptiveStatisticsFragment();
        Bundle args = new Bundle();
        args.putSerializable("projectSheet", projectSheet);
        args.putString("modelType", modelType);
        args.putLong("baseModelId", id);
        fragment.setArguments(args);
        return fragment;
    }

    public ViewDescriptiveStatisticsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once here, then shown and dismissed for each run by the callbacks.
        loading = Loading.create(getActivity(), getString(R.string.calculating));

        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            modelType = getArguments().getString("modelType");
            long id = getArguments().getLong("baseModelId");

            if (projectSheet != null) {
                try {
                    // The passed sheet is replaced by the one FileCreator returns. A failure here
                    // is only printed, so fields not yet assigned stay null, and initForm then
                    // leaves the variable list empty.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    baseModel = Helper.getModuleById(id, projectSheet.getModules());
                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    crossSectionID = projectSheet.getCrossSectionID();
                    dataType = projectSheet.getDataType();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable(ARG_DATASOURCE);
                dataType = (DataType) getArguments().getSerializable(ARG_DATATYPE);
                timeSeriesID = (String[]) getArguments().getSerializable(ARG_TIMESERIESID);
                crossSectionID = (String[]) getArguments().getSerializable(ARG_CROSSSECTIONID);

            }
        }

        // These saved values take precedence over the stored model only because onCreateView reads
        // them instead of the model when state exists.
        if (savedInstanceState != null) {
            variables = (ArrayList<Variable>) savedInstanceState.getSerializable("variables");
            groupBy = savedInstanceState.getInt("groupby");
        }

        if (baseModel != null) {
            // The module found by id is cast to ModelDescriptiveStatistics, which throws
            // ClassCastException for any other type; baseModel is cleared once its id and name are
            // copied.
            model = (ModelDescriptiveStatistics) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();
            baseModel = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the pickers built in onCreateView, so it must not run before them; the saved
        // values are the current on-screen selection.
        outState.putSerializable("variables", llVariables.getVariables());
        outState.putInt("groupby", llGroupby.getSelectedIndex());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_descriptive_statistics, container, false);

        txtVariables = currentView.findViewById(R.id.txtVariables);
        txtGroupby = currentView.findViewById(R.id.txtGroupby);
        // Position in this list is the group-by index kept in groupBy and in the picker.
        List<String> groupByList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.groupby_desc_stat)));

        // After recreation the fields restored in onCreate drive the labels; otherwise initForm
        // lists the sheet's series, and a stored model, if any, replaces that list with its own
        // parameters.
        if (savedInstanceState != null) {
            txtVariables.setText(Helper.getStringSelectedVariables(variables));
            txtGroupby.setText(groupByList.get(groupBy));
        } else {
            initForm();
            if (model != null) {
                params = model.getParams();
                variables = params.getVariables();
                groupBy = params.getGroupBy();
                txtVariables.setText(Helper.getStringSelectedVariables(variables));
                txtGroupby.setText(groupByList.get(groupBy));

            }
        }

        // Each picker is built from the list chosen above and writes its summary into the TextView
        // it is given.
        llVariables = new IRLayoutMultiVariable(variables, txtVariables, getString(R.string.descriptive_statistics_of), R.id.llRegressors, currentView, getActivity());
        llGroupby = new IRLayoutSingleString(groupByList, txtGroupby, getString(R.string.group_by), R.id.llGroupby, currentView, getActivity());
        // The restored or stored index is pushed into the layout so that execute and the next save
        // read that choice.
        if (savedInstanceState != null || model != null) {
            txtGroupby.setText(groupByList.get(groupBy));
            llGroupby.setSelectedIndex(groupBy);
        }

        // The group-by row is looked up by the same id given to the picker and hidden unless the
        // data is panel data, which is also the only case where a run sets groups.
        LinearLayout llGroupby = currentView.findViewById(R.id.llGroupby);

        if (dataType != DataType.Panel) {
            llGroupby.setVisibility(View.GONE);
        }
        FloatingActionButton fab = currentView.findViewById(R.id.buttonRun);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDataLoading = false;
                execute();
            }
        });
        return currentView;
    }


    public void setMessage(String errorMessage) {
        this.isException = true;
        this.message = errorMessage;
    }


    /**
     * Validation and model building run inside the CommandTask body; each exception there is
     * routed to setMessage, so onPostExecute shows it instead of committing.
     */
    private void execute() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {


                    try {
                        // At least one selected variable is required, and this is checked before
                        // any parameter is built.
                        if (Helper.selectedVariableCount(llVariables.getVariables()) == 0) {
                            throw new Exception(getString(R.string.check_input_details));
                        }
                        int sampleTo;
                        params = new DescriptiveParams();
                        params.setDataSource(dataSource);
                        params.setGroupBy(llGroupby.getSelectedIndex());
                        params.setVariables(llVariables.getVariables());
                        // the sample covers every observation of the first series
                        params.setSampleFrom(1);
                        sampleTo = dataSource.valueSet().get(0).length;
                        params.setSampleTo(sampleTo);
                        // For a first series of 50 values the sample is 1..50, with 50
                        // observations included.
                        params.setIncludedObservations(sampleTo);

                        // Only panel data gets groups: time-series IDs when the time-series option
                        // is chosen, cross-section IDs for any other index.
                        if (dataType == DataType.Panel) {
                            if (llGroupby.getSelectedIndex() == Constant.GROUPBY_TIMESERIES) {
                                //group by time series
                                params.setGroup(timeSeriesID);
                            } else {
                                params.setGroup(crossSectionID);
                            }
                        }

                        // The new model replaces any stored one; onPostExecute later puts the
                        // stored id and name back on it.
                        model = new ModelDescriptiveStatistics(params);
                        templateOutput = model.getOutput(getActivity());
                    } catch (Exception ex) {


                        setMessage(ex.getMessage());
                        ex.printStackTrace();

                    }

                }
            });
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
        // isException is reset after the message is shown, so the next run starts clean.
        if (isException) {

            Tips.showMessage(getActivity(), "Error", message);
            isException = false;

        } else {
            // modelId is positive only when editing a stored module, so its id and name carry over
            // to the new model.
            if (modelId > 0) {
                model.setId(modelId);
                model.setName(modelName);
            }

            model.setType(modelType);
            // The sheet, the finished model and its output go to IROutput together with the
            // fragment manager.
            IROutput.commit(projectSheet, model, templateOutput, getFragmentManager());
        }
        // Dismissed in both branches, after the message is shown or the output is committed.
        loading.dismiss();
    }


    /**
     * Lists every data series except the constant and trend columns as a Variable; with no data
     * source both lists stay empty but non-null.
     */
    private void initForm() {
        variables = new ArrayList<>();
        variableNames = new ArrayList<>();
        if (dataSource == null) {
            return;
        }

        for (String key : dataSource.keySet()) {
            if (!key.equals(Constant.CONST_LABEL) && !key.equals(Constant.TREND_LABEL)) {
                variables.add(new Variable(key, dataSource.get(key)));
                variableNames.add(key);
            }

        }

    }


    private void chooseMenu(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

        }
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * The host activity must implement OnFragmentAddedListener; otherwise attaching fails with a
     * ClassCastException whose text names OnAddedFragmentListener.
     */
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

    /**
     * Tells the host through onAdded(false) that the fragment is gone, and asks the window to keep
     * the soft keyboard hidden.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
}
