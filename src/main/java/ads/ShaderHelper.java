package ads;

import android.opengl.GLES20;

import gl.GlHelper;

/**
 * Compiles a vertex and a fragment shader and links them into one program.
 */
public class ShaderHelper {

    /**
     * Returns the program id, or 0 when a shader does not compile or the program does not link.
     */
    public static int buildProgram(String vertexShaderSource, String fragmentShaderSource) {
        // Java evaluates arguments left to right, so the vertex shader loads before the fragment
        // shader, and both ids go to linkProgram.
        return GlHelper.linkProgram(GlHelper.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource),
                GlHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource), null);
    }
}
