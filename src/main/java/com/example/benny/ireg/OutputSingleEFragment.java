/*
 * Shows the result of a single-equation regression on one Android screen and runs the
 * post-estimation tests offered in its options menu. onCreate builds an OLS, WLS, IV or weighted
 * 2SLS model from CrossSectionParams, and LongOperation estimates it off the main thread. The main
 * result is stored in the main* fields, so onBackPressed can restore it after a test has replaced
 * the display. Each menu action opens a dialog or a child fragment and fills modelPostest.
 * LongPostestOperation, or onActivityResult, then swaps the test table into output,
 * templateOutput, summary and headerInfo before initFormLarge redraws it. The
 * coefficient-restriction dialog is a small calculator whose key listeners share
 * lastItemCalculator and equalOperatorExist to decide which key may come next.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.benny.ireg.Adapter.StringAdapter;
import com.example.benny.ireg.Class.BackButtonSupportFragment;
import com.example.benny.ireg.Class.CalculatorItemType;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.Crossterm;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRDisplay;
import com.example.benny.ireg.Class.IRTable;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnChooseVariablesListener;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.Class.VariablesDialog;
import com.example.benny.ireg.IVLS.IVLSSerialCorrelation;
import com.example.benny.ireg.IVLS.IVLSTestForecast;
import com.example.benny.ireg.IVLS.IVLSTestHeteroArch;
import com.example.benny.ireg.IVLS.IVLSTestHeteroBPG;
import com.example.benny.ireg.IVLS.IVLSTestHeteroGlejser;
import com.example.benny.ireg.IVLS.IVLSTestHeteroHarvey;
import com.example.benny.ireg.IVLS.IVLSTestHeteroWhite;
import com.example.benny.ireg.IVLS.IVLSTestOmmitedVariables;
import com.example.benny.ireg.IVLS.IVLSTestRamseyReset;
import com.example.benny.ireg.IVLS.IVLSTestRedundantVariables;
import com.example.benny.ireg.IVLS.IVLSTestRestrict;
import com.example.benny.ireg.OLS.OLSSerialCorrelation;
import com.example.benny.ireg.OLS.OLSTestChowBreak;
import com.example.benny.ireg.OLS.OLSTestForecast;
import com.example.benny.ireg.OLS.OLSTestHeteroArch;
import com.example.benny.ireg.OLS.OLSTestHeteroBPG;
import com.example.benny.ireg.OLS.OLSTestHeteroGlejser;
import com.example.benny.ireg.OLS.OLSTestHeteroHarvey;
import com.example.benny.ireg.OLS.OLSTestHeteroWhite;
import com.example.benny.ireg.OLS.OLSTestOmmitedVariables;
import com.example.benny.ireg.OLS.OLSTestRamseyReset;
import com.example.benny.ireg.OLS.OLSTestRedundantVariables;
import com.example.benny.ireg.OLS.OLSTestRestrict;
import com.example.benny.ireg.W2SLS.ModelWeighted2SLS;
import com.example.benny.ireg.W2SLS.W2SLSExclussion;
import com.example.benny.ireg.W2SLS.W2SLSHeteroArch;
import com.example.benny.ireg.W2SLS.W2SLSHeteroBPG;
import com.example.benny.ireg.W2SLS.W2SLSHeteroGlejser;
import com.example.benny.ireg.W2SLS.W2SLSHeteroHarvey;
import com.example.benny.ireg.W2SLS.W2SLSInclussion;
import com.example.benny.ireg.W2SLS.W2SLSSerialCorrelation;
import com.example.benny.ireg.WLS.ModelWLS;
import com.example.benny.ireg.WLS.WLSTestBGCorrelation;
import com.example.benny.ireg.WLS.WLSTestChowBreak;
import com.example.benny.ireg.WLS.WLSTestForecast;
import com.example.benny.ireg.WLS.WLSTestHeteroArch;
import com.example.benny.ireg.WLS.WLSTestHeteroBPG;
import com.example.benny.ireg.WLS.WLSTestHeteroGlejser;
import com.example.benny.ireg.WLS.WLSTestHeteroHarvey;
import com.example.benny.ireg.WLS.WLSTestHeteroWhite;
import com.example.benny.ireg.WLS.WLSTestOmmitedVariables;
import com.example.benny.ireg.WLS.WLSTestRamseyReset;
import com.example.benny.ireg.WLS.WLSTestRedundantVariables;
import com.example.benny.ireg.WLS.WLSTestRestrict;

import java.util.ArrayList;
import java.util.List;

public class OutputSingleEFragment extends Fragment implements BackButtonSupportFragment {

    /**
     * Receiver for onButtonPressed. onDetach resets it to null, so no call is forwarded to a
     * detached host.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The inflated table layout. onCreateView reuses it when called again, and every table and
     * header lookup goes through this view rather than through zoomLayout.
     */
    private View currentView;
    /**
     * Table set currently drawn. When it is non-null, initFormLarge draws it item by item and
     * ignores output. Only the OLS paths of LongOperation fill it.
     */
    private TemplateOutput templateOutput;
    /**
     * OLS estimation result kept aside, so onBackPressed can bring it back after a test or robust
     * run has replaced templateOutput.
     */
    private TemplateOutput mainTemplateOutput;
    /**
     * Header text for the simple-table path. Estimation takes it from the model, robust runs
     * rewrite the model header, and tests take it from the test object or the returned intent.
     */
    private String headerInfo;
    /**
     * Header of the last non-OLS estimation, restored by onBackPressed.
     */
    private String mainHeaderInfo;
    /**
     * Result table currently shown on the simple-table path, as nested Dictionaries. Tests and
     * non-OLS robust runs replace it, and mainOutput keeps the estimation copy.
     */
    private Dictionary<String, Dictionary<String, String>> output;
    /**
     * Extra summary tables drawn under the main table for non-OLS models. Tests set it to null, so
     * the summary block is skipped for them.
     */
    private Dictionary<String, Dictionary<String, List<String>>> summary;
    /**
     * Selects both what LongOperation computes and how initFormLarge turns output into rows.
     * Estimation and the two robust types use syncToList, and post-estimation tests use
     * syncToListStat.
     */
    private int outputType;
    /**
     * True while the result LongOperation produced is on screen. onBackPressed then returns false
     * and leaves Back to its caller. When it is false, onBackPressed restores the main estimation
     * instead.
     */
    private boolean loadMain;
    /**
     * Progress dialog shared by the fresh-start path and both background tasks. Each onPostExecute
     * hides it.
     */
    ProgressDialog loading;
    private CrossSectionParams params;
    /**
     * The estimated model. Its concrete class must match params.getRegType(), because every test
     * branch casts it by that type to the OLS, WLS, IV or weighted 2SLS class.
     */
    private ModelSingleEquation model = null;
    /**
     * Test object built by the last dialog or Chow result. LongPostestOperation reads its header
     * and output on a background thread, so it must be set before that task starts.
     */
    private ModelSingleEquation modelPostest = null;
    private ModelIVLS ivls;

    /**
     * Regressand plus the selected regressors, offered as auxiliary variables by the BPG, Glejser
     * and Harvey dialogs.
     */
    private ArrayList<Variable> auxList;
    /**
     * Regressors not selected in params. These are the candidates the omitted-variables test may
     * add.
     */
    private ArrayList<Variable> includedList;
    /**
     * Selected regressors. These are the candidates the redundant-variables test may drop.
     */
    private ArrayList<Variable> excludedList;

    /**
     * Last cross-term choice from the White dialog. The same value is passed straight to
     * runTestWhiteContinue.
     */
    private Crossterm crossterm;
    /**
     * Integer form of the same White choice, set together with crossterm.
     */
    private int crossTerm;
    /**
     * Request codes tied to the child fragments through setTargetFragment. Only REQUEST_CHOWBREAK
     * has its own branch in onActivityResult. Any other RESULT_OK result falls through to the
     * generic table handling.
     */
    private static int REQUEST_CHOWFACTOR = 1;
    private static int REQUEST_CHOWBREAK = 2;
    /**
     * Name typed for a new residual or forecast series. It must not already be a key of the
     * model's data source.
     */
    private String variableName;
    /**
     * Error handoff: set by background work, then read and cleared in onPostExecute.
     */
    private boolean isException;
    /**
     * Reference to the last started task. onCreateView checks it to decide whether restored
     * outputs can be drawn at once, and onDestroy cancels it. Starting a new task replaces the
     * reference.
     */
    private AsyncTask<String, Void, String> task;
    /**
     * Error text written by doInBackground and shown by onPostExecute when isException is set.
     */
    private String message;
    private ArrayList<String> listDataHeader;
    private Dictionary<String, List<String>> listDataChild;
    /**
     * Non-OLS estimation table kept for onBackPressed.
     */
    private Dictionary<String, Dictionary<String, String>> mainOutput;
    /**
     * Summary of the main estimation, kept for onBackPressed and reused as the summary of both
     * robust runs.
     */
    private Dictionary<String, Dictionary<String, List<String>>> mainSummary;

    private ListView listView;
    /**
     * Adapter over restrictList. addRestrict and clearRestrict notify it after changing the list,
     * so the dialog list follows the data.
     */
    private StringAdapter adapter;
    /**
     * Restriction equations entered in the calculator. The list lives as long as the fragment, so
     * entries from an earlier opening of the dialog are still there. The test classes receive this
     * same list.
     */
    private ArrayList<String> restrictList;
    /**
     * Entry line of the restriction calculator. Keys append to it, and clearScreen empties it.
     */
    private TextView txtRestrictItem;
    /**
     * Resource ids of the calculator keys, grouped by kind. variableButtons holds generated ids
     * and is refilled each time the restrict dialog opens.
     */
    private ArrayList<Integer> numericButtons;
    private ArrayList<Integer> operatorButtons;
    private ArrayList<Integer> variableButtons;
    private ArrayList<Integer> equalButtons;
    /**
     * Kind of the last key appended. Each key listener checks it to accept or drop a press: after
     * a variable, a press of 5 is dropped, while after 5 a press of + is kept.
     */
    private CalculatorItemType lastItemCalculator;
    /**
     * Set once '=' has been typed, so a second '=' is ignored until clearScreen resets it.
     */
    private boolean equalOperatorExist;
    /**
     * Data-source keys, one variable button each, in keySet iteration order.
     */
    private List<String> variableNames;
    /**
     * Wrapper built by IRDisplay.zoomView around currentView. This is the view onCreateView
     * returns to the framework.
     */
    private View zoomLayout;
    /**
     * The framework recreates the fragment through this no-argument constructor, so inputs travel
     * only in the Bundle that newInstance sets.
     */
    public OutputSingleEFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment OutputSingleEFragment.
     */
    public static OutputSingleEFragment newInstance(ModelSingleEquation model) {
        OutputSingleEFragment fragment = new OutputSingleEFragment();
        Bundle args = new Bundle();
        // Stored under "model". onCreate looks for "params" first and falls back to this model's
        // params when that key is absent.
        args.putSerializable("model", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before either branch, because the fresh-start path and both tasks show it.
        loading = Loading.create(getActivity(), getString(R.string.calculating));

        // A null state means a fresh start: the model is built and estimated in the background, as
        // it is again when the fragment was recreated before the estimation ended. Otherwise only
        // params and the rendered outputs come back from the bundle. The model is rebuilt but not
        // estimated again.
        if (savedInstanceState == null || savedInstanceState.getSerializable("mainOutput") == null
                && savedInstanceState.getSerializable("mainTemplateOutput") == null) {
            // Shown here as well as in onPreExecute, so the dialog is up before the model is even
            // constructed.
            loading.show();
            // Works from the host activity's current focus, and does nothing when no view has
            // focus.
            hideKeyboard(getActivity());
            if (getArguments() != null) {
                hideKeyboard(getActivity());
                // Reads a CrossSectionParams under the "params" argument, or takes it from the
                // "model" argument. Its reg type picks
                // the model class, and any type other than OLS, WLS or IV gets ModelWeighted2SLS.
                params = (CrossSectionParams) getArguments().getSerializable("params");
                // When "params" is absent, the "model" argument must be present; otherwise this
                // chain of calls throws a NullPointerException.
                if (params == null) {
                    params = (CrossSectionParams) ((ModelSingleEquation) getArguments().getSerializable("model")).getParams();
                }
                if (params.getRegType() == Constant.REG_OLS) {
                    model = new com.example.benny.ireg.OLS.ModelOLS(params, getResources());
                } else if (params.getRegType() == Constant.REG_WLS) {
                    model = new ModelWLS(params, getResources());
                } else if (params.getRegType() == Constant.REG_IV) {
                    model = new com.example.benny.ireg.IVLS.ModelIVLS(params, getResources());
                } else {
                    model = new ModelWeighted2SLS(params, getResources());
                }

                // Makes LongOperation run the plain estimation rather than a robust variant.
                outputType = Constant.OUTPUT_TYPE_ESTIMATION;
            }
            // Exceptions inside the task are caught in doInBackground, so this catch only covers
            // constructing and starting it.
            try {
                startHeavyProcessing();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Rebuilt from the saved params without a task, so task stays null and onCreateView
            // draws the saved tables right away.
            params = (CrossSectionParams) savedInstanceState.getSerializable("params");
            if (params.getRegType() == Constant.REG_OLS) {
                model = new com.example.benny.ireg.OLS.ModelOLS(params, getResources());
            } else if (params.getRegType() == Constant.REG_WLS) {
                model = new ModelWLS(params, getResources());
            } else if (params.getRegType() == Constant.REG_IV) {
                model = new com.example.benny.ireg.IVLS.ModelIVLS(params, getResources());
            } else {
                model = new ModelWeighted2SLS(params, getResources());
            }
            // outputType and loadMain are restored along with the tables, so the same table type
            // is drawn and Back after rotation still knows whether to restore the main result.
            outputType = savedInstanceState.getInt("outputType");
            headerInfo = savedInstanceState.getString("headerInfo");
            mainHeaderInfo = savedInstanceState.getString("mainHeaderInfo");
            output = (Dictionary<String, Dictionary<String, String>>) savedInstanceState.getSerializable("output");
            templateOutput = (TemplateOutput) savedInstanceState.getSerializable("templateOutput");
            mainTemplateOutput = (TemplateOutput) savedInstanceState.getSerializable("mainTemplateOutput");
            mainOutput = (Dictionary<String, Dictionary<String, String>>) savedInstanceState.getSerializable("mainOutput");
            summary = (Dictionary<String, Dictionary<String, List<String>>>) savedInstanceState.getSerializable("summary");
            mainSummary = (Dictionary<String, Dictionary<String, List<String>>>) savedInstanceState.getSerializable("mainSummary");
            loadMain = savedInstanceState.getBoolean("loadMain");
        }
        // Needs params, so it runs after both branches have set it.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (currentView == null) {
            // Inflated only once per instance. A second onCreateView keeps the existing views and
            // the tables already drawn in them.
            currentView = inflater.inflate(R.layout.table_output, container, false);
            zoomLayout = IRDisplay.zoomView(currentView, container, inflater, getActivity());
        }

        // Without this call, onCreateOptionsMenu is not invoked for this fragment and the test
        // menu never appears.
        setHasOptionsMenu(true);

        // On a fresh start the table is drawn when LongOperation finishes. Only a restored
        // instance that started no estimation of its own has its outputs ready at this point.
        if (savedInstanceState != null && task == null) {
            displayData();
        }

        return zoomLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_single_equation, menu);

        // Visibility depends on data type and reg type. Cross-section data hides serial
        // correlation and Newey-West. WLS and weighted IV also hide Newey-West. IV hides both Chow
        // breakpoint items, and weighted IV hides those plus White, Wald, Chow forecast and Ramsey
        // RESET.
        if (params.getDataType() == DataType.CrossSection) {
            menu.findItem(R.id.action_serial_correlation).setVisible(false);
        }
        if (model.getRegType() == Constant.REG_WLS || model.getRegType() == Constant.REG_WIV || params.getDataType() == DataType.CrossSection) {
            menu.findItem(R.id.action_tonewey).setVisible(false);
        }
        if (model.getRegType() == Constant.REG_IV) {
            MenuItem chowBreak = menu.findItem(R.id.action_chow_breakpoint);
            MenuItem chowFactor = menu.findItem(R.id.action_factor_breakpoint);
            chowBreak.setVisible(false);
            chowFactor.setVisible(false);
        } else if (model.getRegType() == Constant.REG_WIV) {
            MenuItem chowBreak = menu.findItem(R.id.action_chow_breakpoint);
            MenuItem chowFactor = menu.findItem(R.id.action_factor_breakpoint);
            MenuItem white = menu.findItem(R.id.action_white);
            MenuItem walt = menu.findItem(R.id.action_wald_coef_restrict);
            MenuItem chowForecast = menu.findItem(R.id.action_chow_forecast);
            MenuItem ramsey = menu.findItem(R.id.action_ramsey_reset);
            chowBreak.setVisible(false);
            chowFactor.setVisible(false);
            white.setVisible(false);
            walt.setVisible(false);
            chowForecast.setVisible(false);
            ramsey.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Most items open a dialog or a child fragment that later starts a test. The two robust
        // items set outputType and start LongOperation directly.
        switch (item.getItemId()) {
            case R.id.action_serial_correlation:
                runTestSerialCorrelation();
                return true;
            case R.id.action_bpg:
                runTestBPG();
                return true;
            case R.id.action_glejser:
                runTestGlejser();
                return true;
            case R.id.action_towhite:
                // LongOperation reads outputType on its background thread, so it must be set
                // before the task starts.
                outputType = Constant.ROBUST_WHITE;
                startHeavyProcessing();
                return true;
            case R.id.action_tonewey:
                outputType = Constant.ROBUST_NEWEY;
                startHeavyProcessing();
                return true;
            case R.id.action_white:
                runTestWhite();
                return true;
            case R.id.action_harvey:
                runTestHarvey();
                return true;
            case R.id.action_arch:
                runTestArch();
                return true;
            case R.id.action_inclussion:
                runTestInclussion();
                return true;
            case R.id.action_exclussion:
                runTestExclussion();
                return true;
            case R.id.action_ramsey_reset:
                runTestRamseyReset();
                return true;
            case R.id.action_chow_forecast:
                runTestChowForecast();
                return true;
            case R.id.action_chow_breakpoint:
                runTestChowBreak();
                return true;
            case R.id.action_factor_breakpoint:
                runTestChowFactor();
                return true;
            case R.id.action_wald_coef_restrict:
                runTestRestrict();
                return true;
            case R.id.action_get_residual:
                runTestResidual();
                return true;
            case R.id.action_share:
                // OLS results are shared as the template; other results are first converted to XML
                // from the current output. Whatever is on screen, test or main, is what gets
                // shared.
                try {
                    if (templateOutput != null) {
                        startActivity(ShareContent.Share(getActivity(), templateOutput));
                    } else {
                        startActivity(ShareContent.Share(getActivity(), Helper.outputToXMLFormat(output)));
                    }
                } catch (Exception ex) {
                    // Any failure while building or starting the share intent is shown as a short
                    // toast with its message.
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves everything onCreate needs to redraw without estimating again. If both mainOutput
        // and mainTemplateOutput are null, as when the fragment is saved before LongOperation
        // finished, onCreate treats the restore as a fresh start.
        outState.putSerializable("params", params);
        outState.putSerializable("templateOutput", templateOutput);
        outState.putSerializable("mainTemplateOutput", mainTemplateOutput);
        outState.putSerializable("output", output);
        outState.putSerializable("mainOutput", mainOutput);
        outState.putSerializable("summary", summary);
        outState.putSerializable("mainSummary", mainSummary);
        outState.putInt("outputType", outputType);
        outState.putString("headerInfo", headerInfo);
        outState.putString("mainHeaderInfo", mainHeaderInfo);
        outState.putBoolean("loadMain", loadMain);
    }

    /**
     * Forwards the Uri to the host when a listener is set, and otherwise does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when the main result is already showing, leaving Back to the caller.
        if (loadMain) {
            return false;
        }
        // Swaps the main fields back in. For OLS, mainOutput, mainSummary and mainHeaderInfo may
        // be null while mainTemplateOutput holds the table, and initFormLarge draws the template
        // first.
        outputType = Constant.OUTPUT_TYPE_ESTIMATION;
        output = mainOutput;
        templateOutput = mainTemplateOutput;
        summary = mainSummary;
        headerInfo = mainHeaderInfo;
        // After this, the next Back goes to the caller.
        loadMain = true;
        displayData();
        return true;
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task still running posts to this instance only; a recreated fragment shows what was
        // saved, or estimates again.
        if (task != null)
            task.cancel(true);
    }

    /**
     * Shows the error at once. Its callers are the menu dialogs, which have no background task to
     * report it.
     */
    public void setMessage(String message) {
        Tips.showMessage(getActivity(), "Error", message);
    }

    /**
     * Starts LongOperation. From Honeycomb on, the thread-pool executor lets it run alongside
     * other AsyncTasks instead of queueing behind them on the default serial executor.
     */
    private void startHeavyProcessing() {
        task = new LongOperation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            task.execute("");
    }

    /**
     * Same launch for LongPostestOperation. modelPostest must already hold the test to run.
     */
    private void startPostestHeavyProcessing() {
        task = new LongPostestOperation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            task.execute("");
    }

    /**
     * Single entry point for redraws. It is called by both tasks, onBackPressed, onActivityResult
     * and a restored onCreateView.
     */
    private void displayData() {
        initFormLarge();
    }

    private void initFormLarge() {
        // Cleared first, so a redraw replaces the old table instead of stacking under it.
        LinearLayout llTable = (LinearLayout) currentView.findViewById(R.id.llTable);
        llTable.removeAllViews();

        // Template path: one generated table per OutputItem, each followed by a spacer, under the
        // template's own header.
        if (templateOutput != null) {
            TextView headerInfo = (TextView) currentView.findViewById(R.id.txtDependantVariable);
            headerInfo.setText(templateOutput.getHeaderInfo());

            for (OutputItem item : templateOutput.items) {
                llTable.addView(IRTable.generate(getActivity(), item));
                llTable.addView(IRDisplay.spaceDevider(getActivity()));
            }
        } else {
            // outputType picks the row conversion. Estimation and robust tables use syncToList,
            // and test tables use syncToListStat.
            if (outputType == Constant.OUTPUT_TYPE_ESTIMATION || outputType == Constant.ROBUST_WHITE || outputType == Constant.ROBUST_NEWEY) {
                llTable.addView(IRTable.simpleTable(getActivity(), headerInfo, Helper.syncToList(output), currentView));
            } else {
                llTable.addView(IRTable.simpleTable(getActivity(), headerInfo, Helper.syncToListStat(output), currentView));
            }
        }

        LinearLayout llTableSummary = (LinearLayout) currentView.findViewById(R.id.llTableSummary);
        if (llTableSummary != null) {
            llTableSummary.removeAllViews();
        }

        // A non-OLS estimation with a summary draws it, and so does every non-OLS robust run.
        // Robust runs copy mainSummary into summary, and OLS is skipped by the reg-type check
        // below.
        if ((summary != null && outputType == Constant.OUTPUT_TYPE_ESTIMATION) || outputType == Constant.ROBUST_WHITE || outputType == Constant.ROBUST_NEWEY) {
            if (params.getRegType() != Constant.REG_OLS) {
                llTableSummary.addView(IRTable.complexTable(getActivity(), summary, 0, true));
                llTableSummary.addView(IRDisplay.spaceDevider(getActivity()));
            }
        }
    }

    /**
     * Rebuilds the calculator key lists and the variable lists from params. It runs once per
     * onCreate, after params is known.
     */
    private void initData() {
        numericButtons = new ArrayList<Integer>();
        operatorButtons = new ArrayList<Integer>();
        variableButtons = new ArrayList<Integer>();
        equalButtons = new ArrayList<Integer>();
        restrictList = new ArrayList<String>();
        // Empty lets either a digit or a variable start an equation, but not an operator, '=' or
        // '.'.
        lastItemCalculator = CalculatorItemType.Empty;

        // Digit keys zero to nine, all wired to one shared listener.
        int[] numerics = new int[]{R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine};
        for (int i = 0; i < numerics.length; i++) {
            numericButtons.add(numerics[i]);
        }

        // Add, subtract, multiply, divide and power keys, all wired to one shared listener.
        int[] operators = new int[]{R.id.btnAdd, R.id.btnSubtract, R.id.btnMultiply, R.id.btnDivide, R.id.btnPow};
        for (int i = 0; i < operators.length; i++) {
            operatorButtons.add(operators[i]);
        }

        equalButtons.add(R.id.btnEqual);

        auxList = new ArrayList<Variable>();
        includedList = new ArrayList<Variable>();
        excludedList = new ArrayList<Variable>();

        // New Variable objects with the same name and values are made, so the variable dialogs
        // work on these rather than on the Variable objects held by params.
        auxList.add(new Variable(params.getRegressand().getName(), params.getRegressand().getValues()));
        for (Variable variable : params.getRegressors()) {
            if (variable.isSelected()) {
                auxList.add(new Variable(variable.getName(), variable.getValues()));
                excludedList.add(new Variable(variable.getName(), variable.getValues()));
            }
        }
        for (Variable variable : params.getRegressors()) {
            if (!variable.isSelected()) {
                includedList.add(new Variable(variable.getName(), variable.getValues()));
            }
        }
    }

    private void hideKeyboard(Context context) {
        // The context must be an Activity, because of the cast below.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = ((Activity) context).getCurrentFocus();
        //If no view currently has focus, there is no keyboard to hide
        if (view == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks for a series name, defaulting to resid_1, and stores the model's residuals under it in
     * the model's data source. No task or redraw follows.
     */
    private void runTestResidual() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View formView = factory.inflate(R.layout.form_string_input, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Variable Name");
        builder.setView(formView);
        final EditText txtVariableName = (EditText) formView.findViewById(R.id.txtValue);
        txtVariableName.setText("resid_1");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank name just closes the dialog. A name already in the data source throws,
                // and the error is shown.
                if (!TextUtils.isEmpty(txtVariableName.getText().toString().trim())) {
                    try {
                        variableName = txtVariableName.getText().toString();
                        if (model.getDataSource().containsKey(variableName)) {
                            throw new Exception(getString(R.string.error_already_exist));
                        }

                        double[] residual = model.getResidual();
                        // Added to the data source the model holds, so the restriction dialog
                        // later offers it as a variable button.
                        Helper.addDataSource(model.getDataSource(), variableName, residual);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tips.showMessage(getActivity(), "Error", e.getMessage());
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same flow as runTestResidual, but it stores model.getForecast(). The name defaults to
     * "pred_" plus the regressand name, for example pred_y for a regressand y.
     */
    private void runTestGetForecast() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View formView = factory.inflate(R.layout.form_string_input, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Variable Name");
        builder.setView(formView);
        final EditText txtVariableName = (EditText) formView.findViewById(R.id.txtValue);
        txtVariableName.setText("pred_" + model.getParams().getRegressand().getName());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(txtVariableName.getText().toString().trim())) {
                    try {
                        variableName = txtVariableName.getText().toString();
                        if (model.getDataSource().containsKey(variableName)) {
                            throw new Exception(getString(R.string.error_already_exist));
                        }

                        double[] forecast = model.getForecast();
                        Helper.addDataSource(model.getDataSource(), variableName, forecast);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tips.showMessage(getActivity(), "Error", e.getMessage());
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads a lag count, builds the serial-correlation test that matches the model's reg type, and
     * starts LongPostestOperation.
     */
    private void runTestSerialCorrelation() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View numberView = factory.inflate(R.layout.form_lagss, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View customView = factory.inflate(R.layout.title_form_lags, null);
        builder.setCustomTitle(customView);
        builder.setView(numberView);

        final EditText input = (EditText) numberView.findViewById(R.id.input_number);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A blank input just closes the dialog and runs no test.
                    if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                        // A non-numeric lag throws inside the try and is shown at once. Any reg
                        // type other than OLS, WLS or IV uses the weighted 2SLS class.
                        int lag = Integer.valueOf(input.getText().toString());
                        if (model.getRegType() == Constant.REG_OLS) {
                            modelPostest = new OLSSerialCorrelation((com.example.benny.ireg.OLS.ModelOLS) model, lag, getActivity().getResources());
                        } else if (model.getRegType() == Constant.REG_WLS) {
                            modelPostest = new WLSTestBGCorrelation((ModelWLS) model, lag, getActivity().getResources());
                        } else if (model.getRegType() == Constant.REG_IV) {
                            modelPostest = new IVLSSerialCorrelation((com.example.benny.ireg.IVLS.ModelIVLS) model, lag, getActivity().getResources());
                        } else {
                            modelPostest = new W2SLSSerialCorrelation((ModelWeighted2SLS) model, lag, getActivity().getResources());
                        }
                        startPostestHeavyProcessing();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", e.getMessage());
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lets the user pick auxiliary variables from auxList. The chosen list goes to the BPG test
     * class that matches the reg type.
     */
    private void runTestBPG() {
        final VariablesDialog p = new VariablesDialog(auxList, getString(R.string.list_of_auxlist), getActivity());
        p.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                // Constructor failures are shown at once through setMessage. Failures while
                // computing the output surface later, in LongPostestOperation.
                try {
                    if (model.getRegType() == Constant.REG_OLS) {
                        modelPostest = new OLSTestHeteroBPG((com.example.benny.ireg.OLS.ModelOLS) model, variables, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_WLS) {
                        modelPostest = new WLSTestHeteroBPG((ModelWLS) model, variables, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_IV) {
                        modelPostest = new IVLSTestHeteroBPG((com.example.benny.ireg.IVLS.ModelIVLS) model, variables, getActivity().getResources());
                    } else {
                        modelPostest = new W2SLSHeteroBPG((ModelWeighted2SLS) model, variables, getActivity().getResources());
                    }
                    startPostestHeavyProcessing();
                } catch (Exception e) {
                    e.printStackTrace();
                    setMessage(e.getMessage());
                }
            }
        });
        p.show();
    }

    /**
     * Same flow as runTestBPG, with the Glejser test classes.
     */
    private void runTestGlejser() {
        final VariablesDialog p = new VariablesDialog(auxList, getString(R.string.list_of_auxlist), getActivity());
        p.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                try {
                    if (model.getRegType() == Constant.REG_OLS) {
                        modelPostest = new OLSTestHeteroGlejser((com.example.benny.ireg.OLS.ModelOLS) model, variables, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_WLS) {
                        modelPostest = new WLSTestHeteroGlejser((ModelWLS) model, variables, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_IV) {
                        modelPostest = new IVLSTestHeteroGlejser((com.example.benny.ireg.IVLS.ModelIVLS) model, variables, getActivity().getResources());
                    } else {
                        modelPostest = new W2SLSHeteroGlejser((ModelWeighted2SLS) model, variables, getActivity().getResources());
                    }
                    startPostestHeavyProcessing();
                } catch (Exception e) {
                    e.printStackTrace();
                    setMessage(e.getMessage());
                }
            }
        });
        p.show();
    }

    /**
     * A Yes/No dialog asks whether cross terms are included. Either button stores the choice and
     * continues with it.
     */
    private void runTestWhite() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Crossterm");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface diaog, int which) {
                crossterm = Crossterm.Yes;
                crossTerm = Constant.CROSSTERM_YES;
                runTestWhiteContinue(crossterm);
                diaog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                crossterm = Crossterm.No;
                crossTerm = Constant.CROSSTERM_NO;
                runTestWhiteContinue(crossterm);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the White test for OLS, WLS or IV. The White item is hidden for weighted IV.
     */
    private void runTestWhiteContinue(Crossterm crossterm) {
        try {
            if (model.getRegType() == Constant.REG_OLS) {
                modelPostest = new OLSTestHeteroWhite((com.example.benny.ireg.OLS.ModelOLS) model, crossterm, getActivity().getResources());
            } else if (model.getRegType() == Constant.REG_WLS) {
                modelPostest = new WLSTestHeteroWhite((ModelWLS) model, crossterm, getActivity().getResources());
            } else if (model.getRegType() == Constant.REG_IV) {
                modelPostest = new IVLSTestHeteroWhite((com.example.benny.ireg.IVLS.ModelIVLS) model, crossterm, getActivity().getResources());
                ivls = new ModelIVLS(params);
            }
            startPostestHeavyProcessing();
        } catch (Exception e) {
            e.printStackTrace();
            setMessage(e.getMessage());
        }
    }

    /**
     * Same flow as runTestBPG, with the Harvey test classes.
     */
    private void runTestHarvey() {
        final VariablesDialog p = new VariablesDialog(auxList, getString(R.string.list_of_auxlist), getActivity());
        p.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                try {
                    if (model.getRegType() == Constant.REG_OLS) {
                        modelPostest = new OLSTestHeteroHarvey((com.example.benny.ireg.OLS.ModelOLS) model, variables, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_WLS) {
                        modelPostest = new WLSTestHeteroHarvey((ModelWLS) model, variables, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_IV) {
                        modelPostest = new IVLSTestHeteroHarvey((com.example.benny.ireg.IVLS.ModelIVLS) model, variables, getActivity().getResources());
                    } else {
                        modelPostest = new W2SLSHeteroHarvey((ModelWeighted2SLS) model, variables, getActivity().getResources());
                    }
                    startPostestHeavyProcessing();
                } catch (Exception e) {
                    e.printStackTrace();
                    setMessage(e.getMessage());
                }
            }
        });
        p.show();
    }

    /**
     * Reads a lag count for the ARCH test and builds the class that matches the reg type.
     */
    private void runTestArch() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View numberView = factory.inflate(R.layout.form_lagss, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Lag term");
        builder.setView(numberView);

        final EditText input = (EditText) numberView.findViewById(R.id.input_number);
        // The dialog closes only through its buttons, not by Back or an outside touch.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                    try {
                        // Integer.valueOf throws NumberFormatException for text such as 2.5, and
                        // the catch shows that as an error.
                        int lag = Integer.valueOf(input.getText().toString());
                        if (model.getRegType() == Constant.REG_OLS) {
                            modelPostest = new OLSTestHeteroArch((com.example.benny.ireg.OLS.ModelOLS) model, lag, getActivity().getResources());
                        } else if (model.getRegType() == Constant.REG_WLS) {
                            modelPostest = new WLSTestHeteroArch((ModelWLS) model, lag, getActivity().getResources());
                        } else if (model.getRegType() == Constant.REG_IV) {
                            modelPostest = new IVLSTestHeteroArch((com.example.benny.ireg.IVLS.ModelIVLS) model, lag, getActivity().getResources());
                        } else {
                            modelPostest = new W2SLSHeteroArch((ModelWeighted2SLS) model, lag, getActivity().getResources());
                        }
                        startPostestHeavyProcessing();
                    } catch (Exception e) {
                        e.printStackTrace();
                        setMessage(e.getMessage());
                    }
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Offers the unselected regressors; the chosen ones go to the omitted-variables test for the
     * model's reg type.
     */
    private void runTestInclussion() {
        final VariablesDialog p = new VariablesDialog(includedList, getString(R.string.variables_tobe_included), getActivity());
        p.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                try {
                    if (model.getRegType() == Constant.REG_OLS) {
                        modelPostest = new OLSTestOmmitedVariables((com.example.benny.ireg.OLS.ModelOLS) model, variables, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_WLS) {
                        modelPostest = new WLSTestOmmitedVariables((ModelWLS) model, variables, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_IV) {
                        modelPostest = new IVLSTestOmmitedVariables((com.example.benny.ireg.IVLS.ModelIVLS) model, variables, getActivity().getResources());
                    } else {
                        modelPostest = new W2SLSInclussion((ModelWeighted2SLS) model, variables, getActivity().getResources());
                    }
                    startPostestHeavyProcessing();
                } catch (Exception e) {
                    e.printStackTrace();
                    setMessage(e.getMessage());
                }
            }
        });
        p.show();

    }

    /**
     * Offers the selected regressors; the chosen ones go to the redundant-variables test for the
     * model's reg type.
     */
    private void runTestExclussion() {
        final VariablesDialog p = new VariablesDialog(excludedList, getString(R.string.variables_tobe_excluded), getActivity());
        p.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> variables) {
                try {
                    if (model.getRegType() == Constant.REG_OLS) {
                        modelPostest = new OLSTestRedundantVariables((com.example.benny.ireg.OLS.ModelOLS) model, variables, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_WLS) {
                        modelPostest = new WLSTestRedundantVariables((ModelWLS) model, variables, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_IV) {
                        modelPostest = new IVLSTestRedundantVariables((com.example.benny.ireg.IVLS.ModelIVLS) model, variables, getActivity().getResources());
                    } else {
                        modelPostest = new W2SLSExclussion((ModelWeighted2SLS) model, variables, getActivity().getResources());
                    }
                    startPostestHeavyProcessing();

                } catch (Exception e) {
                    e.printStackTrace();
                    setMessage(e.getMessage());
                }
            }
        });
        p.show();
    }

    /**
     * Reads an integer count of fitted terms and passes it to the Ramsey RESET class for OLS, WLS
     * or IV.
     */
    private void runTestRamseyReset() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View numberView = factory.inflate(R.layout.form_lagss, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.number_of_fitted_terms));
        builder.setView(numberView);

        final EditText ySetText = (EditText) numberView.findViewById(R.id.input_number);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(ySetText.getText().toString().trim())) {
                    try {
                        int fitted = Integer.valueOf(ySetText.getText().toString());
                        if (model.getRegType() == Constant.REG_OLS) {
                            modelPostest = new OLSTestRamseyReset((com.example.benny.ireg.OLS.ModelOLS) model, fitted, getActivity().getResources());
                        } else if (model.getRegType() == Constant.REG_WLS) {
                            modelPostest = new WLSTestRamseyReset((ModelWLS) model, fitted, getActivity().getResources());
                        } else if (model.getRegType() == Constant.REG_IV) {
                            modelPostest = new IVLSTestRamseyReset((com.example.benny.ireg.IVLS.ModelIVLS) model, fitted, getActivity().getResources());
                        }
                        startPostestHeavyProcessing();
                    } catch (Exception e) {
                        e.printStackTrace();
                        setMessage(e.getMessage());
                    }

                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads an integer first-sample value and passes it to the Chow forecast class for OLS, WLS or
     * IV.
     */
    private void runTestChowForecast() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View numberView = factory.inflate(R.layout.form_lagss, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("First Sample");
        builder.setView(numberView);

        final EditText firstSampleText = (EditText) numberView.findViewById(R.id.input_number);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(firstSampleText.getText().toString().trim())) {
                    try {
                        int firstSample = Integer.valueOf(firstSampleText.getText().toString());
                        if (model.getRegType() == Constant.REG_OLS) {
                            modelPostest = new OLSTestForecast((com.example.benny.ireg.OLS.ModelOLS) model, firstSample, getActivity().getResources());
                        } else if (model.getRegType() == Constant.REG_WLS) {
                            modelPostest = new WLSTestForecast((ModelWLS) model, firstSample, getActivity().getResources());
                        } else if (model.getRegType() == Constant.REG_IV) {
                            modelPostest = new IVLSTestForecast((com.example.benny.ireg.IVLS.ModelIVLS) model, firstSample, getActivity().getResources());
                        }
                        startPostestHeavyProcessing();
                    } catch (Exception e) {
                        e.printStackTrace();
                        setMessage(e.getMessage());
                    }
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Computes the chosen test off the main thread and swaps its header and table into the display
     * fields. The main* fields are left alone, so Back can restore the estimation.
     */
    private class LongPostestOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Both results are computed before any field is assigned, so a failure leaves the
                // displayed fields unchanged.
                String postestHeader = modelPostest.getHeaderInfo();
                Dictionary<String, Dictionary<String, String>> postestOutput = modelPostest.getOutput();
                // Clearing templateOutput and summary sends initFormLarge down the simple-table
                // path with the statistics row conversion.
                outputType = Constant.OUTPUT_TYPE_POSTEST;
                templateOutput = null;
                headerInfo = postestHeader;
                output = postestOutput;
                summary = null;
            } catch (Exception e) {
                // Flags the error for onPostExecute on the UI thread, which shows message and
                // resets the flag for the next task.
                isException = true;
                e.printStackTrace();
                message = e.getMessage();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            loading.hide();
            if (!isException) {
                // false means the next Back restores the main estimation rather than leaving the
                // fragment.
                loadMain = false;
                displayData();
            } else {
                isException = false;
                Tips.showMessage(getActivity(), "Error", message);
            }
        }

        @Override
        protected void onPreExecute() {
            loading.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Runs the estimation, or a White or Newey-West robust variant chosen by outputType, off the
     * main thread, then redraws on the UI thread.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                // Cleared first, so a failed or non-OLS run does not redraw a stale OLS template.
                templateOutput = null;
                // The title is the model's name string for its reg type. Robust runs insert text
                // after it in the header by string replacement: a header containing T becomes one
                // containing "T with R". A header without T is left as it is.
                String title = "";
                if (params.getRegType() == Constant.REG_OLS) {
                    title = getString(R.string.ordinary_least_square);
                } else if (params.getRegType() == Constant.REG_WLS) {
                    title = getString(R.string.weigted_least_squares);
                } else if (params.getRegType() == Constant.REG_IV) {
                    title = getString(R.string.instrumental_variable_least_square);
                } else if (params.getRegType() == Constant.REG_WIV) {
                    title = getString(R.string.weigted_instrumental_variable);
                }

                // For OLS only templateOutput and mainTemplateOutput are set. Other types set
                // output, summary and header and copy each to its main* field for onBackPressed.
                if (outputType == Constant.OUTPUT_TYPE_ESTIMATION) {
                    headerInfo = model.getHeaderInfo();
                    if (params.getRegType() == Constant.REG_OLS) {
                        templateOutput = ((com.example.benny.ireg.OLS.ModelOLS) model).getOutput(getActivity());
                        mainTemplateOutput = templateOutput;
                    } else {
                        // getOutput also stores the summary that getSummary returns.
                        output = model.getOutput();
                        mainOutput = output;
                        summary = model.getSummary();
                        mainSummary = summary;
                        mainHeaderInfo = headerInfo;
                    }
                } else if (outputType == Constant.ROBUST_WHITE) {
                    headerInfo = model.getHeaderInfo().replace(title, title + " with " + getString(R.string.robust_white));
                    // Robust output reuses the summary of the main estimation.
                    summary = mainSummary;
                    // Only OLS builds a robust template. For other types templateOutput stays
                    // null, and initFormLarge draws the robust output as a simple table under the
                    // rewritten header.
                    if (params.getRegType() == Constant.REG_OLS) {
                        templateOutput = ((com.example.benny.ireg.OLS.ModelOLS) model).getRobustOutput(Constant.ROBUST_WHITE, getActivity());
                    } else {
                        // For non-OLS types the main* fields are not touched here, so the
                        // estimation stays available for Back.
                        output = model.getRobustOutput(Constant.ROBUST_WHITE);
                    }
                } else if (outputType == Constant.ROBUST_NEWEY) {
                    headerInfo = model.getHeaderInfo().replace(title, title + " with " + getString(R.string.robust_newey));
                    summary = mainSummary;
                    if (params.getRegType() == Constant.REG_OLS) {
                        templateOutput = ((com.example.benny.ireg.OLS.ModelOLS) model).getRobustOutput(Constant.ROBUST_NEWEY, getActivity());
                    } else {
                        output = model.getRobustOutput(Constant.ROBUST_NEWEY);
                    }
                }
            } catch (Exception e) {
                isException = true;
                e.printStackTrace();
                message = e.getMessage();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            loading.hide();
            if (!isException) {
                // Set to true for robust runs too, so Back from a robust table leaves the fragment
                // rather than restoring the plain estimation.
                loadMain = true;
                displayData();
            } else {
                isException = false;
                Tips.showMessage(getActivity(), "Error", message);
            }
        }

        @Override
        protected void onPreExecute() {
            loading.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Receives results from the child Chow fragments that were given this fragment as their
     * target.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHOWBREAK) {
            try {
                // The break form sends the positions of the chosen dates and the varying
                // regressors; the test runs here. The item is shown for OLS and WLS only.
                ArrayList<String> breakPoints = new ArrayList<>();
                // Each position indexes the time-series ids; for example, positions 3 and 7 become
                // the fourth and eighth ids.
                for (Integer i : (ArrayList<Integer>) data.getSerializableExtra("breakdates")) {
                    breakPoints.add(params.getTimeSeriesID()[i]);
                }
                ArrayList<Variable> varying = (ArrayList<Variable>) data.getSerializableExtra("varying");
                // OLS gets OLSTestChowBreak, and every other type is cast to ModelWLS for
                // WLSTestChowBreak.
                modelPostest = model.getRegType() == Constant.REG_OLS
                        ? new OLSTestChowBreak((com.example.benny.ireg.OLS.ModelOLS) model, varying, breakPoints, getResources())
                        : new WLSTestChowBreak((ModelWLS) model, varying, breakPoints, getResources());
                startPostestHeavyProcessing();
            } catch (Exception e) {
                e.printStackTrace();
                Tips.showMessage(getActivity(), "Error", e.getMessage());
            }
            // Returns here, so the generic handling below does not redraw the current table while
            // the test task is still running.
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            try {
                // RESULT_OK carries the test table under "olsOutput" and its header under
                // "olsHeader". The template and summary are cleared and outputType set, so the
                // table draws as a post-estimation result.
                output = (Dictionary<String, Dictionary<String, String>>) data.getSerializableExtra("olsOutput");
                templateOutput = null;
                summary = null;
                outputType = Constant.OUTPUT_TYPE_POSTEST;
                headerInfo = data.getStringExtra("olsHeader");
            } catch (Exception ex) {
                // A failed cast on the returned table throws before any field is assigned, and the
                // redraw below shows the previous table.
                ex.printStackTrace();
            }
        }
        // Reads the error text the child sent under "errorMessage" and shows it.
        if (resultCode == Activity.RESULT_CANCELED) {
            String message = data.getStringExtra("errorMessage");
            Tips.showMessage(getActivity(), "Error", message);
        }
        // Reached for every result except a successful Chow break. loadMain goes false afterwards,
        // so the next Back restores the main estimation.
        displayData();
        loadMain = false;
    }

    /**
     * Replaces this fragment in content_main with the factor form and adds it to the back stack.
     * Its result comes back under REQUEST_CHOWFACTOR and is handled by the generic RESULT_OK
     * branch of onActivityResult.
     */
    private void runTestChowFactor() {
        ViewChowFactorFragment fragment = new ViewChowFactorFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.addToBackStack(fragment.getClass().getName());
        fragment.setTargetFragment(this, REQUEST_CHOWFACTOR);
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        fragment.setArguments(args);
        transaction.replace(R.id.content_main, fragment);
        transaction.commit();
    }

    /**
     * Same navigation for the Chow break form. Its result is handled by the REQUEST_CHOWBREAK
     * branch, which runs the test here.
     */
    private void runTestChowBreak() {
        ViewChowBreakFragment fragment = new ViewChowBreakFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragment.setTargetFragment(this, REQUEST_CHOWBREAK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        fragment.setArguments(bundle);
        transaction.replace(R.id.content_main, fragment);
        transaction.commit();
    }


    /**
     * Builds the coefficient-restriction dialog: the list of entered equations, an entry line,
     * calculator keys and one key per data-source variable. OK runs the restriction test for OLS,
     * WLS or IV on restrictList.
     */
    private void runTestRestrict() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_restrict, null);
        listView = (ListView) view.findViewById(R.id.lvEquationList);

        // Bound to restrictList itself, so entries from an earlier opening are listed again.
        adapter = new StringAdapter(view.getContext(), restrictList);
        listView.setAdapter(adapter);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.coefficient_restrictions));
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (model.getRegType() == Constant.REG_OLS) {
                        modelPostest = new OLSTestRestrict((com.example.benny.ireg.OLS.ModelOLS) model, restrictList, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_WLS) {
                        modelPostest = new WLSTestRestrict((ModelWLS) model, restrictList, getActivity().getResources());
                    } else if (model.getRegType() == Constant.REG_IV) {
                        modelPostest = new IVLSTestRestrict((com.example.benny.ireg.IVLS.ModelIVLS) model, restrictList, getActivity().getResources());
                    }
                    startPostestHeavyProcessing();
                } catch (Exception e) {
                    e.printStackTrace();
                    setMessage(e.getMessage());
                }
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setView(view);
        txtRestrictItem = (TextView) view.findViewById(R.id.txtRestrictItem);
        // Resets the entry line and key state before the keys are wired.
        clearScreen();
        AlertDialog dialog = alertDialog.create();
        ImageButton ibAdd = (ImageButton) view.findViewById(R.id.btnAddRestrictItem);
        ibAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String restrict = txtRestrictItem.getText().toString();
                addRestrict(restrict);
            }
        });

        ImageButton ibClear = (ImageButton) view.findViewById(R.id.btnClearRestrict);
        ibClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearRestrict();
            }
        });

        setNumericOnClickListener(view);
        setOperatorOnClickListener(view);
        setEqualOnClickListener(view);
        LinearLayout llRestrictVariables = (LinearLayout) view.findViewById(R.id.llRestrictVariables);
        model.getParams().getRegressors();
        // Variable count as a double, so the division below keeps its fraction: 14 variables give
        // ceil(14 / 6.0) = 3 rows.
        double length = model.getDataSource().keySet().size();
        double devider = 6;
        // Variable buttons are laid out in rows of six
        int totalRow = (int) Math.ceil(length / devider);
        LinearLayout[] rowVariables = new LinearLayout[totalRow];
        // Ids count up from one generated id. With generated id g and 3 rows, the rows take g, g+1
        // and g+2, and the buttons take g+3 onwards.
        int id = View.generateViewId();
        for (int i = 0; i < totalRow; i++) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setId(id);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            rowVariables[i] = layout;
            id++;
        }
        Button btnOne = (Button) view.findViewById(R.id.btnOne);
        // Each variable button copies the layout params of the "1" key, so it gets the same size.
        // This local params shadows the CrossSectionParams field for the rest of the method.
        ViewGroup.LayoutParams params = btnOne.getLayoutParams();

        variableNames = new ArrayList<String>();
        for (String key : model.getDataSource().keySet()) {
            variableNames.add(key);
        }
        Button[] variableButtons = new Button[variableNames.size()];
        this.variableButtons.clear();
        int currentRowIndex = 0;
        for (int i = 0; i < variableNames.size(); i++) {
            Button b = new Button(getActivity());
            String str = variableNames.get(i);
            b.setText(str);
            b.setId(id);
            b.setLayoutParams(params);
            b.setBackgroundResource(R.drawable.button_calculator);
            id = b.getId();
            this.variableButtons.add(id);
            variableButtons[i] = b;
            // Button i goes to row i / 6 rounded down; for example, button 13 lands in row 2.
            currentRowIndex = (int) (i / Double.valueOf(devider));
            rowVariables[currentRowIndex].addView(b);
            id++;
        }
        for (int i = 0; i < totalRow; i++) {
            llRestrictVariables.addView(rowVariables[i]);
        }
        // Wired only after the rows are added to llRestrictVariables, because the listener finds
        // each button by id through view.
        setVariableOnClickListener(view);
        dialog.show();
    }

    /**
     * Digits may follow anything except a variable. So 12, x=3 and 1.5 can be typed, but x2
     * cannot.
     */
    private void setNumericOnClickListener(View view) {
        View.OnClickListener onNumericListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                // A number may not directly follow a variable
                if (lastItemCalculator != CalculatorItemType.Variable) {
                    txtRestrictItem.append(button.getText());
                    lastItemCalculator = CalculatorItemType.Numeric;
                }
            }
        };

        for (Integer id : numericButtons) {
            View btnNumeric = view.findViewById(id);
            btnNumeric.setOnClickListener(onNumericListener);
        }
    }

    /**
     * '=' is accepted only after a digit or a variable, and only once per equation: x+y=1 can be
     * typed, but not x+=1 or x=1=2.
     */
    private void setEqualOnClickListener(View view) {
        View.OnClickListener onEqualListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button btn = (Button) v;
                if (lastItemCalculator == CalculatorItemType.Variable || lastItemCalculator == CalculatorItemType.Numeric) {
                    if (!equalOperatorExist) {
                        txtRestrictItem.append(btn.getText());
                        lastItemCalculator = CalculatorItemType.Equal;
                        equalOperatorExist = true;
                    }
                }
            }
        };
        for (Integer id : equalButtons) {
            View btnEqual = view.findViewById(id);
            btnEqual.setOnClickListener(onEqualListener);
        }
    }

    /**
     * A variable may start an equation or follow an operator or '='. So 2*x can be typed, but 2x
     * and xy cannot.
     */
    private void setVariableOnClickListener(View view) {
        View.OnClickListener onVariableListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                if (lastItemCalculator == CalculatorItemType.Empty || lastItemCalculator == CalculatorItemType.Operand || lastItemCalculator == CalculatorItemType.Equal) {
                    txtRestrictItem.append(button.getText());
                    lastItemCalculator = CalculatorItemType.Variable;
                }
            }
        };
        for (Integer id : variableButtons) {
            View btnVariable = view.findViewById(id);
            btnVariable.setOnClickListener(onVariableListener);
        }
    }

    /**
     * Operators need a digit or a variable before them.
     */
    private void setOperatorOnClickListener(View view) {
        View.OnClickListener onOperand = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lastItemCalculator == CalculatorItemType.Numeric || lastItemCalculator == CalculatorItemType.Variable) {
                    Button button = (Button) v;
                    txtRestrictItem.append(button.getText());
                    lastItemCalculator = CalculatorItemType.Operand;
                }
            }
        };
        for (Integer id : operatorButtons) {
            View btnOperator = view.findViewById(id);
            btnOperator.setOnClickListener(onOperand);
        }

        // '.' needs a digit before it, and after it only digits are accepted, so 1.5 can be typed
        // but 1.+ cannot.
        View btnDot = view.findViewById(R.id.btnDot);
        btnDot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lastItemCalculator == CalculatorItemType.Numeric) {
                    txtRestrictItem.append(".");
                    lastItemCalculator = CalculatorItemType.Dot;
                }
            }
        });

        // Clears only the entry line and the key state, not the equations already in restrictList.
        View btnScreen = view.findViewById(R.id.btnClearScreen);
        btnScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearScreen();
            }
        });
    }

    /**
     * Shows an error when '=' is missing. Only non-empty text that contains '=' is added, and the
     * entry line is then cleared for the next equation.
     */
    private void addRestrict(String restrict) {
        if (!restrict.contains("=")) {
            Tips.showMessage(getActivity(), "Error", "= is required");
        }
        if (!Helper.isEmpty(restrict)) {
            if (restrict.contains("=")) {
                restrictList.add(restrict);
                adapter.notifyDataSetChanged();
                clearScreen();
            }
        }
    }

    /**
     * Empties the whole list, and the adapter refresh updates the dialog at once.
     */
    private void clearRestrict() {
        restrictList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the text and the key state together, because the listeners assume both describe the
     * same entry line.
     */
    private void clearScreen() {
        txtRestrictItem.setText("");
        lastItemCalculator = CalculatorItemType.Empty;
        equalOperatorExist = false;
    }

    /**
     * Host-side callback that onButtonPressed uses when a listener is set.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
