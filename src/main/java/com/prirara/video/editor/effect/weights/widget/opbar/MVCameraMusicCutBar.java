/*
 * A container that inflates the music clip layout and looks up the clip view, its container, and
 * the start and end time labels. Both constructors run the same setup, and the one public
 * operation hands a range listener to the clip view.
 */
package com.prirara.video.editor.effect.weights.widget.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.weights.widget.MVMusicClipView;

public class MVCameraMusicCutBar extends RelativeLayout {
    private MVMusicClipView clipView;
    private View clipContainer;
    private TextView startText;
    private TextView endText;

    public MVCameraMusicCutBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the inflated views directly to this layout, so the lookups below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.mv_movie_album_music_clip_view, this, true);
        clipView = findViewById(R.id.clip_view);
        clipContainer = findViewById(R.id.clip_container);
        startText = findViewById(R.id.music_start_time);
        endText = findViewById(R.id.music_end_time);
    }

    /**
     * Has no effect if the layout supplied no clip view.
     */
    public void setClipListener(MVMusicClipView.RangeChangeListener clipListener) {
        if (clipView != null) {
            clipView.setListener(clipListener);
        }
    }

    public MVCameraMusicCutBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
