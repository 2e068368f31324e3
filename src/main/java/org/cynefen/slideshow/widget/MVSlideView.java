/*
 * A frame layout that joins a slideshow player to two child views taken from its inflated layout:
 * a GPU render view that shows frames and filters, and a sticker canvas drawn above it. Player
 * callbacks are passed on to an optional SlideViewListener, and work on the GPU view and the
 * sticker canvas is posted to a Handler, which runs it on the thread that built the view. Playback
 * time also drives the stickers: each sticker from the EffectManager2 is shown or hidden by its
 * time range. The view also serves as the sticker canvas's callback, tracks the selected sticker
 * and passes sticker events on to the callback list and to OnStickerChangedListener. The audio and
 * time getters and setters hand off to the player and fall back to fixed defaults when it is null.
 */
package org.cynefen.slideshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dorvaTro.slideshow.res.sticker.GifStickerCanvasView;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.video.GPUVideoView;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.stickerbase.core.ImageHandle;
import org.nordavia.lib.stickerbase.callback.StickerCallback;
import org.nordavia.lib.sticker.drawonview.DMStickerCanvasView;
import org.cynefen.slideshow.effect.model.EffectItem;
import org.cynefen.slideshow.effect.model.EffectManager2;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectResList;
import org.cynefen.slideshow.theme.Theme;
import org.cynefen.slideshow.utils.MVVideoImageRes;
import org.bridazo.musicvideo.slideshowtemp.R;

public class MVSlideView extends FrameLayout implements StickerCallback {
    EffectManager2 stickerManager;
    SlideViewListener slideViewListener = null;
    private Context context = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view, and
     * every posted Runnable below runs there.
     */
    private Handler handler = new Handler();
    private DMStickerCanvasView stickerView;
    private List<StickerCallback> listeners;
    private GPUVideoView gpuView;
    /**
     * One filter group is created here and handed to the player, which reports filter changes back
     * through onFilterChanged.
     */
    private GPUImageFilterGroup filters = new GPUImageFilterGroup(new ArrayList<GPUImageFilter>());
    SlideShowPlayer player = null;
    private ImageHandle selectedSticker;
    private List<Bitmap> bitmaps = new ArrayList<>();
    public OnStickerChangedListener stickerChangedListener;
    public interface SlideViewListener{
        void onFrameUpdate(int index, int i, int s, int count, String path, float x, float y);

        void onPlayStarted();
        void onTimeChanged(int time);
        void onSegmentChanged(int segIndex);
        void onPlayPaused();
        void onPlayStopped();
    }

    // Interfaces
    public interface OnStickerChangedListener {
        void onStickerSelected(int id);

        void onStickerRemoved(int id);

        void onStickersUpdated();
        /**
         * 播放结束
         */
        void onPlayCompleted();
    }

