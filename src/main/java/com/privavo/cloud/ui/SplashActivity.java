/*
 * Launch screen that chooses where the app goes next: a guide pager after each version change, an
 * automatic login with stored credentials, or straight to MainActivity. onCreate reloads the
 * session, records the start time and picks one of these paths. Each path ends by sending message
 * 1000 to the handler, which waits out the rest of the minimum splash time before goToMain opens
 * MainActivity and finishes this activity. Before that message is sent, the login callback writes
 * the returned user to the IM prefs, the session and the local database.
 */
package com.privavo.cloud.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.im.utils.ImUserPrefs;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.crash.CrashReporter;
import com.privavo.cloud.db.UserDao;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.HttpHandler;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class SplashActivity extends FragmentActivity {
	SessionManager session = SessionManager.getInstance();
	UserDao userStore;
	User user;
	PreferenceHelper prefs;
	/**
	 * Set in onCreate when the stored guide version is missing or differs from the installed
	 * versionName; when set, it takes priority over auto-login.
	 */
	boolean showGuidance = false;
	/**
	 * Indexed by the selected guide page position to recolor the pager background.
	 */
	public static int[] pageBackgroundColors = new int[] { 0xFF4E9FDE, 0xFFFD7170, 0xFFFF8E33, 0xFF4E9FDE,0xFF4E9FDE,0xFF4E9FDE};
	int[] guidePageIds = new int[] { R.drawable.guide_p1, R.drawable.guide_p2,
			R.drawable.guide_p3 };
	List<ImageView> guidePages;
	ViewPager viewPager;
	View splashView;
	long startTime;
	Intent mainIntent;
	int splashDelay = 800; // 启动页停留时间

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// Pads the launch to splashDelay, measured from startTime: if setup took 300 ms,
				// goToMain runs 500 ms later; at 800 ms or more it is posted at once.
				long loadingTime = System.currentTimeMillis() - startTime;
				if (loadingTime < splashDelay) // 如果程序启动时长小于静态界面停留时间就sleep差值时间后跳转，否则立即跳转
					handler.postDelayed(goToMain, splashDelay - loadingTime);
				else
					handler.post(goToMain);
				break;
			}
		}
	};

	Runnable goToMain = new Runnable() {
		public void run() {
			// Passes is_from_login as true whichever path led here, and finishes the splash so
			// Back does not return to it.
			mainIntent = new Intent();
			mainIntent.setClass(getApplicationContext(), MainActivity.class);
			mainIntent.putExtra("is_from_login", true);
			startActivity(mainIntent);
			finish();// 结束
		}
	};

	/**
	 * Hides the splash image and builds one full-height, center-cropped ImageView for each entry
	 * in guidePageIds.
	 */
	Runnable showGuidancePages = new Runnable() {
		public void run() {
			if (splashView != null)
				splashView.setVisibility(View.GONE);

			viewPager.setVisibility(View.VISIBLE);
			guidePages = new ArrayList<ImageView>();
			for (int i = 0; i < guidePageIds.length; i++) {
				ImageView guidePage = new ImageView(SplashActivity.this);
				guidePage.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				guidePage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				guidePage.setImageResource(guidePageIds[i]);
				guidePages.add(guidePage);
				// Only the last page is clickable: it leaves for the main screen and stores the
				// current version, so later launches with the same versionName skip the guide.
				if (i == guidePageIds.length - 1) {
					guidePage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							handler.sendEmptyMessage(1000);
							prefs.putString("guidance_appversion", (String)session.get("appversion"));
						}
					});
				}
			}
			// The adapter is attached only after guidePages is filled, since getCount reads that
			// list.
			viewPager.setAdapter(pagerAdapter);
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						public void onPageScrollStateChanged(int i) {
						}

						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						public void onPageSelected(int i) {
							viewPager.setBackgroundColor(pageBackgroundColors[i]);
						}
					});
		}
	};

	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return guidePages == null ? 0 : guidePages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// Pages are the prebuilt views themselves, so isViewFromObject compares identity and
		// destroyItem only detaches the view.
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(guidePages.get(position));
			return guidePages.get(position);
		}
	};

	OnResult loginCallback = new OnResult() {
		@Override
		public void onResult(int statusCode,String message,
				Map<String, Object> data) {
			// A failed or empty login still proceeds to the main screen; only a 200 response
			// carrying a user updates stored state.
			if (statusCode != 200) {
				handler.sendEmptyMessage(1000);
			} else if (data != null && data.get("user") != null) {
				User user = (User) data.get("user");
				String uiConfig = (String) data.get("ui_config");
				ImUserPrefs imUserPrefs = ImUserPrefs.getInstance(getApplicationContext());
		        //把token和id Put到本地文件中
		        imUserPrefs.setToken(user.get_token());
		        
		        //记住自己的id
		        imUserPrefs.setUserId(String.valueOf(user.getId()));
		        Log.d("写入PreferenceUtils", "UID:"+user.getId());

				user.setUser_id(user.getId());
				session.setUser(user);
				// Copies the password of the locally loaded user into the returned object, so the
				// saved record keeps both the mobile and the password that onCreate requires for
				// the next auto-login.
				user.setPassword(SplashActivity.this.user.getPassword());
				userStore.saveUser(user);
				prefs.putBoolean("IS_LOGEDIN", true);
				handler.sendEmptyMessage(1000);
			} else
				handler.sendEmptyMessage(1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The session is cleared and reloaded before phone_info and appversion are put into it.
		SessionManager.getInstance().clear();
		SessionManager.getInstance().load();

		startTime = System.currentTimeMillis();
		CrashReporter.init(getApplicationContext());
		LogUtil.debug(CloudApplication.getInstance().tag,"splashActivity start time:"+DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
		prefs = new PreferenceHelper(getApplicationContext());

		splashView = findViewById(R.id.splash);
		viewPager = (ViewPager) findViewById(R.id.guidance);
		session.put("phone_info", "android");
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			session.put("appversion", pi.versionName);
			String guidance_appversion = prefs.getString("guidance_appversion",
					null);
			// A first install (no stored value) or any versionName change shows the guide; if the
			// package lookup fails, showGuidance stays false.
			if (guidance_appversion == null
					|| !guidance_appversion.equals(pi.versionName))
				showGuidance = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			session.put("appversion", "unknown");
		}

		userStore = new UserDao(getApplicationContext());
		boolean isLogedIn = prefs.getBoolean(
				"IS_LOGEDIN", false);
		// The latest stored user is read only when the logged-in flag is set; otherwise user stays
		// null and the app goes straight to the main screen.
		if (isLogedIn) {
			user = userStore.findLatest();
		}

		if (showGuidance) {
			handler.post(showGuidancePages);
		} else if (user == null || StringUtils.isEmpty(user.getMobile())
				|| StringUtils.isEmpty(user.getPassword()))
			handler.sendEmptyMessage(1000);
		else {
			// Login runs asynchronously; loginCallback sends message 1000 when it finishes.
			if (HttpHandler.isNetworkConnected(this))
				UserRequest.login(user.getMobile(), user.getPassword(),
						loginCallback);
			else {
				ToastUtils.showShortToast("未连接网络");
				// Without a network the logged-in flag is cleared, so the next launch skips
				// auto-login even if a connection is back by then.
				prefs.putBoolean("IS_LOGEDIN",
						false);
				handler.sendEmptyMessage(1000);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.debug(CloudApplication.getInstance().tag,"splashActivity end time:"+DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
	}
}
