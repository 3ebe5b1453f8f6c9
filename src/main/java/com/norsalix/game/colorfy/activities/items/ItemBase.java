/*
 * Holds one list item's view bound to a PictureLevel and redraws it whenever that picture reports
 * a status change. bind detaches the shared status listener from the previous picture, attaches it
 * to the new one, then calls the subclass's bindContent. Later status changes call bindContent
 * again, but only while the owning activity is not destroyed. The boolean flags are plain fields
 * that bindContent reads and their setters trigger no redraw, so they must be set before bind or
 * before the next status change to show up.
 */
package com.norsalix.game.colorfy.activities.items;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.data.PictureLevel;

public abstract class ItemBase {
    private final String tag = "ItemBaseSubclass";
    protected PictureLevel picture;
    protected PageLauncher.DrawSourceExtra drawSource;
    protected Context context;
    protected View itemView;

    protected boolean levelDot = false;
    protected boolean dailyDot = false;
    protected boolean timeVisible = false;
    protected boolean newDot = false;
    protected boolean completeFlag = false;

    /**
     * One listener instance is reused across binds, so the same object can be removed from the old
     * picture and added to the new one.
     */
    private PictureLevel.StatusListener pictureListener = new PictureLevel.StatusListener() {
        @Override
        public void onStatusChanged(PictureLevel.PictureStatus newStatus) {
            if (isContextAlive()) {
                bindContent();
            }
        }
    };

    public ItemBase(Context context, View itemView) {
        this.context = context;
        this.itemView = itemView;
    }

    /**
     * picture must be non-null, since the listener is added to it directly without a check.
     */
    public void bind(PictureLevel picture, PageLauncher.DrawSourceExtra drawSource) {
        // Detaching first keeps a reused item from redrawing for a picture it no longer shows.
        if (this.picture != null) {
            this.picture.removeStatusListener(pictureListener, context);
        }

        this.drawSource = drawSource;
        this.picture = picture;
        this.picture.addStatusListener(pictureListener, context);

        bindContent();
    }

    protected abstract void bindContent();

    // Only a destroyed activity counts as dead; the listener is then detached
    protected boolean isContextAlive() {
        boolean isAlive = true;
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            isAlive = false;
        }

        if (!isAlive && picture != null) {
            picture.removeStatusListener(pictureListener, context);
        }

        return isAlive;
    }

    public void setLevelDot(boolean levelDot) {
        this.levelDot = levelDot;
    }

    public void setDailyDot(boolean dailyDot) {
        this.dailyDot = dailyDot;
    }

    public void setTimeVisible(boolean timeVisible) {
        this.timeVisible = timeVisible;
    }

    public void setNewDot(boolean newDot) {
        this.newDot = newDot;
    }

    public void setCompleteFlag(boolean completed) {
        this.completeFlag = completed;
    }
}