    public MVSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MVSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        // The application context, not the caller's, is kept and given to the player, so the
        // player does not hold a reference to the calling context.
        this.context = context.getApplicationContext();
        Log.i("SlideShow", "MVSlideView initView");
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_slide, this, true);
        // setStickerTime casts stickerView back to GifStickerCanvasView, so the layout's
        // sticker_view must be that type.
        stickerView = (GifStickerCanvasView) findViewById(R.id.sticker_view);
        stickerView.prepareCanvas();
        stickerView.prepareStickers();
        // Registering this view as the callback sends the canvas's sticker events into
        // onStickerSelected, onStickerCleared and the other StickerCallback methods below.
        stickerView.setStickerCallBack(this);
        listeners = new ArrayList<>();
        gpuView = (GPUVideoView) findViewById(R.id.gpuImageView);
        gpuView.setCleanBeforeDraw(false);
        player = new SlideShowPlayer(this.context, filters);
        player.setPlayerCallback(new SlideShowPlayer.PlayerCallback() {
            @Override
            public void onFrameUpdate(int i, int i1, int s, int count, String path, float x, float y) {
                if(slideViewListener!=null)
                    slideViewListener.onFrameUpdate(i, i1, s, count, path, x, y);
            }

            @Override
            public void onPlayStarted() {
                if(slideViewListener!=null)
                    slideViewListener.onPlayStarted();
            }
            @Override
            public void onTimeChanged(int i) {
                // Besides passing the time to the listener, the integer time is also sent to the
                // sticker canvas through setStickerTime.
                if(slideViewListener!=null)
                    slideViewListener.onTimeChanged(i);
                //滑块更新了，更新贴纸
                setStickerTime(i);
            }
            @Override
            public void onSegmentChanged(int segIndex) {
                if(slideViewListener!=null)
                    slideViewListener.onSegmentChanged(segIndex);
            }
            @Override
            public void onPlayPaused() {//暂停
                if(slideViewListener!=null)
                    slideViewListener.onPlayPaused();
            }
            @Override
            public void onPlayStopped() {
                if(slideViewListener!=null)
                    slideViewListener.onPlayStopped();
            }


            @Override
            public void onRenderRequested() {
                // Posting lets the player ask for a render from any thread. The render request
                // then runs on the handler's thread and is skipped if gpuView is null.
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(gpuView!=null)
                            gpuView.requestRender();
                    }
                });
            }
            @Override
            public void onSegmentCountChanged(int count) {
            }

            @Override
            public void onTimeUpdated(float time) {
                // The float time from this callback decides which stickers are visible, while the
                // integer time from onTimeChanged sets the canvas time.
                updateStickerVisibility(time);
            }

            @Override
            public void onFilterChanged(final GPUImageFilter filter) {
                // The filter is applied on the handler's thread. It is declared final so that the
                // posted Runnable can capture it.
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(gpuView!=null)
                            gpuView.setFilterNotRecycle(filter);
                    }
                });
            }
            @Override
            public void onBitmapChanged(final Bitmap bmp) {
                // Unlike the render and filter callbacks, this calls gpuView directly, on whatever
                // thread the player uses. The image is set without rendering, so it shows only
                // after a later render request.
                gpuView.setImageWithOutRender(bmp);
            }
        });
    }

    /**
     * The cast needs stickerView to still be a GifStickerCanvasView, including after
     * setSfcView_faces has replaced it.
     */
    private void setStickerTime(final int i) {
        handler.post(new Runnable(){
            @Override
            public void run() {
                ((GifStickerCanvasView)stickerView).setTime(i);
            }
        });
    }

    // Shows the stickers whose time range contains the given time and hides the others
    private void updateStickerVisibility(final float time) {
        // Nothing is posted until setStickerManager has supplied a manager.
        if(stickerManager!=null){
            handler.post(new Runnable(){
                @Override
                public void run() {
                    int count = stickerManager.getTotalCount();
                    if(count > 0 && stickerManager != null && stickerView != null) {
                        for (int i = 0; i < count; i++) {
                            EffectItem effectItem = stickerManager.getItem(i);
                            // Both ends of the range count, with offset as the start and scale as
                            // the end. For example, with offset 2.0 and scale 5.0, time 5.0 shows
                            // the sticker and time 5.1 hides it.
                            if (time >= effectItem.offset && time <= effectItem.scale) {
                                stickerView.showSticker(effectItem.key);
                            } else {
                                stickerView.hideSticker(effectItem.key);
                            }
                        }
                        // The canvas is invalidated once, after all the show and hide calls, so it
                        // redraws once for each update.
                        stickerView.invalidate();
                    }
                }
            });
        }
    }

    @Override
    public void onStickerCleared() {
        // When no sticker is selected, the id stays -1, and OnStickerChangedListener is still told
        // of a removal with that id.
        int id = -1;
        if(selectedSticker != null && stickerView != null) {
            id = selectedSticker.stickerId;
            stickerView.clearCurrentSticker();
            Bitmap bmp = selectedSticker.getBitmap();
            for(int i = 0; i < bitmaps.size(); i++){
                // The bitmaps are compared by reference. The loop stops right after the removal,
                // so it never keeps indexing a list it has just shortened, and only a bitmap found
                // in this list gets recycled.
                if(bmp == bitmaps.get(i)) {
                    bitmaps.remove(bmp);
                    bmp.recycle();
                    break;
                }
            }
            selectedSticker = null;
        }
        if(stickerChangedListener != null)
            stickerChangedListener.onStickerRemoved(id);

        if (listeners != null) {
            for (StickerCallback listener : listeners) {
                listener.onStickerCleared();
            }
        }
    }

    @Override
    public void onStickerReset() {
        // A reset clears the selection and tells the callback list only. OnStickerChangedListener
        // gets nothing here.
        selectedSticker = null;
        if (listeners != null) {
            for (StickerCallback listener : listeners) {
                listener.onStickerReset();
            }
        }
    }

    @Override
    public void onStickerSelected(ImageHandle sticker) {
        // A null sticker is still stored and sent to the callback list, but
        // OnStickerChangedListener hears only of non-null stickers, by their id.
        selectedSticker = sticker;
        if (listeners != null) {
            for (StickerCallback listener : listeners) {
                listener.onStickerSelected(sticker);
            }
        }
        if(stickerChangedListener != null && sticker!=null)
            stickerChangedListener.onStickerSelected(sticker.stickerId);
    }

    /**
     * 播放结束
     */
    @Override
    public void onPlayCompleted() {
        if(stickerChangedListener !=null)
            stickerChangedListener.onPlayCompleted();
    }
    public int getAudioDuration() {
        // Every getter of this kind returns a fallback when there is no player: 0 for times and
        // durations, null for the path and 1.0 for the volume.
        int duration = 0;
        if(player != null) duration = player.getAudioDuration();
        return duration;
    }

    public int getAudioEndTime() {
        int time = 0;
        if(player != null) time = player.getAudioEndTime();
        return time;
    }

    public String getAudioPath() {
        String path = null;
        if(player != null) path = player.getAudioPath();
        return path;
    }

    public int getAudioStartTime() {
        int time = 0;
        if(player != null) time = player.getAudioStartTime();
        return time;
    }

    public int getAudioTotalDuration() {
        int duration = 0;
        if(player != null) duration = player.getAudioTotalDuration();
        return duration;
    }

    public float getAudioVolume() {
        float volume = 1.0f;
        if(player != null) volume = player.getAudioVolume();
        return volume;
    }

    public Bitmap getCurBitmap() {
        // Returns the image currently held by the GPU view, with no player involved.
        return gpuView.getImage();
    }

    public MVVideoImageRes getCurImageRes() {
        MVVideoImageRes item = null;
        if(player != null) item = player.getCurImageRes();
        return item;
    }

    public int getCurPlayTimeMs() {
        int time = 0;
        if(player != null) time = player.getCurPlayTimeMs();
        return time;
    }

    public int getDuration() {
        int duration = 0;
        if(player != null) duration = player.getDuration();
        return duration;
    }

    public Bitmap getResultSticker() {
        Bitmap bitmap = null;
        if(stickerView != null)
            bitmap = stickerView.getResultBitmap();
        return bitmap;
    }

    /**
     * Returns the sticker canvas that every sticker method here acts on. setSfcView_faces can
     * replace it, but the replacement is not given this view as its callback.
     */
    public DMStickerCanvasView getSfcView_faces() {
        return stickerView;
    }

    public int getStickerCount() {
        int count = 0;
        if(stickerView != null)
            count = stickerView.getStickersCount();
        return count;
    }


    @Override
    public void onStickersUpdated() {
        if (listeners != null) {
            for (StickerCallback listener : listeners) {
                listener.onStickersUpdated();
            }
        }
        if(stickerChangedListener!=null)
            stickerChangedListener.onStickersUpdated();
    }

    @Override
    public void setCurSticker(ImageHandle hSticker) {
        selectedSticker = hSticker;
    }

    public void setAudioStartTime(int startTime) {
        if(player!=null)
            player.setAudioStartTime(startTime);
    }

    public void setAudioVolume(float volume) {
        if(player!=null)
            player.setAudioVolume(volume);
    }


    public void setCurPlayTimeMs(int curTime) {
        if(player!=null)
            player.setCurPlayTimeMs(curTime);
    }

    public void setCurSelSticker(ImageHandle hSticker) {
        this.selectedSticker = hSticker;
    }

    public void setCycleAudio(boolean cycleAudio) {
        if(player!=null)
            player.setCycleAudio(cycleAudio);
    }

    public void setOnStickerChangedListener(OnStickerChangedListener listener) {
        // This one listener receives selection, removal, update and play-completed events. Setting
        // a new listener replaces the old one.
        this.stickerChangedListener = listener;
    }
    public void setSfcView_faces(DMStickerCanvasView sticker_view) {
        this.stickerView=sticker_view;
    }

    public void setSlideViewListener(SlideViewListener slideViewListener) {
        this.slideViewListener = slideViewListener;
    }

    public void setSpecialEffectShowManager(SpecialEffectResList list) {
        if(player!=null)
            player.setSpecialEffectShowManager(list);
    }


    public void setSrcList(List<MVVideoImageRes> list) {
        if(player!=null)
            player.setSrcList(list);
    }
    public void setStickerManager(EffectManager2 stickerManager) {
        // Until a manager is set, time updates leave every sticker's visibility as it is.
        this.stickerManager = stickerManager;
    }

    public void setTheme(Theme theme) {
        if(player!=null)
            player.setTheme(theme);
    }

}
