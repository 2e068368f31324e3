/*
 * Draws the second source texture onto a quad whose left edge is shrunk toward the middle by
 * perspective, forming a trapezoid whose size is set by scale. onDraw builds its own vertex and
 * texture coordinates each frame instead of using the buffers passed in. It then binds the second
 * texture on unit 3 and draws a four-vertex strip. onPreDraw binds the same texture for the
 * second-input sampler.
 */
package app.blur;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.nordavia.lib.filter.gpu.father.BitmapFilter;

public class StretchFilter extends BitmapFilter{
	/**
	 * Uses the full four-component position, so the w set in onDraw reaches clip space and divides
	 * x and y.
	 */
	private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n"+
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    
    
    private static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n"+
			 "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";
	
	float scale = 1.0f;
	
	public StretchFilter(){
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}
	
	/**
	 * Only stored; onDraw rebuilds the quad from it on the next frame.
	 */
	public void setScale(float value){
		this.scale = value;
	}
	
	@Override
	public void onDraw(int textureId, FloatBuffer cubeBuffer,
			FloatBuffer textureBuffer) {
		GLES20.glUseProgram(programId);
		runPendingOnDrawTasks();

		// Logs any error left by earlier GL calls, tagged with this class name; drawing continues
		// regardless.
		int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "1 glGetError: " + "0x" + Integer.toHexString(error)+ " "+StretchFilter.class.getName());

        }
		
		if (!isInitialized) {
			return;
		}
		
		// Bind the texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
		GLES20.glUniform1i(uniformTexture, 3);
		
		// Left vertices get w = 1 + scale and right ones w = 1. With an identity transformMatrix,
		// scale 1 puts the left edge at x -0.5 spanning y -0.5..0.5 while the right edge spans the
		// full height; scale 0 gives the full-screen quad.
		float[] arr = new float[16];
		//set up vertex 
		arr[0] = -1.0f;arr[1] = -1.0f;arr[2] = 0f;arr[3] = 1.0f+scale;
		arr[4] = 1.0f;arr[5] = -1.0f;arr[6] = 0f;arr[7] = 1.0f;
		arr[8] = -1.0f;arr[9] = 1.0f;arr[10] = 0f;arr[11] = 1.0f+scale;
		arr[12] = 1.0f;arr[13] = 1.0f;arr[14] = 0.0f;arr[15] =1.0f;
		// GL reads vertex data from direct buffers in native byte order, and position 0 rewinds
		// after put so reading starts at the first vertex.
		FloatBuffer cubeBufferNew = ByteBuffer.allocateDirect(arr.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer(); 
		cubeBufferNew.put(arr);
		cubeBufferNew.position(0);
		GLES20.glVertexAttribPointer(attribPosition, 4,
				GLES20.GL_FLOAT, false, 0, cubeBufferNew);
		GLES20.glEnableVertexAttribArray(attribPosition);
		
		//set up texture
		float[] arr2 = new float[8];
		arr2[0] = 0.0f;arr2[1] = 1.0f;arr2[2] = 1.0f;arr2[3] = 1.0f;
		arr2[4] = 0.0f;arr2[5] = 0.0f;arr2[6] = 1.0f;arr2[7] = 0.0f;
		FloatBuffer textureBufferNew = ByteBuffer.allocateDirect(arr2.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBufferNew.put(arr2);
		textureBufferNew.position(0);
		GLES20.glVertexAttribPointer(attribTextureCoordinate, 2,
				GLES20.GL_FLOAT, false, 0, textureBufferNew);
		
		GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
		
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Disabling both arrays and unbinding the texture keeps later draws from inheriting these
		// pointers or this binding.
		GLES20.glDisableVertexAttribArray(attribPosition);
		GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}
	
	
	/**
	 * Binds the second input on unit 3 and feeds its coordinates; the base onPreDraw() is not called.
	 */
	@Override
	protected void onPreDraw() {
		GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
		GLES20.glUniform1i(filterInputTextureUniform2, 3);

		// Rewinds the coordinate buffer so GL reads it from the first pair.
		texture2CoordinatesBuffer.position(0);
		GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, texture2CoordinatesBuffer);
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
