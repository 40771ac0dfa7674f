/*
 * Reads vertex and fragment shader source from raw resources and links them into one GL program
 * whose id subclasses use.
 */
package app.render2;

import android.content.Context;
import android.opengl.GLES20;

import ads.ShaderHelper;
import ads.ResourceReader;

public class ShaderProgram {

    public final int programId;

    public ShaderProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId) {
        programId = ShaderHelper.buildProgram(
                ResourceReader.readRawResource(context, vertexShaderResourceId),
                ResourceReader.readRawResource(context, fragmentShaderResourceId));
    }

    /**
     * Makes this program current; the uniform setters in subclasses act on the current program.
     */
    public void use(){
        GLES20.glUseProgram(programId);
    }

}
