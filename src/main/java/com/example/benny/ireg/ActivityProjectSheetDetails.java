/*
 * Shows one project sheet, the IRFile from the intent, in three swipeable pages (estimations,
 * variables and spools) kept in step with a TabLayout. setupViewPager builds each fragment from
 * FileCreator.reshapProjectSheet(projectSheet) and registers them in page order. The floating
 * button collapses the app bar and asks the estimations fragment to start a new estimation.
 * onResume passes the current projectSheet to the estimations and spools fragments through
 * onItemsChange. The save and share menu items show only when the top back-stack entry is
 * Constant.TAG_OUTPUT.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.example.benny.ireg.Adapter.ViewPagerAdapter;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.OnFragmentAddedListener;

public class ActivityProjectSheetDetails extends AppCompatActivity implements OnFragmentAddedListener {

    private Context context = this;


    private Toolbar mToolbar;
    AppBarLayout appBar;
    private FrameLayout contentMain;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private IRFile projectSheet;

    private FloatingActionButton fbAdd;
    private ViewPagerAdapter adapter;
    ViewVariablesFragment variablesFragment;
    ViewEstimationsFragment estimationsFragment;
    ViewSpoolsFragment spoolsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_sheet_details);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);


        // A null sheet leaves the default title, but it is still handed to reshapProjectSheet in
        // setupViewPager.
        projectSheet = (IRFile) getIntent().getSerializableExtra("projectSheet");

        if (projectSheet!=null)
        {
            getSupportActionBar().setTitle(projectSheet.getName());

        }

        // view pager
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages, a limit of 3 keeps every page's fragment alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);

        // tabLayout
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without the smooth-scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Tab i must correspond to page i. Selecting the tab that is already selected
                // fires onTabReselected, which does nothing, so this listener and the tab listener
                // do not call each other in a loop.
                tabLayout.getTabAt(position).select();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


        // floating action button
        fbAdd = (FloatingActionButton) findViewById(R.id.fbAdd);
        // estimationsFragment is assigned in setupViewPager before this listener is set, so it is
        // not null here.
        fbAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appBar.setExpanded(false);
                estimationsFragment.newEstimation();
            }
        });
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



    private void setupViewPager(ViewPager viewPager)
    {
        // The adapter uses the support fragment manager, so the page fragments are managed by this
        // activity.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        variablesFragment = ViewVariablesFragment.newInstance(FileCreator.reshapProjectSheet(projectSheet));
        estimationsFragment = ViewEstimationsFragment.newInstance(FileCreator.reshapProjectSheet(projectSheet));
        spoolsFragment = ViewSpoolsFragment.newInstance(FileCreator.reshapProjectSheet(projectSheet));

        // The order of addFragment calls, not the order of creation, fixes the page positions:
        // estimations 0, variables 1, spools 2.
        adapter.addFragment(estimationsFragment,"ESTIMATIONS");
        adapter.addFragment(variablesFragment,"VARIABLES");
        adapter.addFragment(spoolsFragment,"SPOOLS");
        viewPager.setAdapter(adapter);



    }

    /**
     * Same lookup as in ActivityMainModule: the name of the top back-stack entry, or null when the
     * stack is empty.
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
    public void onAdded(boolean isAdded) {

    }

    @Override
    public void onItemsChange(IRFile file) {

    }


    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so this sync happens on first display as well
        // as on every return to the screen.
        resynceProjectSheet();


    }


    /**
     * Only the estimations and spools fragments receive the sheet. An exception is logged and
     * swallowed, so a failure in the estimations call also skips the spools call.
     */
    private void resynceProjectSheet()
    {
        if (projectSheet!=null)
        {
            try
            {
                if (estimationsFragment!=null)
                    estimationsFragment.onItemsChange(projectSheet);
                if (spoolsFragment!=null)
                    spoolsFragment.onItemsChange(projectSheet);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

}
