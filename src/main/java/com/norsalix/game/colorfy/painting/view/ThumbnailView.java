/*
 * Inflates a layout holding a scaled thumbnail image and a progress bar, and exposes the image so
 * callers can fill it. Whether the bar shows is read once from an A/B test switch at construction.
 * When the switch is off, the bar is hidden and setProgress ignores updates.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;

public class ThumbnailView extends FrameLayout{

    private ScaledImageView thumbnail;
    private ThumbnailProgressBar progressBar;
    private boolean showProgress = true;

    public ThumbnailView(Context context) {
        super(context);
        init(context);
    }

    public ScaledImageView getThumbnailView() {
        return thumbnail;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.thumbnail_view, this);
        thumbnail = findViewById(R.id.iv_thumbnail);
        progressBar = findViewById(R.id.progress_bar);
        // Read only here, so a later change to the switch doesn't affect views that already exist.
        showProgress = AbTestConfig.isPaintingProgressBarOn();

        if (!showProgress) {
            progressBar.setVisibility(GONE);
        }
    }


    public void setProgress(float progress) {
        if (!showProgress) {
            return;
        }
        progressBar.setProgressFraction(progress);
    }
}
