/*
 * Builds, once in the constructor, a triangle-fan mesh for the lens where a circle of radius
 * radius around strokeCenter overlaps a circle of radius strokeRadius around (r, r), and stores it
 * in a native-order direct FloatBuffer. The constructor finds the two intersection points and
 * turns them into an angle range on each circle. It then samples divs+1 points along each arc and
 * puts the chord midpoint first as the fan center. bindAttributes must run before draw so the
 * position attribute points at this buffer.
 */
package gfx.shape;

import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TRIANGLE_FAN;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glVertexAttribPointer;

import app.render.GameListener;
import app.render2.ColorProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ArcStroke implements GameListener {
    public float radius;
    public float[] vertexData;
    public FloatBuffer vertexBuffer;
    public float left, top, right, bottom, rotation;

    // Fills the area between an arc of the circle around strokeCenter and an arc of the
    // circle around (r, r), bounded by the points where both circles intersect.
    public ArcStroke(float radius, float r, float strokeRadius,
                     double[] strokeCenter, int divs, float left, float top,
                     float right, float bottom) {
        this.radius = radius;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // Intersect the circle around (r, r) with radius strokeRadius and the circle
        // around strokeCenter with radius radius:
        // p1, p2: the two intersection points
        // (x3, y3): the midpoint between p1 and p2 on the line through both centers
        double x2minusx1 = strokeCenter[0] - r;
        double y2minusy1 = strokeCenter[1] - r;
        final double len = Math.sqrt(y2minusy1 * y2minusy1 + x2minusx1 * x2minusx1);
        // Two circles meet only when the distance between their centers lies between the
        // difference and the sum of the radii; outside that range there are no intersection points
        // and construction fails.
        if(len > strokeRadius + radius || len < Math.abs(strokeRadius - radius)) {
            throw new IllegalStateException();
        }

        // a is the distance from (r, r) to the chord midpoint along the center line; h scales the
        // center-line vector to a perpendicular of half-chord length. Example: r = 0, strokeRadius
        // = 5, strokeCenter = (6, 0), radius = 5 gives len = 6, a = 3, midpoint (3, 0), offset (0,
        // 4), so p1 = (3, 4) and p2 = (3, -4).
        double a = (strokeRadius * strokeRadius - radius * radius + len * len)
                / (2 * len);
        double x3 = r + x2minusx1 * a / len;
        double y3 = r + y2minusy1 * a / len;
        double h = Math.sqrt(strokeRadius * strokeRadius - a * a) / len;
        double rx = (0.0 - y2minusy1) * h;
        double ry = x2minusx1 * h;
        double p1x = x3 + rx;
        double p1y = y3 + ry;
        double p2x = x3 - rx;
        double p2y = y3 - ry;
        double aA = Math.atan2(p1y - strokeCenter[1], p1x - strokeCenter[0]);
        double aB = Math.atan2(p2y - strokeCenter[1], p2x - strokeCenter[0]);
        // When the two angles straddle the atan2 wrap, aB is moved up a full turn so aA..aB sweeps
        // the side facing (r, r). In the example aA ≈ 2.21 and aB ≈ -2.21 becomes 4.07, so the arc
        // passes through (1, 0).
        if(!(aA < 0) && aB < 0) {
            aB += 2 * Math.PI;
        }
        if(!(aA < aB)) {
            double tmp = aA;
            aA = aB;
            aB = tmp;
        }

        double aC = Math.atan2(p1y - r, p1x - r);
        double aD = Math.atan2(p2y - r, p2x - r);
        // Negative angles are shifted into the next turn before ordering, so aD..aC sweeps the arc
        // of the (r, r) circle. In the example aD ≈ -0.93 and aC ≈ 0.93 stay as they are, and the
        // sweep passes through (5, 0).
        if(aD < 0 && aC < 0) {
            aD += 2 * Math.PI;
            aC += 2 * Math.PI;
        } else if(aC < 0) {
            aC += 2 * Math.PI;
        }
        if(!(aD < aC)) {
            double tmp = aD;
            aD = aC;
            aC = tmp;
        }

        // The layout is the center vertex, then divs+1 samples for each arc, at two floats per
        // vertex; divs = 8 gives 19 vertices and 38 floats.
        vertexData = new float[((divs + 1) * 2 + 1) * 2];
        vertexData[0] = (float) x3;
        vertexData[1] = (float) y3;
        int vertexIndex = 2;
        for(int i = 0; i <= divs; i++) {
            vertexData[vertexIndex++] = (float) (strokeCenter[0] + radius
                    * Math.cos((float) (aA + ((double)i / divs) * (aB - aA))));
            vertexData[vertexIndex++] = (float) (strokeCenter[1] + radius
                    * Math.sin((float) (aA + ((double)i / divs) * (aB - aA))));
        }
        // We may need to invert the following vertex order.
        // Check which end of the first arc is closer to the start of the second arc.
        double lastAX = r + strokeRadius * Math.cos((float) aD);
        double lastAY = r + strokeRadius * Math.sin((float) aD);
        boolean firstStartAngle = Math.pow(lastAX - vertexData[2], 2) + Math.pow(lastAY - vertexData[3], 2)
                < Math.pow(lastAX - vertexData[vertexIndex - 2], 2)
                + Math.pow(lastAY - vertexData[vertexIndex - 1], 2);
        // With firstStartAngle set, the second arc is written backwards from the array's end, y
        // before x, so it starts beside where the first arc ended and the fan's rim stays one
        // loop. In the example, the aD point (3, -4) coincides with the first arc's end, so the
        // samples are appended forward.
        if(firstStartAngle) {vertexIndex = vertexData.length - 1;}
        for(int i = 0; i <= divs; i++) {
            float angle = (float) (aD + ((double) i / divs) * (aC - aD));
            if(!firstStartAngle) {
                vertexData[vertexIndex++] = (float) (r + strokeRadius * Math.cos(angle));
                vertexData[vertexIndex++] = (float) (r + strokeRadius * Math.sin(angle));
            } else {
                vertexData[vertexIndex--] = (float) (r + strokeRadius * Math.sin(angle));
                vertexData[vertexIndex--] = (float) (r + strokeRadius * Math.cos(angle));
            }
        }
        // The put leaves position at the end, and bindAttributes rewinds it because the attribute
        // pointer reads from the current position. The limit stays at the full length, and draw
        // halves it to get the vertex count.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData);
    }

    public void bindAttributes(ColorProgram program) {
        if(vertexBuffer != null && vertexBuffer.limit() > 0) {
            vertexBuffer.position(0);
            glVertexAttribPointer(program.getPositionLocation(), 2, GL_FLOAT, false, 0, vertexBuffer);
            glEnableVertexAttribArray(program.getPositionLocation());
            vertexBuffer.position(0);
        }
    }

    public void draw() {
        if(vertexBuffer != null && vertexBuffer.limit() > 0) {
            glDrawArrays(GL_TRIANGLE_FAN, 0, vertexBuffer.limit() / 2);
        }
    }

    public float getRadius() {
        return radius;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
