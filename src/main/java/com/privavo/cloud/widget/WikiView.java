/*
 * Entry panel with three buttons for the share, sport and food wikis, each with an unread badge,
 * plus a second row that can be shown or hidden. Callers set badge visibility through
 * setBadgeVisibility or setTypeBadgeVisible. A click marks that wiki type as read in preferences,
 * hides its badge, and opens the matching list activity with the type as an extra.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.models.WikiRecords;
import com.privavo.cloud.models.WikiType;
import com.privavo.cloud.ui.ShareWikiListActivity;
import com.privavo.cloud.ui.food.FoodWikiListActivity;
import com.privavo.cloud.ui.sport.SportWikiListActivity;
import com.privavo.cloud.util.PreferenceHelper;
import com.valvidor.tangguoyun.R;

public class WikiView extends LinearLayout implements View.OnClickListener {
    private ImageView shareBadge;
    private ImageView sportBadge;
    private ImageView foodBadge;
    /**
     * Kept so initView can get the layout inflater.
     */
    private final Context context;
    private View shareButton;
    private View sportButton;
    private View foodButton;
    private View secondLineFirst;
    private View secondLineSecond;


    public WikiView(Context context) {
        this(context, null);
    }

    public WikiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WikiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * The two second-row views are always shown or hidden together. GONE also frees their space.
     */
    public void setSecondLineShow(boolean show) {
        if (show) {
            secondLineSecond.setVisibility(VISIBLE);
            secondLineFirst.setVisibility(VISIBLE);
        } else {
            secondLineSecond.setVisibility(GONE);
            secondLineFirst.setVisibility(GONE);
        }
    }

    public void setBadgeVisibility(boolean shareBadgeShow, boolean sportBadgeShow, boolean foodBadgeShow) {
        shareBadge.setVisibility(shareBadgeShow ? VISIBLE : GONE);
        sportBadge.setVisibility(sportBadgeShow ? VISIBLE : GONE);
        foodBadge.setVisibility(foodBadgeShow ? VISIBLE : GONE);
    }

    public void setTypeBadgeVisible(WikiType wikiType, boolean show) {
        // A WikiType other than these three changes nothing. A null type throws, because switching
        // on a null enum does.
        switch (wikiType) {
            case FOOD:
                foodBadge.setVisibility(show ? VISIBLE : GONE);
                break;
            case SHARE:
                shareBadge.setVisibility(show ? VISIBLE : GONE);
                break;
            case SPORT:
                sportBadge.setVisibility(show ? VISIBLE : GONE);
                break;
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout, so the findViewById calls below
        // search it.
        inflater.inflate(R.layout.wiki_entry, this);
        shareButton = findViewById(R.id.share_button);
        sportButton = findViewById(R.id.sport_button);
        foodButton = findViewById(R.id.food_button);
        secondLineFirst = findViewById(R.id.second_line_first);
        secondLineSecond = findViewById(R.id.second_line_second);
        shareBadge = (ImageView) findViewById(R.id.share_badge);
        sportBadge = (ImageView) findViewById(R.id.sport_badge);
        foodBadge = (ImageView) findViewById(R.id.food_badge);
        // All three buttons share this one listener, and onClick tells them apart by view id.
        shareButton.setOnClickListener(this);
        sportButton.setOnClickListener(this);
        foodButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {
            case R.id.share_button:
                // The read state is saved before the activity starts, so the badge should stay
                // hidden when the panel is rebuilt.
                setWikiHasRead(WikiType.SHARE);
                shareBadge.setVisibility(GONE);
                intent = new Intent(CloudApplication.getInstance(), ShareWikiListActivity.class);
                intent.putExtra("WIKI_TYPE", WikiType.SHARE);
                // The activity is started from the application context, not an Activity, so
                // Android requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CloudApplication.getInstance().startActivity(intent);
                break;
            case R.id.sport_button:
                setWikiHasRead(WikiType.SPORT);
                sportBadge.setVisibility(GONE);
                intent = new Intent(CloudApplication.getInstance(), SportWikiListActivity.class);
                intent.putExtra("WIKI_TYPE", WikiType.SPORT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CloudApplication.getInstance().startActivity(intent);
                break;
            case R.id.food_button:
                setWikiHasRead(WikiType.FOOD);
                foodBadge.setVisibility(GONE);
                intent = new Intent(CloudApplication.getInstance(), FoodWikiListActivity.class);
                intent.putExtra("WIKI_TYPE", WikiType.FOOD);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CloudApplication.getInstance().startActivity(intent);
                break;
        }

    }

    /**
     * Loads the stored records, marks the type as read and saves them back. If no records are
     * stored, nothing is saved and only the on-screen badge is hidden.
     */
    private void setWikiHasRead(WikiType type) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(CloudApplication.getInstance());
        WikiRecords wikiRecords = preferenceHelper.getWikiRecords();
        if (wikiRecords != null) {
            wikiRecords.setHadRead(type);
            preferenceHelper.saveWikiRecords(wikiRecords);
        }
    }
}
