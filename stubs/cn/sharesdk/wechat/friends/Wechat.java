// Stand-in for ShareSDK 2.x (cn.sharesdk.wechat.friends.Wechat): only the platform name the app passes to ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

/**
 * Unlike ShareSDK's own class, this stub does not extend Platform.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
