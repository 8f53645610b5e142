/*
 * Hosts the two-tab instant pay screen, Redeem and History, for one caregiver. onCreate works out
 * the caregiver code, from the intent or else the database. If the application-wide totals are
 * still null, it fetches them with GetInstaPayTask behind a progress dialog before building the
 * tabs; otherwise it builds them at once. redeemFragmentCreated and historyFragmentCreated store
 * fragment references, and visitsRedeemed uses the history one to refresh that tab before
 * switching to it.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.calrevo.freedomcareplus.Adapters.InstaPayFragmentAdapter;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.fragments.InstaPayHistoryFragment;
import com.calrevo.freedomcareplus.fragments.InstaPayRedeemFragment;
import com.calrevo.freedomcareplus.tasks.GetInstaPayTask;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class InstaPayActivity extends FragmentActivity {
    /**
     * Intent keys; both values are -1 when absent.
     */
    public static final String CAREGIVER_ID = "instapay_caregiver_id";
    public static final String CAREGIVER_CODE = "instapay_caregiver_code";
    public DatabaseHelper db;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private InstaPayFragmentAdapter adapter;
    private static final String TAG = "InstaPayActivity";
    private InstaPayRedeemFragment redeemFragment;
    private InstaPayHistoryFragment historyFragment;
    private ProgressDialog pd;
    public long caregiverid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prevent title bar from displaying.  Place after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The theme is set before setContentView so the inflated views use it; requesting no title
        // must also happen before setContentView.
        this.setTheme(R.style.AppCompatTheme);
        setContentView(R.layout.activity_instapay);
        db = new DatabaseHelper(this);

        Intent lastIntent = getIntent();
        caregiverid = lastIntent.getLongExtra(CAREGIVER_ID, -1L);
        long caregivercode = lastIntent.getLongExtra(CAREGIVER_CODE, -1L);

        // A negative code means the intent carried none, so it is read from the caregiver record;
        // it stays -1 if that record is missing.
        if (caregivercode < 0L) {
            PersonRecord caregiver = db.getCaregiver(caregiverid);
            if (caregiver != null) {
                caregivercode = caregiver.getCaregiverCode();
            }
        }

        ImageButton btnHome = (ImageButton) findViewById(R.id.ibHome);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(); //close this activity if home is clicked
            }
        });

        viewPager = (ViewPager2) findViewById(R.id.vp2Pager);
        tabLayout = (TabLayout) findViewById(R.id.tlTabs);

        // Null totals mean the instant pay data is not loaded yet, so it is fetched before the
        // tabs are built.
        if (MyApplication.instaPayTotals == null) {
            pd = new ProgressDialog(this, R.style.DialogTheme);
            pd.setTitle(R.string.retrieving_objects);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
            GetInstaPayTask authTask = new GetInstaPayTask();
            authTask.setInstaPayCompleteInterface(new GetInstaPayTask.GetInstaPayCompleteInterface() {
                @Override
                public void onGetInstapayComplete(String error) {
                    if ((pd != null) && (pd.isShowing()))
                        pd.dismiss();
                    // A screen closed or turned meanwhile builds no tabs; a turned screen builds its own.
                    if (!isDestroyed())
                        createFragmentAdapter();
                }
            });

            // The task receives the caregiver code as text, and "-1" when no code was found.
            authTask.execute(Long.toString(caregivercode));
        } else {
            createFragmentAdapter();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so its window does not outlive the activity when the screen
        // closes mid-fetch.
        if ((pd != null) && (pd.isShowing()))
            pd.dismiss();
        super.onDestroy();
    }

    /**
     * Called at most once on either path. It attaches the tab titles to the pager.
     */
    private void createFragmentAdapter () {
        // The adapter is given the caregiver id, not the caregiver code.
        adapter = new InstaPayFragmentAdapter(this, caregiverid);
        viewPager.setAdapter(adapter);
        new TabLayoutMediator(tabLayout, viewPager, strategy).attach();
    }

    private TabLayoutMediator.TabConfigurationStrategy strategy = new TabLayoutMediator.TabConfigurationStrategy() {
        @Override
        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            // The titles are fixed English strings: position 0 is Redeem and 1 is History, and any
            // other position gets "Unknown" with no icon.
            final String[] tabTitles = new String[]{"Redeem", "History"};

            switch (position) {
                case 0:
                    tab.setText(tabTitles[0]);
                    tab.setIcon(R.drawable.instapay);
                    break;
                case 1:
                    tab.setText(tabTitles[1]);
                    tab.setIcon(R.drawable.history);
                    break;
                default:
                    tab.setText("Unknown");
            }
        }
    };


    public void redeemFragmentCreated(InstaPayRedeemFragment fragment) {
        redeemFragment = fragment;
    }
    public void historyFragmentCreated(InstaPayHistoryFragment fragment) {
        historyFragment = fragment;
    }
    /**
     * Runs after a redemption. It refreshes History only if that fragment has been stored, and
     * always moves the pager to index 1.
     */
    public void visitsRedeemed() {
        if (historyFragment == null) {
            Log.e(TAG, "the history fragment is null, cannot refresh it...");
        } else {
            historyFragment.updateListView();
        }
        viewPager.setCurrentItem(1);   /*We switch over to History tab after redeem is completed.*/
    }
}
