/*
 * Turns a pair of GLSL sources into a linked OpenGL ES 2.0 program. compile builds and checks one
 * shader; build compiles the vertex shader first, then the fragment shader, links both, and
 * deletes every GL object it made on each failure path. Every call goes through GLES20, so both
 * methods need a thread with a current GL context.
 */
package app.gl.program;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles a vertex and a fragment shader and links them into a program.
 */
public class GlProgramBuilder {
    private static final String TAG = "GlProgramBuilder";

    /** The linked program id, or -1 when a shader does not compile or the program does not link. */
    public static int build(String vertexShader, String fragmentShader) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexShader);
        // compile reports failure as 0, which GL never gives as a valid shader id; build turns it
        // into -1 for its callers.
        if (vertex == 0) {
            return -1;
        }
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (fragment == 0) {
            // The vertex shader already exists, so it is deleted here to avoid leaving it behind
            // when the fragment shader fails.
            GLES20.glDeleteShader(vertex);
            return -1;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting attached shaders only flags them; GL frees them when the program is deleted or
        // they are detached, so the linked program keeps working.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return -1;
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
