/*
 * List adapter that shows every wiki except the first as a row with a cover image and a title, so
 * row p displays wikis[p+1]. It also sizes the host ListView to fit all rows once the first
 * inflated row has been measured.
 */
package com.privavo.cloud.ui.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privavo.cloud.models.Wiki;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.StringHandler;
import com.valvidor.tangguoyun.R;

import java.util.List;

public class TextPictureAdapter extends BaseAdapter{
	List<Wiki> wikis;
	ListView list;
	ImageResource ir=ImageResource.instance();
	int single_height;

	public TextPictureAdapter(List<Wiki> wikis,ListView list) {
		this.wikis=wikis;
		this.list=list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_text_list, null);
			holder=new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.chat_text_pic);
			holder.title=(TextView) convertView.findViewById(R.id.chat_text_text);
			convertView.setTag(holder);
			// On the first inflation the row is measured, and the ListView height is set to row
			// height times row count. For example, 4 wikis with 80 px rows give 240 px.
			if(single_height==0){
				convertView.measure(0, 0);
				single_height=convertView.getMeasuredHeight();
				list.getLayoutParams().height=(wikis.size()-1)*single_height;
			}
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
			holder.title.setText(wikis.get(position+1).getWiki_title());
			// Covers are server paths fetched by prefixing the domain string resource; an empty
			// cover skips the load.
			if(!StringHandler.isEmpty(wikis.get(position+1).getWiki_cover())){
				ir.getBitmap(holder.icon,parent.getResources().getString(R.string.domain)+wikis.get(position+1).getWiki_cover());
			}
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list or one with fewer than two wikis yields no rows, since the first entry is
		// always skipped.
		return wikis!=null&&wikis.size()>=2?wikis.size()-1:0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the wiki at that row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public static class ViewHolder {
		public ImageView icon;
		public TextView title;
	}
}
