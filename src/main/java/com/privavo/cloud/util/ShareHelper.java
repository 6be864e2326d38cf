/*
 * Shows the ShareSDK one-key share dialog, hiding every listed platform whose show flags are all
 * false, and reports a finished share to the server. share saves the share kind, id, context and a
 * new MyTaskHandler in static fields that the callbacks read later. On completion, MyShareCallBack
 * toasts and sends the report, and onShareWikiResult saves the returned tasks, adds the reward to
 * the session's "wealth" and shows a coin toast. Because this state is static, a second share
 * started before the first finishes overwrites what the first one's callbacks read.
 */
package com.privavo.cloud.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.database.MyTaskHandler;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHelper {

	/**
	 * 1 is the article share and 2 the binding-code share, going by the toast texts; set from
	 * share's shareCode argument.
	 */
	public static int shareCode;
	/**
	 * The wikiId passed to share, sent to the server with the report.
	 */
	public static int shareId;
	/**
	 * Every platform starts hidden. A flag stays set across shares until reset.
	 */
	public static boolean showTencentWeibo = false;
	public static boolean showSinaWeibo = false;
	public static boolean showQQ = false;
	public static boolean showSMS = false;
	public static boolean showQZone = false;
	public static boolean showWechat = false;
	public static boolean showWechatMoments = false;
	/**
	 * The names the screens set: each shows the same platform as its older name above.
	 * ShareSDK's list has no copy-link entry, so showCopyLink and showClipboard show nothing.
	 */
	public static boolean shareToWx, shareToTimeline, shareToSms, showWeChat, showWeibo, showQq,
			showQzone, showSms, showCopyLink, showClipboard;
	/**
	 * The context passed to the latest share call; the callbacks use it for toasts and resources.
	 */
	public static Context shareContext;
	static Session session = Session.getSession();
	static MyTaskHandler taskHandler;
	/**
	 * Only onComplete acts; a cancelled or failed share shows nothing and reports nothing.
	 */
	public static class MyShareCallBack implements PlatformActionListener {

		public void onComplete(Platform arg0, int action, HashMap<String, Object> arg2) {
			// Any other shareCode finishes silently with no report.
			if (shareCode == 1) {
				Toast.makeText(shareContext, "分享文章成功", Toast.LENGTH_SHORT).show();
				UserRequest.shareWiki(shareContext.getResources(), shareId, onShareWikiResult);
			} else if (shareCode == 2) {
				Toast.makeText(shareContext, "分享绑定码成功", Toast.LENGTH_SHORT).show();
				UserRequest.shareCode(shareContext.getResources(), shareId, onShareWikiResult);
			}
		}

		public void onCancel(Platform arg0, int arg1) {
		}

		public void onError(Platform arg0, int arg1, Throwable arg2) {
		}
	}

	/**
	 * Clears both sets of flags, so the next share hides every listed platform until a flag is set
	 * again.
	 */
	public static void reset() {
		shareToWx = shareToTimeline = shareToSms = showWeChat = showWeibo = showQq = false;
		showQzone = showSms = showCopyLink = showClipboard = false;
		showTencentWeibo = false;
		showSinaWeibo = false;
		showQQ = false;
		showSMS = false;
		showQZone = false;
		showWechat = false;
		showWechatMoments = false;

	}

	/**
	 * Flags must be set before this call. Only url[0] is used, as both title link and content
	 * link; with no url neither is set.
	 */
	public static void share(Context context, String title, String content, int shareCode, int wikiId, String... url) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();

		oks.setSilent(false);
		oks.setDialogMode();
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		oks.setTitle(title);
		if (url != null && url.length > 0) {

			oks.setTitleUrl(url[0]);
			oks.setUrl(url[0]);
		}

		// Tencent Weibo has only this one flag.
		if (!showTencentWeibo) {
			oks.addHiddenPlatform(TencentWeibo.NAME);
		}
		// A platform is hidden only when all of its flags are false, e.g. showWeibo alone is
		// enough to show Sina Weibo.
		if (!showSinaWeibo && !showWeibo) {
			oks.addHiddenPlatform(SinaWeibo.NAME);
		}
		if (!showQZone && !showQzone) {
			oks.addHiddenPlatform(QZone.NAME);
		}
		if (!showQQ && !showQq) {
			oks.addHiddenPlatform(QQ.NAME);
		}
		if (!showSMS && !showSms && !shareToSms) {
			oks.addHiddenPlatform(ShortMessage.NAME);
		}
		if (!showWechat && !showWeChat && !shareToWx) {
			oks.addHiddenPlatform(Wechat.NAME);
		}
		if (!showWechatMoments && !shareToTimeline) {
			oks.addHiddenPlatform(WechatMoments.NAME);
		}
		oks.setText(content);

		oks.setCallback(new MyShareCallBack());
		// Stored before the dialog is shown so the completion callback sees this share's values.
		ShareHelper.shareCode = shareCode;
		ShareHelper.shareId = wikiId;
		shareContext = context;
		taskHandler = new MyTaskHandler(context);
		oks.show(context, shareCode, wikiId);
	}

	static OnResult onShareWikiResult = new OnResult() {

		@Override
		public void onResult(int code, String msg, Map<String, Object> extra) {
			// Expects a List<Task> under "tasks"; a missing entry skips the task handling.
			List<Task> tasks = (List<Task>) extra.get("tasks");
			if (msg != null && msg.length() > 0) {
				Toast.makeText(shareContext, msg, Toast.LENGTH_SHORT).show();
			}
			if (tasks != null) {
				String title = null;
				String reward = null;
				// Every task is saved, but title and reward keep only the last task's values.
				for (Task task : tasks) {
					taskHandler.saveAndUpdate(task);
					title = task.getName();
					reward = task.getReward();
				}
				if (title != null && reward != null) {
					// Assumes the session holds an Integer under "wealth". A missing value is
					// left unset.
					Object wealth = session.get("wealth");
					// Drops the first character before parsing, so a reward of "+5" adds 5; a
					// reward that is not one character followed by an integer throws
					// NumberFormatException.
					int reward1 = Integer.parseInt(reward.substring(1));
					if (wealth != null) {
						session.put("wealth", (Integer) wealth + reward1);
					}
					// Shown even when no wealth was stored.
					ToastUtils.getInstance(shareContext).showCoinToast(Gravity.CENTER, title, reward);
				}
			}
		}
	};

}
