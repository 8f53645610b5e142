/*
 * Lets the user choose which InstaPay visits with result code "200" to redeem. It lists them,
 * tracks the total available and the selected sum, and sends the chosen visit ids to
 * InstaFundSignatureActivity. Tapping a row flips that visit's selected flag and asks the adapter
 * for the new sum. The redeem button joins the selected visit ids into a comma-separated string
 * and starts the signature screen for a result. When that screen returns, the list is rebuilt, and
 * on RESULT_OK the host activity is told the visits were redeemed.
 */
package com.calrevo.freedomcareplus.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.Activities.InstaFundSignatureActivity;
import com.calrevo.freedomcareplus.Activities.InstaPayActivity;
import com.calrevo.freedomcareplus.Adapters.InstaPayViewAdapter;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.server.FCInstaPayVisit;
import com.calrevo.freedomcareplus.utils.SSS_Utils;

import java.util.ArrayList;
import java.util.List;

public class InstaPayRedeemFragment extends Fragment {
  private static final String TAG = "InstaPayRedeemFragment";
  public static final String INSTAPAY_CAREGIVER_ID = "instapay_cg_id";
  public static final String INSTAPAY_PATIENT_ID = "instapay_pat_id";
  public static final String INSTAPAY_VISIT_ID = "instapay_visit_id";
  public static final int SHOW_PDF_REQUEST = 456;
  /**
   * The only request code onActivityResult handles. Any other code is just logged.
   */
  public static final int GET_SIGNATURE_REQUEST = 123;

  /**
   * Bundle keys shared by onSaveInstanceState and the restore in onViewCreated.
   */
  private static final String INSTAPAY_INSTANCE_TOTAL = "instance_total";
  private static final String INSTAPAY_INSTANCE_SELECTED_AMOUNT = "selected_amount";
  private static final String INTAPAY_INSTANCE_SELECTED_VISITS = "selected_visits";

  private RecyclerView lvVisits;
  private List<FCInstaPayVisit> instaPayVisits;
  InstaPayViewAdapter adapter;

  private SSS_Utils mUtils;
  private PersonRecord caregiver;
  private Button btnRedeem;
  public InstaPayActivity mParent;
  public TextView tvSelectedAmount;
  public TextView tvTotalAvailable;
  /**
   * Boxed so onSaveInstanceState can tell a value never computed (null) from zero.
   */
  private Double totalAmount;
  private Double selectedAmount;
  private String selectedVisits;

  /**
   * Used when the activity builds the fragment itself. On re-creation the system uses the
   * no-argument constructor, and onAttach then fills mParent and mUtils.
   */
  public InstaPayRedeemFragment(InstaPayActivity mParent) {
    this.mParent = mParent;
    mUtils = new SSS_Utils(mParent, mParent);
  }

