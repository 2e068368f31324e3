/*
 * Lets the user paint particle effects with a finger over a playing video and marks each stroke as
 * a colored span on a timeline. setVideoInfo registers this bar for play-time, finger, back,
 * magic-size and seek-bar callbacks, and picking an item in the menu chooses the MagicBean and
 * brush scale. A finger-down creates a ParticleTrack, queues it on the video's input operator and
 * adds a cover item; moves append segments, and lifting the finger closes the track.
 * progressUpdater stretches the open cover every 100 ms, and onPlayTime closes an open track when
 * playback reaches the end. Confirm and cancel both run resetOpBar, which moves the covers into
 * the EffectItemStore and detaches the listeners.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.EffectMenuAdapter;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.adapter.MagicAdapter;
import com.prirara.video.editor.effect.utils.AnalyticsLogger;
import com.prirara.video.editor.effect.utils.EffectItemStore;
import com.prirara.video.editor.effect.utils.TipPrefs;
import com.prirara.video.editor.effect.weights.widget.MVColorCoverView;
import com.prirara.video.editor.effect.weights.widget.MVMagicEffectSizeBar;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.prirara.video.editor.effect.weights.widget2.MVPreViewSeekBar2;
import com.prirara.video.editor.effect.weights.widget2.ResourceItemFactory;
import com.prirara.video.editor.effect.weights.widget2.tips.MVMagicTipOne;
import com.prirara.video.editor.effect.weights.widget2.tips.MVMagicTipTwo;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.util.List;

import org.nordavia.lib.bitmap.BitmapTransformUtils;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.TrackFilterManager;
import org.cynefen.lib.filter.gpu.video.GPUVideoView;

public class MVMagicFingerOpBar extends MVNormalOpBar implements VideoImageShowView.PlayTimeListener,
        GPUVideoView.OnFingerClickListener,
        VideoImageShowView.MagicSizeListener,
        MVPreViewSeekBar2.VisibleListener,
        MVMagicEffectSizeBar.EffectSizeListener, VideoImageShowView.BackListener, MVMagicTipOne.MVMagicTipDismissListener
{
    /**
     * Timeline with preview thumbnails; its progress callbacks seek videoView through
     * seekListener, and onPlayTime moves it back in step with playback.
     */
    private MVPreViewSeekBar2 seekBar;
    private VideoImageShowView videoView;
    private MVColorCoverView coverView;
    /**
     * Cover of the stroke in progress, from onFingerDown until onFingerUp; progressUpdater and
     * finishUpdater extend its endRatio.
     */
    private MVColorCoverView.CoverItem currentCover;
    private MVMagicEffectSizeBar effectSizeBar;
    private EffectItemStore coverManager;

    /**
     * Stroke being drawn, null between strokes; a lifeTime of -1 marks it as still open.
     */
    private ParticleTrack particleTrack;
    private MagicBean magicBean;

    /**
     * Brush scale in the range 0 to 1, applied to each new track in onFingerDown; replaced by a
     * MagicRes scale on selection or by the size bar.
     */
    private float sizeScalar = 0.5f;
    /**
     * True only between onFingerDown and onFingerUp, so stray move and up events are ignored.
     */
    private boolean tracking;
    private FrameLayout tipContainer;

    private MVPreViewSeekBar2.ActionListener seekListener = new MVPreViewSeekBar2.ActionListener() {
        @Override
        public void onProgressChanged(float percent, boolean fromUser) {
            if (videoView != null && videoView.getInputOperator() != null) {
                if (videoView != null) {
                    if (videoView.isPlaying()) videoView.pause();
                    long totalTimes = videoView.getTotalTimeMs();
                    if (fromUser) {
                        // Seeks to a fraction of the total length, for example 0.25 of 8000 ms
                        // gives 2000 ms; the flag tells the video view whether the user dragged.
                        videoView.seekTo((int) (totalTimes * percent), true);
                    } else {
                        videoView.seekTo((int) (totalTimes * percent), false);
                    }
                }
            }
        }

        @Override
        public void onProgressStart() {
            if (videoView != null && videoView.isPlaying()) videoView.pause();
        }
    };
    /**
     * Makes the end-of-video handling in onPlayTime run once each time playback reaches the last
     * 200 ms; it is cleared again once playback is before that zone.
     */
    boolean tipShown = false;

    public MVMagicFingerOpBar(Context context) {
        super(context);
    }

    public MVMagicFingerOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVMagicFingerOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs videoView, coverView and coverManager to be set. The covers are handed to the store as
     * FINGER items before coverView is cleared; clearing first would store nothing.
     */
    private void resetOpBar() {
        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
        if (seekBar != null) seekBar.clearBitmaps();
        videoView.setTextureEnabled(false);
        videoView.refreshPlayer();
        videoView.setOnFingerClickListener(null);
        coverManager.addItems(coverView.getCovers(), EffectMenuAdapter.EffectType.FINGER, true);
        coverView.clear();
        videoView.setBackAndMagicSizeVisibility(View.GONE, View.GONE);
        // Drops every pending runnable on mainHandler, which ends the self-rescheduling
        // progressUpdater.
        mainHandler.removeCallbacksAndMessages(null);
        if (effectSizeBar != null && effectSizeBar.getVisibility() == View.VISIBLE) {
            effectSizeBar.hideAnimated();
        }
    }

    /**
     * The flag is saved only after the tip is actually added, so with no tipContainer the tip can
     * still appear later.
     */
    private void showTipOne() {
        if (!TipPrefs.isTipShown(getContext(), "tip_key_magic")) {
            if (tipContainer != null) {
                MVMagicTipOne tipView = new MVMagicTipOne(getContext());
                tipView.setListener(this);
                tipContainer.addView(tipView);
                TipPrefs.setTipShown(getContext(), "tip_key_magic");
            }
        }
    }

    /**
     * Looks up the size bar inside the video view's layout on first use and registers this bar as
     * its listener, then toggles it, first setting the slider to the current sizeScalar.
     */
    @Override
    public void onMagicSizeClick() {
        if (videoView != null) {
            if (effectSizeBar == null) {
                effectSizeBar = (MVMagicEffectSizeBar) videoView.findViewById(R.id.mv_magic_effect_sizebar);
                effectSizeBar.setEffectSizeBarListener(this);
            }
            if (effectSizeBar != null) {
                effectSizeBar.setSeekbarScalar(sizeScalar);
                if (effectSizeBar.getVisibility() == View.VISIBLE) {
                    effectSizeBar.hideAnimated();
                } else {
                    effectSizeBar.showAnimated();
                }
            }
        }
    }

    @Override
    public void onFingerDown(float startTranX, float startTranY) {
        if (videoView != null) {
            // Each stroke gets its own track built from the selected bean, starting at the current
            // play time.
            particleTrack = new ParticleTrack(magicBean);
            particleTrack.setScale(sizeScalar);
            particleTrack.progress = videoView.getCurPlayMs();
            if (!videoView.isPlaying()) {
                videoView.play();
            }
            // The first segment starts and ends at the same point; onFingerUp widens it for very
            // short strokes.
            particleTrack.appendTrack(new ParticleTrack.Track(new PointF(startTranX, startTranY), new PointF(startTranX, startTranY), videoView.getCurPlayMs()));
            // The local copy keeps the queued runnable tied to this track even after onFingerUp
            // sets the field to null.
            final ParticleTrack track = particleTrack;
            videoView.getInputOperator().enqueue(new Runnable() {
                @Override
                public void run() {
                    videoView.addParticleTrack(track);
                }
            });
            videoView.getInputOperator().requestRender();
            currentCover = new MVColorCoverView.CoverItem(getRandomColor());
            // Multiplying by 1.f forces float division; for example 3000 ms of 12000 ms gives 0.25
            // for both start and end.
            currentCover.startRatio = videoView.getCurPlayMs() * 1.f / videoView.getTotalTimeMs();
            currentCover.endRatio = currentCover.startRatio;
            if (coverView != null) {
                coverView.addCover(currentCover);
                coverView.invalidate();
            }
            // Starts the 100 ms loop that grows the cover while the finger is down.
            mainHandler.post(progressUpdater);
            if (effectSizeBar != null && effectSizeBar.getVisibility() == View.VISIBLE) {
                effectSizeBar.hideAnimated();
            }
            tracking = true;
        }
    }

    @Override
    public void onConfirm() {
        // Confirm and cancel take the same path, so covers drawn so far are kept in the store
        // either way.
        resetOpBar();
        dismiss();
    }

    @Override
    protected void onCancel() {
        resetOpBar();
        dismiss();
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_op_bar_finger, this, true);
        seekBar = (MVPreViewSeekBar2) findViewById(R.id.seek_bar);
        RecyclerView menuLayout = (RecyclerView) findViewById(R.id.menu_sub_layout);
        menuLayout.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // schemeColor holds 15 dp converted to pixels and is passed as all three spacing values.
        int schemeColor = DisplayUtils.dip2px(getContext(), 15.0f);
        menuLayout.addItemDecoration(new SpaceItemDecoration(schemeColor, schemeColor, schemeColor));
        MagicAdapter adapter = new MagicAdapter(getContext());
        adapter.setListener(new MagicAdapter.OnMagicSelectListener() {
            @Override
            public void onMagicSelected(MagicBean bean) {
                // Runs even when the bean is null, so the texture is enabled on any selection.
                videoView.setTextureEnabled(true);
                if (bean != null) {
                    magicBean = bean;
                    if (magicBean instanceof MagicRes) {
                        sizeScalar = ((MagicRes) magicBean).scale;
                        // Only MagicRes items bring their own scale, so only they show the size
                        // button.
                        videoView.setBackAndMagicSizeVisibility(View.VISIBLE, View.VISIBLE);
                    } else {
                        videoView.setBackAndMagicSizeVisibility(View.VISIBLE, View.GONE);
                    }
                    AnalyticsLogger.logEvent(getContext(), "Magic", "Finger", magicBean.getMagicName());
                }
                showTipOne();
            }
        });
        menuLayout.setAdapter(adapter);
        coverView = (MVColorCoverView) findViewById(R.id.code_container_finger);
        bindViews();
    }

    @Override
    protected void onTouchDown() {
        super.onTouchDown();
        if (effectSizeBar != null && effectSizeBar.getVisibility() == View.VISIBLE) {
            effectSizeBar.hideAnimated();
        }
    }

    public void setSeekPosition(int processTime, int totalTime) {
        if (seekBar != null) {
            // Converts playback time to a fraction; 4500 of 9000 gives 0.5.
            seekBar.setSeekBarPosition(processTime * 1.f / totalTime);
        }
    }

    @Override
    protected String getTile() {
        return getContext().getResources().getString(R.string.finger_magic);
    }

    @Override
    public void onPlayTime(final int time) {
        // Proceeds only while attached and with an input operator; the seek bar update is posted
        // to mainHandler instead of being applied here.
        if (isAttachedToWindow() && videoView != null && videoView.getInputOperator() != null) {
            final int totalDuration = videoView.getInputOperator().updateTotalDuration();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setSeekPosition(time, totalDuration);
                }
            });
            // The end zone is the last 200 ms; with a total of 10000, a time of 9850 counts as the
            // end.
            boolean end = time + 200 >= totalDuration;
            if (!end && tipShown) tipShown = false;
            if (end && !tipShown) {
                // A stroke still open at the end is closed at the total duration; cover growth
                // stops and finishUpdater stretches it to the end of the timeline.
                if (particleTrack != null && particleTrack.lifeTime == -1) {
                    particleTrack.lifeTime = totalDuration;

                    mainHandler.removeCallbacks(progressUpdater);
                    mainHandler.post(finishUpdater);
                }
                tipShown = true;
            }
        }
    }

    @Override
    public void onBitmapsReady() {
        // Covers are redrawn once the seek bar reports its thumbnails ready.
        if (coverView != null) coverView.invalidate();
    }

    @Override
    public void onFingerMove(float startTranX, float startTranY, float endTranX, float endTranY) {
        // Each move adds a segment from the previous to the current point, stamped with the play
        // time, and resumes playback if it was paused.
        if (!tracking) return;
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                videoView.play();
            }
            if (particleTrack != null) {
                particleTrack.appendTrack(new ParticleTrack.Track(new PointF(startTranX, startTranY), new PointF(endTranX, endTranY), videoView.getCurPlayMs()));
            }
        }
    }

    @Override
    public void onFingerUp() {
        if (!tracking) return;
        tracking = false;
        // The stroke is closed at the current time unless onPlayTime already closed it at the end
        // of the video.
        if (particleTrack != null && particleTrack.lifeTime == -1) {
            particleTrack.lifeTime = videoView.getCurPlayMs();
        }
        if (coverView != null) {
            // A zero-width cover is widened by 0.02 of the timeline so it stays visible, for
            // example 0.25 becomes 0.27.
            if (currentCover.startRatio == currentCover.endRatio) {
                currentCover.endRatio = currentCover.startRatio + 0.02f;
                coverView.invalidate();
            }
        }
        // With only one or two track segments, shift the first segment's end point
        if (particleTrack != null) {
            int trackCount = particleTrack.getTrackCount();
            if (trackCount == 1 || trackCount == 2) {
                // The first segment was created with identical start and end points in
                // onFingerDown. This offset of 0.01 on both axes (finger points run from -1 to 1)
                // gives short strokes a segment of nonzero length.
                PointF lastPoint = particleTrack.getTracks().get(0).lastPoint;
                float tmpX = lastPoint.x + 0.01f;
                float tmpY = lastPoint.y + 0.01f;
                particleTrack.getTracks().get(0).lastPoint = new PointF(tmpX, tmpY);
            }
        }
        // Stops cover growth and clears the per-stroke fields; the queued track stays in the video
        // view.
        mainHandler.removeCallbacks(progressUpdater);
        particleTrack = null;
        currentCover = null;
    }

    @Override
    public void onBackClick() {
        // The last track and the last cover are removed together so the rendered strokes and the
        // timeline spans stay paired.
        if (videoView.getMagicFingerManager() != null && videoView.getMagicFingerManager().getTrackCount() > 0) {
            if (videoView != null && coverView != null) {
                videoView.undoParticleTrack();
                coverView.undo();
            }
        }
    }

    /**
     * Called when the first tip closes; the second tip shows the tip image of a selected MagicRes,
     * and for other beans it is added without an image.
     */
    @Override
    public void onDismissed() {
        /*Show tip two*/
        if (tipContainer != null) {
            MVMagicTipTwo tipTwo = new MVMagicTipTwo(getContext());
            if (magicBean instanceof MagicRes) {
                // A resType of 0 loads tip as an asset path; any other value decodes it as a file
                // path.
                if (((MagicRes) magicBean).resType == 0) {
                    tipTwo.setResource(BitmapTransformUtils.loadAssetBitmap(getContext().getResources(), ((MagicRes) magicBean).tip));
                } else {
                    tipTwo.setResource(android.graphics.BitmapFactory.decodeFile(((MagicRes) magicBean).tip));
                }
            }
            tipContainer.addView(tipTwo);
        }
    }

    /**
     * While attached, it reposts itself every 100 ms and moves the open cover's end to the current
     * play ratio; the check keeps the end from going below the start after a backward seek.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (currentCover != null) {
                float end = videoView.getCurPlayMs() * 1.f / videoView.getTotalTimeMs();
                if (currentCover.startRatio <= end) currentCover.endRatio = end;
            }
            coverView.invalidate();
            if (isAttachedToWindow()) {
                mainHandler.postDelayed(progressUpdater, 100);
            }
        }
    };

    /**
     * A one-shot step: it extends the open cover to 1.0 when the end is reached, then redraws.
     */
    private Runnable finishUpdater = new Runnable() {
        @Override
        public void run() {
            if (currentCover != null) {
                float end = videoView.getCurPlayMs() * 1.f / videoView.getTotalTimeMs();
                if (currentCover.startRatio <= end) currentCover.endRatio = 1.0f;
            }
            if (coverView != null) coverView.invalidate();
            mainHandler.removeCallbacks(finishUpdater);
        }
    };

    /**
     * Replaces coverView's items with the FINGER covers saved in the store; a null list leaves the
     * view empty.
     */
    public void setCoverContainer(EffectItemStore coverManager) {
        this.coverManager = coverManager;
        if (coverView != null) {
            coverView.clear();
            List<MVColorCoverView.CoverItem> items = this.coverManager.getItems(EffectMenuAdapter.EffectType.FINGER);
            if (items == null) return;
            for (MVColorCoverView.CoverItem item : items) {
                coverView.addCover(item);
            }
        }
    }

    public void setDefaultSeekBallPosition(float pos) {
        if (seekBar != null) seekBar.setSeekBarPosition(pos);
    }

    public void setFullTool(FrameLayout frameContainer) {
        // Tips are added to this container; without it neither tip is shown.
        tipContainer = frameContainer;
    }

    /**
     * Wiring happens only when the view has an input operator and the seek bar exists; the shared
     * TrackFilterManager instance is installed if the view has no manager yet.
     */
    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        if (this.videoView != null && this.videoView.getInputOperator() != null) {
            if (this.videoView != null && seekBar != null) {
                if (this.videoView.getMagicFingerManager() == null) {
                    TrackFilterManager manager = TrackFilterManager.getInstance();
                    this.videoView.setMagicFingerManager(manager);
                }
                this.videoView.setPlayTimeListener(this);
                this.videoView.setOnFingerClickListener(this);
                // The size button stays hidden until a MagicRes is selected.
                this.videoView.setBackAndMagicSizeVisibility(View.VISIBLE, View.GONE);
                this.videoView.setMagicOpListener(this);
                this.videoView.setBarCommonCallback(this);
                seekBar.setActionListener(seekListener);
                seekBar.setVisibleListener(this);
                // The seek bar gets thumbnail items built from the input operator, plus the total
                // time.
                seekBar.setData(ResourceItemFactory.create().buildItems(videoView.getInputOperator()), videoView.getTotalTimeMs());
            }
        }
    }

    @Override
    public void onScalarChanged(float scalar) {
        // Values outside 0 to 1 are ignored and the previous scale is kept.
        if (scalar >= 0.0f && scalar <= 1.0f) {
            this.sizeScalar = scalar;
        }
    }
}
