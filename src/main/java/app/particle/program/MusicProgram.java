/*
 * Draws music particles that orbit the origin. The vertex shader places each point on a circle of
 * radius a_Radius at angle a_Theta plus a_VTheta times elapsed time, and the fragment shader picks
 * one tile of a texture atlas per particle. The constructor lets ParticleProgram compile the
 * shaders and fetch the shared locations, then looks up the orbit attributes and loads the atlas.
 * After useProgram, draw sets the shared uniforms and the tile count.
 */
package app.particle.program;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.util.TextureLoader;

import org.bridazo.musicvideo.slideshowtemp.R;

import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform1f;

public class MusicProgram extends ParticleProgram {
    /**
     * -1 marks that no texture is held, so delete releases it at most once.
     */
    private int textureId = -1;

    private final int lenLocation;
    private final int radiusLocation;
    private final int thetaLocation;
    private final int vThetaLocation;
    private final int locationAttribute;
    private final int vPointSizeLocation;

    public MusicProgram(Context context) {
        // In the vertex shader the point size grows by a_VPointSize per unit of elapsed time, but
        // elapsed time outside 0 to 8 resets to 0 for the size only, after the position is already
        // set. The fragment shader divides a_Location by u_Len, so with u_Len 2 a location of (1,
        // 0) samples x from 0.5 to 1.0, and a negative x falls back to tile (0, 0).
        super(context,
                "uniform mat4 u_Matrix;\nuniform float u_Time;\n\nattribute float a_Radius;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nattribute float a_VPointSize;\nattribute float a_Theta;\nattribute float a_VTheta;\nattribute vec2 a_Location;\n\nvarying float v_ElapsedTime;\nvarying vec2 v_TextureLoc;\n\nvoid main()\n{\n    v_TextureLoc = a_Location;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;\n    float theta = a_Theta + a_VTheta * v_ElapsedTime;\n    vec2 currentPosition = vec2(a_Radius * cos(theta), a_Radius * sin(theta));\n    gl_Position = u_Matrix * vec4(currentPosition, 0.0, 1.0);\n    if (v_ElapsedTime < 0.0 || v_ElapsedTime > 8.0) v_ElapsedTime = 0.0;\n    gl_PointSize = a_PointSize + a_VPointSize * v_ElapsedTime;\n}",
                "precision mediump float;\nuniform sampler2D u_TextureUnit;\nuniform highp float u_Len;\n\nvarying highp vec2 v_TextureLoc;\nvoid main()\n{\n    vec2 loc = v_TextureLoc;\n    if (loc.x < 0.0)  loc = vec2(0.0);\n//    vec4 color = texture2D(u_TextureUnit, vec2(gl_PointCoord.x, 1.0 - gl_PointCoord.y) / u_Len + loc / u_Len);\n    vec4 color = texture2D(u_TextureUnit, gl_PointCoord / u_Len + loc / u_Len);\n    gl_FragColor = color;\n}");
        lenLocation = glGetUniformLocation(programId, "u_Len");
        radiusLocation = glGetAttribLocation(programId, "a_Radius");
        thetaLocation = glGetAttribLocation(programId, "a_Theta");
        vThetaLocation = glGetAttribLocation(programId, "a_VTheta");
        locationAttribute = glGetAttribLocation(programId, "a_Location");
        vPointSizeLocation = glGetAttribLocation(programId, "a_VPointSize");
        // getTextureResId runs during construction, so an override must not read fields of its own
        // subclass.
        textureId = TextureLoader.loadTexture(context, getTextureResId());
    }

    @Override
    public void delete() {
        super.delete();
        if (textureId != -1) {
            int[] textureIds = new int[] {textureId};
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureId = -1;
        }
    }

    /**
     * The entries follow a fixed order that differs from the shader's declaration order, and code
     * that binds vertex data by index depends on it.
     */
    public int[] getAttributeLocations() {
        int[] locations = new int[7];
        locations[0] = radiusLocation;
        locations[1] = getPointSizeLocation();
        locations[2] = thetaLocation;
        locations[3] = vThetaLocation;
        locations[4] = getStartTimeLocation();
        locations[5] = locationAttribute;
        locations[6] = vPointSizeLocation;
        return locations;
    }

    protected int getTextureResId () {
        return R.drawable.particle_music;
    }

    public void draw(float[] matrix, float time) {
        super.applyUniforms(matrix, time, textureId);
        // u_Len receives getMode as a float, the number of atlas tiles per side.
        glUniform1f(lenLocation, getMode());
    }

    public int getMode () {
        return 2;
    }
}
