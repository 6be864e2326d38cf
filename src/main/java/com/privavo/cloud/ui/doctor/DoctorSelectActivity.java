/*
 * Shows a paged, searchable list of doctors split across three sort tabs, and opens a detail
 * screen for the doctor tapped. Each tab keeps its own result list, last requested page and page
 * count. `type` marks the shown tab, and `doctors` points at that tab's list, which the adapter
 * draws. Requests go through DoctorRequest.loadDoctors with a callback from resultFor, which drops
 * stale replies and rolls back the page on failure before passing control to onResult, where pages
 * are stored under the tab named in the reply. A footer row serves as the "load more" button, and
 * a search clears all tabs and restarts the shown one at page 1.
 */
package com.privavo.cloud.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.testin.agent.TestinAgent;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.DoctorType;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.SoftKeyboardManager;
import com.privavo.cloud.util.StringHandler;
import com.valvidor.tangguoyun.R;

import java.util.List;
import java.util.Map;

public class DoctorSelectActivity extends Activity {
	ImageView back, select_find;
	TextView title, right, text_default, text_score, text_replay, foot;
	RelativeLayout footer;
	ListView doctor_list;
	EditText input_key;
	LayoutInflater inflater;
	float density;
	/**
	 * Search keyword sent with every request. It stays empty until find accepts a non-empty entry,
	 * so the first load is sent with "".
	 */
	String key = "";
	/**
	 * Set before each request and cleared when a reply comes back. While it is true, a tap on the
	 * footer starts no new request.
	 */
	boolean isLoading = false;
	/**
	 * doctors is the list the adapter shows and always aliases one of the three per-tab lists.
	 * Each tab's list stays null until that tab's first page arrives, and a search sets it back to
	 * null.
	 */
	List<Doctor> doctors, default_doctors, score_doctors, replay_doctors;
	/**
	 * Each *_index is the last page requested for its tab, with 0 meaning none yet. Each *_pages
	 * is the page count from that tab's latest reply. A tab stops loading once its index reaches
	 * its page count.
	 */
	int default_index, score_index, replay_index, cpp = 10, // 每页条目数量
			type = 1, // 选择
			default_pages, score_pages, replay_pages;// 总页面数
	SoftKeyboardManager skm;
	/**
	 * Background drawables for the left, middle and right tab in selected and unselected state.
	 * Indexes 0, 1 and 2 match type 1, 2 and 3.
	 */
	int[] select = { R.drawable.doctor_select_type_left, R.drawable.doctor_select_type_middle,
			R.drawable.doctor_select_type_right }, uns = { R.drawable.doctor_uns_type_left,
			R.drawable.doctor_uns_type_middle, R.drawable.doctor_uns_type_right };
	Session session = Session.getSession();
	ImageResource ir = ImageResource.instance();
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.select_find:
				find();
				break;
			// The field only becomes focusable on the first tap after each resume. After that the
			// listener is removed so later taps act as normal text input.
			case R.id.input_key:
				input_key.setFocusable(true);
				input_key.setFocusableInTouchMode(true);
				input_key.requestFocus();
				skm.show();
				input_key.setOnClickListener(null);
				break;
			case R.id.text_default:
				// Tapping the tab already shown does nothing. After restyling, the tab's list is
				// shown at once. If that list has no data yet, the footer shows the loading state,
				// and page 1 is requested only while the index is still 0, because a nonzero index
				// means that request is already in flight.
				if (type == 1) {
					break;
				}
				type = 1;
				text_default.setBackgroundResource(select[0]);
				text_default.setTextColor(0xFFFFFFFF);
				text_score.setBackgroundResource(uns[1]);
				text_score.setTextColor(0xFF159AF3);
				text_replay.setBackgroundResource(uns[2]);
				text_replay.setTextColor(0xFF159AF3);
				// Padding is set again after the backgrounds change, because a new background can
				// replace a view's padding. 5 * density converts 5 dp to pixels, for example 10 px
				// at density 2.0.
				text_default.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
				text_score.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
				text_replay.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
				doctors = default_doctors;
				adapter.notifyDataSetChanged();
				if (default_doctors == null) {
					if (doctor_list.getFooterViewsCount() == 0) {
						doctor_list.addFooterView(footer, null, true);
					}
					isLoading = true;
					foot.setText("正在加载……");
					foot.setBackgroundResource(R.drawable.btn_grey_bg);
					if (default_index == 0) {
						DoctorRequest.loadDoctors(getResources(), key, ++default_index, cpp, type, resultFor(type));
					}
				} else {
					// With data present, the footer is matched to the paging state. It is removed
					// once the last page is loaded and added back while pages remain; for example,
					// index 2 of 5 pages with no footer adds it.
					if (default_index == default_pages && doctor_list.getFooterViewsCount() == 1) {
						doctor_list.removeFooterView(footer);
					} else if (default_index < default_pages && doctor_list.getFooterViewsCount() == 0) {
						doctor_list.addFooterView(footer, null, true);
					}
				}
				break;
			// Same steps as the first tab, using the score tab's list, index and page count.
			case R.id.text_score:
				if (type == 2) {
					break;
				}
				type = 2;
				text_default.setBackgroundResource(uns[0]);
				text_default.setTextColor(0xFF159AF3);
				text_score.setBackgroundResource(select[1]);
				text_score.setTextColor(0xFFFFFFFF);
				text_replay.setBackgroundResource(uns[2]);
				text_replay.setTextColor(0xFF159AF3);
				text_default.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
				text_score.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
				text_replay.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
				doctors = score_doctors;
				adapter.notifyDataSetChanged();
				if (score_doctors == null) {
					if (doctor_list.getFooterViewsCount() == 0) {
						doctor_list.addFooterView(footer, null, true);
					}
					isLoading = true;
					foot.setText("正在加载……");
					foot.setBackgroundResource(R.drawable.btn_grey_bg);
					if (score_index == 0) {
						DoctorRequest.loadDoctors(getResources(), key, ++score_index, cpp, type, resultFor(type));
					}
				} else {
					if (score_index == score_pages && doctor_list.getFooterViewsCount() == 1) {
						doctor_list.removeFooterView(footer);
					} else if (score_index < score_pages && doctor_list.getFooterViewsCount() == 0) {
						doctor_list.addFooterView(footer, null, true);
					}
				}
				break;
			// Same steps as the first tab, using the replay tab's list, index and page count.
			case R.id.text_replay:
				if (type == 3) {
					break;
				}
				type = 3;
				text_default.setBackgroundResource(uns[0]);
				text_default.setTextColor(0xFF159AF3);
				text_score.setBackgroundResource(uns[1]);
				text_score.setTextColor(0xFF159AF3);
				text_replay.setBackgroundResource(select[2]);
				text_replay.setTextColor(0xFFFFFFFF);
				text_default.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
				text_score.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
				text_replay.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
				doctors = replay_doctors;
				adapter.notifyDataSetChanged();
				if (replay_doctors == null) {
					if (doctor_list.getFooterViewsCount() == 0) {
						doctor_list.addFooterView(footer, null, true);
					}
					isLoading = true;
					foot.setText("正在加载……");
					foot.setBackgroundResource(R.drawable.btn_grey_bg);
					if (replay_index == 0) {
						DoctorRequest.loadDoctors(getResources(), key, ++replay_index, cpp, type, resultFor(type));
					}
				} else {
					if (replay_index == replay_pages && doctor_list.getFooterViewsCount() == 1) {
						doctor_list.removeFooterView(footer);
					} else if (replay_index < replay_pages && doctor_list.getFooterViewsCount() == 0) {
						doctor_list.addFooterView(footer, null, true);
					}
				}
				break;
			}
		}

	};
	/**
	 * Runs a search when the keyboard's search key is pressed. Returning false leaves the event
	 * unconsumed.
	 */
	OnEditorActionListener actionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				find();
				break;
			}
			return false;
		}

	};
	/**
	 * Receives every reply that passes the checks in resultFor and first resets the footer to its
	 * "load more" look.
	 */
	OnResult onResult = new OnResult() {

		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			foot.setText("加载更多");
			foot.setBackgroundResource(R.drawable.btn_blue_bg);
			// On failure only the message is shown here, because resultFor has already rolled back
			// the page and cleared isLoading.
			if (code != 200) {
				Toast.makeText(DoctorSelectActivity.this, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			// 按请求所属的类型存放结果，避免切换标签后结果放错列表
			int resultType = (Integer) data.get("type");
			switch (resultType) {
			case 1:
				// A tab's first page becomes its list, and later pages are appended to that list.
				if (default_doctors == null) {
					default_doctors = (List<Doctor>) data.get("doctors");
				} else {
					default_doctors.addAll((List<Doctor>) data.get("doctors"));
				}
				default_pages = (Integer) data.get("numpages");
				// The updated list is shown only if the reply's tab is still selected. Otherwise
				// it waits until that tab is chosen again.
				if (type == (Integer) data.get("type")) {
					doctors = default_doctors;
					adapter.notifyDataSetChanged();
				}
				// Once the last page has arrived there is nothing more to load, so the footer is
				// removed if this tab is shown.
				if (type == 1 && default_index >= default_pages) {
					doctor_list.removeFooterView(footer);
				}
				break;
			case 2:
				if (score_doctors == null) {
					score_doctors = (List<Doctor>) data.get("doctors");
				} else {
					score_doctors.addAll((List<Doctor>) data.get("doctors"));
				}
				score_pages = (Integer) data.get("numpages");
				if (type == (Integer) data.get("type")) {
					doctors = score_doctors;
					adapter.notifyDataSetChanged();
				}
				if (type == 2 && score_index >= score_pages) {
					doctor_list.removeFooterView(footer);
				}
				break;
			case 3:
				if (replay_doctors == null) {
					replay_doctors = (List<Doctor>) data.get("doctors");
				} else {
					replay_doctors.addAll((List<Doctor>) data.get("doctors"));
				}
				replay_pages = (Integer) data.get("numpages");
				if (type == (Integer) data.get("type")) {
					doctors = replay_doctors;
					adapter.notifyDataSetChanged();
				}
				if (type == 3 && replay_index >= replay_pages) {
					doctor_list.removeFooterView(footer);
				}
				break;
			}
			// Cleared after any successful reply, even one for a tab that is no longer shown.
			isLoading = false;
		}

	};
	/**
	 * Draws the shown tab's doctors. getItem returns the position itself, not the Doctor.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// A null list, as before a tab's first page arrives or right after a search, shows no
			// rows.
			return doctors == null ? 0 : doctors.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its child views are cached in a
			// ViewHolder tag, while a reused row takes the cached views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.include_doctor_info, null);
				holder = new ViewHolder();
				holder.face = (ImageView) convertView.findViewById(R.id.doctor_face);
				holder.name = (TextView) convertView.findViewById(R.id.doctor_name);
				holder.position = (TextView) convertView.findViewById(R.id.doctor_position);
				holder.code = (TextView) convertView.findViewById(R.id.doctor_code);
				holder.title = (TextView) convertView.findViewById(R.id.doctor_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			/* 绑定对象 */
			if (!StringHandler.isEmpty(doctors.get(position).getAvatar())) {
				ir.getBitmap(holder.face, getString(R.string.domain) + doctors.get(position).getAvatar(), ImageResource.ROUND_CORNER);
			} else {
				holder.face.setImageResource(R.drawable.default_portrait);
			}
			holder.code.setText("医生编号：" + doctors.get(position).getDoctor_no());
			holder.name.setText(doctors.get(position).getName());
			holder.position.setText(doctors.get(position).getTechtitle());
			// The score and the reply count are wrapped in red font tags and rendered through
			// Html.fromHtml.
			holder.title.setText(Html.fromHtml("综合评价：" + "<font color='red'>"
					+ doctors.get(position).getComprehensive() + "</font> 分　回复次数：" + ""
					+ "<font color='red'>" + doctors.get(position).getReplycount() + "</font> 次"));
			return convertView;
		}

	};
	/**
	 * Handles taps on both doctor rows and the footer.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int total = doctors == null ? 0 : doctors.size();
			// The footer sits right after the last doctor row, so its position equals the row
			// count; for example, 10 doctors put it at position 10. If the tab has pages left, the
			// next page is claimed and requested. If it has none, the footer is removed.
			if (!isLoading && position == total) {
				boolean loading = false;
				int page = 1;
				switch (type) {
				case 1:
					if (default_index < default_pages) {
						loading = true;
						page = ++default_index;
					}
					break;
				case 2:
					if (score_index < score_pages) {
						loading = true;
						page = ++score_index;
					}
					break;
				case 3:
					if (replay_index < replay_pages) {
						loading = true;
						page = ++replay_index;
					}
					break;
				}
				if (loading) {
					isLoading = true;
					foot.setText("正在加载……");
					foot.setBackgroundResource(R.drawable.btn_grey_bg);
					DoctorRequest.loadDoctors(getResources(), key, page, cpp, type, resultFor(type));
				} else {
					doctor_list.removeFooterView(footer);
				}
			} else if (position < total) {
				Intent intent = new Intent(DoctorSelectActivity.this, DoctorDetailActivity.class);
				intent.putExtra("extra_doctor_type", DoctorType.EXTERNAL);
				intent.putExtra("extra_doctor", doctors.get(position));
				startActivity(intent);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_select);
		init();
	}

	/**
	 * Binds the views, wires the footer, adapter and listeners, and starts loading page 1 of the
	 * first tab.
	 */
	public void init() {
		inflater = this.getLayoutInflater();
		density = getResources().getDisplayMetrics().density;
		back = (ImageView) findViewById(R.id.left_image);
		title = (TextView) findViewById(R.id.top_title);
		right = (TextView) findViewById(com.valvidor.tangguoyun.R.id.right_text);
		doctor_list = (ListView) findViewById(R.id.doctor_list);
		text_default = (TextView) findViewById(R.id.text_default);
		text_score = (TextView) findViewById(R.id.text_score);
		text_replay = (TextView) findViewById(R.id.text_replay);
		input_key = (EditText) findViewById(R.id.input_key);
		select_find = (ImageView) findViewById(R.id.select_find);
		skm = new SoftKeyboardManager(input_key);
		back.setOnClickListener(listener);
		title.setText("医生列表");
		right.setVisibility(View.GONE);

		footer = (RelativeLayout) inflater.inflate(R.layout.footer_button, null);
		foot = (TextView) footer.findViewById(R.id.doctor_loading);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		doctor_list.addFooterView(footer, null, true);
		doctor_list.setAdapter(adapter);
		doctor_list.setOnItemClickListener(itemClickListener);
		isLoading = true;
		foot.setText("正在加载……");
		foot.setBackgroundResource(R.drawable.btn_grey_bg);
		// The pre-increment marks page 1 as requested, so selecting the first tab does not request
		// it a second time.
		DoctorRequest.loadDoctors(getResources(), key, ++default_index, cpp, type, resultFor(type));
		text_default.setOnClickListener(listener);
		text_score.setOnClickListener(listener);
		text_replay.setOnClickListener(listener);
		select_find.setOnClickListener(listener);
		input_key.setOnClickListener(listener);
		input_key.setOnEditorActionListener(actionListener);
	}

	/**
	 * Starts a fresh search for the field's text. An empty entry only shows a toast.
	 */
	public void find() {
		String text = input_key.getText().toString();
		if (text.length() == 0) {
			Toast.makeText(this, "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
		} else {
			skm.hide();
			key = text;
			// Incrementing generation makes resultFor drop replies to every request sent before
			// this search.
			generation++;
			doctors = null;
			default_doctors = null;
			score_doctors = null;
			replay_doctors = null;
			default_index = 0;
			score_index = 0;
			replay_index = 0;
			// Only the shown tab starts at page 1. The other tabs stay at index 0, so each loads
			// its first page the next time it is selected.
			int page = 1;
			switch (type) {
			case 1:
				page = ++default_index;
				break;
			case 2:
				page = ++score_index;
				break;
			case 3:
				page = ++replay_index;
				break;
			}
			adapter.notifyDataSetChanged();
			if (doctor_list.getFooterViewsCount() == 0) {
				doctor_list.addFooterView(footer, null, true);
			}
			isLoading = true;
			foot.setText("正在加载……");
			foot.setBackgroundResource(R.drawable.btn_grey_bg);
			DoctorRequest.loadDoctors(getResources(), key, page, cpp, type, resultFor(type));
		}
	}

	/**
	 * Counts accepted searches. Each callback made by resultFor compares its captured value
	 * against this count.
	 */
	private int generation;

	/**
	 * Wraps onResult for one request. Responses sent before the latest search are dropped, and a
	 * failed request gives back the page it had taken from its tab.
	 */
	private OnResult resultFor(final int requestType) {
		final int requestGeneration = generation;
		return new OnResult() {

			@Override
			public void onResult(int code, String msg, Map<String, Object> data) {
				if (requestGeneration != generation) {
					return;
				}
				if (code != 200) {
					// On failure the tab gives back the page it claimed. With data present, the
					// index steps back by one; for example, 3 becomes 2, so the next footer tap
					// asks for page 3 again. With no data, the index returns to 0, so the next
					// selection of that tab requests page 1.
					if (requestType == 1) {
						default_index = default_doctors == null ? 0 : default_index - 1;
					} else if (requestType == 2) {
						score_index = score_doctors == null ? 0 : score_index - 1;
					} else {
						replay_index = replay_doctors == null ? 0 : replay_index - 1;
					}
					isLoading = false;
				}
				// Replies from the current search, whether they succeeded or failed, are then
				// handled by onResult.
				DoctorSelectActivity.this.onResult.onResult(code, msg, data);
			}

		};
	}

	/**
	 * Each resume makes the search field unfocusable and restores its click listener, so the
	 * keyboard only comes up after a tap.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TestinAgent.onResume(this);
		input_key.setFocusable(false);
		input_key.setOnClickListener(listener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}

	/**
	 * Child views of one list row, cached in the row's tag by getView.
	 */
	public static class ViewHolder {
		public ImageView face;
		public TextView name;
		public TextView position;
		public TextView code;
		public TextView title;
	}

}
