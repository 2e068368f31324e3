/*
 * Wraps one compiled shader program for point-sprite particles and caches its uniform and
 * attribute locations. The constructor builds the program and looks up a fixed set of names, so a
 * subclass whose shader lacks some of them gets -1 for those. create picks one of four built-in
 * shader pairs by kind. Callers make the program current with useProgram, then applyUniforms sets
 * matrix, time and texture, and delete frees the GL program once.
 */
package app.particle.program;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.program.GlProgramBuilder;

import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDeleteProgram;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform1f;
import static android.opengl.GLES20.glUniform1i;
import static android.opengl.GLES20.glUniformMatrix4fv;

public class ParticleProgram {
    /**
     * -1 means deleted or never built; delete tests it so that a second call does nothing.
     */
    protected int programId = -1;

    private final int matrixLocation;
    private final int textureUnitLocation;
    private final int timeLocation;
    private final int positionLocation;
    private final int colorLocation;
    private final int directionLocation;
    private final int startTimeLocation;
    private final int pointSizeLocation;

    public ParticleProgram (Context context, String vertexCode, String fragmentCode) {
        // Every location lookup below needs the linked program id, so the build must come first.
        programId = GlProgramBuilder.build(vertexCode, fragmentCode);
        matrixLocation = glGetUniformLocation(programId, "u_Matrix");
        timeLocation = glGetUniformLocation(programId, "u_Time");
        textureUnitLocation = glGetUniformLocation(programId, "u_TextureUnit");
        positionLocation = glGetAttribLocation(programId, "a_Position");
        colorLocation = glGetAttribLocation(programId, "a_Color");
        directionLocation = glGetAttribLocation(programId, "a_DirectionVector");
        startTimeLocation = glGetAttribLocation(programId, "a_ParticleStartTime");
        pointSizeLocation = glGetAttribLocation(programId, "a_PointSize");
    }

    public static ParticleProgram create (Context context, int kind) {
        ParticleProgram program;
        // Kind 1 moves each particle in a straight line, position plus direction times elapsed
        // time, and colours it with a_Color times the texture.
        if (kind == 1) {
            program = new ParticleProgram(context,
                    "uniform mat4 u_Matrix;\nuniform float u_Time;\n\nattribute vec3 a_Position;  \nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvoid main()                    \n{                                \t  \t  \n    v_Color = a_Color;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;    \n    vec3 currentPosition = a_Position + (a_DirectionVector * v_ElapsedTime);\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize;\n}   \n",
                    "precision mediump float; \nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvoid main()\n{\n    gl_FragColor = vec4(v_Color, 1.0) * texture2D(u_TextureUnit, gl_PointCoord);\n}\n");
        } else if (kind == 2) {
            // Kind 2 adds gravity, lowering y by elapsed time squared over 20 (0.2 after 2 time
            // units), and divides the colour by elapsed time, so particles dim with age, reaching
            // half brightness at 2.
            program = new ParticleProgram(context,
                    "uniform mat4 u_Matrix; uniform float u_Time; attribute vec3 a_Position;  \nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvoid main()                    \n{                                \t  \t  \n    v_Color = a_Color;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;    \n    float gravityFactor = v_ElapsedTime * v_ElapsedTime / 20.0;\n    vec3 currentPosition = a_Position + (a_DirectionVector * v_ElapsedTime);\n    currentPosition.y -= gravityFactor;\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize;\n}   \n",
                    "precision mediump float; \nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvoid main()\n{\n    gl_FragColor = vec4(v_Color / v_ElapsedTime, 1.0) * texture2D(u_TextureUnit, gl_PointCoord);\n}\n");
        } else if (kind == 3) {
            // Kind 3 uses the same gravity motion as kind 2 but keeps full colour.
            program = new ParticleProgram(context,
                    "uniform mat4 u_Matrix; uniform float u_Time; attribute vec3 a_Position;  \nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvoid main()                    \n{                                \t  \t  \n    v_Color = a_Color;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;    \n    float gravityFactor = v_ElapsedTime * v_ElapsedTime / 20.0;\n    vec3 currentPosition = a_Position + (a_DirectionVector * v_ElapsedTime);\n    currentPosition.y -= gravityFactor;\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize;\n}   \n",
                    "precision mediump float; \nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvoid main()\n{\n    gl_FragColor = vec4(v_Color, 1.0) * texture2D(u_TextureUnit, gl_PointCoord);\n}\n");
        } else {
            // Any other kind, including 0 and negatives, gets straight-line motion with the
            // dimming fragment shader of kind 2.
            program = new ParticleProgram(context,
                    "uniform mat4 u_Matrix;\nuniform float u_Time;\n\nattribute vec3 a_Position;  \nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvoid main()                    \n{                                \t  \t  \n    v_Color = a_Color;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;    \n    vec3 currentPosition = a_Position + (a_DirectionVector * v_ElapsedTime);\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize;\n}   \n",
                    "precision mediump float; \nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvoid main()\n{\n    gl_FragColor = vec4(v_Color / v_ElapsedTime, 1.0) * texture2D(u_TextureUnit, gl_PointCoord);\n}\n");
        }
        // Each call builds a new GL program, which the caller owns and must free with delete.
        return program;
    }

    /**
     * Returns -1 when the shader has no a_Color, as with the music shader.
     */
    public int getColorLocation() {
        return colorLocation;
    }

    public int getDirectionLocation() {
        return directionLocation;
    }

    public int getStartTimeLocation() {
        return startTimeLocation;
    }

    public int getPointSizeLocation() {
        return pointSizeLocation;
    }

    public int getPositionLocation() {
        return positionLocation;
    }

    /**
     * Only the program is released here; subclasses that own textures override this and call it
     * first.
     */
    public void delete () {
        if (programId != -1) {
            glDeleteProgram(programId);
            programId = -1;
        }
    }

    /**
     * Uniform calls apply to the program that is current, so useProgram must run before this.
     */
    public void applyUniforms (float[] matrix, float time, int textureId) {
        glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        glUniform1f(timeLocation, time);
        // Bind the texture to this unit.
        glActiveTexture(GL_TEXTURE0);
        // The texture is bound to unit 0 and the sampler is set to unit 0 just below; the two must
        // match or the shader samples the wrong unit.
        glBindTexture(GL_TEXTURE_2D, textureId);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        glUniform1i(textureUnitLocation, 0);
    }

    public void useProgram () {
        // Makes this program current for the uniform and draw calls that follow.
        GLES20.glUseProgram(programId);
    }
}
