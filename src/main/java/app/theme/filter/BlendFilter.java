/*
 * Renders themed video frames on the GPU by turning a theme's key frames into draw passes and
 * issuing them through one multi-texture GLSL program. buildPass reads a key frame, the theme's
 * blend layers, meshes and sizes, and the current progress, and produces a DrawPass holding
 * vertices, texture coordinates, texture names, colours, blend factors and a 4x4 uniform matrix.
 * renderLayers walks the first layer group's key frames, picks a source and a target framebuffer
 * for each, and draws each pass according to its type. In render mode 2, renderWithInputs first
 * renders the two inputs' own timelines into offscreen framebuffers and then composes them with
 * the main timeline. Layer bitmaps become textures through tasks queued with runOnDraw, so they
 * exist only after the next draw runs its pending tasks, and offscreen buffers are dropped
 * whenever the output size changes.
 */
package app.theme.filter;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;

import app.theme.model.BlendLayer;
import app.theme.model.EditorConfig;
import app.theme.model.KeyFrame;
import app.theme.model.LayerGroup;
import app.theme.model.MeshConfig;
import app.theme.model.SizeConfig;
import app.theme.model.ThemeConfig;

import com.dorvaTro.videoeditor.resouce.InputRes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.nordavia.lib.filter.gpu.father.MultiInputFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;
import org.cynefen.slideshow.res.trans.MVTransRes;
import org.cynefen.slideshow.utils.MVVideoImageRes;

public class BlendFilter extends MultiInputFilter {
    /**
     * Selects the draw path. 1 draws a single pass from buildPass with no key frame (see create),
     * 2 makes renderWithInputs pre-render both inputs before the main timeline, and any other
     * value draws the current timeline's layers directly. setInputs forces 2.
     */
    private int renderMode = 0;
    /**
     * Second GL program, compiled in onInitialized when useCustomShader is set; renderWithInputs
     * switches to it for the input pre-renders, and -1 means none exists.
     */
    protected int customProgram = -1;
    boolean useCustomShader = false;
	/**
	 * Factor applied to pass opacity for the additive, mix, alpha, mask, shape and particle blend
	 * modes in buildPass and emitParticles.
	 */
	private float alphaScale = 1.0f;
    /**
     * Full-screen texture coordinates (0,1),(1,1),(0,0),(1,0), in the same vertex order as
     * quadVertices; built in onInit and used when a pass brings no coordinates of its own.
     */
    FloatBuffer defaultTexCoords = null;
    /**
     * The same full-screen coordinates flipped vertically by TextureRotationUtil, used to read
     * offscreen textures and previews marked selected.
     */
    FloatBuffer overlayTexCoords = null;
    /**
     * Full-screen triangle strip (-1,-1),(1,-1),(-1,1),(1,1), used to draw offscreen textures and
     * as fallback geometry for each texture in a pass.
     */
    FloatBuffer quadVertices = null;
    private boolean scaleParticles = false;
    /**
     * Timeline whose first layer group renderLayers draws, and whose timeoutMs and offscreen count
     * buildPass and renderLayers read; renderWithInputs swaps it for each input in turn.
     */
    public EditorConfig currentTimeline = null;
    /**
     * Output width over height, refreshed in onOutputSizeChanged; flipMode 2 and 3 correct
     * vertices by it when it is more than 0.05 away from 1.
     */
    float aspectRatio = 1.0f;
    /**
     * Animation position handed to buildPass as its time, a 0 to 1 fraction set by setProgress or
     * updateProgress and written into the uniform matrix as scalePos[3].z.
     */
    private float progress = 0;
    /**
     * Previews matched against blend-layer texture references by their index field, with
     * cacheIndex holding the uploaded GL texture name; the first two also serve as fallback
     * textures for passes of type 3 to 8.
     */
    List<FilterPreview> layers = null;
    /**
     * Live particles kept across frames, so each emitParticles call moves the existing ones one
     * step and tops the list up to the key frame's count.
     */
    private List<Particle> particles = null;
    /**
     * RGB or RGBA in 0..1, used as the fill colour in render mode 1 and by the transition mask
     * mode; null means none is set.
     */
    private float[] backgroundColor = null;
    /**
     * Set by setTransform and setScaleAndAnchors; once true, buildPass interpolates the scale and
     * anchor fields below into the uniform matrix by progress.
     */
    boolean hasTransform = false;
	/**
	 * Start and end values interpolated linearly by progress into pass.matrix[0] (the X pair) and
	 * pass.matrix[1] (the Y pair), which the shader reads as the scale of its first and second
	 * image.
	 */
	private float startScaleX = 1.0f;
	private float endScaleX = 1.0f;
	private float startScaleY = 1.0f;
	private float endScaleY = 1.0f;
    /**
     * Anchor pairs interpolated into pass.matrix[2..3] (A) and pass.matrix[4..5] (B), which the
     * shader reads as the sampling offset of its first and second image.
     */
    private PointF startAnchorA = new PointF(0, 0);
    private PointF endAnchorA = new PointF(0, 0);
    private PointF startAnchorB = new PointF(0, 0);
    private PointF endAnchorB = new PointF(0, 0);
    /**
     * Optional extra uniform matrix from setMatrixValue, copied into each pass buildPass makes;
     * entries 0 to 5 are then overwritten, and so is 14 for non-particle passes and 15 for some
     * blend layers.
     */
    private float[] baseMatrix = null;
    /**
     * GL texture names created from layer bitmaps by replaceBitmaps and uploadBitmaps; -1 marks a
     * slot whose bitmap was missing or recycled, and deleteTextures frees the rest.
     */
    int[] textureIds;
    /**
     * Inputs whose own timelines renderWithInputs pre-renders into the first offscreen
     * framebuffers; set by setInputs.
     */
    InputRes primaryInput = null;
    InputRes secondaryInput = null;
    /**
     * Layer previews for the primary input, the secondary input and the final composition;
     * renderWithInputs installs each list as layers during its matching pass.
     */
    List<FilterPreview> primaryLayers = null;
    List<FilterPreview> secondaryLayers = null;
    List<FilterPreview> tertiaryLayers = null;
    /**
     * Timeline drawn last by renderWithInputs into the output framebuffer.
     */
    EditorConfig mainTimeline = null;
    /**
     * Parallel arrays of offscreen framebuffers and their colour textures, all sized to the
     * output, made by allocateFramebuffers.
     */
    int[] framebuffers;
    int[] textures;
    /**
     * Framebuffer passed to renderWithInputs, with negative values mapped to 0, the default
     * framebuffer.
     */
    int outputFramebuffer = -1;
    /**
     * Framebuffer that renderLayers binds for key frames without an offscreen target;
     * renderWithInputs points it at each pass's destination.
     */
    int currentFramebuffer = -1;
    /**
     * Tail of framebuffers and textures holding scratch targets that key frames and blend layers
     * address as 100 plus their position. They share GL names with those arrays, so releaseBuffers
     * deletes through the parent arrays only.
     */
    int[] cachedFramebuffers;
    int[] cachedTextures;
    /**
     * GLSL sources kept for the second program when the two-argument constructor enables the
     * custom shader.
     */
    protected String vertexShaderSource;
    protected String fragmentShaderSource;
	/**
	 * Locations of the mixCOEF, newColor, blendMode and scalePos uniforms, looked up in onInit and
	 * again whenever setupProgram switches programs.
	 */
	private int mixCoefLocation;
    private int newColorLocation;
    private int blendModeLocation;
    private int scalePosLocation;
    public void setOutputFlag(boolean flag) {

    }

    @Override
    protected void onPreDraw() {
    }

    public void setSecondaryOutputFlag(boolean flag) {

    }

    /**
     * Reads one pending GL error, which clears it; the value and the label are not kept.
     */
    private final void checkGlError(String label) {
        GLES20.glGetError();
    }

    /**
     * Drops the scratch arrays first, since they only alias entries of textures and framebuffers,
     * and then deletes the GL textures and framebuffers. It runs before reallocation, on size
     * changes and on destroy.
     */
    private void releaseBuffers() {
        if (this.cachedFramebuffers != null) {
            this.cachedFramebuffers = null;
        }
        if (this.cachedTextures != null) {
            this.cachedTextures = null;
        }
        if (this.textures != null) {
            GLES20.glDeleteTextures(this.textures.length, this.textures, 0);
            this.textures = null;
        }
        if (this.framebuffers != null) {
            GLES20.glDeleteFramebuffers(this.framebuffers.length, this.framebuffers, 0);
            this.framebuffers = null;
        }
    }

