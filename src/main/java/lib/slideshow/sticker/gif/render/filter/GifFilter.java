package lib.slideshow.sticker.gif.render.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.dorvaTro.slideshow.res.gif.save.VideoGif;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws the input unchanged, then the GIF stickers of an export over it: each VideoGif shows from
 * startTime to endTime (ms), at the GIF frame for the time since it appeared, on the quad of its
 * cropPoints (bottom-left, bottom-right, top-left, top-right in clip space).
 */
public class GifFilter extends GPUImageFilter {
    private final Context context;
    private List<VideoGif> gifs;
    private final List<GifDecoder> decoders = new ArrayList<>();
    private final List<Bitmap> frames = new ArrayList<>();
    private long timeMs;
    private int gifTexture = OpenGlUtils.NO_TEXTURE;
    private final FloatBuffer gifTextureCoords;

    public GifFilter(Context context) {
        super();
        this.context = context;
        gifTextureCoords = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        gifTextureCoords.put(new float[]{
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
        }).position(0);
    }

    public void setGifs(List<VideoGif> gifs) {
        this.gifs = gifs;
    }

    /**
     * The export time, in ms, of the next frame drawn.
     */
    public void updateTime(long timeMs) {
        this.timeMs = timeMs;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        if (!isInitialized || gifs == null || gifs.isEmpty()) {
            return;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (int i = 0; i < gifs.size(); i++) {
            VideoGif gif = gifs.get(i);
            if (gif == null || timeMs < gif.startTime || timeMs > gif.endTime) {
                continue;
            }
            Bitmap frame = frameAt(i, gif, (long) (timeMs - gif.startTime));
            if (frame == null) {
                continue;
            }
            // GIFs differ in size, so each frame gets a fresh texture.
            if (gifTexture != OpenGlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{gifTexture}, 0);
            }
            gifTexture = OpenGlUtils.loadTexture(frame, OpenGlUtils.NO_TEXTURE, false);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gifTexture);
            GLES20.glUniform1i(uniformTexture, 3);
            FloatBuffer vertex = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertex.put(gif.cropPoints).position(0);
            GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertex);
            GLES20.glEnableVertexAttribArray(attribPosition);
            GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, gifTextureCoords);
            GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(attribPosition);
            GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * The frame of gif i shown elapsedMs after it appears, the GIF looping; null if it cannot be
     * read. fileType 0 is an asset path, 1 a file path.
     */
    private Bitmap frameAt(int i, VideoGif gif, long elapsedMs) {
        while (decoders.size() <= i) {
            decoders.add(null);
            frames.add(null);
        }
        GifDecoder decoder = decoders.get(i);
        try {
            if (decoder == null) {
                InputSource source = gif.fileType == 0
                        ? new InputSource.AssetSource(context.getAssets(), gif.stickerName)
                        : new InputSource.FileSource(gif.stickerName);
                decoder = new GifDecoder(source);
                decoders.set(i, decoder);
                frames.set(i, Bitmap.createBitmap(Math.max(1, decoder.getWidth()), Math.max(1, decoder.getHeight()),
                        Bitmap.Config.ARGB_8888));
            }
            int duration = decoder.getDuration();
            decoder.seekToTime(duration > 0 ? (int) (elapsedMs % duration) : 0, frames.get(i));
            return frames.get(i);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void release() {
        for (GifDecoder decoder : decoders) {
            if (decoder != null) {
                decoder.recycle();
            }
        }
        decoders.clear();
        for (Bitmap frame : frames) {
            if (frame != null && !frame.isRecycled()) {
                frame.recycle();
            }
        }
        frames.clear();
        if (gifTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{gifTexture}, 0);
            gifTexture = OpenGlUtils.NO_TEXTURE;
        }
    }
}
