/*
 * Lists Sport entries under sticky headers. Each row shows a sport's name. Each header shows the
 * description of the sport's type, and headers are grouped by the sport's intensity number. Rows
 * and headers recycle views through holder objects stored as view tags.
 */
package com.privavo.cloud.ui.sport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Sport;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SportTypeAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    private LayoutInflater inflater;

    /**
     * Replaced as a whole by setSports and never null after construction.
     */
    private List<Sport> sports;

    public SportTypeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        sports = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return sports.size();
    }

    @Override
    public Object getItem(int position) {
        return getSport(position);
    }

    public Sport getSport(int position) {
        return sports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates simple_sport_item only when there is no view to recycle. Otherwise it reuses the
     * SportItemHolder from the tag and only resets the name text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SportItemHolder holder;
        if (convertView == null) {
            holder = new SportItemHolder(this);
            convertView = inflater.inflate(R.layout.simple_sport_item, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (SportItemHolder) convertView.getTag();
        }

        String name = sports.get(position).getName();

        holder.nameText.setText(name);

        return convertView;
    }

    /**
     * Uses its own SportTypeHolder and layout, separate from row views. The header text comes from
     * the sport type description, while the grouping comes from getHeaderId.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SportTypeHolder holder;
        if (convertView == null) {
            holder = new SportTypeHolder(this);
            convertView = inflater.inflate(R.layout.simple_header_item, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (SportTypeHolder) convertView.getTag();
        }

        String type = sports.get(position).getSportType().getDescription();

        holder.nameText.setText(type);

        return convertView;
    }

    /**
     * StickyListHeaders gives adjacent items with equal header ids one shared header, so sports
     * should arrive ordered by intensity. Otherwise one intensity shows several headers.
     */
    @Override
    public long getHeaderId(int position) {
        // headers are grouped by intensity
        return sports.get(position).getIntensity();
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list appear on the next
     * redraw. null becomes an empty list, so getCount returns 0.
     */
    public void setSports(List<Sport> sports) {
        if (sports == null) {
            this.sports = new ArrayList<Sport>();
        } else {
            this.sports = sports;
        }
        notifyDataSetChanged();
    }
}
