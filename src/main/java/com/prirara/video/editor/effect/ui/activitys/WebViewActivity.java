/*
 * Opens a full-screen WebView that shows either the privacy policy or the user agreement, chosen
 * by the launching intent's action. The title text and the page address switch together, and the
 * address is passed through HostInterceptor.map before it is loaded.
 */
package com.prirara.video.editor.effect.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.cconfig.R;

public class WebViewActivity extends Activity {

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        // 隐藏状态栏
        // 定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 设置当前窗体为全屏显示
        window.setFlags(flag, flag);
        window.setBackgroundDrawable(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requestWindowFeature throws once content has
        // been added.
        setupWindow();
        setContentView(com.prirara.video.editor.effect.R.layout.activity_webview);
        // This id comes from the imported com.umeng.cconfig.R, while the other ids here use the
        // app's own fully qualified R.
        TextView viewById = (TextView) findViewById(R.id.title);
        findViewById(com.prirara.video.editor.effect.R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
        String url;
        // Only the action "policy" picks the privacy page; any other action, including a missing
        // one, falls through to the user agreement, since equals on a null argument returns false.
        if("policy".equals(getIntent().getAction())){
            viewById.setText("隐私政策");
            url = "http://www.policy-pages.example/privacy.html";
        }else{
            viewById.setText("用户协议");
            url = "http://www.policy-pages.example/user.html";
        }

        WebView wv = (WebView) findViewById(com.prirara.video.editor.effect.R.id.webview);

        WebSettings wSet = wv.getSettings();
        // A wide viewport with overview mode fits the page width to the screen; pinch zoom stays
        // enabled while the on-screen zoom buttons are hidden.
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setJavaScriptEnabled(true);    //WebView默认不支持JavaScript脚本。通过setJavaScriptEnable
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setSupportZoom(true);
        wSet.setBuiltInZoomControls(true);
        wSet.setDisplayZoomControls(false);

        wv.loadUrl(app.cache.HostInterceptor.map(url)); // 添加要显示的网
    }
}
