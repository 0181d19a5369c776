/*
 * Shows the results of an estimated model held in a Tvarestima object and lets the user run more
 * diagnostics on it from the options menu. Each diagnostic builds a new TemplateOutput inside a
 * CommandTask handed to InvokerTask and stores it in the shared templateOutput field. This
 * fragment is the task's callback: onPreExecute shows a progress dialog, and onPostExecute either
 * reports an error recorded by setMessage or redraws currentView from the new output.
 * Impulse-response and FEVD settings come from a separate fragment opened with setTargetFragment;
 * its answer returns through onActivityResult, which starts the matching task. The model and
 * current output are saved in the instance state so that a recreated fragment shows the last
 * result.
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
import com.example.benny.ireg.Class.IROutput;
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnOKListener;
import com.example.benny.ireg.Class.OutputBuilder;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.Matrix.Tvarestima;

import java.util.ArrayList;

public class OutputTVAREstimaFragment extends Fragment implements CommandTask.AsyncTaskCallback {

    /**
     * Estimated model that every diagnostic queries; it comes from the arguments and, after
     * recreation, from the saved state.
     */
    private Tvarestima model;
    /**
     * Project sheet passed in at creation; here it is only handed to FileCreator when the output
     * is saved.
     */
    private IRFile projectSheet;
    /**
     * Output currently on screen; each diagnostic task overwrites it, and onPostExecute,
     * onSaveInstanceState, share and save all read it.
     */
    private TemplateOutput templateOutput;
    /**
     * Inflated table layout, kept across onCreateView calls so that later results are drawn into
     * the same view.
     */
    private View currentView;
    /**
     * Zoomable wrapper around currentView; this, not currentView, is what onCreateView returns.
     */
    private View zoomLayout;

    //robustness
    private boolean isException;
    /**
     * Error text shown by onPostExecute while isException is set.
     */
    private String message;
    /**
     * Progress dialog created once in onCreate and shown or dismissed around every task.
     */
    ProgressDialog loading;

    /**
     * Cleared in onDetach; onButtonPressed forwards to it only when it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The bundle keys "model", "projectSheet" and "output" must match the ones onCreate reads
     * back.
     */
    public static OutputTVAREstimaFragment newInstance(Tvarestima model, IRFile sheet, TemplateOutput templateOutput) {
        OutputTVAREstimaFragment fragment = new OutputTVAREstimaFragment();
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        args.putSerializable("projectSheet", sheet);
        args.putSerializable("output", templateOutput);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the try block, so the dialog exists even when reading the arguments
        // fails.
        loading = Loading.create(getActivity(), getString(R.string.calculating));

        try {

            IRDisplay.hideKeyboard(getActivity());

            // Saved state is read after the arguments so that it overrides them for the model and
            // output, since these may have changed since creation. projectSheet is not saved and
            // always comes from the arguments.
            if (getArguments() != null) {
                model = (Tvarestima) getArguments().getSerializable("model");
                projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
                templateOutput = (TemplateOutput) getArguments().getSerializable("output");
            }
            if (savedInstanceState != null) {
                model = (Tvarestima) savedInstanceState.getSerializable("model");
                templateOutput = (TemplateOutput) savedInstanceState.getSerializable("output");
            }

        } catch (Exception e) {
            // The failure is only recorded here; the flag stays set until the next onPostExecute
            // shows it.
            setMessage(e.getMessage());
        }
    }

    @Override
    public void onPreExecute() {
        loading.show();
    }

    @Override
    public void onPostExecute() {
        loading.dismiss();
        // A set flag means execute caught an exception, so templateOutput may not hold a new
        // result and the old view is left as it is. Clearing the flag lets the next task report
        // normally.
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            IROutput.initForm(templateOutput, currentView, getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared menu_var menu is reused, so items for tests this screen does not offer must
        // be hidden each time it is inflated.
        inflater.inflate(R.menu.menu_var, menu);
        // Hide the items not available for this model
        menu.findItem(R.id.action_vargranger).setVisible(false);
        menu.findItem(R.id.action_lag_length_test).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_correlogram:
                showTestCorrelogramPopup();
                return true;
            case R.id.action_cov_and_cross_correl_matrix:
                runTestCovariance();
                return true;
            case R.id.action_fevd:
                showFevdPopup();
                return true;
            case R.id.action_impulse:
                showImpulsePopup();
                return true;
            case R.id.action_get_residual:
                runTestShowResidual();
                return true;
            case R.id.action_non_normality_test:
                runNonNormalitytest();
                return true;
            case R.id.action_portmanteau:
                showTestPortmanPopup();
                return true;
            case R.id.action_stability_test:
                runTestStability();
                return true;
            // Any failure while building the share intent is shown as a short toast, and the menu
            // event still counts as handled.
            case R.id.action_share:
                try {
                    startActivity(ShareContent.Share(getActivity(), templateOutput));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_save:
                FileCreator.saveSpool(getActivity(), projectSheet, templateOutput);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving the latest output means a rotation or process restore shows the last test run,
        // not the one the fragment was created with.
        savedInstanceState.putSerializable("model", model);
        savedInstanceState.putSerializable("output", templateOutput);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once. When the fragment returns from the back stack after the
        // impulse or FEVD screen, the same view and zoom wrapper are returned, and onPostExecute
        // then redraws into that view.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.table_output, container, false);
            IROutput.initForm(templateOutput, currentView, getActivity());
            zoomLayout = IRDisplay.zoomView(currentView, container, inflater, getActivity());
        }
        // Called on every onCreateView so the fragment keeps contributing its menu after returning
        // from the back stack.
        setHasOptionsMenu(true);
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

    //Circuit breaker Exception
    public void setMessage(String msg) {
        // Sets the flag that onPostExecute checks; a later call overwrites the earlier message.
        isException = true;
        message = msg;
    }


    /**
     * Lag Length test
     **/
    private void showLagLengthTestPopup() {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.form_lagss, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(getString(R.string.maximum_lag));
        adb.setView(v);

        final EditText input2 = (EditText) v.findViewById(R.id.input_number);

        adb.setCancelable(true);
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String number = input2.getText().toString().trim();
                TextUtils.isEmpty(number);

                dialog.dismiss();
            }
        });

        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog ad = adb.create();
        ad.show();

    }

    /**
     * VAR Granger
     **/
    private void runTestVarGranger() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {

                }
            });
        } catch (Exception e) {
            setMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Cov & Cor test
     **/
    private void runTestCovariance() {

        try {
            // Each diagnostic uses two try blocks. The inner one records failures of the model or
            // OutputBuilder during execute so that onPostExecute reports them. The outer one
            // records failures thrown while starting the task.
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        // Covariance output is built together with the model parameters, unlike
                        // the stability test below, which passes only the test result.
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
     * Stability test
     **/
    private void runTestStability() {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        templateOutput = OutputBuilder.build(model.stabilityTest(), getActivity());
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
     * Correlogram
     **/
    private void showTestCorrelogramPopup() {

        // The number entered is taken as the lag count; only the integer callback starts the test,
        // and the String variant does nothing.
        IRLayoutIntegerInput dialog = new IRLayoutIntegerInput(getString(R.string.lags_included), getActivity());
        dialog.show();
        dialog.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int number) {
                runTestCorrelogram(number);
            }

            @Override
            public void onChoose(String number) {

            }
        });
    }

    private void runTestCorrelogram(final int lag) {

        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        // The lag is captured as a final parameter so the anonymous task can use
                        // it when it runs.
                        templateOutput = OutputBuilder.build(model.getCorrelogram(lag), model.getParams(), getActivity());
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
     * Portmanteau test
     **/
    private void showTestPortmanPopup() {

        // Uses the same integer-input dialog as the correlogram; only the test started on OK
        // differs.
        IRLayoutIntegerInput dialog = new IRLayoutIntegerInput(getString(R.string.lags_included), getActivity());
        dialog.show();
        dialog.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(int number) {
                runTestPortmanteau(number);
            }

            @Override
            public void onChoose(String number) {

            }
        });
    }

    private void runTestPortmanteau(final int lag) {

        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        templateOutput = OutputBuilder.build(model.getPortmanteu(lag), model.getParams(), getActivity());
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
     * Non Normality Test
     **/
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


    private void runTestShowResidual() {
        // Flattens the model residuals to a single array and adds them as a new variable in the
        // project's data source. This runs directly rather than through a task, so no progress
        // dialog appears and templateOutput is left unchanged.
        InputHelper.addVariable(model.getParams().getDataSource(), Helper.get1DArray(model.getEhat()), getActivity());
    }

    /**
     * Impulse test
     **/
    private void showImpulsePopup() {
        // Only the selected endogenous variables are passed to the settings screen, where the user
        // orders them for the shock.
        Fragment updateFragment = ViewImpulseFragment
                .newInstance(Helper.selectedVariables(model.getParams().getEndogenus()), false);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out);
        // Adding to the back stack under the class name lets Back return to this fragment. The
        // target fragment and REQUEST_IMPULSE route the settings back to onActivityResult here.
        fragmentTransaction.addToBackStack(updateFragment.getClass().getName());
        updateFragment.setTargetFragment(this, Constant.REQUEST_IMPULSE);
        fragmentTransaction.replace(R.id.content_main, updateFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success the request code decides which extras are read: impulse needs shock type,
        // variable order, period count and the cumulative flag, while FEVD needs only the order
        // and period count. A missing or mistyped extra fails the cast or the unboxing and is
        // shown as an error dialog.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == Constant.REQUEST_IMPULSE) {
                    int shockType = (Integer) data.getSerializableExtra("typeOfShocks");
                    ArrayList<Variable> orderVariables = (ArrayList<Variable>) data.getSerializableExtra("variables");
                    int nsim = (Integer) data.getSerializableExtra("numOfPeriods");
                    boolean cummul = (Boolean) data.getSerializableExtra("accShocks");
                    runImpulsetest(shockType, orderVariables, nsim, cummul);
                } else if (requestCode == Constant.REQUEST_FEVD) {
                    ArrayList<Variable> orderVariables = (ArrayList<Variable>) data.getSerializableExtra("variables");
                    int nsim = (Integer) data.getSerializableExtra("numOfPeriods");
                    runFEVD(orderVariables, nsim);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Tips.showMessage(getActivity(), "Error", e.getMessage());
            }
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            // Get the error message back
            String errorMessage = data.getStringExtra("errorMessage");
            Tips.showMessage(getActivity(), "Error", errorMessage);
        }
    }

    private void runImpulsetest(final int shocktype, final ArrayList<Variable> orderVariables,
                                final int nsim, final boolean cummul) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {

                        ArrayList<String> order = Helper.getSelectedVariables(orderVariables);
                        // Picks the header text from the shock type: SHOCK_UNIT and SHOCK_SD get
                        // fixed labels, and SHOCK_CHOLESKY_ADJUSTED gets the adjusted label plus
                        // the chosen order. Any other value gets the unadjusted label plus the
                        // order.
                        String headerInfo = (shocktype == Constant.SHOCK_UNIT) ? getString(R.string.unit_shock) :
                                (shocktype == Constant.SHOCK_SD) ? getString(R.string.one_sd) :
                                        (shocktype == Constant.SHOCK_CHOLESKY_ADJUSTED) ?
                                                getString(R.string.cholesky_adjusted) + " order : " + Helper.arrayToString(order) :
                                                getString(R.string.cholesky_unadjusted) + " order : " + Helper.arrayToString(order);


                        // Turns the user's ordering of names into positions in the model's
                        // endogenous list. For example, with endogenous [gdp, inf, rate] and the
                        // order [rate, gdp, inf], ordering becomes [2, 0, 1]. A name absent from
                        // the list maps to -1 through indexOf.
                        int[] ordering = new int[orderVariables.size()];
                        ArrayList<String> varlist = Helper.getSelectedVariables
                                (model.getParams().getEndogenus());
                        for (int i = 0; i < ordering.length; i++) {
                            ordering[i] = varlist.indexOf(order.get(i));
                        }
                        templateOutput = OutputBuilder.build(model.getImpulse(shocktype, nsim, cummul, ordering), model.getParams(), getActivity());
                        // The header is set after build, which returns a fresh output, so the
                        // label describes the shock used for this run.
                        templateOutput.setHeaderInfo(headerInfo);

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
     * FEVD test
     **/
    private void showFevdPopup() {

        // Unlike the impulse screen, this fragment gets its variable list through an arguments
        // bundle under the key "variables".
        Fragment updateFragment = new ViewFevdFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.addToBackStack(updateFragment.getClass().getName());
        // REQUEST_FEVD routes the chosen order and period count back to onActivityResult, which
        // then calls runFEVD.
        updateFragment.setTargetFragment(this, Constant.REQUEST_FEVD);

        Bundle args = new Bundle();
        args.putSerializable("variables", Helper.selectedVariables(model.getParams().getEndogenus()));
        updateFragment.setArguments(args);

        fragmentTransaction.replace(R.id.content_main, updateFragment);
        fragmentTransaction.commit();

    }

    private void runFEVD(final ArrayList<Variable> orderVariables, final int nsim) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {

                        ArrayList<String> order = Helper.getSelectedVariables(orderVariables);
                        String headerInfo = getString(R.string.fevd);

                        // Uses the same name-to-index mapping as runImpulsetest, so the ordering
                        // follows the model's endogenous list order.
                        int[] ordering = new int[orderVariables.size()];
                        ArrayList<String> varlist = Helper.getSelectedVariables
                                (model.getParams().getEndogenus());
                        for (int i = 0; i < ordering.length; i++) {
                            ordering[i] = varlist.indexOf(order.get(i));
                        }

                        templateOutput = OutputBuilder.build(model.getFevd(nsim, ordering), model.getParams(), getActivity());
                        // Every FEVD result gets the same fixed header, because the ordering is
                        // not added to the label here as it is for the Cholesky impulse cases.
                        templateOutput.setHeaderInfo(headerInfo);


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
     * Callback a host can implement to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
