/*
 * Holds a six-vertex fan with interleaved position and texture coordinates, whose texture
 * coordinates cover only the 0 to 0.25 corner of the texture, centered at 0.125. Each instance
 * copies TEX_DATA into its own native-order direct buffer. setRect changes only the positions in
 * that buffer, and bindAttributes and draw skip while its updating flag is raised.
 */
package gfx.shape;

import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TRIANGLE_FAN;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glVertexAttribPointer;

import app.render.GameListener;
import com.zalteno.util.RectD;
import app.render2.LineProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class TexQuadBuffer implements GameListener {
    public static final float[] TEX_DATA = {
            0f, 0f, .125f, 0.125f,
            -1f, -1f, 0f, 0.25f,
            1f, -1f, 0.25f, 0.25f,
            1f, 1f, 0.25f, 0f,
            -1f, 1f, 0f, 0f,
            -1f, -1f, 0f, 0.25f
    };
    public AtomicBoolean updating = new AtomicBoolean(false);
    public FloatBuffer buffer;

    public TexQuadBuffer() {
        buffer = ByteBuffer.allocateDirect(TEX_DATA.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(TEX_DATA);
    }

    public void bindAttributes(LineProgram program) {
        if(updating.get()) {return;}
        buffer.position(0);
        glVertexAttribPointer(program.getPositionLocation(), 2, GL_FLOAT, false,
                4 * 4, buffer
        );
        glEnableVertexAttribArray(program.getPositionLocation());
        // The texture attribute begins two floats into the first vertex, and the position is
        // rewound afterwards because the pointer reads from the current position.
        buffer.position(2);
        glVertexAttribPointer(program.getTexCoordLocation(), 2, GL_FLOAT, false,
                4 * 4, buffer
        );
        glEnableVertexAttribArray(program.getTexCoordLocation());
        buffer.position(0);
    }

    public void draw() {
        if(updating.get()) {return;}
        glDrawArrays(GL_TRIANGLE_FAN, 0, 6);
    }

    public void setRect(RectD rect) {
        updating.set(true);
        buffer.position(0);
        // The center vertex is the rectangle's midpoint; left 0, right 4, top 0, bottom 2 gives
        // (2, 1).
        double offsetX = (rect.right - rect.left) / 2.0;
        buffer.put((float) (rect.left + offsetX)); //0, 0
        buffer.put((float) (rect.top + (rect.bottom - rect.top) / 2.0));

        // Each vertex spans four floats, so jumping to position 4 * n overwrites only vertex n's
        // coordinates and keeps its texture pair.
        buffer.position(4);
        buffer.put((float) rect.left); //-1, -1
        buffer.put((float) rect.top);

        buffer.position(8);
        buffer.put((float) rect.right); //+1, -1
        buffer.put((float) rect.top);

        buffer.position(12);
        buffer.put((float) rect.right); //+1, +1
        buffer.put((float) rect.bottom);

        buffer.position(16);
        buffer.put((float) rect.left); //-1, +1
        buffer.put((float) rect.bottom);

        buffer.position(20);
        buffer.put((float) rect.left); //-1, -1
        buffer.put((float) rect.top);
        updating.set(false);
    }
}
