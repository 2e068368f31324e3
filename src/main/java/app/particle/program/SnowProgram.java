/*
 * Draws snowflake particles that drift in straight lines while their sprites spin. Each point
 * shows one tile of a 4 by 4 texture atlas chosen by a_Location, rotated about the point centre by
 * elapsed time times u_Theta, and pixels more than 0.4 from the centre are opaque black. After
 * useProgram, draw sets the shared uniforms and the spin rate, and delete frees the program and
 * the texture.
 */
package app.particle.program;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.util.TextureLoader;

import org.bridazo.musicvideo.slideshowtemp.R;

public class SnowProgram extends ParticleProgram {
    private int textureId = -1;

    private final int thetaLocation;
    private final int locationAttribute;

    /**
     * Spin rate in radians per unit of elapsed time, sent as u_Theta; at 0.5 a flake has turned 2
     * radians after 4 units.
     */
    protected float theta = 0.5f;

    public SnowProgram(Context context) {
        // The fragment shader adds a_Location to the rotated coordinate and divides by 4, so
        // location (2, 1) samples x from 0.5 to 0.75 and y from 0.25 to 0.5.
        super(context,
                "uniform mat4 u_Matrix;\nuniform float u_Time;\nuniform float u_Theta;\n\nattribute vec3 a_Position;\nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nattribute vec2 a_Location;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvoid main()\n{\n    v_Color = a_Color;\n    v_Theta = u_Theta;\n    v_Location = a_Location;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;\n    vec3 currentPosition = a_Position + a_DirectionVector * v_ElapsedTime;\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize;\n}",
                "precision mediump float;\nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvec2 rotate(vec2, float);\nvoid main()\n{\n    vec4 color;\n    vec2 coord = gl_PointCoord;\n    if (length(coord - vec2(0.5)) > 0.4)\n        color = vec4(vec3(0.0), 1.0);\n    else\n        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / 4.0);\n    gl_FragColor = color;\n}\nvec2 rotate(vec2 r, float angle)\n{\n    vec2 vRot = vec2(cos(angle), sin(angle));\n    mat2 textureRot;\n    textureRot[0] = vec2(vRot.x, -vRot.y);\n    textureRot[1] = vec2(vRot.y, vRot.x);\n    return textureRot * r;\n}");
        // getTextureResId is called during construction, so an override must not read fields of
        // its own subclass.
        textureId = TextureLoader.loadTexture(context, getTextureResId());
        thetaLocation = GLES20.glGetUniformLocation(programId, "u_Theta");
        locationAttribute = GLES20.glGetAttribLocation(programId, "a_Location");
    }

    @Override
    public void delete() {
        super.delete();
        // The -1 check makes a repeated delete skip the texture.
        if (textureId != -1) {
            int[] textureIds = new int[] {textureId};
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureId = -1;
        }
    }

    public int getLocationAttribute() {
        return locationAttribute;
    }

    protected int getTextureResId () {
        return R.drawable.particle_snow;
    }

    public void draw(float[] matrix, float time) {
        super.applyUniforms(matrix, time, textureId);
        // theta is read on every draw, so a change by a subclass takes effect on the next frame.
        GLES20.glUniform1f(thetaLocation, theta);
    }
}
