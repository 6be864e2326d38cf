/*
 * Renders the articles of one category as list rows with a cover image, a title and a one-line
 * excerpt. It reads the category's wiki list on every call, so appending to that list and calling
 * notifyDataSetChanged, as the activity does after loading a page, shows the new rows.
 */
package com.privavo.cloud.ui.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.models.KnowledgeCategory;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.StringHandler;
import com.valvidor.tangguoyun.R;

public class KnowledgeAdapter extends BaseAdapter{

	public static class ViewHolder{
		public ImageView image;
		public TextView title,content;
	}
	ImageResource ir = ImageResource.instance();
	KnowledgeCategory category;
	public KnowledgeAdapter(KnowledgeCategory category){
		this.category = category;
	}
	
	@Override
	public int getCount() {
		return category == null || category.getWikis() == null ? 0 : category.getWikis().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the article; callers look the article up in the
		// category.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hk_list, null);
			holder = new ViewHolder();
			holder.image=(ImageView) convertView.findViewById(R.id.hk_image);
			holder.title=(TextView) convertView.findViewById(R.id.hk_title);
			holder.content=(TextView) convertView.findViewById(R.id.hk_content_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The default image is set first, so a recycled row does not keep the previous article's
		// cover while the new one loads or when there is none.
		holder.image.setImageResource(R.drawable.ic_hk_default);
		if(!StringHandler.isEmpty(category.getWikis().get(position).getWiki_cover()))
			ir.getBitmap(holder.image, parent.getContext().getString(R.string.domain)+category.getWikis().get(position).getWiki_cover());
		holder.title.setText(category.getWikis().get(position).getWiki_title());
		// An empty excerpt shows an ellipsis; otherwise line breaks become spaces so the excerpt
		// reads as one line.
		if(StringHandler.isEmpty(category.getWikis().get(position).getWiki_excerpt()))
			holder.content.setText("……");
		else
			holder.content.setText(category.getWikis().get(position).getWiki_excerpt().replaceAll("\n", " ").replaceAll("\r", " "));
		return convertView;
	}
	
	public KnowledgeCategory getCategory() {
		return category;
	}
	public void setCategory(KnowledgeCategory category) {
		this.category = category;
	}
	
}
