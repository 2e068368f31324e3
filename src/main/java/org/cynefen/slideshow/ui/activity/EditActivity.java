/*
 * Demo screen that loads two media-store images, shows the first on a GPU view through a
 * StretchFilter and drives the filter's scale from a seek bar or from a timed Handler animation
 * that decays it from 1.6 to 0. Four other buttons clear the shared running flag and, 200 ms
 * later, start a background thread that puts a ParticleFilter on the same view and requests a
 * render roughly every 33 ms until the flag is cleared again. onCreate creates the view and the
 * stretch filter before it requests the images, because the load listener writes to both.
 */
package org.cynefen.slideshow.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.video.gpu.filter.effect.blend.BlurFilter;
import app.blur.StretchFilter;
import app.gpu.group.ParticleFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import org.cynefen.lib.filter.gpu.video.GPUVideoView;
import org.cynefen.slideshow.utils.UriBitmapLoader;
import org.bridazo.musicvideo.slideshowtemp.R;

public class EditActivity extends Activity
{

    /**
     * srcBmp holds the first loaded image and is the only bitmap onDestroy recycles; srcBmp2 is
     * handed to the stretch filter as its second input.
     */
    Bitmap srcBmp = null;
    Bitmap srcBmp2 = null;
    ImageView imgView = null;

    GPUVideoView gpuImageView = null;

    /**
     * Written by the seek bar, the timed animation and the load listener, so it must be assigned
     * before any of them run.
     */
    StretchFilter mixFilter = null;
    float strength;
    /**
     * Volatile because the particle loop thread polls it while UI-thread clicks and onDestroy
     * write it.
     */
    volatile boolean running = false;
    Handler handler = new Handler();
    BlurFilter blurFilter = new BlurFilter();
    int elapsedMs = 0;
    float maxElapsedMs = 1000;
    /**
     * The animated scale is 1.6 - decayFactor * t * t / 2 = 1.6 - 0.0000016 * t * t, which reaches
     * 0 at t = 1000 ms, the same value as maxElapsedMs.
     */
    float decayFactor = 3.2f / (1000*1000);

