/*
 * Splash screen. onCreate shows the launcher layout, initializes the app and several resource
 * managers, wires the privacy link, and posts a runnable that opens MVMainActivity after 2.5
 * seconds and finishes this screen. onDestroy removes that runnable, so leaving the splash early
 * does not start the home screen afterwards.
 */
package com.prirara.video.editor.effect.ui.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.app.AppInitializer;
import com.dorvaTro.videoeditor.material.store.music.MusicStore;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicResManager;
import app.cache.gif.GifStickerManager;
import app.magic.MagicEffectManager;

public class MVLauncherActivity extends AppCompatActivity {

    private ImageView logoView;

    private void initSdks() {
        MagicResManager.getInstance(this);
        MusicStore.getInstance().loadMusic(getApplicationContext());
        MagicEffectManager.getInstance().loadEffects(getApplicationContext());
        GifStickerManager.getInstance().load(getApplicationContext());
    }


    /**
     * The text is underlined so it looks like a link. A click opens the policy document with
     * ACTION_VIEW, and any Throwable, such as having no app to handle the URL, is swallowed so the
     * splash keeps running.
     */
    private void initPrivacyLink() {
        TextView infoView = (TextView) findViewById(R.id.infoView);
        infoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = "https://docs.google.com/document/d/PRIVACY_POLICY_DOC_ID/edit?usp=sharing";
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Throwable e) {

                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        AppInitializer.getInstance(this).init(null);
        initPrivacyLink();
        initSdks();
        logoView = (ImageView) findViewById(R.id.appLogo);
        // The 2500 ms delay works because handler and navigateRunnable are field initializers, so
        // they already exist here even though they are declared below.
        handler.postDelayed(navigateRunnable, 2500);
    }

    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(MVLauncherActivity.this, MVMainActivity.class));
            // finish removes the splash from the back stack, so pressing Back on the home screen
            // does not return here.
            finish();
        }
    };


    /**
     * Created with the activity on the main thread, so the posted runnable runs on the main
     * looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(navigateRunnable);
        }
    }
}
