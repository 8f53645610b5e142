/*
 * Supplies the two pages of a ViewPager2 in the InstaPay activity: position 0 is a redeem fragment
 * and position 1 a history fragment. Each created fragment receives as its argument the caregiver
 * ID passed to the constructor. It is also kept in a field and handed to the parent activity
 * through its matching created callback, so the activity can reach it.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.calrevo.freedomcareplus.Activities.InstaPayActivity;
import com.calrevo.freedomcareplus.fragments.InstaPayHistoryFragment;
import com.calrevo.freedomcareplus.fragments.InstaPayRedeemFragment;

public class InstaPayFragmentAdapter extends FragmentStateAdapter {
    /**
     * Only the caregiver key is put into fragment arguments by this class; the visit and patient
     * keys are not used here.
     */
    public static final String INSTAPAY_CAREGIVER_ID = "instapay_cg_id";
    public static final String INSTAPAY_VISIT_ID = "instapay_visit_id";
    public static final String INSTAPAY_PATIENT_ID = "instapay_pat_id";
    private static final String TAG = "InstaPayFragmentAdapter";
    private InstaPayActivity mParent;
    private long mCaregiverID;
    /**
     * Each createFragment call replaces these references. The getters therefore return the most
     * recently created instance, or null until that page has been created.
     */
    private InstaPayRedeemFragment redeemFragment = null;
    private InstaPayHistoryFragment historyFragment = null;

    public InstaPayFragmentAdapter(@NonNull InstaPayActivity activity, long caregiverID) {
        super(activity);
        mCaregiverID = caregiverID;
        mParent = activity;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Bundle info = new Bundle();

        info.putLong(INSTAPAY_CAREGIVER_ID, mCaregiverID);

        switch(position) {
            case 0:
                redeemFragment = new InstaPayRedeemFragment(mParent);
                redeemFragment.setArguments(info);
                mParent.redeemFragmentCreated(redeemFragment);
                return redeemFragment;
            case 1:
                historyFragment = new InstaPayHistoryFragment();
                historyFragment.setArguments(info);
                mParent.historyFragmentCreated(historyFragment);
                return historyFragment;
        }

        Log.e(TAG, "createFragment being called with position > than expected");
        return null;
    }

    public InstaPayRedeemFragment getRedeemFragment() {
        return redeemFragment;
    }

    public InstaPayHistoryFragment getHistoryFragment() {
        return historyFragment;
    }

    @Override
    public int getItemCount() {
        // Fixed at two, so createFragment is asked only for positions 0 and 1.
        return 2;
    }
}
