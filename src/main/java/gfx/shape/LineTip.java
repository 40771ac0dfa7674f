/*
 * Draws a round cap at the end of a polyline: a half-disc fan centered on the last point and
 * facing along the last segment. updateTip rebuilds 18 vertices in tipVertices and copies them
 * into a native-order direct buffer, setting its limit; a limit of 0 means nothing is drawn.
 * updateTip is synchronized on the instance, while bindAttributes and draw only check the updating
 * flag raised during the copy.
 */
package gfx.shape;

import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TRIANGLE_FAN;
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

public class LineTip implements GameListener {
    public final float lineWidth;
    public FloatBuffer vertexBuffer;
    public AtomicBoolean updating = new AtomicBoolean(false);
    public float[] tipVertices = new float[36];

    public LineTip(float lineWidth) {
        this.lineWidth = lineWidth;
        vertexBuffer = ByteBuffer.allocateDirect(tipVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.limit(0);
    }

    public void bindAttributes(HudRenderer program) {
        if(vertexBuffer != null && vertexBuffer.limit() > 0 && !updating.get()) {
            vertexBuffer.position(0);
            glVertexAttribPointer(program.getPositionLocation(), 2, GL_FLOAT, false, 0, vertexBuffer);
            glEnableVertexAttribArray(program.getPositionLocation());
            vertexBuffer.position(0);
        }
    }

    public void clear() {
        vertexBuffer.limit(0);
    }

    public void draw() {
        if(vertexBuffer != null && vertexBuffer.limit() > 0 && !updating.get()) {
            glDrawArrays(GL_TRIANGLE_FAN, 0, 9 * 2);
        }
    }

    public synchronized void updateTip(final ArrayList<double[]> points) {
        if(points.size() < 2){
            vertexBuffer.limit(0);
            return;
        }
        double[] p1 = points.get(points.size() - 2);
        double[] p2 = points.get(points.size() - 1);
        // Null ends, or exactly two equal points, give no direction, so the cap is cleared.
        if(p1 == null || p2 == null
                || points.size() == 2 && p1[0] == p2[0] && p1[1] == p2[1]) {
            vertexBuffer.limit(0);
            return;
        }

        int vertexIndex = 0;
        tipVertices[vertexIndex++] = (float) p2[0];
        tipVertices[vertexIndex++] = (float) p2[1];
        double dx = p2[0] - p1[0];
        double dy = p2[1] - p1[1];
        // baseAngle is the segment direction turned a quarter turn clockwise, and the fan sweeps
        // half a turn counter-clockwise from it. Example: (0, 0) to (10, 0) with lineWidth 2 gives
        // rim points from (10, -2) through (12, 0) to (10, 2).
        double baseAngle = dx == 0 ? (dy < 0 ? -Math.PI : 0) : -Math.PI / 2 + Math.atan(dy / dx);
        if(dx < 0) {
            baseAngle += Math.PI;
        }
        // j runs from 0 to 16 in steps of 1/32 turn, giving 17 rim points; with the center that
        // makes 18 vertices in 36 floats, the 9 * 2 that draw uses.
        for(int j = 0; j <= 16; j++) {
            double angle = (float) (((double) j / 32) * (2 * Math.PI) + baseAngle);
            double perpY = lineWidth * Math.cos(angle);
            tipVertices[vertexIndex++] = (float) (p2[0] + perpY);
            double perpX = lineWidth * Math.sin(angle);
            tipVertices[vertexIndex++] = (float) (p2[1] + perpX);
        }
        updating.set(true);
        vertexBuffer.limit(tipVertices.length);
        vertexBuffer.position(0);
        vertexBuffer.put(tipVertices);
        updating.set(false);
    }
}
