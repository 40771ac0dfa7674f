/*
 * Wraps the textured shader pair as a GL program and caches its matrix, texture-unit, position and
 * texture-coordinate locations at construction. Callers read the attribute locations to bind
 * vertex data, call use() from the base class, then call setUniforms before drawing.
 */
package app.render2;

import android.content.Context;
import android.opengl.GLES20;

import com.zalteno.R;

public class BackgroundRenderer extends ShaderProgram {

    public final int matrixLocation;
    public final int textureUnitLocation;
    public final int positionLocation;
    public final int texCoordLocation;

    public BackgroundRenderer(Context context) {
        super(context, R.raw.texture_vertex_shader, R.raw.texture_fragment_shader);

        // Locations are looked up once here; GL returns -1 for a name the linked program lacks,
        // and later uniform calls on -1 are ignored.
        matrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix");
        textureUnitLocation = GLES20.glGetUniformLocation(programId, "u_TextureUnit");

        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
    }

    public int getPositionLocation() {
        return positionLocation;
    }

    public int getTexCoordLocation() {
        return texCoordLocation;
    }

    //将矩阵，纹理id，纹理单元传入着色器
    public void setUniforms(float[] matrix, int textureId, int unit) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        //将该纹理单元设置为活动纹理单元
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        //将纹理绑定到单元
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        //告诉统一变量样本2D要读取的单元
        GLES20.glUniform1i(textureUnitLocation, unit);
    }

}
