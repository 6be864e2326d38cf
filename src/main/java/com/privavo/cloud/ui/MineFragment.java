/*
 * Builds the account tab: one reused root view holds a user header, a column of menu rows and
 * login, register and logout controls, and one click listener handles all of them. onResume calls
 * refreshUserInfo, which reads the current user from SessionManager and shows either the profile
 * header or the login layout. When no user is signed in, the member-only rows call logout()
 * instead of opening their screen. Version checks go through UtilRequest.check with one of two
 * OnResult callbacks: a quiet one started from onActivityCreated that drives the update badge, and
 * a louder one behind the check-update row that always reports back to the user.
 */
package com.privavo.cloud.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.db.TaskDao;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UtilRequest;
import com.privavo.cloud.ui.mine.DocumentActivity;
import com.privavo.cloud.ui.mine.ECaseActivity;
import com.privavo.cloud.ui.mine.FeedbackActivity;
import com.privavo.cloud.ui.mine.MyFamilyActivity;
import com.privavo.cloud.ui.mine.MyScoreActivity;
import com.privavo.cloud.ui.mine.MyTargetActivity;
import com.privavo.cloud.ui.mine.NewInfoActivity;
import com.privavo.cloud.ui.mine.TaskActivity;
import com.privavo.cloud.ui.user.LoginActivity;
import com.privavo.cloud.ui.user.RegisterFirstActivity;
import com.privavo.cloud.ui.user.UpdatePasswordActivity;
import com.privavo.cloud.util.AppUtils;
import com.privavo.cloud.util.ImageLoader2;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SelectPicActivity;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.util.UpdateDialog;
import com.privavo.cloud.widget.MineMenu;

import java.io.File;
import java.util.Map;

public class MineFragment extends BaseFragment {

	MineMenu familyMenu;
	MineMenu targetMenu;
	MineMenu recordMenu;
	MineMenu taskMenu;
	MineMenu scoreMenu;
	MineMenu passwordMenu;
	private MineMenu faqMenu;
	MineMenu rateMenu;
	MineMenu documentMenu;
	MineMenu feedbackMenu;
	RelativeLayout checkUpdateLayout;
	Button logoutButton;
	RelativeLayout userInfoLayout;
	SimpleDraweeView avatar;

	TextView nicknameText;
	TextView mobileText;
	ProgressBar fullnessBar;
	TextView fullnessText;
	TextView completeTip;

	Button registerButton;
	Button loginButton;
	RelativeLayout loginLayout;

	View updateBadge;

	User user;
	View tabBar;

	/**
	 * Created on the thread that builds the fragment, so posted Runnables run on the main looper
	 * after the current handler returns, not right away.
	 */
	protected Handler mainHandler = new Handler();

