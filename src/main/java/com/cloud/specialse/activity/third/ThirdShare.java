/*
 * Opens the ShareSDK one-key share panel with a title, its link, a text and an image address.
 */
package com.cloud.specialse.activity.third;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class ThirdShare {
    /**
     * 1.title:您的分享标题
     * 2.text:您要分享的内容
     * 3.titleUrl:您要分享的网页连接
     * 4.ImageUrl:您要分享的图片网络地址
     * 5.context:您的上下文
     * */
    public static void showOnekeyshare(String title,String text,String titleUrl,String ImageUrl,Context context){
        OnekeyShare oks = new OnekeyShare();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接，缺少协议头时补上http://
        if(!titleUrl.startsWith("http://") && !titleUrl.startsWith("https://")){
            titleUrl="http://"+titleUrl;
        }
        oks.setTitleUrl(titleUrl);
        // text是分享文本
        oks.setText(text);
        //分享网络图片
        oks.setImageUrl(ImageUrl);
        // 启动分享GUI
        oks.show(context);
    }
}
