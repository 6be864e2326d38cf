/*
 * Binds IconItem entries to cells that show a network image and a name. Images are fetched through
 * Volley on a request queue shared by every adapter instance, with IconBitmapCache supplying and
 * storing the bitmaps. A repeated icon can therefore come from memory or disk instead of the
 * network.
 */
package com.privavo.cloud.ui.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.IconItem;

import java.util.List;

class IconItemAdapter extends BaseAdapter{
    final NewHealthKnowledgeActivity activity;
    List<IconItem> icons;
    RequestQueue requestQueue;
    private static RequestQueue sharedQueue;
    /**
     * Synchronized so that two first calls at the same time still create only one queue.
     */
    static synchronized RequestQueue obtainQueue(Context context){
        if(sharedQueue==null){
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }
    public IconItemAdapter(NewHealthKnowledgeActivity activity,List icons){
        this.activity=activity;
        this.icons =icons;
        // All adapter instances share one request queue built on the application context.
        requestQueue = obtainQueue(this.activity);
    }
    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int i) {
        return icons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        IconItemViewHolder holder = null;
        // A cell is inflated and its views looked up only when no recycled view is given.
        // Otherwise the holder comes back from the view's tag.
        if(view==null){
            holder = new IconItemViewHolder(activity);
            view = activity.getLayoutInflater().inflate(R.layout.sub_wiki_icon_item,null);
            holder.icon = (NetworkImageView)view.findViewById(R.id.icon_item_icon);
            holder.name = (TextView)view.findViewById(R.id.icon_item_text);
            view.setTag(holder);
        }else{
            holder = (IconItemViewHolder)view.getTag();
        }
        String url = icons.get(i).getIcon();
        // Icon paths are relative and get the server domain prefixed, just as covers do in the
        // knowledge adapters.
        url = CloudApplication.urlDomain + url;
        // A new ImageLoader is built on each bind. It still uses the shared queue and the
        // singleton cache, so bitmaps cached by earlier binds are found.
        ImageLoader imageLoader = new ImageLoader(requestQueue,IconBitmapCache.getInstance());
        holder.icon.setImageUrl(url,imageLoader);
        holder.name.setText(icons.get(i).getName());
        return view;
    }
}
