/*
 * Lists the wikis of one KnowledgeCategory using the same row layout as the knowledge list. Each
 * bind reads the Knowledge at the row position straight from the category. The category's current
 * wiki list therefore decides both the row count and the content.
 */
package com.privavo.cloud.ui.tools;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Knowledge;
import com.privavo.cloud.models.KnowledgeCategory;
import com.privavo.cloud.util.ImageLoader2;
import com.privavo.cloud.util.StringUtils;

public class KnowledgeWikiAdapter extends BaseAdapter {

    KnowledgeCategory category;

    public KnowledgeWikiAdapter(KnowledgeCategory category){
        this.category = category;
    }


    @Override
    public int getCount() {
        // A null category or a null wiki list gives zero rows, so nothing is bound.
        return (category==null || category.getWikis()==null) ? 0 : category.getWikis().size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the Knowledge at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        WikiViewHolder holder = null;
        if(view==null){
            // Inflates with the parent's context, so no activity reference is kept.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.health_knowledge_item,null);
            holder = new WikiViewHolder();
            holder.image = (SimpleDraweeView)view.findViewById(R.id.health_kno_item_image);
            holder.title = (TextView)view.findViewById(R.id.health_kno_item_title);
            holder.excerpt = (TextView)view.findViewById(R.id.health_kno_item__excerpt);
            view.setTag(holder);
        }else{
            holder = (WikiViewHolder)view.getTag();
        }
        String cover = ((Knowledge) category.getWikis().get(i)).getWiki_cover();
        // When StringUtils.isEmpty reports the cover empty, the image is cleared with a null Uri
        // instead of a placeholder.
        if(!StringUtils.isEmpty(cover)){
            ImageLoader2.display(holder.image,CloudApplication.urlDomain + ((Knowledge) category.getWikis().get(i)).getWiki_cover());
        }else{
            holder.image.setImageURI((Uri) null);
        }
        holder.title.setText(((Knowledge) category.getWikis().get(i)).getWiki_title());
        // An empty excerpt shows an ellipsis. Otherwise each line feed and carriage return becomes
        // a space, so "a\r\nb" shows as "a  b" with two spaces.
        if(StringUtils.isEmpty(((Knowledge) category.getWikis().get(i)).getWiki_excerpt())){
            holder.excerpt.setText("……");
        }else{
            holder.excerpt.setText(((Knowledge) category.getWikis().get(i)).getWiki_excerpt().replaceAll("\n"," ").replaceAll("\r"," "));
        }

        return view;
    }
}
