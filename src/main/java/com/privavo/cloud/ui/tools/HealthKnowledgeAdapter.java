/*
 * Binds a list of Knowledge items to rows built from the health_knowledge_item layout, each
 * showing a cover image, a title and an excerpt. Recycled rows keep their view holder in the row's
 * tag.
 */
package com.privavo.cloud.ui.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Knowledge;
import com.privavo.cloud.util.ImageLoader2;

import java.util.List;

class HealthKnowledgeAdapter extends BaseAdapter {
    final HealthKnowledgeListActivity activity;
    private List<Knowledge> items;
    /**
     * The list is taken as a raw List, stored as given, and read back as Knowledge.
     */
    public HealthKnowledgeAdapter(HealthKnowledgeListActivity activity,List items){
        this.activity = activity;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int id) {
        return items.get(id);
    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(int id, View convertView, ViewGroup parent) {
        HealthKnowledgeViewHolder holder;
        // A row is inflated and its views looked up only when no recycled view is offered, so
        // findViewById runs once per row.
        if(convertView==null){
            holder = new HealthKnowledgeViewHolder(activity);
            convertView =activity.getLayoutInflater().inflate(R.layout.health_knowledge_item,null);
            holder.image = (SimpleDraweeView)convertView.findViewById(R.id.health_kno_item_image);
            holder.title = (TextView)convertView.findViewById(R.id.health_kno_item_title);
            holder.excerpt = (TextView)convertView.findViewById(R.id.health_kno_item__excerpt);
            convertView.setTag(holder);
        }else{
            holder = (HealthKnowledgeViewHolder)convertView.getTag();
        }
        Knowledge item = items.get(id);
        String imageUrl = item.getWiki_cover();
        // A null or empty cover shows the bundled noimage placeholder. Otherwise the relative path
        // is prefixed with the server domain, so a cover "/img/a.png" loads from urlDomain +
        // "/img/a.png".
        if(imageUrl==null || imageUrl.length()==0){
            holder.image.setImageResource(R.drawable.noimage);
        }else{
            imageUrl = CloudApplication.urlDomain + imageUrl;
            ImageLoader2.display(holder.image,imageUrl);
        }
        holder.title.setText(item.getWiki_title());
        holder.excerpt.setText(item.getWiki_excerpt());
        return convertView;
    }
}
