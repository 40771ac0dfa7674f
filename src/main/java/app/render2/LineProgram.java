/*
 * Wraps the animated textured shader pair as a GL program, caching two matrix uniforms, the
 * texture-unit uniform and two vertex attribute locations. setUniforms sends both matrices, then
 * binds the texture to the chosen unit and points the sampler at that unit.
 */
package app.render2;

import android.content.Context;
import android.opengl.GLES20;

import com.zalteno.R;

public class LineProgram extends ShaderProgram {
    public final int matrixLocation;
    public final int textureUnitLocation;
    public final int textureMatrixLocation;
    public final int positionLocation;
    public final int texCoordLocation;

    public LineProgram(Context context) {
        super(context, R.raw.texture_animated_vertex_shader, R.raw.texture_fragment_shader);

        matrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix");
        textureUnitLocation = GLES20.glGetUniformLocation(programId, "u_TextureUnit");
        textureMatrixLocation = GLES20.glGetUniformLocation(programId, "u_TextureMatrix");

        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
    }

    public int getPositionLocation() {
        return positionLocation;
    }

    public int getTexCoordLocation() {
        return texCoordLocation;
    }

    public void setUniforms(float[] matrix, int textureId, float[] textureMatrix, int unit) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);

        // The unit must be made active before binding, since glBindTexture attaches to the active
        // unit; with unit 2 the texture goes to GL_TEXTURE2 and the sampler uniform is set to 2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUnitLocation, unit);
    }

}