    /**
     * Draws one quad of the given geometry with blendMode 0 and mixCOEF 1. In the default shader
     * this samples inputImageTexture through the zoom in scalePos[0] and fills points outside the
     * texture with newColor; a null pass leaves the previous newColor and scalePos uniforms in
     * place. Example: scalePos[0].x = 2 with zero offset maps u 0 to 0.25 and u 1 to 0.75, a 2x
     * zoom, while 0.5 maps u 0 to -0.5, which lies outside and is painted newColor.
     */
    private final void drawQuad(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoords, DrawPass pass) {
	    GLES20.glUniform1f(mixCoefLocation, 1.0f);
        GLES20.glUniform1f(blendModeLocation, 0.0f);
        // Only a four-part colour is uploaded; a colour of any other length leaves newColor as it
        // was.
        if (pass != null && pass.color != null && pass.color.length == 4) {
            float[] params = pass.color;
            GLES20.glUniform4fv(newColorLocation, 1, FloatBuffer.wrap(new float[]{params[0], params[1], params[2], params[3]}));
        }
        if (!(pass == null || pass.matrix == null)) {
            GLES20.glUniformMatrix4fv(scalePosLocation, 1, false, pass.matrix, 0);
        }
        // Binds the same texture to the second and third samplers and gives the extra coordinate
        // attributes valid data, so the program has every input set before unit 0 is bound again
        // below.
        bindInputTextures(textureId, vertexBuffer, texCoords);
        if (textureId != -1) {
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, textureId);
            GLES20.glUniform1i(this.uniformTexture, 0);
        }
        checkGlError("drawOne 1");
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(this.attribPosition, 2, 5126, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, 5126, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        checkGlError("drawOne 2");
        // Mode 5 is GL_TRIANGLE_STRIP; four vertices make the quad.
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate2);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate3);
    }

    /**
     * Render mode 1 path: builds a pass with no key frame, carrying the background colour and the
     * interpolated transform, and draws the input once with it.
     */
    private final void drawWithPass(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoords) {
        DrawPass pass = buildPass(null, null, textureId, vertexBuffer, texCoords, this.progress);
        drawQuad(textureId, vertexBuffer, texCoords, pass);
        GLES20.glBindTexture(3553, 0);
    }

    /**
     * Samples a key-value curve at a 0 to 1 time. Without usable times (null, fewer than two, or a
     * length different from values) the values are spread evenly and position = time * (n - 1);
     * otherwise the segment is the one with times[i] <= time < times[i+1], and a time outside
     * every segment takes the last value. A curveTypes entry per segment selects 1 = quartic
     * ease-in t^4, 2 = quartic ease-out 1 - (1 - t)^4, anything else linear. Null values give 0
     * and a single value is returned as is.
     */
    private final float interpolate(float[] values, float[] times, int[] curveTypes, float time) {
        if (values == null) {
            return 0.0f;
        }
        if (times == null || times.length < 2 || values.length != times.length) {
            if (values.length == 1) {
                return values[0];
            }
            if (values.length < 2) {
                return 0.0f;
            }
            // evenly spaced key values
            float position = time * ((float) (values.length - 1));
            int segment = (int) position;
            int nextIndex = segment + 1;
            if (nextIndex >= values.length) {
                nextIndex = segment;
            }
            float result = values[segment];
            // Segments whose two values differ by no more than 0.001 count as flat and return the
            // start value without easing.
            if (nextIndex == segment || Math.abs(values[nextIndex] - values[segment]) <= 0.001) {
                return result;
            }
            if (curveTypes == null) {
                return values[segment] + ((values[nextIndex] - values[segment]) * (position - ((float) segment)));
            }
            // A curveTypes array shorter than the value list leaves the later segments linear.
            if (segment < curveTypes.length) {
                if (curveTypes[segment] == 1) {
                    float t = position - ((float) segment);
                    return ((t * t) * t) * t * (values[nextIndex] - values[segment]) + values[segment];
                } else if (curveTypes[segment] == 2) {
                    float inverseT = 1.0f - (position - ((float) segment));
                    return (1.0f - (((inverseT * inverseT) * inverseT) * inverseT)) * (values[nextIndex] - values[segment]) + values[segment];
                } else {
                    return values[segment] + ((values[nextIndex] - values[segment]) * (position - ((float) segment)));
                }
            } else {
                return values[segment] + ((values[nextIndex] - values[segment]) * (position - ((float) segment)));
            }
        } else if (values.length == 1) {
            return values[0];
        } else {
            if (values.length < 2) {
                return 0.0f;
            }
            // key values placed at the given times
            int segment = times.length - 1;
            int i = 0;
            while (true) {
                if (i >= times.length - 1) {
                    break;
                } else if (time >= times[i] && time < times[i + 1]) {
                    segment = i;
                    break;
                } else {
                    i++;
                }
            }
            int nextIndex = segment + 1;
            if (nextIndex >= times.length) {
                nextIndex = segment;
            }
            float result = values[segment];
            // Key times closer than 0.001 would make the divisor below almost zero, so such a
            // segment returns its start value instead.
            if (nextIndex == segment || Math.abs(times[nextIndex] - times[segment]) <= 0.001) {
                return result;
            }
            if (curveTypes == null) {
                return values[segment] + ((values[nextIndex] - values[segment]) * ((time - times[segment]) / (times[nextIndex] - times[segment])));
            }
            if (segment < curveTypes.length) {
                if (curveTypes[segment] == 1) {
                    float t = (time - times[segment]) / (times[nextIndex] - times[segment]);
                    return ((t * t) * t) * t * (values[nextIndex] - values[segment]) + values[segment];
                } else if (curveTypes[segment] == 2) {
                    float inverseT = 1.0f - ((time - times[segment]) / (times[nextIndex] - times[segment]));
                    return (1.0f - (((inverseT * inverseT) * inverseT) * inverseT)) * (values[nextIndex] - values[segment]) + values[segment];
                } else {
                    return values[segment] + ((values[nextIndex] - values[segment]) * ((time - times[segment]) / (times[nextIndex] - times[segment])));
                }
            } else {
                return values[segment] + ((values[nextIndex] - values[segment]) * ((time - times[segment]) / (times[nextIndex] - times[segment])));
            }
        }
    }

    /**
     * Builds a filter for a render mode. Mode 1 gets a fragment body that does only the zoomed
     * sample, with scale scalePos[0].x, offset scalePos[0].zw and newColor outside the image; any
     * other mode gets the full multi-mode shader.
     */
    public static BlendFilter create(int mode) {
        BlendFilter filter;

        if (mode == 1) {
            filter = new BlendFilter("void main(){\n    highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);    pt1.x = ((scalePos[0].x - 1.0)*0.5 + pt1.x)/scalePos[0].x + scalePos[0].z;    pt1.y = ((scalePos[0].x - 1.0)*0.5 + pt1.y)/scalePos[0].x + scalePos[0].w;   if(pt1.x>1.0 || pt1.y>1.0 || pt1.x<0.0 || pt1.y<0.0){       gl_FragColor = newColor;   }else{       gl_FragColor = texture2D(inputImageTexture, pt1);\n   }}");
        }
        else
        {
            filter = new BlendFilter();
        }
        filter.setRenderMode(mode);
        return filter;
    }

    private final boolean checkBounds(float[] coords) {
        float minX = 100.0f;
        float maxX = -100.0f;
        float maxY = -100.0f;
        float minY = 100.0f;

        for (int i = 0; i < coords.length / 2; i++) {
            if (coords.length <= i * 2) {
                break;
            }
            if (coords[i * 2] < minX) {
                minX = coords[i * 2];
            }
            if (coords[i * 2] > maxX) {
                maxX = coords[i * 2];
            }
        }

        for (int i = 0; i < coords.length / 2; i++) {
            if (coords.length <= (i * 2) + 1) {
                break;
            }


            if (coords[(i * 2) + 1] > maxY) {
                maxY = coords[(i * 2) + 1];
            }

            if (coords[(i * 2) + 1] < minY) {
                minY = coords[(i * 2) + 1];
            }

        }

        return true;
    }

    /**
     * Draws the first layer group of currentTimeline, one DrawPass per key frame in list order;
     * without a timeline or layers the input is drawn once plainly. Each key frame reads the input
     * unless its sourceIndex names a scratch texture, and draws into a scratch framebuffer when
     * targetIndex is 100 or more, otherwise into currentFramebuffer. hasDrawnScene records whether
     * anything was drawn: before the first pass several types lay the input down as a background,
     * and if no pass draws, the input is drawn at the end.
     */
    private void renderLayers(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoords) {
        EditorConfig editorConfig = this.currentTimeline;
        if (editorConfig == null) {
            drawQuad(textureId, vertexBuffer, texCoords, null);
            GLES20.glBindTexture(3553, 0);
            return;
        }
        // retryCount is the number of scratch targets the timeline asks for; they are made only
        // when none exist or there are too few, and allocateFramebuffers first deletes every
        // existing offscreen buffer.
        if (editorConfig.retryCount > 0 && (this.cachedFramebuffers == null || this.currentTimeline.retryCount > this.cachedFramebuffers.length)) {
            allocateFramebuffers(this.currentTimeline.retryCount);
            if (!(this.framebuffers == null || this.framebuffers.length <= 0)) {
                this.cachedFramebuffers = new int[this.framebuffers.length];
                this.cachedTextures = new int[this.framebuffers.length];
                for (int i = 0; i < this.framebuffers.length; i++) {
                    this.cachedFramebuffers[i] = this.framebuffers[i];
                    this.cachedTextures[i] = this.textures[i];
                }
            }
        }
        // Only the first layer group of the theme is drawn.
        LayerGroup group = null;
        if (!(this.currentTimeline.theme == null || this.currentTimeline.theme.layerGroups == null || this.currentTimeline.theme.layerGroups.size() <= 0)) {
            group = this.currentTimeline.theme.layerGroups.get(0);
        }
        if (group == null || group.layers == null || group.layers.size() <= 0) {
            drawQuad(textureId, vertexBuffer, texCoords, null);
            GLES20.glBindTexture(3553, 0);
            return;
        }
        boolean hasDrawnScene = false;
        int sourceTextureId = textureId;
        FloatBuffer sourceVertexBuffer = vertexBuffer;
        FloatBuffer sourceTexCoords = texCoords;
        for (int index = 0; index < group.layers.size(); index++) {
            KeyFrame keyFrame = group.layers.get(index);
            if (keyFrame == null) {
                continue;
            }
            // key frames with a source index of 100 or more read from an offscreen texture
            if (this.cachedFramebuffers != null && keyFrame.sourceIndex >= 100 && keyFrame.sourceIndex - 100 < this.cachedTextures.length && this.cachedTextures[keyFrame.sourceIndex - 100] != -1) {
                sourceTextureId = this.cachedTextures[keyFrame.sourceIndex - 100];
                sourceVertexBuffer = this.quadVertices;
                sourceTexCoords = this.overlayTexCoords;
            } else {
                sourceTextureId = textureId;
                sourceVertexBuffer = vertexBuffer;
                sourceTexCoords = texCoords;
            }
            // buildPass receives the original input buffers rather than the scratch source, so
            // layers that reuse the input copy its geometry and coordinates.
            DrawPass pass = buildPass(this.currentTimeline.theme, keyFrame, sourceTextureId, vertexBuffer, texCoords, this.progress);
            if (pass == null || pass.textureIds == null) {
                continue;
            }
            // A type 1 key frame counts as already drawn, which suppresses the background draws
            // below for this pass and the later ones.
            if (keyFrame.type == 1) {
                hasDrawnScene = true;
            }
            // Example: targetIndex 100 draws into cachedFramebuffers[0]; a targetIndex below 100,
            // out of range or on a -1 slot draws into currentFramebuffer.
            if (!(this.cachedFramebuffers == null || keyFrame.targetIndex < 100 || keyFrame.targetIndex - 100 >= this.cachedFramebuffers.length || this.cachedFramebuffers[keyFrame.targetIndex - 100] == -1)) {
                GLES20.glBindFramebuffer(36160, this.cachedFramebuffers[keyFrame.targetIndex - 100]);
            } else {
                GLES20.glBindFramebuffer(36160, this.currentFramebuffer);
            }
            // passType 0 (draw_src, or no blend layer with neither a colour nor an alpha curve)
            // copies the source plainly.
            if (pass.passType == 0) {
                drawQuad(sourceTextureId, sourceVertexBuffer, sourceTexCoords, null);
            } else if (pass.passType == 6) {
				// bg_color: without a four-part colour the key frame is skipped and does not count
				// as drawn. Otherwise the target is cleared (colour and depth, with the previous
				// clear colour) and then cleared once more to the pass colour.
				if (pass.color == null || pass.color.length != 4) {
					continue;
				} else {
					GLES20.glClear(16640);
					GLES20.glClearColor(pass.color[0], pass.color[1], pass.color[2], pass.color[3]);
					GLES20.glClear(16384);
				}
            } else if (pass.passType <= 2 || pass.passType == 7) {
                int baseFactor = 2;
                if (!hasDrawnScene && pass.passType != 7 && pass.clearColor == null) {
                    drawQuad(sourceTextureId, sourceVertexBuffer, sourceTexCoords, pass);
                }
                if (!hasDrawnScene && pass.clearColor == null) {
                    drawQuad(sourceTextureId, sourceVertexBuffer, sourceTexCoords, null);
                }
                if (pass.clearColor != null) {
                    GLES20.glClearColor(pass.clearColor[0], pass.clearColor[1], pass.clearColor[2], pass.clearColor[3]);
                    GLES20.glClear(16384);
                }
                // The shader mode follows the pass type, except that the unset -1 maps to 0 and
                // type 7 maps to 2 (premultiplied image) or, when a colour is set, 1 (the image's
                // alpha filled with newColor).
                if (pass.passType < 0) {
                    GLES20.glUniform1f(blendModeLocation, 0.0f);
                } else {
                    if (pass.passType == 7) {
                        if (pass.color != null) {
                            baseFactor = 1;
                        }
                        GLES20.glUniform1f(blendModeLocation, (float) (baseFactor));
                    } else {
                        GLES20.glUniform1f(blendModeLocation, ((float) (pass.passType)) * 1.0f);
                    }
                }
                GLES20.glUniform1f(mixCoefLocation, pass.opacity);
                if (pass.color != null && pass.color.length == 4) {
                    GLES20.glUniform4fv(newColorLocation, 1, FloatBuffer.wrap(new float[]{pass.color[0], pass.color[1], pass.color[2], pass.color[3]}));
                }
                if (pass.matrix != null) {
                    GLES20.glUniformMatrix4fv(scalePosLocation, 1, false, pass.matrix, 0);
                }
                GLES20.glEnable(3042);
                bindInputTextures(sourceTextureId, sourceVertexBuffer, sourceTexCoords);
                // Each texture takes its geometry and coordinates by position in the pass lists,
                // falling back to the full-screen quad and default coordinates, and particle
                // passes also give each texture its own alpha. Without blend factors ONE,
                // ONE_MINUS_SRC_ALPHA is used, which composites the premultiplied colour that
                // shader mode 2 outputs.
                for (int textureIndex = 0; textureIndex < pass.textureIds.size(); textureIndex++) {
                    // Slots of -1, a layer without a texture, are skipped entirely.
                    if (pass.textureIds.get(textureIndex).intValue() != -1) {
                        if (!(pass.alphas == null || textureIndex >= pass.alphas.size())) {
                            GLES20.glUniform1f(mixCoefLocation, pass.alphas.get(textureIndex).floatValue());
                        }
                        if (pass.blendFactors != null) {
                            GLES20.glBlendFunc(pass.blendFactors[0], pass.blendFactors[1]);
                        } else {
                            GLES20.glBlendFunc(1, 771);
                        }
                        FloatBuffer quadBuffer = this.quadVertices;
                        if (textureIndex < pass.vertexBuffers.size()) {
                            quadBuffer = pass.vertexBuffers.get(textureIndex);
                        }
                        quadBuffer.position(0);
                        GLES20.glVertexAttribPointer(this.attribPosition, 2, 5126, false, 0, quadBuffer);
                        GLES20.glEnableVertexAttribArray(this.attribPosition);
                        FloatBuffer texCoordBuffer = this.defaultTexCoords;
                        if (textureIndex < pass.texCoordBuffers.size()) {
                            texCoordBuffer = pass.texCoordBuffers.get(textureIndex);
                        }
                        texCoordBuffer.position(0);
                        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, 5126, false, 0, texCoordBuffer);
                        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
                        GLES20.glActiveTexture(33984);
                        GLES20.glBindTexture(3553, pass.textureIds.get(textureIndex).intValue());
                        GLES20.glUniform1i(this.uniformTexture, 0);
                        GLES20.glDrawArrays(5, 0, 4);
                        GLES20.glDisableVertexAttribArray(this.attribPosition);
                        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
                        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate2);
                        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate3);
                    }
                }
                GLES20.glDisable(3042);
            } else if (pass.passType > 2 && pass.passType < 8) {
                if (pass.clearColor != null) {
                    GLES20.glClearColor(pass.clearColor[0], pass.clearColor[1], pass.clearColor[2], pass.clearColor[3]);
                    GLES20.glClear(16384);
                }
                GLES20.glUniform1f(mixCoefLocation, pass.opacity);
                GLES20.glUniform1f(blendModeLocation, ((float) (pass.passType)) * 1.0f);
                if (pass.color != null && pass.color.length == 4) {
                    GLES20.glUniform4fv(newColorLocation, 1, FloatBuffer.wrap(new float[]{pass.color[0], pass.color[1], pass.color[2], pass.color[3]}));
                }
                if (pass.matrix != null) {
                    GLES20.glUniformMatrix4fv(scalePosLocation, 1, false, pass.matrix, 0);
                }
                checkGlError("1");
                if (sourceTextureId != -1) {
                    GLES20.glActiveTexture(33984);
                    GLES20.glBindTexture(3553, sourceTextureId);
                    GLES20.glUniform1i(this.uniformTexture, 0);
                }
                GLES20.glActiveTexture(33987);
                boolean selectedLeft = false;
                // A missing first texture falls back to the first layer's texture, or to the
                // source when that layer has none; selectedLeft records that the layer is marked
                // selected, so its coordinates are flipped below.
                if (pass.textureIds.size() <= 0 || pass.textureIds.get(0).intValue() == -1) {
                    if (this.layers == null || this.layers.size() <= 0 || this.layers.get(0).cacheIndex == -1) {
                        GLES20.glBindTexture(3553, sourceTextureId);
                    } else {
                        selectedLeft = this.layers.get(0).selected;
                        GLES20.glBindTexture(3553, this.layers.get(0).cacheIndex);
                    }
                } else {
                    GLES20.glBindTexture(3553, pass.textureIds.get(0).intValue());
                }
                GLES20.glUniform1i(this.uniformTexture2, 3);
                GLES20.glActiveTexture(33988);
                boolean selectedRight = false;
                // The second texture falls back to the second layer, then, for type 5 only, to the
                // first layer, and otherwise to the source.
                if (pass.textureIds.size() <= 1 || pass.textureIds.get(1).intValue() == -1) {
                    if (this.layers == null || this.layers.size() <= 1 || this.layers.get(1).cacheIndex == -1) {
                        if (pass.passType != 5 || this.layers == null || this.layers.size() <= 0) {
                            GLES20.glBindTexture(3553, sourceTextureId);
                        } else {
                            selectedRight = this.layers.get(0).selected;
                            GLES20.glBindTexture(3553, this.layers.get(0).cacheIndex);
                        }
                    } else {
                        selectedRight = this.layers.get(1).selected;
                        GLES20.glBindTexture(3553, this.layers.get(1).cacheIndex);
                    }
                } else {
                    GLES20.glBindTexture(3553, pass.textureIds.get(1).intValue());
                }
                GLES20.glUniform1i(this.uniformTexture3, 4);
                checkGlError("2");
                // Unit 3 coordinates come from the pass's first coordinate buffer when there is
                // one, else from the default coordinates or, for a selected fallback layer, the
                // flipped ones; unit 4 uses the pass's second buffer the same way.
                FloatBuffer maskTexCoordBuffer = this.defaultTexCoords;
                if (pass.texCoordBuffers.size() <= 0) {
                    this.defaultTexCoords.position(0);
                    if (selectedLeft) {
                        maskTexCoordBuffer = this.overlayTexCoords;
                        maskTexCoordBuffer.position(0);
                    }
                } else {
                    maskTexCoordBuffer = pass.texCoordBuffers.get(0);
                    maskTexCoordBuffer.position(0);
                }
                GLES20.glVertexAttribPointer(this.attribTextureCoordinate2, 2, 5126, false, 0, maskTexCoordBuffer);
                GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate2);
                checkGlError("3");
                FloatBuffer rightTexCoordBuffer = this.defaultTexCoords;
                if (pass.texCoordBuffers.size() <= 1) {
                    this.defaultTexCoords.position(0);
                    if (selectedRight) {
                        rightTexCoordBuffer = this.overlayTexCoords;
                        rightTexCoordBuffer.position(0);
                    }
                } else {
                    rightTexCoordBuffer = pass.texCoordBuffers.get(1);
                    rightTexCoordBuffer.position(0);
                }
                GLES20.glVertexAttribPointer(this.attribTextureCoordinate3, 2, 5126, false, 0, rightTexCoordBuffer);
                GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate3);
                checkGlError("4");
                sourceVertexBuffer.position(0);
                GLES20.glVertexAttribPointer(this.attribPosition, 2, 5126, false, 0, sourceVertexBuffer);
                GLES20.glEnableVertexAttribArray(this.attribPosition);
                sourceTexCoords.position(0);
                GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, 5126, false, 0, sourceTexCoords);
                GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
                checkGlError("5");
                GLES20.glDrawArrays(5, 0, 4);
                checkGlError("6");
                GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate2);
                GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate3);
                GLES20.glDisableVertexAttribArray(this.attribPosition);
                GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
            } else if (pass.passType == 8) {
                if (pass.clearColor != null) {
                    GLES20.glClearColor(pass.clearColor[0], pass.clearColor[1], pass.clearColor[2], pass.clearColor[3]);
                    GLES20.glClear(16384);
                }
                GLES20.glEnable(3042);
                if (pass.blendFactors != null) {
                    GLES20.glBlendFunc(pass.blendFactors[0], pass.blendFactors[1]);
                } else {
                    GLES20.glBlendFunc(1, 771);
                }
                GLES20.glUniform1f(mixCoefLocation, pass.opacity);
                GLES20.glUniform1f(blendModeLocation, ((float) (pass.passType)) * 1.0f);
                if (pass.color != null && pass.color.length == 4) {
                    GLES20.glUniform4fv(newColorLocation, 1, FloatBuffer.wrap(new float[]{pass.color[0], pass.color[1], pass.color[2], pass.color[3]}));
                }
                if (pass.matrix != null) {
                    GLES20.glUniformMatrix4fv(scalePosLocation, 1, false, pass.matrix, 0);
                }
                checkGlError("1");
                if (sourceTextureId != -1) {
                    GLES20.glActiveTexture(33984);
                    GLES20.glBindTexture(3553, sourceTextureId);
                    GLES20.glUniform1i(this.uniformTexture, 0);
                }
                GLES20.glActiveTexture(33987);
                boolean selectedLeft = false;
                if (pass.textureIds.size() <= 0 || pass.textureIds.get(0).intValue() == -1) {
                    if (this.layers == null || this.layers.size() <= 0 || this.layers.get(0).cacheIndex == -1) {
                        GLES20.glBindTexture(3553, sourceTextureId);
                    } else {
                        selectedLeft = this.layers.get(0).selected;
                        GLES20.glBindTexture(3553, this.layers.get(0).cacheIndex);
                    }
                } else {
                    GLES20.glBindTexture(3553, pass.textureIds.get(0).intValue());
                }
                GLES20.glUniform1i(this.uniformTexture2, 3);
                GLES20.glActiveTexture(33988);
                boolean selectedRight = false;
                if (pass.textureIds.size() <= 1 || pass.textureIds.get(1).intValue() == -1) {
                    if (this.layers == null || this.layers.size() <= 1 || this.layers.get(1).cacheIndex == -1) {
                        GLES20.glBindTexture(3553, sourceTextureId);
                    } else {
                        selectedRight = this.layers.get(1).selected;
                        GLES20.glBindTexture(3553, this.layers.get(1).cacheIndex);
                    }
                } else {
                    GLES20.glBindTexture(3553, pass.textureIds.get(1).intValue());
                }
                GLES20.glUniform1i(this.uniformTexture3, 4);
                checkGlError("2");
                FloatBuffer maskTexCoordBuffer = this.defaultTexCoords;
                if (pass.texCoordBuffers.size() <= 0) {
                    this.defaultTexCoords.position(0);
                    if (selectedLeft) {
                        maskTexCoordBuffer = this.overlayTexCoords;
                        maskTexCoordBuffer.position(0);
                    }
                } else {
                    maskTexCoordBuffer = pass.texCoordBuffers.get(0);
                    maskTexCoordBuffer.position(0);
                }
                GLES20.glVertexAttribPointer(this.attribTextureCoordinate2, 2, 5126, false, 0, maskTexCoordBuffer);
                GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate2);
                checkGlError("3");
                FloatBuffer rightTexCoordBuffer = this.defaultTexCoords;
                if (pass.texCoordBuffers.size() <= 1) {
                    this.defaultTexCoords.position(0);
                    if (selectedRight) {
                        rightTexCoordBuffer = this.overlayTexCoords;
                        rightTexCoordBuffer.position(0);
                    }
                } else {
                    rightTexCoordBuffer = pass.texCoordBuffers.get(1);
                    rightTexCoordBuffer.position(0);
                }
                GLES20.glVertexAttribPointer(this.attribTextureCoordinate3, 2, 5126, false, 0, rightTexCoordBuffer);
                GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate3);
                checkGlError("4");
                if (pass.vertexBuffers == null || pass.vertexBuffers.size() <= 0) {
                    sourceVertexBuffer.position(0);
                    GLES20.glVertexAttribPointer(this.attribPosition, 2, 5126, false, 0, sourceVertexBuffer);
                } else {
                    FloatBuffer vbo = pass.vertexBuffers.get(0);
                    vbo.position(0);
                    GLES20.glVertexAttribPointer(this.attribPosition, pass.coordSize, 5126, pass.normalized, pass.stride, vbo);
                }
                GLES20.glEnableVertexAttribArray(this.attribPosition);
                sourceTexCoords.position(0);
                GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, 5126, false, 0, sourceTexCoords);
                GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
                checkGlError("5");
                if (pass.vertexBuffers == null || pass.vertexBuffers.size() <= 0) {
                    GLES20.glDrawArrays(5, 0, 4);
                } else if ("TRIANGLE_STRIP".equals(pass.drawMode)) {
                    GLES20.glDrawArrays(5, pass.firstVertex, pass.vertexCount);
                } else {
                    GLES20.glDrawArrays(4, 0, 4);
                }
                checkGlError("6");
                GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate2);
                GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate3);
                GLES20.glDisableVertexAttribArray(this.attribPosition);
                GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
            } else if (pass.passType >= 9) {
                if (!hasDrawnScene && pass.clearColor == null) {
                    drawQuad(sourceTextureId, sourceVertexBuffer, sourceTexCoords, null);
                }
                if (pass.clearColor != null) {
                    GLES20.glClearColor(pass.clearColor[0], pass.clearColor[1], pass.clearColor[2], pass.clearColor[3]);
                    GLES20.glClear(16384);
                }
                GLES20.glEnable(3042);
                if (pass.blendFactors != null) {
                    GLES20.glBlendFunc(pass.blendFactors[0], pass.blendFactors[1]);
                } else {
                    GLES20.glBlendFunc(1, 0);
                }
                bindInputTextures(sourceTextureId, sourceVertexBuffer, sourceTexCoords);
                GLES20.glUniform1f(mixCoefLocation, pass.opacity);
                GLES20.glUniform1f(blendModeLocation, ((float) (pass.passType)) * 1.0f);
                if (pass.color != null && pass.color.length == 4) {
                    GLES20.glUniform4fv(newColorLocation, 1, FloatBuffer.wrap(new float[]{pass.color[0], pass.color[1], pass.color[2], pass.color[3]}));
                }
                int glDrawMode = 0;
                if ("LINE_STRIP".equals(pass.drawMode)) {
                    glDrawMode = 3;
                    GLES20.glLineWidth((float) (pass.lineWidth));
                } else if ("TRIANGLE_STRIP".equals(pass.drawMode)) {
                    glDrawMode = 5;
                }
                if (pass.vertexBuffers != null && pass.vertexBuffers.size() > 0) {
                    FloatBuffer vbo = pass.vertexBuffers.get(0);
                    vbo.position(0);
                    GLES20.glVertexAttribPointer(this.attribPosition, pass.coordSize, 5126, pass.normalized, pass.stride, vbo);
                    GLES20.glEnableVertexAttribArray(this.attribPosition);
                    this.defaultTexCoords.position(0);
                    GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, 5126, false, 0, this.defaultTexCoords);
                    GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
                    checkGlError("5");
                    GLES20.glDrawArrays(glDrawMode, pass.firstVertex, pass.vertexCount);
                    checkGlError("6");
                    GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate2);
                    GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate3);
                    GLES20.glDisableVertexAttribArray(this.attribPosition);
                    GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
                    GLES20.glDisable(3042);
                }
            } else {
                continue;
            }
            // Any pass that reaches this point counts as drawn; skipped key frames leave the flag
            // unchanged.
            hasDrawnScene = true;
        }
        // If no pass drew, the last chosen source is drawn plainly so the target still receives an
        // image.
        if (!hasDrawnScene) {
            drawQuad(sourceTextureId, sourceVertexBuffer, sourceTexCoords, null);
        }
        GLES20.glBindTexture(3553, 0);
    }

    /**
     * Turns one key frame at a given time into a DrawPass. It resolves the key frame's blend layer
     * and mesh by id, turns the layer's two texture references into GL names, builds key times
     * from durations when needed, and computes vertices as an affine transform of the input or
     * mesh geometry, or as per-vertex offsets for blend_shape, corrected for aspect. It then
     * derives texture coordinates, colour and opacity, and maps the layer's blendMode name to a
     * pass type and blend factors. A null key frame yields a bare pass with only the transform,
     * the time and, in render mode 1, the background colour.
     */
    private DrawPass buildPass(ThemeConfig theme, KeyFrame keyFrame, int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, float time) {
        DrawPass pass = new DrawPass();
        pass.textureIds = new ArrayList<>();
        pass.vertexBuffers = new ArrayList<>();
        pass.texCoordBuffers = new ArrayList<>();
        pass.matrix = new float[16];
        for (int i = 0; i < 16; i++) {
            pass.matrix[i] = 0.0f;
        }
        if (this.baseMatrix != null) {
            for (int i = 0; i < 16; i++) {
                pass.matrix[i] = this.baseMatrix[i];
            }
        }
        // Uniform matrix layout, read column by column as scalePos: [0] scale of the first image
        // (scalePos[0].x), [1] of the second (scalePos[0].y), [2..3] offset of the first
        // (scalePos[0].zw), [4..5] offset of the second (scalePos[1].xy), [14] time
        // (scalePos[3].z) and [15] shader sub-mode (scalePos[3].w). Scales start at 1 and offsets
        // at 0.
        pass.matrix[0] = 1.0f;
        pass.matrix[1] = 1.0f;
        pass.matrix[2] = 0.0f;
        pass.matrix[3] = 0.0f;
        pass.matrix[4] = 0.0f;
        pass.matrix[5] = 0.0f;
        // Particle key frames skip the transform, the curves and the blend layer entirely;
        // emitParticles fills the pass.
        if (keyFrame != null && keyFrame.particleCount > 0) {
            emitParticles(keyFrame, pass);
            return pass;
        }
        // Example: start scale 1 and end scale 2 at time 0.25 give matrix[0] = 1.25, and the
        // anchors move linearly in the same way.
        if (this.hasTransform && this.startAnchorA != null && this.endAnchorA != null && this.endAnchorB != null && this.startAnchorB != null) {
            pass.matrix[0] = (this.endScaleX - this.startScaleX) * time + this.startScaleX;
            pass.matrix[1] = (this.endScaleY - this.startScaleY) * time + this.startScaleY;
            pass.matrix[2] = (this.endAnchorA.x - this.startAnchorA.x) * time + this.startAnchorA.x;
            pass.matrix[3] = (this.endAnchorA.y - this.startAnchorA.y) * time + this.startAnchorA.y;
            pass.matrix[4] = (this.endAnchorB.x - this.startAnchorB.x) * time + this.startAnchorB.x;
            pass.matrix[5] = (this.endAnchorB.y - this.startAnchorB.y) * time + this.startAnchorB.y;
        }
        pass.matrix[14] = time;
        if (keyFrame == null) {
            if (this.renderMode == 1) {
                if (this.backgroundColor != null) {
                    if (this.backgroundColor.length == 3) {
                        pass.color = new float[]{this.backgroundColor[0], this.backgroundColor[1], this.backgroundColor[2], 1.0f};
                    } else if (this.backgroundColor.length == 4) {
                        pass.color = new float[]{this.backgroundColor[0], this.backgroundColor[1], this.backgroundColor[2], this.backgroundColor[3]};
                    } else {
                        pass.color = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
                    }
                } else {
                    pass.color = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
                }
            }
            return pass;
        }
        BlendLayer shapeConfig = null;
        MeshConfig meshConfig = null;
        // Blend layers and meshes are found by comparing their own layerIndex or bufferId with the
        // key frame's, and only when the key frame's index is also a valid position in the list.
        if (keyFrame.layerIndex >= 0 && theme != null) {
            if (theme.blendLayers != null && keyFrame.layerIndex >= 0 && keyFrame.layerIndex < theme.blendLayers.size()) {
                Iterator<BlendLayer> it = theme.blendLayers.iterator();
                while (it.hasNext()) {
                    BlendLayer layer = it.next();
                    if (keyFrame.layerIndex == layer.layerIndex) {
                        shapeConfig = layer;
                        break;
                    }
                }
            }
            if (!(theme.meshes == null || keyFrame.meshIndex < 0 || keyFrame.meshIndex >= theme.meshes.size())) {
                Iterator<MeshConfig> it = theme.meshes.iterator();
                while (it.hasNext()) {
                    MeshConfig config = it.next();
                    if (keyFrame.meshIndex == config.bufferId) {
                        meshConfig = config;
                        break;
                    }
                }
            }
        }
        // -100 means no texture, -1 the input texture, below 100 a layer preview, 100 and more an offscreen texture
        int indexA = -100;
        int indexB = -100;
        FilterPreview thumbA = null;
        FilterPreview thumbB = null;
        // Example: opacityLevel -1 uses the input texture, 3 the preview whose index is 3, and 101
        // uses cachedTextures[1] wrapped in a preview marked selected so its coordinates are
        // flipped. With layers null neither reference is resolved.
        if (shapeConfig != null) {
            if (this.layers != null) {
                if (shapeConfig.opacityLevel == -1) {
                    indexA = textureId;
                } else if (shapeConfig.opacityLevel != -100 && shapeConfig.opacityLevel < 100) {
                    for (FilterPreview preview : this.layers) {
                        if (preview.index == shapeConfig.opacityLevel) {
                            thumbA = preview;
                            indexA = preview.cacheIndex;
                            break;
                        }
                    }
                } else if (shapeConfig.opacityLevel >= 100 && this.cachedFramebuffers != null && this.cachedFramebuffers.length >= shapeConfig.opacityLevel - 99) {
                    indexA = this.cachedTextures[shapeConfig.opacityLevel - 100];
                    if (indexA != -1) {
                        thumbA = new FilterPreview();
                        thumbA.index = shapeConfig.opacityLevel;
                        thumbA.cacheIndex = indexA;
                        thumbA.selected = true;
                    }
                }
                if (shapeConfig.secondaryIndex == -1) {
                    indexB = textureId;
                } else if (shapeConfig.secondaryIndex != -100 && shapeConfig.secondaryIndex < 100) {
                    for (FilterPreview preview : this.layers) {
                        if (preview.index == shapeConfig.secondaryIndex) {
                            thumbB = preview;
                            indexB = preview.cacheIndex;
                            break;
                        }
                    }
                } else if (shapeConfig.secondaryIndex >= 100 && this.cachedFramebuffers != null && this.cachedFramebuffers.length >= shapeConfig.secondaryIndex - 99) {
                    indexB = this.cachedTextures[shapeConfig.secondaryIndex - 100];
                    if (indexB != -1) {
                        thumbB = new FilterPreview();
                        thumbB.index = shapeConfig.secondaryIndex;
                        thumbB.cacheIndex = indexB;
                        thumbB.selected = true;
                    }
                }
            }
            // weights, when set, become the pass's clear colour (three parts get alpha 1, other
            // lengths give opaque black), to which renderLayers clears before drawing.
            if (shapeConfig.weights != null) {
                if (shapeConfig.weights.length == 3) {
                    pass.clearColor = new float[]{shapeConfig.weights[0], shapeConfig.weights[1], shapeConfig.weights[2], 1.0f};
                } else if (shapeConfig.weights.length == 4) {
                    pass.clearColor = new float[]{shapeConfig.weights[0], shapeConfig.weights[1], shapeConfig.weights[2], shapeConfig.weights[3]};
                } else {
                    pass.clearColor = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
                }
            }
        }
        // Sprite-sheet sizes are found by comparing SizeConfig.offsetX with the texture reference
        // of the first, or for sizeB the second, image.
        SizeConfig sizeConfig = null;
        if (theme != null && theme.sizes != null && shapeConfig != null) {
            Iterator<SizeConfig> it = theme.sizes.iterator();
            while (it.hasNext()) {
                SizeConfig candidate = it.next();
                if (candidate.offsetX == shapeConfig.opacityLevel) {
                    sizeConfig = candidate;
                    break;
                }
            }
        }
        SizeConfig sizeB = null;
        if (!(indexB == -100 || theme == null || theme.sizes == null || shapeConfig == null)) {
            Iterator<SizeConfig> it = theme.sizes.iterator();
            while (it.hasNext()) {
                SizeConfig next = it.next();
                if (next.offsetX == shapeConfig.secondaryIndex) {
                    sizeB = next;
                    break;
                }
            }
        }
        float[] timeline = keyFrame.timeline;
        if (timeline == null && keyFrame.durations != null) {
            // build key times from durations, -1 durations share the remaining time
            int dlen = keyFrame.durations.length;
            int[] durations = new int[dlen];
            long total = 0;
            int unknownCount = 0;
            for (int i = 0; i < keyFrame.durations.length; i++) {
                durations[i] = keyFrame.durations[i];
                if (durations[i] == -1) {
                    unknownCount++;
                } else {
                    total += (long) durations[i];
                }
            }
            // Example: durations {500, -1, -1} with timeoutMs 2000 give a total of 500, two shares
            // of 750 and key times {0, 0.25, 0.625, 1}. A negative share is clamped to 0, and a
            // total above timeoutMs becomes the divisor, so the last key time is still 1. This
            // step reads currentTimeline, which must be set.
            if (unknownCount > 0) {
                long remaining = (this.currentTimeline.timeoutMs - total) / ((long) unknownCount);
                if (remaining < 0) {
                    remaining = 0;
                }
                for (int i = 0; i < keyFrame.durations.length; i++) {
                    if (durations[i] == -1) {
                        durations[i] = (int) remaining;
                    }
                }
            }
            timeline = new float[(dlen + 1)];
            timeline[0] = 0.0f;
            long timeoutMs = this.currentTimeline.timeoutMs;
            if (timeoutMs < total) {
                timeoutMs = total;
            }
            long timeSum = 0;
            for (int i = 1; i < timeline.length; i++) {
                long nextTimeSum = timeSum + ((long) durations[i - 1]);
                timeline[i] = (((float) nextTimeSum) * 1.0f) / ((float) timeoutMs);
                timeSum = nextTimeSum;
            }
        }
        // Default geometry is the full-screen strip. A layer that uses the input texture copies
        // the input's vertices instead, keeping the full screen if the buffer holds fewer than
        // eight floats, and a mesh with positions replaces both.
        float[] coords = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
        if (indexA == textureId && vertexBuffer != null) {
            try {
                vertexBuffer.position(0);
                vertexBuffer.get(coords);
            } catch (Exception e) {
                coords = new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
            }
        }
        if (meshConfig != null && meshConfig.positions != null) {
            pass.drawMode = meshConfig.primitiveType;
            pass.vertexCount = meshConfig.vertexStride;
            pass.firstVertex = meshConfig.firstVertex;
            pass.coordSize = meshConfig.indexStride;
            pass.normalized = meshConfig.baseIndex == 1;
            pass.stride = meshConfig.instanceCount;
            pass.lineWidth = meshConfig.componentCount;
            coords = meshConfig.positions;
        }
        float[] newCoords = new float[coords.length];
        // A blend layer without a blendMode is given blend_1_a, written back into the shared theme
        // object; that name falls to the default branch of the mode mapping below.
        if (shapeConfig != null && shapeConfig.blendMode == null) {
            shapeConfig.blendMode = "blend_1_a";
        }
        // Non-shape layers: the curves give offset, per-axis and uniform scale, and rotation in
        // degrees. android.graphics.Matrix composes them so each vertex is rotated first, then
        // scaled by the layer's curve pair and by the key-frame scale, then moved by (offsetX,
        // -offsetY), and finally, with a transform set, scaled by the global scale and shifted by
        // how far anchor A has moved from its start.
        if (shapeConfig == null || !"blend_shape".equals(shapeConfig.blendMode)) {
            float offsetX = 0.0f;
            if (keyFrame.offsetXCurve != null) {
                offsetX = interpolate(keyFrame.offsetXCurve, timeline, keyFrame.curveTypes, time);
            }
            float offsetY = 0.0f;
            if (keyFrame.offsetYCurve != null) {
                offsetY = interpolate(keyFrame.offsetYCurve, timeline, keyFrame.curveTypes, time);
            }
            if (keyFrame.depthCurve != null) {
                interpolate(keyFrame.depthCurve, timeline, keyFrame.curveTypes, time);
            }
            float scaleX = 1.0f;
            if (keyFrame.scaleXCurve != null && keyFrame.scaleXCurve.length > 0) {
                scaleX = interpolate(keyFrame.scaleXCurve, timeline, keyFrame.curveTypes, time);
            }
            float scaleY = 1.0f;
            if (keyFrame.scaleYCurve != null && keyFrame.scaleYCurve.length > 0) {
                scaleY = interpolate(keyFrame.scaleYCurve, timeline, keyFrame.curveTypes, time);
            }
            float extraScale = 1.0f;
            if (keyFrame.uniformScaleCurve != null && keyFrame.uniformScaleCurve.length > 0) {
                extraScale = interpolate(keyFrame.uniformScaleCurve, timeline, keyFrame.curveTypes, time);
            }
            if (keyFrame.skewCurve != null) {
                interpolate(keyFrame.skewCurve, timeline, keyFrame.curveTypes, time);
            }
            if (keyFrame.skewYCurve != null) {
                interpolate(keyFrame.skewYCurve, timeline, keyFrame.curveTypes, time);
            }
            float angle = 0.0f;
            if (keyFrame.rotationCurve != null) {
                angle = interpolate(keyFrame.rotationCurve, timeline, keyFrame.curveTypes, time);
            }
            Matrix m = new Matrix();
            if (shapeConfig != null) {
                // The layer's subMode becomes scalePos[3].w, the sub-mode switch of shader modes 5
                // to 8; blend_trans_mask later overwrites it with step.
                pass.matrix[15] = ((float) shapeConfig.subMode) * 1.0f;
                if (!(shapeConfig.curve == null || shapeConfig.curve.length != 3 || (shapeConfig.curve[0] == 1.0f && shapeConfig.curve[1] == 1.0f))) {
                    m.preScale(shapeConfig.curve[0], shapeConfig.curve[1]);
                }
            }
            if (!(scaleX == 1.0f && scaleY == 1.0f && extraScale == 1.0f)) {
                m.postScale(scaleX * extraScale, scaleY * extraScale);
            }
            if (!(angle == 0.0f)) {
                m.preRotate(angle);
            }
            if (!(offsetX == 0.0f && offsetY == 0.0f)) {
                m.postTranslate(offsetX, offsetY * -1.0f);
            }
            if (this.hasTransform && shapeConfig != null && shapeConfig.count > 0 && pass.matrix != null) {
                if (Math.abs(((double) pass.matrix[0]) - 1.0d) > 0.001d) {
                    m.postScale(pass.matrix[0], pass.matrix[0]);
                }
                m.postTranslate(pass.matrix[2] - this.startAnchorA.x, pass.matrix[3] - this.startAnchorA.y);
            }
            m.mapPoints(newCoords, coords);
        } else {
            for (int i = 0; i < coords.length; i++) {
                newCoords[i] = coords[i];
            }
            if (keyFrame.blendShapeX != null) {
                for (int point = 0; point < keyFrame.blendShapeX.length; point++) {
                    float offsetX = interpolate(keyFrame.blendShapeX[point], timeline, keyFrame.curveTypes, time);
                    if (point < newCoords.length / 2 && newCoords.length > point * 2) {
                        int xIndex = point * 2;
                        newCoords[xIndex] = newCoords[xIndex] + offsetX;
                    }
                }
            }
            if (keyFrame.blendShapeY != null) {
                for (int point = 0; point < keyFrame.blendShapeY.length; point++) {
                    float offsetY = interpolate(keyFrame.blendShapeY[point], timeline, keyFrame.curveTypes, time);
                    if (point < newCoords.length / 2 && newCoords.length > (point * 2) + 1) {
                        int yIndex = (point * 2) + 1;
                        newCoords[yIndex] = newCoords[yIndex] + offsetY;
                    }
                }
            }
        }
        // correct the vertices for a non-square output
        if (shapeConfig != null && (shapeConfig.flipMode == 2 || shapeConfig.flipMode == 3) && Math.abs(this.aspectRatio - 1.0f) > 0.05) {
            // flipMode 2 stretches one axis by the ratio and keeps the shape's centre: with aspect
            // 1.5, a quad spanning y 0..1 (centre 0.5) scales to 0..1.5 (centre 0.75) and is
            // shifted by -0.25 to -0.25..1.25. The centre comes from the first two vertices, or
            // from the first and third when the first two share that coordinate.
            if (shapeConfig.flipMode == 2) {
                if (this.aspectRatio > 1.0f) {
                    float centerY = (newCoords[1] + newCoords[3]) / 2.0f;
                    if (newCoords.length > 5 && Math.abs(newCoords[1] - centerY) < 0.001) {
                        centerY = (newCoords[1] + newCoords[5]) / 2.0f;
                    }
                    for (int point = 0; point < newCoords.length / 2; point++) {
                        if (newCoords.length <= (point * 2) + 1) {
                            break;
                        }
                        newCoords[(point * 2) + 1] = newCoords[(point * 2) + 1] * this.aspectRatio;
                    }
                    float scaledCenterY = (newCoords[1] + newCoords[3]) / 2.0f;
                    if (newCoords.length > 5 && Math.abs(newCoords[1] - scaledCenterY) < 0.001) {
                        scaledCenterY = (newCoords[1] + newCoords[5]) / 2.0f;
                    }
                    for (int point = 0; point < newCoords.length / 2; point++) {
                        if (newCoords.length <= (point * 2) + 1) {
                            break;
                        }
                        newCoords[(point * 2) + 1] = newCoords[(point * 2) + 1] - (scaledCenterY - centerY);
                    }
                } else {
                    float centerX = (newCoords[0] + newCoords[2]) / 2.0f;
                    if (newCoords.length > 5 && Math.abs(newCoords[0] - centerX) < 0.001) {
                        centerX = (newCoords[0] + newCoords[4]) / 2.0f;
                    }
                    for (int point = 0; point < newCoords.length / 2; point++) {
                        if (newCoords.length <= (point * 2) + 1) {
                            break;
                        }
                        newCoords[point * 2] = newCoords[point * 2] / this.aspectRatio;
                    }
                    float scaledCenterX = (newCoords[0] + newCoords[2]) / 2.0f;
                    if (newCoords.length > 5 && Math.abs(newCoords[0] - scaledCenterX) < 0.001) {
                        scaledCenterX = (newCoords[0] + newCoords[4]) / 2.0f;
                    }
                    for (int point = 0; point < newCoords.length / 2; point++) {
                        if (newCoords.length <= point * 2) {
                            break;
                        }
                        newCoords[point * 2] = newCoords[point * 2] - (scaledCenterX - centerX);
                    }
                }
            } else if (this.aspectRatio > 1.0f) {
                for (int point = 0; point < newCoords.length / 2; point++) {
                    if (newCoords.length <= (point * 2) + 1) {
                        break;
                    }
                    newCoords[(point * 2) + 1] = newCoords[(point * 2) + 1] * this.aspectRatio;
                }
            } else {
                for (int point = 0; point < newCoords.length / 2; point++) {
                    if (newCoords.length <= point * 2) {
                        break;
                    }
                    newCoords[point * 2] = newCoords[point * 2] / this.aspectRatio;
                }
            }
        }
        // Colour curves build pass.color channel by channel, with 1 for channels without a curve.
        // The alpha curve always sets the opacity, but enters the colour's alpha only when some
        // colour curve exists.
        float redCurve = 1.0f;
        if (keyFrame.redCurve != null) {
            redCurve = interpolate(keyFrame.redCurve, timeline, keyFrame.curveTypes, time);
            pass.color = new float[]{redCurve, 1.0f, 1.0f, 1.0f};
        }
        float greenCurve = 1.0f;
        if (keyFrame.greenCurve != null) {
            greenCurve = interpolate(keyFrame.greenCurve, timeline, keyFrame.curveTypes, time);
            pass.color = new float[]{redCurve, greenCurve, 1.0f, 1.0f};
        }
        float blueCurve = 1.0f;
        if (keyFrame.blueCurve != null) {
            blueCurve = interpolate(keyFrame.blueCurve, timeline, keyFrame.curveTypes, time);
            pass.color = new float[]{redCurve, greenCurve, blueCurve, 1.0f};
        }
        float mixCoef = 1.0f;
        if (keyFrame.alphaCurve != null) {
            mixCoef = interpolate(keyFrame.alphaCurve, timeline, keyFrame.curveTypes, time);
            if (!(keyFrame.redCurve == null && keyFrame.greenCurve == null && keyFrame.blueCurve == null)) {
                pass.color = new float[]{redCurve, greenCurve, blueCurve, mixCoef};
            }
        }
        // A layer tint applies only when no curve produced a colour; in render mode 1 the
        // background colour then overrides both.
        if (pass.color == null && shapeConfig != null && shapeConfig.tintColor != null) {
            if (shapeConfig.tintColor.length == 3) {
                pass.color = new float[]{shapeConfig.tintColor[0], shapeConfig.tintColor[1], shapeConfig.tintColor[2], 1.0f};
            } else if (shapeConfig.tintColor.length == 4) {
                pass.color = new float[]{shapeConfig.tintColor[0], shapeConfig.tintColor[1], shapeConfig.tintColor[2], shapeConfig.tintColor[3]};
            }
        }
        if (this.renderMode == 1 && this.backgroundColor != null) {
            if (this.backgroundColor.length == 3) {
                pass.color = new float[]{this.backgroundColor[0], this.backgroundColor[1], this.backgroundColor[2], 1.0f};
            } else if (this.backgroundColor.length == 4) {
                pass.color = new float[]{this.backgroundColor[0], this.backgroundColor[1], this.backgroundColor[2], this.backgroundColor[3]};
            } else {
                pass.color = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
            }
        }
        // Default coordinates match the full-screen strip. For non-shape layers they are replaced
        // by the input's own coordinates (when the layer uses the input) or by a vertical flip for
        // selected previews, then by the mesh's coordinates, then by the layer's matrixA, each
        // later source winning.
        float[] texCoords = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        if (shapeConfig == null || !"blend_shape".equals(shapeConfig.blendMode)) {
            if (indexA == textureId) {
                if (texCoordBuffer != null) {
                    try {
                        texCoordBuffer.position(0);
                        texCoordBuffer.get(texCoords);
                    } catch (Exception e) {
                        if (this.flipVertical || (thumbA != null && thumbA.selected)) {
                            texCoords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
                        }
                    }
                } else if (this.flipVertical || (thumbA != null && thumbA.selected)) {
                    texCoords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
                }
            } else if (thumbA != null && thumbA.selected) {
                texCoords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
            }
            if (meshConfig != null && meshConfig.texCoords != null) {
                texCoords = meshConfig.texCoords;
            }
            if (!(shapeConfig == null || shapeConfig.matrixA == null)) {
                texCoords = shapeConfig.matrixA;
            }
            // Sprite sheets with more than one cell narrow the coordinates to the current cell
            // through computeGridCoords, working on a copy so arrays such as matrixA or the mesh's
            // coordinates stay unchanged.
            if (sizeConfig != null) {
                int verticalCount = sizeConfig.width;
                int horizontalCount = sizeConfig.height;
                if (sizeConfig.scaleX > 1 || sizeConfig.scaleY > 1) {
                    float[] tmpCoords = new float[texCoords.length];
                    System.arraycopy(texCoords, 0, tmpCoords, 0, texCoords.length);
                    computeGridCoords(tmpCoords, sizeConfig, time, keyFrame, timeline);
                    texCoords = tmpCoords;
                }
                // crop the texture to keep its aspect ratio
                if (shapeConfig != null && shapeConfig.flipMode == 1) {
                    float width = verticalCount;
                    float height = horizontalCount;
                    // Example: a 1080x1920 output (ratio 0.5625) with a 1000x1000 sheet gives
                    // dstWidth 1080, below dstHeight 1920, so scaledWidth is 1920 and the inset
                    // 420 / 1920 = 0.21875 (scaleY 1) is added to the left u and taken from the
                    // right u, leaving u 0.21875..0.78125. A 1920x1080 output insets v by the same
                    // amount. The clone keeps the source array intact.
                    if (Math.abs(this.aspectRatio - width * 1.0f / height) > 0.01) {
                        int outWidth = this.outputWidth;
                        int dstWidth = (int) (outWidth * horizontalCount * 1.0f / width);
                        int dstHeight = this.outputHeight;
                        float wPercent;
                        float hPercent;
                        if (dstWidth < dstHeight) {
                            int scaledWidth = (int) (dstHeight * verticalCount * 1.0f / height);
                            hPercent = (scaledWidth - outWidth) / 2 * 1.0f / scaledWidth / sizeConfig.scaleY;
                            wPercent = 0.0f;
                        } else {
                            wPercent = (dstWidth - dstHeight) / 2 * 1.0f / dstWidth / sizeConfig.scaleX;
                            hPercent = 0.0f;
                        }
                        texCoords = texCoords.clone();
                        texCoords[0] = texCoords[0] + hPercent;
                        texCoords[1] = texCoords[1] - wPercent;
                        texCoords[2] = texCoords[2] - hPercent;
                        texCoords[3] = texCoords[3] - wPercent;
                        texCoords[4] = texCoords[4] + hPercent;
                        texCoords[5] = texCoords[5] + wPercent;
                        texCoords[6] = texCoords[6] - hPercent;
                        texCoords[7] = texCoords[7] + wPercent;
                    }
                }
            }
        }
        // The buffers are direct and in native byte order, as GLES20.glVertexAttribPointer
        // requires for client-side arrays.
        FloatBuffer vb = ByteBuffer.allocateDirect(newCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vb.put(newCoords).position(0);
        FloatBuffer tb = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        tb.put(texCoords).position(0);
        // Texture names go in first-reference then second-reference order, and -100 entries are
        // left out, so a pass without a first reference has its second texture at position 0.
        if (indexA != -100) {
            pass.textureIds.add(new Integer(indexA));
        }
        if (indexB != -100) {
            pass.textureIds.add(new Integer(indexB));
        }
        // Coordinate buffers go in order: the first texture's, then the second texture's (only
        // when the second reference resolved to a preview), then matrixB. renderLayers reads
        // positions 0 and 1, so matrixB takes position 1 when there is no second preview.
        pass.texCoordBuffers.add(tb);
        if (indexB != -1 && thumbB != null) {
            float[] secondTexCoords;
            // A selected second preview, such as a scratch texture, gets flipped coordinates;
            // otherwise plain ones, narrowed to its sprite-sheet cell when it has one.
            if (thumbB.selected) {
                secondTexCoords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
            } else {
                secondTexCoords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
                if (sizeB != null && (sizeB.scaleX > 1 || sizeB.scaleY > 1)) {
                    float[] tmp = new float[secondTexCoords.length];
                    System.arraycopy(secondTexCoords, 0, tmp, 0, secondTexCoords.length);
                    computeGridCoords(tmp, sizeB, time, keyFrame, timeline);
                    secondTexCoords = tmp;
                }
            }
            FloatBuffer secondTexCoordBuffer = ByteBuffer.allocateDirect(secondTexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            secondTexCoordBuffer.put(secondTexCoords).position(0);
            pass.texCoordBuffers.add(secondTexCoordBuffer);
        }
        pass.vertexBuffers.add(vb);
        if (!(shapeConfig == null || shapeConfig.matrixB == null)) {
            FloatBuffer matrixBBuffer = ByteBuffer.allocateDirect(shapeConfig.matrixB.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            matrixBBuffer.put(shapeConfig.matrixB).position(0);
            pass.texCoordBuffers.add(matrixBBuffer);
        }
        // Blend mode names map to a pass type and GL factors: draw_src 0; blend_bg 2 at full
        // opacity with ONE, ZERO; blend_add 4 with ONE, ONE; blend_1_1 2 with ONE, ONE; blend_a 2
        // with ONE, ONE_MINUS_SRC_ALPHA; blend_mix 3 with SRC_ALPHA, ONE_MINUS_SRC_ALPHA;
        // blend_trans_mask 5; blend_1_0 2, or 1 with a colour, and ONE, ZERO; bg_color 6;
        // blend_1_0_Src and blend_None 7; blend_mask_a 8; blend_shape 9; any other name 2, or 1
        // with a colour, over ONE_MINUS_SRC_ALPHA.
        pass.opacity = mixCoef;
        if (shapeConfig != null) {
            if ("draw_src".equals(shapeConfig.blendMode)) {
                pass.passType = 0;
            } else if ("blend_bg".equals(shapeConfig.blendMode)) {
                pass.opacity = 1.0f;
                pass.passType = 2;
                pass.blendFactors = new int[]{1, 0};
            } else if ("blend_add".equals(shapeConfig.blendMode)) {
                pass.passType = 4;
                pass.opacity *= this.alphaScale;
                pass.blendFactors = new int[]{1, 1};
            } else if ("blend_1_1".equals(shapeConfig.blendMode)) {
                pass.passType = 2;
                pass.opacity *= this.alphaScale;
                pass.blendFactors = new int[]{1, 1};
            } else if ("blend_a".equals(shapeConfig.blendMode)) {
                pass.passType = 2;
                pass.opacity *= this.alphaScale;
                pass.blendFactors = new int[]{1, 771};
            } else if ("blend_mix".equals(shapeConfig.blendMode)) {
                pass.passType = 3;
                pass.opacity *= this.alphaScale;
                pass.blendFactors = new int[]{770, 771};
            } else if ("blend_trans_mask".equals(shapeConfig.blendMode)) {
                // Transition mask: the sub-mode comes from step, and the colour shown outside
                // either image defaults to the background colour, or else to black whose alpha
                // equals the opacity.
                pass.passType = 5;
                if (shapeConfig != null) {
                    pass.matrix[15] = shapeConfig.step;
                } else {
                    pass.matrix[15] = 4.0f;
                }
                if (pass.color == null && this.backgroundColor != null) {
                    if (this.backgroundColor.length == 3) {
                        pass.color = new float[]{this.backgroundColor[0], this.backgroundColor[1], this.backgroundColor[2], 1.0f};
                    } else if (this.backgroundColor.length == 4) {
                        pass.color = new float[]{this.backgroundColor[0], this.backgroundColor[1], this.backgroundColor[2], this.backgroundColor[3]};
                    } else {
                        pass.color = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
                    }
                } else if (pass.color == null) {
                    pass.color = new float[]{0.0f, 0.0f, 0.0f, pass.opacity};
                }
            } else if ("blend_1_0".equals(shapeConfig.blendMode)) {
                pass.passType = 2;
                if (pass.color != null) {
                    pass.passType = 1;
                }
                pass.blendFactors = new int[]{1, 0};
            } else if ("bg_color".equals(shapeConfig.blendMode)) {
                pass.passType = 6;
                pass.blendFactors = new int[]{1, 0};
            } else if ("blend_1_0_Src".equals(shapeConfig.blendMode)) {
                pass.passType = 7;
                pass.blendFactors = new int[]{1, 0};
            } else if ("blend_None".equals(shapeConfig.blendMode)) {
                pass.passType = 7;
                pass.blendFactors = new int[]{1, 0};
            } else if ("blend_mask_a".equals(shapeConfig.blendMode)) {
                pass.passType = 8;
                pass.opacity *= this.alphaScale;
                pass.blendFactors = new int[]{1, 771};
                // The mask mode defaults newColor to transparent black.
                if (pass.color == null) {
                    pass.color = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
                }
            } else if ("blend_shape".equals(shapeConfig.blendMode)) {
                pass.passType = 9;
                pass.opacity *= this.alphaScale;
                pass.blendFactors = new int[]{1, 0};
                if (pass.color == null) {
                    pass.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                }
            } else {
                pass.passType = 2;
                if (pass.color != null) {
                    pass.passType = 1;
                }
                pass.blendFactors = new int[]{1, 771};
            }
        } else {
            pass.passType = 0;
            if (pass.color != null) {
                pass.passType = 1;
            } else if (keyFrame.alphaCurve != null) {
                pass.passType = 2;
            }
            pass.blendFactors = new int[]{1, 771};
        }
        // Two explicit indices override the factors through toGlBlendFactor; for example {4, 5}
        // gives SRC_ALPHA, ONE_MINUS_SRC_ALPHA.
        if (shapeConfig != null && shapeConfig.indices != null && shapeConfig.indices.length == 2) {
            pass.blendFactors = new int[]{toGlBlendFactor(shapeConfig.indices[0]), toGlBlendFactor(shapeConfig.indices[1])};
        }
        return pass;
    }

    /**
     * Advances a simple particle system by one step per call and turns the live particles into one
     * blended pass. New particles are created until the list holds particleCount, each with a
     * randomly chosen layer texture and values spread uniformly over base ± spread. Velocity comes
     * from a direction in degrees and a speed, with x from the sine and y from the cosine. With no
     * layers no particle gets a texture, so none is kept.
     */
    private void emitParticles(KeyFrame keyFrame, DrawPass pass) {
        if (pass != null && keyFrame != null && keyFrame.particleCount > 0 && (keyFrame.particleSource != null || this.layers == null)) {
            if (this.particles == null) {
                this.particles = new ArrayList<>();
            }
            if (pass.alphas == null) {
                pass.alphas = new ArrayList<>();
            }
            pass.textureIds = new ArrayList<>();
            // The generator is seeded from the clock on each call.
            Random random = new Random(System.currentTimeMillis());
            // The loop starts at the current count, so only missing particles are spawned, and a
            // particle without a texture is not kept.
            for (int i = this.particles.size(); i < keyFrame.particleCount; i++) {
                Particle particle = new Particle();
                if (this.layers != null && this.layers.size() > 0) {
                    particle.textureId = this.layers.get(random.nextInt(this.layers.size())).cacheIndex;
                }
                if (particle.textureId != -1) {
                    // Example: particleX 0 with spread 0.5 gives x anywhere in -0.5..0.5, since
                    // random.nextFloat() - 0.5 lies in -0.5..0.5 and is doubled before scaling.
                    particle.x = keyFrame.particleX + (keyFrame.particleSpreadX * 2.0f * (random.nextFloat() - 0.5f));
                    particle.y = keyFrame.particleY + (keyFrame.particleSpreadY * 2.0f * (random.nextFloat() - 0.5f));
                    particle.alpha = keyFrame.alphaBase + (keyFrame.alphaSpread * 2.0f * (random.nextFloat() - 0.5f));
                    particle.direction = (int) (((float) keyFrame.directionBase) + (((float) keyFrame.directionSpread) * 2.0f * (random.nextFloat() - 0.5f)));
                    particle.scale = keyFrame.scaleBase + (keyFrame.scaleSpread * 2.0f * (random.nextFloat() - 0.5f));
                    particle.rotation = keyFrame.rotationBase + (keyFrame.rotationSpread * 2.0f * (random.nextFloat() - 0.5f));
                    particle.rotationSpeed = keyFrame.rotationSpeedBase + (keyFrame.rotationSpeedSpread * 2.0f * (random.nextFloat() - 0.5f));
                    particle.alphaSpeed = keyFrame.alphaSpeedBase + (keyFrame.alphaSpeedSpread * 2.0f * (random.nextFloat() - 0.5f));
                    float speed = keyFrame.speedBase + (keyFrame.speedSpread * 2.0f * (random.nextFloat() - 0.5f));
                    // Example: direction 90 and speed 0.02 give velocity (0.02, about 0), and
                    // direction 0 gives (0, 0.02).
                    particle.velocityX = (float) Math.sin(particle.direction * 3.141592653589793d / 180.0d) * speed;
                    particle.velocityY = (float) Math.cos(particle.direction * 3.141592653589793d / 180.0d) * speed;
                    // scaleParticles halves every speed of the new particle.
                    if (this.scaleParticles) {
                        particle.velocityX *= 0.5f;
                        particle.velocityY *= 0.5f;
                        particle.rotationSpeed *= 0.5f;
                        particle.alphaSpeed *= 0.5f;
                    }
                    this.particles.add(particle);
                }
            }
            float[] texCoords = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
            // Each step moves, spins and fades every particle by its speeds, then maps the unit
            // quad through rotate, scale and translate. Particles whose alpha has dropped to 0 or
            // below, or that lack a texture, are removed, and the index steps back so the next
            // particle is not skipped.
            for (int i = 0; i < this.particles.size(); i++) {
                Particle particle = this.particles.get(i);
                particle.x += particle.velocityX;
                particle.y += particle.velocityY;
                particle.rotation += particle.rotationSpeed;
                particle.alpha += particle.alphaSpeed;
                float[] coords = new float[8];
                Matrix m = new Matrix();
                m.postRotate(particle.rotation);
                m.postScale(particle.scale, particle.scale);
                m.postTranslate(particle.x, particle.y);
                m.mapPoints(coords, new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f});
                if (particle.alpha <= 0.0f || !checkBounds(coords)) {
                    this.particles.remove(particle);
                    i--;
                } else if (particle.textureId != -1) {
                    pass.alphas.add(new Float(particle.alpha));
                    pass.textureIds.add(new Integer(particle.textureId));
                    FloatBuffer vb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    vb.put(coords).position(0);
                    pass.vertexBuffers.add(vb);
                    FloatBuffer tb = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    tb.put(texCoords).position(0);
                    pass.texCoordBuffers.add(tb);
                } else {
                    this.particles.remove(particle);
                    i--;
                }
            }
            // The pass draws as type 2, premultiplied images over ONE_MINUS_SRC_ALPHA, with each
            // particle's alpha used as its mixCOEF.
            pass.passType = 2;
            pass.opacity *= this.alphaScale;
            pass.blendFactors = new int[]{1, 771};
        }
    }

    /**
     * Narrows texture coordinates to one cell of a sprite sheet of scaleX by scaleY cells, chosen
     * from the time or from the key frame's gridPosition curve, and insets the cell edges. The two
     * counts are clamped to at least 1 on the shared SizeConfig. Example: scaleX 2, scaleY 3,
     * width 300, height 200 at time 0.5 give index 3, xIndex 1, yIndex 0 and insets 2 / 100 =
     * 0.02, so u runs 0.02..0.313 and v 0.52..0.98.
     */
    private final void computeGridCoords(float[] baseCoords, SizeConfig sizeConfig, float time, KeyFrame frame, float[] timeline) {
        if (sizeConfig.scaleX < 1) {
            sizeConfig.scaleX = 1;
        }
        if (sizeConfig.scaleY < 1) {
            sizeConfig.scaleY = 1;
        }
        int total = sizeConfig.scaleX * sizeConfig.scaleY;
        if (total > 1) {
            // pick the grid cell for the current time
            int index = (int) (((float) total) * time);
            if (frame.gridPosition != null) {
                index = (int) (((float) total) * interpolate(frame.gridPosition, timeline, null, time));
            }
            // Time 1.0 would give index total, one past the last cell, so it is clamped to the
            // last.
            if (index == total) {
                index = total - 1;
            }
            int xIndex = index / sizeConfig.scaleY;
            int yIndex = index % sizeConfig.scaleY;
            float xScale = 1.0f / ((float) sizeConfig.scaleX);
            float yScale = 1.0f / ((float) sizeConfig.scaleY);
            // width / scaleY and height / scaleX are integer divisions done before the float
            // conversion.
            float xUnit = sizeConfig.width / sizeConfig.scaleY;
            float yUnit = sizeConfig.height / sizeConfig.scaleX;
            float xStep = 1.0f / xUnit * 2.0f;
            float minX = baseCoords[0] = ((float) yIndex) * yScale + xStep;
            float yStep = 1.0f / yUnit * 2.0f;
            float minY = baseCoords[1] = ((float) (xIndex + 1)) * xScale - yStep;
            float maxX = baseCoords[2] = ((float) (yIndex + 1)) * yScale - xStep;
            baseCoords[3] = minY;
            baseCoords[4] = minX;
            float minYBottom = baseCoords[5] = ((float) xIndex) * xScale + yStep;
            baseCoords[6] = maxX;
            baseCoords[7] = minYBottom;
        }
    }

    /**
     * Points the second and third samplers at the same texture as the first and gives them the
     * given coordinates, so modes that read inputImageTexture2 or 3 see the source when nothing
     * else is bound. With -1 only the coordinates are set.
     */
    private final void bindInputTextures(int destTextureId, FloatBuffer vertexBuffer, FloatBuffer texCoords) {
        if (destTextureId != -1) {
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, destTextureId);
            GLES20.glUniform1i(this.uniformTexture, 0);
            GLES20.glActiveTexture(33987);
            GLES20.glBindTexture(3553, destTextureId);
            GLES20.glUniform1i(this.uniformTexture2, 3);
            GLES20.glActiveTexture(33988);
            GLES20.glBindTexture(3553, destTextureId);
            GLES20.glUniform1i(this.uniformTexture3, 4);
        }
        texCoords.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate2, 2, 5126, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate2);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate3, 2, 5126, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate3);
    }

    /**
     * Makes the given program current and reads every attribute and uniform location this filter
     * uses again, since they can differ between programs, then resets mixturePercent to 1 and
     * uploads transformMatrix. -1 does nothing.
     */
    private void setupProgram(int programId) {
        if (programId != -1) {
            GLES20.glUseProgram(programId);
            this.attribPosition = GLES20.glGetAttribLocation(programId, "position");
            this.uniformTexture = GLES20.glGetUniformLocation(programId, "inputImageTexture");
            this.attribTextureCoordinate = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
            this.mixturePercentLocation = GLES20.glGetUniformLocation(programId, "mixturePercent");
            this.transformMatrixLocation = GLES20.glGetUniformLocation(programId, "transformMatrix");
            this.mixCoefLocation = GLES20.glGetUniformLocation(programId, "mixCOEF");
            this.newColorLocation = GLES20.glGetUniformLocation(programId, "newColor");
            this.blendModeLocation = GLES20.glGetUniformLocation(programId, "blendMode");
            this.scalePosLocation = GLES20.glGetUniformLocation(programId, "scalePos");
            this.attribTextureCoordinate2 = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
            this.uniformTexture2 = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
            GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate2);
            this.attribTextureCoordinate3 = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate3");
            this.uniformTexture3 = GLES20.glGetUniformLocation(programId, "inputImageTexture3");
            GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate3);
            this.isInitialized = true;
            GLES20.glUniform1f(this.mixturePercentLocation, 1.0f);
            GLES20.glUniformMatrix4fv(this.transformMatrixLocation, 1, false, transformMatrix, 0);
        }
    }

    /**
     * Queues, for the next draw, the upload of further layer bitmaps appended after the existing
     * textureIds, so earlier textures stay alive. textureIds must already exist when the task
     * runs, which setInputs ensures by queueing a replaceBitmaps first. Each preview's cacheIndex
     * receives its texture name, its bitmap reference is dropped, and the flag is passed to
     * OpenGlUtils.loadTexture.
     */
    public void uploadBitmaps(final List<FilterPreview> itemViewes, final boolean isDeleteAftDraw) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (itemViewes != null && itemViewes.size() > 0) {
                    int length = BlendFilter.this.textureIds.length;
                    int[] newTextureIds = new int[(itemViewes.size() + length)];
                    for (int i = 0; i < length; i++) {
                        newTextureIds[i] = textureIds[i];
                    }
                    textureIds = newTextureIds;
                    // new textures go after the existing ones
                    for (int i = 0; i < itemViewes.size(); i++) {
                        FilterPreview preview = itemViewes.get(i);
                        textureIds[length + i] = -1;
                        if (!(preview.thumbnail == null || preview.thumbnail.isRecycled())) {
                            textureIds[length + i] = OpenGlUtils.loadTexture(preview.thumbnail, -1, isDeleteAftDraw);
                            preview.cacheIndex = textureIds[length + i];
                        }
                        preview.thumbnail = null;
                    }
                }
            }
        });
    }

    /**
     * Replaces all offscreen buffers with count output-sized RGBA textures, each attached to a new
     * framebuffer, with linear filtering and clamp-to-edge wrapping. Nothing is made while the
     * output size is zero, which leaves the arrays null. Framebuffer 0 and texture 0 are left
     * bound, so callers bind their target afterwards.
     */
    public void allocateFramebuffers(int count) {
        releaseBuffers();
        if (count > 0 && this.outputWidth > 0 && this.outputHeight > 0) {
            try {
                this.framebuffers = new int[count];
                this.textures = new int[count];
                for (int i = 0; i < count; i++) {
                    this.framebuffers[i] = -1;
                    this.textures[i] = -1;
                    GLES20.glGenFramebuffers(1, this.framebuffers, i);
                    GLES20.glGenTextures(1, this.textures, i);
                    GLES20.glBindTexture(3553, this.textures[i]);
                    // Unsigned-byte RGBA storage at the output size, allocated without initial
                    // data.
                    GLES20.glTexImage2D(3553, 0, 6408, this.outputWidth, this.outputHeight, 0, 6408, 5121, null);
                    GLES20.glTexParameterf(3553, 10240, 9729.0f);
                    GLES20.glTexParameterf(3553, 10241, 9729.0f);
                    GLES20.glTexParameterf(3553, 10242, 33071.0f);
                    GLES20.glTexParameterf(3553, 10243, 33071.0f);
                    GLES20.glBindFramebuffer(36160, this.framebuffers[i]);
                    GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.textures[i], 0);
                    GLES20.glBindTexture(3553, 0);
                    GLES20.glBindFramebuffer(36160, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public void clearBackgroundColor() {
        this.backgroundColor = null;
    }

    /**
     * Shifts a point by half of (scale - 1). Example: scale 2 and (0, 0) give (0.5, 0.5), and
     * scale 1 leaves the point unchanged.
     */
    public PointF centerPoint(float scale, PointF point) {
        return new PointF((point.x + (scale * 0.5f)) - 0.5f, (point.y + (0.5f * scale)) - 0.5f);
    }

    /**
     * Draws a frame into inputFramebuffer; outside render mode 2 this is a plain onDraw. In mode 2
     * it renders the primary input's timeline at progress 1 into one framebuffer and the
     * secondary's at progress 0 into the next. It then draws the main timeline into the output at
     * the caller's progress, with a layer list that exposes those results, or copies the primary
     * result when there is no main timeline. progress, layers, currentTimeline, currentFramebuffer
     * and flipVertical are swapped for each pass, and progress and flipVertical are restored.
     */
    public void renderWithInputs(int inputFramebuffer, int sourceTexture, FloatBuffer vertexBuffer, FloatBuffer texCoords) {
        this.outputFramebuffer = inputFramebuffer;
        if (inputFramebuffer < 0) {
            this.outputFramebuffer = 0;
        }
        this.currentFramebuffer = this.outputFramebuffer;
        if (this.renderMode != 2) {
            onDraw(sourceTexture, vertexBuffer, texCoords);
            return;
        }
        GLES20.glUseProgram(this.programId);
        runPendingOnDrawTasks();
        checkGlError("");
        if (!this.isInitialized) {
            return;
        }
        float previousProgress = this.progress;
        boolean previousFlip = this.flipVertical;
        // The secondary's first layer texture stands in for it in the composition when it is not
        // pre-rendered.
        int secondaryTextureId = (this.secondaryLayers != null && this.secondaryLayers.size() > 0) ? this.secondaryLayers.get(0).cacheIndex : -1;
        EditorConfig primaryTimeline;
        int maxRetryCount;
        int requiredFramebuffers;
        int primaryIndex;
        // Framebuffer count: one per pre-rendered input plus the largest scratch count asked for
        // by the inputs, the transition and the main timeline. Example: a primary asking for 2 and
        // a secondary for 3 need 1 + 2, plus 1, plus 3 - 2 = 5 buffers, where 0 and 1 hold the
        // inputs and 2 to 4 are scratch.
        if (this.primaryInput != null && this.primaryInput.editorConfig != null) {
            primaryTimeline = (EditorConfig) this.primaryInput.editorConfig;
            maxRetryCount = primaryTimeline.retryCount;
            if (maxRetryCount > 0) {
                requiredFramebuffers = 1 + maxRetryCount;
            } else {
                maxRetryCount = 0;
                requiredFramebuffers = 1;
            }
            primaryIndex = 0;
        } else {
            primaryTimeline = null;
            maxRetryCount = 0;
            requiredFramebuffers = 0;
            primaryIndex = -1;
        }
        EditorConfig secondaryTimeline;
        int secondaryIndex;
        if (this.secondaryInput != null && this.secondaryInput.editorConfig != null) {
            secondaryTimeline = (EditorConfig) this.secondaryInput.editorConfig;
            requiredFramebuffers++;
            int retryCount = secondaryTimeline.retryCount;
            if (retryCount > 0 && retryCount > maxRetryCount) {
                requiredFramebuffers += retryCount - maxRetryCount;
                maxRetryCount = retryCount;
            }
            secondaryIndex = primaryIndex + 1;
        } else {
            secondaryIndex = -1;
            secondaryTimeline = null;
        }
        MVVideoImageRes primaryRes = this.primaryInput;
        // A transition whose timeline asks for more scratch targets than the inputs reads the
        // first framebuffer after the inputs as its texture: position 2 with both inputs, 1 with
        // one, 0 with none.
        int transIndex = -1;
        if (primaryRes != null && primaryRes.transRes != null && primaryRes.transRes.editorConfig != null) {
            EditorConfig transTimeline = (EditorConfig) primaryRes.transRes.editorConfig;
            int retryCount = transTimeline.retryCount;
            if (retryCount > 0 && retryCount > maxRetryCount) {
                if (primaryIndex >= 0 && secondaryIndex >= 0) {
                    transIndex = 2;
                } else if (primaryIndex < 0 && secondaryIndex < 0) {
                    transIndex = 0;
                } else {
                    transIndex = 1;
                }
                requiredFramebuffers += transTimeline.retryCount - maxRetryCount;
            }
        }
        int inputCount = (primaryIndex >= 0 ? 1 : 0) + (secondaryIndex >= 0 ? 1 : 0);
        if (this.mainTimeline != null && requiredFramebuffers < inputCount + this.mainTimeline.retryCount) {
            requiredFramebuffers = inputCount + this.mainTimeline.retryCount;
        }
        // Buffers are reallocated only when too few exist; a larger existing set is kept.
        if (this.framebuffers == null || this.framebuffers.length < requiredFramebuffers) {
            allocateFramebuffers(requiredFramebuffers);
        }
        int mainTextureId;
        int usedFramebuffers;
        if (primaryIndex > -1 && primaryIndex < this.framebuffers.length) {
            mainTextureId = this.textures[primaryIndex];
            usedFramebuffers = 1;
        } else {
            mainTextureId = sourceTexture;
            usedFramebuffers = 0;
        }
        if (secondaryIndex > -1 && secondaryIndex < this.framebuffers.length) {
            secondaryTextureId = this.textures[secondaryIndex];
            usedFramebuffers++;
        }
        int transTextureId;
        if (transIndex > -1 && transIndex < this.framebuffers.length) {
            transTextureId = this.textures[transIndex];
        } else {
            transTextureId = -1;
        }
        // the framebuffers not used by the inputs serve as scratch targets
        if (this.framebuffers != null && usedFramebuffers < this.framebuffers.length) {
            this.cachedFramebuffers = new int[this.framebuffers.length - usedFramebuffers];
            this.cachedTextures = new int[this.framebuffers.length - usedFramebuffers];
            for (int i = usedFramebuffers; i < this.framebuffers.length; i++) {
                this.cachedFramebuffers[i - usedFramebuffers] = this.framebuffers[i];
                this.cachedTextures[i - usedFramebuffers] = this.textures[i];
            }
        } else {
            this.cachedFramebuffers = null;
            this.cachedTextures = null;
        }
        MVTransRes transRes = this.primaryInput != null ? this.primaryInput.transRes : null;
        boolean switchedProgram = false;
        // The custom program is used for the input passes only when the primary has a transition
        // without its own timeline and some input has one; the main pass switches back below.
        if (transRes != null && transRes.editorConfig == null && (primaryTimeline != null || secondaryTimeline != null)) {
            setupProgram(this.customProgram);
            switchedProgram = true;
        }
        boolean primaryFlip = previousFlip;
        if (primaryTimeline != null && primaryIndex >= 0 && primaryIndex < this.framebuffers.length) {
            // The primary input is drawn in its final state, progress 1, into its framebuffer;
            // primaryFlip then makes the main pass read that result with the flipped coordinates.
            GLES20.glBindFramebuffer(36160, this.currentFramebuffer = this.framebuffers[primaryIndex]);
            this.progress = 1.0f;
            this.layers = this.primaryLayers;
            this.currentTimeline = primaryTimeline;
            setUniformTransform(1.0f, 1.0f, 1.0f, new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f));
            renderLayers(sourceTexture, vertexBuffer, texCoords);
            primaryFlip = true;
        }
        boolean secondaryFlip = false;
        if (secondaryTimeline != null && secondaryIndex >= 0 && secondaryIndex < this.framebuffers.length) {
            GLES20.glBindFramebuffer(36160, this.currentFramebuffer = this.framebuffers[secondaryIndex]);
            this.progress = 0.0f;
            this.layers = this.secondaryLayers;
            this.currentTimeline = secondaryTimeline;
            // A secondary preview with index -1 replaces the input as the source of the secondary
            // pass, drawn full screen and unflipped.
            int layerTexture = sourceTexture;
            if (this.secondaryLayers != null && this.secondaryLayers.size() > 0) {
                for (FilterPreview preview : this.secondaryLayers) {
                    if (preview.index == -1) {
                        layerTexture = preview.cacheIndex;
                        break;
                    }
                }
            }
            setUniformTransform(1.0f, 1.0f, 1.0f, new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f));
            // The secondary pass reads its source unflipped; flipVertical is restored right after
            // it.
            this.flipVertical = false;
            if (layerTexture == sourceTexture) {
                renderLayers(sourceTexture, vertexBuffer, texCoords);
            } else {
                renderLayers(layerTexture, this.quadVertices, this.defaultTexCoords);
            }
            this.flipVertical = previousFlip;
            secondaryFlip = true;
        }
        this.layers = this.tertiaryLayers;
        this.currentTimeline = this.mainTimeline;
        GLES20.glBindFramebuffer(36160, this.currentFramebuffer = this.outputFramebuffer);
        this.progress = previousProgress;
        // Composition layers: the transition texture (index 100) or else the main layers first,
        // then the secondary result as index -2, marked selected when it was pre-rendered, then
        // the main layers if not added yet. The order matters because renderLayers falls back to
        // layers 0 and 1 for passes of type 3 to 8.
        List<FilterPreview> list = new ArrayList<>();
        boolean addedTertiary = false;
        if (transTextureId != -1) {
            FilterPreview transPreview = new FilterPreview();
            transPreview.index = 100;
            transPreview.cacheIndex = transTextureId;
            transPreview.selected = true;
            list.add(transPreview);
        } else if (this.tertiaryLayers != null && this.tertiaryLayers.size() > 0) {
            list.addAll(this.tertiaryLayers);
            addedTertiary = true;
        }
        if (secondaryTextureId != -1) {
            FilterPreview secondaryPreview = new FilterPreview();
            secondaryPreview.index = -2;
            secondaryPreview.cacheIndex = secondaryTextureId;
            secondaryPreview.selected = secondaryFlip;
            list.add(secondaryPreview);
        }
        if (!addedTertiary && this.tertiaryLayers != null && this.tertiaryLayers.size() > 0) {
            list.addAll(this.tertiaryLayers);
        }
        this.layers = list;
        if (this.mainTimeline != null) {
            if (switchedProgram) {
                setupProgram(this.programId);
            }
            // Transform for the main pass: the primary's scale and position stay fixed, while the
            // second image's scale and position run from the transition's start to end values when
            // it animates scale, and otherwise stay at the secondary's base values. A custom scale
            // on the primary selects getScale and getPosition over the base ones.
            if (this.primaryInput != null && this.secondaryInput != null) {
                if (transRes != null && transRes.isScaleAnimated()) {
                    if (this.primaryInput.hasCustomScale()) {
                        setUniformTransform(this.primaryInput.getScale(), transRes.getStartScale(), transRes.getEndScale(), this.primaryInput.getPosition(), transRes.getStartPosition(), transRes.getEndPosition());
                    } else {
                        setUniformTransform(this.primaryInput.getBaseScale(), transRes.getStartScale(), transRes.getEndScale(), this.primaryInput.getBasePosition(), transRes.getStartPosition(), transRes.getEndPosition());
                    }
                } else if (this.primaryInput.hasCustomScale()) {
                    setUniformTransform(this.primaryInput.getScale(), this.secondaryInput.getBaseScale(), this.secondaryInput.getBaseScale(), this.primaryInput.getPosition(), this.secondaryInput.getBasePosition(), this.secondaryInput.getBasePosition());
                } else {
                    setUniformTransform(this.primaryInput.getBaseScale(), this.secondaryInput.getBaseScale(), this.secondaryInput.getBaseScale(), this.primaryInput.getBasePosition(), this.secondaryInput.getBasePosition(), this.secondaryInput.getBasePosition());
                }
            } else if (this.primaryInput != null) {
                setUniformTransform(this.primaryInput.getScale(), 1.0f, 1.0f, new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f));
            }
            this.flipVertical = primaryFlip;
            if (primaryFlip) {
                renderLayers(mainTextureId, this.quadVertices, this.overlayTexCoords);
            } else {
                renderLayers(mainTextureId, this.quadVertices, this.defaultTexCoords);
            }
            this.flipVertical = previousFlip;
        } else {
            // Without a main timeline the primary result, or the raw input when nothing was
            // pre-rendered, is copied to the output.
            this.flipVertical = primaryFlip;
            if (mainTextureId != -1) {
                if (primaryFlip) {
                    drawQuad(mainTextureId, this.quadVertices, this.overlayTexCoords, null);
                } else {
                    drawQuad(mainTextureId, this.quadVertices, this.defaultTexCoords, null);
                }
            } else {
                drawQuad(sourceTexture, vertexBuffer, texCoords, null);
            }
            this.flipVertical = previousFlip;
        }
    }

    public EditorConfig getCurrentTimeline() {
        return this.currentTimeline;
    }

    /**
     * Switches to render mode 2 and stores the inputs, their layer lists and the main timeline.
     * Bitmap uploads are queued so the first non-empty list replaces all earlier textures and the
     * later lists append to it, which keeps the textures of all three lists alive together.
     * p1ResetAlpha is passed on as the flag of each upload call.
     */
    public void setInputs(InputRes primaryInput, InputRes secondaryInput, List<FilterPreview> primaryLayers, List<FilterPreview> secondaryLayers, List<FilterPreview> otherLayers, EditorConfig timeline, boolean p1ResetAlpha, boolean scaleParticles) {
        boolean needRecycle;
        this.primaryInput = primaryInput;
        this.secondaryInput = secondaryInput;
        this.primaryLayers = primaryLayers;
        this.secondaryLayers = secondaryLayers;
        this.tertiaryLayers = otherLayers;
        this.mainTimeline = timeline;
        this.scaleParticles = scaleParticles;
        this.renderMode = 2;
        boolean thumbReady = false;
        if (this.primaryLayers != null && this.primaryLayers.size() > 0) {
            thumbReady = true;
            replaceBitmaps(this.primaryLayers, p1ResetAlpha);
        }
        if (this.secondaryLayers != null && this.secondaryLayers.size() > 0) {
            if (!thumbReady) {
                needRecycle = true;
            } else {
                needRecycle = false;
            }
            if (needRecycle) {
                replaceBitmaps(this.secondaryLayers, p1ResetAlpha);
            } else {
                uploadBitmaps(this.secondaryLayers, p1ResetAlpha);
            }
            thumbReady = true;
        }
        if (this.tertiaryLayers != null && this.tertiaryLayers.size() > 0) {
            if (thumbReady) {
                needRecycle = true;
            } else {
                needRecycle = false;
            }
            if (needRecycle) {
                uploadBitmaps(this.tertiaryLayers, p1ResetAlpha);
            } else {
                replaceBitmaps(this.tertiaryLayers, p1ResetAlpha);
            }
        }
    }

    /**
     * Sets the timeline and layers for direct drawing and queues their upload, replacing all
     * earlier layer textures; bitmaps are not recycled on this path.
     */
    public void setupLayers(EditorConfig timeline, List<FilterPreview> itemViewes, boolean scaleParticles) {
        this.currentTimeline = timeline;
        this.scaleParticles = scaleParticles;
        this.layers = itemViewes;
        replaceBitmaps(itemViewes, false);
    }

    /**
     * Runs queued uploads first, so textures from setupLayers or setInputs exist before drawing,
     * and draws nothing until the program is initialised.
     */
    @Override
    public void onDraw(final int textureId, final FloatBuffer vertexBuffer, final FloatBuffer texCoords) {
        GLES20.glUseProgram(this.programId);
        runPendingOnDrawTasks();
        checkGlError("");
        if (this.isInitialized) {
            if (this.renderMode == 1) {
                drawWithPass(textureId, vertexBuffer, texCoords);
                return;
            }

            renderLayers(textureId,vertexBuffer, texCoords);
        }

    }

    /**
     * Frees the layer textures and clears the layer and particle lists. The lists are cleared in
     * place, so lists handed in through setupLayers or setInputs are emptied for their callers
     * too. Offscreen buffers and programs are left for destroy.
     */
    public void release() {
        this.currentTimeline = null;
        deleteTextures();
        if (this.layers != null) {
            this.layers.clear();
            this.layers = null;
        }
        if (this.particles != null) {
            this.particles.clear();
            this.particles = null;
        }
        if (this.primaryLayers != null) {
            this.primaryLayers.clear();
            this.primaryLayers = null;
        }
        if (this.secondaryLayers != null) {
            this.secondaryLayers.clear();
            this.secondaryLayers = null;
        }
        if (this.tertiaryLayers != null) {
            this.tertiaryLayers.clear();
            this.tertiaryLayers = null;
        }
        this.outputFramebuffer = -1;
        this.primaryInput = null;
        this.secondaryInput = null;
        this.mainTimeline = null;
    }

    /**
     * Deletes each layer texture one by one, skipping -1 slots, and drops the array so a later
     * upload starts a new one.
     */
    public final void deleteTextures() {
        if (this.textureIds != null) {
            for (int index = 0; index < this.textureIds.length; index++) {
                if (this.textureIds[index] != -1) {
                    GLES20.glDeleteTextures(1, new int[]{this.textureIds[index]}, 0);
                    this.textureIds[index] = -1;
                }
            }
            this.textureIds = null;
        }
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 floats and ignores any top byte. Example: 0xFF8000 gives (1.0,
     * 0.502, 0.0).
     */
    public void setBackgroundColor(int rgbColor) {
        this.backgroundColor = new float[3];
        this.backgroundColor[0] = (((float) ((rgbColor >> 16) & 255)) * 1.0f) / 255.0f;
        this.backgroundColor[1] = (((float) ((rgbColor >> 8) & 255)) * 1.0f) / 255.0f;
        this.backgroundColor[2] = (((float) (rgbColor & 255)) * 1.0f) / 255.0f;
    }

    /**
     * Maps a playback time to progress. frameCount is the start of the animated window and
     * maxDuration, when positive, its end, replacing fixedDuration; outside the window, or with
     * neither maxDuration nor timeoutMs positive, progress is 0. Inside, progress loops with
     * period timeoutMs when the window is longer than one period, and otherwise runs once over
     * timeoutMs. Example: start 1000, end 5000 and period 1000 at 3500 give 500 / 1000 = 0.5,
     * while period 5000 at 3000 gives 2000 / 5000 = 0.4.
     */
    public void updateProgress(long fixedDuration, long totalDuration) {
        if (this.currentTimeline != null) {
            long dataDuration = this.currentTimeline.frameCount;
            long maxDuration = this.currentTimeline.maxDuration;
            long loopDuration = this.currentTimeline.timeoutMs;
            if (maxDuration <= 0) {
                if (loopDuration <= 0) {
                    this.progress = 0.0f;
                    return;
                }
            } else {
                fixedDuration = maxDuration;
            }
            if (totalDuration >= dataDuration && totalDuration <= fixedDuration) {
                if (loopDuration > 0) {
                    if (loopDuration < fixedDuration - dataDuration) {
                        // position inside the current loop
                        long loopFrom = totalDuration - dataDuration;
                        this.progress = (loopFrom - loopFrom / loopDuration * loopDuration) * 1.0f / loopDuration;
                    } else {
                        this.progress = (totalDuration - dataDuration) * 1.0f / loopDuration;
                    }
                } else {
                    this.progress = 0.0f;
                }
            } else {
                this.progress = 0.0f;
            }
        }
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    /**
     * Releases in order: the base filter's resources, the custom program, the layer state and then
     * the offscreen buffers.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (this.customProgram != -1) {
            GLES20.glDeleteProgram(this.customProgram);
            this.customProgram = -1;
        }
        release();
        releaseBuffers();
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Deletes any program left from an earlier initialisation before the base class builds a new
     * one, then creates the shared full-screen buffers (32 bytes, eight floats each) and looks up
     * the extra uniforms on the new program.
     */
    @Override
    public void onInit() {
        if (this.programId != -1) {
            GLES20.glDeleteProgram(this.programId);
            this.programId = -1;
        }
        if (this.customProgram != -1) {
            GLES20.glDeleteProgram(this.customProgram);
            this.customProgram = -1;
        }
        super.onInit();
        this.defaultTexCoords = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.defaultTexCoords.put(new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f}).position(0);
        float[] m_texBuffer = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        this.overlayTexCoords = ByteBuffer.allocateDirect(m_texBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.overlayTexCoords.put(m_texBuffer).position(0);
        this.quadVertices = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.quadVertices.put(new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f}).position(0);
        this.mixCoefLocation = GLES20.glGetUniformLocation(getProgram(), "mixCOEF");
        this.newColorLocation = GLES20.glGetUniformLocation(getProgram(), "newColor");
        this.blendModeLocation = GLES20.glGetUniformLocation(getProgram(), "blendMode");
        this.scalePosLocation = GLES20.glGetUniformLocation(getProgram(), "scalePos");
        setRotation(Rotation.NORMAL, false, false);
    }

    /**
     * Resets the extra uniform matrix to zeros with [0] and [1] at 1 and sets a single entry, so
     * each call replaces the previous one rather than adding to it. Example: setMatrixValue(13, 1)
     * sets scalePos[3].y, which getTransitionHeader names isMoveDst; an index outside 0..15 leaves
     * the reset matrix.
     */
    public void setMatrixValue(int index, float val) {
        if (this.baseMatrix == null) {
            this.baseMatrix = new float[16];
        }
        for (int i = 0; i < 16; i++) {
            this.baseMatrix[i] = 0.0f;
        }
        this.baseMatrix[0] = 1.0f;
        this.baseMatrix[1] = 1.0f;
        if (index >= 0 && index < 16) {
            this.baseMatrix[index] = val;
        }
    }

    /**
     * Builds the second program only after the base initialisation, from the sources that the
     * two-argument constructor stored.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        if (this.useCustomShader) {
            this.customProgram = OpenGlUtils.loadProgram(this.vertexShaderSource, this.fragmentShaderSource);
        }
    }

    /**
     * Stores start and end scales and anchors for buildPass and switches them on. With
     * convertCenter each anchor is moved by centerPoint using its matching scale (A with the X
     * scales, B with the Y scales); null anchors become (0, 0), and without conversion the given
     * objects are stored as they are.
     */
    public void setTransform(float startScaleX, float endScaleX, float startScaleY, float endScaleY, PointF startAnchorA, PointF endAnchorA, PointF startAnchorB, PointF endAnchorB, boolean convertCenter) {
        this.hasTransform = true;
        this.startScaleX = startScaleX;
        this.endScaleX = endScaleX;
        this.startScaleY = startScaleY;
        this.endScaleY = endScaleY;
        if (convertCenter) {
            if (startAnchorA == null) {
                this.startAnchorA = new PointF(0, 0);
            } else {
                this.startAnchorA = centerPoint(startScaleX, startAnchorA);
            }
            if (endAnchorA == null) {
                this.endAnchorA = new PointF(0, 0);
            } else {
                this.endAnchorA = centerPoint(this.endScaleX, endAnchorA);
            }
            if (startAnchorB == null) {
                this.startAnchorB = new PointF(0, 0);
            } else {
                this.startAnchorB = centerPoint(this.startScaleY, startAnchorB);
            }
            if (endAnchorB == null) {
                this.endAnchorB = new PointF(0, 0);
            } else {
                this.endAnchorB = centerPoint(this.endScaleY, endAnchorB);
            }
            return;
        }
        if (startAnchorA == null) {
            this.startAnchorA = new PointF(0, 0);
        } else {
            this.startAnchorA = startAnchorA;
        }
        if (endAnchorA == null) {
            this.endAnchorA = new PointF(0, 0);
        } else {
            this.endAnchorA = endAnchorA;
        }
        if (startAnchorB == null) {
            this.startAnchorB = new PointF(0, 0);
        } else {
            this.startAnchorB = startAnchorB;
        }
        if (endAnchorB == null) {
            this.endAnchorB = new PointF(0, 0);
        } else {
            this.endAnchorB = endAnchorB;
        }
    }

    /**
     * Offscreen buffers are sized to the output, so they are dropped here and made again on the
     * next draw that needs them.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        this.aspectRatio = (((float) width) * 1.0f) / ((float) height);
        releaseBuffers();
    }

    /**
     * Maps onto setTransform as follows: the X scale is fixed at startScale, the Y scale runs from
     * endScale to depth, anchor A is fixed at startAnchor (with a copy as its end), and anchor B
     * runs from endAnchor to centerAnchor, all converted to centre form. renderWithInputs passes
     * the primary's scale and position as the fixed pair and the second image's start and end
     * values after them.
     */
    public void setUniformTransform(float startScale, float endScale, float depth, PointF startAnchor, PointF endAnchor, PointF centerAnchor) {
        setTransform(startScale, startScale, endScale, depth, startAnchor, startAnchor == null ? null : new PointF(startAnchor.x, startAnchor.y), endAnchor, centerAnchor, true);
    }

    /**
     * Sets only the X scale and anchor A, in centre form; the Y scale and anchor B keep their
     * earlier values.
     */
    public void setScaleAndPivot(float startScale, float endScale, PointF anchorA, PointF anchorB) {
        setScaleAndAnchors(startScale, endScale, anchorA, anchorB, true);
    }
    /**
     * Without convertCenter the anchors are stored as given; with it they pass through centerPoint
     * using their own scale.
     */
    public void setScaleAndAnchors(float startScale, float endScale, PointF startAnchor, PointF endAnchor, boolean convertCenter) {
        this.hasTransform = true;
        if (convertCenter) {
            this.startScaleX = startScale;
            this.endScaleX = endScale;
            if (startAnchor == null) {
                this.startAnchorA = new PointF(0.0f, 0.0f);
            } else {
                this.startAnchorA = centerPoint(startScale, startAnchor);
            }
            if (endAnchor == null) {
                this.endAnchorA = new PointF(0.0f, 0.0f);
            } else {
                this.endAnchorA = centerPoint(endScale, endAnchor);
            }
        } else {
            this.startScaleX = startScale;
            this.endScaleX = endScale;
            if (startAnchor == null) {
                this.startAnchorA = new PointF(0.0f, 0.0f);
            } else {
                this.startAnchorA = startAnchor;
            }
            if (endAnchor == null) {
                this.endAnchorA = new PointF(0.0f, 0.0f);
            } else {
                this.endAnchorA = endAnchor;
            }
        }
    }

    /**
     * Maps theme codes 0 to 10 to GLES blend factors in order: ZERO, ONE, SRC_COLOR,
     * ONE_MINUS_SRC_COLOR, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_ALPHA, ONE_MINUS_DST_ALPHA,
     * DST_COLOR, ONE_MINUS_DST_COLOR, SRC_ALPHA_SATURATE. Any other code gives ONE.
     */
    private int toGlBlendFactor(int val) {
        if (val == 0) {
            return 0;
        }
        if (val == 1) {
            return 1;
        }
        if (val == 2) {
            return 768;
        }
        if (val == 3) {
            return 769;
        }
        if (val == 4) {
            return 770;
        }
        if (val == 5) {
            return 771;
        }
        if (val == 6) {
            return 772;
        }
        if (val == 7) {
            return 773;
        }
        if (val == 8) {
            return 774;
        }
        if (val == 9) {
            return 775;
        }
        if (val == 10) {
            return 776;
        }
        return 1;
    }

    /**
     * Queues, for the next draw, the deletion of every texture this filter made and the upload of
     * one texture per preview in list order. Previews whose bitmap is missing or recycled get a -1
     * slot and keep their cacheIndex. With needCache the bitmap is recycled after upload, and each
     * preview's bitmap reference is cleared.
     */
    public void replaceBitmaps(final List<FilterPreview> itemViewes, final boolean needCache) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                BlendFilter.this.deleteTextures();
                if (itemViewes != null && itemViewes.size() > 0) {
                    BlendFilter.this.textureIds = new int[itemViewes.size()];
                    for (int i = 0; i < itemViewes.size(); i++) {
                        FilterPreview preview = itemViewes.get(i);
                        BlendFilter.this.textureIds[i] = -1;
                        if (!(preview.thumbnail == null || preview.thumbnail.isRecycled())) {
                            BlendFilter.this.textureIds[i] = OpenGlUtils.loadTexture(preview.thumbnail, -1, needCache);
                            preview.cacheIndex = BlendFilter.this.textureIds[i];
                            if (needCache) {
                                preview.thumbnail.recycle();
                            }
                        }
                        preview.thumbnail = null;
                    }
                }
            }
        });
    }

    /**
     * Uses the full shader, whose fragment stage branches on blendMode: 0 a zoomed sample with
     * newColor outside, 1 newColor under the image's alpha, 2 the premultiplied image, 3 an
     * overlay mixed by its alpha, 4 a screen blend, 5 a transition between two zoomed images
     * through a mask texture, 6 to 8 a source coloured through a mask, 9 newColor, and above that
     * the plain image. Where used, mixCOEF scales the result.
     */
    public BlendFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\nattribute vec4 inputTextureCoordinate3;\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\nvarying vec2 textureCoordinate3;\nuniform mat4 transformMatrix;\nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n    textureCoordinate3 = inputTextureCoordinate3.xy;\n}", "varying highp vec2 textureCoordinate;varying highp vec2 textureCoordinate2;varying highp vec2 textureCoordinate3;uniform sampler2D inputImageTexture;uniform sampler2D inputImageTexture2;uniform sampler2D inputImageTexture3;uniform lowp float mixCOEF;uniform lowp float blendMode;uniform lowp vec4 newColor;uniform highp mat4 scalePos;void main(){\n    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    if(blendMode < 0.5){ \n       highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);\n       pt1.x = ((scalePos[0].x - 1.0)*0.5 + pt1.x)/scalePos[0].x + scalePos[0].z;\n       pt1.y = ((scalePos[0].x - 1.0)*0.5 + pt1.y)/scalePos[0].x + scalePos[0].w;\n       if(pt1.x>1.0 || pt1.y>1.0 || pt1.x<0.0 || pt1.y<0.0){\n           gl_FragColor = newColor;       }else{           gl_FragColor = texture2D(inputImageTexture, pt1);\n       }    }else if(blendMode < 1.5){ \n       gl_FragColor = vec4(newColor.rgb*base.a*mixCOEF, base.a*mixCOEF);\n    }else if(blendMode < 2.5){ \n       gl_FragColor = vec4(base.rgb*base.a*mixCOEF,base.a*mixCOEF);\n    }else if(blendMode < 3.5){ \n       highp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n       gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a*mixCOEF),base.a);\n    }else if(blendMode < 4.5){ \n       highp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n       gl_FragColor = vec4(1.0 - (1.0 - overlay.rgb * mixCOEF)*(1.0 - base.rgb),base.a);\n    }else if(blendMode < 5.5){ \n       highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);\n       pt1.x = ((scalePos[0].x - 1.0)*0.5 + pt1.x)/scalePos[0].x + scalePos[0].z;\n       pt1.y = ((scalePos[0].x - 1.0)*0.5 + pt1.y)/scalePos[0].x + scalePos[0].w;\n       if(pt1.x>1.0 || pt1.y>1.0 || pt1.x<0.0 || pt1.y<0.0){\n           base = newColor;\n       }else{\n           base = texture2D(inputImageTexture, pt1);\n       }\n       highp vec2 pt2 = vec2(textureCoordinate3.x,textureCoordinate3.y);       highp vec4 overlay = vec4(0.0);\n       pt2.x = ((scalePos[0].y - 1.0)*0.5 + pt2.x)/scalePos[0].y + scalePos[1].x;\n       pt2.y = ((scalePos[0].y - 1.0)*0.5 + pt2.y)/scalePos[0].y + scalePos[1].y;\n       if(pt2.x>1.0 || pt2.y>1.0 || pt2.x<0.0 || pt2.y<0.0){           overlay = newColor;       }else{           overlay = texture2D(inputImageTexture3, pt2);\n       }        highp vec4 trans = texture2D(inputImageTexture2, textureCoordinate2);\n        if(scalePos[3].w<0.5){           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,trans.r), 1.0);\n        }else if(scalePos[3].w<1.5){           gl_FragColor = vec4(mix(overlay.rgb,base.rgb,trans.r), 1.0);\n        }else if(scalePos[3].w<2.5){           gl_FragColor = vec4(mix(overlay.rgb,base.rgb,trans.a), 1.0);\n        }else if(scalePos[3].w<3.5){           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,trans.a), 1.0);\n        }else if(scalePos[3].w<4.5){           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,mixCOEF), 1.0);\n        }else if(scalePos[3].w<5.5){           if(trans.r*mixCOEF>0.5){               gl_FragColor = overlay*mixCOEF;           }else{               gl_FragColor = base*mixCOEF;           }}else{           if(trans.a*mixCOEF>0.5){               gl_FragColor = overlay*mixCOEF;           }else{               gl_FragColor = base*mixCOEF;           }}    }else if(blendMode < 8.5){ \n       highp vec4 src = texture2D(inputImageTexture2, textureCoordinate2);\n       highp vec4 mask = texture2D(inputImageTexture3, textureCoordinate3);\n        if(scalePos[3].w < 0.5){           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.a)*mixCOEF, src.a*mask.a*mixCOEF);\n        }else if(scalePos[3].w < 1.5){           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.a)*mixCOEF, src.a*(1.0 - mask.a)*mixCOEF);\n        }else if(scalePos[3].w < 2.5){           if(mask.a*mixCOEF>0.5){               gl_FragColor = src*mixCOEF;           }else{               gl_FragColor = newColor*mixCOEF;           }        }else if(scalePos[3].w < 3.5){           if(mask.a*mixCOEF<0.5){               gl_FragColor = src*mixCOEF;           }else{               gl_FragColor = vec4(newColor.rgb*mixCOEF,newColor.a*mixCOEF);           }        }else if(scalePos[3].w < 4.5){           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.r)*mixCOEF, (1.0 - mask.r)*src.a*mixCOEF);\n        }else if(scalePos[3].w < 5.5){           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.r)*mixCOEF, mask.r*src.a*mixCOEF);\n        }else if(scalePos[3].w < 6.5){           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.r)*mixCOEF, src.a*mixCOEF);\n        }else{\n           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.r)*mixCOEF, src.a*mixCOEF);\n        }    }else if(blendMode < 9.5){ \n        gl_FragColor = newColor*mixCOEF;    }else{\n        gl_FragColor = base;\n    }\n}");
        this.renderMode = 0;
    }

    /**
     * Prepends the shared varyings and uniforms to a caller's fragment text, which must supply
     * main; getSimpleHeader and getTransitionHeader give local names for the usual scalePos
     * fields.
     */
    public BlendFilter(String other) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\nattribute vec4 inputTextureCoordinate3;\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\nvarying vec2 textureCoordinate3;\nuniform mat4 transformMatrix;\nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n    textureCoordinate3 = inputTextureCoordinate3.xy;\n}", "varying highp vec2 textureCoordinate;varying highp vec2 textureCoordinate2;varying highp vec2 textureCoordinate3;uniform sampler2D inputImageTexture;uniform sampler2D inputImageTexture2;uniform sampler2D inputImageTexture3;uniform lowp float mixCOEF;uniform lowp float blendMode;uniform lowp vec4 newColor;uniform highp mat4 scalePos;" + other);
    }


    /**
     * As the single-argument constructor, and with customShader it also keeps the full default
     * shader sources, so onInitialized compiles them as the second program used by
     * renderWithInputs.
     */
    public BlendFilter(String other, boolean customShader) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\nattribute vec4 inputTextureCoordinate3;\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\nvarying vec2 textureCoordinate3;\nuniform mat4 transformMatrix;\nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n    textureCoordinate3 = inputTextureCoordinate3.xy;\n}", "varying highp vec2 textureCoordinate;varying highp vec2 textureCoordinate2;varying highp vec2 textureCoordinate3;uniform sampler2D inputImageTexture;uniform sampler2D inputImageTexture2;uniform sampler2D inputImageTexture3;uniform lowp float mixCOEF;uniform lowp float blendMode;uniform lowp vec4 newColor;uniform highp mat4 scalePos;" + other);
        this.useCustomShader = customShader;
        if (customShader) {
            this.vertexShaderSource = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\nattribute vec4 inputTextureCoordinate3;\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\nvarying vec2 textureCoordinate3;\nuniform mat4 transformMatrix;\nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n    textureCoordinate3 = inputTextureCoordinate3.xy;\n}";
            this.fragmentShaderSource = "varying highp vec2 textureCoordinate;varying highp vec2 textureCoordinate2;varying highp vec2 textureCoordinate3;uniform sampler2D inputImageTexture;uniform sampler2D inputImageTexture2;uniform sampler2D inputImageTexture3;uniform lowp float mixCOEF;uniform lowp float blendMode;uniform lowp vec4 newColor;uniform highp mat4 scalePos;void main(){\n    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    if(blendMode < 0.5){ \n       highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);\n       pt1.x = ((scalePos[0].x - 1.0)*0.5 + pt1.x)/scalePos[0].x + scalePos[0].z;\n       pt1.y = ((scalePos[0].x - 1.0)*0.5 + pt1.y)/scalePos[0].x + scalePos[0].w;\n       if(pt1.x>1.0 || pt1.y>1.0 || pt1.x<0.0 || pt1.y<0.0){\n           gl_FragColor = newColor;       }else{           gl_FragColor = texture2D(inputImageTexture, pt1);\n       }    }else if(blendMode < 1.5){ \n       gl_FragColor = vec4(newColor.rgb*base.a*mixCOEF, base.a*mixCOEF);\n    }else if(blendMode < 2.5){ \n       gl_FragColor = vec4(base.rgb*base.a*mixCOEF,base.a*mixCOEF);\n    }else if(blendMode < 3.5){ \n       highp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n       gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a*mixCOEF),base.a);\n    }else if(blendMode < 4.5){ \n       highp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n       gl_FragColor = vec4(1.0 - (1.0 - overlay.rgb * mixCOEF)*(1.0 - base.rgb),base.a);\n    }else if(blendMode < 5.5){ \n       highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);\n       pt1.x = ((scalePos[0].x - 1.0)*0.5 + pt1.x)/scalePos[0].x + scalePos[0].z;\n       pt1.y = ((scalePos[0].x - 1.0)*0.5 + pt1.y)/scalePos[0].x + scalePos[0].w;\n       if(pt1.x>1.0 || pt1.y>1.0 || pt1.x<0.0 || pt1.y<0.0){\n           base = newColor;\n       }else{\n           base = texture2D(inputImageTexture, pt1);\n       }\n       highp vec2 pt2 = vec2(textureCoordinate3.x,textureCoordinate3.y);       highp vec4 overlay = vec4(0.0);\n       pt2.x = ((scalePos[0].y - 1.0)*0.5 + pt2.x)/scalePos[0].y + scalePos[1].x;\n       pt2.y = ((scalePos[0].y - 1.0)*0.5 + pt2.y)/scalePos[0].y + scalePos[1].y;\n       if(pt2.x>1.0 || pt2.y>1.0 || pt2.x<0.0 || pt2.y<0.0){           overlay = newColor;       }else{           overlay = texture2D(inputImageTexture3, pt2);\n       }        highp vec4 trans = texture2D(inputImageTexture2, textureCoordinate2);\n        if(scalePos[3].w<0.5){           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,trans.r), 1.0);\n        }else if(scalePos[3].w<1.5){           gl_FragColor = vec4(mix(overlay.rgb,base.rgb,trans.r), 1.0);\n        }else if(scalePos[3].w<2.5){           gl_FragColor = vec4(mix(overlay.rgb,base.rgb,trans.a), 1.0);\n        }else if(scalePos[3].w<3.5){           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,trans.a), 1.0);\n        }else if(scalePos[3].w<4.5){           gl_FragColor = vec4(mix(base.rgb,overlay.rgb,mixCOEF), 1.0);\n        }else if(scalePos[3].w<5.5){           if(trans.r*mixCOEF>0.5){               gl_FragColor = overlay*mixCOEF;           }else{               gl_FragColor = base*mixCOEF;           }}else{           if(trans.a*mixCOEF>0.5){               gl_FragColor = overlay*mixCOEF;           }else{               gl_FragColor = base*mixCOEF;           }}    }else if(blendMode < 8.5){ \n       highp vec4 src = texture2D(inputImageTexture2, textureCoordinate2);\n       highp vec4 mask = texture2D(inputImageTexture3, textureCoordinate3);\n        if(scalePos[3].w < 0.5){           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.a)*mixCOEF, src.a*mask.a*mixCOEF);\n        }else if(scalePos[3].w < 1.5){           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.a)*mixCOEF, src.a*(1.0 - mask.a)*mixCOEF);\n        }else if(scalePos[3].w < 2.5){           if(mask.a*mixCOEF>0.5){               gl_FragColor = src*mixCOEF;           }else{               gl_FragColor = newColor*mixCOEF;           }        }else if(scalePos[3].w < 3.5){           if(mask.a*mixCOEF<0.5){               gl_FragColor = src*mixCOEF;           }else{               gl_FragColor = vec4(newColor.rgb*mixCOEF,newColor.a*mixCOEF);           }        }else if(scalePos[3].w < 4.5){           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.r)*mixCOEF, (1.0 - mask.r)*src.a*mixCOEF);\n        }else if(scalePos[3].w < 5.5){           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.r)*mixCOEF, mask.r*src.a*mixCOEF);\n        }else if(scalePos[3].w < 6.5){           gl_FragColor = vec4(mix(src.rgb,newColor.rgb,mask.r)*mixCOEF, src.a*mixCOEF);\n        }else{\n           gl_FragColor = vec4(mix(newColor.rgb,src.rgb,mask.r)*mixCOEF, src.a*mixCOEF);\n        }    }else if(blendMode < 9.5){ \n        gl_FragColor = newColor*mixCOEF;    }else{\n        gl_FragColor = base;\n    }\n}";
        }
    }

    /**
     * GLSL statements for use inside a custom main: the sample point, scale, move offset,
     * background colour and time fraction, read from scalePos and newColor.
     */
    public static String getSimpleHeader() {
        return "   highp vec2 pt1 = vec2(textureCoordinate.xy);" +
                "   highp float mscale = scalePos[0].x;" +
                "   mediump vec2 moveXY = vec2(scalePos[0].z,scalePos[0].w);" +
                "   lowp vec4 bgColor = newColor;" +
                "   lowp float transPercent = scalePos[3].z;";
    }

    /**
     * The same for two-image transitions, adding the second sample point, scale and offset, a
     * useP1 local and scalePos[3].y.
     */
    public static String getTransitionHeader() {
        return "   highp vec2 pt1 = vec2(textureCoordinate.xy);" +
                "   highp vec2 pt2 = vec2(textureCoordinate2.xy);" +
                "   int useP1 = 1;" +
                "   highp float mscale = scalePos[0].x;" +
                "   highp float mscale2 = scalePos[0].y;" +
                "   mediump vec2 moveXY = vec2(scalePos[0].z,scalePos[0].w);" +
                "   mediump vec2 moveXY2 = vec2(scalePos[1].x,scalePos[1].y);" +
                "   lowp vec4 bgColor = newColor;" +
                "   lowp float isMoveDst = scalePos[3].y;    lowp float transPercent = scalePos[3].z;";
    }

    /**
     * State of one particle; its speeds are added once per emitParticles call, and it is dropped
     * once alpha reaches 0 or below.
     */
    class Particle {
        int textureId = -1;
        float x = 0.0f;
        float y = 0.0f;
        float scale = 1.0f;
        float rotation = 0.0f;
        int direction = 0;
        float alpha = 1.0f;
        float velocityX = 0.0f;
        float velocityY = 0.0f;
        float rotationSpeed = 0.0f;
        float alphaSpeed = 0.0f;
    }

    /**
     * Everything needed to draw one key frame: parallel lists of texture names, coordinate buffers
     * and vertex buffers (plus alphas for particles), the colours, the blend factors, the uniform
     * matrix and the mesh draw settings. A passType of -1 is the unset value, which renderLayers
     * draws like type 2 with shader mode 0.
     */
    class DrawPass {
        List<Float> alphas;
        int[] blendFactors;
        float[] clearColor;
        float[] color;
        String drawMode = "TRIANGLE_STRIP";
        int passType = -1;
        float opacity = 1.0f;
        float[] matrix;
        List<FloatBuffer> texCoordBuffers;
        List<Integer> textureIds;
        List<FloatBuffer> vertexBuffers;
        int firstVertex = 0;
        int vertexCount = 4;
        int coordSize = 2;
        boolean normalized = false;
        int stride = 0;
        int lineWidth = 1;
    }
}
