/*
 * Renders a two-image transition in which the first input, scaled by mscale and shifted by moveXY,
 * sits on the background color. The second input's scale and offset move from their start to end
 * values as transPercent goes from 0 to 1. The overlay is mixed over the base by its alpha times
 * transPercent. Where the overlay is nearly transparent, the base fades toward the background
 * instead. getFragmentShader returns alternative main-body fragments.
 */
package app.blur;

public class OverlayTransitionFilter extends BaseTransitionFilter {
    /**
     * The mapping is inverse: a screen point p reads (p - move) / scale. So mscale 0.5 with moveXY
     * (0.25, 0.25) shows the whole base in the middle half, with bgColor around it.
     */
    public OverlayTransitionFilter(){
        // Overlay scale runs from mscale2.x to mscale2.y, and offset from moveXY2 (r, g) to (b,
        // a). At transPercent 0.5 with mscale2 (1, 2), the scale is 1.5. Overlay alpha below 0.1
        // counts as empty.
        super(" varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform mediump float mscale;\n" +
            " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec3 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "   if(overlay.a < 0.1){" +
                    "       gl_FragColor =vec4(mix(base.rgb, bgColor.rgb, transPercent), base.a);\n" +
                    "   }else{  \n" +
                    "       gl_FragColor =vec4(mix(base.rgb, overlay.rgb, overlay.a*transPercent), base.a);\n" +
                    "   }  \n" +
                    " }");
    }

    /**
     * Returns body text only, with no declarations or main wrapper; it reads pt1, pt2 and the
     * uniforms from the surrounding shader.
     */
    public static String getFragmentShader(boolean blurEffect){
        String extraFragment;
        if(blurEffect) {
            // This body zooms about the center and then adds the offset, unlike the
            // corner-anchored mapping of the constructor's shader. Outside either image the
            // background color is used.
            extraFragment =
                    "   pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;" +
                            "   pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;" +
                            "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                            "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                            "       base = texture2D(inputImageTexture, pt1);\n" +
                            "   }" +
                            "   pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2 + moveXY2.x;" +
                            "   pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2 + moveXY2.y;" +
                            "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                            "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                            "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                            "   }" +
                            "   if(overlay.a < 0.1){" +
                            "       gl_FragColor =vec4(mix(base.rgb, bgColor.rgb, transPercent), base.a);\n" +
                            "   }else{  \n" +
                            "       gl_FragColor =vec4(mix(base.rgb, overlay.rgb, overlay.a*transPercent), base.a);\n" +
                            "   }  \n";
        }else{
            // Samples both inputs at pt1 and pt2 as given, with no zoom or bounds test.
            extraFragment =
                    "   lowp vec4 base = texture2D(inputImageTexture, pt1);\n" +
                            "   lowp vec4 overlay = texture2D(inputImageTexture2, pt2);\n" +
                            "   if(overlay.a < 0.1){" +
                            "       gl_FragColor =vec4(mix(base.rgb, bgColor.rgb, transPercent), base.a);\n" +
                            "   }else{  \n" +
                            "       gl_FragColor =vec4(mix(base.rgb, overlay.rgb, overlay.a*transPercent), base.a);\n" +
                            "   }  \n";
        }

        return "" + extraFragment;

    }
}
