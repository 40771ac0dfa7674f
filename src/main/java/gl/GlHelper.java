/*
 * Compiles shaders and links them into a GL program. Each method returns the new GL object id, or
 * 0 when creation, compiling or linking fails; on failure it logs the info log and deletes the
 * failed object. linkProgram lets StartRenderer callbacks act on the program between attaching and
 * linking. Both methods need a current GL context on the calling thread.
 */
package gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Shader compilation and program linking; both return 0 on failure, and the failed object is
 * deleted.
 */
public class GlHelper {

    public static int loadShader(int type, String shaderCode) {
        final int shaderId = GLES20.glCreateShader(type);
        // A zero id means GL could not create the shader, so there is nothing to compile or
        // delete.
        if (shaderId == 0) {
            return 0;
        }
        GLES20.glShaderSource(shaderId, shaderCode);
        GLES20.glCompileShader(shaderId);
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.w("GlHelper", "shader compile failed: " + GLES20.glGetShaderInfoLog(shaderId));
            GLES20.glDeleteShader(shaderId);
            return 0;
        }
        return shaderId;
    }

    public static int linkProgram(int vertexShaderId, int fragmentShaderId, StartRenderer[] onStart) {
        final int programId = GLES20.glCreateProgram();
        if (programId == 0) {
            return 0;
        }
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        // Callbacks run before glLinkProgram, because attribute bindings made with
        // glBindAttribLocation only take effect at link time.
        if (onStart != null) {
            for (StartRenderer renderer : onStart) {
                renderer.beforeLink(programId);
            }
        }
        GLES20.glLinkProgram(programId);
        final int[] status = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.w("GlHelper", "program link failed: " + GLES20.glGetProgramInfoLog(programId));
            // Only the program is deleted on a failed link; the two shaders stay with the caller.
            GLES20.glDeleteProgram(programId);
            return 0;
        }
        return programId;
    }
}
