/*
 * Supplies the fixed full-viewport quad as direct float buffers, plus the counts and byte strides
 * a GL draw call needs. Its texture coordinates map each corner of the texture to the matching
 * corner of the quad.
 */
package com.belrerel.store.sdk.live.mediastreaming.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 铺满视口的矩形：顶点坐标和纹理坐标（GL_TRIANGLE_STRIP 顺序）
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;
    private static final int TEX_COORDS_PER_VERTEX = 2;

    // 左下、右下、左上、右上
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Uses the same corner order as the positions, so texture (0,0) lands at the bottom-left of
     * the viewport.
     */
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private final FloatBuffer mVertexArray = createFloatBuffer(FULL_RECTANGLE_COORDS);
    private final FloatBuffer mTexCoordArray = createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public int getVertexCount() {
        // 8 floats at 2 per vertex gives 4 vertices.
        return FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX;
    }

    public int getVertexStride() {
        // Bytes between consecutive vertices: 2 floats at 4 bytes each gives 8.
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return TEX_COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    private static FloatBuffer createFloatBuffer(float[] coords) {
        // GL reads vertex data from native memory, so the buffer is direct and uses the device's
        // byte order.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        // The buffer is rewound after put, otherwise readers would start at the end of the data.
        fb.position(0);
        return fb;
    }
}
