/*
 * Connects a sticker canvas view with the rest of the editor: it adds image stickers scaled to a
 * fifth of the view width and centred, tracks the current sticker and its id, and relays the
 * canvas's StickerCallBack events to registered callbacks and to one StickerListener. Bitmaps
 * handed over through addStickerFromBitmap or addBitmap are kept in a list so that deleting their
 * sticker recycles them. updateStickers shows or hides each effect item's sticker from playback
 * progress, using the EffectManager2 given to setStickerList.
 */
package app.slideshow.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.dorvaTro.slideshow.res.sticker.StickerImageRes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.sticker.drawonview.DMStickerCanvasView;
import org.nordavia.lib.stickercore.callback.StickerCallBack;
import org.nordavia.lib.image.sticker.ImageHandle;
import org.cynefen.slideshow.effect.model.EffectItem;
import org.cynefen.slideshow.effect.model.EffectManager2;

public class StickerController implements StickerCallBack {
    private ImageHandle currentSticker;
    private DMStickerCanvasView canvasView;
    /**
     * Created only when the constructor gets a view; addCallback and the event relays skip it
     * while it is null.
     */
    private List<StickerCallBack> callbacks;
    public StickerListener listener;

    public interface StickerListener {
        void onStickerSelected(int key);

        void onStickersUpdated();

        void onStickerReleased(int key);

        void onStickerTouchEnded();
    }

    /**
     * Bitmaps this controller owns; onStickerDelete recycles one when its sticker is deleted.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Holds the selected sticker's id, not a list position; -1 means no selection.
     */
    private int selectedIndex = -1;

    /**
     * Clears the view's stickers and state and registers this controller as its callback, so
     * canvas events arrive in the methods below.
     */
    public StickerController(DMStickerCanvasView canvasView) {
        this.canvasView = canvasView;
        if (canvasView != null) {
            this.canvasView.clearStickers();
            this.canvasView.resetState();
            this.canvasView.setStickerCallBack(this);
            callbacks = new ArrayList<>();
        }
    }

