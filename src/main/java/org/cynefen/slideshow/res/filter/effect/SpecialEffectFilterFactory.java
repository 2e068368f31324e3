/*
 * Turns an effect name and its reserve1 mode into a ready GPU filter, or null. Zoom,
 * gray-to-colour and reverse filters get reserve1 as their type and are switched on. The glitch
 * names choose a fixed GlitchFilter style. Both mirror names share this class's mirror shader.
 */
package org.cynefen.slideshow.res.filter.effect;

import app.blur.MirrorFilter;
import app.blur.RegionGrayFilter;
import app.blur.ReverseFilter;
import app.blur.ZoomModeFilter;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Builds the filter a special effect names (MVSpecialEffectRes filterClassName), with reserve1 as
 * the filter's mode: the zoom, gray-to-colour, reverse and mirror effects draw through the
 * app.blur filters of the same jobs, the glitch effects through GlitchFilter.
 */
public class SpecialEffectFilterFactory {
    /**
     * mirrorsyle (spelled as in the filter) picks the fold: 1 mirrors the left half onto the
     * right, and 2 mirrors the top half of uv.y onto the bottom. 3 folds y into 3 alternating
     * strips, 4 makes 2x2 and 5 makes 3x3 mirrored tiles. Other values draw the image unchanged.
     * In fold, v = 0.6 with n = 3 gives t = 1.8; floor 1 is odd, so the result is 1 - 0.8 = 0.2.
     */
    static final String MIRROR_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform int mirrorsyle;\n"
            + "highp float fold(highp float v, highp float n) {\n"
            + "    highp float t = v * n;\n"
            + "    highp float f = fract(t);\n"
            + "    return mod(floor(t), 2.0) < 0.5 ? f : 1.0 - f;\n"
            + "}\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec2 uv = textureCoordinate;\n"
            + "    if (mirrorsyle == 1) {\n"
            + "        uv.x = uv.x < 0.5 ? uv.x : 1.0 - uv.x;\n"
            + "    } else if (mirrorsyle == 2) {\n"
            + "        uv.y = uv.y < 0.5 ? uv.y : 1.0 - uv.y;\n"
            + "    } else if (mirrorsyle == 3) {\n"
            + "        uv.y = fold(uv.y, 3.0);\n"
            + "    } else if (mirrorsyle == 4) {\n"
            + "        uv = vec2(fold(uv.x, 2.0), fold(uv.y, 2.0));\n"
            + "    } else if (mirrorsyle == 5) {\n"
            + "        uv = vec2(fold(uv.x, 3.0), fold(uv.y, 3.0));\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(inputImageTexture, uv);\n"
            + "}";

    /** The effect's filter, or null for a name with no filter here. */
    public static GPUImageFilter createFilter(String filterClassName, int reserve1) {
        // Needed before the switch, because switching on a null String throws
        // NullPointerException.
        if (filterClassName == null) {
            return null;
        }
        switch (filterClassName) {
            case "GPUImageZoomFilter": {
                ZoomModeFilter filter = new ZoomModeFilter();
                filter.setType(reserve1);
                filter.setAnimating(true);
                return filter;
            }
            case "GPUImageGrayToColorFilter": {
                RegionGrayFilter filter = new RegionGrayFilter();
                filter.setProcType(reserve1);
                filter.setAnimating(true);
                return filter;
            }
            case "GPUImageReverseFilter": {
                ReverseFilter filter = new ReverseFilter();
                filter.setReverseType(reserve1);
                filter.setReverse(true);
                return filter;
            }
            // The glitch effects ignore reserve1; their style comes only from the name.
            case "GlitchFilterEight":
                return new GlitchFilter(8);
            case "GlitchFilterThree":
                return new GlitchFilter(3);
            case "GlitchFilterFour":
                return new GlitchFilter(4);
            case "GPUImageMirrorFilter":
            case "GPUImageMirror2Filter":
                // reserve1 goes to MirrorFilter as its third argument, alongside the mirror shader
                // above.
                return new MirrorFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, MIRROR_FRAGMENT_SHADER, reserve1);
            default:
                // Unknown names give null, so callers must handle an effect without a filter.
                return null;
        }
    }
}
