/* Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform (no registry serves ShareSDK). */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** The QQ platform; see Platform for what the stand-in reports. */
public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
