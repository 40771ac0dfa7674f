/*
 * Wraps the flat-colour shader pair as a GL program with matrix, colour and position locations.
 * Both setUniforms variants upload the matrix and a colour; the Rgb one fixes alpha at 1, so a
 * colour of 0.2, 0.4, 0.6 reaches the shader as (0.2, 0.4, 0.6, 1).
 */
package app.render2;

import android.content.Context;
import android.opengl.GLES20;

import com.zalteno.R;

public class ColorProgram extends ShaderProgram {

    public final int colorLocation;
    public final int matrixLocation;
    public final int positionLocation;

    public ColorProgram(Context context) {
        super(context, R.raw.simple_vertex_shader, R.raw.simple_fragment_shader);

        matrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix");
        colorLocation = GLES20.glGetUniformLocation(programId, "u_Color");
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
    }

    public int getPositionLocation() {
        return positionLocation;
    }

    /**
     * 设置统一变量，alpha 为 1
     * @param matrix 变换矩阵
     */
    public void setUniformsRgb(float[] matrix, float red, float green, float blue){
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false , matrix, 0);
        GLES20.glUniform4f(colorLocation, red, green, blue, 1);
    }

    /**
     * 设置统一变量
     * @param matrix 变换矩阵
     */
    public void setUniformsRgba(float[] matrix, float red, float green, float blue, float alpha){
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false , matrix, 0);
        GLES20.glUniform4f(colorLocation, red, green, blue, alpha);
    }

    /**
     * 只设置颜色，alpha 为 1
     */
    public void setColor(float red, float green, float blue) {
        // Changes only the colour; the matrix keeps whatever value was last uploaded to this
        // program, so a setUniforms call must come first.
        GLES20.glUniform4f(colorLocation, red, green, blue, 1);
    }
}
