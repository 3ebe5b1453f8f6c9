// Stand-in for the outside renderer's GL view: a plain View that drives the same callbacks.
package com.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.gl.screen.ScreenConfig;

/**
 * A View in place of a GL surface: a size change calls onSurfaceChanged, every draw calls
 * onDrawFrame, and requestRender() asks for a new draw. Subclasses draw on the canvas.
 */
public class GLRenderView extends View {

    public GLRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            onSurfaceChanged(w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onSurfaceDestroyed();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onDrawFrame();
        ScreenConfig.frameRendered = true;
    }

    /**
     * Records the view size and its projection; one unit is one view pixel.
     */
    protected void onSurfaceChanged(int width, int height) {
        ScreenConfig.viewWidth = width;
        ScreenConfig.viewHeight = height;
        ScreenConfig.unitSize = 1f;
        Matrix.orthoM(ScreenConfig.projectionMatrix, 0, 0, width, -height, 0, -1, 1);
    }

    protected void onSurfaceDestroyed() {
    }

    protected void onDrawFrame() {
    }

    public void requestRender() {
        postInvalidate();
    }

    public void onResume() {
        postInvalidate();
    }

    public void onPause() {
    }
}
