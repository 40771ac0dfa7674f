/*
 * Builds a filled circle as a triangle fan with interleaved position and texture coordinates,
 * stored once in a native-order direct buffer. bindAttributes points both attributes into that one
 * buffer with a 16-byte stride, and draw issues the fan, so binding must come first.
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

public class CircleMesh implements GameListener {
    public FloatBuffer vertices;
    public int vertexCount;

    public CircleMesh(float xCenter, float yCenter, float radius, int divs, float scale) {
        // The fan has a center plus divs+1 rim points; the last rim point, at angle 2π, repeats
        // the first to close the fan. divs = 4 gives 6 vertices and 24 floats.
        vertexCount = divs + 1 + 1;
        float[] verticesData = new float[vertexCount * 2 * 2];
        verticesData[0] = xCenter;
        verticesData[1] = yCenter;
        verticesData[2] = 0.5f;
        verticesData[3] = 0.5f;
        int vertexIndex = 4;
        for(int i = 0; i <= divs; i++) {
            float angle = (i / (float) divs) * ((float) Math.PI * 2f);
            float x = (float) Math.cos(angle);
            float y = (float) Math.sin(angle);
            verticesData[vertexIndex++] = xCenter + radius * x;
            verticesData[vertexIndex++] = yCenter + radius * y;
            // The texture coordinates place the unit circle around (0.5, 0.5): scale 1 reaches the
            // texture's edges, and larger values sample past them.
            verticesData[vertexIndex++] = 0.5f + x * 0.5f * scale;
            verticesData[vertexIndex++] = 0.5f + y * 0.5f * scale;
        }
        vertices = ByteBuffer.allocateDirect(verticesData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(verticesData);
    }

    public void bindAttributes(BackgroundRenderer program) {
        vertices.position(0);
        glVertexAttribPointer(program.getPositionLocation(), 2, GL_FLOAT, false,
                2 * 2 * 4, vertices
        );
        glEnableVertexAttribArray(program.getPositionLocation());
        // Offsetting by two floats starts the texture attribute at the first vertex's texture
        // pair; the position is rewound afterwards because the pointer reads from the current
        // position.
        vertices.position(2);
        glVertexAttribPointer(program.getTexCoordLocation(), 2, GL_FLOAT, false,
                2 * 2 * 4, vertices
        );
        glEnableVertexAttribArray(program.getTexCoordLocation());
        vertices.position(0);
    }

    public void draw() {
        glDrawArrays(GL_TRIANGLE_FAN, 0, vertexCount);
    }

}
