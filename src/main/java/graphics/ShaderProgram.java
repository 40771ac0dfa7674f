/*
 * Holds the ids of a compiled and linked GL shader program for subclasses that define how it is
 * bound.
 */
package graphics;

import android.opengl.GLES20;

import gl.GlHelper;
import gl.StartRenderer;

public abstract class ShaderProgram {

    public int programId;
    public int vertexShaderId;
    public int fragmentShaderId;
    public boolean linked = false;

    public int getProgramId() {
        return programId;
    }
    
    /**
     * Compiles the vertex shader, then the fragment shader, and links both through GlHelper, which
     * also receives onStart. linked is set to true after the call returns whatever ids came back.
     */
    public void load(String vertexShaderCode, String fragmentShaderCode, StartRenderer[] onStart) {
        vertexShaderId = GlHelper.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        fragmentShaderId = GlHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        programId = GlHelper.linkProgram(vertexShaderId, fragmentShaderId, onStart);
        linked = true;
    }

    public abstract void bind();
}
