/*
 * Builds the tools tab: menu entries that each open a screen, a wiki panel whose per-category
 * badges flag new articles, and a campaign banner. The inflated view is kept and reused across
 * onCreateView calls. A holder for the shared title bar is stored in SessionManager under the
 * fragment's toString so reload can reset the title later. On each resume, any wiki id left
 * pending in SessionManager is merged into the saved WikiRecords and the badges are refreshed. The
 * statistics request is sent only when the last statistics time is not today, and its callback
 * updates the badges, WikiRecords and the banner.
 */
package com.privavo.cloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Wiki;
import com.privavo.cloud.models.WikiRecords;
import com.privavo.cloud.models.WikiType;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.storage.WebZipCache;
import com.privavo.cloud.ui.food.FoodActivity;
import com.privavo.cloud.ui.sport.SportMainActivity;
import com.privavo.cloud.ui.tools.HealthReportWebViewActivity;
import com.privavo.cloud.ui.tools.MedicationWebviewActivity;
import com.privavo.cloud.ui.tools.NewHealthKnowledgeActivity;
import com.privavo.cloud.ui.tools.glucose.HealthDataActivity;
import com.privavo.cloud.ui.tools.glucose.MeasureGlucoseActivity;
import com.privavo.cloud.util.DateTimeUtils;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.widget.CampaignView;
import com.privavo.cloud.widget.ToolsMenu;
import com.privavo.cloud.widget.WikiView;

import org.joda.time.DateTime;

import java.util.Map;

public class ToolFragment extends BaseFragment {

