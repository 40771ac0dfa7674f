/*
 * Wraps a fixed six-vertex interleaved fan in a VertexArray built once, with corners at ±1.5 and
 * texture coordinates from 0 to 2.
 */
package gfx.shape;

import app.render.GameListener;
import data.VertexArray;

public class StripBuffer  implements GameListener {
    public static final float[] STRIP_DATA = {
            0.f, 0.f, 1.f, 1.f,
            -1.5f, -1.5f, 0.f, 2.f,
            1.5f, -1.5f, 2.f, 2.f,
            1.5f, 1.5f, 2.f, 0.f,
            -1.5f, 1.5f, 0.f, 0.f,
            -1.5f, -1.5f, 0.f, 2.f
    };
    public final VertexArray quad;

    public StripBuffer() {
        quad = new VertexArray(STRIP_DATA);
    }
}
