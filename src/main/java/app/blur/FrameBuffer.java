/*
 * Wraps one OpenGL framebuffer object: the constructor creates its name, attachTexture binds it
 * and makes a 2D texture its colour target, and release deletes it. Every call needs a current GL
 * context on the calling thread.
 */
package app.blur;

import android.opengl.GLES20;
import android.util.Log;

public class FrameBuffer {

    private int framebuffer;

    public FrameBuffer(){
        int[] tmp = new int[1];
        GLES20.glGenFramebuffers(1,tmp,0);
        framebuffer = tmp[0];
    }

    public void bind(){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffer);
    }

    public void attachTexture(int texture){
        bind();
        // Mip level 0 is attached, and this framebuffer stays bound afterwards, so later draws
        // render into the texture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_COLOR_ATTACHMENT0,GLES20.GL_TEXTURE_2D,texture,0);
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("Test","CGE::FrameBuffer::bindTexture2D - Frame buffer is not valid!");
        }
    }

    public void release(){
        GLES20.glDeleteFramebuffers(1,new int[]{framebuffer},0);
    }
}
