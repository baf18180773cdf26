/* Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare share panel (no registry serves ShareSDK). */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one-key share panel. It shows no panel and shares nothing: show(Context) records what the app handed
 * it (readable by tests through handed()), and no completion is ever reported.
 */
public class OnekeyShare {
    /** Told the name of the platform a share went to. */
    public interface OnCompleteCallBack {
        void onComplete(String name);
    }

    private static final List<Map<String, String>> HANDED = new ArrayList<Map<String, String>>();

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private OnCompleteCallBack onCompleteCallBack;

    public OnekeyShare() {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setOnCompleteCallBack(OnCompleteCallBack callBack) {
        onCompleteCallBack = callBack;
    }

    /** Records the share the app asked for; nothing is shown or sent. */
    public void show(Context context) {
        synchronized (HANDED) {
            HANDED.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(params)));
        }
    }

    /**
     * Test hook: every share handed to show(), oldest first. Keys (present only when the app set them):
     * title, titleUrl, text, imageUrl, imagePath, site, siteUrl.
     */
    public static List<Map<String, String>> handed() {
        synchronized (HANDED) {
            return Collections.unmodifiableList(new ArrayList<Map<String, String>>(HANDED));
        }
    }

    /** Test hook: forgets the recorded shares. */
    public static void reset() {
        synchronized (HANDED) {
            HANDED.clear();
        }
    }
}
