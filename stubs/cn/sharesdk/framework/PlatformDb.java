// Stand-in for ShareSDK 2.x (cn.sharesdk.framework.PlatformDb).
package cn.sharesdk.framework;

/**
 * The signed-in account of one platform; empty until showUser/authorize completes.
 */
public class PlatformDb {
    String userId;
    String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
