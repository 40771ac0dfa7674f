/*
 * Holds a rectangle as a triangle fan of positions in a native-order direct buffer of 20 floats.
 * setRect writes the corners in place while the updating flag is raised, and bindAttributes and
 * draw skip during that time. draw takes its vertex count from the buffer's limit, which setRect
 * leaves unchanged.
 */
package gfx.shape;

import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TRIANGLE_FAN;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glVertexAttribPointer;

import app.render.GameListener;
import com.zalteno.util.RectD;
import app.render2.ColorProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class RectBuffer implements GameListener {
    public FloatBuffer buffer;
    public AtomicBoolean updating = new AtomicBoolean(false);

    public RectBuffer() {
        buffer = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void bindAttributes(ColorProgram program) {
        if(buffer != null && buffer.limit() > 0 && !updating.get()) {
            buffer.position(0);
            glVertexAttribPointer(program.getPositionLocation(), 2, GL_FLOAT, false, 0, buffer);
            glEnableVertexAttribArray(program.getPositionLocation());
            buffer.position(0);
        }
    }

    public void draw() {
        if(buffer != null && buffer.limit() > 0 && !updating.get()) {
            glDrawArrays(GL_TRIANGLE_FAN, 0, buffer.limit() / 2);
        }
    }

    public void setRect(RectD rect) {
        updating.set(true);
        // Five vertices, ten floats, are written: top-left, top-right, bottom-right, bottom-left,
        // then top-left again to close the fan.
        buffer.position(0);
        buffer.put((float) rect.left); //-1, -1
        buffer.put((float) rect.top);

        buffer.put((float) rect.right); //+1, -1
        buffer.put((float) rect.top);

        buffer.put((float) rect.right); //+1, +1
        buffer.put((float) rect.bottom);

        buffer.put((float) rect.left); //-1, +1
        buffer.put((float) rect.bottom);

        buffer.put((float) rect.left); //-1, -1
        buffer.put((float) rect.top);
        updating.set(false);
    }
}
