/* Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (no registry serves ShareSDK). */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** The Wechat platform; see Platform for what the stand-in reports. */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
