/*
 * Wraps a fixed six-vertex fan in a VertexArray built once: the origin plus the corners of a
 * square from -3 to 3, with the first corner repeated. draw issues this fan using the positions
 * that bindAttributes sets up, and the four bounds are only stored.
 */
package gfx.shape;

import static android.opengl.GLES20.GL_TRIANGLE_FAN;
import static android.opengl.GLES20.glDrawArrays;

import app.render.GameListener;
import data.VertexArray;
import app.render2.ColorProgram;

public class QuadMesh implements GameListener {
    public static final float[] QUAD_VERTICES = {
            0f, 0f,
            -3f, -3f,
            3f, -3f,
            3f, 3f,
            -3f, 3f,
            -3f, -3f,
    };
    public final VertexArray quad;
    public float left;
    public float top;
    public float right;
    public float bottom;

    public QuadMesh(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        quad = new VertexArray(QUAD_VERTICES);
    }

    public void bindAttributes(ColorProgram program) {
        quad.setVertexAttribPointer(0, program.getPositionLocation(), 2, 0);
    }

    public void draw() {
        glDrawArrays(GL_TRIANGLE_FAN, 0, 6);
    }

}
