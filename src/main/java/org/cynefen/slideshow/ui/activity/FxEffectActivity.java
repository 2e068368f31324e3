/*
 * Shows four GPU views in a two-by-two grid, each continuously rendering a different
 * ParticleFilter over a 2x2 black bitmap. onCreate sizes the grid from the screen, then checks for
 * OpenGL ES 2.0. Only when that check passes does it create the filters, configure the views, wire
 * the buttons and set glSupported, which gates the pause and resume forwarding. onDestroy tears
 * down whichever filters were created and recycles the bitmap.
 */
package org.cynefen.slideshow.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.gpu.group.ParticleFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import org.cynefen.lib.filter.gpu.video.GPUVideoView;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.cynefen.slideshow.utils.ToastUtils;
import org.bridazo.musicvideo.slideshowtemp.R;

public class FxEffectActivity extends Activity {

    /**
     * Set only after all four views have filters and images; onPause and onResume skip the views
     * while it is false.
     */
    boolean glSupported = false;
    FrameLayout surfaceContainer = null;

    GPUVideoView surfaceView1 = null;
    GPUVideoView surfaceView2 = null;
    GPUVideoView surfaceView3 = null;
    GPUVideoView surfaceView4 = null;

    /**
     * Each filter stays null when OpenGL ES 2.0 is unsupported, which is why onDestroy null-checks
     * them.
     */
    ParticleFilter roseFilter = null;
    ParticleFilter circleFilter = null;
    ParticleFilter heartFilter = null;
    ParticleFilter starFilter = null;

    Bitmap blankBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fxeffect_mv);
        GPUImageNativeLibrary.initGpuNativeLibrary(this);

        surfaceContainer = findViewById(R.id.surfaceContainer);

        surfaceView1 = findViewById(R.id.surface1);
        surfaceView2 = findViewById(R.id.surface2);
        surfaceView3 = findViewById(R.id.surface3);
        surfaceView4 = findViewById(R.id.surface4);

        // Each view gets half the screen width and half of the height left after 50 dp and the
        // bottom bar are subtracted.
        int width = DisplayUtils.getScreenWidth(this)/2;
        int height =DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(this,50)
        - findViewById(R.id.bottom_bar).getLayoutParams().height;

        // The container takes the full remaining height, and height is then halved to one grid
        // row. Example: a 1080x1920 screen where 50 dp is 150 px and the bottom bar is 150 px
        // gives height 1620, rows of 810, width 540.
        surfaceContainer.getLayoutParams().height = height;
        height = height / 2;


        // Each cell is 15 px smaller than its slot. In the example, views are 525x795; view 1 sits
        // at (10, 10), view 2 at left 545, views 3 and 4 at top 815, and the right column ends at
        // 545 + 525 = 1070, leaving a 10 px margin.
        surfaceView1.getLayoutParams().width = width - 15;
        surfaceView1.getLayoutParams().height = height - 15;
        ((FrameLayout.LayoutParams)( surfaceView1.getLayoutParams() )).topMargin = 10;
        ((FrameLayout.LayoutParams)( surfaceView1.getLayoutParams() )).leftMargin = 10;

        surfaceView2.getLayoutParams().width = width - 15;
        surfaceView2.getLayoutParams().height = height - 15;
        ((FrameLayout.LayoutParams)( surfaceView2.getLayoutParams() )).topMargin = 10;
        ((FrameLayout.LayoutParams)( surfaceView2.getLayoutParams() )).leftMargin = width + 5;

        surfaceView3.getLayoutParams().width = width - 15;
        surfaceView3.getLayoutParams().height = height - 15;
        ((FrameLayout.LayoutParams)( surfaceView3.getLayoutParams() )).topMargin = height + 5;
        ((FrameLayout.LayoutParams)( surfaceView3.getLayoutParams() )).leftMargin = 10;

        surfaceView4.getLayoutParams().width = width - 15;
        surfaceView4.getLayoutParams().height = height - 15;
        ((FrameLayout.LayoutParams)( surfaceView4.getLayoutParams() )).topMargin = height + 5;
        ((FrameLayout.LayoutParams)( surfaceView4.getLayoutParams() )).leftMargin = width + 5;


        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0. The
        // fingerprint and model checks also treat emulator builds on API 15 and above as
        // supported.
        final boolean glEs2Supported = (configurationInfo.reqGlEsVersion >= 0x20000
                || (Build.VERSION.SDK_INT >= 15
                && (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86"))));
        // Unsupported devices only get a toast; no filters are created and glSupported stays
        // false.
        if ( ! glEs2Supported ) {
            ToastUtils.showToast(FxEffectActivity.this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG);
        }
        else {

                roseFilter = new ParticleFilter(getApplicationContext(),
                        0,
                        R.drawable.rose);
                surfaceView1.setFilter(roseFilter);

            circleFilter = new ParticleFilter(getApplicationContext(),
                    6,
                R.drawable.circle);
            surfaceView2.setFilter(circleFilter);

                heartFilter = new ParticleFilter(getApplicationContext(),
                        2,
                        R.drawable.heart_fly);
                surfaceView3.setFilter(heartFilter);

                starFilter = new ParticleFilter(getApplicationContext(),
                        4,
                        R.drawable.start4);
                surfaceView4.setFilter(starFilter);

                // Continuous mode makes each view redraw on its own render thread, so this screen
                // never calls requestRender.
                surfaceView1.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                surfaceView2.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                surfaceView3.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                surfaceView4.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);


                // The same black 2x2 bitmap is passed to all four views as their input image;
                // onDestroy recycles it once.
                blankBitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(blankBitmap);
                canvas.drawColor(Color.BLACK);

                surfaceView1.setImage(blankBitmap);
                surfaceView2.setImage(blankBitmap);
                surfaceView3.setImage(blankBitmap);
                surfaceView4.setImage(blankBitmap);


            glSupported = true;

            // The back and share buttons both just close the activity.
            findViewById(R.id.vTopBack).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.vTopShare).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Runs destroy and then release on each filter that exists, and nulls the field so a filter is
     * not torn down twice.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if( roseFilter != null) {

            roseFilter.destroy();
            roseFilter.release();
            roseFilter = null;
        }

        if( circleFilter != null) {

            circleFilter.destroy();
            circleFilter.release();
            circleFilter = null;
        }

        if( heartFilter != null) {

            heartFilter.destroy();
            heartFilter.release();
            heartFilter = null;
        }
        if( starFilter != null) {

            starFilter.destroy();
            starFilter.release();
            starFilter = null;
        }

        // Checked with isRecycled so that recycle is not called on an already recycled bitmap.
        if( blankBitmap != null)
        {
            if( ! blankBitmap.isRecycled()) {

                blankBitmap.recycle();
            }
            blankBitmap = null;
        }
    }

    /**
     * GLSurfaceView requires its owner to forward onPause and onResume so its render thread can
     * pause and resume; this runs only when the views were configured.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if ( glSupported ) {
            surfaceView1.onPause();
            surfaceView2.onPause();
            surfaceView3.onPause();
            surfaceView4.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( glSupported ) {
            surfaceView1.onResume();
            surfaceView2.onResume();
            surfaceView3.onResume();
            surfaceView4.onResume();
        }
    }



}
