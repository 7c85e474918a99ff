package com.belrerel.store.sdk.live.mediastreaming.gles;

import android.annotation.SuppressLint;
import android.opengl.Matrix;

import com.belrerel.store.sdk.live.mediastreaming.filter.IFilter;

public class FullFrameRect {
    private final Drawable2d mRectDrawable = new Drawable2d();
    /**
     * Set once in the constructor. Every drawFrame passes it as the vertex matrix, so writing into
     * it changes all later draws.
     */
    public final float[] IDENTITY_MATRIX = new float[16];

    private IFilter mFilter;

    /**
     * Prepares the object.
     *
     * @param drawer The filter to use.  FullFrameRect takes ownership, and will release
     *               its program when it is replaced or released.
     */
    public FullFrameRect(IFilter drawer) {
        mFilter = drawer;
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Releases the current filter's GL program before taking the new one, so the old filter is
     * left without a program. mFilter must be non-null here, so this cannot follow release().
     */
    public void changeProgram(IFilter drawer) {
        mFilter.releaseProgram();
        mFilter = drawer;
    }

    /**
     * Releases resources.
     * <p>
     * Pass false for doEglCleanup to skip releasing the filter's GL program.
     */
    public void release(boolean doEglCleanup) {
        if (mFilter != null) {
            if (doEglCleanup) {
                mFilter.releaseProgram();
            }
            // Dropping the reference ends the object's use: drawFrame and changeProgram need a
            // non-null filter afterwards.
            mFilter = null;
        }
    }

    /**
     * Draws a viewport-filling rect, texturing it with the specified texture object.
     */
    @SuppressLint("WrongCall")
    public void drawFrame(int textureId) {
        // Use the identity matrix for the (x,y,z,w) vertex coordinate matrix.
        // Draw a rect that fills the screen, using the given texture.
        mFilter.onDraw(IDENTITY_MATRIX, mRectDrawable.getVertexArray(), 0,
                mRectDrawable.getVertexCount(), mRectDrawable.getCoordsPerVertex(),
                mRectDrawable.getVertexStride(),
                mRectDrawable.getTexCoordArray(), textureId,
                mRectDrawable.getTexCoordStride());
    }

    public IFilter getFilter() {
        return mFilter;
    }
}
