/*
 * Shows the estimation output of a ModelCrossSection and runs follow-up tests and re-estimations
 * on it from the options menu. Most menu actions first collect input through a dialog. They then
 * hand a CommandTask to InvokerTask, whose execute body replaces templateOutput with the result of
 * one model method. The fragment is the task's callback: onPreExecute shows the progress dialog,
 * and onPostExecute either re-renders currentView through IROutput.initForm or shows the message
 * stored by setMessage. The Chow breakpoint test goes through ViewChowBreakFragment and returns
 * via onActivityResult; saving and sharing use projectSheet and templateOutput directly.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.benny.ireg.Class.CommandTask;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRDisplay;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.IRLayoutIntegerInput;
import com.example.benny.ireg.Class.IRLayoutSingleString;
import com.example.benny.ireg.Class.IRLayoutStringInput;
import com.example.benny.ireg.Class.IROutput;
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnChooseVariablesListener;
import com.example.benny.ireg.Class.OnChooseWhitetestListener;
import com.example.benny.ireg.Class.OnOKListener;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.TipsType;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.Class.VariablesDialog;
import com.example.benny.ireg.Class.WhitestDialog;

import java.util.ArrayList;
import java.util.List;

public class OutputCrossSectionFragment extends Fragment implements CommandTask.AsyncTaskCallback{

    /**
     * Progress dialog built in onCreate, shown in onPreExecute and dismissed in onPostExecute
     * around every command run.
     */
    ProgressDialog loading;
    /**
     * Inflated once and kept, so IROutput.initForm can redraw the same view after each command
     * without re-inflating.
     */
    private View currentView;
    private OnFragmentInteractionListener mListener;
    /**
     * Output currently displayed; each successful model call overwrites it, and a failed call
     * leaves the previous value in place because the assignment never happens.
     */
    private TemplateOutput templateOutput;
    private ModelCrossSection model;
    private CrossSectionParams params;
    /**
     * View actually returned to the framework, built by IRDisplay.zoomView from currentView.
     */
    private View zoomLayout;
    /**
     * Last lag typed in the autocorrelation dialog; written there and passed to runAutocorre.
     */
    private int lag;
    /**
     * Set by setMessage and cleared by onPostExecute after the error is shown, so one failure is
     * reported once and later runs render normally.
     */
    private boolean isException;
    private String message;
    private IRFile projectSheet;

    public OutputCrossSectionFragment() {

    }

    /**
     * The three arguments are stored as Serializable under the keys "model", "projectSheet" and
     * "output", which onCreate reads back by the same names.
     */
    public static OutputCrossSectionFragment newInstance(ModelCrossSection model, IRFile projectSheet, TemplateOutput output) {
        OutputCrossSectionFragment fragment = new OutputCrossSectionFragment();
        Bundle args = new Bundle();

        args.putSerializable("model", model);
        args.putSerializable("projectSheet", projectSheet);
        args.putSerializable("output", output);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the try block so loading is assigned even if restoring the arguments
        // throws.
        loading = Loading.create(getActivity(), getString(R.string.calculating));
        try {
            IRDisplay.hideKeyboard(getActivity());
            if (getArguments() != null) {
                projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
                model = (ModelCrossSection) getArguments().getSerializable("model");
                templateOutput = (TemplateOutput) getArguments().getSerializable("output");

                // params is taken from the model only when arguments exist; the menu and the
                // dialogs read regressors, data type and data source from it.
                params = model.getParams();
            }

            // On re-creation the saved output replaces the one from the arguments, so the last
            // test result is shown rather than the first estimation; the model itself is still
            // restored from the arguments.
            if (savedInstanceState != null) {
                templateOutput = (TemplateOutput) savedInstanceState.getSerializable("output");
            }

        } catch (Exception error) {
            // Any restore failure goes through setMessage, so it is shown by the next
            // onPostExecute instead of a re-render.
            setMessage(error.getMessage());
        }
    }

    @Override
    public void onPreExecute() {
        loading.show();
    }

    @Override
    public void onPostExecute() {
        loading.dismiss();

        // isException is set only by setMessage, either from a failed model call inside a command
        // or from an earlier failure in onCreate or while starting a task.
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            // Redraws into the existing currentView, which is already inside zoomLayout, so the
            // new result appears without recreating the fragment's view.
            IROutput.initForm(templateOutput, currentView, getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_single_equation, menu);

        // The Wald and factor breakpoint items are hidden for every model shown here; the later
        // WIV branch hides Wald again, which changes nothing.
        menu.findItem(R.id.action_wald_coef_restrict).setVisible(false);
        menu.findItem(R.id.action_factor_breakpoint).setVisible(false);
        if (params.getDataType() == DataType.CrossSection) {
            menu.findItem(R.id.action_serial_correlation).setVisible(false);
        }
        // Newey-West is hidden for WLS and WIV estimations and for any cross-section data. For
        // example, an OLS on cross-section data hides it, and so does WLS on time series.
        if (params.getRegType() == Constant.REG_WLS || params.getRegType() == Constant.REG_WIV || params.getDataType() == DataType.CrossSection) {
            menu.findItem(R.id.action_tonewey).setVisible(false);
        }

        // IV hides only the Chow breakpoint item; WIV hides both Chow items, and every other
        // regression type keeps them visible.
        if (params.getRegType() == Constant.REG_IV) {
            menu.findItem(R.id.action_chow_breakpoint).setVisible(false);
        }
        else if(params.getRegType() == Constant.REG_WIV)
        {
            MenuItem menuChowBreak = menu.findItem(R.id.action_chow_breakpoint);
            MenuItem menuChowForecast = menu.findItem(R.id.action_chow_forecast);
            MenuItem menuWald = menu.findItem(R.id.action_wald_coef_restrict);
            menuChowBreak.setVisible(false);
            menuChowForecast.setVisible(false);
            menuWald.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true so the menu event stops here; unknown ids fall through to
        // the superclass.
        switch (item.getItemId()) {
            //Diagnostics
            case R.id.action_get_residual:
                runTestResidual();
                return true;
            case R.id.action_auto_correlation:
                autocorrPopup();
                return true;
            case R.id.action_ramsey_reset:
                ramseyPopup();
                return true;
            case R.id.action_arch:
                archPopup();
                return true;
            case R.id.action_chow_breakpoint:
                chowbreakPopup();
                return true;
            case R.id.action_chow_forecast:
                chowforecastPopup();
                return true;
            case R.id.action_exclussion:
                exclusionPopup();
                return true;
            case R.id.action_inclussion:
                inclusionPopup();
                return true;
            case R.id.action_serial_correlation:
                serialCorrePopup();
                return true;
            case R.id.action_white:
                white();
                return true;
            case R.id.action_bpg:
                // The three heteroskedasticity items share one flow and differ only in the type
                // constant passed on to model.hetest.
                hetest(Constant.HETERO_BPG);
                return true;
            case R.id.action_glejser:
                hetest(Constant.HETERO_GLEJSER);
                return true;
            case R.id.action_harvey:
                hetest(Constant.HETERO_HARVEY);
                return true;
            case R.id.action_towhite:
                runRobust(Constant.ROBUST_WHITE);
                return true;
            case R.id.action_tonewey:
                runRobust(Constant.ROBUST_NEWEY);
                return true;
            case R.id.action_save:
                saveItems();
                return true;
            case R.id.action_share:
                // A failure while building the share intent is shown as a toast, and the item
                // still counts as handled.
                try
                {
                    startActivity(ShareContent.Share(getActivity(), templateOutput));
                    return true;
                }
                catch(Exception error)
                {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    return true;
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The model is saved alongside the output, but onCreate reads only "output" back from the
        // saved state.
        savedInstanceState.putSerializable("model", model);
        savedInstanceState.putSerializable("output", templateOutput);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On a second call, such as returning from the Chow breakpoint fragment's back-stack
        // entry, the cached view is reused, so the last rendered output is kept.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.table_output, container, false);
            // Enables onCreateOptionsMenu, which is what exposes every test and save action in
            // this fragment.
            setHasOptionsMenu(true);
            IROutput.initForm(templateOutput, currentView, getActivity());
            zoomLayout = IRDisplay.zoomView(currentView, container, inflater, getActivity());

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
        // Clears the listener so onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    private void saveItems() {

        // The order of this list matters: onChoose(int) treats index 0 as saving the estimation
        // and any other index as saving the spool.
        List<String> actions = new ArrayList<String>();
        actions.add(getString(R.string.save_estimation));
        actions.add(getString(R.string.save_spool));
        IRLayoutSingleString saveAction = new IRLayoutSingleString(actions, getString(R.string.select_action), getActivity());
        saveAction.setOnChooseListener(new OnOKListener() {

            @Override
            public void onChoose(String selectedValue) {

            }

            @Override
            public void onChoose(int index) {
                // Saving the estimation uses the model; the spool branch saves the currently
                // displayed templateOutput.
                if(index == 0)
                    FileCreator.saveOrUpdateEstimation(getActivity(), projectSheet, model);
                else
                    FileCreator.saveSpool(getActivity(), projectSheet, templateOutput);
            }
        });
        saveAction.show();

    }


    /**
     * Records a failure for the next onPostExecute. It is called from inside command bodies, from
     * the catch around starting a task, and from onCreate.
     */
    public void setMessage(String message) {
        this.isException = true;
        this.message = message;
    }



    /**
     * robustType is ROBUST_WHITE or ROBUST_NEWEY from the menu; the inner catch handles a failing
     * model call, and the outer one handles a failure to start the task.
     */
    private void runRobust(final int robustType) {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        templateOutput = model.robust(robustType, getActivity());
                    } catch (Exception error) {
                        error.printStackTrace();
                        setMessage(error.getMessage());
                    }
                }
            });
        } catch (Exception error) {
            setMessage(error.getMessage());
            error.printStackTrace();
        }
    }//robust

    /**
     * Unlike archPopup, this dialog does no range check before the entered lag reaches
     * runSerialCorre.
     */
    private void serialCorrePopup()
    {
        IRLayoutIntegerInput lagInput = new IRLayoutIntegerInput(R.string.lags_included, getActivity());
        lagInput.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(String selectedValue) {}

            @Override
            public void onChoose(int num) {runSerialCorre(num);}
        });
        lagInput.show();
    }

    /**
     * Same command pattern as runRobust; the result of model.serialCorrelation replaces the
     * displayed output.
     */
    private void runSerialCorre(final int lag)
    {
        try
        {
            InvokerTask.execute(new CommandTask(this) {

                @Override
                public void execute() {
                    try
                    {
                        templateOutput = model.serialCorrelation(lag, getActivity());
                    }
                    catch(Exception error)
                    {
                        error.printStackTrace();
                        setMessage(error.getMessage());
                    }
                }
            });
        }
        catch (Exception error)
        {
            setMessage(error.getMessage());
            error.printStackTrace();
        }
    }

    private void hetest(final int type)
    {
        // The candidate list is the regressors with the entry named CONST_LABEL removed, so the
        // constant cannot be chosen as an explanatory variable.
        VariablesDialog hetestDialog = new VariablesDialog(Helper.removeVariableByName(params.getRegressors(), Constant.CONST_LABEL), getString(R.string.explanatory_variables), getActivity());
        hetestDialog.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> listOfVariable) {
                runHetest(listOfVariable, type);
            }
        });
        hetestDialog.show();
    }

    /**
     * type is HETERO_BPG, HETERO_GLEJSER or HETERO_HARVEY, as chosen in onOptionsItemSelected, and
     * is passed unchanged to model.hetest.
     */
    private void runHetest(final ArrayList<Variable> listOfVariable, final int type)
    {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        templateOutput = model.hetest(listOfVariable, type, getActivity());
                    } catch (Exception error) {
                        error.printStackTrace();
                        setMessage(error.getMessage());
                    }
                }
            });
        } catch (Exception error) {
            setMessage(error.getMessage());
            error.printStackTrace();
        }
    }

    private void white()
    {
        // Offers the same candidates as hetest, with the constant removed, but through
        // WhitestDialog, which also reports whether cross terms are wanted.
        WhitestDialog whiteTestDialog = new WhitestDialog(Helper.removeVariableByName(params.getRegressors(), Constant.CONST_LABEL), getString(R.string.explanatory_variables), getActivity());
        whiteTestDialog.setOnChooseListener(new OnChooseWhitetestListener() {
            @Override
            public void onChoose(ArrayList<Variable> listOfVariable, boolean isCrossterst) {

                // The dialog's boolean is turned into the integer constant that model.whitetest
                // expects.
                int crossterm = (isCrossterst)? Constant.CROSSTERM_YES : Constant.CROSSTERM_NO;
                runWhitest(listOfVariable, crossterm);
            }
        });
        whiteTestDialog.show();
    }

    /**
     * Runs the White test with the chosen variables and crossterm flag, using the same two-level
     * error handling as the other run methods.
     */
    private void runWhitest(final ArrayList<Variable> listOfVariable, final int crossterm)
    {
        try {
            InvokerTask.execute(new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        templateOutput = model.whitetest(listOfVariable, crossterm, getActivity());
                    } catch (Exception error) {
                        error.printStackTrace();
                        setMessage(error.getMessage());
                    }
                }
            });
        } catch (Exception error) {
            setMessage(error.getMessage());
            error.printStackTrace();
        }
    }

    private void archPopup()
    {
        IRLayoutIntegerInput pIR = new IRLayoutIntegerInput(R.string.lags_included, getActivity());
        pIR.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(String selectedValue) {
            }

            @Override
            public void onChoose(int maxLags) {
                // Zero or negative lag counts are refused with a warning toast and no task is
                // started; for example, 0 shows error_insufficient_lag while 2 runs runArch(2).
                if (maxLags > 0) {
                    runArch(maxLags);
                } else {
                    Tips.toast(getActivity(), getString(R.string.error_insufficient_lag), TipsType.Warning);
                }
            }
        });
        pIR.show();
    }

    /**
     * Replaces the displayed output with the result of model.archet for the given positive lag.
     */
    private void runArch(final int lag)
    {
        try
        {
            InvokerTask.execute(new CommandTask(this) {

                @Override
                public void execute() {
                    try
                    {
                        templateOutput = model.archet(lag, getActivity());
                    }
                    catch (Exception error)
                    {
                        error.printStackTrace();
                        setMessage(error.getMessage());
                    }
                }
            });
        }
        catch(Exception error)
        {
            setMessage(error.getMessage());
            error.printStackTrace();
        }
    }

    private void ramseyPopup()
    {
        // The integer entered here is the number of fitted terms, passed as is to runRamsey.
        IRLayoutIntegerInput fittedIR = new IRLayoutIntegerInput(R.string.number_of_fitted_terms, getActivity());
        fittedIR.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(String selectedValue) {
            }

            @Override
            public void onChoose(int fitted) {
                runRamsey(fitted);
            }
        });
        fittedIR.show();
    }

    /**
     * Replaces the displayed output with the result of model.ramsey; failures are routed through
     * setMessage.
     */
    private void runRamsey(final int fitted)
    {
        try {
            InvokerTask.execute(new CommandTask(this) {

                @Override
                public void execute() {
                    try
                    {
                        templateOutput = model.ramsey(fitted, getActivity());
                    }
                    catch (Exception error)
                    {
                        error.printStackTrace();
                        setMessage(error.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            setMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    private void chowbreakPopup()
    {
        // The breakpoint inputs are collected in a separate fragment that replaces this one in
        // content_main and sits on the back stack, so Back returns here.
        ViewChowBreakFragment chowbreakForm = new ViewChowBreakFragment();
        FragmentTransaction FT = getFragmentManager().beginTransaction();
        FT.addToBackStack(chowbreakForm.getClass().getName());
        FT.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        // The target fragment and request code let ViewChowBreakFragment send its result back
        // through this fragment's onActivityResult.
        chowbreakForm.setTargetFragment(this, Constant.REQUEST_CHOWBREAK);
        Bundle bundle = new Bundle();
        // Only the model is passed; the child fragment gets its regressors and dates from it.
        bundle.putSerializable("model", model);
        chowbreakForm.setArguments(bundle);
        FT.replace(R.id.content_main, chowbreakForm);
        FT.commit();
    }

    /**
     * Takes the break dates, their text description and the varying regressors as returned by
     * ViewChowBreakFragment, and runs model.chowbreak as a command.
     */
    private void runChowbreak(final ArrayList<Integer> breakdates, final String breakdatesDesc, final ArrayList<Variable> varying)
    {
        try {
            InvokerTask.execute(new CommandTask(this) {

                @Override
                public void execute() {
                    try
                    {
                        templateOutput = model.chowbreak(breakdates, breakdatesDesc, varying, getActivity());
                    }
                    catch (Exception error)
                    {
                        error.printStackTrace();
                        setMessage(error.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            setMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK delivered here is treated as a Chow
        // breakpoint result.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // The extras "breakdates", "breakdatesdesc" and "varying" must match the keys used
                // by the sender; a failed cast or a failure while starting the task is only
                // printed to the log.
                ArrayList<Integer> breakdates = (ArrayList<Integer>) data.getSerializableExtra("breakdates");

                String breakdatesDesc = data.getStringExtra("breakdatesdesc");
                ArrayList<Variable> varying = (ArrayList<Variable>) data.getSerializableExtra("varying");
                runChowbreak(breakdates, breakdatesDesc, varying);
            } catch (Exception error) {
                error.printStackTrace();
            }

        }
        // A cancelled result is expected to carry an "errorMessage" extra, which is shown in a
        // dialog. Result codes other than OK and CANCELED are ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            String errorMessage = data.getStringExtra("errorMessage");
            Tips.showMessage(getActivity(), "Error", errorMessage);
        }
    }

    private void inclusionPopup()
    {
        // Offers the variables returned by Helper.getUnSelectedVariables for the current
        // regressors; the chosen ones go to model.inclusion.
        VariablesDialog inclusionDialog = new VariablesDialog(Helper.getUnSelectedVariables(params.getRegressors()), getString(R.string.variables_tobe_included), getActivity());
        inclusionDialog.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> listOfVariable) {
                runInclusion(listOfVariable);
            }
        });
        inclusionDialog.show();
    }

    /**
     * Replaces the displayed output with the result of model.inclusion for the chosen variables.
     */
    private void runInclusion(final ArrayList<Variable> listOfVariable)
    {
        try {
            InvokerTask.execute(new CommandTask(this) {

                @Override
                public void execute() {
                    try {
                        templateOutput = model.inclusion(listOfVariable, getActivity());
                    } catch (Exception error) {
                        error.printStackTrace();
                        setMessage(error.getMessage());
                    }
                }
            });
        } catch (Exception error) {
            setMessage(error.getMessage());
            error.printStackTrace();
        }
    }

    private void exclusionPopup()
    {
        // Offers the variables returned by Helper.selectedVariablesNoStatus, which are the
        // candidates for removal through model.exclusion.
        VariablesDialog exclusionDialog = new VariablesDialog(Helper.selectedVariablesNoStatus(params.getRegressors()), getString(R.string.variables_tobe_excluded), getActivity());
        exclusionDialog.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> listOfVariable) {
                runExclusion(listOfVariable);
            }
        });
        exclusionDialog.show();
    }

    /**
     * Replaces the displayed output with the result of model.exclusion for the chosen variables.
     */
    private void runExclusion(final ArrayList<Variable> listOfVariable)
    {
        try {
            InvokerTask.execute(new CommandTask(this) {

                @Override
                public void execute() {
                    try {
                        templateOutput = model.exclusion(listOfVariable, getActivity());
                    } catch (Exception error) {
                        error.printStackTrace();
                        setMessage(error.getMessage());
                    }
                }
            });
        } catch (Exception error) {
            setMessage(error.getMessage());
            error.printStackTrace();
        }
    }

    private void chowforecastPopup()
    {
        List<String> dates = new ArrayList<String>();
        // The time-series IDs are copied into a list so they can be shown as the choices for the
        // breakpoint date.
        String[] temp = params.getTimeSeriesID();
        for (String s : temp)
            dates.add(s);

        IRLayoutSingleString dateIR = new IRLayoutSingleString(dates, getString(R.string.breakpoint_dates), getActivity());
        dateIR.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(String selectedValue) {
            }

            @Override
            public void onChoose(int selectedIndex) {
                // The dialog's index, not the date string, is passed on, so model.chowforecast
                // works with a position among the time-series IDs.
                runChowforecast(selectedIndex);
            }
        });
        dateIR.show();
    }

    private void runChowforecast(final int selectedIndex)
    {
        try {
            InvokerTask.execute(new CommandTask(this) {

                @Override
                public void execute() {
                    try {
                        templateOutput = model.chowforecast(selectedIndex, getActivity());
                    } catch (Exception error) {
                        error.printStackTrace();
                        setMessage(error.getMessage());
                    }
                }
            });
        } catch (Exception error) {
            setMessage(error.getMessage());
            error.printStackTrace();
        }
    }

    private void autocorrPopup()
    {
        final String title = getString(R.string.test_residual_autocorrelation);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The dialog body and the title are inflated from layouts, and the lag field and the
        // squared-residual radio button are read from viewInflated when OK is pressed.
        final View viewInflated = inflater.inflate(R.layout.form_autocorrelation, null);
        View titleView = inflater.inflate(R.layout.dialog_title, null);
        ((TextView)titleView.findViewById(R.id.lblTitle)).setText(title);
        alertDialogBuilder.setCustomTitle(titleView);
        alertDialogBuilder.setView(viewInflated);

        final EditText input = (EditText) viewInflated.findViewById(R.id.txtLagLength);
        alertDialogBuilder.setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With a blank or whitespace-only field, nothing runs and the dialog is simply
                // dismissed.
                if (!TextUtils.isEmpty(input.getText().toString().trim()))
                {
                    try {
                        // The text is trimmed before parsing, so " 4 " gives 4; text like "3.5" or
                        // "abc" throws NumberFormatException, which is shown, and the dialog then
                        // closes without running.
                        lag = Integer.valueOf(input.getText().toString().trim());
                    } catch (NumberFormatException error) {
                        Tips.showMessage(getActivity(), "Error", error.getMessage());
                        dialog.dismiss();
                        return;
                    }

                    // Residual type defaults to NONE and becomes SQUARED only when the
                    // squared-residual radio button is checked.
                    int residualType = Constant.RESIDUALTYPE_NONE;
                    if (((RadioButton)viewInflated.findViewById(R.id.rdSquaredResidual)).isChecked())
                        residualType = Constant.RESIDUALTYPE_SQUARED;

                    runAutocorre(lag, residualType);
                }
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs model.autocorre with the parsed lag and the residual type, replacing the displayed
     * output on success.
     */
    private void runAutocorre(final int lag, final int residualType)
    {
        try {
            InvokerTask.execute(new CommandTask(this) {

                @Override
                public void execute() {
                    try {
                        templateOutput = model.autocorre(lag, residualType, getActivity());
                    } catch (Exception error) {
                        error.printStackTrace();
                        setMessage(error.getMessage());
                    }
                }
            });
        } catch (Exception error) {
            setMessage(error.getMessage());
            error.printStackTrace();
        }
    }

    /**
     * Stores the model's residuals as a new data-source series under a user-given name. It runs
     * directly in the dialog callback, so no progress dialog is shown and no output is
     * re-rendered.
     */
    private void runTestResidual()
    {
        IRLayoutStringInput pIR = new IRLayoutStringInput(R.string.variable_name, getActivity());
        pIR.setOnChooseListener(new OnOKListener() {
            @Override
            public void onChoose(String selectedValue) {
                try
                {
                    // An existing key is rejected before anything is written, so an existing
                    // series is never overwritten; the thrown exception is caught below and shown
                    // as an error dialog.
                    if(params.getDataSource().containsKey(selectedValue))
                    {
                        throw new Exception(getString(R.string.error_already_exist));
                    }
                    // The residuals from model.getResid() are flattened by Helper.get1DArray into
                    // a double array before being added under the chosen name.
                    double[] residual = Helper.get1DArray(model.getResid());
                    Helper.addDataSource(params.getDataSource(), selectedValue, residual);
                }
                catch(Exception error)
                {
                    error.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", error.getMessage());
                }
            }

            @Override
            public void onChoose(int num) {}
        });

        pIR.show();
    }

    /**
     * Callback for interaction events raised by this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri that onButtonPressed forwards while a listener is set.
         */
        void onFragmentInteraction(Uri uri);
    }
}
