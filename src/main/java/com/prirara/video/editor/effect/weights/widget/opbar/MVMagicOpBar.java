/*
 * Drives the magic-effect bar: the user picks an effect from a horizontal list, then draws on the
 * video. Each stroke becomes a particle track queued to the video view for rendering, plus a
 * colored cover strip on the timeline view that marks the span of playback it covers. setVideoInfo
 * must run after initView, because it needs the seek bar; it registers this bar as the video
 * view's play-time, finger, magic-op and common-bar listener. startDrawing creates the shared
 * particleTrack and currentCover, onMove extends the track, progressUpdater stretches the cover
 * every 100 ms, and onUp or the end of playback closes both. clearState writes the covers back
 * into the CoverContainer and detaches the view listeners.
 */
package com.prirara.video.editor.effect.weights.widget.opbar;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.adapter.MVMagicOpAdapter;
import com.prirara.video.editor.effect.adapter.MagicCoverType;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.util.CoverContainer;
import com.prirara.video.editor.effect.util.EventLogger;
import com.prirara.video.editor.effect.util.TipPrefs;
import com.prirara.video.editor.effect.weights.widget.MVColorCoverView;
import com.prirara.video.editor.effect.weights.widget.MVMagicEffectSizeBar;
import com.prirara.video.editor.effect.weights.widget.MVPreViewSeekBar;
import com.prirara.video.editor.effect.weights.widget2.tips.MVMagicTipOne;
import com.prirara.video.editor.effect.weights.widget2.tips.MVMagicTipTwo;
import com.dorvaTro.videoeditor.resouce.InputRes;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.util.Iterator;
import java.util.List;

import org.nordavia.lib.bitmap.BitmapUtil;
import org.nordavia.lib.util.ScreenUtil;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicFingerManager;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.video.GPUVideoView;

