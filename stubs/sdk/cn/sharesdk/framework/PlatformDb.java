/* Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (no registry serves ShareSDK). */
package cn.sharesdk.framework;

/** What a platform keeps about the account signed in through it (empty until a sign-in completes). */
public class PlatformDb {
    private volatile String userId;
    private volatile String userName;
    private volatile String userGender;

    PlatformDb() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserGender() {
        return userGender;
    }

    void fill(String userId, String userName, String userGender) {
        this.userId = userId;
        this.userName = userName;
        this.userGender = userGender;
    }

    boolean hasUser() {
        return userId != null && userId.length() > 0;
    }

    void clear() {
        fill(null, null, null);
    }
}
