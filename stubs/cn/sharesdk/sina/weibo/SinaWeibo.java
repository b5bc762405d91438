// Stand-in for ShareSDK 2.x (cn.sharesdk.sina.weibo.SinaWeibo): only the platform name the app passes to ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

/**
 * Unlike ShareSDK's own class, this stub does not extend Platform.
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
