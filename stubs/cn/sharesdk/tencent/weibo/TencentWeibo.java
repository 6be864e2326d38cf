// Stand-in for ShareSDK's Tencent Weibo platform (cn.sharesdk.tencent.weibo.TencentWeibo): its name, by which
// ShareSDK.getPlatform finds it.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

    public static final String NAME = "TencentWeibo";
}
