/*
 * Shows the output table of an estimated VAR model and runs follow-up diagnostics on it from the
 * options menu. Each diagnostic action gathers its inputs through a dialog or a child fragment. It
 * then hands InvokerTask a CommandTask whose execute body computes a result from the model and
 * replaces templateOutput through OutputBuilder. The fragment is that task's callback:
 * onPreExecute shows the progress dialog, and onPostExecute hides it and then either shows the
 * stored error or redraws currentView from templateOutput. Failures are not rethrown but recorded
 * through setMessage in isException and message. Impulse and FEVD settings return through
 * onActivityResult.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.benny.ireg.Class.CommandTask;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRDisplay;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.IRLayoutIntegerInput;
import com.example.benny.ireg.Class.IRLayoutSingleString;
import com.example.benny.ireg.Class.IROutput;
import com.example.benny.ireg.Class.InputHelper;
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

public class OutputVARFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    private OnFragmentInteractionListener mListener;
    /**
     * Estimated model that every diagnostic reads from; it is taken from the fragment arguments
     * only.
     */
    private ModelVAR model;
    /**
     * Project file that the save actions write the estimation or spool into.
     */
    private IRFile projectSheet;
    private View zoomLayout;
    /**
     * Unwrapped table layout that IROutput.initForm fills, kept so onPostExecute can redraw it
     * after each task.
     */
    private View currentView;
    /**
     * Set by setMessage and cleared by onPostExecute after the error is shown, so one failure is
     * reported once.
     */
    private boolean isException;
    private String message;
    private ArrayList<String> choleskyOrdering;
    private TemplateOutput templateOutput;
    /**
     * Last maximum lag entered in the lag-length dialog.
     */
    private int lag;
    private TextView txtDependantVariable;
    private int optionSelected;
    /**
     * Progress dialog shared by every task run; it is created in onCreate before anything that can
     * fail.
     */
    ProgressDialog loading;
    private final String TAG_RECYCLER = "RecycleViewFragment";

    public OutputVARFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the three objects as Serializable arguments under the keys "model", "projectSheet" and
     * "output", which onCreate reads back.
     */
    public static OutputVARFragment newInstance(ModelVAR m, IRFile sheet, TemplateOutput output) {
        OutputVARFragment fragment = new OutputVARFragment();
        Bundle args = new Bundle();
        args.putSerializable("model", m);
        args.putSerializable("projectSheet", sheet);
        args.putSerializable("output", output);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the try block, so onPreExecute and onPostExecute still have a dialog even
        // if reading the arguments throws.
        loading = Loading.create(getActivity(), "Calculating...");
        try {
            this.hideKeyboard(getActivity());
            if (getArguments() != null) {
                model = (ModelVAR) getArguments().getSerializable("model");
                projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
                templateOutput = (TemplateOutput)getArguments().getSerializable("output");
            }
            // Only the output is restored from saved state, which overrides the argument output so
            // the last computed result survives recreation; the model still comes from the
            // arguments.
            if (savedInstanceState != null) {
                this.templateOutput = (TemplateOutput)savedInstanceState.getSerializable("output");
            }
        } catch (Exception ex) {
            // The failure is only recorded here and is shown when the next task's onPostExecute
            // runs.
            setMessage(ex.getMessage());
        }
    }

    @Override
    public void onPreExecute() {
        loading.show();
    }

    @Override
    public void onPostExecute() {
        // The dialog is dismissed first in both outcomes; on error the flag is reset so the next
        // run is not reported as failed, and the view is left as it was.
        loading.dismiss();
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            // Renders whatever templateOutput the task's execute body stored into the view
            // inflated in onCreateView.
            IROutput.initForm(templateOutput, currentView, getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_var, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Records the chosen item id before dispatching.
        optionSelected = item.getItemId();
        switch (item.getItemId()) {
            case R.id.action_portmanteau:
                showTestPortmanPopup();
                return true;
            case R.id.action_non_normality_test:
                runNonNormalitytest();
                return true;
            case R.id.action_correlogram :
                showTestCorrelogramPopup();
                return true;
            case R.id.action_lag_length_test:
                showLagLengthTestPopup();
                return true;
            case R.id.action_impulse:
                showImpulsePopup();
                return true;
            case R.id.action_fevd:
                showFevdPopup();
                return true;
            case R.id.action_cov_and_cross_correl_matrix :
                runTestCovariance();
                return true;
            case R.id.action_get_residual:
                runTestShowResidual();
                return true;
            case R.id.action_save:
                saveItems();
                return true;
            case R.id.action_share:
                try {
                    // The share intent is built from the output currently on screen; if building
                    // it throws, the message is shown as a toast and the item still counts as
                    // handled.
                    startActivity(ShareContent.Share(getActivity(), this.templateOutput));
                    return true;
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    return true;
                }
            case R.id.action_vargranger :
                runTestVarGranger();
                return true;
            case R.id.action_stability_test:
                runTestStabilityTest();
                return true;
            default:
                // Items not in this menu fall through to the base Fragment handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called from task bodies and from onCreate; instead of throwing, it marks the run as failed
     * for onPostExecute.
     */
    public void setMessage(String message) {
        this.isException = true;
        this.message = message;
    }

    /**
     * Offers two actions whose list order defines the index passed to onChoose: 0 saves or updates
     * the estimation from the model, and any other index saves the current templateOutput as a
     * spool.
     */
    private void saveItems() {
        List<String> selection = new ArrayList<>();
        selection.add(this.getString(R.string.save_estimation));
        selection.add(this.getString(R.string.save_spool));
        IRLayoutSingleString singleString = new IRLayoutSingleString(selection, this.getString(R.string.select_action), getActivity());
        singleString.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int n) {
                if (n == 0) {
                    FileCreator.saveOrUpdateEstimation(getActivity(), projectSheet, model);
                } else {
                    FileCreator.saveSpool(getActivity(), projectSheet, templateOutput);
                }
            }

            @Override
            public void onChoose(String value) {

            }
        });
        singleString.show();
    }

    /**
     * Asks for a maximum lag and starts the lag-length test. Blank input starts nothing; for
     * example " 4 " is trimmed to 4, stored in lag and passed on.
     */
    private void showLagLengthTestPopup() {
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        final View view = layoutInflater.inflate(R.layout.form_lagss, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(this.getString(R.string.maximum_lag));
        builder.setView(view);
        final EditText lag = (EditText) view.findViewById(R.id.input_number);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!TextUtils.isEmpty(lag.getText().toString().trim())) {
                    try {
                        // Integer.valueOf throws for text such as "abc" or for values beyond int
                        // range; the catch only prints it, so no test runs and no error is shown.
                        OutputVARFragment.this.lag = Integer.valueOf(lag.getText().toString().trim());
                        runTestLagLengthTest(OutputVARFragment.this.lag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The dialog closes whether or not the input was usable.
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * The same max value goes both to the test and to OutputBuilder.build.
     */
    private void runTestLagLengthTest(final int max) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        ModelLagLengthTest test = new ModelLagLengthTest(model.getParams(), max);
                        templateOutput = OutputBuilder.build(test, model.getParams(), max, getActivity());
                    } catch (Exception e) {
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

    /**
     * Runs the stability test on the model parameters and shows its table.
     */
    private void runTestStabilityTest() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        ModelStabilityTest test = new ModelStabilityTest(model.getParams());
                        templateOutput = OutputBuilder.build(test, model.getParams(), getActivity());
                    } catch (Exception e) {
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

    /**
     * Builds the Granger output from the test's values rather than the test object itself.
     */
    private void runTestVarGranger() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        ModelVariableSelectionTest test = new ModelVariableSelectionTest(model.getParams());
                        templateOutput = OutputBuilder.build(test.getValues(), model.getParams(), getActivity());
                    } catch (Exception e) {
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

    private void runTestShowResidual() {
        // Adds the model residuals as a variable to the parameters' data source directly, without
        // a task or progress dialog; templateOutput and the table stay unchanged.
        InputHelper.addVariable(model.getParams().getDataSource(), this.model.getResid(), getActivity());
    }

    /**
     * Shows the model's covariance matrix output; no input is asked for.
     */
    private void runTestCovariance() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        templateOutput = OutputBuilder.build(model.getCovarianceMatrix(), model.getParams(), getActivity());
                    } catch (Exception e) {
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

    /**
     * Asks for the number of lags and passes the chosen integer to the correlogram run; the string
     * callback is left empty.
     */
    private void showTestCorrelogramPopup() {
        IRLayoutIntegerInput lags = new IRLayoutIntegerInput(getString(R.string.lags_included), getActivity());
        lags.show();
        lags.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int integer) {
                runTestCorrelogram(integer);
            }

            @Override
            public void onChoose(String value) {

            }
        });
    }

    private void runTestCorrelogram(final int lags) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        // The lag count is captured as a final parameter so the task body can use
                        // it.
                        templateOutput = OutputBuilder.build(model.getCorrelogram(lags), model.getParams(), getActivity());
                    } catch (Exception e) {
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

    /**
     * Same integer prompt as the correlogram, but the result feeds the portmanteau test.
     */
    private void showTestPortmanPopup() {
        IRLayoutIntegerInput test = new IRLayoutIntegerInput(getString(R.string.lags_included), getActivity());
        test.show();
        test.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int integer) {
                runTestPortmanteau(integer);
            }

            @Override
            public void onChoose(String value) {

            }
        });
    }

    private void runTestPortmanteau(final int lags) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        templateOutput = OutputBuilder.build(model.getPortmanteu(lags), model.getParams(), getActivity());
                    } catch (Exception e) {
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

    /**
     * Runs the model's non-normality test with no user input.
     */
    private void runNonNormalitytest() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        templateOutput = OutputBuilder.build(model.getNortest(), model.getParams(), getActivity());
                    } catch (Exception e) {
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

    /**
     * Replaces this fragment in content_main with the impulse settings screen. Because it is on
     * the back stack, Back returns here, and the target request code routes its result to
     * onActivityResult. The endogenous variables are passed under "variables" for the user to
     * choose and order.
     */
    private void showImpulsePopup() {
        ViewImpulseFragment fragment = new ViewImpulseFragment();
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragment.setTargetFragment(this, Constant.REQUEST_IMPULSE);
        Bundle b = new Bundle();
        b.putSerializable("variables", Helper.selectedVariables(this.model.getParams().getEndogenus()));
        fragment.setArguments(b);
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra keys read here must match those the settings fragments put in the result
        // intent. A missing extra makes the unboxing cast throw, which is caught and shown as an
        // error.
        if (resultCode == Activity.RESULT_OK) {
            // Fetch data passed from fragment
            try {
                if (requestCode == Constant.REQUEST_IMPULSE) {
                    runImpulsetest(
                            (Integer) data.getSerializableExtra("typeOfShocks"),
                            (ArrayList<Variable>) data.getSerializableExtra("variables"),
                            (Integer) data.getSerializableExtra("numOfPeriods"),
                            (Boolean) data.getSerializableExtra("accShocks"));
                } else if (requestCode == Constant.REQUEST_FEVD) {
                    runFEVD((ArrayList<Variable>) data.getSerializableExtra("variables"),
                                (Integer) data.getSerializableExtra("numOfPeriods"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Tips.showMessage(getActivity(), "Error", ex.getMessage());
            }
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel, the settings fragment's errorMessage extra is shown.
            String error = data.getStringExtra("errorMessage");
            Tips.showMessage(getActivity(), "Error", error);
        }
    }

    /**
     * Maps the user's chosen variable order onto positions in the model's endogenous list and runs
     * the impulse response with the chosen shock type, horizon and accumulation flag.
     */
    private void runImpulsetest(final int typeOfShocks,
                                final ArrayList<Variable> variables,
                                final int numOfPeriods,
                                final boolean accShocks) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        String title;
                        ArrayList<String> order = Helper.getSelectedVariables(variables);
                        // Picks the title by shock code: unit, one standard deviation, or Cholesky
                        // adjusted; any other code falls to the unadjusted Cholesky title with the
                        // chosen order appended.
                        if(typeOfShocks == Constant.SHOCK_UNIT) {
                            title = getString(R.string.unit_shock);
                        } else if (typeOfShocks == Constant.SHOCK_SD) {
                            title = getString(R.string.one_sd);
                        } else if (typeOfShocks == Constant.SHOCK_CHOLESKY_ADJUSTED) {
                            title = getString(R.string.cholesky_adjusted) + " order : " + Helper.arrayToString(order);
                        } else {
                            title = getString(R.string.cholesky_unadjusted) + " order : " + Helper.arrayToString(order);
                        }
                        // Sized by the number of chosen variables, not by the number of endogenous
                        // variables.
                        int[] orders = new int[variables.size()];
                        ArrayList<String> selected = Helper.getSelectedVariables(model.getParams().getEndogenus());
                        for (int i = 0; i < orders.length; i++) {
                            // For example, with selected endogenous [x, y, z] and chosen order [z,
                            // x], orders becomes [2, 0]; a name missing from the selected list
                            // gives -1.
                            orders[i] =  selected.indexOf(order.get(i));
                        }
                        templateOutput = OutputBuilder.build(model.varImpulse(typeOfShocks, numOfPeriods, accShocks, orders, order), model.getParams(), getActivity());
                    } catch (Exception e) {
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

    private void showFevdPopup() {
        ViewFevdFragment fragment = new ViewFevdFragment();
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragment.setTargetFragment(this, Constant.REQUEST_FEVD);
        Bundle b = new Bundle();
        b.putSerializable("variables", Helper.selectedVariables(this.model.getParams().getEndogenus()));
        fragment.setArguments(b);
        fragmentTransaction.replace(R.id.content_main, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Runs the variance decomposition over numOfPeriods using the same order-to-index mapping as
     * the impulse run.
     */
    private void runFEVD(final ArrayList<Variable> variables, final int numOfPeriods) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        ArrayList<String> order = Helper.getSelectedVariables(variables);
                        String title = getString(R.string.fevd);
                        int[] orders = new int[variables.size()];
                        ArrayList<String> selected = Helper.getSelectedVariables(model.getParams().getEndogenus());
                        for (int i = 0; i < orders.length; i++) {
                            // Each entry is the position of the i-th chosen name among the model's
                            // selected endogenous variables, or -1 if it is absent.
                            orders[i] =  selected.indexOf(order.get(i));
                        }
                        templateOutput = OutputBuilder.build(model.varFevd(numOfPeriods, orders, order), model.getParams(), getActivity());
                    } catch (Exception e) {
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

    /**
     * The context must be an Activity, because the focused view is read through a cast.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = ((Activity)context).getCurrentFocus();
        //If no view currently has focus, there is no keyboard to hide
        if (view == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both the model and the output are written, but onCreate reads back only "output".
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("model", this.model);
        savedInstanceState.putSerializable("output", this.templateOutput);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The table view is inflated without attaching it, because the zoom wrapper built below
        // becomes the returned root.
        currentView = inflater.inflate(R.layout.table_output, container, false);
        // Needed so that onCreateOptionsMenu is called and the diagnostics menu appears.
        setHasOptionsMenu(true);
        // Draws the output received in the arguments, or restored from saved state, before the
        // view is returned.
        IROutput.initForm(templateOutput, currentView, getActivity());
        zoomLayout = IRDisplay.zoomView(currentView, container, inflater, getActivity());
        return zoomLayout;
    }

    /**
     * Forwards the URI to the listener only when one is set.
     */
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
        // Clears the listener so nothing is sent to a host that is gone.
        mListener = null;
    }

    /**
     * Host callback that receives the URIs passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
