/*
 * Fills a float array with a circle fan around a ScaledSprite's position, using its scale as the
 * radius, and records a Drawer that issues glDrawArrays for that vertex range. build sizes the
 * array, fills it and hands both arrays to a Mesh by reference, not by copy. The drawer issues
 * only the draw call, so the caller must have bound these vertices as positions.
 */
package gfx.shape;

import static android.opengl.GLES20.GL_TRIANGLE_FAN;
import static android.opengl.GLES20.glDrawArrays;

import ads.ScaledSprite;

public class FanBuilder {

    public interface Drawer {
        void draw();
    }
    public static class Mesh {
        public final float[] vertices;
        public final Drawer[] drawers;

        public Mesh(float[] vertices, Drawer[] drawers) {
            this.vertices = vertices;
            this.drawers = drawers;
        }
    }

    public final float[] vertices;
    public final Drawer[] drawers;
    public int count;

    public FanBuilder(int vertexCount) {
        this.drawers = new Drawer[1];
        this.count = 0;
        this.vertices = new float[2 * vertexCount];
    }

    public static int vertexCount(int divs) {
        return divs + 1 + 1;
    }

    public static Mesh build(ScaledSprite s, int divs) {
        FanBuilder builder = new FanBuilder(vertexCount(divs));
        builder.fill(s, divs);
        return builder.result();
    }

    public final Mesh result() {
        return new Mesh(vertices, drawers);
    }

    public final void fill(ScaledSprite s, int divs) {
        // count is measured in floats; start converts it to the vertex index the drawer captures,
        // and each fill advances count by 2 * vCount. Example: divs = 8 writes 10 vertices, 20
        // floats. drawers has a single slot that each fill replaces.
        final int start = count / 2;
        final int vCount = vertexCount(divs);
        vertices[count++] = s.sprite.x;
        vertices[count++] = s.sprite.y;

        for(int i = 0; i <= divs; i++) {
            float angle = (i / (float) divs) * ((float) Math.PI * 2f);
            vertices[count++] = s.sprite.x + s.scale * (float) Math.cos(angle);
            vertices[count++] = s.sprite.y + s.scale * (float) Math.sin(angle);
        }

        drawers[0] = new Drawer() {
            @Override
            public void draw() {
                glDrawArrays(GL_TRIANGLE_FAN, start, vCount);
            }
        };
    }
}
