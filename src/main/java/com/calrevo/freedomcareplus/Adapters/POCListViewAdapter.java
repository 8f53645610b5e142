package com.calrevo.freedomcareplus.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.server.DutyCodeData;

import java.util.List;

/**
 * ListViewApater for the DutyCodeData object in the POC data
 */
public class POCListViewAdapter extends ArrayAdapter<DutyCodeData> {
    public static final String TAG = "POCListViewAdapter";

    private Context mContext;

    public POCListViewAdapter(Context context, int resource, List<DutyCodeData> objects) {
        super(context, resource, objects);

        mContext = context;
    }

    /**
     * class to hold the view holders for each duty code row
     */
    private class ViewHolder {
        TextView tvDCName;              // text view with duty code name
        TextView tvDCInfo;              // text view with duty code info eg. "1 time for 1 hour per week"
        TextView tvDCState;             // text view with initial indicating if duty code required or optional and the background colors of the text view
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        DutyCodeData dc = getItem(position);

        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // Only a new row is inflated and searched for its views. A recycled row reuses the holder
        // stored in its tag.
        if(convertView == null){
            view = vi.inflate(R.layout.duty_code_list_row, null);
            holder = new ViewHolder();
            holder.tvDCState = (TextView)view.findViewById(R.id.tvDCState);
            holder.tvDCName = (TextView)view.findViewById(R.id.tvDCName);
            holder.tvDCInfo = (TextView)view.findViewById(R.id.tvDCInfo);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.tvDCName.setText(dc.duty_name);
        // Both branches set visibility because a recycled row may still be hidden or shown from
        // its previous item.
        if(dc.Duration == null || dc.Frequency == null) {
            holder.tvDCInfo.setVisibility(View.GONE);
        }
        else {
            // For example, a Frequency of 3 gives the duration followed by ", 3 time(s) per week".
            holder.tvDCInfo.setText(dc.Duration + ", " + dc.Frequency + " time(s) per week");
            holder.tvDCInfo.setVisibility(View.VISIBLE);
        }
        // Any value above zero counts as required. Zero or a negative value shows as optional.
        if(dc.duty_required > 0) {
            holder.tvDCState.setText("R");
            holder.tvDCState.setBackgroundColor(Color.RED);
            holder.tvDCState.setTextColor(Color.WHITE);
        }
        else {
            holder.tvDCState.setText("O");
            holder.tvDCState.setBackgroundColor(Color.YELLOW);
            holder.tvDCState.setTextColor(Color.BLACK);
        }

        return view;
    }

}
