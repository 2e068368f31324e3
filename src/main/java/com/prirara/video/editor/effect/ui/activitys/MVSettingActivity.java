/*
 * Settings screen whose four buttons (back, share, rate and feedback) all use this activity as
 * their click listener, with onClick choosing the action by view id.
 */
package com.prirara.video.editor.effect.ui.activitys;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.utils.AppInfo;
import com.prirara.video.editor.effect.utils.ShareHelper;

public class MVSettingActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_layout);
        findViewById(R.id.MV_ID_BTN_SETTING_BACK).setOnClickListener(this);
        findViewById(R.id.MV_ID_BTN_SETTING_SHARE).setOnClickListener(this);
        findViewById(R.id.MV_ID_BTN_SETTING_RATE).setOnClickListener(this);
        findViewById(R.id.MV_ID_BTN_SETTING_FEEDBACK).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back just finishes the activity. Share and rate go through ShareHelper with the labels
        // "Share with" and "Open with", and rate opens AppInfo's rate URL. Feedback hands
        // AppInfo's address to ShareHelper.sendEmail. Ids not listed fall to default and do
        // nothing.
        switch (view.getId()) {
            case R.id.MV_ID_BTN_SETTING_BACK:
                finish();
                break;
            case R.id.MV_ID_BTN_SETTING_SHARE:
                ShareHelper.shareApp(MVSettingActivity.this, "Share with");
                break;
            case R.id.MV_ID_BTN_SETTING_RATE:
                ShareHelper.openLink(MVSettingActivity.this, AppInfo.getRateUrl(), "Open with");
                break;
            case R.id.MV_ID_BTN_SETTING_FEEDBACK:
                ShareHelper.sendEmail(MVSettingActivity.this, AppInfo.getFeedbackEmail(), "", "Contact us!", "");
                break;
            default:
                break;
        }
    }
}
