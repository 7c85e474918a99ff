/*
 * Contract for a drawing pass that renders one texture, with its own GL program, onto geometry
 * described by vertex and texture-coordinate buffers.
 */
package com.belrerel.store.sdk.live.mediastreaming.filter;

import java.nio.FloatBuffer;

/**
 * 纹理滤镜：用自己的 GL 程序把纹理画到顶点描述的矩形上
 */
public interface IFilter {

    /**
     * The arguments line up with Drawable2d's getters: its vertex array, 4 vertices, 2 coordinates
     * per vertex and 8-byte strides.
     */
    void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                int coordsPerVertex, int vertexStride, FloatBuffer texCoordBuffer, int textureId,
                int texStride);

    /**
     * 释放 GL 程序
     */
    void releaseProgram();
}
