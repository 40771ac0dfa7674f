/*
 * Turns a polyline into a thick line drawn as a triangle strip, where each point yields two
 * vertices offset by lineWidth to either side along a segment normal. updatePoints writes into a
 * native-order direct buffer whose limit marks the valid floats, and it reuses earlier vertices
 * when the list has not shrunk. updatePoints, clear and bindAttributes lock on the updating
 * object. draw checks only the flag, which is raised during a write.
 */
package gfx.shape;

import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TRIANGLE_STRIP;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glVertexAttribPointer;

import app.render.GameListener;
import app.render2.HudRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LineStrip implements GameListener {
    public final float lineWidth;
    public FloatBuffer vertexBuffer;
    public AtomicBoolean updating = new AtomicBoolean(false);

    public LineStrip(float lineWidth) {
        this.lineWidth = lineWidth;
        // The initial buffer holds 10000 floats, room for 2500 points; the empty limit means
        // nothing is drawn until points arrive.
        vertexBuffer = ByteBuffer.allocateDirect(10000 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.limit(0);
    }

    public void bindAttributes(HudRenderer program) {
        synchronized(updating) {
            if(vertexBuffer != null && vertexBuffer.limit() > 0 && !updating.get()) {
                vertexBuffer.position(0);
                glVertexAttribPointer(program.getPositionLocation(), 2, GL_FLOAT, false, 0, vertexBuffer);
                glEnableVertexAttribArray(program.getPositionLocation());
                vertexBuffer.position(0);
            }
        }
    }

    public void clear() {
        synchronized(updating) {
            vertexBuffer.limit(0);
        }
    }

    public void draw() {
        if(vertexBuffer != null && vertexBuffer.limit() > 0 && !updating.get()) {
            glDrawArrays(GL_TRIANGLE_STRIP, 0, vertexBuffer.limit() / 2);
        }
    }

    public void updatePoints(final ArrayList<double[]> points) {
        // A single point has no direction, so with fewer than two points the buffer is left
        // unchanged.
        if(points.size() < 2){
            return;
        }
        synchronized(updating) {
            updating.set(true);
            int lastPosition = vertexBuffer.limit();
            int lastIndex = 0;

            // The write resumes only when the list has not shrunk. Example: 3 points written
            // before (limit 12) and 5 now (20 needed) give lastIndex 4 and start 1, so points 1
            // onward are recomputed; a shorter list is rewritten from zero.
            if(lastPosition != 0 && lastPosition <= points.size() * 2 * 2) {
                lastIndex = lastPosition - 8; // the last two points are written again
            }
            if(vertexBuffer != null && vertexBuffer.capacity() < points.size() * 2 * 2) {
                // Grows to the needed size plus 5000 points of slack. Old vertices are copied from
                // the buffer's start.
                FloatBuffer newBuffer = ByteBuffer.allocateDirect((points.size() + 5000) * 2 * 2 * 4).
                        order(ByteOrder.nativeOrder()).asFloatBuffer();
                if(lastIndex > 0) {
                    vertexBuffer.position(0);
                    newBuffer.put(vertexBuffer);
                }
                vertexBuffer = newBuffer;
            }
            // The limit is raised before the position is set, because Buffer.position throws for a
            // value past the limit.
            vertexBuffer.limit(points.size() * 2 * 2);
            vertexBuffer.position(lastIndex); // we only change part of the vertices

            double[] last = null;
            double[] p2 = null;
            double vertexX = 0, vertexY = 0;
            double perpX = 0, perpY = 0;
            int start = lastIndex / 4;
            if(lastIndex == 0) {
                p2 = points.get(0);
                last = points.get(1);
                // A null point empties the buffer, so nothing is drawn.
                if(p2 == null || last == null) {
                    vertexBuffer.limit(0);
                    return;
                }
                double dy = last[1] - p2[1];
                double dx = last[0] - p2[0];
                // Direction of the segment turned a quarter turn; a vertical segment (dx == 0)
                // uses angle 0 upwards and pi downwards. The dx < 0 case flips it so the offset
                // keeps the same side.
                double angle = dx == 0 ? (dy < 0 ? Math.PI : 0) : Math.PI / 2 - Math.atan(dy / dx);
                if(dx < 0) {
                    angle += Math.PI;
                }
                // sin(angle) and -cos(angle) form the left-hand normal of the segment. With
                // lineWidth 2 and points (0, 0), (10, 0), the angle is pi/2, giving vertices (0,
                // 2), (0, -2), (10, 2), (10, -2) and a limit of 8. Coinciding points give dx = dy
                // = 0 and an offset of (-lineWidth, 0).
                perpY = Math.sin(angle) * lineWidth;
                perpX = -Math.cos(angle) * lineWidth;
                vertexX = p2[0] + perpX;
                vertexBuffer.put((float) vertexX);
                vertexY = p2[1] + perpY;
                vertexBuffer.put((float) vertexY);
                vertexX = p2[0] - perpX;
                vertexBuffer.put((float) vertexX);
                vertexY = p2[1] - perpY;
                vertexBuffer.put((float) vertexY);
                // The first point is written here, so the loop continues at point 1.
                start++;
            }
            // Each point except the last takes the normal of the segment to the point after it.
            for(int j = start; j < points.size() - 1; j++) {
                p2 = points.get(j);
                last = points.get(j + 1);
                if(p2 == null || last == null) {
                    vertexBuffer.limit(0);
                    return;
                }
                double dy = last[1] - p2[1];
                double dx = last[0] - p2[0];
                double angle = dx == 0 ? (dy < 0 ? Math.PI : 0) : Math.PI / 2 - Math.atan(dy / dx);
                if(dx < 0) {
                    angle += Math.PI;
                }
                perpY = Math.sin(angle) * lineWidth;
                perpX = -Math.cos(angle) * lineWidth;
                vertexX = p2[0] + perpX;
                vertexBuffer.put((float) vertexX);
                vertexY = p2[1] + perpY;
                vertexBuffer.put((float) vertexY);
                vertexX = p2[0] - perpX;
                vertexBuffer.put((float) vertexX);
                vertexY = p2[1] - perpY;
                vertexBuffer.put((float) vertexY);
            }

            // p2 is still null only when resuming with a loop that ran zero times; the normal then
            // comes from the segment ending at point start.
            if(p2 == null) {
                p2 = points.get(start - 1);
                last = points.get(start);
                if(p2 == null || last == null) {
                    vertexBuffer.limit(0);
                    return;
                }
                double dy = last[1] - p2[1];
                double dx = last[0] - p2[0];
                double angle = dx == 0 ? (dy < 0 ? Math.PI : 0) : Math.PI / 2 - Math.atan(dy / dx);
                if(dx < 0) {
                    angle += Math.PI;
                }
                perpY = Math.sin(angle) * lineWidth;
                perpX = -Math.cos(angle) * lineWidth;
            }
            // The last point has no following segment, so it reuses the normal of the segment that
            // ends at it.
            vertexX = last[0] + perpX;
            vertexBuffer.put((float) vertexX);
            vertexY = last[1] + perpY;
            vertexBuffer.put((float) vertexY);
            vertexX = last[0] - perpX;
            vertexBuffer.put((float) vertexX);
            vertexY = last[1] - perpY;
            vertexBuffer.put((float) vertexY);

            updating.set(false);
        }
    }
}