  public InstaPayRedeemFragment() {
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Runs only when no parent came through the constructor. The host must be an InstaPayActivity
    // or the cast throws ClassCastException.
    if (mParent == null) {
      mParent = (InstaPayActivity) context;
      mUtils = new SSS_Utils(mParent, mParent);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_instapay_redeem, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Relies on mParent, which the constructor or onAttach sets before the view is created.
    caregiver = mParent.db.getCaregiver(mParent.caregiverid);
    // btnRedeem is a container; the clickable Button is its child btnProfileButton.
    Button button = (Button) view.findViewById(R.id.btnRedeem).findViewById(R.id.btnProfileButton);
    button.setText(R.string.btn_redeem);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        redeemSelected();
      }
    });

    lvVisits = (RecyclerView) view.findViewById(R.id.lvVisits);
    lvVisits.setBackground(null);
    LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
    lvVisits.setLayoutManager(llm);
    tvSelectedAmount = (TextView)view.findViewById(R.id.tvSelectedAmount);
    tvTotalAvailable = (TextView) view.findViewById(R.id.tvTotalAvailable);
    tvSelectedAmount.setText("$0");
    tvTotalAvailable.setText("$0");
    // Restored values are partly replaced: updateListView below recomputes totalAmount, and
    // tvSelectedAmount keeps "$0" until the selection changes.
    if (savedInstanceState != null) {
      totalAmount = savedInstanceState.getDouble(INSTAPAY_INSTANCE_TOTAL, 0);
      selectedAmount = savedInstanceState.getDouble(INSTAPAY_INSTANCE_SELECTED_AMOUNT, 0);
      selectedVisits = savedInstanceState.getString(INTAPAY_INSTANCE_SELECTED_VISITS);
    }
    updateListView();
  }

  /**
   *  Create an InstaPayViewAdapter with the visits whose result code is "200"
   *  show the adapter in the list view and total the available amount
   */
  private void updateListView() {
    // Holds the same visit objects as the shared list, so each visit's selected flag survives a
    // rebuild, such as the one after the signature screen returns.
    instaPayVisits = new ArrayList<>();
    if (MyApplication.instaPayVisits != null) {
      for (FCInstaPayVisit v : MyApplication.instaPayVisits) {
        if (v.resultcode.equals("200")) {
          instaPayVisits.add(v);
        }
      }
    }
    // Passes the click listener and false as the last flag; the history screen passes null and
    // true.
    adapter = new InstaPayViewAdapter(getContext(), instaPayVisits, visitClickListener, false);
    lvVisits.setAdapter(adapter);
    updateTotalAvailable(instaPayVisits);
  }

  /**
   *  Callback from InstapayViewAdapter : called when user (de)selects a visit to redeem
   *  updates visit data to show that it is (not) selected
   *  recalculate the total amount selected and show in the textview
   */
  private InstaPayViewAdapter.OnVisitClickListener visitClickListener = new InstaPayViewAdapter.OnVisitClickListener() {
    /**
     * @param v     FCInstaPayVisit that has been clicked on
     */
    @Override
    public void onClick(FCInstaPayVisit v) {
      // Selection lives on the visit object, not in the adapter. The rows are redrawn first and
      // then the adapter is asked for the selected sum.
      v.selected = !v.selected;
      adapter.notifyDataSetChanged();
      updateSelectedAmount();
    }
  };

  /**
   *  Called when the redeem button is clicked
   *  Build a comma separated list of selected visits
   *  show error if no visits are selected
   *  launch the signature activity so we can get a signature
   */
  private void redeemSelected() {
    // Cleared so an earlier redeem's string is not reused. With visits 12 and 40 selected, the
    // loop builds "12,40" in list order.
    selectedVisits = null;
    for (FCInstaPayVisit instaPayVisit : instaPayVisits) {
      if (instaPayVisit.selected) {
        if (selectedVisits == null)
          selectedVisits = Long.toString(instaPayVisit.visitid);
        else
          selectedVisits += "," + Long.toString(instaPayVisit.visitid);
      }
    }
    // With nothing selected, selectedVisits stays null and only a dialog is shown; no activity
    // starts.
    if (selectedVisits == null) {
      mUtils.showMessageDlg(R.string.no_entries_checked_title, R.string.no_instapay_rows_selected);
    } else {
      Intent intent = new Intent(mParent, InstaFundSignatureActivity.class);
      intent.putExtra("cg_id", caregiver.getId());
      intent.putExtra("selected_visits_id", selectedVisits);
      // The sum from the last selection toggle, or the value restored after re-creation.
      intent.putExtra("pay_amount_id", selectedAmount);
      startActivityForResult(intent, GET_SIGNATURE_REQUEST);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    switch (requestCode) {
      case GET_SIGNATURE_REQUEST:
        // Rebuilds on every result, OK or not. Only RESULT_OK with a parent attached reports the
        // redemption to the activity.
        updateListView();
        if (resultCode == Activity.RESULT_OK)
          if (mParent != null) {
            mParent.visitsRedeemed();
          }
        break;
      default:
        Log.e(TAG, "onActivityResult for unknown request code "+requestCode);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outstate) {
    // Each value is written only when set. On restore, missing keys fall back to 0 for the amounts
    // and null for the visit string.
    if (totalAmount != null) {
      outstate.putDouble(INSTAPAY_INSTANCE_TOTAL, totalAmount);
    }
    if (selectedAmount != null) {
      outstate.putDouble(INSTAPAY_INSTANCE_SELECTED_AMOUNT, selectedAmount);
    }
    if (selectedVisits != null) {
      outstate.putString(INTAPAY_INSTANCE_SELECTED_VISITS, selectedVisits);
    }
  }

  /**
   *  Calculate the total value of all InstaPayVisits available for redemption
   *  update the textview showing this total value
   * @param visits    list of InstaPayVisits
   */
  private void updateTotalAvailable(List<FCInstaPayVisit> visits) {
    // Visits with a null instapay amount add nothing: amounts 12.5, null and 7.25 show "$19.75".
    totalAmount = 0D;
    for (FCInstaPayVisit v : visits) {
      if (v.instapay != null)
        totalAmount += v.instapay;
    }
    tvTotalAvailable.setText(String.format("$%.2f", totalAmount));
  }

  /**
   *  calculate the total amount for selected visits
   *  Update the textview showing this total value
   */
  private void updateSelectedAmount() {
    // The sum comes from the adapter, not from this fragment's list, and is shown with two
    // decimals, so 20 shows as "$20.00".
    selectedAmount = adapter.getSelectedAmount();
    tvSelectedAmount.setText(String.format("$%.2f" , selectedAmount));
  }
}