    private void loadSourceBitmaps()
    {
        // The listener relies on list order: index 0 becomes the displayed source image and index
        // 1 the stretch filter's bitmap.
        Uri  uri  = Uri.parse("content://media/external/images/media/516294");

        List<android.net.Uri> imgList = new ArrayList<android.net.Uri>();
        imgList.add(uri);

        Uri  uri2  = Uri.parse("content://media/external/images/media/516261");
        imgList.add(uri2);

        UriBitmapLoader.load(getApplicationContext(), imgList, 960, new UriBitmapLoader.Listener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError() {

                Log.i("Test","onBitmapCriopFaile !!!");
            }

            @Override
            public void onLoaded(List<Bitmap> bmps) {

                // A result with fewer than two bitmaps is ignored entirely, so a single loaded
                // image is not shown either.
                if( bmps != null && bmps.size() > 1)
                {
                    Bitmap bmpScreen = bmps.get(0);
                    if( bmpScreen != null && ! bmpScreen.isRecycled() )
                    {
                        srcBmp = bmpScreen;
                        Log.i("Test","get srcBmp !!!");

                        ((ImageView) findViewById(R.id.imgView)).setImageBitmap(bmpScreen);

                        gpuImageView.setImage(srcBmp);
                    }
                    else
                        Log.i("Test","bmp is null or isRecycled !!!");

                    // Checked independently of the first bitmap, so the filter can still receive
                    // this one when the first is null or recycled.
                    Bitmap bmpScreen2 = bmps.get(1);
                    if( bmpScreen2 != null && ! bmpScreen2.isRecycled() )
                    {
                        srcBmp2 = bmpScreen2;
                        Log.i("Test","get srcBmp2 !!!");

                        mixFilter.setBitmap(srcBmp2);
                    }
                }
                else
                {
                    Log.i("Test","bmps is null or size is 0 !!!");
                }
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViewById, and the native GPU library is
        // initialised before the filter and view are used.
        setContentView(R.layout.activity_edit_mv);
        GPUImageNativeLibrary.initGpuNativeLibrary(this);
        gpuImageView = findViewById(R.id.gpuImageView);
        mixFilter = new StretchFilter();
        gpuImageView.setFilter(mixFilter);

        findViewById(R.id.vTopBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Restarts the decay animation from t = 0; setting running to true here also means a
        // particle thread that is already looping keeps looping.
        findViewById(R.id.ThemeBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                running = true;
                strength = 2;
                elapsedMs = 0;
                handler.postDelayed(new AnimationStepper(), 50);
                gpuImageView.requestRender();
            }
        });
        findViewById(R.id.EditBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });

            }
        });



        SeekBar seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress from 0 to 100 maps to a stretch scale from 0.0 to 1.0; the timed
                // animation starts higher, at 1.6.
                mixFilter.setScale((float)progress / 100.0f);
                gpuImageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        imgView = findViewById(R.id.imgView);
        imgView.setVisibility(View.INVISIBLE);
        loadSourceBitmaps();


        // Each particle button clears running first, so the runFilterLoop call posted 200 ms later
        // finds it false and starts a new thread; the delay gives a previous loop thread time to
        // see the cleared flag, exit and release its filter.
        findViewById(R.id.flower).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                running = false;

                final int type = 0;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runFilterLoop(type);
                    }
                }, 200);

            }
        });


        findViewById(R.id.move_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                running = false;

                final int type = 1;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runFilterLoop(type);
                    }
                }, 200);

            }
        });



        findViewById(R.id.move_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                running = false;

                final int type = 2;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runFilterLoop(type);
                    }
                }, 200);

            }
        });

        findViewById(R.id.move_left_to_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                running = false;

                final int type = 3;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runFilterLoop(type);
                    }
                }, 200);
            }
        });

    }

    /**
     * Toggles: if a loop is running it only clears the flag and returns, otherwise it starts a new
     * one. Called from a button (flag already false) it always starts; called twice in a row, the
     * second call stops the first loop.
     */
    private void runFilterLoop(final int type)
    {
        if( running )
            running = false;
        else {
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    long lastTime = System.currentTimeMillis();
                    // The filter is created, attached, used and released entirely on this
                    // background thread.
                    final ParticleFilter filter = new ParticleFilter(getApplicationContext(),
                            type,
                            R.drawable.circle);

                    gpuImageView.setFilter(filter);

                    while( running )
                    {
                        long currentTime = System.currentTimeMillis();
                        // Busy-polls the clock and requests a render only once more than 33 ms
                        // have passed, so renders run at no more than about 30 per second.
                        if( currentTime - lastTime > 33 ) // at most about 30 FPS
                        {
                            gpuImageView.requestRender();
                            lastTime = currentTime;
                        }
                    }
                    // Reached only after running is cleared by another button, a runFilterLoop
                    // toggle or onDestroy.
                    filter.release();
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Clearing the flag ends any particle loop thread, which then releases its filter.
        running = false;
        // A null token removes every pending callback on this handler, including queued
        // AnimationStepper steps and delayed runFilterLoop calls.
        handler.removeCallbacksAndMessages(null);
        if( srcBmp != null) {
            if (!srcBmp.isRecycled()) {
                srcBmp.recycle();
            }
            srcBmp = null;
        }
    }

    /**
     * Each step advances elapsedMs by 33 and reschedules itself 33 ms later. Trace: after 30 steps
     * elapsedMs is 990, still under 1000, so one more step gives 1023 and a scale of 1.6 -
     * 0.0000016 * 1046529, about -0.074; the following run sees 1023 >= 1000 and pins the scale to
     * 0.
     */
    class AnimationStepper implements Runnable {
        public void run() {
            if (elapsedMs < maxElapsedMs) {
                elapsedMs += 33;
                float newTime = 1.6f
                                - decayFactor * elapsedMs * elapsedMs * 0.5f;

                mixFilter.setScale(newTime);

                gpuImageView.requestRender();

                // A new instance is posted each step; all of them share the activity's elapsedMs.
                handler.postDelayed(new AnimationStepper(), 33);
            } else {
                mixFilter.setScale(0.0f);
                gpuImageView.requestRender();
            }
        }
    }

}
