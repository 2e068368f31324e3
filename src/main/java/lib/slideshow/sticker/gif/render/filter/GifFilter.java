/*
 * setGifs opens one decoder per sticker into a list kept index-aligned with the GIF list. The
 * caller then sets the clock with updateTime before each onDraw. onDraw draws the input first,
 * then blends each active sticker's current frame over it through one GL texture that is replaced
 * for every sticker. release frees that texture. The decoders stay until the next setGifs.
 */
package lib.slideshow.sticker.gif.render.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.dorvaTro.slideshow.res.gif.save.VideoGif;
import com.dorvaTro.slideshow.res.sticker.StickerImageRes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws the input unchanged, then each GIF sticker whose time range holds the current time, at
 * its frame for that time, onto the quad its cropPoints give (normalised device coordinates,
 * corners bottom-left, bottom-right, top-left, top-right).
 */
public class GifFilter extends GPUImageFilter {
    private final Context context;
    private List<VideoGif> gifs;
    /**
     * Entry i decodes gifs entry i, or is null when that file could not be opened, so the two
     * lists must stay the same length and order.
     */
    private final List<StickerImageRes> decoders = new ArrayList<>();
    private long timeMs;
    /**
     * One GL texture reused for every sticker: onDraw replaces it per sticker, and release frees
     * it.
     */
    private int gifTexture = OpenGlUtils.NO_TEXTURE;
    /**
     * Texture coordinates in the same corner order as cropPoints; v is 1 at the two bottom
     * corners, which turns the bitmap's top-down rows so the GIF appears upright.
     */
    private final FloatBuffer gifTextureCoordinates;

    public GifFilter(Context context) {
        super();
        this.context = context.getApplicationContext();
        // Eight floats of four bytes each, in a direct native-order buffer, the form
        // glVertexAttribPointer reads from.
        gifTextureCoordinates = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        gifTextureCoordinates.put(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}).position(0);
    }

    /** The GIF stickers to draw; each GIF is opened (asset for fileType 0, else file) here. */
    public void setGifs(List<VideoGif> gifs) {
        this.gifs = gifs;
        // Decoders are rebuilt from scratch on every call, so calling again with the same list
        // reopens every file.
        decoders.clear();
        if (gifs == null) {
            return;
        }
        for (VideoGif gif : gifs) {
            StickerImageRes res = new StickerImageRes(0);
            try {
                if (gif.fileType == 0) {
                    res.loadFromAssets(context.getAssets(), gif.stickerName);
                } else {
                    res.loadFromFile(gif.stickerName);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed open keeps a null slot instead of being skipped, so index i still
                // matches gifs entry i; onDraw passes over null slots.
                res = null;
            }
            decoders.add(res);
        }
    }

    /** The time of the frame drawn next, on the same scale as the GIFs' start and end times. */
    public void updateTime(long timeMs) {
        this.timeMs = timeMs;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The input frame is drawn first so the stickers land on top of it.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // Before init the program and attribute handles are not ready, so only the input is drawn.
        if (!isInitialized || gifs == null || gifs.isEmpty()) {
            return;
        }
        GLES20.glUseProgram(programId);
        GLES20.glEnable(GLES20.GL_BLEND);
        // A source weight of GL_ONE with 1 - source alpha for the destination suits premultiplied
        // colour, the form Android bitmaps keep by default, so transparent GIF pixels leave the
        // frame underneath visible.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The filter keeps the caller's list itself, so both bounds keep the loop in range if that
        // list changes length after setGifs.
        for (int i = 0; i < gifs.size() && i < decoders.size(); i++) {
            VideoGif gif = gifs.get(i);
            StickerImageRes res = decoders.get(i);
            // A sticker shows only while startTime <= timeMs <= endTime, with both ends included:
            // with start 1000 and end 3000 it draws at 1000 and at 3000 but not at 3001.
            if (gif == null || res == null || timeMs < gif.startTime || timeMs > gif.endTime) {
                continue;
            }
            // The decoder gets the time since the sticker's start, so each GIF plays from its
            // first frame when its range begins: at timeMs 1500 with start 1000 it is asked for
            // 500.
            res.updateFrame((int) (timeMs - gif.startTime));
            Bitmap frame = res.getBitmap();
            if (frame == null || frame.isRecycled()) {
                continue;
            }
            // Frames differ in size between GIFs, so the texture is made again for each one.
            if (gifTexture != OpenGlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{gifTexture}, 0);
            }
            // The bitmap is uploaded again for each sticker; false leaves the bitmap unrecycled,
            // since the decoder keeps using it.
            gifTexture = OpenGlUtils.loadTexture(frame, OpenGlUtils.NO_TEXTURE, false);
            // A fresh vertex buffer per sticker holds its cropPoints; they must be the eight
            // corner coordinates, as more than eight would not fit this buffer.
            FloatBuffer quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quad.put(gif.cropPoints).position(0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gifTexture);
            // Sampler unit 0 matches the texture bound to GL_TEXTURE0 just above.
            GLES20.glUniform1i(uniformTexture, 0);
            GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, quad);
            GLES20.glEnableVertexAttribArray(attribPosition);
            // The position is reset because glVertexAttribPointer reads from the buffer's current
            // position.
            gifTextureCoordinates.position(0);
            GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, gifTextureCoordinates);
            GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Both attributes are disabled again so later draws in this context do not keep
            // pointing at these buffers.
            GLES20.glDisableVertexAttribArray(attribPosition);
            GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        }
        // Blending is turned off and the texture unbound, so the next stage starts from the
        // default state.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void release() {
        // Only the shared sticker texture is freed here; the decoder list is left as it is.
        if (gifTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{gifTexture}, 0);
            gifTexture = OpenGlUtils.NO_TEXTURE;
        }
    }
}