	public static final String TAG = ToolFragment.class.getSimpleName();
	ToolsMenu glucoseMenu;
	ToolsMenu healthDataMenu;
	private ToolsMenu medicationMenu;
	private ToolsMenu reportMenu;
	private ToolsMenu foodMenu;
	private ToolsMenu knowledgeMenu;
	WikiView wikiView;
	CampaignView campaignView;
	private ToolsMenu sportMenu;
	private View measureEntry;	 
	int counter = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept in rootView; on a later call it is detached from its
		// old parent first, because a view that still has a parent cannot be added to the new
		// container.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
				return rootView;
			}
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_tool, container, false);
		settings = SessionManager.getInstance();
		// The holder gathers the title bar's icon, title and badge; the icon and badge are hidden
		// and the title set to the tools label, and reload repeats the same reset.
		ToolViewHolder viewHolder = new ToolViewHolder();
		viewHolder.imageView = (ImageView) rootView.findViewById(R.id.ImageView);
		viewHolder.titleView = (TextView) rootView.findViewById(R.id.TextView);
		viewHolder.badgeView = (TextView) rootView.findViewById(R.id.badge_text);
		
		glucoseMenu = (ToolsMenu) rootView.findViewById(R.id.menu_glucose);
		healthDataMenu = (ToolsMenu) rootView
				.findViewById(R.id.menu_health_data);
		measureEntry = rootView.findViewById(R.id.measure_entry);
		medicationMenu = (ToolsMenu) rootView.findViewById(R.id.menu_diabetes);
		foodMenu = (ToolsMenu) rootView.findViewById(R.id.menu_food);
		campaignView = (CampaignView) rootView.findViewById(R.id.campaignView);
		reportMenu = (ToolsMenu) rootView.findViewById(R.id.menu_report);
		wikiView = (WikiView) rootView.findViewById(R.id.WikiView);		
		knowledgeMenu = (ToolsMenu) rootView.findViewById(R.id.menu_knowledge);
		sportMenu = (ToolsMenu)rootView.findViewById(R.id.menu_sport);
		viewHolder.imageView.setVisibility(View.INVISIBLE);
		viewHolder.badgeView.setVisibility(View.INVISIBLE);
		viewHolder.titleView.setText(getString(R.string.menu_tool));
		measureEntry.setOnClickListener(clickListener);
		glucoseMenu.setOnClickListener(clickListener);
		healthDataMenu.setOnClickListener(clickListener);
		sportMenu.setOnClickListener(clickListener);
		foodMenu.setOnClickListener(clickListener);
		medicationMenu.setOnClickListener(clickListener);
		reportMenu.setOnClickListener(clickListener);
		// The title view gets the shared listener too, but no case in clickListener matches its
		// id, so tapping it does nothing.
		viewHolder.titleView.setOnClickListener(clickListener);
		knowledgeMenu.setOnClickListener(clickListener);

		// Stored under this fragment's toString so that reload, which reads the same key, finds
		// this holder.
		settings.put(this.toString(), viewHolder);
		return rootView;
	}

	/**
	 * Asks the server for tool statistics; the reply is handled by statisticsCallback.
	 */
	public void loadStatistics() {
		GlucoseRequest.getToolsStatistics(statisticsCallback);
	}

	@Override
	public void reload() {
		// Badges are refreshed on every reload; the title bar is reset only if a holder was stored
		// under this fragment's key.
		refreshWikiState();
		if (settings.get( this.toString()) != null) {
			ToolViewHolder viewHolder = (ToolViewHolder) settings.get(this.toString());
			if (viewHolder != null) {
				if (viewHolder.imageView != null) {
					viewHolder.imageView.setVisibility(View.INVISIBLE);
				}
				if (viewHolder.badgeView != null) {
					viewHolder.badgeView.setVisibility(View.INVISIBLE);
				}
				viewHolder.titleView.setText(getString(R.string.menu_tool));
			}
		}
	}

	/**
	 * Order matters: saveNewWikiRecord writes the pending entry into the saved records first, so
	 * updateWikiHints then reads records that already include it.
	 */
	public void refreshWikiState () {
		saveNewWikiRecord();
		updateWikiHints();
	}

	@Override
	public void onResume() {
		LogUtil.log(TAG, "onResume");
		super.onResume();
		refreshWikiState();
		// refreshWikiState runs on every resume, but statistics are requested only when the last
		// recorded statistics time falls on a different day from now.
		if (!DateTimeUtils.isSameDay(SessionManager.getInstance().getLastStatisticsTime(), DateTime.now())) {
			loadStatistics();
		}
	}

	/**
	 * Sets each category badge from its stored hasRead flag, so an unread share, sport or food
	 * record shows its badge; does nothing when no records are saved yet or the wiki panel is
	 * absent.
	 */
	private void updateWikiHints() {
		PreferenceHelper helper = new PreferenceHelper(CloudApplication.getInstance());
		WikiRecords wikiRecords = helper.getWikiRecords();
		if (wikiRecords != null && wikiView != null)
		wikiView.setBadgeVisibility(!wikiRecords.shareWiki.hasRead, !wikiRecords.sportWiki.hasRead, !wikiRecords.foodWiki.hasRead);
	}

	/**
	 * Merges a wiki announced through SessionManager under new_wiki_type and new_wiki_id into the
	 * saved records and shows that category's badge when it needs a hint. With no saved records
	 * the badge is always shown and a new WikiRecords is created; with records but no entry for
	 * that type it is shown as well.
	 */
	private void saveNewWikiRecord() {
		if (SessionManager.getInstance().contains("new_wiki_type")) {
			WikiType type  = (WikiType) SessionManager.getInstance().get("new_wiki_type");
			try {
				// The id may be stored as any object; its string form must parse as an int,
				// otherwise parsing throws and the catch below skips the save.
				int id = Integer.parseInt(SessionManager.getInstance().get("new_wiki_id").toString());
				Wiki wiki = new Wiki();
				wiki.setWiki_id(id);
				PreferenceHelper helper = new PreferenceHelper(CloudApplication.getInstance());
				WikiRecords wikiRecords = helper.getWikiRecords();
				if (wikiRecords == null) {
					wikiView.setTypeBadgeVisible(type, true);
					wikiRecords = new WikiRecords();
				} else {
					WikiRecords.WikiRecord record = wikiRecords.getWikiRecordByType(type);
					wikiView.setTypeBadgeVisible(type, record != null ? record.needHint(wiki) : true);
				}
				wikiRecords.updateWiki(type, wiki);
				helper.saveWikiRecords(wikiRecords);
				// The pending keys are removed only after a successful save, so a failed attempt
				// is retried on the next refreshWikiState.
				SessionManager.getInstance().remove("new_wiki_type");
				SessionManager.getInstance().remove("new_wiki_id");
			}catch (Exception e) {
				// The pending wiki entry is left in place on failure
			}
		}
	}

	/**
	 * Handles the statistics reply. Only code 200 is acted on; any other code leaves badges and
	 * banner untouched. An exception inside, such as a wrong cast from extra, is printed and the
	 * rest of the update is dropped.
	 */
	OnResult statisticsCallback = new OnResult() {
		@Override
		public void onResult(int code, String message,
				Map<String, Object> extra) {
			try {

				if (code == 200) {
					Wiki shareWiki = (Wiki) extra.get("share_wiki");
					Wiki sportWiki = (Wiki) extra.get("sport_wiki");
					Wiki foodWiki = (Wiki) extra.get("food_wiki");

					PreferenceHelper helper = new PreferenceHelper(CloudApplication.getInstance());
                    WikiRecords wikiRecord = helper.getWikiRecords();
					// With no saved records yet, a badge is shown for each category the server
					// returned a wiki for; otherwise needHint compares each category's stored
					// record with its new wiki.
					if (wikiRecord == null) {
						wikiView.setBadgeVisibility(shareWiki != null, sportWiki != null, foodWiki != null);
                        wikiRecord = new WikiRecords();
					}
					else {
						wikiView.setBadgeVisibility(wikiRecord.shareWiki.needHint(shareWiki),
									wikiRecord.sportWiki.needHint(sportWiki),
									wikiRecord.foodWiki.needHint(foodWiki));
					}
					// Each of the three categories is passed to updateWiki, including one whose
					// wiki is null, and the result is saved for later reads by updateWikiHints and
					// saveNewWikiRecord.
					wikiRecord.updateWiki(WikiType.SHARE, shareWiki);
					wikiRecord.updateWiki(WikiType.SPORT, sportWiki);
					wikiRecord.updateWiki(WikiType.FOOD, foodWiki);

					helper.saveWikiRecords(wikiRecord);
					// The banner is shown only when isShow is true; imgurl and md5 are each
					// applied only if present, and when isShow is false the banner is hidden.
					if ((Boolean) extra.get("isShow")) {
						if (extra.containsKey("imgurl")) {
							campaignView.setShow(extra.get("imgurl").toString());
						}
						if (extra.containsKey("md5")) {
							String md5 = extra.get("md5").toString();
							campaignView.setMd5(md5);
							// A md5 that differs from the one stored under WEBZIPMD5_ACTION
							// triggers WebZipCache.updateActive.
							if (!PreferenceHelper.getInstance().getString("WEBZIPMD5_ACTION", "").equals(md5)) {
								WebZipCache.getInstance().updateActive();
							}
						}
					} else {
						campaignView.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * 处理工具栏的点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Food, medication and report open their screens only when SessionManager has a
			// current user, otherwise PreLoginActivity; measurement, health data, sport and
			// knowledge open directly.
			switch (v.getId()) {
			case R.id.measure_entry:
				Intent intentMeasure = new Intent(getActivity(),
						MeasureGlucoseActivity.class);
				// The measure shortcut passes flag 10, while the glucose menu opens the same
				// activity without it.
				intentMeasure.putExtra("flag", 10);
				startActivity(intentMeasure);

				break;
			case R.id.menu_glucose:

				Intent intent = new Intent(getActivity(),
						MeasureGlucoseActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_health_data:
				Intent intent1 = new Intent(getActivity(),
						HealthDataActivity.class);
				startActivity(intent1);
				break;

			case R.id.menu_sport:
				// Built from the application context rather than the activity, unlike the other
				// entries.
				Intent intentSport = new Intent(CloudApplication.getInstance(),
                    SportMainActivity.class);
				startActivity(intentSport);
				break;
			case R.id.menu_food:
				if(SessionManager.getInstance().getCurrentUser() != null){
					Intent intent3 = new Intent(getActivity(),
					FoodActivity.class);
					startActivity(intent3);
				}
				else{
					Intent intent3 = new Intent(getActivity(),
					PreLoginActivity.class);
					startActivity(intent3);
				}
				break;
			case R.id.menu_diabetes:
				if(SessionManager.getInstance().getCurrentUser() != null){
					Intent intent4 = new Intent(getActivity(),
					MedicationWebviewActivity.class);
					intent4.putExtra("is_show_title", false);
					startActivity(intent4);
				}
				else{
					Intent intent4 = new Intent(getActivity(),
					PreLoginActivity.class);
					startActivity(intent4);
				}
				
				break;
			case R.id.menu_report:
				if(SessionManager.getInstance().getCurrentUser() != null){
					Intent intent5 = new Intent(getActivity(),
					HealthReportWebViewActivity.class);
					startActivity(intent5);
				}
				else{
					Intent intent5 = new Intent(getActivity(),
					PreLoginActivity.class);
					startActivity(intent5);
				}
				break;
			case R.id.menu_knowledge:
				Intent intent6 = new Intent(getActivity(),
						NewHealthKnowledgeActivity.class);
				startActivity(intent6);
				break;
			}
		}
	};
}
