/*
 * Shows a web page whose address arrives as the "URL" extra, with JavaScript and plugins turned
 * on. initialized() reads the address and loads it, the back view closes the screen, and a
 * NETWORK_NULL message from the handler base class shows a toast.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.quatabex.expert.R;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.LL;

public class WebViewActivity extends BaseHandlerActivity {

    @ViewInject(id = R.id.webview, click = "click")
    private WebView webView;
    @ViewInject(id = R.id.ib_webview_topBack, click = "click")
    private TextView back;
    /**
     * Stays empty until initialized() replaces it with the extra.
     */
    private String url="";


    @Override
    protected int getLayoutID() {
        return R.layout.activity_webview;
    }

    /**
     * Both injected views route clicks here, but only the back view's id acts. Clicks on the web
     * view fall into default.
     */
    public void click(View view){
        switch (view.getId()){
            case R.id.ib_webview_topBack:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void setupViews() {

    }

    @Override
    protected void initialized() {
        // The launching intent must carry extras. Otherwise getExtras() returns null and this line
        // throws.
        url=getIntent().getExtras().getString("URL");
        LL.i("传过来的url--"+url);
        showWebView();
    }

    @Override
    protected void bindingData() {

    }
    private void showWebView(){
        WebSettings  setting  = webView.getSettings();
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected void receptionMessage(Message msg) {
        switch (msg.what){
            case NETWORK_NULL:
                showShortToast("网络没有连接,请连接后重试");
                break;
        }
    }
    @Override
    public void defaultFinish() {
        super.defaultFinish();
        // Drops the web view's child views once the base class has run its own finishing steps.
        webView.removeAllViews();
    }
}