@Deprecated
public class MVMagicOpBar extends MVNormalOpBar implements VideoImageShowView.PlayTimeListener, GPUVideoView.FingerClickListener,
        VideoImageShowView.BarCommonCallback, MVPreViewSeekBar.SeekBarVisibleListener, MVMagicEffectSizeBar.EffectSizeBarListener,
        VideoImageShowView.MagicOpListener, MVMagicTipOne.TipOneListener {

    private MVPreViewSeekBar seekBar;
    private VideoImageShowView videoView;
    private CoverContainer coverContainer;
    private MVColorCoverView coverView;
    private MVMagicOpAdapter magicAdapter;
    /**
     * Effect chosen in the adapter; startDrawing builds each new ParticleTrack from it, so it
     * stays null until the first selection.
     */
    private MagicBean magicBean;
    private MVMagicEffectSizeBar sizeBar;
    private FrameLayout fullTool;
    /**
     * Set by onUp: true when the finished track had exactly one segment, false otherwise.
     */
    private boolean drawing = false;
    /**
     * Particle size factor, starting at 0.5. A MagicRes selection replaces it with the bean's own
     * scale, and the size bar replaces it through onScaleChanged. It is applied to each new track
     * and pushed to the size bar whenever the bar is toggled.
     */
    private float scale = 0.5f;

    public MVMagicOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVMagicOpBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Converts a seek fraction into milliseconds of the first input. For a clip trimmed from 2000
     * to 10000 ms, total is 8000, so percent 0.25 seeks to 2000. When end minus start is zero or
     * negative, the full duration is used instead. Playback is paused before the seek.
     */
    private MVPreViewSeekBar.SeekBarActionListener seekListener = new MVPreViewSeekBar.SeekBarActionListener() {
        @Override
        public void onSeek(float percent, boolean isUser) {
            if (videoView != null && videoView.getInputOperator() != null) {
                if (videoView == null) {
                    return;
                }

                if (videoView.isPlaying()) {
                    videoView.pause();
                }

                InputRes res = videoView.getInputOperator().getInputRes(0);
                if (res != null) {
                    long total = res.endTime - res.startTime;

                    if (total <= 0) {
                        total = res.duration;
                    }

                    if (isUser) {
                        videoView.seekTo((int) (percent * total), true);
                    } else {
                        videoView.seekTo((int) (percent * total), false);
                    }
                }
            }
        }

        @Override
        public void onSeekStart() {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
    };

    /**
     * reset and onDetach run the same teardown: clear the magic state first, then unregister.
     */
    @Override
    public void reset() {
        clearState();
        unregister();
    }

    @Override
    protected void onDetach() {
        clearState();
        unregister();
    }

    /**
     * Needs setVideoInfo and setCoverContainer to have run first, since videoView, coverView and
     * coverContainer are used here without null checks.
     */
    private void clearState() {

        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);

        if (seekBar != null) {
            seekBar.release();
        }


        // Disables magic input and resets the view's magic state, so the drawn tracks do not carry
        // over once the bar is torn down.
        videoView.setMagicEnabled(false);
        videoView.resetMagic();

        videoView.setOnFingerClickListener(null);

        // Must stay before clearCovers on the next line, which empties the view these covers are
        // read from; swapping the two would save nothing useful.
        coverContainer.saveCovers(coverView.getCovers(), MagicCoverType.CoverType.MAGIC, true);

        coverView.clearCovers();

        videoView.setToolButtonsVisibility(8, 8);

        // Stops the 100 ms cover refresh loop in case a stroke was still in progress.
        removeCallbacks(progressUpdater);

        if (sizeBar != null && sizeBar.getVisibility() == View.VISIBLE) {
            sizeBar.hide();
        }
    }

    /**
     * Inflates the layout, sets up the effect list with 15 dp spacing and installs the selection
     * handler. seekBar and coverView are found here, so setVideoInfo skips its wiring if it runs
     * before this.
     */
    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(2131493208, this, true);

        seekBar = (MVPreViewSeekBar) findViewById(2131297001);

        RecyclerView recyclerView = (RecyclerView) findViewById(2131296998);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        int space = ScreenUtil.dip2px(getContext(), 15);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, space, space));

        magicAdapter = new MVMagicOpAdapter(getContext());
        magicAdapter.setOnMagicSelectListener(new MVMagicOpAdapter.OnMagicSelectListener() {
            @Override
            public void onMagicSelected(MagicBean magicBean) {
                // Magic is enabled even when the selected bean is null; only a non-null bean
                // replaces magicBean and the logged name.
                videoView.setMagicEnabled(true);
                if (magicBean != null) {
                    MVMagicOpBar.this.magicBean = magicBean;

                    // Only MagicRes beans carry a scale, so other beans keep whichever scale was
                    // set last; the two branches also pass different second tool-button values.
                    if (magicBean instanceof MagicRes) {
                        scale = ((MagicRes) MVMagicOpBar.this.magicBean).scale;
                        videoView.setToolButtonsVisibility(0, 0);
                    } else {
                        videoView.setToolButtonsVisibility(0, 8);
                    }
                    EventLogger.logEvent(getContext(), "Magic", "Magic", ((MVMagicOpBar.this.magicBean).getMagicName()));
                }

                // Called on every selection, but showTip adds the tip only while its stored flag
                // is unset.
                showTip();
            }
        });

        recyclerView.setAdapter(magicAdapter);

        coverView = (MVColorCoverView) findViewById(2131296564);

        initCommonViews();
    }

    /**
     * Finds the size bar inside the video view on first use and registers this bar as its
     * listener. Each later call toggles the size bar, pushing the current scale first so the bar
     * opens at the value the next stroke will use.
     */
    @Override
    public void showSizeBar() {
        if (videoView != null) {
            if (sizeBar == null) {
                sizeBar = (MVMagicEffectSizeBar) videoView.findViewById(2131296997);
                sizeBar.setEffectSizeBarListener(this);
            }
            if (sizeBar != null) {
                sizeBar.setSeekbarScalar(scale);
                if (sizeBar.getVisibility() == View.VISIBLE) {
                    sizeBar.hide();
                } else {
                    sizeBar.show();
                }
            }
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        if (sizeBar != null && sizeBar.getVisibility() == View.VISIBLE) {
            sizeBar.hide();
        }
    }

    /**
     * Maps milliseconds to a 0..1 fraction: 3000 of 12000 gives 0.25. The float multiply avoids
     * integer division, which would truncate to 0. A total of 0 yields infinity or NaN, which is
     * passed on unchanged.
     */
    public void setProgress(int playTime, int totalTime) {
        if (seekBar != null) {
            seekBar.setSeekBarPosition(playTime * 1f / totalTime);
        }
    }

    @Override
    protected String getTile() {
        return getContext().getResources().getString(2131820856);
    }

    /**
     * Marks that the end-of-playback handling already ran for this pass. It is cleared once
     * playback is more than 200 ms before the end.
     */
    boolean tipShown = false;

    /**
     * The progress update is posted to this view's queue, with the time and duration captured in
     * finals; the end-of-play check runs directly in the callback.
     */
    @Override
    public void onPlayTime(int curPlayTimeMs) {
        if (videoView != null && videoView.getInputOperator() != null) {
            final int total = videoView.getInputOperator().getDuration();
            final int cur = curPlayTimeMs;
            post(new Runnable() {
                @Override
                public void run() {
                    setProgress(cur, total);
                }
            });

            // Anything within 200 ms of the end counts as finished: with a total of 10000, times
            // from 9800 on set end.
            boolean end = curPlayTimeMs + 200 >= total;

            if (!end && tipShown) {
                tipShown = false;
            }

            if (end && !tipShown) {// 播完了
                // A track still open (endTime -1) is closed at the total duration, the refresh
                // loop stops, and progressFinisher snaps the cover to the end.
                if (particleTrack != null && particleTrack.endTime == -1) {
                    particleTrack.endTime = total;
                    removeCallbacks(progressUpdater);
                    post(progressFinisher);
                }
                tipShown = true;
            }
        }
    }

    @Override
    public void onRefresh() {
        if (coverView != null) {
            coverView.invalidate();
        }
    }

    /**
     * Stroke being drawn, non-null only from startDrawing until onUp. An endTime of -1 is treated
     * as still open.
     */
    private ParticleTrack particleTrack;

    /**
     * Reschedules itself every 100 ms until onUp, clearState or the end of playback removes it. It
     * stretches currentCover's end to the current play fraction, so at 4500 of 9000 ms the end
     * becomes 0.5. The end moves only while the fraction is not before start, so after a backward
     * seek it stays where it was.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (currentCover != null) {
                float curPr = videoView.getCurPlayMs() * 1f / videoView.getTotalTimeMs();

                if (currentCover.start <= curPr) {
                    currentCover.end = curPr;
                }
            }

            coverView.invalidate();

            postDelayed(progressUpdater, 100);
        }
    };


    /**
     * Starts a stroke at (x, y): builds a track from the current bean and scale, stamps its start
     * time, starts playback and seeds the track with a zero-length segment. The track is added
     * through the input operator's event queue, followed by a render request. A cover with a
     * random color then starts and ends at the current play fraction, and the refresh loop begins.
     */
    @Override
    public void startDrawing(float x, float y) {

        if (videoView != null) {
            particleTrack = new ParticleTrack(magicBean);
            particleTrack.setScale(scale);
            particleTrack.startTime = videoView.getCurPlayMs();

            if (!videoView.isPlaying()) {
                videoView.play();
            }

            particleTrack.addTrack(new ParticleTrack.Track(new PointF(x, y), new PointF(x, y), videoView.getCurPlayMs()));
            // Captured in a final local because the queued runnable may run after onUp has already
            // set the field to null.
            final ParticleTrack track = particleTrack;
            if (drawing) {
                videoView.getInputOperator().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        videoView.addParticleTrack(track);
                    }
                });
                videoView.getInputOperator().requestRender();
            } else {
                videoView.getInputOperator().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        videoView.addParticleTrack(track);
                    }
                });
                videoView.getInputOperator().requestRender();
            }

            currentCover = new MVColorCoverView.CoverEntry(getRandomColor());
            currentCover.start = videoView.getCurPlayMs() * 1f / videoView.getTotalTimeMs();
            currentCover.end = currentCover.start;

            if (coverView != null) {
                coverView.addCover(currentCover);
                coverView.invalidate();
            }

            post(progressUpdater);

            // Starting a stroke closes an open size bar.
            if (sizeBar != null && sizeBar.getVisibility() == View.VISIBLE) {
                sizeBar.hide();
            }
        }
    }

    /**
     * Adds the second tip to the full-screen tool layer; nothing happens before setFullTool has
     * been called. A MagicRes loads its tip image from assets when resType is 0 and from a file
     * otherwise. Other beans get a tip with no image set.
     */
    @Override
    public void addSecondTip() {

        if (fullTool != null) {
            MVMagicTipTwo tip = new MVMagicTipTwo(getContext());

            if (magicBean != null && magicBean instanceof MagicRes) {
                if (((MagicRes) magicBean).resType == 0) {
                    tip.setResource(BitmapUtil.loadFromAssets(getContext().getResources(), ((MagicRes) magicBean).tip));
                } else {
                    tip.setResource(BitmapUtil.loadFromFile(getContext(), ((MagicRes) magicBean).tip));
                }
            }

            fullTool.addView(tip);
        }
    }

    /**
     * Appends a segment from the previous point to the current one, stamped with the play time.
     * Moves after onUp are ignored because particleTrack is then null. Playback is restarted if
     * something paused it during the stroke.
     */
    @Override
    public void onMove(float preX, float preY, float x, float y) {
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                videoView.play();
            }
            if (particleTrack != null) {
                particleTrack.addTrack(new ParticleTrack.Track(new PointF(preX, preY), new PointF(x, y), videoView.getCurPlayMs()));
            }
        }
    }

    /**
     * Runs once: sets an open cover's end to 1.0, the end of the timeline, instead of the current
     * fraction. It then removes any pending repeat of itself.
     */
    private Runnable progressFinisher = new Runnable() {
        @Override
        public void run() {
            if (currentCover != null) {
                float curPr = videoView.getCurPlayMs() * 1f / videoView.getTotalTimeMs();

                if (currentCover.start <= curPr) {
                    currentCover.end = 1.0f;
                }
            }

            if (coverView != null) {
                coverView.invalidate();
            }

            removeCallbacks(progressFinisher);
        }
    };


    /**
     * Closes the stroke: stamps the track's end time unless the end of playback already did. A
     * zero-width cover gets a width of 0.02, so a cover at 0.3 becomes 0.3 to 0.32. The refresh
     * loop stops, and both fields are cleared so later onMove calls do nothing until the next
     * startDrawing.
     */
    @Override
    public void onUp() {
        if (particleTrack != null && particleTrack.endTime == -1) {
            particleTrack.endTime = videoView.getCurPlayMs();
        }

        if (coverView != null) {
            if (currentCover.start == currentCover.end) {
                currentCover.end += 0.02f;
                coverView.invalidate();
            }
        }

        // a track with a single segment gets its end point nudged
        if (particleTrack.getTrackCount() == 1) {
            // A tap leaves only the seed segment, whose start and end points are equal; moving the
            // end by 0.01 on each axis gives it a nonzero length.
            particleTrack.getTracks().get(0).end.x += 0.01f;
            particleTrack.getTracks().get(0).end.y += 0.01f;

            drawing = true;
        } else {
            drawing = false;
        }

        removeCallbacks(progressUpdater);

        particleTrack = null;
        currentCover = null;
    }

    /**
     * Cover for the stroke in progress, shared by startDrawing, progressUpdater, progressFinisher
     * and onUp; null between strokes.
     */
    private MVColorCoverView.CoverEntry currentCover;

    /**
     * Removes the latest stroke when the finger manager holds at least one track. The last
     * particle track and the last cover are removed together, so the two lists stay in step.
     */
    @Override
    public void onDown() {
        if (videoView.getMagicFingerManager() != null) {
            if (videoView.getMagicFingerManager().getTrackCount() > 0) {
                if (videoView != null && coverView != null) {
                    videoView.undoParticleTrack();

                    coverView.removeLastCover();
                }
            }
        }
    }

    /**
     * Replaces the cover view's contents with the container's saved MAGIC covers. The container is
     * stored even when coverView is null or no list exists, and in the second case the view is
     * left empty. clearState later writes back to this container.
     */
    public void setCoverContainer(CoverContainer coverContainer1) {
        this.coverContainer = coverContainer1;
        if (coverView != null) {
            coverView.clearCovers();
            List<MVColorCoverView.CoverEntry> coverEntries = coverContainer1.getCovers(MagicCoverType.CoverType.MAGIC);
            if (coverEntries == null) {
                return;
            }
            Iterator<MVColorCoverView.CoverEntry> iterator = coverEntries.iterator();
            while (iterator.hasNext()) {
                MVColorCoverView.CoverEntry entry = iterator.next();
                coverView.addCover(entry);
            }
        }
    }

    /**
     * Moves the seek ball to a given 0..1 fraction, the same call setProgress makes.
     */
    public void setDefaultSeekBallPosition(float position) {
        if (seekBar != null) {
            seekBar.setSeekBarPosition(position);
        }
    }

    public void setFullTool(FrameLayout fullTool) {
        this.fullTool = fullTool;
    }

    /**
     * Stores the view, but wires it only when it already has an input operator and initView has
     * created the seek bar. Installs the MagicFingerManager instance when the view has none,
     * registers this bar for its callbacks, and sets a seek-bar preview only for a first input of
     * type 0.
     */
    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;

        if (videoView != null && videoView.getInputOperator() != null && seekBar != null) {

            if (this.videoView.getMagicFingerManager() == null) {
                MagicFingerManager manager = MagicFingerManager.getInstance();
                videoView.setMagicFingerManager(manager);
            }

            videoView.setPlayTimeListener(this);

            videoView.setOnFingerClickListener(this);

            videoView.setToolButtonsVisibility(0, 8);

            videoView.setMagicOpListener(this);

            videoView.setBarCommonCallback(this);

            seekBar.setActionListener(seekListener);

            seekBar.setVisibleListener(this);
            InputRes res = videoView.getInputOperator().getInputRes(0);
            if (res != null && res.type == 0) {
                seekBar.setPreviewSource(res.path, res.duration);
            }
        }
    }

    /**
     * Adds the first tip only while the tip_key_magic flag is unset and a full-screen tool layer
     * exists. The flag is marked right after the tip is added, so later selections skip it.
     */
    private void showTip() {
        boolean shown = TipPrefs.isShown(getContext(), "tip_key_magic");
        if (!shown && fullTool != null) {
            MVMagicTipOne tip = new MVMagicTipOne(getContext());
            tip.setListener(this);
            fullTool.addView(tip);

            TipPrefs.markShown(getContext(), "tip_key_magic");
        }
    }

    /**
     * Accepts only values from 0 to 1; a value such as 1.2 leaves the previous scale. The new
     * scale applies from the next stroke, because startDrawing copies it into each track when that
     * track is created.
     */
    @Override
    public void onScaleChanged(float percent) {

        if (percent >= 0.0f && percent <= 1) {
            scale = percent;
        }
    }
}
