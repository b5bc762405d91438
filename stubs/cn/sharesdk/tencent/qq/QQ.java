// Stand-in for ShareSDK 2.x (cn.sharesdk.tencent.qq.QQ): only the platform name the app passes to ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

/**
 * Unlike ShareSDK's own class, this stub does not extend Platform.
 */
public class QQ {
    public static final String NAME = "QQ";
}
