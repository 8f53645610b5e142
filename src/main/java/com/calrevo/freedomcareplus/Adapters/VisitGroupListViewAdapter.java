/*
 * Backs an expandable list whose groups are patients and whose children are each patient's visits,
 * found in the visit map by the patient record. Group rows show the name and admission ID. For
 * three specific office IDs they also show an address and a map icon, whose clicks go to the
 * registered MapButtonPressedInterface. Child rows are inflated from one of two card layouts
 * chosen by the mode and wrapped in a VisitViewHolder. fillFields then fills them, switching on
 * the mode: most modes use putScheduledTimes plus a total-time label, and the notes modes use
 * fillDailyNotesCase and styleVisitRow. The mode, collections, formatters and colors are set in
 * the constructor and shared by every row.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrevo.freedomcareplus.Activities.PatientListActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.utils.SSSDateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

public class VisitGroupListViewAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "VisitListViewAdapter";

    // listener for the map button of a patient row
    public interface MapButtonPressedInterface {
        void onMapButtonPressed(PersonRecord pRec);
    }
    /**
     * Stores a single listener, and a later call replaces it. Map-icon clicks are ignored while it
     * is null.
     */
    public void setMapButtonPressedInterface(MapButtonPressedInterface listener) {
        mListener = listener;
    }
    private MapButtonPressedInterface mListener;

    private List<PersonRecord> patientList;
    /**
     * Keyed by the same PersonRecord objects held in patientList. Every shown patient needs an
     * entry, because the child lookups call size() and get() directly on the value returned for
     * that patient.
     */
    private HashMap<PersonRecord, List<VisitRecord>> visitMap;
    private Context context;
    private Resources res;
    // There are several different modes that this
    // card-adapter can be in
    private int mMode;


    //
    //  Formatters
    //
    private SimpleDateFormat visitTimeSDF;
    /**
     * Both formatters use the default locale. The time pattern gives 12-hour values such as 9:05
     * PM. The date pattern gives weekday, month name, then a two-digit day and the year.
     */
    private SimpleDateFormat visitDateSDF;
    //
    //  Colors
    //
    private int myRed;
    private int myGreen;
    private int myGrey;
    private int myWhite;
    private int myBlue;


    // constructor
    public VisitGroupListViewAdapter(Context context,
                                     List<PersonRecord> patientList,
                                     HashMap<PersonRecord, List<VisitRecord>> visitMap,
                                     int mMode) {
        // Resources are kept for the string lookups in fillFields and the color lookups below, so
        // each row bind reuses the resolved ints.
        this.res = context.getResources();
        this.context = context;
        this.mMode = mMode;
        this.visitMap = visitMap;
        this.patientList = patientList;
        visitTimeSDF = new SimpleDateFormat("h:mm a");
        visitDateSDF = new SimpleDateFormat("EEEE MMMM, dd yyyy");

        // init colors
        this.myRed = res.getColor(R.color.visit_red);
        this.myGreen = res.getColor(R.color.visit_green);
        this.myGrey = res.getColor((R.color.gray));
        this.myWhite = res.getColor(R.color.white);
        this.myBlue = res.getColor(R.color.text_blue);
    }

    @Override
    public int getGroupCount() {
        // A missing patient list shows as an empty list rather than failing.
        if (patientList != null)
            return patientList.size();
        else
            return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of that patient's visit list. It is 0 only when either
        // collection is null.
        if (visitMap != null && patientList != null)
            return visitMap.get(patientList.get(groupPosition)).size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (patientList != null)
            return patientList.get(groupPosition);
        else
            return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (visitMap != null && patientList != null)
            return visitMap.get(patientList.get(groupPosition)).get(childPosition);
        else
            return null;
    }

    /**
     * IDs are plain positions, which matches hasStableIds reporting false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs repeat across groups; for example, the first visit of every patient has ID 0.
        return childPosition;
    }

    // always returns false
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only a freshly inflated row picks a layout. A recycled convertView keeps the layout it
        // was first inflated with, so this office check and the one below must stay the same.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (MyApplication.getOfficeID().equals("3231") || MyApplication.getOfficeID().equals("12970") || MyApplication.getOfficeID().equals("13366"))
                convertView = inflater.inflate(R.layout.patient_title_row_with_address, null);
            else
                convertView = inflater.inflate(R.layout.patient_title_row, null);
        }
        PersonRecord pRec = (PersonRecord) getGroup(groupPosition);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvPatientName);
        // The title is the full name followed by the admission ID in parentheses.
        tvName.setText(String.format("%s (%s)", pRec.getFullName(), pRec.getPatientAdmissionID()));

        // set up the address and map/directions icon
        if (MyApplication.getOfficeID().equals("3231") || MyApplication.getOfficeID().equals("12970") || MyApplication.getOfficeID().equals("13366")) {
            TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            // These null checks cover a row inflated from a layout that lacks the address or map
            // views.
            if (tvAddress != null)
                tvAddress.setText(pRec.getAddress());
            ImageView ivMap = (ImageView) convertView.findViewById(R.id.ivMap);
            if (ivMap != null) {
                // The group position is stored as a tag, so the click handler reads the position
                // of the row's latest bind. A new listener is attached on every bind.
                ivMap.setTag(groupPosition);
                ivMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object tag = view.getTag();
                        if (tag != null) {
                            int index = (int) tag;
                            // This bounds check skips clicks whose stored position no longer
                            // exists in patientList.
                            if (index < patientList.size()) {
                                if (mListener != null)
                                    mListener.onMapButtonPressed(patientList.get(index));
                            }
                        }
                    }
                });
            }
        }
        ImageView ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
        // The arrow is set on every bind, because recycled rows carry the previous group's state.
        if (isExpanded)
            ivArrow.setImageResource(R.drawable.group_down);
        else
            ivArrow.setImageResource(R.drawable.group_right);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The daily-notes and weekly-list modes use the daily-notes card, and every other mode
            // uses the visit card. fillFields must touch only views that exist in the chosen
            // layout.
            if (mMode == PatientListActivity.MODE_DAILY_NOTES || mMode == PatientListActivity.MODE_WEEKLY_LIST)
                convertView = inflater.inflate(R.layout.daily_notes_card_view, null);
            else
                convertView = inflater.inflate(R.layout.visit_list_card, null);
        }
        PersonRecord pRec = patientList.get(groupPosition);
        VisitRecord vRec = visitMap.get(pRec).get(childPosition);
        // A new holder is built on each bind, so the view lookups and card styling in
        // VisitViewHolder run again every time.
        VisitViewHolder holder = new VisitViewHolder(convertView);
        fillFields(holder, childPosition, vRec);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // fills the card fields according to the mode
    public void fillFields(VisitViewHolder holder, int position, VisitRecord visitRecord) {
        // position is the visit's index within its patient's group, not an index into a flat list.
        holder.position = position;
        // Shows the date of the scheduled start. The daily-notes branch sets it again in the same
        // way.
        holder.tvDate.setText(visitDateSDF.format(new Date(visitRecord.getScheduleStartTime())));
        switch (mMode) {
            // The clock-in, clock-out and change-schedule modes always show the scheduled
            // duration, whether or not the visit is confirmed.
            case PatientListActivity.MODE_CLOCK_IN:
                // first fill the scheduled times
                putScheduledTimes(visitRecord, holder);

                // The label and the duration text are joined by a single space.
                String totalScheduledTimeStr = res.getString(R.string.total_scheduled_time) + " ";
                totalScheduledTimeStr += SSSDateUtils.getDiffAsString(visitRecord.getScheduleStartTime(), visitRecord.getScheduleEndTime());
                holder.tvTotalTime.setText(totalScheduledTimeStr);
                break;

            case PatientListActivity.MODE_VIEW_SCHEDULE:
                putScheduledTimes(visitRecord, holder);

                // A confirmed visit shows its duration as rounded by getRoundedDiffInMS, capped at
                // the scheduled duration. For example, with 2 hours scheduled, a rounded visit of
                // 2h15m shows 2 hours, while one of 1h45m shows 1h45m.
                if (visitRecord.isConfirmed()) {
                    String totalConfirmedTimeStr = res.getString(R.string.total_confirmed_time) + " ";
                    long milliSecsScheduled = SSSDateUtils.getDiffInMS(visitRecord.getScheduleStartTime(), visitRecord.getScheduleEndTime());
                    long milliSecsVisit = SSSDateUtils.getRoundedDiffInMS(visitRecord.getVisitStartTime(), visitRecord.getVisitEndTime());
                    // take the scheduled time if the visit-time is larger
                    if (milliSecsVisit > milliSecsScheduled)
                        totalConfirmedTimeStr += SSSDateUtils.getDiffAsString(milliSecsScheduled);
                    else
                        totalConfirmedTimeStr += SSSDateUtils.getDiffAsString(milliSecsVisit);
                    holder.tvTotalTime.setText(totalConfirmedTimeStr);
                } else {
                    String totalScheduledTimeStr4 = res.getString(R.string.total_scheduled_time) + " ";
                    totalScheduledTimeStr4 += SSSDateUtils.getDiffAsString(visitRecord.getScheduleStartTime(), visitRecord.getScheduleEndTime());
                    holder.tvTotalTime.setText(totalScheduledTimeStr4);
                }
                break;

            case PatientListActivity.MODE_CLOCK_OUT:
                putScheduledTimes(visitRecord, holder);

                String totalScheduledTimeStr3 = res.getString(R.string.total_scheduled_time) + " ";
                totalScheduledTimeStr3 += SSSDateUtils.getDiffAsString(visitRecord.getScheduleStartTime(), visitRecord.getScheduleEndTime());
                holder.tvTotalTime.setText(totalScheduledTimeStr3);

                break;

            case PatientListActivity.MODE_CHANGE_SCHEDULE:
                putScheduledTimes(visitRecord, holder);

                String totalScheduledTimeStr2 = res.getString(R.string.total_scheduled_time) + " ";
                totalScheduledTimeStr2 += SSSDateUtils.getDiffAsString(visitRecord.getScheduleStartTime(), visitRecord.getScheduleEndTime());
                holder.tvTotalTime.setText(totalScheduledTimeStr2);

                break;
        case PatientListActivity.MODE_DAILY_NOTES:
        case PatientListActivity.MODE_WEEKLY_LIST:
            fillDailyNotesCase(holder, visitRecord);
            break;

            default:
                // An unknown mode only logs, so just the date line above is updated.
                Log.w(TAG, "unknown mode = " + mMode);
        }
    }
    /**
     * Styles a daily-notes card by comparing the current time with the visit's scheduled end,
     * which is taken from its string form.
     */
    private void fillDailyNotesCase(VisitViewHolder holder, VisitRecord visitRecord) {
        //  first set the dateTextView
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(visitRecord.getScheduleStartTime());
        holder.tvDate.setText(visitDateSDF.format(startTime.getTime()));

        //
        //  second do styling:
        //
        //   same day as the scheduled end, from 3:00pm on: full color, check mark if confirmed
        //   after the scheduled end: full color, check mark if confirmed, warning icon if not
        //   otherwise: no color and no icon

        // get the scheduled end time as a string
        String scheduleEndTimeStr = visitRecord.getScheduleEndTimeString();
        // format current time in the same way
        Calendar now = Calendar.getInstance();
        // The current time is formatted and then parsed with the same parser as the schedule-end
        // string. Both Calendars therefore come from parseDateString, and milliseconds are
        // dropped.
        String updatedString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(now.getTime());
        Calendar updatedTimex = SSSDateUtils.parseDateString(updatedString);
        // This reads the scheduled end as a string, unlike the millisecond values used by the
        // other modes.
        Calendar scheduleEndTime = SSSDateUtils.parseDateString(scheduleEndTimeStr);
        // sub-case #1:  same day?
        if (SSSDateUtils.zeroOutTime(updatedTimex).compareTo(SSSDateUtils.zeroOutTime(scheduleEndTime)) == 0) {
            // test that it is after 3:00pm
            if (updatedTimex.get(Calendar.HOUR_OF_DAY) >= 15) {
                // Example on the visit's end day: at 16:00, a confirmed visit gets full color and
                // a check, while an unconfirmed one gets full color and no icon. At 10:00, either
                // one is greyed out with no icon.
                if (visitRecord.isConfirmed())
                    styleVisitRow(holder, R.drawable.green_check, true);
                else
                    styleVisitRow(holder, null, true);
            }
            else
                styleVisitRow(holder, null, false);
        }
        else {
            // On any other day, an end that is already past enables the row and shows a warning or
            // a check. A later end greys the row out with no icon.
            if (updatedTimex.compareTo(scheduleEndTime) > 0) {
                if (!visitRecord.isConfirmed())
                    styleVisitRow(holder, R.drawable.warning, true);
                else
                    styleVisitRow(holder, R.drawable.green_check, true);
            }
            else
                styleVisitRow(holder, null, false);
        }
    }
    /**
     * A null drawableId hides the icon but keeps its space, because it uses INVISIBLE rather than
     * GONE. The enabled flag switches between full and dimmed styling.
     */
    private void styleVisitRow(VisitViewHolder holder, @Nullable Integer drawableId, Boolean enabled) {
        // HSV with zero saturation gives a grey: value 0.8 makes the light background, and 0.4
        // below makes the darker date text.
        int greyColor = Color.HSVToColor(new float[]{0.0f, 0.0f, 0.8f});
        int blueColor = ContextCompat.getColor(this.context, R.color.text_blue);

        // first set the icon
        if (drawableId == null)
            holder.ivStatusIcon.setVisibility(View.INVISIBLE);
        else {
            holder.ivStatusIcon.setImageResource(drawableId);
            holder.ivStatusIcon.setVisibility(View.VISIBLE);
        }
        // now style the rest - enabled or not
        if (enabled) {
            // Enabled rows get an opaque notes icon, a white background and blue date text.
            // Disabled rows get a half-transparent icon, a grey background and dark grey date
            // text.
            holder.ivDailyNotes.setAlpha(1.0f);
            holder.clVisitRowInner.setBackgroundColor(Color.WHITE);
            holder.tvDate.setTextColor(blueColor);
        }
        else {
            holder.ivDailyNotes.setAlpha(0.5f);
            holder.clVisitRowInner.setBackgroundColor(greyColor);
            holder.tvDate.setTextColor(Color.HSVToColor(new float[]{0.0f, 0.0f, 0.4f}));
        }
    }

    /**
     * The start and stop halves are decided separately. The start shows the actual visit start
     * whenever one is recorded (greater than 0). The stop shows the actual end only when the
     * record is confirmed. So a started but unconfirmed visit shows its real in-time next to its
     * scheduled out-time.
     */
    private void putScheduledTimes(VisitRecord visitRecord, VisitViewHolder holder) {
        Calendar startTime = Calendar.getInstance();
        Calendar timeStopTime = Calendar.getInstance();

        // get the start times first
        if (visitRecord.getVisitStartTime() > 0) {
            startTime.setTimeInMillis(visitRecord.getVisitStartTime());
            holder.tvStartTime.setText(visitTimeSDF.format(startTime.getTime()));
            holder.tvStartTime.setTextColor(myBlue);

            holder.tvStartText.setText(R.string.visit_confirmed_in);
            holder.tvStartText.setTextColor(myBlue);
            // A grey background with blue text and a green check marks an actual time. A red
            // background with white text and a grey tick marks a scheduled time.
            holder.llStart.setBackgroundColor(myGrey);
            holder.ivInIcon.setImageResource(R.drawable.green_check);
        }
        else {
            startTime.setTimeInMillis(visitRecord.getScheduleStartTime());
            holder.tvStartTime.setText(visitTimeSDF.format(startTime.getTime()));
            holder.tvStartTime.setTextColor(myWhite);

            holder.tvStartText.setText(R.string.visit_scheduled_in);
            holder.tvStartText.setTextColor(myWhite);
            holder.llStart.setBackgroundColor(myRed);
            holder.ivInIcon.setImageResource(R.drawable.grey_tick);
        }

        // put out times next
        if (visitRecord.isConfirmed()) {
            timeStopTime.setTimeInMillis(visitRecord.getVisitEndTime());
            holder.tvStopTime.setText(visitTimeSDF.format(timeStopTime.getTime()));
            holder.tvStopTime.setTextColor(myBlue);

            holder.tvStopText.setText(R.string.visit_confirmed_out);
            holder.tvStopText.setTextColor(myBlue);
            holder.llStop.setBackgroundColor(myGrey);
            holder.ivOutIcon.setImageResource(R.drawable.green_check);

            // The confirmation label depends only on isConfirmed, not on whether a start time was
            // recorded.
            holder.tvConfirm.setText(R.string.visit_is_confirmed);
            holder.tvConfirm.setTextColor(myBlue);
        }
        else {
            timeStopTime.setTimeInMillis(visitRecord.getScheduleEndTime());
            holder.tvStopTime.setText(visitTimeSDF.format(timeStopTime.getTime()));
            holder.tvStopTime.setTextColor(myWhite);

            holder.tvStopText.setText(R.string.visit_scheduled_out);
            holder.tvStopText.setTextColor(myWhite);
            holder.llStop.setBackgroundColor(myRed);
            holder.ivOutIcon.setImageResource(R.drawable.grey_tick);

            holder.tvConfirm.setText(R.string.visit_not_confirmed);
            holder.tvConfirm.setTextColor(myRed);
        }
    }
}
