/*
 * Shows one recommended picture thumbnail with a heart marker. A tap notifies an optional listener
 * and logs a picture click tagged as a complete-recommend source. Every constructor inflates the
 * layout and caches the child views. bind must then be called to load the image, set the heart and
 * wire the click.
 */
package com.norsalix.game.colorfy.activities.level;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.image.ImageLoader;

public class CompleteRecommendItemView extends FrameLayout {
    private ScaledImageView imageView;
    private View heartView;
    /**
     * Built once per view and reused for every logged click, so each click from this view reports
     * the same source type with an empty value.
     */
    private PageLauncher.DrawSourceExtra tag;

    public CompleteRecommendItemView(Context context) {
        super(context);
        initView();
    }

    public CompleteRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CompleteRecommendItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_level_notice_recommend, this);

        heartView = findViewById(R.id.iv_ic_heart);
        imageView = findViewById(R.id.iv);

        tag = new PageLauncher.DrawSourceExtra(PageLauncher.DrawSourceExtra.SourceType.COMPLETE_RECOMMEND, "");
    }

    public void bind(final PictureLevel picture, final OnItemClickListener listener) {
        ImageLoader.load(picture, getContext(), imageView, null);
        // The heart shows only for pictures that are not obtained.
        if (picture.isObtained()) {
            heartView.setVisibility(View.GONE);
        } else {
            heartView.setVisibility(View.VISIBLE);
        }
        // Each bind replaces the previous click listener, so a reused view reports the picture
        // from its latest bind. The listener may be null; the click is logged either way, after
        // the callback.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(picture);
                }
                onRecommendClick(picture);
            }
        });
    }

    private void onRecommendClick(PictureLevel picture) {
        EventLogger.logPictureClick(picture, tag, true);
    }

    public interface OnItemClickListener {
        void onItemClick(PictureLevel picture);
    }
}