    /**
     * The sticker is scaled so its width is a fifth of the view width, like a bitmap sticker. For
     * example, a 1080-wide view and a 270-wide image give scale 0.8. It is offset by
     * (view - view/5) / 2 on each axis. A load failure is logged and still added.
     */
    public ImageHandle addStickerFromFile(Context context, int sourceType, String path, int viewWidth, int viewHeight) {
        float itemWidth = viewWidth / 5.0f;
        float itemHeight = viewHeight / 5.0f;

        StickerImageRes sticker = new StickerImageRes(viewWidth);

        try {
            // Source type 0 reads the path from the app's assets; any other value reads it as a
            // file path.
            if (sourceType == 0) {
                sticker.loadFromAssets(context.getAssets(), path);
            } else {
                sticker.loadFromFile(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        float stickerWidth = sticker.getWidth();
        float scale = itemWidth / stickerWidth;

        Matrix matrix = new Matrix();
        Matrix touchMatrix = new Matrix();
        Matrix flipMatrix = new Matrix();

        flipMatrix.postScale(scale, scale);

        touchMatrix.postTranslate((viewWidth - itemWidth) / 2.0f, (viewHeight - itemHeight) / 2.0f);

        // The base matrix stays identity; scale lives in flipMatrix and the centring offset in
        // touchMatrix.
        canvasView.addSticker(sticker, matrix, touchMatrix, flipMatrix);
        // The new sticker becomes currentSticker but is left unselected in the view.
        canvasView.cancelSelection();
        currentSticker = sticker;

        canvasView.invalidate();

        return sticker;
    }

    public ImageHandle addStickerFromBitmap(Bitmap bitmap, int viewWidth, int viewHeight) {
        // Bad input returns null before the view is touched.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0)
            return null;

        // For a 1080x1920 view and a 540-wide bitmap: item size 216x384, scale 0.4, offset (432,
        // 768).
        float itemWidth = viewWidth / 5.0f;
        float itemHeight = viewHeight / 5.0f;

        ImageHandle sticker = new ImageHandle(viewWidth);
        sticker.setBitmap(bitmap);

        float stickerWidth = sticker.getWidth();
        float scale = itemWidth / stickerWidth;

        Matrix matrix = new Matrix();
        Matrix touchMatrix = new Matrix();
        Matrix flipMatrix = new Matrix();

        flipMatrix.postScale(scale, scale);

        touchMatrix.postTranslate((viewWidth - itemWidth) / 2.0f, (viewHeight - itemHeight) / 2.0f);

        // Registered as owned, so deleting this sticker recycles the bitmap.
        bitmaps.add(bitmap);
        canvasView.addSticker(sticker, matrix, touchMatrix, flipMatrix);
        canvasView.cancelSelection();
        currentSticker = sticker;

        canvasView.invalidate();

        return sticker;
    }

    /**
     * Registers a bitmap as owned without adding a sticker for it.
     */
    public void addBitmap(Bitmap bitmap) {
        if (bitmaps != null) {
            bitmaps.add(bitmap);
        }
    }

    public void addCallback(StickerCallBack callBack) {
        if (callbacks != null) {
            callbacks.add(callBack);
        }
    }

    /**
     * Drops recycled bitmaps from the owned list, e.g. [a, r1, r2, b] becomes [a, b]; the loop
     * bound is the starting size, so the inner size check guards reads after removals.
     */
    public void removeRecycledBitmaps() {
        if (bitmaps != null) {
            int count = bitmaps.size();
            int i = 0;

            // The index only advances when nothing was removed at it
            while (i < count) {
                if (i < bitmaps.size()) {
                    Bitmap bitmap = bitmaps.get(i);

                    if (bitmap != null && bitmap.isRecycled()) {
                        bitmaps.remove(i);
                        continue;
                    }
                }

                i++;
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ImageHandle getCurrentSticker() {
        return currentSticker;
    }

    public int getStickersCount() {
        if (canvasView != null) {
            return canvasView.getStickersCount();
        }

        return 0;
    }

    /**
     * Callbacks are told before the listener.
     */
    @Override
    public void onStickerChanged() {
        if (callbacks != null) {
            for (StickerCallBack cb : callbacks) {
                cb.onStickerChanged();
            }
        }

        if (listener != null) {
            listener.onStickersUpdated();
        }
    }

    /**
     * Clears both current sticker and id; the listener is not told.
     */
    @Override
    public void onSelectionCleared() {
        currentSticker = null;
        selectedIndex = -1;

        if (callbacks != null) {
            for (StickerCallBack cb : callbacks) {
                cb.onSelectionCleared();
            }
        }
    }

    /**
     * The key reported defaults to selectedIndex, so with no current sticker the listener may
     * receive -1; otherwise the selected sticker is removed from the view and its id is reported.
     */
    @Override
    public void onStickerDelete() {
        int key = selectedIndex;

        if (currentSticker != null) {
            canvasView.removeSelectedSticker();

            key = currentSticker.id;

            Bitmap b = currentSticker.getBitmap();

            // Recycle the bitmap only when this controller owns it
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap cur = bitmaps.get(i);

                if (b == cur) {
                    // Removal is by object, then the loop stops at once since the list has just
                    // changed.
                    bitmaps.remove(b);
                    b.recycle();

                    key = currentSticker.id;

                    break;
                }
            }

            currentSticker = null;
            selectedIndex = -1;
        }

        if (listener != null) {
            listener.onStickerReleased(key);
        }

        if (callbacks != null) {
            for (StickerCallBack cb : callbacks) {
                cb.onStickerDelete();
            }
        }
    }

    /**
     * A null sticker clears the id; the listener hears only non-null selections, while callbacks
     * hear both.
     */
    @Override
    public void onImageSelected(ImageHandle sticker) {
        currentSticker = sticker;

        if (sticker != null) {
            selectedIndex = sticker.id;
        } else {
            selectedIndex = -1;
        }

        if (callbacks != null) {
            for (StickerCallBack cb : callbacks) {
                cb.onImageSelected(sticker);
            }
        }

        if (listener != null && sticker != null) {
            listener.onStickerSelected(sticker.id);
        }
    }

    /**
     * Updates only currentSticker; selectedIndex keeps its old value until a selection event.
     */
    @Override
    public void onImageTouchDown(ImageHandle sticker) {
        currentSticker = sticker;
    }

    /**
     * Selects the sticker in the view by id without notifying the listener or callbacks.
     */
    public void setCurrentSticker(ImageHandle selectImage) {
        currentSticker = selectImage;

        if (selectImage != null) {
            selectedIndex = selectImage.id;

            if (canvasView != null) {
                canvasView.cancelSelection();
                canvasView.setCurSelected(selectedIndex);
                canvasView.invalidate();
            }
        } else {
            selectedIndex = -1;
        }
    }

    @Override
    public void onTouchUp() {
        if (listener != null) {
            listener.onStickerTouchEnded();
        }
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Source of effect items whose keys match sticker ids in the view.
     */
    EffectManager2 player;

    public void setStickerList(EffectManager2 player) {
        this.player = player;
    }

    /**
     * Progress is curTimer / total in float; an item shows when progress lies within item.offset
     * to item.scale inclusive. curTimer 1500 and total 6000 give 0.25, so an item with 0.2 to 0.5
     * shows. A total of 0 gives Infinity or NaN, which fails the upper test for any finite range,
     * so those stickers are hidden.
     */
    public void updateStickers(int curTimer, int total) {
        if (player != null) {
            float top = curTimer * 1.0f / total;

            // Show only the stickers whose range contains the current progress
            if (player.getTotalCount() > 0 && this.player != null & canvasView != null) {
                for (int i = 0; i < player.getTotalCount(); i++) {
                    EffectItem item = player.getItem(i);
                    // A null item is logged and skipped.
                    if (item == null) {
                        Log.d("TAG", "showSticker: sss");
                        continue;
                    }

                    if (top >= item.offset && top <= item.scale) {
                        canvasView.showSticker(item.key);
                    } else {
                        // Hiding the selected sticker also clears the view's selection.
                        canvasView.hideSticker(item.key);

                        if (item.key == selectedIndex) {
                            canvasView.cancelSelection();
                        }
                    }
                }

                canvasView.invalidate();
            }
        }
    }
}
