/*
 * Shows a Johansen model's output table and runs follow-up tests from the options menu. The
 * arguments supply the ModelJohansen, the project sheet and the first TemplateOutput. Most tests
 * run inside a CommandTask handed to InvokerTask: the task body replaces templateOutput,
 * onPreExecute shows the loading dialog, and onPostExecute either shows the error recorded by
 * setMessage or redraws the table with IROutput.initForm. Impulse response and FEVD first open a
 * selection fragment with this fragment as its target, and the choices come back through
 * onActivityResult. Share and save act on whatever model and templateOutput are current.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.example.benny.ireg.Class.CommandTask;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.InputHelper;
import com.example.benny.ireg.Class.IRDisplay;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.IRLayoutIntegerInput;
import com.example.benny.ireg.Class.IRLayoutSingleString;
import com.example.benny.ireg.Class.IROutput;
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnOKListener;
import com.example.benny.ireg.Class.OutputBuilder;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.List;

public class OutputJohansenFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    private static final String ARG_PARAM1 = "model";
    private static final String ARG_PARAM2 = "projectSheet";
    private static final String ARG_PARAM3 = "output";
	/**
	 * message and isException are set together by setMessage, often from a task body, and are read
	 * and cleared in onPostExecute.
	 */
	private String message;
	private boolean isException;
    private OnFragmentInteractionListener mListener;



    /**
     * The table currently on screen; every test run overwrites it, so save-spool and share use the
     * latest test result rather than the first output.
     */
    private TemplateOutput templateOutput;
    private ModelJohansen model;


    /**
     * Inflated once in onCreateView and then reused, so later redraws write into the same view.
     */
    private View currentView;
	private View zoomLayout;
	private IRFile projectSheet;
    /**
     * Created in onCreate; the CommandTask callbacks depend on it already existing.
     */
    ProgressDialog loading;
    public OutputJohansenFragment() {
	}
	public static OutputJohansenFragment newInstance(ModelJohansen model, IRFile projectSheet, TemplateOutput output) {
		OutputJohansenFragment fragment = new OutputJohansenFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM1,model);
		args.putSerializable(ARG_PARAM2,projectSheet);
		args.putSerializable(ARG_PARAM3,output);

		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before the try, so the dialog exists even if reading the arguments fails.
		loading = Loading.create(getActivity(),
				getString(R.string.calculating));

		try {
			hideKeyboard(getActivity());



			if (getArguments() != null) {
            model = (ModelJohansen) getArguments().getSerializable(ARG_PARAM1);
			projectSheet=(IRFile) getArguments().getSerializable(ARG_PARAM2);
			templateOutput=(TemplateOutput)getArguments().getSerializable(ARG_PARAM3);

			}
			// The saved table takes precedence over the argument, so a test result on screen
			// before recreation survives it; the model is read only from the arguments.
			if (savedInstanceState != null) {
				templateOutput=(TemplateOutput) savedInstanceState.getSerializable(ARG_PARAM3);
			}
		}catch (Exception ex) {
			// This only records the error; it is shown at the next onPostExecute.
			setMessage(ex.getMessage());

		}
	}
    @Override
    public void onPreExecute() {
        loading.show();
    }

    @Override
    public void onPostExecute() {
        loading.dismiss();
        // The flag is cleared after the message is shown, so the next successful run redraws the
        // table.
        if(isException){
			Tips.showMessage(getActivity(),"Error",message);
			isException=false;
		}
        else{
			// Redraws the existing view from the templateOutput that the task body just assigned.
			IROutput.initForm(templateOutput, currentView, getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        inflater.inflate(R.menu.menu_var, menu);

		// Hides three items of the inflated menu; the remaining items are dispatched in
		// onOptionsItemSelected.
		menu.findItem(R.id.action_vargranger).setVisible(false);
		menu.findItem(R.id.action_lag_length_test).setVisible(false);
		menu.findItem(R.id.action_stability_test).setVisible(false);



    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
			case R.id.action_correlogram:
				showTestCorrelogramPopup();
				return true;
			case R.id.action_portmanteau:
				showTestPortmanPopup();
				return true;
			case R.id.action_non_normality_test:
				runNonNormalitytest();
				return true;
			case R.id.action_cov_and_cross_correl_matrix:
				runTestCovariance();
				return true;
			case R.id.action_fevd:
				showFevdPopup();
				return true;
			case R.id.action_get_residual:
				runTestShowResidual();
				return true;
			case R.id.action_impulse:
				showImpulsePopup();

				return true;

			case R.id.action_save:
				saveItems();
				return true;
			case R.id.action_share:
				// If building or starting the share intent throws, a toast appears and control
				// falls through to the superclass.
				try {
					Intent shareIntent = ShareContent.Share(getActivity(), templateOutput);

					startActivity(shareIntent);
					return true;
				} catch (Exception ex) {
					Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();

				}


		}
		return super.onOptionsItemSelected(item);

	}


	private void runTestShowResidual(){
		// Flattens the model's residual matrix to one dimension and adds it as a variable in the
		// data source; this runs directly, not through a CommandTask.
		InputHelper.addVariable(model.getParams().getDataSource(), Helper.get1DArray(model.getEhat()), getActivity());
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putSerializable(ARG_PARAM1,model);

		// The model is stored here, but onCreate reads only templateOutput back from the saved
		// state.
		savedInstanceState.putSerializable(ARG_PARAM3,templateOutput);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {




		// Inflating only when currentView is null means returning from the back stack reuses the
		// same view and the same zoomLayout.
		if(currentView==null) {
			currentView = inflater.inflate(R.layout.table_output, container, false);
			setHasOptionsMenu(true);
			// First draw of the table; later draws happen in onPostExecute.
			IROutput.initForm(templateOutput, currentView, getActivity());
			// The returned wrapper, not currentView, is what the fragment shows.
			zoomLayout= IRDisplay.zoomView(currentView, container,inflater,getActivity());
		}


		return zoomLayout;
	}

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
	private void saveItems() {
		List<String> options = new ArrayList<String>();
		options.add(getString(R.string.save_estimation));
		options.add(getString(R.string.save_spool));

		IRLayoutSingleString layout = new IRLayoutSingleString(options, getString(R.string.select_action), getActivity());

		layout.setOnChooseListener(new OnOKListener() {
			@Override
			public void onChoose(String value) {

			}

			@Override
			public void onChoose(int option) {
				// The index follows the order of the options list: 0 saves the estimation, any
				// other choice saves the spool of the current table.
				if (option == 0) {
					FileCreator.saveOrUpdateEstimation(getActivity(), projectSheet, model);
				} else {

					FileCreator.saveSpool(getActivity(), projectSheet, templateOutput);
				}
			}
		});
		layout.show();
	}
	public void setMessage(String val){
		this.isException=true;
		this.message=val;

	}

	private void showLagLengthTestPopup(){
		final EditText input;

		View mView = LayoutInflater.from(getActivity()).inflate(R.layout.form_lagss, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());


		alertDialogBuilder.setTitle(getString(R.string.maximum_lag));
		alertDialogBuilder.setView(mView);

		input = (EditText) mView.findViewById(R.id.input_number);


		alertDialogBuilder.setCancelable(true);

		alertDialogBuilder
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String value=input.getText().toString().trim();
								TextUtils.isEmpty(value);
								dialog.dismiss();
							}
						});
		alertDialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	private void runTestVarGranger(){
        try {
			InvokerTask.execute(new CommandTask(OutputJohansenFragment.this) {
				@Override
				public void execute() {

				}
			});

        }catch (Exception ex){
            setMessage(ex.getMessage());
			ex.printStackTrace();
        }
    }


    private void runTestCovariance(){
        try {
            InvokerTask.execute(new CommandTask(OutputJohansenFragment.this) {
                @Override
                public void execute() {
					try {
						// onPostExecute draws the table from this assignment, so the task body
						// must set templateOutput or record an error.
						templateOutput= OutputBuilder.build(model.getCovarianceMatrix(),
                                model.getParams(),getActivity());

					}catch (Exception ex) {
                        // The inner catch records a calculation error so onPostExecute shows it
                        // instead of redrawing; the outer catch covers failure to start the task.
                        setMessage(ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            });

        }catch (Exception ex){
            setMessage(ex.getMessage());
			ex.printStackTrace();
        }
    }
	private void showTestCorrelogramPopup(){
		final IRLayoutIntegerInput lags=new IRLayoutIntegerInput(getString(R.string.lags_included),getActivity());
		// The listener is attached after show; the entered value arrives later through
		// onChoose(int).
		lags.show();
		lags.setOnChooseListener(new OnOKListener() {
			@Override
			public void onChoose(String value) {

			}

			@Override
			public void onChoose(int option) {
				// The entered integer is used as the number of lags for the correlogram.
				runTestCorrelogram(option);
			}
		});
	}
    private void runTestCorrelogram(final int lag){
        try {
            InvokerTask.execute(new CommandTask(OutputJohansenFragment.this) {
                @Override
                public void execute() {
                    try {
                        templateOutput= OutputBuilder.build(model.getCorrelogram( lag),
                                model.getParams(),getActivity());

                    }catch (Exception ex) {
                        setMessage(ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            });

        }catch (Exception ex){
            setMessage(ex.getMessage());
			ex.printStackTrace();
        }
    }


	private void showTestPortmanPopup(){
		final IRLayoutIntegerInput lags=new IRLayoutIntegerInput(getString(R.string.lags_included),getActivity());
		lags.show();
		lags.setOnChooseListener(new OnOKListener() {
			@Override
			public void onChoose(String value) {

			}

			@Override
			public void onChoose(int option) {
				// The entered integer is used as the number of lags for the portmanteau test.
				runTestPortmanteau(option);
			}
		});
	}

    private void runTestPortmanteau(final int lag){
        try {
            InvokerTask.execute(new CommandTask(OutputJohansenFragment.this) {
                @Override
                public void execute() {
                    try {
                        templateOutput= OutputBuilder.build(model.getPortmanteu( lag),
                                model.getParams(),getActivity());

                    }catch (Exception ex) {
                        setMessage(ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            });

        }catch (Exception ex){
            setMessage(ex.getMessage());
			ex.printStackTrace();

        }
    }

    private void runNonNormalitytest(){
        try {
            InvokerTask.execute(new CommandTask(OutputJohansenFragment.this) {
                @Override
                public void execute() {
                    try {
                        templateOutput= OutputBuilder.build(model.getNortest(),
                                model.getParams(),getActivity());

                    }catch (Exception ex) {
                        setMessage(ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            });

        }catch (Exception ex){
            setMessage(ex.getMessage());
			ex.printStackTrace();
        }
    }

	private void showImpulsePopup() {
		// Replaces the main content with the selection fragment and adds a back-stack entry, so
		// Back returns to this output; the target and REQUEST_IMPULSE send the selection back to
		// onActivityResult.
		ViewImpulseFragment viewImpulseFragment=ViewImpulseFragment.newInstance(Helper.selectedVariables(model.getParams().getEndogenus()),true);
		FragmentManager fragmentManager =getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		fragmentTransaction.addToBackStack(viewImpulseFragment.getClass().getName());
		viewImpulseFragment.setTargetFragment(OutputJohansenFragment.this, Constant.REQUEST_IMPULSE);
		fragmentTransaction.replace(R.id.content_main, viewImpulseFragment);
		fragmentTransaction.commit();
	}
	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			try {

				if (requestCode == Constant.REQUEST_IMPULSE) {

					// Unboxing throws if an extra is missing; the catch below shows that as an
					// error dialog instead of running the test.
					final int shockType = (Integer) intent.getSerializableExtra("typeOfShocks");
					final ArrayList<Variable> responses = (ArrayList<Variable>) intent.getSerializableExtra("variables");
					final int nSims = (Integer) intent.getSerializableExtra("numOfPeriods");
					runImpulsetest(shockType,responses,nSims);

				}else if (requestCode == Constant.REQUEST_FEVD) {
					final ArrayList<Variable> selectedVars = (ArrayList<Variable>) intent.getSerializableExtra("variables");
					final int nSims2 = (Integer) intent.getSerializableExtra("numOfPeriods");
					runFEVD(selectedVars,nSims2);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Tips.showMessage(getActivity(),"Error",ex.getMessage());

			}
		}
		// A cancelled result is treated as an error whose text comes from the intent's
		// errorMessage extra.
		if (resultCode == Activity.RESULT_CANCELED) {

			String errorMessage=intent.getStringExtra("errorMessage");
			Tips.showMessage(getActivity(),"Error",errorMessage);
		}
	}
	private void runImpulsetest(final int shocktype, final ArrayList<Variable> orderVariables, final int nsim){
		try {
			InvokerTask.execute(new CommandTask(OutputJohansenFragment.this) {
				@Override
				public void execute() {
					try {

						// Names of the variables in the order the user chose, which is also the
						// order passed to getImpulse.
						ArrayList<String> variables = Helper.getSelectedVariables(orderVariables);

						// position of each ordered variable among the model's endogenous variables
						int[] endogenus=new int[orderVariables.size()];
						ArrayList<String> selVars=   Helper.getSelectedVariables(model.getParams().getEndogenus());
						// Maps each chosen name to its index among the model's endogenous
						// variables: with endogenous y1, y2, y3 and chosen order y3, y1 the array
						// is {2, 0}; a name not found gives -1.
						for(int i = 0; i< endogenus.length; i++){
							int idx=selVars.indexOf(variables.get(i));
							endogenus[i] =idx;
						}
						templateOutput= OutputBuilder.build(model.getImpulse(shocktype,nsim,endogenus,variables),
								model.getParams(),getActivity());

					}catch (Exception ex) {
						setMessage(ex.getMessage());
						ex.printStackTrace();
					}
				}
			});

		}catch (Exception ex){
			setMessage(ex.getMessage());
			ex.printStackTrace();
		}
	}


	private void showFevdPopup(){
		ViewFevdFragment viewFevdFragment=new ViewFevdFragment();
		FragmentManager fragmentManager =getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		fragmentTransaction.addToBackStack(viewFevdFragment.getClass().getName());
		viewFevdFragment.setTargetFragment(OutputJohansenFragment.this, Constant.REQUEST_FEVD);
		Bundle bundle = new Bundle();
		// The endogenous variables go in through the argument bundle here, whereas the impulse
		// screen receives them through newInstance.
		bundle.putSerializable("variables",Helper.selectedVariables(model.getParams().getEndogenus()));
		viewFevdFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.content_main, viewFevdFragment);
		fragmentTransaction.commit();
	}


	private void runFEVD(final ArrayList<Variable> orderVariables, final int nsim){
		try {
			InvokerTask.execute(new CommandTask(OutputJohansenFragment.this) {
				@Override
				public void execute() {
					try {


						ArrayList<String> variables = Helper.getSelectedVariables(orderVariables);

						// position of each ordered variable among the model's endogenous variables
						int[] endogenuses=new int[orderVariables.size()];
						ArrayList<String> selVars=Helper.getSelectedVariables(model.getParams().getEndogenus());
						// Same name-to-index mapping as in runImpulsetest, for example chosen y2,
						// y1 out of y1, y2 gives {1, 0}.
						for(int i = 0; i< endogenuses.length; i++){
							int idx=selVars.indexOf(variables.get(i));
							endogenuses[i] =idx;
						}

						// As with the other tests, onPostExecute redraws from the templateOutput
						// assigned here.
						templateOutput= OutputBuilder.build(model.getFevd(nsim,endogenuses,variables),
								model.getParams(),getActivity());

					}catch (Exception ex) {
						setMessage(ex.getMessage());
						ex.printStackTrace();
					}

				}
			});

		}catch (Exception ex){
			setMessage(ex.getMessage());
			ex.printStackTrace();
		}
	}
	private void hideKeyboard(Context context){
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		View v = ((Activity) context).getCurrentFocus();

		// With no focused view there is no window token to hide the keyboard from.
		if(v == null)
			return;

		inputManager.hideSoftInputFromWindow(v.getWindowToken(),
				0);
	}
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
