/*
 * Hosts the app's analysis screens: a navigation drawer whose menu ids map, through
 * navigationList, to fragment tags, and a content area where loadHomeFragment swaps in the form
 * that getMainContent builds for the selected id. On a fresh start the activity takes the data
 * columns and data type from the launching intent. It asks for the data type if none was sent,
 * then shows a setup dialog that picks identifier columns and saves the project as a file whose
 * path goes into the database. navItemIndex and CURRENT_TAG are static and shared by the drawer
 * listener, the fragment builder and the back handling, so a navigation step sets both before it
 * calls loadHomeFragment. Back stack entry names equal fragment tags, which is how the options
 * menu and back handling find the fragment on top; the drawer is unlocked only on the home screen.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.SingleStringAdapter;
import com.example.benny.ireg.Class.BackButtonSupportFragment;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.DatabaseHandler;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRDisplay;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.OnFragmentAddedListener;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.TimeSeriesLabel;
import com.example.benny.ireg.Class.Tips;

import java.util.ArrayList;
import java.util.Date;

public class ActivityMainMenu extends AppCompatActivity implements OnFragmentAddedListener {
    /**
     * Screen tags. loadHomeFragment uses each one both as the fragment tag and as the back stack
     * entry name, and showOptionMenu and onBackPressed compare the top entry against them.
     */
    private static final String TAG_DESC_STAT =  "desc_stat";
    private static final String TAG_OLS = "ols";
    private static final String TAG_WLS = "wls";
    private static final String TAG_IVLS = "ivls";
    private static final String TAG_W2SLS = "w2sls";
    private static final String TAG_GARCH = "garch";
    private static final String TAG_PANEL = "panel";
    private static final String TAG_PROBIT = "probit";
    private static final String TAG_LOGIT = "logit";
    private static final String TAG_TOLS = "tols";
    private static final String TAG_CTB = "ctb";
    private static final String TAG_TVAR_SELECT = "tvar_select";
    private static final String TAG_TVAR_ESTIMA = "tvar_estima";

    private static final String TAG_BREAKPOINT_TEST = "breakpoint_test";
    private static final String TAG_BREAKPOINT_VAR = "breakpoint_var";
    private static final String TAG_FAVAR = "favar";

    private static final String TAG_ADF = "adf";
    private static final String TAG_EGADF = "egadf";
    private static final String TAG_PP = "pp";
    private static final String TAG_EGPP = "egpp";
    private static final String TAG_VAR = "var";
    private static final String TAG_VECM = "vecm";
    private static final String TAG_JOHANSEN = "johansen";
    private static final String TAG_HOME = "home";
    private static final String TAG_TWO_STEP = "two_step";

    /**
     * Static, so the selection outlives a recreation of this activity within the same process and
     * is shared by every instance; onCreate resets both only on a fresh start. navItemIndex is a
     * position in navigationList, not a menu id.
     */
    public static String CURRENT_TAG = TAG_HOME;
    public static int navItemIndex;

    /**
     * Maps drawer menu ids to screen tags. navItemIndex comes from indexOf on this map and
     * getMainContent turns it back into an id with keySet().get, so both calls must use the same
     * ordering of keys.
     */
    private Dictionary<Integer, String> navigationList = new Dictionary<>();

    private NavigationView navigationView;
    private DrawerLayout drawer;

    /**
     * Kept for the anonymous listeners below, where this names the listener rather than the
     * activity.
     */
    private Activity activity = this;
    private final Context context = this;

    private ActionBarDrawerToggle actionBarDrawerToggle;
    private ImageButton homeButton;
    private Menu currentMenu;

    /**
     * Gates the return-to-home step in onBackPressed.
     */
    private boolean shouldLoadHomeFragOnBackPress = true;

    private Handler mHandler;
    private Toolbar toolbar;

    /**
     * Numeric columns by name; they become the project's variables. The setup dialog takes out the
     * columns chosen as identifiers.
     */
    private Dictionary<String, double[]> dataSource;
    /**
     * Text columns by name; the setup dialog offers their keys as identifier columns and reads the
     * chosen column's values as ids.
     */
    private Dictionary<String, String[]> dataString;
    /**
     * Column names picked in the setup dialog; null until the user picks one.
     */
    private String timeSeriesColumn;
    private String crossSectionColumn;
    /**
     * One label per observation. They are either read from a text column or numbered from 1 by
     * setAutoTimeSeriesID.
     */
    private String[] timeSeriesID;
    private String[] crossSectionID;
    private DataType dataType;
    private ArrayList<String> colomLabels;
    /**
     * Used by saveProject to record the path of each saved project file.
     */
    private DatabaseHandler db;
    /**
     * Choices for the two pickers of the setup dialog, rebuilt on each call of
     * prepareRegressionType.
     */
    private ArrayList<String> timeSeriesColumns;
    private ArrayList<String> crossSectionColumns;

    private int statusBarColor;
    private int toolbarColor;
    private TemplateOutput templateOutput;
    private ArrayList<String> dataTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);

        db = new DatabaseHandler(this.context);

        //region Initialization
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        // The toolbar's own home button jumps straight back to the first back stack entry,
        // whatever the depth.
        homeButton = toolbar.findViewById(R.id.action_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // A null tint list lets the drawer icons keep their own colours instead of the default
        // tint.
        navigationView.setItemIconTintList(null);
        //endregion

        mHandler = new Handler();

        // A null dataType here means the launcher sent none, which makes onCreate ask the user for
        // one.
        dataSource = (Dictionary<String, double[]>) getIntent().getSerializableExtra("dataSource");
        dataString = (Dictionary<String, String[]>) getIntent().getSerializableExtra("dataString");

        dataType = (DataType) getIntent().getSerializableExtra("dataType");

        // On recreation the saved values replace the intent values. dataString has no saved copy
        // and keeps the value read from the intent.
        if (savedInstanceState != null) {
            dataSource = (Dictionary<String, double[]>) savedInstanceState.getSerializable("dataSource");
            dataType = (DataType) savedInstanceState.getSerializable("dataType");
            timeSeriesID = (String[]) savedInstanceState.getSerializable("timeSeriesID");
            crossSectionID = (String[]) savedInstanceState.getSerializable("crossSectionID");
        }

        // Keep nav_home first: toggleFab and showOptionMenu treat navItemIndex 0 as the home
        // screen.
        navigationList.put(R.id.nav_home, TAG_HOME);
        navigationList.put(R.id.nav_descriptive_statistic, TAG_DESC_STAT);
        navigationList.put(R.id.nav_ols, TAG_OLS);
        navigationList.put(R.id.nav_wls, TAG_WLS);
        navigationList.put(R.id.nav_ivls, TAG_IVLS);
        navigationList.put(R.id.nav_w2sls, TAG_W2SLS);
        navigationList.put(R.id.nav_var, TAG_VAR);
        navigationList.put(R.id.nav_vecm, TAG_VECM);
        navigationList.put(R.id.nav_tvar_select, TAG_TVAR_SELECT);
        navigationList.put(R.id.nav_tvar_estima, TAG_TVAR_ESTIMA);
        navigationList.put(R.id.nav_breakpoint_test, TAG_BREAKPOINT_TEST);
        navigationList.put(R.id.nav_breakpoint_var, TAG_BREAKPOINT_VAR);
        navigationList.put(R.id.nav_favar, TAG_FAVAR);
        navigationList.put(R.id.nav_roottest_adf, TAG_ADF);
        navigationList.put(R.id.nav_roottest_pp, TAG_PP);
        navigationList.put(R.id.nav_augmented, TAG_EGADF);
        navigationList.put(R.id.nav_phillips, TAG_EGPP);
        navigationList.put(R.id.nav_panel, TAG_PANEL);
        navigationList.put(R.id.nav_garch, TAG_GARCH);
        navigationList.put(R.id.nav_probit, TAG_PROBIT);
        navigationList.put(R.id.nav_logit, TAG_LOGIT);
        navigationList.put(R.id.nav_threshold_ols, TAG_TOLS);
        navigationList.put(R.id.nav_cointegration_breakpoint, TAG_CTB);
        navigationList.put(R.id.nav_two_step, TAG_TWO_STEP);
        navigationList.put(R.id.nav_johansen, TAG_JOHANSEN);
        // These six ids share one tag. While a fragment tagged TAG_INPUT exists, loadHomeFragment
        // finds it and does not replace it when another of these six is chosen.
        navigationList.put(R.id.nav_lag_length_test, Constant.TAG_INPUT);
        navigationList.put(R.id.nav_variable_selection_test, Constant.TAG_INPUT);
        navigationList.put(R.id.nav_ranktest, Constant.TAG_INPUT);
        navigationList.put(R.id.nav_lag_length_test_var, Constant.TAG_INPUT);
        navigationList.put(R.id.nav_var_granger, Constant.TAG_INPUT);
        navigationList.put(R.id.nav_stability_test_var, Constant.TAG_INPUT);

        // Only on a fresh start. After recreation the fragment manager restores its fragments and
        // back stack itself, and the static selection keeps its value.
        if (savedInstanceState == null) {
            navItemIndex = navigationList.indexOf(R.id.nav_home);
            CURRENT_TAG = navigationList.get(R.id.nav_home);
            // getItem is positional, so this checks the home item only when its top-level menu
            // position equals its index in navigationList.
            navigationView.getMenu().getItem(navItemIndex).setChecked(true);

            // With no data type from the launcher the user picks one first, and that dialog then
            // opens the setup dialog. Both dialogs are asynchronous, so loadHomeFragment below
            // runs before either is answered.
            if (dataType == null) {
                selectDataType();
            } else {
                prepareRegressionType();
            }

            loadHomeFragment();
        }

        // Runs on every creation so that the drawer toggle, lock mode and toolbar buttons match
        // the current CURRENT_TAG, including a restored one.
        showBackButton();
        toggleFab();

    }

    private void selectNavMenu() {
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    /**
     * Offers the three data types in a list dialog. A tap sets dataType and goes on to the project
     * setup dialog; nothing else runs until a row is tapped.
     */
    private void selectDataType() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.form_options, null);
        final ListView listView = view.findViewById(R.id.list_variable);
        dataTypes = new ArrayList<>();

        // Rows must stay in the enum's declaration order, because the click handler maps row i
        // straight to DataType.values()[i].
        dataTypes.add(DataType.TimeSeries.toString());
        dataTypes.add(DataType.CrossSection.toString());
        dataTypes.add(DataType.Panel.toString());

        final SingleStringAdapter adapter = new SingleStringAdapter(this, R.layout.list_string, dataTypes);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View titleView = inflater.inflate(R.layout.dialog_title, null);
        final TextView lblTitle = titleView.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.data_type);

        builder.setCustomTitle(titleView);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: a tap on the third row gives DataType.values()[2], which is Panel only
                // while the enum and the rows above agree in order.
                dataType = DataType.values()[i];
                alertDialog.dismiss();
                prepareRegressionType();
            }
        });

        Helper.setListViewHeightBasedOnChildren(listView);
        alertDialog.show();
    }

    /**
     * Hides the soft keyboard and shows the toolbar home button on every screen but home (index
     * 0). It then refreshes the options menu for the fragment on top.
     */
    private void toggleFab() {
        IRDisplay.hideKeyboard(this.context);
        if (navItemIndex == 0) {
            homeButton.setVisibility(View.GONE);
        } else {
            homeButton.setVisibility(View.VISIBLE);
        }

        showOptionMenu();
    }

    /**
     * Hides drawer entries that do not fit the data type, then binds the item listener and a new
     * drawer toggle. Entries are only ever hidden, never shown again. While dataType is null, as
     * during the data type dialog of onCreate, nothing is hidden; the next call after a choice
     * hides them. showBackButton and backToHome call this on each navigation, so the listener and
     * toggle are rebuilt each time.
     */
    private void setUpNavigationView() {

        Menu menu = navigationView.getMenu();

        // TimeSeries hides only panel models. CrossSection also drops the time-series groups (unit
        // root, cointegration, VAR, TVAR, VECM). Panel drops those plus the cross-section,
        // threshold and other groups.
        if (dataType == DataType.TimeSeries) {
            menu.findItem(R.id.nav_panel).setVisible(false);
        } else if (dataType == DataType.CrossSection) {
            menu.findItem(R.id.nav_unitroot).setVisible(false);
            menu.findItem(R.id.nav_panel).setVisible(false);
            menu.findItem(R.id.nav_cointegration_test).setVisible(false);
            menu.findItem(R.id.nav_var_group).setVisible(false);
            menu.setGroupVisible(R.id.group_var_other, false);
            menu.findItem(R.id.nav_tvar).setVisible(false);
            menu.findItem(R.id.nav_vecm).setVisible(false);
        } else if (dataType == DataType.Panel) {
            menu.findItem(R.id.nav_unitroot).setVisible(false);
            menu.findItem(R.id.nav_cointegration_test).setVisible(false);
            menu.findItem(R.id.nav_tvar).setVisible(false);
            menu.setGroupVisible(R.id.group_var_other, false);
            menu.findItem(R.id.nav_vecm).setVisible(false);

            menu.setGroupVisible(R.id.group_cross_section, false);
            menu.findItem(R.id.nav_var_group).setVisible(false);
            menu.findItem(R.id.nav_group_others).setVisible(false);
            menu.setGroupVisible(R.id.group_threshold, false);
        }


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Each case stores the item's position in navigationList and its tag.
                // loadHomeFragment and showBackButton below read both.
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        navItemIndex = navigationList.indexOf(R.id.nav_home);
                        CURRENT_TAG = navigationList.get(R.id.nav_home);
                        break;
                    case R.id.nav_ols:
                        navItemIndex = navigationList.indexOf(R.id.nav_ols);
                        CURRENT_TAG = navigationList.get(R.id.nav_ols);
                        break;
                    case R.id.nav_wls:
                        navItemIndex = navigationList.indexOf(R.id.nav_wls);
                        CURRENT_TAG = navigationList.get(R.id.nav_wls);
                        break;
                    case R.id.nav_ivls:
                        navItemIndex = navigationList.indexOf(R.id.nav_ivls);
                        CURRENT_TAG = navigationList.get(R.id.nav_ivls);
                        break;
                    case R.id.nav_w2sls:
                        navItemIndex = navigationList.indexOf(R.id.nav_w2sls);
                        CURRENT_TAG = navigationList.get(R.id.nav_w2sls);
                        break;
                    case R.id.nav_descriptive_statistic:
                        navItemIndex = navigationList.indexOf(R.id.nav_descriptive_statistic);
                        CURRENT_TAG = navigationList.get(R.id.nav_descriptive_statistic);
                        break;
                    case R.id.nav_roottest_adf:
                        navItemIndex = navigationList.indexOf(R.id.nav_roottest_adf);
                        CURRENT_TAG = navigationList.get(R.id.nav_roottest_adf);
                        break;
                    case R.id.nav_roottest_pp:
                        navItemIndex = navigationList.indexOf(R.id.nav_roottest_pp);
                        CURRENT_TAG = navigationList.get(R.id.nav_roottest_pp);
                        break;
                    case R.id.nav_augmented:
                        navItemIndex = navigationList.indexOf(R.id.nav_augmented);
                        CURRENT_TAG = navigationList.get(R.id.nav_augmented);
                        break;
                    case R.id.nav_phillips:
                        navItemIndex = navigationList.indexOf(R.id.nav_phillips);
                        CURRENT_TAG = navigationList.get(R.id.nav_phillips);
                        break;
                    case R.id.nav_var:
                        navItemIndex = navigationList.indexOf(R.id.nav_var);
                        CURRENT_TAG = navigationList.get(R.id.nav_var);
                        break;
                    case R.id.nav_tvar_select:
                        navItemIndex = navigationList.indexOf(R.id.nav_tvar_select);
                        CURRENT_TAG = navigationList.get(R.id.nav_tvar_select);
                        break;
                    case R.id.nav_tvar_estima:
                        navItemIndex = navigationList.indexOf(R.id.nav_tvar_estima);
                        CURRENT_TAG = navigationList.get(R.id.nav_tvar_estima);
                        break;
                    case R.id.nav_breakpoint_test:
                        navItemIndex = navigationList.indexOf(R.id.nav_breakpoint_test);
                        CURRENT_TAG = navigationList.get(R.id.nav_breakpoint_test);
                        break;
                    case R.id.nav_breakpoint_var:
                        navItemIndex = navigationList.indexOf(R.id.nav_breakpoint_var);
                        CURRENT_TAG = navigationList.get(R.id.nav_breakpoint_var);
                        break;
                    case R.id.nav_favar:
                        navItemIndex = navigationList.indexOf(R.id.nav_favar);
                        CURRENT_TAG = navigationList.get(R.id.nav_favar);
                        break;
                    case R.id.nav_garch:
                        navItemIndex = navigationList.indexOf(R.id.nav_garch);
                        CURRENT_TAG = navigationList.get(R.id.nav_garch);
                        break;
                    case R.id.nav_panel:
                        navItemIndex = navigationList.indexOf(R.id.nav_panel);
                        CURRENT_TAG = navigationList.get(R.id.nav_panel);
                        break;
                    case R.id.nav_logit:
                        navItemIndex = navigationList.indexOf(R.id.nav_logit);
                        CURRENT_TAG = navigationList.get(R.id.nav_logit);
                        break;
                    case R.id.nav_probit:
                        navItemIndex = navigationList.indexOf(R.id.nav_probit);
                        CURRENT_TAG = navigationList.get(R.id.nav_probit);
                        break;
                    case R.id.nav_two_step:
                        navItemIndex = navigationList.indexOf(R.id.nav_two_step);
                        CURRENT_TAG = navigationList.get(R.id.nav_two_step);
                        break;
                    case R.id.nav_threshold_ols:
                        navItemIndex = navigationList.indexOf(R.id.nav_threshold_ols);
                        CURRENT_TAG = navigationList.get(R.id.nav_threshold_ols);
                        break;
                    case R.id.nav_johansen:
                        navItemIndex = navigationList.indexOf(R.id.nav_johansen);
                        CURRENT_TAG = navigationList.get(R.id.nav_johansen);
                        break;
                    case R.id.nav_cointegration_breakpoint:
                        navItemIndex = navigationList.indexOf(R.id.nav_cointegration_breakpoint);
                        CURRENT_TAG = navigationList.get(R.id.nav_cointegration_breakpoint);
                        break;
                    case R.id.nav_lag_length_test:
                        navItemIndex = navigationList.indexOf(R.id.nav_lag_length_test);
                        CURRENT_TAG = navigationList.get(R.id.nav_lag_length_test);
                        break;
                    case R.id.nav_lag_length_test_var:
                        navItemIndex = navigationList.indexOf(R.id.nav_lag_length_test_var);
                        CURRENT_TAG = navigationList.get(R.id.nav_lag_length_test_var);
                        break;
                    case R.id.nav_variable_selection_test:
                        navItemIndex = navigationList.indexOf(R.id.nav_variable_selection_test);
                        CURRENT_TAG = navigationList.get(R.id.nav_variable_selection_test);
                        break;
                    case R.id.nav_ranktest:
                        navItemIndex = navigationList.indexOf(R.id.nav_ranktest);
                        CURRENT_TAG = navigationList.get(R.id.nav_ranktest);
                        break;
                    case R.id.nav_var_granger:
                        navItemIndex = navigationList.indexOf(R.id.nav_var_granger);
                        CURRENT_TAG = navigationList.get(R.id.nav_var_granger);
                        break;
                    case R.id.nav_stability_test_var:
                        navItemIndex = navigationList.indexOf(R.id.nav_stability_test_var);
                        CURRENT_TAG = navigationList.get(R.id.nav_stability_test_var);
                        break;
                    // Ids not listed here, nav_vecm among them, get home's index while CURRENT_TAG
                    // keeps its previous value.
                    default:
                        navItemIndex = navigationList.indexOf(R.id.nav_home);
                        break;
                }

                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                item.setChecked(true);
                // loadHomeFragment builds the form from navItemIndex and CURRENT_TAG, and
                // showBackButton then switches the toolbar between the drawer icon and the up
                // arrow for the new tag.
                loadHomeFragment();
                showBackButton();

                return true;
            }
        });

        // A new toggle on each call. setDrawerListener replaces the previous one as the drawer's
        // listener, and syncState aligns the indicator with the drawer's current open state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // When the drawer indicator is disabled the toolbar shows an up arrow instead, and its
        // click goes to onBackPressed so that up and back behave alike.
        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        drawer.setDrawerListener(actionBarDrawerToggle);

        actionBarDrawerToggle.syncState();
    }

    /**
     * Home gets the drawer icon and an unlocked drawer. Every other screen gets an up arrow and a
     * drawer locked closed, so the user leaves it through back or the home button.
     */
    private void showBackButton() {
        setUpNavigationView();

        // A reference comparison. It holds because this class only assigns CURRENT_TAG TAG_HOME or
        // values taken from navigationList, which are the same String instances as the constants
        // above.
        if (CURRENT_TAG == navigationList.get(R.id.nav_home)) {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Rebuilds the fragment for the current selection from the menu id at navItemIndex. Ids with
     * no case below get a ViewHomeFragment, which loadHomeFragment still adds under their own tag.
     */
    private Fragment getMainContent() {
        Fragment fragment;
        Bundle bundle = new Bundle();
        // Turns the stored position back into the menu id. Example: after nav_ols was selected,
        // navItemIndex is nav_ols's position and keySet().get returns nav_ols again.
        int resourceID = navigationList.keySet().get(navItemIndex);
        switch (resourceID) {
            case R.id.nav_ols:
            case R.id.nav_wls:
            case R.id.nav_ivls:
            case R.id.nav_w2sls:
                fragment = new ViewSingleEquationFragment();
                bundle.putSerializable("dataSource", dataSource);
                bundle.putSerializable("timeSeriesID", timeSeriesID);
                // Example: nav_wls fails the first test and matches the second, giving
                // Constant.REG_WLS; nav_w2sls fails all three tests and falls through to
                // Constant.REG_WIV.
                bundle.putSerializable("olsType", resourceID == R.id.nav_ols ? Constant.REG_OLS
                        : resourceID == R.id.nav_wls ? Constant.REG_WLS
                        : resourceID == R.id.nav_ivls ? Constant.REG_IV : Constant.REG_WIV);
                bundle.putSerializable("dataType", dataType);
                fragment.setArguments(bundle);
                return fragment;
            case R.id.nav_roottest_adf:
                fragment = new ViewADFFragment();
                bundle.putSerializable("dataSource", dataSource);
                bundle.putSerializable("timeSeriesID", timeSeriesID);
                fragment.setArguments(bundle);
                return fragment;
            case R.id.nav_roottest_pp:
                fragment = new ViewPPFragment();
                bundle.putSerializable("dataSource", dataSource);
                bundle.putSerializable("timeSeriesID", timeSeriesID);
                fragment.setArguments(bundle);
                return fragment;
            case R.id.nav_augmented:
                fragment = new ViewEGADFFragment();
                bundle.putSerializable("dataSource", dataSource);
                bundle.putSerializable("timeSeriesID", timeSeriesID);
                fragment.setArguments(bundle);
                return fragment;
            case R.id.nav_phillips:
                fragment = new ViewEGPPFragment();
                bundle.putSerializable("dataSource", dataSource);
                bundle.putSerializable("timeSeriesID", timeSeriesID);
                fragment.setArguments(bundle);
                return fragment;
            case R.id.nav_panel:
            case R.id.nav_descriptive_statistic:
                // Both forms read the same argument keys.
                fragment = resourceID == R.id.nav_panel ? new ViewPanelFragment() : new ViewDescriptiveStatisticsFragment();
                bundle.putSerializable("dataType", dataType);
                bundle.putSerializable("dataSource", dataSource);
                bundle.putSerializable("dataString", dataString);
                bundle.putSerializable("timeSeriesID", timeSeriesID);
                bundle.putSerializable("crossSectionID", crossSectionID);
                fragment.setArguments(bundle);
                return fragment;
            case R.id.nav_garch:
                fragment = new ViewGarchFragment();
                bundle.putSerializable("dataSource", dataSource);
                fragment.setArguments(bundle);
                return fragment;
            case R.id.nav_var:
            case R.id.nav_lag_length_test_var:
            case R.id.nav_stability_test_var:
            case R.id.nav_var_granger:
            case R.id.nav_lag_length_test:
            case R.id.nav_variable_selection_test:
            case R.id.nav_ranktest:
            case R.id.nav_two_step:
            case R.id.nav_johansen:
                // The forms of the module screen; the VECM items test on the Johansen model.
                if (resourceID == R.id.nav_var) fragment = new ViewVARFragment();
                else if (resourceID == R.id.nav_stability_test_var) fragment = new ViewStabilityTestFragment();
                else if (resourceID == R.id.nav_ranktest) fragment = new ViewRanktestFragment();
                else if (resourceID == R.id.nav_two_step) fragment = new ViewTwoStepFragment();
                else if (resourceID == R.id.nav_johansen) fragment = new ViewJohansenFragment();
                else if (resourceID == R.id.nav_var_granger || resourceID == R.id.nav_variable_selection_test) fragment = new ViewVariableSelectionTest();
                else fragment = new ViewLagLengthTestFragment();
                // One fragment class serves several ids, and varType tells them apart. Example:
                // nav_lag_length_test_var gives ViewLagLengthTestFragment with VARTYPE_VAR, while
                // nav_lag_length_test gives the same class with VARTYPE_JOHANSEN.
                bundle.putInt("varType", resourceID == R.id.nav_lag_length_test || resourceID == R.id.nav_variable_selection_test
                        ? Constant.VARTYPE_JOHANSEN : Constant.VARTYPE_VAR);
                bundle.putSerializable("dataSource", dataSource);
                bundle.putSerializable("timeSeriesID", timeSeriesID);
                fragment.setArguments(bundle);
                return fragment;
            case R.id.nav_tvar_select:
            case R.id.nav_tvar_estima:
            case R.id.nav_favar:
            case R.id.nav_breakpoint_test:
            case R.id.nav_breakpoint_var: {
                if (resourceID == R.id.nav_favar) fragment = new ViewFAVARFragment();
                else if (resourceID == R.id.nav_tvar_select || resourceID == R.id.nav_breakpoint_test) fragment = new ViewTVARSelectFragment();
                else fragment = new ViewTVAREstimaFragment();
                // Example: nav_tvar_select gives ViewTVARSelectFragment with VARTYPE_TVAR, and
                // nav_breakpoint_test gives the same class with VARTYPE_BREAKPOINT.
                // nav_breakpoint_var gives ViewTVAREstimaFragment with VARTYPE_BREAKPOINT, and
                // nav_favar also gets VARTYPE_BREAKPOINT.
                bundle.putInt("varType", resourceID == R.id.nav_tvar_select || resourceID == R.id.nav_tvar_estima
                        ? Constant.VARTYPE_TVAR : Constant.VARTYPE_BREAKPOINT);
                bundle.putSerializable("dataSource", dataSource);
                bundle.putSerializable("timeSeriesID", timeSeriesID);
                fragment.setArguments(bundle);
                return fragment;
            }
            case R.id.nav_logit:
            case R.id.nav_probit:
            case R.id.nav_threshold_ols:
                fragment = resourceID == R.id.nav_threshold_ols ? new ViewThresholdFragment() : new ViewBinaryFragment();
                // Every id here except nav_logit, nav_threshold_ols included, gets the probit
                // value.
                bundle.putInt("binaryType", resourceID == R.id.nav_logit ? Constant.BINARY_TYPE_LOGIT : Constant.BINARY_TYPE_PROBIT);
                bundle.putSerializable("dataSource", dataSource);
                bundle.putSerializable("timeSeriesID", timeSeriesID);
                bundle.putSerializable("dataType", dataType);
                fragment.setArguments(bundle);
                return fragment;
            case R.id.nav_cointegration_breakpoint:
                fragment = new ViewCointegrationBreakpointFragment();
                bundle.putSerializable("dataSource", dataSource);
                bundle.putSerializable("timeSeriesID", timeSeriesID);
                fragment.setArguments(bundle);
                return fragment;
            // The home screen gets no arguments.
            case R.id.nav_home:
                fragment = new ViewHomeFragment();
                return fragment;
            default:
                fragment = new ViewHomeFragment();
                return fragment;
        }
    }

    /**
     * Shows the screen for CURRENT_TAG. If a fragment with that tag is already known to the
     * fragment manager, only the drawer and toolbar are updated and no transaction is made, so the
     * caller must set navItemIndex and CURRENT_TAG before calling.
     */
    private void loadHomeFragment() {
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            drawer.closeDrawer(GravityCompat.START);
            toggleFab();
            return;
        }

        // The fragment is built and committed later on the main thread by the posted runnable. It
        // reads navItemIndex and CURRENT_TAG when it runs, not when it is posted, so the drawer
        // starts closing first.
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getMainContent();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // The tag and the back stack name below are the same string. getCurrentFragmentTag
                // and sendBackPressToFragmentOnTop rely on that when they look up the fragment by
                // the name of the top entry.
                fragmentTransaction.replace(R.id.content_main, fragment, CURRENT_TAG);
                fragmentTransaction.addToBackStack(CURRENT_TAG);
                // The posted transaction may run after the state is saved. This form does not
                // throw in that case, but the change can then be lost on recreation.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        if (mRunnable != null) {
            mHandler.post(mRunnable);
        }

        // This runs before the posted transaction, so showOptionMenu still sees the previous top
        // entry. invalidateOptionsMenu asks for the menu to be rebuilt, which runs
        // onCreateOptionsMenu and so showOptionMenu again later.
        toggleFab();
        drawer.closeDrawer(GravityCompat.START);
        invalidateOptionsMenu();
    }

    /**
     * Writes one project file and records its path in the database. The data type comes from the
     * field, while the columns and ids are passed in as already adjusted by the setup dialog. Any
     * failure reaches the caller, which shows the message.
     */
    private void saveProject(String projectSheet, Dictionary<String, double[]> dataSource, String[] timeSeriesID, String[] crossSectionID) throws Exception {
        try {
            IRFile projectFile = new IRFile();
            projectFile.setName(projectSheet);
            projectFile.setVariables(dataSource);
            projectFile.setTimeSeriesID(timeSeriesID);
            projectFile.setCrossSectionID(crossSectionID);
            projectFile.setDataType(this.dataType);
            // Creation time in milliseconds since the epoch.
            Long tsLong = new Date().getTime();
            projectFile.setCreatedDate(tsLong);

            // Only the returned path goes into the database, so the project's data lives in the
            // file.
            String absolutePath = FileCreator.createFile(context, projectFile);
            db.addProjectSheet(absolutePath);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Builds the setup dialog that names the project and picks the time-series and cross-section
     * id columns. dataString must be non-null here, since its keys fill both pickers. Which
     * pickers show depends on dataType, and OK saves the project through saveProject.
     */
    private void prepareRegressionType() {
        timeSeriesColumns = new ArrayList<>();
        crossSectionColumns = new ArrayList<>();

        // "Undated" is always the first time-series choice and means the ids are numbered instead
        // of read from a column.
        timeSeriesColumns.add(TimeSeriesLabel.Undated.toString());

        for (String cKey : dataString.keySet()) {
            timeSeriesColumns.add(cKey);
            crossSectionColumns.add(cKey);
        }

        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.form_project, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View titleView = inflater.inflate(R.layout.dialog_title, null);
        final TextView lblTitle = titleView.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.setup);
        builder.setCustomTitle(titleView);
        builder.setView(view);

        final TextView txtProjectSheet = view.findViewById(R.id.txtProjectSheet);
        final LinearLayout timeSeriesColumnLayout = view.findViewById(R.id.llTimeSeriesColumn);
        final LinearLayout crossSectionColumnLayout = view.findViewById(R.id.llCrossSectionColumn);
        final TextView txtTimeSeriesColumn = view.findViewById(R.id.txtTimeSeriesColumn);
        final TextView txtCrossSectionColumn = view.findViewById(R.id.txtCrossSectionColumn);

        txtProjectSheet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Each picker opens a list dialog. A tap stores the chosen name in the field, shows it in
        // the form and closes the list, and the name is only applied when OK is pressed.
        timeSeriesColumnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View layout = LayoutInflater.from(activity).inflate(R.layout.form_options, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(layout);
                builder.setTitle(getString(R.string.time_series_column));

                final AlertDialog alertDialog = builder.create();
                ListView listView = layout.findViewById(R.id.list_variable);
                final SingleStringAdapter lvAdapter = new SingleStringAdapter(activity, R.layout.list_string, timeSeriesColumns);

                listView.setAdapter(lvAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        timeSeriesColumn = timeSeriesColumns.get(i);
                        txtTimeSeriesColumn.setText(timeSeriesColumn);
                        lvAdapter.notifyDataSetChanged();
                        alertDialog.dismiss();
                    }
                });

                Helper.setListViewHeightBasedOnChildren(listView);
                alertDialog.show();
            }
        });
        crossSectionColumnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View layout = LayoutInflater.from(activity).inflate(R.layout.form_options, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(layout);
                builder.setTitle(getString(R.string.cross_section_column));

                final AlertDialog alertDialog = builder.create();
                ListView listView = layout.findViewById(R.id.list_variable);
                final SingleStringAdapter lvAdapter = new SingleStringAdapter(activity, R.layout.list_string, crossSectionColumns);

                listView.setAdapter(lvAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        crossSectionColumn = crossSectionColumns.get(i);
                        txtCrossSectionColumn.setText(crossSectionColumn);
                        lvAdapter.notifyDataSetChanged();
                        alertDialog.dismiss();
                    }
                });

                Helper.setListViewHeightBasedOnChildren(listView);
                alertDialog.show();
            }
        });
        // Checks run in order: a non-blank name, then the time-series ids unless they already
        // exist, then the cross-section column. Each failed check throws with the same message,
        // and the catch below shows it.
        final DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A failed OK keeps the dialog open, so its changes are undone for the next try.
                Dictionary<String, double[]> source = dataSource;
                String[] ids = timeSeriesID;
                try {
                    if (txtProjectSheet.getText().toString().trim().equals(""))
                        throw new Exception(getString(R.string.check_input_details));
                    // Skipped when ids already exist, as for CrossSection, where they were
                    // numbered before the dialog opened.
                    if (timeSeriesID == null) {
                        if (timeSeriesColumn == null)
                            throw new Exception(getString(R.string.check_input_details));
                        // Undated numbers the observations from 1. Any other choice uses that text
                        // column's values as ids and drops a column of the same name from
                        // dataSource, so the label column is not analysed as a variable.
                        if (timeSeriesColumn.equals(TimeSeriesLabel.Undated.toString())) {
                            setAutoTimeSeriesID();
                        } else {
                            timeSeriesID = dataString.get(timeSeriesColumn);
                            dataSource = Helper.removeVariableByName(dataSource, timeSeriesColumn);
                        }
                    }

                    // An optional cross-section column is read and dropped from dataSource the
                    // same way. Only Panel data requires one.
                    if (crossSectionColumn != null) {
                        crossSectionID = dataString.get(crossSectionColumn);
                        dataSource = Helper.removeVariableByName(dataSource, crossSectionColumn);
                    } else {
                        if (dataType == DataType.Panel)
                            throw new Exception(getString(R.string.check_input_details));
                    }

                    String input = txtProjectSheet.getText().toString();
                    // On success the dialog is closed by hand, because the rebound OK button below
                    // no longer closes it.
                    saveProject(input, dataSource, timeSeriesID, crossSectionID);
                    dialogInterface.dismiss();
                } catch (Exception ex) {
                    dataSource = source;
                    timeSeriesID = ids;
                    Tips.showMessage(context, "Error", ex.getMessage());
                }
            }
        };
        builder.setPositiveButton(R.string.ok, onOk);

        // CrossSection data gets numbered ids at once and shows neither picker; TimeSeries data
        // hides only the cross-section picker. Panel data shows both.
        if (dataType == DataType.CrossSection) {
            setAutoTimeSeriesID();
            timeSeriesColumnLayout.setVisibility(View.GONE);
            crossSectionColumnLayout.setVisibility(View.GONE);
        } else if (dataType == DataType.TimeSeries) {
            crossSectionColumnLayout.setVisibility(View.GONE);
        }

        // Not cancelable, so back or a tap outside cannot close the dialog before a project is
        // saved.
        builder.setCancelable(false);
        final AlertDialog setupDialog = builder.create();
        setupDialog.show();
        // The OK button is rebound after show so the dialog only closes once the project is saved.
        setupDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk.onClick(setupDialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Numbers the observations 1..n, with n the length of the first array in dataSource. Example:
     * columns of 5 values give {"1","2","3","4","5"}. If dataSource is empty or null the exception
     * is only printed, and timeSeriesID keeps its old value, since it is assigned after the length
     * is read.
     */
    private void setAutoTimeSeriesID() {
        try {
            ArrayList<double[]> dataArray = dataSource.valueSet();
            int length = dataArray.get(0).length;
            timeSeriesID = new String[length];
            for (int i = 0; i < length; i++) {
                timeSeriesID[i] = String.valueOf(i + 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives the fragment on top the first chance to handle back. It returns false when no fragment
     * has the top entry's name as its tag or when that fragment does not implement
     * BackButtonSupportFragment. Otherwise it returns the fragment's own answer, where true makes
     * onBackPressed stop there.
     */
    private boolean sendBackPressToFragmentOnTop() {
        // check the back stack count
        int formFilterCount = getSupportFragmentManager().getBackStackEntryCount() - 1;

        String currentTop = getSupportFragmentManager().getBackStackEntryAt(formFilterCount).getName();

        Fragment currentTopFragment = getSupportFragmentManager().findFragmentByTag(currentTop);
        if (currentTopFragment == null) {
            return false;
        }

        // check if current fragment On top implements BackButtonFragment listener, and let it handle the backPressed.
        if (!(currentTopFragment instanceof BackButtonSupportFragment)) {
            return false;
        }

        BackButtonSupportFragment backButtonSupportFragment = (BackButtonSupportFragment) currentTopFragment;
        boolean shouldOnBackOnParentBeCalled = backButtonSupportFragment.onBackPressed();

        return shouldOnBackOnParentBeCalled;
    }

    /**
     * Name of the top back stack entry, which is also its fragment's tag, or null when the stack
     * is empty.
     */
    private String getCurrentFragmentTag() {

        int formFilterCount = getSupportFragmentManager().getBackStackEntryCount() - 1;

        if (formFilterCount > -1) {
            return getSupportFragmentManager().getBackStackEntryAt(formFilterCount).getName();
        }

        return null;

    }

    /**
     * Pops the entry at entryIndex and every entry above it in one immediate step. An index at or
     * past the stack size does nothing. Example: with [home, ols, output] and index 1, ols and
     * output go and home stays.
     */
    public void popBackStackTillEntry(int entryIndex) {

        if (getSupportFragmentManager() == null) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() <= entryIndex) {
            return;
        }


        FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(entryIndex);
        if (entry != null) {
            getSupportFragmentManager().popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Keeps only back stack entry 0 and puts the drawer and toolbar back into their home state.
     */
    private void backToHome() {

        // Entry 0 is the first screen added in onCreate.
        popBackStackTillEntry(1);

        if (navItemIndex != navigationList.indexOf(R.id.nav_home)) {
            navItemIndex = navigationList.indexOf(R.id.nav_home);
            CURRENT_TAG = TAG_HOME;
            // When entry 0 holds the home fragment, loadHomeFragment finds it by tag and only
            // updates the toolbar and drawer.
            loadHomeFragment();

            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBarDrawerToggle.syncState();
            navigationView.getMenu().getItem(navItemIndex).setChecked(true);

            setUpNavigationView();
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        toggleFab();
    }

    /**
     * Sets toolbar actions by the tag of the top back stack entry. Module forms show run, output
     * screens show share and input popups show check. Other tags leave those three as they were.
     * Home (index 0) then always hides run and shows help and about, and other screens hide help
     * and about. Before onCreateOptionsMenu has run there is no menu and nothing happens.
     */
    private void showOptionMenu() {
        if (currentMenu == null)
            return;

        if (TAG_JOHANSEN.equals(getCurrentFragmentTag()) ||
                TAG_TWO_STEP.equals(getCurrentFragmentTag()) ||
                TAG_TVAR_ESTIMA.equals(getCurrentFragmentTag()) ||
                TAG_TVAR_SELECT.equals(getCurrentFragmentTag()) ||
                Constant.TAG_INPUT.equals(getCurrentFragmentTag()) ||
                TAG_BREAKPOINT_TEST.equals(getCurrentFragmentTag()) ||
                TAG_BREAKPOINT_VAR.equals(getCurrentFragmentTag())
                ) {
            currentMenu.findItem(R.id.action_run).setVisible(true);
            currentMenu.findItem(R.id.action_share).setVisible(false);
            currentMenu.findItem(R.id.action_check).setVisible(false);
        } else if (Constant.TAG_OUTPUT.equals(getCurrentFragmentTag())) {
            currentMenu.findItem(R.id.action_run).setVisible(false);
            currentMenu.findItem(R.id.action_share).setVisible(true);
            currentMenu.findItem(R.id.action_check).setVisible(false);
        } else if (Constant.TAG_INPUT_POPUP.equals(getCurrentFragmentTag())) {
            currentMenu.findItem(R.id.action_run).setVisible(false);
            currentMenu.findItem(R.id.action_share).setVisible(false);
            currentMenu.findItem(R.id.action_check).setVisible(true);
        }

        if (navItemIndex == 0) {
            currentMenu.findItem(R.id.action_run).setVisible(false);
            currentMenu.findItem(R.id.action_help).setVisible(true);
            currentMenu.findItem(R.id.action_about).setVisible(true);
        } else {
            currentMenu.findItem(R.id.action_help).setVisible(false);
            currentMenu.findItem(R.id.action_about).setVisible(false);
        }
    }

    /**
     * Order matters. An open drawer closes first, then the top fragment may take the press. Deeper
     * stacks pop normally, and a single entry finishes the activity. A stack of two entries away
     * from home resets the selection to home before popping.
     */
    @Override
    public void onBackPressed() {
        // check if drawer is opened.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        // before popping the back stack, let the fragment on top handle the back press.
        boolean shouldLetFormHandleOnBack = sendBackPressToFragmentOnTop();
        if (shouldLetFormHandleOnBack) {
            return;
        }

        // More than two entries: plain pop, and the selection is left as it is.
        if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
            super.onBackPressed();
            return;
        }


        // Only the first screen is left, so back leaves the activity instead of showing an empty
        // content area.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            return;
        }

        // Example: with [home, ols] and the ols item selected, the selection, drawer and toggle
        // are reset to home, then the default handling pops the ols entry.
        if (shouldLoadHomeFragOnBackPress && navItemIndex != navigationList.indexOf(R.id.nav_home)) {
            navItemIndex = navigationList.indexOf(R.id.nav_home);
            CURRENT_TAG = TAG_HOME;
            loadHomeFragment();

            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBarDrawerToggle.syncState();
            navigationView.getMenu().getItem(navItemIndex).setChecked(true);

            setUpNavigationView();
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            super.onBackPressed();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Keeps the menu so showOptionMenu can change item visibility after later navigation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        currentMenu = menu;
        getMenuInflater().inflate(R.menu.menu_home_option, menu);
        showOptionMenu();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.fragment_about_us, null);
            builder.setView(view);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
            return true;
        }
        // Only About is handled here; returning false leaves other items, such as run or share, to
        // other handlers such as fragments' own onOptionsItemSelected.
        return false;
    }

    /**
     * Saves what onCreate reads back on recreation. dataString is not saved, because onCreate
     * reads it from the intent on every creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("dataSource", dataSource);
        outState.putSerializable("dataType", dataType);
        outState.putSerializable("timeSeriesID", timeSeriesID);
        outState.putSerializable("crossSectionID", crossSectionID);
    }

    /**
     * Callbacks required by OnFragmentAddedListener; this activity takes no action on them.
     */
    @Override
    public void onAdded(boolean isAdded) {

    }

    @Override
    public void onItemsChange(IRFile file) {

    }
}
