/*
 * Draws the input texture as a full quad, then blends each sticker image of a list on top at its
 * pixel rectangle in the output. setImages keeps the list and onDraw reads it on every frame,
 * taking each sticker from its bitmap or, when that is null or recycled, decoding the file named
 * by stickerName. Every sticker is uploaded into the single texture name filterSourceTexture2 and
 * drawn as its own quad.
 */
package app.blur;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;
import org.cynefen.slideshow.saveVideo.MVVideoImage;

public class ImageListFilter extends BitmapFilter {

    /**
     * The vertex shader applies transformMatrix to positions and passes texture coordinates
     * through; the fragment shader outputs the sampled colour unchanged.
     */
    public ImageListFilter(){
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 transformMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
    }

    /**
     * Read on every onDraw; null or empty means only the base image is drawn.
     */
    List<MVVideoImage> images;

    public void setImages(List<MVVideoImage> images){
        this.images = images;
    }


    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        int err = 0;
        GLES20.glUseProgram(programId);
        // Pending tasks run before the initialization check, so they execute even when the draw
        // then returns early.
        runPendingOnDrawTasks();
        err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "1 glGetError: 0x" + Integer.toHexString(err) + " " + ImageListFilter.class.getName());
        }
        if (!isInitialized) {
            return;
        }
        // A textureId of -1 skips binding a base texture.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }

        err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "2 glGetError: 0x" + Integer.toHexString(err) + " " + ImageListFilter.class.getName());
        }

        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "3 glGetError: 0x" + Integer.toHexString(err));
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);

        if(images != null && images.size() > 0) {
            // Source colour is added unscaled and the destination is scaled by one minus source
            // alpha, which composites stickers whose colours are already multiplied by alpha.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE,GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // 4 vertices × 2 floats × 4 bytes gives 32 bytes. Paired with the quad's bottom-left,
            // bottom-right, top-left and top-right corners, t runs 1, 1, 0, 0, which puts texture
            // row 0 at the top edge.
            FloatBuffer textCoor = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            textCoor.put(new float[]{
                    0.0f, 1.0f,
                    1.0f, 1.0f,
                    0.0f, 0.0f,
                    1.0f, 0.0f,
            }).position(0);
            GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textCoor);
            GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
            for (int i = 0; i < images.size(); i++) {
                MVVideoImage videoImage = images.get(i);
                // Entries that are null or have a non-positive width or height are skipped.
                if (videoImage != null && videoImage.width > 0 && videoImage.height > 0) {
                    Bitmap overlay = null;
                    boolean isSdPic = false;
                    // A file-decoded bitmap is flagged isSdPic and recycled after drawing; a
                    // bitmap supplied by the image is not recycled here. A failed open or decode
                    // is printed and leaves overlay null, and the entry is then skipped.
                    if (videoImage.bitmap == null || videoImage.bitmap.isRecycled()) {
                        try (FileInputStream input = new FileInputStream(videoImage.stickerName)) {
                            overlay = BitmapFactory.decodeStream(input);
                            isSdPic = true;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        overlay = videoImage.bitmap;
                    }
                    if(overlay != null && !overlay.isRecycled()) {
                        // The previous sticker texture is deleted before each upload, so one
                        // overlay texture name is live at a time, and the last one remains in
                        // filterSourceTexture2 after the loop.
                        if (filterSourceTexture2 != -1) {
                            GLES20.glDeleteTextures(1, new int[]{
                                    filterSourceTexture2
                            }, 0);
                        }
                        filterSourceTexture2 = jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.loadTexture(overlay, -1, false);
                        GLES20.glActiveTexture(33987);
                        GLES20.glBindTexture(3553, filterSourceTexture2);
                        GLES20.glUniform1i(uniformTexture, 3);
                        // Pixels map to device coordinates, with y negated so that a larger pixel
                        // y lies lower. With outputWidth 720 and outputHeight 1280, x 180 gives x1
                        // = -0.5 and width 360 gives 1.0, while y 320 gives y1 = 0.5 and height
                        // 640 gives 1.0. The quad then spans x from -0.5 to 0.5 and y from 0.5
                        // down to -0.5.
                        float x1 = ((videoImage.x) * 1.0f / outputWidth) * 2.0f - 1.0f;
                        float y1 = -1.0f * ((videoImage.y) * 1.0f / this.outputHeight * 2.0f - 1.0f);
                        float width = ((videoImage.width) * 1.0f / outputWidth) * 2.0f;
                        float height = ((videoImage.height) * 1.0f / this.outputHeight) * 2.0f;

                        float[] postion = new float[]{
                                x1 , y1 - height,
                                x1 + width , y1 - height,
                                x1 , y1,
                                x1 + width, y1 ,
                        };
                        FloatBuffer vertex = ByteBuffer.allocateDirect(postion.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                        vertex.put(postion).position(0);
                        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertex);
                        GLES20.glEnableVertexAttribArray(attribPosition);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                        GLES20.glDisableVertexAttribArray(attribPosition);

                        if(isSdPic && overlay != null && !overlay.isRecycled()){
                            overlay.recycle();
                        }
                    }
                }
            }
            // Blending and the texture coordinate array are switched off after the loop, so later
            // draws start unblended.
            GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
