/*
 * Opened by the history button on the music screen, this activity inflates its layout and wires
 * only a back button that finishes it; the initViews, initData and initListeners overrides are
 * empty.
 */
package com.prirara.video.editor.effect.ui.music;

import android.os.Bundle;
import android.view.View;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.ui.activitys.MVBaseActivity;

public class MVMusicHistoryActivity extends MVBaseActivity {
    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mv_history_music);
        findViewById(R.id.iv_history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