	/**
	 * One listener is shared by every clickable view set up in onCreateView, and it dispatches on
	 * the view id; ids with no case fall to default and do nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

				// 用户信息
				case R.id.userinfo:
					// The same guard repeats for family, target, record, tasks, score and
					// password: with no session user, logout() runs and, because the user is null,
					// sends the user to PreLoginActivity.
					if (SessionManager.getInstance().getCurrentUser() == null) {
						logout();
					} else {
						Intent intent = new Intent(getActivity().getApplicationContext(), NewInfoActivity.class);
						// Request code 200 is passed here, but onActivityResult tests resultCode
						// against 200 and ignores requestCode, so the profile screen must also set
						// result code 200 for the completeness bar to update.
						startActivityForResult(intent, 200);
					}
					break;

				case R.id.family:
					if (SessionManager.getInstance().getCurrentUser() == null) {
						logout();
					} else {
						Intent intent1 = new Intent(getActivity().getApplicationContext(), MyFamilyActivity.class);
						startActivity(intent1);
					}
					break;

				case R.id.target:
					if (SessionManager.getInstance().getCurrentUser() == null) {
						logout();
					} else {
						Intent intent2 = new Intent(getActivity().getApplicationContext(), MyTargetActivity.class);
						startActivity(intent2);
					}
					break;

				case R.id.record:
					if (SessionManager.getInstance().getCurrentUser() == null) {
						logout();
					} else {
						Intent intent3 = new Intent(getActivity().getApplicationContext(), ECaseActivity.class);
						intent3.putExtra("page", "erecord.html");
						startActivity(intent3);
					}
					break;

				case R.id.tasks:
					if (SessionManager.getInstance().getCurrentUser() == null) {
						logout();
					} else {
						Intent intent4 = new Intent(getActivity().getApplicationContext(), TaskActivity.class);
						startActivity(intent4);
					}
					break;
				case R.id.score:
					if (SessionManager.getInstance().getCurrentUser() == null) {
						logout();
					} else {
						Intent intent5 = new Intent(getActivity().getApplicationContext(), MyScoreActivity.class);
						startActivity(intent5);
					}
					break;
				case R.id.password:
					if (SessionManager.getInstance().getCurrentUser() == null) {
						logout();
					} else {
						Intent intent6 = new Intent(getActivity().getApplicationContext(), UpdatePasswordActivity.class);
						startActivity(intent6);
					}
					break;
				case R.id.faq:
					// FAQ, rate, document and feedback open without a session check, so signed-out
					// users can reach them.
					Intent intent7 = new Intent(getActivity().getApplicationContext(), ECaseActivity.class);
					intent7.putExtra("page", "faq.html");
					startActivity(intent7);
					break;
				case R.id.rate:
					// Builds a market: URI for this app's own package, so any installed store app
					// that handles that scheme can open the listing.
					String str = "market://details?id=" + getActivity().getApplicationContext().getPackageName();
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// startActivity throws when no activity can handle the market URI; the catch
					// turns that into a short toast instead of a crash.
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(getActivity(), "您的手机没有安装应用市场！", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.document:
					Intent document = new Intent(getActivity().getApplicationContext(), DocumentActivity.class);
					document.putExtra("action", 1);
					startActivity(document);
					break;
				case R.id.feedback:
					Intent feedback = new Intent(getActivity().getApplicationContext(), FeedbackActivity.class);
					startActivity(feedback);
					break;
				// The toast shows at once while the request runs; the result arrives later in
				// checkUpdateCallback.
				case R.id.checkUpdate:
					UtilRequest.check(getResources(), checkUpdateCallback);
					Toast.makeText(getActivity().getApplicationContext(), "正在检测新版本！", Toast.LENGTH_SHORT).show();
					break;
				case R.id.logout:
					// The button is disabled first so a second tap can't start a second logout
					// while the session is being torn down.
					logoutButton.setText("正在登出...");
					logoutButton.setEnabled(false);
					PreferenceHelper preferenceHelper = new PreferenceHelper(getActivity());
					preferenceHelper.putBoolean("IS_LOGEDIN", false);
					// clear() runs before remove(), so the token removal only matters if clear()
					// leaves that key in place.
					settings.clear();// 清除Session
					settings.remove("bearer_token");
					CloudApplication.getInstance().logout();
					// The posted Runnable restores the button label and enabled state after this
					// click returns, so the reused view is usable again when the tab is shown
					// later.
					mainHandler.post(new Runnable() {
						public void run() {
							logoutButton.setText("切换帐号");
							logoutButton.setEnabled(true);
						}
					});
					// Uses the application instance as the context, which avoids depending on
					// getActivity() after the session has been torn down.
					startActivity(new Intent(CloudApplication.getInstance(), LoginActivity.class));
					break;
				case R.id.login:
					startActivity(new Intent(getActivity().getApplicationContext(), LoginActivity.class));
					break;
				case R.id.register:
					Intent newUser = new Intent(getActivity().getApplicationContext(), RegisterFirstActivity.class);
					startActivity(newUser);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * rootView lives on in the fragment, so on a second call the old view is detached from its
	 * previous parent and returned as is; every lookup and listener below runs only on the first
	 * inflate.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.frag_mine, container, false);

			// Read from the hosting activity, not from rootView, because the tab bar sits outside
			// this fragment's layout.
			tabBar = getActivity().findViewById(R.id.tab_bar);
			settings = SessionManager.getInstance();

			ToolViewHolder toolViewHolder = new ToolViewHolder();
			toolViewHolder.imageView = (ImageView) rootView.findViewById(R.id.back_btn);
			toolViewHolder.titleView = (TextView) rootView.findViewById(R.id.title);
			toolViewHolder.badgeView = (TextView) rootView.findViewById(R.id.badge);

			familyMenu = (MineMenu) rootView.findViewById(R.id.family);
			rateMenu = (MineMenu) rootView.findViewById(R.id.rate);
			documentMenu = (MineMenu) rootView.findViewById(R.id.document);
			feedbackMenu = (MineMenu) rootView.findViewById(R.id.feedback);
			targetMenu = (MineMenu) rootView.findViewById(R.id.target);
			recordMenu = (MineMenu) rootView.findViewById(R.id.record);
			taskMenu = (MineMenu) rootView.findViewById(R.id.tasks);
			scoreMenu = (MineMenu) rootView.findViewById(R.id.score);
			passwordMenu = (MineMenu) rootView.findViewById(R.id.password);
			faqMenu = (MineMenu) rootView.findViewById(R.id.faq);
			checkUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.checkUpdate);
			logoutButton = (Button) rootView.findViewById(R.id.logout);
			// 用户信息
			userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.userinfo);
			avatar = (SimpleDraweeView) rootView.findViewById(R.id.avatar);
			nicknameText = (TextView) rootView.findViewById(R.id.nickname);
			mobileText = (TextView) rootView.findViewById(R.id.mobile);
			fullnessBar = (ProgressBar) rootView.findViewById(R.id.fullness_new);
			fullnessText = (TextView) rootView.findViewById(R.id.fullness_text_new);
			((TextView) rootView.findViewById(R.id.updateVersion)).setText(AppUtils.getVersionName(CloudApplication.getInstance()));
			completeTip = (TextView) rootView.findViewById(R.id.complete_tip);
			loginLayout = (RelativeLayout) rootView.findViewById(R.id.login_layout);
			loginButton = (Button) rootView.findViewById(R.id.login);
			registerButton = (Button) rootView.findViewById(R.id.register);
			updateBadge = rootView.findViewById(R.id.update_badge);

			toolViewHolder.imageView.setVisibility(View.INVISIBLE);
			toolViewHolder.badgeView.setVisibility(View.INVISIBLE);
			toolViewHolder.titleView.setText(getString(R.string.menu_mine));
			// the title bar views are looked up again in reload()
			settings.put(this.toString(), toolViewHolder);

			familyMenu.setOnClickListener(clickListener);
			rateMenu.setOnClickListener(clickListener);
			documentMenu.setOnClickListener(clickListener);
			feedbackMenu.setOnClickListener(clickListener);
			targetMenu.setOnClickListener(clickListener);
			recordMenu.setOnClickListener(clickListener);
			taskMenu.setOnClickListener(clickListener);
			scoreMenu.setOnClickListener(clickListener);
			passwordMenu.setOnClickListener(clickListener);
			faqMenu.setOnClickListener(clickListener);
			checkUpdateLayout.setOnClickListener(clickListener);
			logoutButton.setOnClickListener(clickListener);
			userInfoLayout.setOnClickListener(clickListener);
			loginButton.setOnClickListener(clickListener);
			registerButton.setOnClickListener(clickListener);

		}

		return rootView;
	}

	/**
	 * Starts the quiet startup check once the host activity exists, so getResources() and the
	 * callback's getActivity() have an activity to work with.
	 */
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkForUpdate();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both a result code of exactly 200 and a non-null Intent are needed; a cancelled or empty
		// return leaves the header as it is.
		if (resultCode == 200 && data != null) {
			user = SessionManager.getInstance().getCurrentUser();
			if (user == null) {
				refreshUserInfo();
			} else {
				int full = data.getIntExtra("full", 0);
				Log.d("onActivityResult", full + "-------");
				// A missing or zero "full" extra keeps the stored percent, for example extra 0
				// with a stored 60 shows 60%, while extra 80 shows 80% and writes it back to the
				// user.
				if(full != 0){
					fullnessBar.setProgress(full);
					fullnessText.setText("资料完整度：" + full + "%");
					user.setFull_percent_int(full);
				}else {
					fullnessBar.setProgress(user.getFull_percent_int());
					fullnessText.setText("资料完整度：" + user.getFull_percent_int() + "%");
				}
			}
		}
	}

	/**
	 * Deletes every stored task and blanks the cached glucose curve entry before navigating away.
	 * With no current user it opens PreLoginActivity; with a user it opens LoginActivity and
	 * finishes the host activity.
	 */
	public void logout() {
		new TaskDao(getActivity()).deleteAll();
		settings.put("_HealthCurveData_glucoses_", null);
		Intent intent = new Intent(getActivity(), PreLoginActivity.class);
		if (SessionManager.getInstance().getCurrentUser() != null) {
			intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().finish();
		}

		startActivity(intent);
	}

	/**
	 * Re-applies the title-bar state saved in onCreateView; if onCreateView has not stored a
	 * holder yet, this does nothing.
	 */
	@Override public void reload() {
		ToolViewHolder toolViewHolder = (ToolViewHolder) settings.get(this.toString());
		if (toolViewHolder != null) {
			toolViewHolder.imageView.setVisibility(View.INVISIBLE);
			toolViewHolder.badgeView.setVisibility(View.INVISIBLE);

			toolViewHolder.titleView.setText(getString(R.string.menu_mine));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so that a login, logout or profile edit made in another screen
		// shows when the tab comes back.
		refreshUserInfo();
	}

	private void refreshUserInfo() {
		if (SessionManager.getInstance().getCurrentUser() != null) {
			userInfoLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			logoutButton.setVisibility(View.VISIBLE);
			user = SessionManager.getInstance().getCurrentUser();
			final String avatarPath = user.getAvatar();

			Log.d("MineFragment界面", user.getFull_percent_int() + "," + avatarPath);
			// A non-empty avatar path is tried first as a local file; if no such file exists, the
			// same string is joined to CloudApplication.urlDomain and loaded remotely, and an
			// empty path shows the default icon.
			if (!StringUtils.isEmpty(avatarPath)) {
				if (new File(avatarPath).exists()) {
					// Sampled to the screen's width and height, so a large photo is scaled down to
					// about the display size before it is set on the view.
					Bitmap bitmap = SelectPicActivity.decodeSampledBitmap(avatarPath, getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight());
					avatar.setImageBitmap(bitmap);
				} else {
					// The remote load is posted rather than run inline, so it starts after this
					// refresh has returned on the main thread.
					mainHandler.post(new Runnable() {
						public void run() {
							ImageLoader2.load(avatar, CloudApplication.urlDomain + avatarPath);
						}
					});
				}
			} else {
				avatar.setImageResource(R.mipmap.ic_personal);
			}
			nicknameText.setText(user.getNickname());
			mobileText.setText("(" + user.getMobile() + ")");
			fullnessBar.setProgress(user.getFull_percent_int());
			fullnessText.setText("资料完整度：" + user.getFull_percent_int() + "%");
			// The prompt to complete the profile hides only at exactly 100 percent; any other
			// value, including one over 100, keeps it visible.
			if (user.getFull_percent_int() == 100) {
				completeTip.setVisibility(View.GONE);
			} else {
				completeTip.setVisibility(View.VISIBLE);
			}
		} else {
			completeTip.setVisibility(View.GONE);
			userInfoLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.GONE);
		}
	}

	private void checkForUpdate() {
		UtilRequest.check(getResources(), startupUpdateCallback);
	}

	/**
	 * Handles the manual check. A 200 result needs data holding "update" as an Integer and, when
	 * an update exists, "force_update" as a Boolean, because both are unboxed. Any other code
	 * shows the server message as a toast.
	 */
	OnResult checkUpdateCallback = new OnResult() {
		@Override public void onResult(int code, String message, Map<String, Object> data) {
			PreferenceHelper preferenceHelper = new PreferenceHelper(getActivity());
			if (code == 200) {
				int update = (Integer) data.get("update");
				if (update == 0) {
					// Marks the user as notified and clears the badge, even though no new version
					// was found.
					preferenceHelper.putBoolean("hasNotifyUpdate", true);
					updateBadge.setVisibility(View.INVISIBLE);
					Toast.makeText(getActivity(), "当前已是最新版本！", Toast.LENGTH_SHORT).show();
				} else {
					String hash_value = (String) data.get("title");
					String update_url = (String) data.get("update_url");
					String info = (String) data.get("info");
					boolean force = (Boolean) data.get("force_update");

					UpdateDialog dialog = new UpdateDialog(getActivity());
					dialog.show(force, update_url, hash_value, info, "立即升级", "稍后升级");
				}
			} else {
				ToastUtils.showShortToast(message);
			}
		}
	};

	/**
	 * Handles the quiet startup check: only update == 1 shows the dialog and the badge, and any
	 * other value resets the flag and hides the badge. A non-200 result is only logged, so the
	 * user sees nothing.
	 */
	OnResult startupUpdateCallback = new OnResult() {
		@Override public void onResult(int code, String message, Map<String, Object> data) {
			if (code == 200) {
				int update = (Integer) data.get("update");
				// 检测到新版本
				if (update == 1) {

					String hash_value = (String) data.get("title");
					String update_url = (String) data.get("update_url");
					String info = (String) data.get("info");
					boolean force = (Boolean) data.get("force_update");
					UpdateDialog dialog = new UpdateDialog(getActivity());
					// The flag is saved before the dialog opens, so it is set even if the dialog
					// is dismissed.
					PreferenceHelper.getInstance().putBoolean("hasNotifyUpdate", true);
					dialog.show(force, update_url, hash_value, info, "立即升级", "稍后升级");

					updateBadge.setVisibility(View.VISIBLE);
				} else {
					PreferenceHelper.getInstance().putBoolean("hasNotifyUpdate", false);
					updateBadge.setVisibility(View.INVISIBLE);
				}
			} else {
				Log.d("onCheckUpdateResult", message);
			}
		}
	};

}
