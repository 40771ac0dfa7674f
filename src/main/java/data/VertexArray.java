package data;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex data in a direct native-order buffer that GL reads by address.
 */
public class VertexArray {
    public final FloatBuffer floatBuffer;

    public VertexArray(float[] vertexData) {
        // 4 bytes per float; direct and in native order because GL reads the memory itself.
        floatBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData);
    }

    /**
     * dataOffset counts floats from the start of the buffer; stride is in bytes, 0 for tightly
     * packed data.
     */
    public void setVertexAttribPointer(int dataOffset, int attributeLocation, int componentCount, int stride) {
        // GL starts reading at the buffer's position: with x,y,z,u,v per vertex, offset 3 and
        // stride 20 point at u,v.
        floatBuffer.position(dataOffset);
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT, false, stride, floatBuffer);
        GLES20.glEnableVertexAttribArray(attributeLocation);
        // Reset so the next caller's offset counts from the start again.
        floatBuffer.position(0);
    }
}
