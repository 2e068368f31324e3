/*
 * Frame layout that inflates ve_video_view and keeps its video view, play button and cover image.
 * Tapping the video toggles between pause and start, and a player error hides the video and shows
 * the play button instead. prepared starts false and nothing in this class sets it, so taps are
 * ignored until a caller in the package changes it.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.prirara.video.editor.effect.R;

import com.prirara.video.editor.effect.libads.DisplayUtils;

public class MVVE_VideoView extends FrameLayout {

    VideoView videoView = null;
    ImageView playButton = null;

    int screenWidth;

    boolean prepared = false;


    public MVVE_VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this, and videoView and playButton are used right after lookup, so
     * the inflated layout must contain those ids.
     */
    private void initView(Context context) {
        context.getApplicationContext();
        inflate(getContext(), R.layout.ve_video_view, this);

        videoView = findViewById(R.id.video_view);
        playButton = findViewById(R.id.play_button);

        // An empty listener makes the button clickable, so taps on it are consumed by the button.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        coverImage = findViewById(R.id.coverImage);

        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until prepared is true. A playing view is paused, a paused one
                // started, and the view is then shown only when it was not playing.
                if (v != null && videoView != null && prepared) {
                    boolean isPlaying = false;
                    try {
                        isPlaying = videoView.isPlaying();
                        if (isPlaying) {
                            videoView.pause();
                        } else {
                            videoView.start();
                        }
                        if(!isPlaying) {
                            v.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception exception) {
                        // Any failure from the player hides the video view and shows the play
                        // button; the Throwable branch below does the same for errors that are not
                        // exceptions.
                        exception.printStackTrace();

                        v.setVisibility(View.INVISIBLE);
                        if(playButton != null){
                            playButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        v.setVisibility(View.INVISIBLE);
                        if(playButton != null){
                            playButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        screenWidth = DisplayUtils.getScreenWidth(context);
        DisplayUtils.getScreenHeight(context);
    }

    ImageView coverImage;

    public MVVE_VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
