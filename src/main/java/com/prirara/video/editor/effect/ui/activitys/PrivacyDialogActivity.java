/*
 * Shows a one-time consent screen for the user agreement and privacy policy, and reports the
 * user's choice as a Boolean through PrivacyResult. Callers use showPrivacyDialog, which checks a
 * stored preference: with no stored value it starts this activity, otherwise it posts true at
 * once. Agreeing stores a value, so later calls skip the screen; declining stores nothing, so the
 * screen appears again next time. Two tappable spans in the link text open WebViewActivity with an
 * action that names the document to show.
 */
package com.prirara.video.editor.effect.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.prirara.video.editor.effect.R;
import org.cynefen.slideshow.app.MVApplication;

import com.prirara.video.editor.effect.cut.utils.PreferenceUtils;

public class PrivacyDialogActivity extends Activity {

    /**
     * Any stored value, not only "yes", counts as already accepted; null means the key was never
     * written.
     */
    private static boolean shouldShowPrivacy(){
        boolean privacyShowed = PreferenceUtils.getString(MVApplication.getAppContext(),"sys", "privacy") != null;
        return !privacyShowed;
    }

    public static void showPrivacyDialog(Activity aty){
        if(PrivacyDialogActivity.shouldShowPrivacy()){
            // PrivacyResult.result is replaced with a new MutableLiveData before the screen opens;
            // the buttons later post their answer through PrivacyResult.get().
            PrivacyResult.result = new MutableLiveData<>();
            aty.startActivity(new Intent(aty, PrivacyDialogActivity.class));
        }else{
            PrivacyResult.get().postValue(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        FrameLayout fl_root = (FrameLayout) findViewById(R.id.fl_root);
        fl_root.getLayoutParams().width = ScreenUtils.getScreenWidth();
        fl_root.getLayoutParams().height = ScreenUtils.getScreenHeight() + SizeUtils.dp2px(0.0F);

        TextView privacy_tilte = (TextView) findViewById(R.id.privacy_tilte);
        privacy_tilte.setText("用户协议及隐私条款");

        TextView privacy_content = (TextView) findViewById(R.id.privacy_content);
        privacy_content.setText("我们依据最新的法律，向您说明魔法剪辑的用户政策及隐私协议，特向您推送本提示。请您阅读并充分理解相关条款。");

        // The span offsets below are character indices into this string: 5 to 10 marks the service
        // agreement title and 12 to 18 the privacy policy title, so any edit to the text means
        // recomputing them.
        String str = "查看完整版《服务协议》及《隐私政策》";
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(PrivacyDialogActivity.this,WebViewActivity.class);
                // WebViewActivity picks its page from this action; "agreement" is not "policy", so
                // it takes the user-agreement branch there.
                intent.setAction("agreement");
                startActivity(intent);
            }
        },5,10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toolbar_theme_color)),5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(PrivacyDialogActivity.this,WebViewActivity.class);
                intent.setAction("policy");
                startActivity(intent);
            }
        },12,18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toolbar_theme_color)),12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView privacy_link = (TextView) findViewById(R.id.privacy_link);
        privacy_link.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        privacy_link.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.privacy_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                PrivacyResult.get().postValue(false);
            }
        });
        findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing any value here makes shouldShowPrivacy return false on later launches.
                PreferenceUtils.putString(getApplicationContext(),"sys","privacy","yes");
                finish();
                PrivacyResult.get().postValue(true);
            }
        });

    }
}
