/*
 * Adds pinch zoom, double-tap zoom, drag and fling to an ImageView by installing itself as the
 * view's touch listener and setting its image matrix. The drawn matrix is baseMatrix, which fits
 * the drawable centred in the view, followed by suppMatrix, which holds the user's zoom and pan.
 * getScale reads suppMatrix alone, so 1 means fitted. Gestures edit suppMatrix and then call
 * checkAndDisplay, which centres or clamps the image before applying the matrix. update must run
 * after every drawable or size change, and it resets the zoom.
 */
package com.belrerel.store.sdk.photoselector.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放、双击缩放、拖动和惯性滑动；图片以适应居中为基准
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        /**
         * x、y 为点击处在图片上的相对位置（0~1）
         */
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    /**
     * Fit-centre mapping from the drawable to the padded view area; only update changes it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after the base; its X scale is the zoom level.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused output buffer that getDrawMatrix overwrites on each call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    /**
     * The fling in progress, or null; a FlingRunnable that is no longer current stops on its next
     * run.
     */
    private FlingRunnable currentFling;
    private boolean downStoppedFling;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // A step is applied unless it would push further past a limit, so growing
                        // stops at 3 and shrinking at 0.5; at 3.0 a factor of 1.1 is skipped and
                        // 0.9 applies. One step can land past the limit, for example 2.95 times
                        // 1.1.
                        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE / 2 || factor > 1f)) {
                            suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            checkAndDisplay();
                        }
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // 按下停住惯性滑动的这一下不算点击
                downStoppedFling = currentFling != null;
                cancelFling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // While a pinch is running, two-finger movement does not also pan.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // Scroll distances are previous minus current, so negating them moves the image
                // with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                checkAndDisplay();
                // 图片未放大或已拖到边上时让 ViewPager 接手翻页
                RectF r = getDisplayRect();
                // dx < 0 means the finger moves right; with the left edge already showing (left >=
                // 0) the drag counts as at the edge, and the same holds for the right edge when
                // the finger moves left.
                boolean atEdge = r == null || (dx < 0 && r.left >= 0)
                        || (dx > 0 && r.right <= imageView.getWidth());
                // The parent is blocked only while zoomed in and not at an edge.
                disallowParentIntercept(getScale() > MIN_SCALE && !atEdge);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // At fitted size or smaller there is no overflow to fling through, so the fling is
                // ignored.
                if (getScale() > MIN_SCALE) {
                    currentFling = new FlingRunnable();
                    currentFling.fling((int) vx, (int) vy);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (downStoppedFling) {
                    return true;
                }
                RectF r = getDisplayRect();
                if (photoTapListener != null && r != null && r.contains(e.getX(), e.getY())) {
                    // Reports the tap as a fraction of the displayed image; a tap 100 px into a
                    // 400 px wide image gives x = 0.25. Taps outside the image are not reported.
                    photoTapListener.onPhotoTap(imageView, (e.getX() - r.left) / r.width(),
                            (e.getY() - r.top) / r.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2 it zooms to 2 around the tap, otherwise back to 1; from 1.5 it goes to
                // 2, from 2.5 to 1.
                zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the event is not consumed and neither detector sees it.
        if (imageView.getDrawable() == null) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // On each new touch the parent may intercept only at fitted size or smaller, so an
            // unzoomed image lets the parent take the swipe.
            disallowParentIntercept(getScale() > MIN_SCALE);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && getScale() < MIN_SCALE) {
            // 缩得比原始还小时松手回弹
            zoomTo(MIN_SCALE, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        }
        // The scale detector runs first so onScroll sees isInProgress already updated for this
        // event.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Every event is consumed while a drawable is set.
        return true;
    }

    /**
     * 图片或控件尺寸变化后重算基准矩阵，并回到原始大小
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        // Sizes exclude padding; before layout they are 0 or less, and the base matrix stays
        // identity.
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        cancelFling();
        baseMatrix.reset();
        suppMatrix.reset();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // For example, a 2000x1000 image in a 1000x1600 area scales by 0.5 and is shifted down
            // 550 to centre it.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        // Applies the base with the freshly reset supp, so any zoom or pan is dropped.
        imageView.setImageMatrix(getDrawMatrix());
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // suppMatrix only receives equal-factor scales and translations, so its X scale is the
        // zoom level.
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // Ratio of target to current zoom; going from 2 to 1 scales by 0.5 about the focus point.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplay();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // Base first, then supp, so the user's zoom and pan act in view coordinates on the fitted
        // image.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The drawable's own bounds, mapped through the full matrix, give its place on screen; the
        // returned rect is a shared field that the next call overwrites.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * 图片比控件小的方向居中，比控件大的方向不留空边
     */
    private void checkAndDisplay() {
        RectF r = getDisplayRect();
        if (r != null) {
            // The correction goes into suppMatrix, so it carries into later gestures.
            suppMatrix.postTranslate(offset(r.left, r.right, imageView.getWidth()),
                    offset(r.top, r.bottom, imageView.getHeight()));
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    private static float offset(float start, float end, int size) {
        // When the image fits, it is centred; start 100 and end 500 in size 1000 gives
        // (1000-400)/2-100 = 200.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            // Larger than the view but with a gap before it: shift back by start, so start 30
            // gives -30.
            return -start;
        } else if (end < size) {
            // Gap after it: shift forward to close it, so end 950 in size 1000 gives 50.
            return size - end;
        }
        return 0;
    }

    private void cancelFling() {
        if (currentFling != null) {
            // Stops the scroller and clears currentFling, so a pending run does nothing.
            currentFling.scroller.forceFinished(true);
            currentFling = null;
        }
    }

    /**
     * 惯性滑动，由 ScrollerProxy 算出每一帧的位置
     */
    private class FlingRunnable implements Runnable {
        final ScrollerProxy scroller = ScrollerProxy.getScroller(imageView.getContext());
        int currentX, currentY;

        void fling(int velocityX, int velocityY) {
            RectF r = getDisplayRect();
            if (r == null) {
                return;
            }
            // Scroller positions are scroll offsets, meaning how far the image's left or top lies
            // before the view edge; left -300 gives 300.
            int startX = Math.round(-r.left);
            int startY = Math.round(-r.top);
            // The range is the overflow; a 1600 px wide image in a 1000 px view allows 0 to 600,
            // and 0 when the image fits.
            int rangeX = Math.max(0, Math.round(r.width() - imageView.getWidth()));
            int rangeY = Math.max(0, Math.round(r.height() - imageView.getHeight()));
            currentX = startX;
            currentY = startY;
            // Velocities are negated because the scroll offset grows as the image moves left,
            // against the finger's direction.
            scroller.fling(startX, startY, -velocityX, -velocityY, 0, rangeX, 0, rangeY, 0, 0);
            imageView.post(this);
        }

        @Override
        public void run() {
            if (currentFling == this && scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // Moves the image by the change in offset; going from 300 to 320 shifts it 20 px
                // left.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                checkAndDisplay();
                currentX = newX;
                currentY = newY;
                // Reschedules itself each frame until the scroller finishes or a cancel or new
                // fling replaces it.
                imageView.postOnAnimation(this);
            } else if (currentFling == this) {
                // On a natural finish it clears itself, so the next touch-down is not treated as
                // stopping a fling.
                currentFling = null;
            }
        }
    }
}
