/*
 * Shows a two-step model's output table and runs follow-up diagnostics chosen from the options
 * menu. The model, project sheet and current output come in as arguments; onCreateView inflates
 * the table once and renders templateOutput through IROutput.initForm inside a zoomable wrapper.
 * Each diagnostic gathers its input (an integer dialog, or a child fragment that answers through
 * onActivityResult) and then runs a CommandTask via InvokerTask whose execute replaces
 * templateOutput. The fragment is the task callback: onPreExecute shows the progress dialog, and
 * onPostExecute either reports an error or re-renders. Errors travel through the shared
 * isException and message fields, set by setMessage and cleared in onPostExecute.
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

/**
 * Implements CommandTask.AsyncTaskCallback, so each CommandTask constructed with this fragment
 * reports its start and end to onPreExecute and onPostExecute.
 */
public class OutputTwoStepFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    private ModelTwoStep model;
    /**
     * Read only from the arguments, never from saved state, because onSaveInstanceState does not
     * store it; the save actions pass it to FileCreator.
     */
    private IRFile projectSheet;
    private OnFragmentInteractionListener mListener;
    /**
     * Holds the output currently on screen; each diagnostic task overwrites it, and
     * onSaveInstanceState keeps the latest one.
     */
    private TemplateOutput templateOutput;
    /**
     * Cached across view recreation so that onCreateView inflates and renders the table only the
     * first time.
     */
    private View currentView;
    private View zoomLayout;
    /**
     * Paired with message: setMessage raises the flag, and onPostExecute shows the message and
     * lowers it again.
     */
    private boolean isException;
    private String message;
    /**
     * Progress dialog created in onCreate and shown and dismissed only by the task callbacks.
     */
    ProgressDialog loading;

    public OutputTwoStepFragment() {
        // Required empty public constructor
    }

    /**
     * The keys "model", "projectSheet" and "output" must match the ones onCreate reads back.
     */
    public static OutputTwoStepFragment newInstance(ModelTwoStep t,IRFile p,TemplateOutput tpl) {
        OutputTwoStepFragment fragment = new OutputTwoStepFragment();
        Bundle args = new Bundle();
        args.putSerializable("model", t);
        args.putSerializable("projectSheet", p);
        args.putSerializable("output", tpl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the try block, so the dialog exists even when reading the arguments
        // throws.
        loading=Loading.create(getActivity(),getString(R.string.calculating));
        try {
            hideKeyboard(getActivity());
            if (getArguments() != null) {
                model = (ModelTwoStep) getArguments().getSerializable("model");
                projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
                templateOutput = (TemplateOutput) getArguments().getSerializable("output");
            }
            // Saved state takes precedence over the arguments for the model and output, so a
            // diagnostic result shown before recreation is restored instead of the original table.
            if (savedInstanceState != null) {
                model = (ModelTwoStep) savedInstanceState.getSerializable("model");
                templateOutput = (TemplateOutput) savedInstanceState.getSerializable("output");
            }
        } catch (Exception ex) {
            // A setup failure is only recorded here; the user sees it at the next onPostExecute.
            setMessage(ex.getMessage());
        }
    }

    @Override
    public void onPreExecute() {
        loading.show();
    }

    @Override
    public void onPostExecute() {
        // Dismissed before branching, so the dialog closes on both success and failure.
        loading.dismiss();
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            // Lowered so that the next successful task renders instead of repeating this error.
            isException = false;
        } else {
            // Re-renders into the same cached view. On failure templateOutput was never
            // reassigned, so the previous table stays on screen.
            IROutput.initForm(templateOutput, currentView, getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared menu_var menu is reused; the Granger, lag length and stability items are
        // hidden and have no case in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_var, menu);
        MenuItem menuVarGranger = menu.findItem(R.id.action_vargranger);
        MenuItem menuLagLengthSS = menu.findItem(R.id.action_lag_length_test);
        MenuItem menuStabilityTest = menu.findItem(R.id.action_stability_test);
        menuVarGranger.setVisible(false);
        menuLagLengthSS.setVisible(false);
        menuStabilityTest.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share:
                try {
                    // Returns true only when the share intent starts; on an exception a toast
                    // appears and the break falls through to the superclass.
                    startActivity(ShareContent.Share(getActivity(),templateOutput));

                    return true;
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_correlogram:
                showTestCorrelogramPopup();
                return true;
            case R.id.action_non_normality_test:
                runNonNormalitytest();
                return true;
            case R.id.action_portmanteau:
                showTestPortmanPopup();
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
        }
        // Ids with no case here, and a failed share, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys that onCreate reads from savedInstanceState.
        outState.putSerializable("model", model);
        outState.putSerializable("output", templateOutput);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Replacing this fragment with the impulse or FEVD screen on the back stack destroys its
        // view but keeps the instance. Going back calls onCreateView again, and the cached view
        // and zoom wrapper are returned without inflating again.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.table_output, container, false);
            IROutput.initForm(templateOutput, currentView, getActivity());
            zoomLayout = IRDisplay.zoomView(currentView, container, inflater, getActivity());
        }
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
        return zoomLayout;
    }

    /**
     * Forwards the uri only when a listener is set; onDetach clears the listener.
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
        mListener = null;
    }

    /**
     * Offers two save actions in a single-choice list; the list index selects the action.
     */
    private void saveItems() {
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.save_estimation));
        items.add(getString(R.string.save_spool));
        IRLayoutSingleString layoutSingleString = new IRLayoutSingleString(items, getString(R.string.select_action), getActivity());
        layoutSingleString.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int chooseIndex) {
                // Index 0 matches the first item added (save estimation); any other index saves
                // the spool with the current output.
                if (chooseIndex == 0)
                    FileCreator.saveOrUpdateEstimation(getActivity(), projectSheet, model);
                else
                    FileCreator.saveSpool(getActivity(), projectSheet, templateOutput);
            }

            @Override
            public void onChoose(String chooseItem) {

            }
        });
        layoutSingleString.show();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Called from task bodies and onCreate; it only records the error, and display waits for
     * onPostExecute.
     */
    public void setMessage(String message) {
        isException = true;
        this.message = message;
    }

    //region vargranger


    private void runTestVarGranger() {
        try {

            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                }
            });
        } catch (Exception ex) {
            setMessage(ex.getMessage());
            ex.printStackTrace();
        }
    }

    //endregion

    //region lag length SS
    private void showLagLengthTestPopup() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.form_lagss, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.maximum_lag));
        dialog.setView(view);
        final EditText numberInput = (EditText) view.findViewById(R.id.input_number);

        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TextUtils.isEmpty(numberInput.getText().toString().trim());
                        dialog.dismiss();
                    }
                }
        );

        dialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertdialg = dialog.create();
        alertdialg.show();
    }

    //endregion

    //region residual

    private void runTestShowResidual() {
        // Flattens the model's residual matrix into a one-dimensional array and adds it as a new
        // variable to the data source. It runs directly, not through a task, so no progress dialog
        // appears and the table is not re-rendered.
        InputHelper.addVariable(model.getParams().getDataSource(), Helper.get1DArray(model.getEhat()), getActivity());
    }

    //endregion

    //region covariance
    private void runTestCovariance() {
        try {
            // Runs as a CommandTask so that the progress dialog and the re-render in onPostExecute
            // frame the computation.
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        // templateOutput is assigned only after build returns, so a failure leaves
                        // the old output intact and routes the error to onPostExecute.
                        templateOutput = OutputBuilder.build(model.getCovarianceMatrix(), model.getParams(), getActivity());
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

    //endregion

    //region correlogram
    private void showTestCorrelogramPopup() {
        // The dialog is shown before the listener is attached; the integer passed to onChoose(int)
        // is used as the number of lags.
        IRLayoutIntegerInput layout = new IRLayoutIntegerInput(getString(R.string.lags_included), getActivity());
        layout.show();
        layout.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int chooseIndex) {
                runTestCorrelogram(chooseIndex);
            }

            @Override
            public void onChoose(String chooseItem) {

            }
        });

    }

    /**
     * lags is final so the anonymous task can capture it.
     */
    private void runTestCorrelogram(final int lags) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        // Builds the correlogram for the chosen lag count and replaces the
                        // displayed output.
                        templateOutput = OutputBuilder.build(model.getCorrelogram(lags), model.getParams(), getActivity());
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


    //endregion

    //region test portmanteau
    private void showTestPortmanPopup() {
        // Same integer dialog as the correlogram; the value becomes the lag count for the
        // portmanteau test.
        IRLayoutIntegerInput layout = new IRLayoutIntegerInput(getString(R.string.lags_included), getActivity());
        layout.show();
        layout.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int chooseIndex) {
                runTestPortmanteau(chooseIndex);
            }

            @Override
            public void onChoose(String chooseItem) {

            }
        });
    }

    private void runTestPortmanteau(final int lags) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        // Builds the portmanteau result for the captured lag count and replaces
                        // the displayed output.
                        templateOutput = OutputBuilder.build(model.getPortmanteu(lags), model.getParams(), getActivity());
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
    //endregion

    //region nortest

    private void runNonNormalitytest() {
        try {


            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        // Takes no user input; it builds directly from the model's non-normality
                        // result.
                        templateOutput = OutputBuilder.build(model.getNortest(), model.getParams(), getActivity());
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

    //endregion

    //region impulse
    private void showImpulsePopup() {

        // The impulse screen receives the endogenous variables selected in the model parameters as
        // its choices.
        ViewImpulseFragment viewFrament = ViewImpulseFragment.newInstance(Helper.selectedVariables(model.getParams().getEndogenus()), true);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        // Push this transaction to the back stack; the result comes back through onActivityResult.
        fragmentTransaction.addToBackStack(viewFrament.getClass().getName());
        // The target fragment and REQUEST_IMPULSE make the child's answer arrive in this
        // fragment's onActivityResult.
        viewFrament.setTargetFragment(OutputTwoStepFragment.this, Constant.REQUEST_IMPULSE);

        // Replacing the content area while the transaction is on the back stack means Back returns
        // to this fragment, which reuses its cached view.
        fragmentTransaction.replace(R.id.content_main, viewFrament);
        fragmentTransaction.commit();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra keys must match what the impulse and FEVD screens put in the result intent.
        // The request code picks the branch: impulse reads the shock type, variables and periods,
        // and FEVD reads only the variables and periods.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == Constant.REQUEST_IMPULSE) {
                    // Unboxing a missing extra throws; the catch below shows that as an error
                    // dialog instead of crashing.
                    int typeOfShocks = (Integer) data.getSerializableExtra("typeOfShocks");
                    ArrayList<Variable> variables = (ArrayList<Variable>) data.getSerializableExtra("variables");
                    int numOfPeriods = (Integer) data.getSerializableExtra("numOfPeriods");
                    runImpulsetest(typeOfShocks, variables, numOfPeriods);
                } else if (requestCode == Constant.REQUEST_FEVD) {
                    ArrayList<Variable> variables = (ArrayList<Variable>) data.getSerializableExtra("variables");
                    int numOfPeriods = (Integer) data.getSerializableExtra("numOfPeriods");
                    runFEVD(variables, numOfPeriods);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Tips.showMessage(getActivity(), "Error", ex.getMessage());
            }

        }
        if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel, the child screen is expected to return an "errorMessage" extra, which is
            // shown as an error.
            String result = data.getStringExtra("errorMessage");
            Tips.showMessage(getActivity(), "Error", result);

        }
    }

    /**
     * Parameters are final so the anonymous task can capture them.
     */
    private void runImpulsetest(final int typeOfShocks, final ArrayList<Variable> variables, final int numOfPeriods) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        ArrayList<String> variablesString = Helper.getSelectedVariables(variables);
                        // Holds, for each chosen variable in order, its position in the endogenous
                        // list; the model receives the positions together with the names.
                        int[] arrVariable = new int[variables.size()];
                        ArrayList<String> endogenusVar = Helper.getSelectedVariables(model.getParams().getEndogenus());
                        // Map each chosen variable to its position among the endogenous variables
                        for (int i = 0; i < arrVariable.length; i++) {
                            // indexOf matches by name. For example, endogenous [gdp, inf, rate]
                            // and chosen [rate, gdp] give arrVariable [2, 0]; a name missing from
                            // the endogenous list would give -1.
                            int index = endogenusVar.indexOf(variablesString.get(i));
                            arrVariable[i] = index;
                        }
                        // The shock type and period count from the impulse screen pass through to
                        // the model unchanged.
                        templateOutput = OutputBuilder.build(model.getImpulse(typeOfShocks, numOfPeriods, arrVariable, variablesString), model.getParams(), getActivity());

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

    //endregion

    //region fevd
    private void showFevdPopup() {
        // Unlike the impulse screen, this one is created with its constructor, and the variable
        // choices are passed through a hand-built arguments bundle.
        ViewFevdFragment viewFrament = new ViewFevdFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // Push this transaction to the back stack; the result comes back through onActivityResult.
        fragmentTransaction.addToBackStack(viewFrament.getClass().getName());
        // REQUEST_FEVD routes the child's answer to the FEVD branch of onActivityResult.
        viewFrament.setTargetFragment(OutputTwoStepFragment.this, Constant.REQUEST_FEVD);
        Bundle args = new Bundle();
        // The FEVD screen reads the choices under the "variables" key.
        args.putSerializable("variables", Helper.selectedVariables(model.getParams().getEndogenus()));
        viewFrament.setArguments(args);
        fragmentTransaction.replace(R.id.content_main, viewFrament);
        fragmentTransaction.commit();

    }

    private void runFEVD(final ArrayList<Variable> variables, final int numOfPeriods) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        ArrayList<String> variablesString = Helper.getSelectedVariables(variables);
                        // Same name-to-position mapping as the impulse test. With endogenous [a,
                        // b, c] and chosen [c], the result is [2].
                        int[] arrVariable = new int[variables.size()];
                        ArrayList<String> endogenusVar = Helper.getSelectedVariables(model.getParams().getEndogenus());
                        // Map each chosen variable to its position among the endogenous variables
                        for (int i = 0; i < arrVariable.length; i++) {
                            int index = endogenusVar.indexOf(variablesString.get(i));
                            arrVariable[i] = index;
                        }

                        // Unlike the impulse call, no shock type is passed, only periods,
                        // positions and names.
                        templateOutput = OutputBuilder.build(model.getFevd(numOfPeriods, arrVariable, variablesString), model.getParams(), getActivity());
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

    //endregion

    private void hideKeyboard(Context mainContext) {
        // The context must be an Activity, because of the cast two lines below.
        InputMethodManager inputMethodManager =
                (InputMethodManager) mainContext.
                        getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = ((Activity) mainContext).getCurrentFocus();
        // Nothing has focus, so there is no window token to hide the keyboard from, and the method
        // returns early.
        if (view == null)
            return;
        inputMethodManager.
                hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
    }
}
