/*
 * Inverts image colours in one of two layouts chosen by reverseType, with isReverse switching the
 * inversion on or off. When autoReverse is set, onPreDraw calls tick once per draw, and tick
 * toggles isReverse after a fixed number of frames. onInit looks up the uniforms, uploads the
 * stored type and flag, and fixes mixturePercent at 1.0.
 */
package app.blur;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

public class ReverseFilter extends GPUImageFilter {

    public ReverseFilter(){
        // Type 0 mixes each pixel with its inverse by alpha × mixturePercent, so an opaque pixel
        // is fully inverted. Type 1 splits the width into thirds: x below 0.33 samples x + 0.33
        // and x above 0.66 samples x − 0.33, and both are inverted when isReverse is set, while
        // the middle third is drawn unchanged. For example, x 0.1 shows the pixel at 0.43, so the
        // middle strip repeats on both sides.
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
                "}", "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n" +
                " varying vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform float reverseType;\n" +
                " uniform float isReverse;\n" +
                " uniform float mixturePercent;\n" +
                " void main()\n" +
                " {\n" +
                "   if(reverseType<0.5){" +
                "       vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);" +
                "       if(isReverse > 0.5){" +
                "           vec4 newColor = vec4(1.0 - base.r, 1.0 - base.g, 1.0 - base.b ,base.a);" +
                "           gl_FragColor = vec4(mix(base.rgb,newColor.rgb,base.a*mixturePercent),base.a);" +
                "       }else{" +
                "           gl_FragColor = base;" +
                "       }" +
                "   }else{" +
                "       vec2 texture = textureCoordinate.xy;" +
                "       vec4 base = vec4(1.0);" +
                "       if (texture.x < 0.33){" +
                "           texture.x = texture.x + 0.33;" +
                "           base = texture2D(inputImageTexture, texture.xy);" +
                "           if(isReverse > 0.5)" +
                "              base = vec4(1.0 - base.r, 1.0 - base.g, 1.0 - base.b ,base.a);" +
                "       }else if (texture.x >0.66){" +
                "           texture.x = texture.x - 0.33;" +
                "           base = texture2D(inputImageTexture, texture.xy);" +
                "           if(isReverse > 0.5)" +
                "              base = vec4(1.0 - base.r, 1.0 - base.g, 1.0 - base.b ,base.a);" +
                "       }else{" +
                "           base = texture2D(inputImageTexture, textureCoordinate.xy);" +
                "       }" +
                "       gl_FragColor = base;" +
                "   } }");
    }

    int reverseTypeLocation = 0;
    int reverseType = 0;

    int isReverseLocation = 0;
    /**
     * Starts true, so the inversion is on by default.
     */
    boolean isReverse = true;
    boolean autoReverse = false;
    boolean fastMode = false;

    int frameCounter = 0;

    /**
     * The counter is raised before the test and toggles once it exceeds 12, or 24 in fast mode,
     * then restarts at 0. isReverse therefore flips on every 13th call normally and on every 25th
     * call in fast mode.
     */
    public void tick(){
        ++frameCounter;
        float slowRatio = 1.0f;
        if(fastMode)
            slowRatio = 2.0f;
        if(frameCounter > slowRatio * 12){
            frameCounter = 0;
            setReverse(!isReverse);
        }
    }

    public void setAutoReverse(boolean autoReverse){
        this.autoReverse = autoReverse;
    }

    public void setReverse(boolean isReverse){
        this.isReverse = isReverse;
        setFloat(isReverseLocation,isReverse?1.0f:0.0f);
    }

    public void setReverseType(int reverseType){
        this.reverseType = reverseType;
        setFloat(reverseTypeLocation, reverseType);
    }

    /**
     * Takes effect on the next tick; the frame counter is not reset.
     */
    public void setFastMode(boolean mode){
        fastMode = mode;
    }


    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        if(autoReverse)
            tick();
    }

    @Override
    public void onInit() {
        super.onInit();
        reverseTypeLocation = GLES20.glGetUniformLocation(getProgram(),"reverseType");
        // Each value is uploaded right after its location is found, so a type and flag stored
        // before initialization reach the shader.
        setReverseType(reverseType);
        isReverseLocation = GLES20.glGetUniformLocation(getProgram(),"isReverse");
        setReverse(isReverse);
        // mixturePercent has no setter and stays 1.0, giving full inversion of opaque pixels in
        // type 0.
        int mixturePercentLocation = GLES20.glGetUniformLocation(getProgram(),"mixturePercent");
        setFloat(mixturePercentLocation, 1.0f);
    }
}
