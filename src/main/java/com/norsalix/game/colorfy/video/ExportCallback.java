/*
 * Receives, on the main thread, whether a bitmap or video export succeeded.
 */
package com.norsalix.game.colorfy.video;

public interface ExportCallback {
    void onResult(MediaStorage.MediaType type, boolean success);
}
