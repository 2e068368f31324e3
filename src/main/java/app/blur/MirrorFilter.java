/*
 * Passes an integer style to the shader's mirrorsyle uniform. onInit looks up that location and
 * re-uploads the stored style, so a style given to the constructor, or set earlier, takes effect
 * once the program exists.
 */
package app.blur;

import android.opengl.GLES20;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

public class MirrorFilter extends GPUImageFilter {

    private int mirrorStyleLocation;
    private int mirrorStyle = 0;

    public MirrorFilter(String vertexShaderStr, String fragmentShaderStr,int mirrorStyle) {
        super(vertexShaderStr, fragmentShaderStr);
        this.mirrorStyle = mirrorStyle;
    }

    public void setMirrorStyle(int mirrorStyle){
        this.mirrorStyle = mirrorStyle;
        setInteger(mirrorStyleLocation,mirrorStyle);
    }

    @Override
    public void onInit() {
        super.onInit();
        mirrorStyleLocation = GLES20.glGetUniformLocation(getProgram(),"mirrorsyle");
        setMirrorStyle(mirrorStyle);
    }
}
