/*
 * Hosts a single analysis screen chosen by a string tag from the launching intent. onCreate reads
 * the serialized IRFile, the base model id and the tag, and titles the toolbar with the file name.
 * loadMainView maps the tag to a fragment factory, puts the fragment in the content frame under
 * that tag and pushes a back-stack entry with the same name. The name of the top back-stack entry
 * later decides whether the save and share menu items show. Pressing back on the last entry closes
 * the activity.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.OnFragmentAddedListener;

public class ActivityMainModule extends AppCompatActivity implements OnFragmentAddedListener {


    private Context context = this;


    private Toolbar mToolbar;
    AppBarLayout appBar;
    private FrameLayout contentMain;

    /**
     * Serves as the fragment tag and as the back-stack entry name, which getCurrentFragmentTag
     * later reads back.
     */
    private String CURRENT_TAG;


    private Fragment fragment;
    private IRFile projectSheet;
    private Long modelId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_module);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);


        // A failed cast or read is only logged; projectSheet then stays null, the title is left
        // unset and null is passed to the fragment factory.
        try
        {
            projectSheet = (IRFile) getIntent().getSerializableExtra("projectSheet");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Defaults to 1 when the intent carries no "baseModelId".
        modelId = getIntent().getLongExtra("baseModelId",1);

        // getStringExtra gives null when the extra is absent, and loadMainView calls tag.equals,
        // so "currentTag" is required.
        CURRENT_TAG = getIntent().getStringExtra("currentTag");

        if (projectSheet!=null)
        {
            getSupportActionBar().setTitle(projectSheet.getName());

        }

        contentMain = (FrameLayout) findViewById(R.id.content_main);
        loadMainView();
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_project_sheet_details, menu);


        MenuItem saveMenu = menu.findItem(R.id.action_save);
        MenuItem shareMenu = menu.findItem(R.id.action_share);
        // The constant is on the left, so a null tag from an empty back stack just hides both
        // items.
        if (Constant.TAG_OUTPUT.equals(getCurrentFragmentTag()))
        {
            saveMenu.setVisible(true);
            shareMenu.setVisible(true);
        }
        else
        {
            saveMenu.setVisible(false);
            shareMenu.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onAdded(boolean isAdded) {

    }


    @Override
    public void onItemsChange(IRFile file) {

    }




    /**
     * Creates the fragment for CURRENT_TAG and shows it. It returns early when a fragment with
     * that tag is already attached, for example one the fragment manager restored after
     * recreation, so no second copy is added. Several tags share a fragment class and differ only
     * in the constant passed: "ols", "wls", "ivls" and "wiv" all build ViewCrossSectionFragment
     * with REG_OLS, REG_WLS, REG_IV or REG_WIV. "vargranger" and "selection_test" both build
     * ViewVariableSelectionTest, with VARTYPE_VAR or VARTYPE_JOHANSEN. A tag that matches no
     * branch leaves the field's previous value in place.
     */
    private void loadMainView()
    {

        // selecting the proper fragments
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG)!=null)
        {
            return;
        }
        String tag = CURRENT_TAG;
        if (tag.equals("ols"))
        {
            fragment = ViewCrossSectionFragment.newInstance(projectSheet, Constant.REG_OLS,tag,modelId);
        }
        else if (tag.equals("wls"))
        {
            fragment = ViewCrossSectionFragment.newInstance(projectSheet, Constant.REG_WLS,tag,modelId);
        }

        else if (tag.equals("ivls"))
        {
            fragment = ViewCrossSectionFragment.newInstance(projectSheet, Constant.REG_IV,tag,modelId);
        }

        else if (tag.equals("wiv"))
        {
            fragment = ViewCrossSectionFragment.newInstance(projectSheet, Constant.REG_WIV,tag,modelId);
        }

        else if (tag.equals("root_adf"))
        {
            fragment = ViewADFFragment.newInstance(projectSheet,tag, modelId);
        }

        else if (tag.equals("root_pp"))
        {
            fragment = ViewPPFragment.newInstance(projectSheet, tag,modelId);
        }

        else if (tag.equals("vargranger"))
        {
            // The VAR group ("vargranger", "stability_var", "laglength_var") passes VARTYPE_VAR.
            // The VECM tags further down reuse the same fragment classes with VARTYPE_JOHANSEN.
            fragment = ViewVariableSelectionTest.newInstance(projectSheet, tag, modelId, Constant.VARTYPE_VAR);
        }

        else if (tag.equals("stability_var"))
        {
            fragment = ViewStabilityTestFragment.newInstance(projectSheet, tag, modelId, Constant.VARTYPE_VAR);
        }

        else if (tag.equals("laglength_var"))
        {
            fragment = ViewLagLengthTestFragment.newInstance(projectSheet, tag, modelId, Constant.VARTYPE_VAR);
        }

        else if (tag.equals("var"))
        {
            fragment = ViewVARFragment.newInstance(projectSheet, tag, modelId);
        }

        else if (tag.equals("egadf"))
        {
            fragment = ViewEGADFFragment.newInstance(projectSheet, tag, modelId);
        }

        else if (tag.equals("egpp"))
        {
            fragment = ViewEGPPFragment.newInstance(projectSheet, tag, modelId);
        }

        else if (tag.equals("rank_test"))
        {
            fragment = ViewRanktestFragment.newInstance(projectSheet, tag, modelId);
        }

        else if (tag.equals("coint_break"))
        {
            fragment = ViewCointegrationBreakpointFragment.newInstance(projectSheet, tag,modelId);
        }

        else if (tag.equals("selection_test"))
        {
            fragment = ViewVariableSelectionTest.newInstance(projectSheet, tag,modelId, Constant.VARTYPE_JOHANSEN);
        }

        else if (tag.equals("leglength"))
        {
            fragment = ViewLagLengthTestFragment.newInstance(projectSheet, tag,modelId, Constant.VARTYPE_JOHANSEN);
        }

        else if (tag.equals("two_step"))
        {
            fragment = ViewTwoStepFragment.newInstance(projectSheet,tag, modelId);
        }
        else if (tag.equals("johansen"))
        {
            fragment = ViewJohansenFragment.newInstance(projectSheet,tag, modelId);
        }

        else if (tag.equals("tvar_select"))
        {
            // The TVAR and breakpoint pairs share ViewTVARSelectFragment and
            // ViewTVAREstimaFragment. They are told apart only by VARTYPE_TVAR versus
            // VARTYPE_BREAKPOINT.
            fragment = ViewTVARSelectFragment.newInstance(projectSheet, tag, modelId,Constant.VARTYPE_TVAR);
        }

        else if (tag.equals("tvar_estima"))
        {
            fragment = ViewTVAREstimaFragment.newInstance(projectSheet,  tag, modelId, Constant.VARTYPE_TVAR);
        }

        else if (tag.equals("breakpoint_test"))
        {
            fragment = ViewTVARSelectFragment.newInstance(projectSheet, tag, modelId,Constant.VARTYPE_BREAKPOINT);
        }
        else if (tag.equals("breakpoint_var"))
        {
            fragment = ViewTVAREstimaFragment.newInstance(projectSheet, tag, modelId, Constant.VARTYPE_BREAKPOINT);
        }


        else if (tag.equals("threshold_ols"))
        {
            fragment = ViewThresholdFragment.newInstance(projectSheet, tag, modelId);
        }

        else if (tag.equals("panel_fere"))
        {
            fragment = ViewPanelFragment.newInstance(projectSheet, tag, modelId);
        }


        else if (tag.equals("probit"))
        {
            fragment = ViewBinaryFragment.newInstance(projectSheet, tag, modelId, Constant.BINARY_TYPE_PROBIT);
        }

        else if (tag.equals("logit"))
        {
            fragment = ViewBinaryFragment.newInstance(projectSheet,tag, modelId, Constant.BINARY_TYPE_LOGIT);
        }

        else if (tag.equals("desc_stat"))
        {
            fragment = ViewDescriptiveStatisticsFragment.newInstance(projectSheet,tag, modelId);
        }

        // frame layout in activity
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment currently fills content_main before adding this one
        // under CURRENT_TAG.
        fragmentTransaction.replace(R.id.content_main, fragment, CURRENT_TAG);

        // Naming the entry with the tag is what lets getCurrentFragmentTag, and through it
        // onCreateOptionsMenu, tell which screen is on top.
        fragmentTransaction.addToBackStack(CURRENT_TAG);

        // commitAllowingStateLoss commits even after the activity state has been saved. In that
        // case the transaction may be missing from a later restore instead of throwing
        // IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();

    }


    /**
     * Returns the name of the topmost back-stack entry, or null when the stack is empty. For
     * example, a count of 1 reads index 0, and a count of 0 gives -1 and returns null.
     */
    private String getCurrentFragmentTag()
    {

        int currentPosition = this.getSupportFragmentManager().getBackStackEntryCount() -1;
        if (currentPosition > -1)
        {
            String tag = getSupportFragmentManager().getBackStackEntryAt(currentPosition).getName();
            return tag;
        }
        return null;
    }


    @Override
    public void onBackPressed() {

        // With a single entry, the default back handling would only pop the fragment and leave an
        // empty frame. Calling finish first makes the same press close the activity.
        if (getSupportFragmentManager().getBackStackEntryCount()==1)
            finish();
        super.onBackPressed();

    }


}
