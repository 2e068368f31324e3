/*
 * Renders a list of filters as one chained effect on GL. onDraw runs each enabled filter except
 * the last enabled one into an offscreen framebuffer, and each pass's texture feeds the next pass;
 * the last enabled filter is then drawn to the default framebuffer. Framebuffers are used either
 * one per filter index or, with singleFramebuffer, as two slots chosen by the inherited pingPong
 * flag, which onDraw resets each frame. Filters implementing MaskUtils also receive the untouched
 * input texture during their pass, and nested FilterGroup and BlendFilter members are drawn
 * through their own entry points. beforeDrawListener runs once per frame, just before the last
 * pass.
 */
package org.cynefen.lib.filter.gpu.video;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.List;

import app.gpu.group.FilterGroup;
import app.theme.filter.BlendFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.MaskUtils;

/**
 * Resembles a filter that consist of multiple filters applied after each
 * other.
 */
public class FilterGroupRenderer extends GPUImageFilterGroup {

    public FilterGroupRenderer(final List<GPUImageFilter> filters) {
        super(filters);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
    }

    /**
     * Binds the framebuffer for a pass in single-framebuffer mode: slot 0 while pingPong is true
     * or when only one slot exists, otherwise slot 1. It leaves pingPong unchanged, and onDraw
     * flips it after the pass. With an empty array nothing is bound and the given default is
     * returned unchanged.
     */
    private int selectFramebuffer(int currentTexture) {
        if (outputTexture.length > 0) {
            if (pingPong || outputTexture.length <= 1) {
                currentTexture = outputTexture[0];
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputTexture[0]);
            } else {
                currentTexture = outputTexture[1];
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputTexture[1]);
            }
        }
        return currentTexture;
    }

    /**
     * Scans from the end, so the result is the highest index holding a non-null enabled filter. It
     * is -1 when the list is null, empty or has nothing enabled. Example: [A on, B on, C off]
     * gives 1, so B is drawn to the screen and C is skipped.
     */
    @Override
    protected int findLastEnabledFilterIndex() {
        int result = -1;
        if (filters != null) {
            for (int i = filters.size() - 1; i >= 0; --i) {
                GPUImageFilter filter = filters.get(i);
                if (filter != null && filter.isEnabled()) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }
    /**
     * Example with three enabled filters A, B, C and one framebuffer per index: A draws the input
     * into framebuffer 0 unflipped and textureId becomes textures[0]. B then draws textures[0]
     * into framebuffer 1 with the flipped buffers and textureId becomes textures[1]. Finally C
     * draws textures[1] to the default framebuffer. Nothing is drawn when the group isn't
     * initialized, when outputTexture, textures or filters is null, when the list is empty or when
     * no filter is enabled.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer){
        prepare();

        if (!isInitialized() || outputTexture == null || textures == null || filters == null) {
            return;
        }
        // Every frame starts on ping-pong slot 0, so in single-framebuffer mode the first pass
        // always writes slot 0 and the next pass reads textures[0].
        pingPong = true;
        // Holding the list's monitor keeps any code that also synchronizes on this list from
        // changing it while the frame is built.
        synchronized (filters) {
            if(filters == null){
                return;
            }
            List<GPUImageFilter> filters = this.filters;
            if(filters.size() == 0){
                return;
            }
            int finalFboId = findLastEnabledFilterIndex();
            if(debugEnabled)Log.i("Test","GPUImageView高或宽大于图片时加暗角等会对背景产生影响，估计由于先使用cubeBuffer, textureBuffer造成的");
            // the original input texture; textureId advances along the chain
            final int inputTextureId = textureId;
            int fboDrawed = 0;
            // The bound stops one short of the end, so the last list entry is drawn only as the
            // final pass; when it is enabled it is the final filter anyway. The final filter
            // itself is skipped here by isNotFinalFbo, and disabled or null entries produce no
            // pass and do not advance textureId.
            for (int i = 0; i <= filters.size() - 2; i++) {
                GPUImageFilter filter = filters.get(i);
                boolean isNotFinalFbo = (i != finalFboId);

                boolean isNeedApply = false;
                if (filter != null) {
                    boolean isEnable = filter.isEnabled();
                    isNeedApply = isNotFinalFbo && isEnable;
                }

                if (isNeedApply) {
                    // In per-index mode, a filter index past the framebuffer array ends the whole
                    // frame, including the final on-screen pass.
                    if (!singleFramebuffer && i >= outputTexture.length) {
                        return;
                    }

                    int currentTexture;
                    if (!singleFramebuffer) {
                        currentTexture = outputTexture[i];
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputTexture[i]);
                    } else {
                        currentTexture = selectFramebuffer(0);
                    }
                    filter.setRotation(rotation, flipHorizontal, flipVertical);
                    // Each offscreen pass starts from the background color, so content left in
                    // that framebuffer from an earlier frame does not show through.
                    GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    if (fboDrawed == 0) {// 这里的等于些的只会进入一次
                        // Only the first pass samples the caller's texture with the caller's
                        // cubeBuffer and textureBuffer. After it, fboDrawed is 1, and every later
                        // pass reads a framebuffer texture using the flipped buffers and
                        // setFlipped(true). On this branch a nested FilterGroup takes the plain
                        // onDraw path.
                        filter.setFlipped(false);
                        // MaskUtils filters get the untouched input texture as an extra source,
                        // because in later passes textureId already points at an earlier pass's
                        // output.
                        if (filter instanceof MaskUtils) {
                            ((MaskUtils) filter).setSourceTexture(inputTextureId, cubeBuffer, textureBuffer, true);
                        }
                        // BlendFilter receives the framebuffer it is drawing into as well as the
                        // chained input texture.
                        if(filter instanceof BlendFilter) {
                            ((BlendFilter) filter).renderWithInputs(currentTexture, textureId, cubeBuffer, textureBuffer);
                        }else{
                            filter.onDraw(textureId, cubeBuffer, textureBuffer);
                        }
                        fboDrawed = 1;
                    } else {
                        filter.setFlipped(true);
                        if (filter instanceof MaskUtils) {
                            ((MaskUtils) filter).setSourceTexture(inputTextureId, cubeBuffer, textureBuffer, true);
                        }
                        if (filter instanceof BlendFilter) {
                            ((BlendFilter) filter).renderWithInputs(currentTexture, textureId, flippedVertexBuffer, flippedTextureBuffer);
                        }else if(filter instanceof FilterGroup){
                            ((FilterGroup) filter).updateVertexBuffers(inputTextureId, cubeBuffer, textureBuffer, true);
                            ((FilterGroup) filter).drawToFramebuffer(currentTexture, textureId, flippedVertexBuffer, flippedTextureBuffer);
                            // A nested group first renders into this pass's framebuffer. When its
                            // own output texture differs from the input, this framebuffer is bound
                            // again and that output is drawn into it, so the pass's framebuffer
                            // ends up holding the group's result.
                            int fboId = ((FilterGroup) filter).getOutputTexture();
                            if(fboId!=textureId) {
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, currentTexture);
                                ((FilterGroup) filter).drawFrame(fboId, flippedVertexBuffer, flippedTextureBuffer);
                            }
                        }else{
                            filter.onDraw(textureId, flippedVertexBuffer, flippedTextureBuffer);
                        }
                    }
                    // Setting the source back to -1 after the pass stops the mask filter from
                    // keeping this frame's input texture for later draws.
                    if (filter instanceof MaskUtils) {
                        ((MaskUtils) filter).setSourceTexture(-1, cubeBuffer, textureBuffer, false);
                    }
                    // Unbinding returns drawing to the default framebuffer, which the final pass
                    // relies on because it never binds one itself.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    if (!singleFramebuffer) {
                        // In per-index mode, the next pass reads the texture behind framebuffer i.
                        textureId = textures[i];
                    } else {
                        // Ping-pong mode reads back the texture of the slot just written and flips
                        // pingPong, so the next pass writes the other slot and never samples the
                        // framebuffer it draws into. Example: passes write slots 0, 1, 0 and the
                        // following passes read textures[0], textures[1], textures[0].
                        if (outputTexture.length > 0) {
                            if (pingPong || outputTexture.length <= 1) {
                                pingPong = false;
                                textureId = textures[0];
                            } else {
                                pingPong = true;
                                textureId = textures[1];
                            }
                        }
                    }

                }
            }
            // 最后一个FBO直接绘制到屏幕上，而不是使用FBO

            if (finalFboId >= 0 && finalFboId < filters.size()) {
                // The listener fires only when a final filter exists, once per frame, before the
                // on-screen clear.
                if(beforeDrawListener!=null){
                    beforeDrawListener.onBeforeDraw();
                }
                GPUImageFilter filterFinal = filters.get(finalFboId);
                if (filterFinal != null){
                    filterFinal.setRotation(rotation, flipHorizontal, flipVertical);

                    // Color and depth of the bound target are cleared first. A background color
                    // with four components is then applied with a second color clear; without one,
                    // the clear color is only set to opaque black for later clears.
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                    if (backgroundColor != null && backgroundColor.length >= 4) {
                        GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    } else {
                        GLES20.glClearColor(0, 0, 0, 1);
                    }

                    // The final pass follows the same flip rule as the offscreen ones: unflipped
                    // buffers are used only when no earlier pass ran, meaning this is the sole
                    // enabled filter. Target 0 is passed to BlendFilter and nested groups so they
                    // write to the default framebuffer, and on this branch a nested group gets no
                    // updateVertexBuffers call.
                    if (fboDrawed == 0) {
                        filterFinal.setFlipped(false);
                        if (filterFinal instanceof MaskUtils) {
                            ((MaskUtils) filterFinal).setSourceTexture(inputTextureId, cubeBuffer, textureBuffer, true);
                        }
                        if(filterFinal instanceof BlendFilter) {
                            ((BlendFilter) filterFinal).renderWithInputs(0, textureId, cubeBuffer, textureBuffer);
                        }else if(filterFinal instanceof FilterGroup) {
                            ((FilterGroup) filterFinal).drawToFramebuffer(0, textureId, cubeBuffer, textureBuffer);
                            // As in the offscreen passes, a nested group's separate output texture
                            // is drawn again into the default framebuffer.
                            int fboId = ((FilterGroup) filterFinal).getOutputTexture();
                            if(fboId!=textureId) {
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                                ((FilterGroup) filterFinal).drawFrame(fboId, cubeBuffer, textureBuffer);
                            }
                        }else{
                            filterFinal.onDraw(textureId, cubeBuffer, textureBuffer);
                        }
                    } else {
                        filterFinal.setFlipped(true);
                        if (filterFinal instanceof MaskUtils) {
                            ((MaskUtils) filterFinal).setSourceTexture(inputTextureId, cubeBuffer, textureBuffer, true);
                        }
                        if(filterFinal instanceof BlendFilter) {
                            ((BlendFilter) filterFinal).renderWithInputs(0, textureId, flippedVertexBuffer, flippedTextureBuffer);
                        }else if(filterFinal instanceof FilterGroup) {
                            ((FilterGroup) filterFinal).updateVertexBuffers(inputTextureId, cubeBuffer, textureBuffer, true);
                            ((FilterGroup) filterFinal).drawToFramebuffer(0, textureId, flippedVertexBuffer, flippedTextureBuffer);
                            int fboId = ((FilterGroup) filterFinal).getOutputTexture();
                            if(fboId!=textureId) {
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                                ((FilterGroup) filterFinal).drawFrame(fboId, flippedVertexBuffer, flippedTextureBuffer);
                            }
                        }else{
                            filterFinal.onDraw(textureId, flippedVertexBuffer, flippedTextureBuffer);
                        }
                    }
                    if (filterFinal instanceof MaskUtils) {
                        ((MaskUtils) filterFinal).setSourceTexture(-1, cubeBuffer, textureBuffer, false);
                    }

                }
            }

        }
    }

    /**
     * Hook run just before the final on-screen pass of each frame.
     */
    public interface OnBeforeDrawListener{
        public void onBeforeDraw();
    }

    /**
     * Null means no callback; the field is package-private, so only code in this package sets it.
     */
    OnBeforeDrawListener beforeDrawListener=null;
}
