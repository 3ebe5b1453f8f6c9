// Stand-in for the outside renderer's screen settings, filled by GLRenderView.
package com.gl.screen;

/**
 * Size and projection of the render view, shared with the sprites.
 */
public class ScreenConfig {
    /** View pixels per render unit. */
    public static float unitSize = 1f;
    /** Size of one cell in render units. */
    public static float baseSize = 1f;
    /** Orthographic projection of the view, y up. */
    public static float[] projectionMatrix = new float[16];
    public static int viewWidth;
    public static int viewHeight;
    /** Set when a frame was drawn; callers reset it to check that drawing goes on. */
    public static boolean frameRendered;
}
