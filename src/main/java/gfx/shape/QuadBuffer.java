/*
 * Holds a six-vertex fan (center, four corners, then the first corner again) with interleaved
 * position and texture coordinates in a native-order direct buffer. setBounds rewrites only the
 * positions: it writes them into the static QUAD_DATA array, shared by every instance, then copies
 * the whole array into this buffer. A QuadBuffer built later therefore starts from the last bounds
 * set. bindAttributes and draw skip while updating is raised.
 */
package gfx.shape;

import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TRIANGLE_FAN;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glVertexAttribPointer;

import app.render.GameListener;
import app.render2.BackgroundRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class QuadBuffer implements GameListener {
    /**
     * Texture v runs opposite to position y, so the corner at (-1, -1) samples (0, 1).
     */
    public static final float[] QUAD_DATA = {
        0.f, 0.f, 0.5f, 0.5f,
        -1.f, -1.f, 0.f, 1.f,
        1.f, -1.f, 1.f, 1.f,
        1.f, 1.f, 1.f, 0.f,
        -1.f, 1.f, 0.f, 0.f,
        -1.f, -1.f, 0.f, 1.f
    };
    public AtomicBoolean updating = new AtomicBoolean(false);
    public final FloatBuffer buffer;

    public QuadBuffer() {
        buffer = ByteBuffer.allocateDirect(QUAD_DATA.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(QUAD_DATA)
        ;
    }

    public void bindAttributes(BackgroundRenderer program) {
        if(updating.get()) return;
        buffer.position(0);
        glVertexAttribPointer(program.getPositionLocation(), 2, GL_FLOAT, false,
                4 * 4, buffer
        );
        glEnableVertexAttribArray(program.getPositionLocation());
        buffer.position(2);
        glVertexAttribPointer(program.getTexCoordLocation(), 2, GL_FLOAT, false,
                4 * 4, buffer
        );
        glEnableVertexAttribArray(program.getTexCoordLocation());
        buffer.position(0);
    }

    public void draw() {
        if(updating.get()) return;
        glDrawArrays(GL_TRIANGLE_FAN, 0, 6);
    }

    public void setBounds(float left, float top, float right, float bottom) {
        updating.set(true);
        buffer.position(0);
        // The center vertex is the rectangle's midpoint; left 0, top 0, right 4, bottom 2 gives
        // (2, 1).
        float offsetX = (right - left) / 2.f;
        QUAD_DATA[0] = left + offsetX;
        QUAD_DATA[1] = top + (bottom - top) / 2.f;

        QUAD_DATA[4] = left;
        QUAD_DATA[5] = top;

        QUAD_DATA[8] = right;
        QUAD_DATA[9] = top;

        QUAD_DATA[12] = right;
        QUAD_DATA[13] = bottom;

        QUAD_DATA[16] = left;
        QUAD_DATA[17] = bottom;

        QUAD_DATA[20] = left;
        QUAD_DATA[21] = top;

        buffer.put(QUAD_DATA);
        updating.set(false);
    }
}
