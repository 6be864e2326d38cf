/*
 * List row for a wiki entry. initView inflates the layout into this view and keeps the title,
 * cover and date views. setModel then fills them from a WikiListItem. Both constructors run
 * initView, so setModel can rely on those views.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.adapter.ModelItemView;
import com.privavo.cloud.models.WikiListItem;
import com.privavo.cloud.util.ImageLoader2;
import com.privavo.cloud.util.StringUtils;
import com.valvidor.tangguoyun.R;

import org.joda.time.DateTime;

public class WikiListItemView extends ModelItemView<WikiListItem> {
    private TextView titleView;
    private SimpleDraweeView coverView;
    private TextView dateView;

    public WikiListItemView(Context context) {
        this(context, null);
    }

    public WikiListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public void setModel(WikiListItem wikiListItem) {
        titleView.setText(wikiListItem.getWiki_title());
        // update_time is multiplied by 1000L to turn seconds into milliseconds in long arithmetic.
        // It is formatted in the device's default time zone.
        dateView.setText(new DateTime(wikiListItem.getUpdate_time()*1000L).toString("yyyy年MM月dd日"));
        // A blank cover path shows the empty-image drawable. Otherwise the path is added to
        // urlDomain to make the URL to load.
        if(StringUtils.isBlank(wikiListItem.getWiki_cover())){
            coverView.setImageResource(R.drawable.image_empty_view);
        }else{
            ImageLoader2.loadImage(coverView, CloudApplication.urlDomain + wikiListItem.getWiki_cover(), 1.88f);
        }
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.wiki_list_item, this, true);
        titleView = (TextView) findViewById(R.id.wiki_title);
        coverView = (SimpleDraweeView) findViewById(R.id.wiki_cover);
        dateView = (TextView) findViewById(R.id.update_time);
    }


}
