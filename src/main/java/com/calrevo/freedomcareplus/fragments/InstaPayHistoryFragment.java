/*
 * Lists the InstaPay visits from MyApplication.instaPayVisits whose result code is anything other
 * than "200", in a vertical RecyclerView set up once the view exists. Each refresh builds a fresh
 * list and adapter, passing no click listener and true as the last adapter flag.
 * InstaPayRedeemFragment, by contrast, lists only the "200" visits.
 */
package com.calrevo.freedomcareplus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.Adapters.InstaPayViewAdapter;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.server.FCInstaPayVisit;

import java.util.ArrayList;
import java.util.List;

public class InstaPayHistoryFragment extends Fragment {
  private RecyclerView lvHistory;
  private InstaPayViewAdapter adapter;
  private List<FCInstaPayVisit> history;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_instapay_history, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    lvHistory = (RecyclerView) view.findViewById(R.id.lvHistory);
    lvHistory.setLayoutManager(new LinearLayoutManager(getContext()));
    updateListView();
  }

  /**
   * Needs lvHistory from onViewCreated before it runs. The list holds the same visit objects as
   * the shared list, so fields changed elsewhere show here on the next call.
   */
  public void updateListView() {
    history = new ArrayList<>();
    for (FCInstaPayVisit v : MyApplication.instaPayVisits) {
      if (v.resultcode.equals("200"))
        continue;
      history.add(v);
    }
    adapter = new InstaPayViewAdapter(getContext(), history, null,true);
    lvHistory.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

}
