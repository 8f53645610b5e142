/*
 * Renders each duty code of a visit as a list row showing a state letter, the code's name and an
 * optional duration and frequency line. getView inflates the row layout only when no recycled view
 * is supplied, caching its three text views in a ViewHolder stored as the view's tag. It then sets
 * every field on each call, so a reused row never keeps text from an earlier item. The state
 * letter and the visibility of the info line both depend on the office ID returned by
 * MyApplication.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DCVisitJoinInfo;

import java.util.List;

public class DutyCodeListViewAdapter extends ArrayAdapter<DCVisitJoinInfo> {
    public static final String TAG = "DutyCodeListViewAdapter";
    private int mMode;
    private Context mContext;

    private class ViewHolder {
        TextView tvDCState;
        TextView tvDCName;
        TextView tvDCInfo;
    }

    public DutyCodeListViewAdapter(Context context, int resource, List<DCVisitJoinInfo> objects) {
        super(context, resource, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        DCVisitJoinInfo dc = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (convertView == null) {
            // Create a new view into the list.
            convertView = mInflater.inflate(R.layout.duty_code_list_row, null);

            holder = new ViewHolder();

            holder.tvDCState = convertView.findViewById(R.id.tvDCState);
            holder.tvDCName = convertView.findViewById(R.id.tvDCName);
            holder.tvDCInfo = convertView.findViewById(R.id.tvDCInfo);

            convertView.setTag(holder);
        }
        // View was created already, now populate it with data.
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvDCName.setText(dc.dutyCodeName);

        String officeID = MyApplication.getOfficeID();
        // The info line is hidden when the office ID matches this value ignoring case, or when
        // either value is missing. Otherwise it reads like "1 hour, 3 time(s) per week" when
        // Duration prints as "1 hour" and Frequency as 3.
        if(officeID.equalsIgnoreCase("7211") || dc.Duration == null || dc.Frequency == null)
            holder.tvDCInfo.setVisibility(View.GONE);
        else {
            holder.tvDCInfo.setText(dc.Duration + ", " + dc.Frequency + " time(s) per week");
            holder.tvDCInfo.setVisibility(View.VISIBLE);
        }

        // Selection 1 shows "Y". Selection 0 shows "R" for the listed office IDs, which are
        // matched exactly and case-sensitively, and "N" for all others. Any other value shows "?".
        switch (dc.selection) {
            case 1:
                holder.tvDCState.setText("Y");
                break;
            case 0:

                if (MyApplication.getOfficeID().equals("3231") || MyApplication.getOfficeID().equals("12970") || MyApplication.getOfficeID().equals("7211") || MyApplication.getOfficeID().equals("10465") || MyApplication.getOfficeID().equals("13366")) {
                    holder.tvDCState.setText("R");
                } else {
                    holder.tvDCState.setText("N");
                }
                break;
            default:
                holder.tvDCState.setText("?");
                break;
        }


        return convertView;
    }


}
