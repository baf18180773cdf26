/* Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform (no registry serves ShareSDK). */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** The SinaWeibo platform; see Platform for what the stand-in reports. */
public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
