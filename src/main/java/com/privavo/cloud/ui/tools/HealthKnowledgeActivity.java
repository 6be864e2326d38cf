/*
 * Shows health-knowledge articles as one swipeable page per category, with a text menu kept in
 * step with the pager. init sends the first request. onResult builds the pages, lists, footers and
 * menu from a reply only while categories is still null, and merges each later successful reply
 * into one category as an extra page. Tapping a footer asks for the next page of the selected
 * category and disables that footer until onResult restores or removes it. Index i in categories,
 * layouts, listViews and footers always belongs to the same category.
 */
package com.privavo.cloud.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.testin.agent.TestinAgent;
import com.privavo.cloud.models.KnowledgeCategory;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.widget.TextMenuView;
import com.valvidor.tangguoyun.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HealthKnowledgeActivity extends Activity{

	ImageView back;
	TextView  title,right;
	Session session=Session.getSession();
	float density;
	ImageResource ir=ImageResource.instance();
	LayoutInflater inflater;

	ViewPager pager;
	
	/**
	 * Filled by the first successful reply; while it is null, onResult treats a reply as the first
	 * one rather than a further page.
	 */
	List<KnowledgeCategory> categories;
	/**
	 * These three lists parallel categories: index i holds the page, its list and its load-more
	 * footer for category i.
	 */
	List<RelativeLayout> layouts;
	List<ListView> listViews;
	List<RelativeLayout> footers;
	TextMenuView menus;
	
	/**
	 * 控件的点击事件
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.left_image:
				finish();
				break;
			// The load-more footer requests page current+1 of the category selected in the menu,
			// e.g. page 2 after the first page. It then greys the footer and drops its listener,
			// so repeated taps send no more requests until onResult reattaches it.
			case R.id.doctor_loading:
				int position=menus.getSelect();
				GlucoseRequest.getHealthKnowleges(getResources(),categories.get(position).getId(), categories.get(position).getPage()+1, onResult);
				TextView foot=(TextView) footers.get(position).findViewById(R.id.doctor_loading);
				foot.setText("正在加载……");
				foot.setBackgroundResource(R.drawable.btn_grey_bg);
				foot.setOnClickListener(null);
				break;
			}
		}
	};
	
	/**
	 * ListView条目点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(HealthKnowledgeActivity.this, HealthKnowledgeDetailActivity.class);
			// The list position is used directly as an index into the selected category's wikis,
			// and the title and excerpt are passed along with the id.
			intent.putExtra("wiki_id", categories.get(menus.getSelect()).getWikis().get(position).getWiki_id());
			intent.putExtra("wiki_tittle", categories.get(menus.getSelect()).getWikis().get(position).getWiki_title());
			intent.putExtra("wiki_info",categories.get(menus.getSelect()).getWikis().get(position).getWiki_excerpt());
			startActivity(intent);

		}
	};
	/**
	 * 滑动翻页效果
	 */
	ViewPager.OnPageChangeListener changeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			if(menus!=null)
				menus.setSelect(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	/**
	 * 选择监听器
	 */
	TextMenuView.OnSelected onSelected=new TextMenuView.OnSelected() {
		@Override
		public void onSelected(int select) {
			// Ignores selections made before the pages exist or beyond the number of built pages.
			if(pager!=null&&layouts!=null&&layouts.size()>select)
				pager.setCurrentItem(select);
		}
	};
	/**
	 * ViewPager页面管理适配器
	 */
	PagerAdapter adapter=new PagerAdapter() {
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built once in layouts and reused, so the same view is attached here and
			// detached in destroyItem. Returning the view itself lets isViewFromObject compare by
			// identity.
			container.addView(layouts.get(position));
			return layouts.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		@Override
		public int getCount() {
			return layouts==null?0:layouts.size();
		}
	};
	
	OnResult onResult=new OnResult() {
		@SuppressWarnings("unchecked")
		@Override
		public void onResult(int code, String msg, Map<String, Object> ext) {
			// On any failure every footer, not only the tapped one, is reset to a clickable
			// load-more button.
			if(code!=200)
			{
				Toast.makeText(HealthKnowledgeActivity.this, msg, Toast.LENGTH_SHORT).show();
				if(footers!=null)
					for(RelativeLayout f:footers)
					{
						TextView foot=(TextView) f.findViewById(R.id.doctor_loading);
						foot.setText("加载更多");
						foot.setBackgroundResource(R.drawable.btn_blue_bg);
						foot.setOnClickListener(listener);
					}
			}
			else if(categories==null)
			{
				// First successful reply: one page, list and footer is built for each returned
				// category.
				layouts=new ArrayList<RelativeLayout>();
				listViews=new ArrayList<ListView>();
				footers=new ArrayList<RelativeLayout>();
				categories=(List<KnowledgeCategory>) ext.get("categories");
				int len=categories.size();
				String[] ms=new String[len];
				RelativeLayout layout;
				TextView foot;
				ListView listView;
				RelativeLayout footer;
				for(int i=0;i<len;i++)
				{
					footer=(RelativeLayout) inflater.inflate(R.layout.footer_button, null);
					footers.add(footer);
					foot=(TextView) footer.findViewById(R.id.doctor_loading);
					foot.setOnClickListener(listener);
					layout=(RelativeLayout) inflater.inflate(R.layout.item_hk_list_pager, null);
					listView=(ListView) layout.findViewById(R.id.hk_list);
					// A footer is added only when more pages exist, e.g. numpages 3 with page 1; a
					// category whose only page is loaded gets no footer.
					if(categories.get(i).getNumpages()>categories.get(i).getPage())
						listView.addFooterView(footer,null,true);
					
					listView.setAdapter(new KnowledgeAdapter(categories.get(i)));
					listView.setOnItemClickListener(itemClickListener);
					listViews.add(listView);
					layouts.add(layout);
					ms[i]=categories.get(i).getName();
				}
				// The adapter and menu are wired only after layouts is filled, because getCount
				// and onSelected read it.
				pager.setAdapter(adapter);
				pager.setOnPageChangeListener(changeListener);
				menus.setMenus(ms);
				menus.setOnSelected(onSelected);
			}
			else 
			{
				// Later replies: only the first returned category is merged, matched by id against
				// the stored categories.
				List<KnowledgeCategory> category=(List<KnowledgeCategory>) ext.get("categories");
				if(category!=null&&category.size()>0)
				{
					int len=categories.size();
					for(int i=0;i<len;i++)
					{
						if(category.get(0).getId()==categories.get(i).getId())
						{
							// New articles are appended to the same wiki list that the
							// KnowledgeAdapter reads, so a notify is enough to show them.
							categories.get(i).getWikis().addAll(category.get(0).getWikis());
							categories.get(i).setNumpages(category.get(0).getNumpages());
							categories.get(i).setPage(category.get(0).getPage());
							ListAdapter ladapter=listViews.get(i).getAdapter();
							//有footer时ListView会包装原适配器
							if(ladapter instanceof WrapperListAdapter)
								ladapter=((WrapperListAdapter)ladapter).getWrappedAdapter();
							// The inner adapter is the one whose notifyDataSetChanged refreshes
							// the rows.
							if(ladapter instanceof BaseAdapter)
								((BaseAdapter)ladapter).notifyDataSetChanged();
							// Once the last page has arrived, e.g. page 3 of 3, the footer is
							// removed instead of being re-enabled.
							if(categories.get(i).getNumpages()==categories.get(i).getPage())
							{
								listViews.get(i).removeFooterView(footers.get(i));
								break;
							}
							TextView foot=(TextView) footers.get(i).findViewById(R.id.doctor_loading);
							foot.setText("加载更多");
							foot.setBackgroundResource(R.drawable.btn_blue_bg);
							foot.setOnClickListener(listener);
							break;
						}
					}
				}
			}
				
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_knowledge);
		init();
	}
	public void init()
	{
		back=(ImageView) findViewById(R.id.left_image);
		title=(TextView) findViewById(R.id.top_title);
		right=(TextView) findViewById(com.valvidor.tangguoyun.R.id.right_text);
		pager=(ViewPager) findViewById(R.id.hk_container);
		menus=(TextMenuView) findViewById(R.id.hk_top);
		
		title.setText("健康知识");
		right.setText("搜索");
		right.setVisibility(View.GONE);
		
		back.setOnClickListener(listener);
		right.setOnClickListener(listener);
		
		inflater=getLayoutInflater();
		// The first request uses category id 0 and page 1. Its reply takes the first-reply branch
		// of onResult because categories is still null.
		GlucoseRequest.getHealthKnowleges(getResources(), 0, 1, onResult);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TestinAgent.onResume(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}
	
}
