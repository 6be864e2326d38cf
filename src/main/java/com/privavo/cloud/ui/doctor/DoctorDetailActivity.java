/*
 * Shows one doctor's profile, ratings, patient comments and photo album, and lets the user add,
 * remove or chat with that doctor. onCreate reads the doctor and its type from the intent.
 * initViews binds the views, sets up the buttons by type and by is_mydoctor, then fetches full
 * details over the network or falls back to the local database. showDoctor fills the page from
 * whichever Doctor arrives. The add and remove callbacks change is_mydoctor, persist it through
 * DoctorDao and DoctorManager and rewire the buttons, and doctorChanged makes finish() report the
 * new state to the caller.
 */
package com.privavo.cloud.ui.doctor;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.activity.ChatActivity;
import com.lidroid.xutils.BitmapUtils;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.db.DoctorDao;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.DoctorType;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.net.HttpHandler;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.ui.mine.DisplayBigImageActivity;
import com.privavo.cloud.ui.mine.NewInfoActivity;
import com.privavo.cloud.ui.user.LoginActivity;
import com.privavo.cloud.util.AppUtils;
import com.privavo.cloud.util.CustomDialog;
import com.privavo.cloud.util.DialogButtonStyle;
import com.privavo.cloud.util.ImageLoader2;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DoctorDetailActivity extends CloudBaseActivity {

	/**
	 * Starts as the intent's Doctor and is replaced by the loaded or cached one. Every handler and
	 * commentsAdapter read this field at call time, so they always see the latest object.
	 */
	Doctor doctor;
	ImageView backButton;
	TextView titleView;
	TextView subtitleView;
	Button commentButton;
	ImageView chatIcon;

	SimpleDraweeView avatarView;
	TextView nameView;
	TextView techTitleView;
	TextView doctorNoView;
	TextView teamNameView;

	TextView comprehensiveView;
	TextView replyCountView;
	TextView serveAttitudeView;
	TextView serveAttitudeCompareView;
	TextView replySpeedView;
	TextView replySpeedCompareView;
	TextView techLevelView;
	TextView techLevelCompareView;
	TextView recommendView;
	TextView recommendCompareView;

	LinearLayout descriptionLayout;
	TextView descriptionView;
	TextView moreView;

	TextView noCommentsView;
	ListView commentsList;

	Button addButton, removeButton;

	LayoutInflater inflater;

	SessionManager userManager = SessionManager.getInstance();
	/**
	 * Keeps at most one decimal and drops a trailing zero, so 12.34 formats as "12.3" and 5.0 as
	 * "5".
	 */
	DecimalFormat percentFormat = new DecimalFormat("0.#");

	/**
	 * Its bounds are set in initViews because setCompoundDrawables draws only within the bounds
	 * already on the drawable.
	 */
	Drawable downArrow;

	private DoctorType doctorType = DoctorType.EXTERNAL;

	private LinearLayout doctorImagesLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor);

		// Both extras come from the caller. doctor must be non-null because initViews dereferences
		// it at once. If the type extra is absent, doctorType becomes null, neither button branch
		// in initViews runs, and the buttons keep their layout state.
		doctorType = (DoctorType) getIntent().getSerializableExtra(
				"extra_doctor_type");
		doctor = (Doctor) getIntent().getSerializableExtra("extra_doctor");
		initViews();
	}

	public void initViews() {
		inflater = this.getLayoutInflater();
		downArrow = getResources().getDrawable(R.drawable.contact_details_item_pull_down_arrow);
		downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
		backButton = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		subtitleView = (TextView) findViewById(R.id.subtitle);
		commentButton = (Button) findViewById(R.id.comment);

		chatIcon = (ImageView) findViewById(R.id.chat_icon);

		avatarView = (SimpleDraweeView) findViewById(R.id.doctor_avatar);
		nameView = (TextView) findViewById(R.id.doctor_name);
		techTitleView = (TextView) findViewById(R.id.doctor_tech_title);
		doctorNoView = (TextView) findViewById(R.id.doctor_no);
		teamNameView = (TextView) findViewById(R.id.team_name);

		descriptionLayout = (LinearLayout) findViewById(R.id.description_layout);
		descriptionView = (TextView) findViewById(R.id.doctor_description);
		moreView = (TextView) findViewById(R.id.more);

		comprehensiveView = (TextView) findViewById(R.id.comprehensive); // 综合评分
		replyCountView = (TextView) findViewById(R.id.reply_count);
		serveAttitudeView = (TextView) findViewById(R.id.serve_attitude); // 服务态度
		serveAttitudeCompareView = (TextView) findViewById(R.id.serve_attitude_compare);
		replySpeedView = (TextView) findViewById(R.id.reply_speed); // 答复速度
		replySpeedCompareView = (TextView) findViewById(R.id.reply_speed_compare);
		techLevelView = (TextView) findViewById(R.id.tech_level); // 技术水平
		techLevelCompareView = (TextView) findViewById(R.id.tech_level_compare);
		recommendView = (TextView) findViewById(R.id.recommend); // 推荐指数
		recommendCompareView = (TextView) findViewById(R.id.recommend_compare);

		commentsList = (ListView) findViewById(R.id.reviews);
		noCommentsView = (TextView) findViewById(R.id.no_reviews);

		addButton = (Button) findViewById(R.id.addbuttom);
		removeButton = (Button) findViewById(R.id.removebuttom);

		doctorImagesLayout = (LinearLayout) findViewById(R.id.doctor_images);

		// Rows take no focus or touches. The adapter sets the list's height so that all comments
		// are laid out.
		commentsList.setFocusable(false);
		commentsList.setEnabled(false);

		// 糖果医生
		if (doctorType == DoctorType.TANG_GUO) {
			// For this type only chat is offered, whatever is_mydoctor holds.
			removeButton.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			addButton.setText(getString(R.string.chat_with_doctor));
			addButton.setBackgroundResource(R.drawable.add_doctor_chat);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openChat();
				}
			});
		}
		// 正常医生
		else if (doctorType == DoctorType.EXTERNAL) {
			// 是我的医生
			if (doctor.is_mydoctor == 1) {
				// A value of 1 means the doctor is already in the user's list, so the page offers
				// both chat and removal.
				removeButton.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.VISIBLE);
				addButton.setText(getString(R.string.chat_with_doctor));
				addButton.setBackgroundResource(R.drawable.add_doctor_chat);
				removeButton.setText(getString(R.string.remove_doctor));
				removeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDoctor();
					}
				});
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openChat();
					}
				});
			} else if (doctor.is_mydoctor == 0) {
				// A value of 0 means the doctor has not been added, so only the add button is
				// shown. Its handler runs the login and profile checks in addDoctor.
				removeButton.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
				addButton.setText(getString(R.string.add_doctor));
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addDoctor();
					}
				});
			} else if (doctor.is_mydoctor == -1) {
				// A value of -1 shows a disabled button with the muting text and no listener. Any
				// other value leaves both buttons as the layout defines them.
				removeButton.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
				addButton.setEnabled(false);
				addButton.setText(getString(R.string.muting_doctor));
			}
		}

		nameView.setText(doctor.getName());
		techTitleView.setText(doctor.getTechtitle());
		// The number line is written only when long_name is non-null, but showDoctor later writes
		// it unconditionally.
		if (doctor.getLong_name() != null) {
			doctorNoView.setText("医生编号：" + doctor.getDoctor_no());
		}
		if (!StringUtils.isEmpty(doctor.getAvatar())) {
			loadAvatar();
		}

		// This placeholder stays if the request returns a non-200 code, because showDoctor is not
		// called then.
		descriptionView.setText("加载中……");

		backButton.setOnClickListener(clickListener);
		commentButton.setOnClickListener(clickListener);
		subtitleView.setVisibility(View.GONE);
		chatIcon.setVisibility(View.GONE);

		titleView.setText(doctor.getName());

		// When online, details are requested with 20 and 1 as extra arguments and answered in
		// doctorCallback. When offline, the database copy is used. If there is none,
		// showDoctor(null) shows a failure toast and the intent's Doctor stays in the field.
		if (HttpHandler.isNetworkConnected(getApplication())) {
			DoctorRequest.loadDoctorDetail(doctor.getDoctor_no(), doctor.getId(),
					20, 1, doctorCallback);
		} else {
			Doctor cached = DoctorDao.findDoctor(doctor.getId());
			if (cached != null) {
				doctor = cached;
			}
			showDoctor(cached);
		}

	}

	/**
	 * Prefixes the application's urlDomain, so getAvatar() is expected to hold a relative path.
	 */
	private void loadAvatar() {
		ImageLoader2.displayImage(avatarView, CloudApplication.urlDomain
				+ doctor.getAvatar());
	}

	/**
	 * Set before an add or remove request is sent, even if that request later fails. finish() then
	 * returns a result whenever a change was attempted.
	 */
	private boolean doctorChanged;

	/**
	 * If there is no user, the method opens LoginActivity. If the nickname or avatar is blank, it
	 * opens the profile dialog. In both cases no request is sent. Otherwise the button stays
	 * disabled until addCallback re-enables it, so repeated taps cannot send duplicate requests.
	 */
	final void addDoctor() {
		if (SessionManager.getInstance().getUser() == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(DoctorDetailActivity.this,
					LoginActivity.class));
			return;
		}

		if (StringUtils.isBlank(SessionManager.getInstance().getUser()
				.getNickname())
				|| StringUtils.isBlank(SessionManager.getInstance().getUser()
						.getAvatar())) {// 没有昵称或者头像

			showCompleteProfileDialog();
			return;
		}

		doctorChanged = true;
		addButton.setText("正在添加…");
		addButton.setEnabled(false);

		DoctorRequest.addDoctor(doctor.getId(), addCallback);
	}

	/**
	 * Unlike addDoctor, this checks only the login, not the profile. The button stays disabled
	 * until removeCallback answers.
	 */
	final void removeDoctor() {
		if (SessionManager.getInstance().getUser() == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(DoctorDetailActivity.this,
					LoginActivity.class));
			return;
		}
		doctorChanged = true;
		removeButton.setText("正在移除…");
		removeButton.setEnabled(false);
		DoctorRequest.deleteDoctor(doctor.getId(), removeCallback);
	}

	/**
	 * Runs the same login and profile gates as addDoctor. It then opens ChatActivity with the
	 * doctor's hx_username as the peer id, chat type 1 and request code 111.
	 */
	final void openChat() {
		if (SessionManager.getInstance().getUser() == null) {
			ToastUtils.showShortToast("请先登录");
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			return;
		}

		if (StringUtils.isBlank(SessionManager.getInstance().getUser()
				.getNickname())
				|| StringUtils.isBlank(SessionManager.getInstance().getUser()
						.getAvatar())) {// 没有昵称或者头像

			showCompleteProfileDialog();
			return;
		}

		final Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
		intent.putExtra("chatType", 1);
		intent.putExtra("userId", doctor.getHx_username());

		intent.putExtra("title", doctor.getName());
		intent.putExtra("avatar", doctor.getAvatar());

		startActivityForResult(intent, 111);
	}

	/**
	 * One listener serves the back button, the comment button and the description layout,
	 * dispatching on the view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			// showDoctor attaches this listener only when the description was truncated. Expanding
			// shows the full text, hides "more" and removes the listener, so it happens only once.
			case R.id.description_layout:

				descriptionView.setText(doctor.getDescription());
				moreView.setVisibility(View.GONE);
				descriptionLayout.setOnClickListener(null);
				break;
			case R.id.comment:
				// DoctorEvaluateActivity receives the doctor through SessionManager under the key
				// "DATA_DOCTOR", not through an intent extra.
				userManager.put("DATA_DOCTOR", doctor);
				startActivity(new Intent(DoctorDetailActivity.this, DoctorEvaluateActivity.class));
				break;
			}
		}
	};

	/**
	 * Any code other than 200 toasts the server message. On 200 the "doctor" entry replaces the
	 * field before rendering, so later handlers and the adapter use the loaded data.
	 */
	OnResult doctorCallback = new OnResult() {
		@Override
		public void onResult(int code, String message,
				Map<String, Object> result) {
			if (code != 200) {
				ToastUtils.showShortToast(message);
			} else {
				doctor = (Doctor) result.get("doctor");
				showDoctor(doctor);
			}
		}
	};

	/**
	 * The parameter shadows the field. Callers pass the same object, except offline with no cached
	 * copy, where null triggers the toast.
	 */
	public void showDoctor(Doctor doctor) {
		if (doctor == null) {
			ToastUtils.showShortToast("获取医生信息失败");
			return;
		}

		nameView.setText(doctor.getName());
		techTitleView.setText(doctor.getTechtitle());
		// The team name is shown only when long_name is non-null, the same condition initViews
		// uses for the number.
		if (doctor.getLong_name() != null) {
			teamNameView.setText(doctor.getTeamNameOrHosptialname());
		}
		doctorNoView.setText("医生编号：" + doctor.getDoctor_no());
		// Descriptions longer than 80 characters show the first 78 plus an ellipsis and make the
		// layout tappable; an 81-character text shows 78. Lengths from 1 to 80 show in full with
		// "more" hidden. Null or empty shows a placeholder.
		if (doctor.getDescription() != null
				&& doctor.getDescription().length() > 80) {
			descriptionView.setText(doctor.getDescription().substring(0, 78)
					+ "……");
			descriptionLayout.setOnClickListener(clickListener);
		} else {
			if (doctor.getDescription() != null
					&& doctor.getDescription().length() > 0) {
				descriptionView.setText(doctor.getDescription());
				moreView.setVisibility(View.GONE);
			} else {
				descriptionView.setText("暂无详细资料");
				moreView.setVisibility(View.GONE);
			}
		}

		// The button label depends on is_comment, but both labels lead to the same evaluate screen
		// through clickListener.
		if (doctor.is_comment) {
			commentButton.setText("查看评价");
		} else {
			commentButton.setText("评价医生");
		}
		commentButton.setBackgroundResource(R.drawable.btn_lite_orange_selector);

		// Each score line is an HTML string: the resource label, then the value in a red font tag,
		// parsed by Html.fromHtml.
		comprehensiveView.setText(Html.fromHtml(getString(R.string.comprehensive_score_text)
				+ "<font color='red'>"
				+ doctor.getComprehensive()
				+ "</font> 分"));
		replyCountView.setText(Html.fromHtml(getString(R.string.reply_count_text)
				+ "<font color='red'>" + doctor.getReplycount() + "</font> 次"));
		serveAttitudeView.setText(Html.fromHtml(getString(R.string.serve_attitude_text)
				+ "<font color='red'>"
				+ doctor.getServeattitude()
				+ "</font> 分"));
		// The sign of the peer comparison picks the wording. A value of 0 or more reads "higher
		// than peers" followed by the value. A negative value reads "lower than peers" with its
		// absolute value and gets the down arrow, so -12 shows "低于同行12%".
		if (doctor.getServeattitude_with_profession() >= 0) {
			serveAttitudeCompareView
					.setText(" 高于同行"
							+ percentFormat.format(
							doctor.getServeattitude_with_profession()).toString() + "%");
		} else {
			serveAttitudeCompareView.setText(" 低于同行"
					+ percentFormat.format(
					Math.abs(doctor.getServeattitude_with_profession()
					)).toString() + "%");
			serveAttitudeCompareView.setCompoundDrawables(downArrow, null, null, null);
		}

		replySpeedView.setText(Html.fromHtml(getString(R.string.reply_speed_text)
				+ "<font color='red'>"
				+ doctor.getReplyspeed()
				+ "</font> 分"));
		// Same higher/lower rule as serve attitude, applied to reply speed.
		if (doctor.getReplyspeed_with_profession() >= 0) {
			replySpeedCompareView.setText(" 高于同行"
					+ percentFormat.format(doctor.getReplyspeed_with_profession())
					+ "%");
		} else {
			replySpeedCompareView.setText(" 低于同行"
					+ percentFormat.format(Math.abs(doctor.getReplyspeed_with_profession()))
					+ "%");
			replySpeedCompareView.setCompoundDrawables(downArrow, null, null, null);
		}

		techLevelView.setText(Html.fromHtml(getString(R.string.tech_level_text)
				+ "<font color='red'>" + doctor.getTechlevel() + "</font> 分"));

		// Same higher/lower rule, applied to technical level.
		if (doctor.getTechlevel_with_profession() >= 0) {
			techLevelCompareView
					.setText(" 高于同行"
					+ percentFormat.format(doctor.getTechlevel_with_profession())
					+ "%");
		} else {
			techLevelCompareView.setText(" 低于同行"
					+ percentFormat.format(
					Math.abs(
							doctor.getTechlevel_with_profession())) + "%");
			techLevelCompareView.setCompoundDrawables(downArrow, null, null, null);
		}

		recommendView.setText(Html.fromHtml(getString(R.string.recommend_text)
				+ "<font color='red'>"
				+ doctor.getRecommend()
				+ "</font> 分"));
		// Same higher/lower rule, applied to the recommendation index.
		if (doctor.getRecommend_with_profession() >= 0) {
			recommendCompareView
					.setText(" 高于同行"
							+ percentFormat.format(
							doctor.getRecommend_with_profession()).toString() + "%");
		} else {
			recommendCompareView.setText(" 低于同行"
					+ percentFormat.format(
					Math.abs(doctor.getRecommend_with_profession())) + "%");
			recommendCompareView.setCompoundDrawables(downArrow, null, null, null);
		}

		// The adapter is attached only when there are comments. Otherwise noCommentsView stays
		// visible and getCount is never asked.
		if (doctor.getComments() != null && doctor.getComments().size() > 0) {
			commentsList.setAdapter(commentsAdapter);
			noCommentsView.setVisibility(View.GONE);
		}

		// 设置医生相册
		LinkedList<HashMap<String, String>> doctorImages = doctor.getDoctorImages();
		// The album header appears once at least one image entry exists, even if no entry has a
		// thumbnail.
		if (doctorImages != null && doctorImages.size() > 0) {
			findViewById(R.id.title_doctor_profile).setVisibility(View.VISIBLE);
			BitmapUtils bitmapUtils = new BitmapUtils(this);

			if (doctorImagesLayout != null) {
				for (int i = 0; i < doctorImages.size(); i++) {
					HashMap<String, String> imageMap = doctorImages.get(i);
					// Entries without thumb_url are skipped. The full-size url, also prefixed with
					// urlDomain, is stored as the tag that imageClickListener reads.
					if (imageMap.containsKey("thumb_url")) {
						try {
							String thumbUrl = CloudApplication.urlDomain
									+ imageMap.get("thumb_url");
							ImageView imageView = new ImageView(getApplicationContext());
							ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);

							imageView.setLayoutParams(imageParams);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							// The right padding, converted from 10 sp, spaces the thumbnails apart
							// in the row.
							imageView.setPadding(0, 0, AppUtils.spToPx(10), 0);
							// Shows a placeholder until bitmapUtils.display replaces it with the
							// thumbnail.
							imageView.setImageResource(R.drawable.default_small_image);
							imageView.setTag(CloudApplication.urlDomain + imageMap.get("url"));
							imageView.setOnClickListener(imageClickListener);
							Log.d("医生相册", thumbUrl);
							doctorImagesLayout.addView(imageView);
							bitmapUtils.display(imageView, thumbUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}
	}

	/**
	 * Opens the full-size image whose URL showDoctor stored in the tapped view's tag.
	 */
	View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String imageUrl = (String) v.getTag();
			Intent intent = new Intent(getApplicationContext(),
					DisplayBigImageActivity.class);
			intent.putExtra("imageUrl", imageUrl);
			startActivity(intent);
		}
	};

	/**
	 * Reads doctor.getComments() live on each call. It is attached only when that list is
	 * non-empty.
	 */
	BaseAdapter commentsAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return doctor.getComments().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the comment, so callers must index the comments
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorNameHolder holder = null;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.listitem_comment, null);
				holder = new DoctorNameHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.patient_name);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.comment_content);
				convertView.setTag(holder);

				// 按评论条数撑开列表高度
				convertView.measure(0, 0);
				// measure(0, 0) passes unspecified specs, giving the first inflated row's natural
				// height. The list height becomes that times the comment count, for example 60 px
				// × 5 = 300 px. This assumes all rows are equally tall.
				commentsList.getLayoutParams().height = convertView
						.getMeasuredHeight() * doctor.getComments().size();

			} else {
				holder = (DoctorNameHolder) convertView.getTag();
			}
			// Masks the patient's name. An empty name shows as "匿名", a one-character name shows as
			// is, and a longer name keeps its first character followed by " *" for each remaining
			// one, so "王小明" becomes "王 * *".
			String name;
			if (StringUtils.isEmpty(doctor.getComments().get(position)
					.getPatient_name())) {
				name = "匿名";
			} else if (doctor.getComments().get(position).getPatient_name()
					.length() == 1) {
				name = doctor.getComments().get(position).getPatient_name();
			} else {
				name = doctor.getComments().get(position).getPatient_name()
						.substring(0, 1);
				int length = doctor.getComments().get(position)
						.getPatient_name().length();

				for (int i = 1; i < length; i++) {
					name += " *";
				}
			}
			holder.nameView.setText(name);
			holder.titleView.setText(doctor.getComments().get(position)
					.getContent());
			return convertView;
		}
	};

	/**
	 * The remove button is re-enabled either way. On 200 the chat conversation for hx_username is
	 * deleted, and a failure there is only printed. is_mydoctor becomes 0, the doctor is saved and
	 * dropped from DoctorManager, and the add button takes over.
	 */
	OnResult removeCallback = new OnResult() {
		@Override
		public void onResult(int code, String message,
				Map<String, Object> result) {
			removeButton.setEnabled(true);
			if (code != 200) {
				ToastUtils.showShortToast(message);
				removeButton.setText("移除医生");
			} else {
				try {
					EMChatManager.getInstance().deleteConversation(
							doctor.hx_username);
				} catch (Exception e) {
					e.printStackTrace();
				}

				doctor.is_mydoctor = 0;
				DoctorDao.saveOrUpdateDoctor(doctor);
				DoctorManager.getInstance().removeDoctor(doctor);
				removeButton.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
				addButton.setText("添加医生");
				// The no-chat background marks the button as an add action rather than chat.
				addButton.setBackgroundResource(R.drawable.add_doctor_no_chat);
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addDoctor();
					}
				});
			}
		}
	};

	/**
	 * On success the page switches to the is_mydoctor == 1 layout, persists the doctor, adds it to
	 * DoctorManager, and opens the chat at once, which re-runs the login and profile gates.
	 */
	OnResult addCallback = new OnResult() {
		@Override
		public void onResult(final int code, String message,
				Map<String, Object> result) {
			addButton.setEnabled(true);
			if (code != 200) {
				ToastUtils.showShortToast(message);
				addButton.setText(getString(R.string.add_doctor));
			} else {
				addButton.setText(R.string.chat_with_doctor);
				addButton.setBackgroundResource(R.drawable.add_doctor_chat);

				removeButton.setText(R.string.remove_doctor);
				removeButton.setVisibility(View.VISIBLE);

				removeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDoctor();
					}
				});

				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openChat();
					}
				});

				doctor.is_mydoctor = 1;
				DoctorDao.saveOrUpdateDoctor(doctor);
				DoctorManager.getInstance().addDoctor(doctor);
				openChat();
			}
		}
	};

	@Override
	public void finish() {
		// The back button also passes through here. The result carries the id and the current
		// is_mydoctor, which stays unchanged if the request failed.
		if (doctorChanged) {
			Intent intent = new Intent();
			intent.putExtra("extra_doctor_id", doctor.getId());
			intent.putExtra("is_my_doctor", doctor.is_mydoctor);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	/**
	 * 显示完善资料对话框
	 */
	private void showCompleteProfileDialog() {
		CloudApplication.getInstance().setSessionFlag(false);
		// The dialog can be cancelled. Its positive button dismisses it and opens NewInfoActivity.
		// The blocked add or chat action is not retried afterwards, so the user must tap again.
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setCancelable(true);
		dialog.applyStyle(DialogButtonStyle.POSITIVE);
		dialog.setSubtitleText("温馨提示");
		dialog.setTitleText("您的资料不全,为了医生更方便的为您提供服务,请补充以下资料:\r\n1、头像\r\n2、姓名");
		dialog.setPositiveButton(getString(R.string.to_complete),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(getApplicationContext(),
								NewInfoActivity.class);
						startActivity(intent);
					}
				});
		dialog.show();
	}

}
