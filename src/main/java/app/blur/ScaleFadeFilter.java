/*
 * Supplies body text for a shader that fades the first input toward bgColor by transPercent,
 * optionally zoomed about the center and shifted, with solid background outside the image. The
 * constructor passes null as the shader source.
 */
package app.blur;

public class ScaleFadeFilter extends BaseTransitionFilter {
    public static String getFragmentShader(boolean blurEffect){
        String extraFragment;
        if(blurEffect) {
            extraFragment = "       pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;" +
                    "       pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;" +
                    "       if(pt1.x<0.0 || pt1.x>1.0 || pt1.y<0.0 || pt1.y>1.0){" +
                    "           gl_FragColor=vec4(bgColor.rgb,1.0);" +
                    "       }else{" +
                    "           lowp vec4 base = texture2D(inputImageTexture, pt1);\n" +
                    "           gl_FragColor = vec4(mix(base.rgb,bgColor.rgb,transPercent),1.0);" +
                    "       }";
        }else{
            // Fades without zoom or bounds test.
            extraFragment = "   lowp vec4 base = texture2D(inputImageTexture, pt1);\n" +
                            "   gl_FragColor = vec4(mix(base.rgb,bgColor.rgb,transPercent),1.0); ";
        }

        return "" + extraFragment;
    }

    protected ScaleFadeFilter() {
        super(null);
    }
}
