/*
 * Drives a two-level expandable list: one group row per patient, with that patient's work weeks
 * from the supplied map as child rows. The constructor queries the database for each patient's
 * unconfirmed visits from the given week start and stores status 2 or 1 on the PersonRecord.
 * getGroupView reads that status to show either a pulsing warning or a green check. Child rows
 * show one week's date range with scheduled and confirmed totals, highlighted when that week has
 * unconfirmed visits. For three specific office IDs the group row uses a layout with an address
 * and a map button whose tap goes to the registered listener.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.WorkWeekRecord;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list view adapter for the previous week list where we have a header for the patient
 * and child items for their scheduled week(s).
 */
public class PreviousWeekGroupViewAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "PWGroupViewAdapter";

    private Context mContext;
    private List<PersonRecord> patientList;
    private HashMap<PersonRecord, List<WorkWeekRecord>> workWeekMap;

    public interface MapButtonPressedInterface {
        void onMapButtonPressed(PersonRecord person);
    }

    /**
     * Stays null until setMapButtonPressedInterface is called; map taps are dropped while it is
     * null.
     */
    private VisitGroupListViewAdapter.MapButtonPressedInterface mListener;

    public void setMapButtonPressedInterface(VisitGroupListViewAdapter.MapButtonPressedInterface listener) {mListener = listener;}

    public PreviousWeekGroupViewAdapter(Context mContext, long startWorkWeekInMillis, List<PersonRecord> patientList,
                                        HashMap<PersonRecord, List<WorkWeekRecord>> workWeekHashMap) {
        super();
        this.mContext = mContext;
        this.patientList = patientList;
        this.workWeekMap = workWeekHashMap;

        // One unconfirmed-visit count query runs per patient, only at construction, so statuses
        // are not refreshed when rows redraw; for example a count of 3 sets status 2 and a count
        // of 0 sets 1. The status is written into the PersonRecord objects themselves, so any
        // other holder of the same records sees it too.
        DatabaseHelper db = new DatabaseHelper(mContext);
        for(PersonRecord person : this.patientList) {
            long numUnconfirmed = db.getUnconfirmVisitCount(startWorkWeekInMillis, person.getId());
            // visit status 2 = unconfirmed visits, 1 = all confirmed
            if(numUnconfirmed > 0)
                person.setVisitStatus(2);
            else
                person.setVisitStatus(1);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public int getGroupCount() {
        return (patientList != null) ? patientList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int rtn = 0;
        if(workWeekMap != null && patientList != null) {
            // Looks up the patient's week list by PersonRecord key, so the map must be keyed by
            // records matching those in patientList.
            rtn = workWeekMap.get(patientList.get(groupPosition)).size();
        }

        return rtn;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (patientList != null) ? patientList.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        WorkWeekRecord rtn = null;

        if(workWeekMap != null && patientList != null) {
            rtn = workWeekMap.get(patientList.get(groupPosition)).get(childPosition);
        }

        return rtn;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The layout is chosen only when a new row is inflated; a recycled row is reused as it is.
        if(convertView == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(MyApplication.getOfficeID().equals("3231") || MyApplication.getOfficeID().equals("12970") ||
                MyApplication.getOfficeID().equals("13366")) {
                convertView = vi.inflate(R.layout.previous_week_group_row_with_map, null);
            }
            else {
                convertView = vi.inflate(R.layout.previous_week_group_row, null);
            }
        }

        PersonRecord person = patientList.get(groupPosition);
        TextView tvPatientName = (TextView)convertView.findViewById(R.id.tvPatientName);
        tvPatientName.setText(String.format("%s (%s)", person.getFullName(), person.getPatientAdmissionID()));

        // Address and map views are looked up only for these offices and null-checked, so a layout
        // without them is tolerated.
        if(MyApplication.getOfficeID().equals("3231") || MyApplication.getOfficeID().equals("12970") ||
                MyApplication.getOfficeID().equals("13366")) {
            TextView tvAddress = (TextView)convertView.findViewById(R.id.tvAddress);
            if(tvAddress != null)
                tvAddress.setText(person.getAddress());

            ImageView ivMap = (ImageView)convertView.findViewById(R.id.ivMap);
            if(ivMap != null) {
                // The group position goes into the tag so the listener reads the index at click
                // time; the bounds check skips taps on a row drawn before the list shrank.
                ivMap.setTag(groupPosition);
                ivMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object tag = view.getTag();
                        if(tag != null) {
                            int index = (Integer)tag;
                            if (index < patientList.size()) {
                                if(mListener != null)
                                    mListener.onMapButtonPressed(patientList.get(index));
                            }
                        }

                    }
                });
            }
        }

        ImageView ivArrow = (ImageView)convertView.findViewById(R.id.ivArrow);
        // The arrow is set on every call because recycled rows move between expanded and collapsed
        // groups.
        if(isExpanded) {
            ivArrow.setImageResource(R.drawable.group_down);
        }
        else {
            ivArrow.setImageResource(R.drawable.group_right);
        }

        ImageView ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
        RelativeLayout rlPatientGroup = (RelativeLayout)convertView.findViewById(R.id.rlPatientGroup);
        // Status 2 (unconfirmed visits, set in the constructor) shows a pulsing warning; otherwise
        // a green check with the animation cleared, so a recycled row stops pulsing.
        if(person.getVisitStatus() == 2) {
            ivIcon.setImageResource(R.drawable.warning);
            ivIcon.setAnimation(PatientListViewAdapter.getWarningAnimation());
        }
        else {
            ivIcon.setImageResource(R.drawable.green_check);
            ivIcon.setAnimation(null);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.previous_week_card_view, null);
        }

        PersonRecord person = patientList.get(groupPosition);
        // childPosition indexes this patient's week list in the map, in list order.
        WorkWeekRecord weekRecord = workWeekMap.get(person).get(childPosition);

        WorkWeekViewHolder holder = new WorkWeekViewHolder(convertView);
        holder.position = childPosition;
        holder.tvFromDate.setText(weekRecord.getStartWorkWeekString());
        holder.tvToDate.setText(weekRecord.getEndWorkWeekString());
        holder.tvTotalScheduledTime.setText(weekRecord.getTotalScheduledTimeAsString());
        holder.tvTotalConfirmedTime.setText(weekRecord.getTotalConfirmedTimeAsString());
        // Both branches reset icon, animation and card colour because the child view may be
        // recycled from a week with the other state.
        if(weekRecord.getNumUnconfirmedVisits() > 0) {           // at least one visit unconfirmed so highlight in yellow
            holder.ivIcon.setImageResource(R.drawable.warning);
            holder.ivIcon.setAnimation(PatientListViewAdapter.getWarningAnimation());
            holder.cvWeekRow.setCardBackgroundColor(mContext.getResources().getColor(R.color.highlight_yellow));
        }
        else {
            holder.ivIcon.setImageResource(R.drawable.green_check);
            holder.ivIcon.setAnimation(null);
            holder.cvWeekRow.setCardBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
