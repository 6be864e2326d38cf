/*
 * Shows the signed-in user's points screen: a title bar, the user's avatar and nickname taken from
 * the session, and a list of ten rows built by an inline adapter. The title bar's right-hand text
 * opens RecordActivity. Every row gets the same fixed HTML detail text. The icon, title and two
 * buttons are looked up but left as the layout defines them.
 */
package com.privavo.cloud.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.User;
import com.privavo.cloud.util.ImageLoader2;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;

public class ScoreActivity extends CloudBaseActivity {

	SessionManager userManager = SessionManager.getInstance();

	ImageView backButton;
	TextView titleView;
	TextView recordView;
	ListView listView;

	LayoutInflater inflater;

	User user;
	SimpleDraweeView avatarView;
	TextView nicknameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_score);

		initViews();
	}

	public void initViews() {

		
		inflater = this.getLayoutInflater();

		// The session user is read once here; if getUser returns null, the avatar check below
		// throws.
		user = SessionManager.getInstance().getUser();

		backButton = (ImageView) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.title_view);
		recordView = (TextView) findViewById(R.id.right_view);
		listView = (ListView) findViewById(R.id.listview);
		avatarView = (SimpleDraweeView) findViewById(R.id.score_avatar_view);
		nicknameView = (TextView) findViewById(R.id.score_nickname_view);

		titleView.setText("我的积分");
		recordView.setText("记录");

		backButton.setOnClickListener(clickListener);
		recordView.setOnClickListener(clickListener);

		// The adapter field exists from construction, but its rows use inflater. Inflater is
		// assigned at the top of this method, so that assignment must stay ahead of setAdapter.
		listView.setAdapter(adapter);

		// 头像昵称
		if (!StringUtils.isEmpty(user.getAvatar())) {
			// The avatar is loaded only when the path is non-empty, so an empty or missing path
			// leaves the view untouched; the nickname follows the same rule.
			ImageLoader2.display(avatarView, CloudApplication.urlDomain + user.getAvatar());
		}
		if(!StringUtils.isEmpty(user.getNickname())){
			nicknameView.setText(user.getNickname());
		}
		
	}

	/**
	 * Inline adapter for the points list; getItem returns the position itself rather than a model
	 * object.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ScoreItemHolder holder;

			// Row views are inflated once and then recycled through the holder stored in the
			// view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.score_group_item, null);
				holder = new ScoreItemHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.detail = (TextView) convertView.findViewById(R.id.detail);
				holder.leftButton = (Button) convertView.findViewById(R.id.first_btn);
				holder.rightButton = (Button) convertView.findViewById(R.id.second_btn);

				convertView.setTag(holder);
			} else {
				holder = (ScoreItemHolder) convertView.getTag();
			}

			// The detail line is parsed as HTML so the two numbers render in the black font tags.
			holder.detail.setText(Html.fromHtml("积分：<font color='#000000'>300</font>　购买：<font color='#000000'>700</font>元"));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return 10;
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back closes the screen; the title bar's right-hand text opens the record screen.
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.right_view:
				startActivity(new Intent(ScoreActivity.this, RecordActivity.class));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
