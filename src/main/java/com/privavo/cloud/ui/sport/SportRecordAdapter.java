/*
 * Feeds a sticky-header list of sport and pedometer records grouped by day. Records from server
 * responses are put into DaySection buckets in a TreeMap keyed by dotted date string, ordered in
 * reverse key order by DateKeyComparator. Each bucket keeps a running calorie sum. rebuildList
 * flattens the buckets, in map order, into the records list that list positions, rows and headers
 * all index into. Every change must keep sections and records in step and then notify the list.
 */
package com.privavo.cloud.ui.sport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.PedometerRecord;
import com.privavo.cloud.models.SportBaseRecord;
import com.privavo.cloud.models.SportRecord;
import com.privavo.cloud.net.GetSportRecordsResponse;
import com.privavo.cloud.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SportRecordAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    private LayoutInflater inflater;

    /**
     * Maps a dotted date key (DateTimeUtils.formatDotted of the record date) to its day. The
     * TreeMap's iteration order decides the flattened row order.
     */
    private Map<String, DaySection> sections;
    /**
     * Flat list of all section records. Positions passed in by the list view index into this list.
     */
    private List<SportBaseRecord> records;

    /**
     * Shared by every row's menu view. The listener finds the row through the view's Integer tag.
     */
    private View.OnClickListener clickListener;

    public SportRecordAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        sections = new TreeMap<String, DaySection>(new DateKeyComparator());
        records = new ArrayList<SportBaseRecord>();
    }

    /**
     * The record's day key must already be in sections, or get returns null and this throws
     * NullPointerException. A section emptied here stays in the map with its remaining total. Only
     * the one record is removed from the flat list, with no rebuild.
     */
    public void removeRecord(SportBaseRecord record) {
        sections.get(DateTimeUtils.formatDotted(record.getDate())).getRecords().remove(record);
        sections.get(DateTimeUtils.formatDotted(record.getDate())).setCalories(
                sections.get(DateTimeUtils.formatDotted(record.getDate())).getCalories()
                        - record.getCalories());
        records.remove(record);
        notifyDataSetChanged();
    }

    /**
     * Replaces the record at a flat position. The calorie totals are adjusted and the record moves
     * to another day section when its date key changes. index must be valid for records, and the
     * old record's key must exist in sections.
     */
    public void replaceRecord(int index, SportBaseRecord newRecord) {
        SportBaseRecord oldRecord = records.get(index);
        String oldKey = DateTimeUtils.formatDotted(oldRecord.getDate());
        String newKey = DateTimeUtils.formatDotted(newRecord.getDate());

        // Same day: the section total becomes total - old + new. For example, 1000 - 300 + 450 =
        // 1150.
        if (oldKey.equals(newKey)) {
            sections.get(oldKey).getRecords().remove(oldRecord);
            // newRecord is appended at the end of its day section, so after the rebuild it moves
            // to the last row of that day rather than keeping the old position.
            sections.get(oldKey).getRecords().add(newRecord);
            sections.get(oldKey).setCalories(
                    sections.get(DateTimeUtils.formatDotted(newRecord.getDate())).getCalories() -
                            oldRecord.getCalories() + newRecord.getCalories());
            rebuildList();
        } else {
            // Different day: the old section loses the record and its calories and stays in the
            // map even if it becomes empty. The new day's section is reused or created.
            sections.get(oldKey).getRecords().remove(oldRecord);
            sections.get(oldKey).setCalories(
                    sections.get(oldKey).getCalories() - oldRecord.getCalories());
            if (sections.containsKey(newKey)) {
                sections.get(newKey).getRecords().add(newRecord);
                sections.get(newKey).setCalories(
                        sections.get(newKey).getCalories() + newRecord.getCalories());
            } else {
                DaySection section = new DaySection();
                section.setCalories(newRecord.getCalories());
                section.getRecords().add(newRecord);
                sections.put(newKey, section);
            }
            rebuildList();
        }

        // rebuildList has already notified, so the list is notified twice on this path.
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public SportBaseRecord getRecord(int position) {
        return records.get(position);
    }

    /**
     * Ids are just positions, so they change whenever records is rebuilt.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView as a SportRecordItemView, or creates one when it is null, and binds the
     * record at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = new SportRecordItemView(context);
        }

        ((SportRecordItemView) v).setModel(records.get(position));
        // The item view must contain a view with id menu, or the calls below throw
        // NullPointerException.
        View menu = v.findViewById(R.id.menu);
        // The position tag lets the shared click listener find the record through getRecord.
        menu.setTag(position);
        menu.setOnClickListener(clickListener);

        return v;
    }

    /**
     * Inflates the date bar once per recycled header and caches its text views in a
     * HeaderViewHolder tag. It shows the dotted date of the record at position and that day's
     * summed calories.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.simple_date_title_bar, parent, false);
            holder.dateText = (TextView) convertView.findViewById(R.id.time);
            holder.totalText = (TextView) convertView.findViewById(R.id.calories);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String date = DateTimeUtils.formatDotted(records.get(position).getDate());
        // The section must exist for this date. It does whenever records was built from sections
        // by rebuildList.
        int totalCalories = sections.get(date).calories;

        holder.dateText.setText(date);
        holder.totalText.setText("" + totalCalories);

        return convertView;
    }

    /**
     * Rows whose dates fall on the same day share a header id, matching the per-day grouping of
     * sections.
     */
    @Override
    public long getHeaderId(int position) {
        return DateTimeUtils.startOfDayMillis(records.get(position).getDate());
    }

    /**
     * Discards all days, then rebuilds. A null response leaves the list empty, because rebuildList
     * also clears records.
     */
    public void setRecords(GetSportRecordsResponse response) {
        sections.clear();
        if (response != null) addRecords(response);
        rebuildList();
    }

    public boolean hasRecords() {
        return !records.isEmpty();
    }

    /**
     * Merges a further response into the existing days without clearing. Records already present
     * are not deduplicated, so sending the same response again adds the rows and calories twice.
     */
    public void appendRecords(GetSportRecordsResponse response) {
        if (response != null) addRecords(response);
        rebuildList();
    }

    /**
     * Both getSport_records and getPedometer must be non-null. Sport records are keyed by begin
     * time and appended to their day. Pedometer records are keyed by date and inserted at index 0.
     */
    private void addRecords(GetSportRecordsResponse response) {
        for (int i = 0; i < response.getSport_records().size(); ++i) {
            SportRecord item = response.getSport_records().get(i);
            String key = DateTimeUtils.formatDotted(item.getBegin_time());
            if (sections.containsKey(key)) {
                sections.get(key).calories += item.getCalories();
                sections.get(key).getRecords().add(item);
            } else {
                DaySection section = new DaySection();
                section.setCalories(item.getCalories());
                section.getRecords().add(item);
                sections.put(key, section);
            }
        }
        // Because pedometer records are inserted at the front, pedometer entries come before that
        // day's sport entries, with the last one added first. For example, pedometer A then B on
        // one day gives B, A, then the sport records.
        for (int i = 0; i < response.getPedometer().size(); ++i) {
            PedometerRecord item = response.getPedometer().get(i);
            String key = DateTimeUtils.formatDotted(item.getDate());
            if (sections.containsKey(key)) {
                sections.get(key).calories += item.getCalories();
                sections.get(key).getRecords().add(0, item);
            } else {
                DaySection section = new DaySection();
                section.setCalories(item.getCalories());
                section.getRecords().add(0, item);
                sections.put(key, section);
            }
        }
    }

    /**
     * Concatenates the section lists in TreeMap order, which is reverse key order, so empty
     * sections add nothing. It also notifies the list.
     */
    private void rebuildList() {
        records.clear();
        for (DaySection section : sections.values()) {
            records.addAll(section.getRecords());
        }
        notifyDataSetChanged();
    }
}
