/*
 * Collects the inputs for a two-step time-series model (selected endogenous and exogenous
 * variables, a lag, a devar choice and a list of long-run equations), validates them, and builds a
 * ModelTwoStep together with its TemplateOutput. onCreate restores the project sheet, any saved
 * selections and, when editing, the existing module. onCreateView builds the selector layouts and
 * fills them. The run button or the menu item calls execute, whose CommandTask reports through
 * onPreExecute and onPostExecute. Errors travel from execute to onPostExecute through the shared
 * isException and message fields. Long-run equations are edited in ViewLongrunEquationFragment and
 * come back through onActivityResult, because this fragment is set as its target.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.LongrunEquation;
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
import java.util.Locale;

public class ViewTwoStepFragment extends Fragment implements CommandTask.AsyncTaskCallback{
	private EditText txtLag = null;
	private TextView txtEndogenus;
	private TextView txtExogenus;
	private TextView txtDevar;
	private TextView txtLongrun;
	
	private ProgressDialog loading;

	private Dictionary<String, double[]> dataSource;
	private TimeSeriesParams params;
	private ModelTwoStep model;
	private BaseModel baseModel;
	private TemplateOutput output;
	
	private DataType dataType;
	private OnFragmentAddedListener mAddedListener;
	private OnFragmentInteractionListener mListener;
	private boolean isException;
	private String message;
	private View currentView;
	private long modelId;
	private String modelName;
	private String modelType;
	private IRFile projectSheet;
	private int lag = 1;
	private ArrayList<Variable> endogenus;
	private ArrayList<Variable> exogenus;
	private List<String> devars;
	private IRLayoutSingleString llDevar;
	private IRLayoutMultiVariable llEndogenus;
	private IRLayoutMultiVariable llExogenus;
	private LinearLayout llLongrun;
	private int devar;
	private int nvec;
	private ArrayList<LongrunEquation> longrunEquationList;
	private String[] timeSeriesID;

	public ViewTwoStepFragment() {
		// Required empty public constructor
	}

	/**
	 * Packs the sheet, model type and module id into the arguments bundle, so they survive
	 * fragment recreation; onCreate later uses baseModelId to look up an existing module in the
	 * sheet.
	 */
	public static ViewTwoStepFragment newInstance(IRFile projectSheet, String modelType, long baseModelId) {
		ViewTwoStepFragment fragment = new ViewTwoStepFragment();
		Bundle args = new Bundle();
		
		args.putSerializable("projectSheet", projectSheet);
		args.putString("modelType", modelType);
		args.putLong("baseModelId", baseModelId);
		fragment.setArguments(args);
		return (fragment);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading = Loading.create(getActivity(), getString(R.string.calculating));
		
		if (getArguments() != null) {			
			projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
			modelType = getArguments().getString("modelType");
			long baseModelId = getArguments().getLong("baseModelId");
						
			if (projectSheet != null) {
				try {
					// The deserialized sheet is replaced by the restored one before its modules
					// and variables are read; any failure is only printed, leaving baseModel,
					// dataSource and the other fields null.
					projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
					baseModel = Helper.getModuleById(baseModelId, projectSheet.getModules());					
					dataSource = projectSheet.getVariables();
					timeSeriesID = projectSheet.getTimeSeriesID();
					dataType = projectSheet.getDataType();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
				dataType = (DataType) getArguments().getSerializable("dataType");
				timeSeriesID = (String[]) getArguments().getSerializable("timeSeriesID");
			}
		}
		
		// Selections saved by onSaveInstanceState are read back here; onCreateView loads model
		// parameters only when savedInstanceState is null, so these saved values are not
		// overwritten.
		if (savedInstanceState != null) {
			endogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("endogenus");
			exogenus = (ArrayList<Variable>) savedInstanceState.getSerializable("exogenus");
            devar = savedInstanceState.getInt("devar");
            longrunEquationList = (ArrayList<LongrunEquation>) savedInstanceState.getSerializable("longrunEquations");
		}
		
		// An existing module is cast to ModelTwoStep, so a module of another type fails here; its
		// id and name are kept so onPostExecute can copy them onto the newly built model.
		if (baseModel != null) {
			model = (ModelTwoStep) baseModel;
			modelId = baseModel.getId();
			modelName = baseModel.getName();
			baseModel = null;
		}
	}

	/**
	 * Reads the current selections from the layout wrappers, which exist only after onCreateView
	 * has run.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("endogenus", llEndogenus.getVariables());
		outState.putSerializable("exogenus", llExogenus.getVariables());
		outState.putInt("devar", llDevar.getSelectedIndex());
        outState.putSerializable("longrunEquations", longrunEquationList);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.fragment_two_step, container, false);

		txtLag = (EditText) currentView.findViewById(R.id.txtLag);
		txtEndogenus = (TextView) currentView.findViewById(R.id.txtEndogenus);
		txtExogenus = (TextView) currentView.findViewById(R.id.txtExogenus);
		txtDevar = (TextView) currentView.findViewById(R.id.txtDevar);
		txtLongrun = (TextView) currentView.findViewById(R.id.txtLongrunEquations);
		
		// The devar selector and txtDevar both index this list with the integer devar, which
		// starts at 0.
		devars = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.devars)));		
		
		// initForm must run before initView, which reads the endogenus and exogenus lists.
		initForm();

		// Model parameters are loaded only on a fresh creation while editing a model, and only
		// before the selector layouts exist; on a later view rebuild llEndogenus is already set,
		// so the loaded parameters are not applied again.
		if (savedInstanceState == null && model != null && llEndogenus == null) {					
			params = model.getParams();
			endogenus = Helper.setSelectedVariables(endogenus, params.getEndogenus());
			exogenus = Helper.setSelectedVariables(exogenus, params.getExogenus());		
			lag = params.getLag();
			devar = params.getDevar();
			longrunEquationList = params.getLongrunEquations();
			initView();
		} else {
			initView();
		}

		// The layouts wrap the lists prepared above; execute and onSaveInstanceState read
		// selections back from these wrappers, not from the list fields.
		llEndogenus = new IRLayoutMultiVariable(endogenus, txtEndogenus, 
				getString(R.string.endogenous_variable), R.id.llEndogenus, currentView, getActivity());
		
		llExogenus = new IRLayoutMultiVariable(exogenus, txtExogenus, 
				getString(R.string.exogenous_variable), R.id.llExogenus, currentView, getActivity());

		llLongrun = (LinearLayout) currentView.findViewById(R.id.llLongrun);
		llLongrun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupLongrun();
			}
		});

		llDevar = new IRLayoutSingleString(devars, txtDevar,
				getString(R.string.devar), R.id.llDevar, currentView, getActivity());
		// Only the index callback is used; it keeps devar in step with the chosen entry.
		llDevar.setOnChooseListener(new OnOKListener() {
			@Override
			public void onChoose(int output) {
				devar = output;
			}
			@Override
			public void onChoose(String output) {

			}
		});
		
		setHasOptionsMenu(true); 

		TextView lblLagLength = (TextView) currentView.findViewById(R.id.lblLagLength);
		lblLagLength.setFocusable(true);

		FloatingActionButton buttonRun = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
		buttonRun.setOnClickListener(new View.OnClickListener() {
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
		switch (item.getItemId()) {
		case R.id.action_run:
			execute();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setMessage(String msg) {
		this.isException = true;
		this.message = msg;
	}
	
	/**
	 * Validation order inside the task: the lag must be at least 1 and some endogenous variable
	 * selected; the lag may not exceed rows / (selected + 1); at least two endogenous variables
	 * are needed; the number of long-run equations must be from 1 to selected - 1. For example,
	 * with 100 rows and 3 selected variables the largest lag is 100 / 4 = 25, and nvec must be 1
	 * or 2.
	 */
	private void execute() {
		try {
			InvokerTask.execute(new CommandTask(this) {
				@Override
				public void execute() {
					try {			
						lag = Helper.stringToInt(txtLag.getText().toString());
						nvec = (longrunEquationList != null) ? longrunEquationList.size() : 0;
						
						params = new TimeSeriesParams();
						params.setEndogenus(llEndogenus.getVariables());
						params.setExogenus(llExogenus.getVariables());
						params.setDevar(llDevar.getSelectedIndex());
						params.setLag(lag);
						params.setNvec(nvec);
						params.setTimeSeriesID(timeSeriesID);
						params.setDataSource(dataSource); 
						params.setSampleFrom(1);
						// The row count comes from the first series in dataSource, so it holds
						// every series to that length; an empty or null dataSource throws here,
						// and the exception is caught below and shown as an error.
						int numberOfRows = dataSource.valueSet().get(0).length;
						params.setSampleTo(numberOfRows); 
						params.setVarType(Constant.VARTYPE_TWOSTEP);
						params.setIncludedObservations(numberOfRows);
						params.setLongrunEquations(longrunEquationList);

						int selectedEndogenousVar = Helper.selectedVariableCount(llEndogenus
								.getVariables());

						// Checking lag < 1 first means a zero or negative lag never reaches the
						// lag limit test.
						if (selectedEndogenousVar == 0 || lag < 1)
							throw new Exception("Please check your input details.");
						else {
							int maxLagRule = numberOfRows / (selectedEndogenousVar + 1);							
							if (lag > maxLagRule) 
								throw new Exception("Too many lag.");
						}
						
						if (selectedEndogenousVar < 2) {
							throw new Exception("You must select two or more endogenous variables.");
						}						
						
						if (nvec <= 0 || nvec >= selectedEndogenousVar) {
							throw new Exception(getString(R.string.error_nvec));
						}

						model = new ModelTwoStep(params);
						output = OutputBuilder.build(model, getActivity());
					} catch (Exception e) {
						// Any validation or build failure is recorded with setMessage, so
						// onPostExecute shows it instead of opening the output.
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
			showOutput();
			
			if (modelId > 0) {
				model.setId(modelId);
				model.setName(modelName);
			}
			
			model.setType(modelType);  
		}
	}

	/**
	 * Adding the transaction to the back stack lets Back return to this input form.
	 */
	private void showOutput() {
		OutputTwoStepFragment fragment = OutputTwoStepFragment.newInstance(model, projectSheet, output);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_main, fragment);
		fragmentTransaction.addToBackStack(Constant.TAG_OUTPUT);
		fragmentTransaction.commit();	
	}

	private void initView() {
				
		txtEndogenus.setText(Helper.getStringSelectedVariables(endogenus));
		txtExogenus.setText(Helper.getStringSelectedVariables(exogenus));
		txtLag.setText(String.valueOf(lag));
		txtDevar.setText(devars.get(devar));
		
		setTxtLongrun();
	}
	
	private void initForm() {
		// Lists are built only when nothing was restored from saved state. Every key becomes an
		// exogenous candidate, but the constant and trend labels are left out of the endogenous
		// list because the if statement guards only the first add.
		if (endogenus == null) {
			endogenus = new ArrayList<Variable>();
			exogenus = new ArrayList<Variable>();
			if (dataSource != null)
			for (String key : dataSource.keySet()) {
				if (!key.equals(Constant.CONST_LABEL) && !key.equals(Constant.TREND_LABEL))
					endogenus.add(new Variable(key, dataSource.get(key)));
				exogenus.add(new Variable(key, dataSource.get(key)));	
			}
		}
	}
	
	/**
	 * Shows a count with singular or plural wording, e.g. a list of 1 gives "1" followed by
	 * R.string.equation and a list of 3 gives "3" followed by R.string.equations; a null or empty
	 * list leaves the text unchanged.
	 */
	private void setTxtLongrun() {
		if (longrunEquationList != null && longrunEquationList.size() > 0) {
			String equation = getString((longrunEquationList.size() == 1)? R.string.equation : R.string.equations);
			txtLongrun.setText (String.format(Locale.US, "%d %s", longrunEquationList.size(), equation));
		}
	}

	/**
	 * ViewLongrunEquationFragment reports here with Constant.REQUEST_LONGRUN because
	 * showPopupLongrun sets this fragment as its target. On RESULT_OK the returned list replaces
	 * the current one; on RESULT_CANCELED the "errorMessage" extra is read from data and shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == Constant.REQUEST_LONGRUN) {
					longrunEquationList = (ArrayList<LongrunEquation>) 
							data.getSerializableExtra("longrunEquations");
					setTxtLongrun();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				Tips.showMessage(getActivity(), "Error", e.getMessage());
			}			
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			String msg = data.getStringExtra("errorMessage");
			Tips.showMessage(getActivity(), "Error", msg);
		}
	}

	/**
	 * The popup needs at least one selected endogenous variable; it receives only the selected
	 * variables and the current equation list, so previously entered equations can be edited.
	 */
	private void showPopupLongrun() {
		if (Helper.selectedVariableCount(llEndogenus.getVariables()) == 0) {
			Tips.showMessage(getActivity(), "Error", getString(R.string.check_input_details));
		} else {
			ViewLongrunEquationFragment fragment = ViewLongrunEquationFragment
					.newInstance(Helper.selectedVariables(llEndogenus.getVariables()), longrunEquationList);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.addToBackStack(Constant.TAG_INPUT_POPUP);
			fragment.setTargetFragment(this, Constant.REQUEST_LONGRUN);
			fragmentTransaction.replace(R.id.content_main, fragment);
			fragmentTransaction.commit();
		}		
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	/**
	 * The host activity must implement OnFragmentAddedListener; onDetach calls it, so attaching to
	 * any other host fails at once with a ClassCastException.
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

	/**
	 * Tells the host this fragment is no longer added, and hides the soft keyboard left open by
	 * the lag field.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mAddedListener.onAdded(false);
		mListener = null;
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
