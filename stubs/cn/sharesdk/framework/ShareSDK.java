// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): knows the platforms the
// app names and hands out a Platform for each. Nothing is posted to any service.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Arrays;
import java.util.List;

public class ShareSDK {

    public static final List<String> PLATFORM_NAMES = Arrays.asList(Wechat.NAME, WechatMoments.NAME,
            SinaWeibo.NAME, TencentWeibo.NAME, QQ.NAME, QZone.NAME, ShortMessage.NAME);

    /** The stand-in has no accounts or keys to load. */
    public static void initSDK(Context context) {
    }

    /** The platform of that name, or null for a name no platform has. */
    public static Platform getPlatform(String name) {
        return PLATFORM_NAMES.contains(name) ? new Platform(name) : null;
    }
}
