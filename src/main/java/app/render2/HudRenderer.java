/*
 * Builds a GL program from the same two simple shader resources as ColorProgram and caches matrix,
 * colour and position locations.
 */
package app.render2;

import android.content.Context;
import android.opengl.GLES20;

import com.zalteno.R;

public class HudRenderer extends ShaderProgram {

    public final int matrixLocation;
    public final int colorLocation;
    public final int positionLocation;

    public HudRenderer(Context context) {
        super(context, R.raw.simple_vertex_shader, R.raw.simple_fragment_shader);

        matrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix");
        colorLocation = GLES20.glGetUniformLocation(programId, "u_Color");
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
    }

    public int getPositionLocation() {
        return positionLocation;
    }

    /**
     * Uploads the matrix and an RGBA colour; the program must be current via use() for these
     * uniform calls to reach it.
     */
    public void setUniformsRgba(float[] matrix, float red, float green, float blue, float alpha){
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false , matrix, 0);
        GLES20.glUniform4f(colorLocation, red, green, blue, alpha);
    }

}
