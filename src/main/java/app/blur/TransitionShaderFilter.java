/*
 * Builds GLSL fragment shader text for a two-image transition, in which the uniform transPercent
 * moves each pixel from the first texture (base) to the second (overlay) through one of six banded
 * or diagonal patterns. createFilter assembles a complete shader with precision, varyings,
 * uniforms and main(), and passes it to the constructor. buildShaderBody returns only the
 * statements inside main(), so whatever encloses them must declare pt1, pt2, textureCoordinate2
 * and the uniforms they read. Both methods choose the pattern by an integer type, and any value
 * other than 1 to 6 yields the type 1 pattern. A texture is sampled only where its sample point
 * lies in [0,1] on both axes, so areas moved off the image keep bgColor at full alpha.
 */
package app.blur;

/**
 * Declares no fields of its own; the transition pattern is fixed entirely by the fragment shader
 * source passed to the constructor.
 */
public class TransitionShaderFilter extends BaseTransitionFilter
{
    /**
     * Accepts any fragment shader text; createFilter is the route that supplies one of the six
     * built-in patterns.
     */
    public TransitionShaderFilter(String fragmentShader)
    {
        super(fragmentShader);
    }

    // Builds the body of the transition shader's main(); with flag set, both sample points are scaled and moved first.
    // Unknown transition types fall back to type 1.
    public static String buildShaderBody(int baseParam, boolean flag)
    {
        // dy is declared once here because types 1, 2, 5 and 6 assign it later; types 3 and 4
        // never read it.
        String head = "mediump float dy = 0.0; ";
        // With flag set, each point is scaled about the centre and then offset: for mscale 2, x 0
        // maps to 0.25, 0.5 stays 0.5 and 1 maps to 0.75 before moveXY.x is added, so the sampled
        // range narrows and the image appears magnified twofold.
        if (flag)
        {
            head += "   lowp vec4 base = vec4(bgColor.rgb,1.0);   lowp vec4 overlay = vec4(bgColor.rgb,1.0);   " +
                    "pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;   pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;   " +
                    "pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2 + moveXY2.x;   pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2 + moveXY2.y;";
        } else
        {
            // Without flag, pt1 and pt2 are used exactly as the enclosing code left them; base and
            // overlay start as bgColor with alpha forced to 1.0.
            head += "   lowp vec4 base = vec4(bgColor.rgb,1.0);   lowp vec4 overlay = vec4(bgColor.rgb,1.0);";
        }

        // The bounds are inclusive, so a point exactly on 0.0 or 1.0 still samples the texture,
        // and anything beyond keeps bgColor. Types 5 and 6 omit these guards because they shift
        // the points first and test them afterwards.
        String guards = "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "       base = texture2D(inputImageTexture, pt1);\n   }" +
                "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                "       overlay = texture2D(inputImageTexture2, pt2);\n   }";

        // Type 1 splits the y axis into eight bands of 0.125. The seven step() calls count the
        // thresholds at or below y, giving the band index 0 to 7, and subtracting index*0.125
        // leaves the offset inside the band. Example: y 0.3 gives index 2 and offset 0.05. At
        // transPercent 0.5, cy is 0.0625, so base shows; at 0.7, cy is 0.0375, so overlay shows.
        if (baseParam == 1)
        {
            // At transPercent 0, cy is 0.125, which an offset reaches only at y exactly 1.0 (index
            // 7, offset 0.125); at 1, cy is 0 and every pixel shows overlay. step() yields only
            // 0.0 or 1.0, so the test > 0.9 separates the two results.
            return head + guards + "     dy = textureCoordinate2.y;     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);     dy = dy - t*0.125;     highp float cy = 0.125*(1.0 - transPercent);     t = step(cy,dy);     if(t>0.9){         gl_FragColor = overlay;     }else{         gl_FragColor = base;     }";
        }
        // Type 2 applies the type 1 band logic to x instead of y, so the eight bands are vertical
        // strips.
        if (baseParam == 2)
        {
            return head + guards + "     dy = textureCoordinate2.x;     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);     dy = dy - t*0.125;     highp float cy = 0.125*(1.0 - transPercent);     t = step(cy,dy);     if(t>0.9){         gl_FragColor = overlay;     }else{         gl_FragColor = base;     }";
        }
        // Type 3 bands along x + y. ds1 equals 0.5*sqrt(2)*(x+y), and t counts how many of the
        // seven multiples of d2 ds1 reaches, giving 0 to 7. Overlay shows where x + y <
        // 0.25*(transPercent + t). Example: x = y = 0.2 gives ds1 ≈ 0.2828, which passes d2
        // (≈0.1768) but not 2*d2 (≈0.3536), so t = 1 and ny = 0.05 + 0.25*transPercent; y 0.2
        // switches to overlay once transPercent exceeds 0.6.
        if (baseParam == 3)
        {
            return head + guards + "highp float t = textureCoordinate2.x + textureCoordinate2.y;" +
                    "float ds1 = 0.5*sqrt(t*t*2.0);" +
                    "float d2 = 0.176776695;" +
                    "t = step(d2,ds1)+step(d2*2.0,ds1)+step(d2*3.0,ds1)+step(d2*4.0,ds1)+step(d2*5.0,ds1)+step(d2*6.0,ds1)+step(d2*7.0,ds1);" +
                    "float ny = (0.25*transPercent + t*0.25) - textureCoordinate2.x;" +
                    "if(textureCoordinate2.y < ny){   gl_FragColor = overlay;}" +
                    "else{   gl_FragColor = base;}";
        }
        // Type 4 mirrors type 3 across the other diagonal. Both branches of the sign test make t =
        // 1 + (y - x), which lies in 0 to 2, and overlay shows where t < 0.25*(transPercent +
        // band). Example: x 0.6, y 0.4 gives t 0.8 and ds1 ≈ 0.5657. That reaches three multiples
        // of d2 (the third is ≈0.5303), so the band is 3 and ny = 0.35 + 0.25*transPercent; y 0.4
        // turns to overlay once transPercent exceeds 0.2.
        if (baseParam == 4)
        {
            return head + guards + "highp float t = textureCoordinate2.y - textureCoordinate2.x;" +
                    "if(t<0.0) {   t = 1.0 - abs(t);}" +
                    "else{   t = 1.0 + t;}" +
                    "highp float ds1 = 0.5*sqrt(t*t*2.0);" +
                    "highp float d2 = 0.176776695;" +
                    "t = step(d2,ds1)+step(d2*2.0,ds1)+step(d2*3.0,ds1)+step(d2*4.0,ds1)+step(d2*5.0,ds1)+step(d2*6.0,ds1)+step(d2*7.0,ds1);" +
                    "float ny = (-1.0 + 0.25*transPercent + t*0.25) + textureCoordinate2.x;" +
                    "if(textureCoordinate2.y < ny){   gl_FragColor = overlay;}" +
                    "else{   gl_FragColor = base;}";
        }
        // Type 5 eases progress as s = 1 - (1 - transPercent)^2, so s is 0 at the start, 0.75 at
        // the midpoint and 1 at the end, moving fast early and slowly late. The y axis is cut into
        // eight bands of 0.125, and alternate bands slide in opposite directions along x. Each
        // pixel samples exactly one texture, chosen through usePt1.
        if (baseParam == 5)
        {
            // Example with pt1 and pt2 equal to the texture coordinate, at transPercent 0.5 (s
            // 0.75). In the first band, x 0.5 < s, so the second image is sampled at 0.75; x 0.9
            // samples the first image at 0.15, so both contents move right. In the second band, x
            // 0.5 > 0.25 samples the second image at 0.25, so content moves left. base and overlay
            // are never sampled here and serve only as bgColor fallbacks.
            return head + "highp float s = 1.0-transPercent;s = 1.0 - s*s;dy = textureCoordinate2.y;" +
                    "int usePt1 = 0;" +
                    "if(dy<0.125){   if(textureCoordinate2.x < s){       pt2.x = pt2.x + 1.0 - s;   }else{       pt1.x = pt1.x - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.25){   if(textureCoordinate2.x > 1.0-s){       pt2.x = pt2.x - (1.0 - s);   }else{       pt1.x = pt1.x + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.375){   if(textureCoordinate2.x < s){       pt2.x = pt2.x + 1.0 - s;   }else{       pt1.x = pt1.x - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.5){   if(textureCoordinate2.x > 1.0-s){       pt2.x = pt2.x - (1.0 - s);   }else{       pt1.x = pt1.x + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.625){   if(textureCoordinate2.x < s){       pt2.x = pt2.x + 1.0 - s;   }else{       pt1.x = pt1.x - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.75){   if(textureCoordinate2.x > 1.0-s){       pt2.x = pt2.x - (1.0 - s);   }else{       pt1.x = pt1.x + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.875){   if(textureCoordinate2.x < s){       pt2.x = pt2.x + 1.0 - s;   }else{       pt1.x = pt1.x - s;       usePt1 = 1;   }}" +
                    "else{   if(textureCoordinate2.x > 1.0-s){       pt2.x = pt2.x - (1.0 - s);   }else{       pt1.x = pt1.x + s;       usePt1 = 1;   }}" +
                    "if(usePt1==1){" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){       gl_FragColor = texture2D(inputImageTexture, pt1);\n   }else{       gl_FragColor = base;   }" +
                    "}else{" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){       gl_FragColor = texture2D(inputImageTexture2, pt2);\n   }else{       gl_FragColor = overlay;   }" +
                    "}";
        }
        // Type 6 is type 5 with the axes swapped: the bands run along x, and the slide shifts the
        // y component of the sample point.
        if (baseParam == 6)
        {
            return head + "highp float s = 1.0-transPercent;s = 1.0 - s*s;dy = textureCoordinate2.x;" +
                    "int usePt1 = 0;" +
                    "if(dy<0.125){   if(textureCoordinate2.y < s){       pt2.y = pt2.y + 1.0 - s;   }else{       pt1.y = pt1.y - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.25){   if(textureCoordinate2.y > 1.0-s){       pt2.y = pt2.y - (1.0 - s);   }else{       pt1.y = pt1.y + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.375){   if(textureCoordinate2.y < s){       pt2.y = pt2.y + 1.0 - s;   }else{       pt1.y = pt1.y - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.5){   if(textureCoordinate2.y > 1.0-s){       pt2.y = pt2.y - (1.0 - s);   }else{       pt1.y = pt1.y + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.625){   if(textureCoordinate2.y < s){       pt2.y = pt2.y + 1.0 - s;   }else{       pt1.y = pt1.y - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.75){   if(textureCoordinate2.y > 1.0-s){       pt2.y = pt2.y - (1.0 - s);   }else{       pt1.y = pt1.y + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.875){   if(textureCoordinate2.y < s){       pt2.y = pt2.y + 1.0 - s;   }else{       pt1.y = pt1.y - s;       usePt1 = 1;   }}" +
                    "else{   if(textureCoordinate2.y > 1.0-s){       pt2.y = pt2.y - (1.0 - s);   }else{       pt1.y = pt1.y + s;       usePt1 = 1;   }}" +
                    "if(usePt1==1){" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){       gl_FragColor = texture2D(inputImageTexture, pt1);\n   }else{       gl_FragColor = base;   }" +
                    "}else{" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){       gl_FragColor = texture2D(inputImageTexture2, pt2);\n   }else{       gl_FragColor = overlay;   }" +
                    "}";
        }
        // Any type other than 1 to 6, including 0 or a negative value, produces the type 1
        // pattern.
        return head + guards + "     dy = textureCoordinate2.y;     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);     dy = dy - t*0.125;     highp float cy = 0.125*(1.0 - transPercent);     t = step(cy,dy);     if(t>0.9){         gl_FragColor = overlay;     }else{         gl_FragColor = base;     }";
    }

    // Creates the filter with the complete fragment shader for the given transition type; unknown types use type 1.
    public static TransitionShaderFilter createFilter(int baseParam)
    {
        // Every branch assigns fs a complete, self-contained shader, so each string must close
        // both its last block and main() itself.
        String fs;
        // Each branch starts with the same preamble. pt1 is the screen point minus moveXY, divided
        // by mscale. pt2 is divided by rs after subtracting (dx, dy), each interpolated by
        // transPercent: rs from mscale2.x to mscale2.y, dx from moveXY2.r to .b, and dy from .g to
        // .a. Example: mscale2 (1, 2) at transPercent 0.5 gives rs 1.5, so a pixel at x 0.75 with
        // dx 0 samples the second image at 0.5.
        if (baseParam == 1)
        {
            // dy first holds the interpolated vertical offset used for pt2 and is then reused as
            // the band coordinate, so pt2 must be finished before that reassignment; otherwise pt2
            // would be shifted by the band value. The decision after the guards matches type 1 of
            // buildShaderBody.
            fs = " precision highp float; varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform mediump float mscale;\n uniform mediump vec2 mscale2;\n uniform mediump vec2 moveXY;\n uniform mediump vec4 moveXY2;\n uniform lowp vec4 bgColor;\n uniform lowp float transPercent;\n void main()\n {\n   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);   pt1.x = (pt1.x - moveXY.x)/mscale;   pt1.y = (pt1.y - moveXY.y)/mscale;   lowp vec4 base = vec4(bgColor.rgb,1.0);   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x;    mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;   pt2.x = (pt2.x - dx)/rs;   pt2.y = (pt2.y - dy)/rs;   lowp vec4 overlay = vec4(bgColor.rgb,1.0);   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){       base = texture2D(inputImageTexture, pt1);\n   }   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){       overlay = texture2D(inputImageTexture2, pt2);\n   }     dy = textureCoordinate2.y;     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);     dy = dy - t*0.125;     highp float cy = 0.125*(1.0 - transPercent);     t = step(cy,dy);     if(t>0.9){         gl_FragColor = overlay;     }else{         gl_FragColor = base;     }}";
        } else if (baseParam == 2)
        {
            // Same preamble and guards as type 1, with the bands taken along x (vertical strips).
            fs = " precision highp float; varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform mediump float mscale;\n uniform mediump vec2 mscale2;\n uniform mediump vec2 moveXY;\n uniform mediump vec4 moveXY2;\n uniform lowp vec4 bgColor;\n uniform lowp float transPercent;\n void main()\n {\n   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);   pt1.x = (pt1.x - moveXY.x)/mscale;   pt1.y = (pt1.y - moveXY.y)/mscale;   lowp vec4 base = vec4(bgColor.rgb,1.0);   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x;    mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;   pt2.x = (pt2.x - dx)/rs;   pt2.y = (pt2.y - dy)/rs;   lowp vec4 overlay = vec4(bgColor.rgb,1.0);   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){       base = texture2D(inputImageTexture, pt1);\n   }   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){       overlay = texture2D(inputImageTexture2, pt2);\n   }     dy = textureCoordinate2.x;     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);     dy = dy - t*0.125;     highp float cy = 0.125*(1.0 - transPercent);     t = step(cy,dy);     if(t>0.9){         gl_FragColor = overlay;     }else{         gl_FragColor = base;     }}";
        } else if (baseParam == 3)
        {
            // Diagonal bands along x + y, as in buildShaderBody type 3; the closing "}}" ends the
            // else block and main().
            fs = " precision highp float; varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform mediump float mscale;\n uniform mediump vec2 mscale2;\n uniform mediump vec2 moveXY;\n uniform mediump vec4 moveXY2;\n uniform lowp vec4 bgColor;\n uniform lowp float transPercent;\n void main()\n {\n   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);   pt1.x = (pt1.x - moveXY.x)/mscale;   pt1.y = (pt1.y - moveXY.y)/mscale;   lowp vec4 base = vec4(bgColor.rgb,1.0);   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x;    mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;   pt2.x = (pt2.x - dx)/rs;   pt2.y = (pt2.y - dy)/rs;   lowp vec4 overlay = vec4(bgColor.rgb,1.0);   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){       base = texture2D(inputImageTexture, pt1);\n   }   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){       overlay = texture2D(inputImageTexture2, pt2);\n   }" +
                    "highp float t = textureCoordinate2.x + textureCoordinate2.y;" +
                    "float ds1 = 0.5*sqrt(t*t*2.0);" +
                    "float d2 = 0.176776695;" +
                    "t = step(d2,ds1)+step(d2*2.0,ds1)+step(d2*3.0,ds1)+step(d2*4.0,ds1)+step(d2*5.0,ds1)+step(d2*6.0,ds1)+step(d2*7.0,ds1);" +
                    "float ny = (0.25*transPercent + t*0.25) - textureCoordinate2.x;" +
                    "if(textureCoordinate2.y < ny){   gl_FragColor = overlay;}" +
                    "else{   gl_FragColor = base;}}";
        } else if (baseParam == 4)
        {
            // Diagonal bands along 1 + y - x, as in buildShaderBody type 4.
            fs = " precision highp float; varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform mediump float mscale;\n uniform mediump vec2 mscale2;\n uniform mediump vec2 moveXY;\n uniform mediump vec4 moveXY2;\n uniform lowp vec4 bgColor;\n uniform lowp float transPercent;\n void main()\n {\n   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);   pt1.x = (pt1.x - moveXY.x)/mscale;   pt1.y = (pt1.y - moveXY.y)/mscale;   lowp vec4 base = vec4(bgColor.rgb,1.0);   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x;    mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;   pt2.x = (pt2.x - dx)/rs;   pt2.y = (pt2.y - dy)/rs;   lowp vec4 overlay = vec4(bgColor.rgb,1.0);   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){       base = texture2D(inputImageTexture, pt1);\n   }   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){       overlay = texture2D(inputImageTexture2, pt2);\n   }" +
                    "highp float t = textureCoordinate2.y - textureCoordinate2.x;" +
                    "if(t<0.0) {   t = 1.0 - abs(t);}" +
                    "else{   t = 1.0 + t;}" +
                    "highp float ds1 = 0.5*sqrt(t*t*2.0);" +
                    "highp float d2 = 0.176776695;" +
                    "t = step(d2,ds1)+step(d2*2.0,ds1)+step(d2*3.0,ds1)+step(d2*4.0,ds1)+step(d2*5.0,ds1)+step(d2*6.0,ds1)+step(d2*7.0,ds1);" +
                    "float ny = (-1.0 + 0.25*transPercent + t*0.25) + textureCoordinate2.x;" +
                    "if(textureCoordinate2.y < ny){   gl_FragColor = overlay;}" +
                    "else{   gl_FragColor = base;}}";
        } else if (baseParam == 5)
        {
            // The range guards are omitted here: the points are shifted first and tested
            // afterwards, so base and overlay stay at bgColor and appear only where a shifted
            // point leaves [0,1].
            fs = " precision highp float; varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform mediump float mscale;\n uniform mediump vec2 mscale2;\n uniform mediump vec2 moveXY;\n uniform mediump vec4 moveXY2;\n uniform lowp vec4 bgColor;\n uniform lowp float transPercent;\n void main()\n {\n   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);   pt1.x = (pt1.x - moveXY.x)/mscale;   pt1.y = (pt1.y - moveXY.y)/mscale;   lowp vec4 base = vec4(bgColor.rgb,1.0);   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x;    mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;   pt2.x = (pt2.x - dx)/rs;   pt2.y = (pt2.y - dy)/rs;   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "dy = textureCoordinate2.y;" +
                    "int usePt1 = 0;" +
                    "if(dy<0.125){   if(textureCoordinate2.x < s){       pt2.x = pt2.x + 1.0 - s;   }else{       pt1.x = pt1.x - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.25){   if(textureCoordinate2.x > 1.0-s){       pt2.x = pt2.x - (1.0 - s);   }else{       pt1.x = pt1.x + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.375){   if(textureCoordinate2.x < s){       pt2.x = pt2.x + 1.0 - s;   }else{       pt1.x = pt1.x - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.5){   if(textureCoordinate2.x > 1.0-s){       pt2.x = pt2.x - (1.0 - s);   }else{       pt1.x = pt1.x + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.625){   if(textureCoordinate2.x < s){       pt2.x = pt2.x + 1.0 - s;   }else{       pt1.x = pt1.x - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.75){   if(textureCoordinate2.x > 1.0-s){       pt2.x = pt2.x - (1.0 - s);   }else{       pt1.x = pt1.x + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.875){   if(textureCoordinate2.x < s){       pt2.x = pt2.x + 1.0 - s;   }else{       pt1.x = pt1.x - s;       usePt1 = 1;   }}" +
                    "else{   if(textureCoordinate2.x > 1.0-s){       pt2.x = pt2.x - (1.0 - s);   }else{       pt1.x = pt1.x + s;       usePt1 = 1;   }}" +
                    "if(usePt1==1){" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){       gl_FragColor = texture2D(inputImageTexture, pt1);\n   }else{       gl_FragColor = base;   }" +
                    "}else{" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){       gl_FragColor = texture2D(inputImageTexture2, pt2);\n   }else{       gl_FragColor = overlay;   }" +
                    "}}";
        } else if (baseParam == 6)
        {
            // Sliding bands along x, shifting the y component of the sample point; the same
            // fallback rule as type 5 applies.
            fs = " precision highp float; varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform mediump float mscale;\n uniform mediump vec2 mscale2;\n uniform mediump vec2 moveXY;\n uniform mediump vec4 moveXY2;\n uniform lowp vec4 bgColor;\n uniform lowp float transPercent;\n void main()\n {\n   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);   pt1.x = (pt1.x - moveXY.x)/mscale;   pt1.y = (pt1.y - moveXY.y)/mscale;   lowp vec4 base = vec4(bgColor.rgb,1.0);   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x;    mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;   pt2.x = (pt2.x - dx)/rs;   pt2.y = (pt2.y - dy)/rs;   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "dy = textureCoordinate2.x;" +
                    "int usePt1 = 0;" +
                    "if(dy<0.125){   if(textureCoordinate2.y < s){       pt2.y = pt2.y + 1.0 - s;   }else{       pt1.y = pt1.y - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.25){   if(textureCoordinate2.y > 1.0-s){       pt2.y = pt2.y - (1.0 - s);   }else{       pt1.y = pt1.y + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.375){   if(textureCoordinate2.y < s){       pt2.y = pt2.y + 1.0 - s;   }else{       pt1.y = pt1.y - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.5){   if(textureCoordinate2.y > 1.0-s){       pt2.y = pt2.y - (1.0 - s);   }else{       pt1.y = pt1.y + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.625){   if(textureCoordinate2.y < s){       pt2.y = pt2.y + 1.0 - s;   }else{       pt1.y = pt1.y - s;       usePt1 = 1;   }}" +
                    "else if(dy<0.75){   if(textureCoordinate2.y > 1.0-s){       pt2.y = pt2.y - (1.0 - s);   }else{       pt1.y = pt1.y + s;       usePt1 = 1;   }}" +
                    "else if(dy<0.875){   if(textureCoordinate2.y < s){       pt2.y = pt2.y + 1.0 - s;   }else{       pt1.y = pt1.y - s;       usePt1 = 1;   }}" +
                    "else{   if(textureCoordinate2.y > 1.0-s){       pt2.y = pt2.y - (1.0 - s);   }else{       pt1.y = pt1.y + s;       usePt1 = 1;   }}" +
                    "if(usePt1==1){" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){       gl_FragColor = texture2D(inputImageTexture, pt1);\n   }else{       gl_FragColor = base;   }" +
                    "}else{" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){       gl_FragColor = texture2D(inputImageTexture2, pt2);\n   }else{       gl_FragColor = overlay;   }" +
                    "}}";
        } else
        {
            // This source is character for character the type 1 shader, so unknown types render
            // horizontal bands.
            fs = " precision highp float; varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform mediump float mscale;\n uniform mediump vec2 mscale2;\n uniform mediump vec2 moveXY;\n uniform mediump vec4 moveXY2;\n uniform lowp vec4 bgColor;\n uniform lowp float transPercent;\n void main()\n {\n   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);   pt1.x = (pt1.x - moveXY.x)/mscale;   pt1.y = (pt1.y - moveXY.y)/mscale;   lowp vec4 base = vec4(bgColor.rgb,1.0);   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x;    mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;   pt2.x = (pt2.x - dx)/rs;   pt2.y = (pt2.y - dy)/rs;   lowp vec4 overlay = vec4(bgColor.rgb,1.0);   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){       base = texture2D(inputImageTexture, pt1);\n   }   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){       overlay = texture2D(inputImageTexture2, pt2);\n   }     dy = textureCoordinate2.y;     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);     dy = dy - t*0.125;     highp float cy = 0.125*(1.0 - transPercent);     t = step(cy,dy);     if(t>0.9){         gl_FragColor = overlay;     }else{         gl_FragColor = base;     }}";
        }
        // The shader text is built anew on each call, and a new filter wraps it; the text is not
        // compiled or checked here.
        return new TransitionShaderFilter(fs);
    }
}
