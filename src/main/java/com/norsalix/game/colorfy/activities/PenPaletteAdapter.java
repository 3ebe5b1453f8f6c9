/*
 * Backs the pen palette list of a coloring screen. One brush pen is built per section of the art
 * data and registered as a change listener on it, and a wipe pen is placed first when the sandbox
 * single-click flag is on. Bound rows hand their pen to a color view. A tap goes through selectPen
 * to the hosting context, which must implement PaintListener, and may request a rewarded ad; a
 * double tap reports completion to the same host. findNextBrush and indexOfPen read the same pens
 * list the rows display, so positions mean the same thing in all of them.
 */
package com.norsalix.game.colorfy.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.talsaria.ads.AdPresenter;
import com.talsaria.ads.AdPreloader;
import com.ihs.commons.log.Logger;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.art.model.ArtPage;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.norsalix.game.colorfy.painting.PropManager;
import com.norsalix.game.colorfy.painting.pen.BrushTool;
import com.norsalix.game.colorfy.painting.pen.ModelKind;
import com.norsalix.game.colorfy.painting.pen.Pen;
import com.norsalix.game.colorfy.painting.pen.PenFactory;
import com.norsalix.game.colorfy.painting.pen.WipePen;
import com.norsalix.game.colorfy.painting.tool.PaintListener;
import com.norsalix.game.colorfy.painting.view.PaintColorView;
import com.norsalix.game.colorfy.stats.GameStats;

import java.util.ArrayList;
import java.util.List;

public class PenPaletteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private PaintListener host;

    private List<Pen> pens = new ArrayList<>();
    private int penWidth;
    private int penHeight;

    /**
     * Set before an ad is requested and cleared in rewardListener, so shouldShowAd refuses a
     * second request while one is pending.
     */
    private boolean adShowing;
    /**
     * Counts successful ad results: zero picks the first placement name, any higher value picks
     * the other one.
     */
    private int rewardCount;
    private AdPresenter.ShowCallback rewardListener = new AdPresenter.ShowCallback() {
        @Override
        public void onResult(boolean success) {
            adShowing = false;
            if (success) {
                rewardCount ++;
            }
        }
    };

    GestureDetector.SimpleOnGestureListener doubleTapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            host.onCompleted();
            GameStats.onPenDoubleTap();
            PropManager.logEventWithParam("tooluse", "tool_use", "double_click_pen");
            return super.onDoubleTap(event);
        }
    };
    /**
     * One detector is shared by every row's touch listener, so a double tap is caught on whichever
     * pen view receives it.
     */
    final GestureDetector gestureDetector = new GestureDetector(context, doubleTapListener);

    PenPaletteAdapter(Context context, ArtProvider pictureData) {
        this.context = context;
        // The same object as context; construction throws ClassCastException if the context does
        // not implement PaintListener.
        host = (PaintListener) context;
        // Pixel sizes are read once here and applied to every row in onCreateViewHolder.
        penWidth = this.context.getResources().getDimensionPixelSize(R.dimen.pen_width);
        penHeight = this.context.getResources().getDimensionPixelSize(R.dimen.pen_height);

        initPens(pictureData);
    }

    public List<Pen> getPens() {
        return pens;
    }

    private void initPens(ArtProvider pictureData) {
        for (int i = 0; i < pictureData.getSections().size(); i++) {
            BrushTool pen = PenFactory.create(BrushTool.class);
            pen.setGrid(pictureData.getSections().get(i));
            // A section that is already filled marks its pen editable, and findNextBrush skips
            // editable brushes.
            if (pictureData.getSections().get(i).isFilled()) {
                pen.setEditable(true);
            }
            pictureData.addChangeListener(pen);
            pens.add(pen);
        }
        if (AbTestConfig.isSandBoxSingleClickOnly()) {
            WipePen pen = PenFactory.create(WipePen.class);
            pen.setGrid(new ArtPage(0, null));
            // Inserted at index 0, so with the flag on each brush sits one position after its
            // section index; the wipe pen gets a page built from 0 and null instead of a real
            // section.
            pens.add(0, pen);
        }
        Logger.debug("pentest", "initBrushPens");
    }

    /**
     * Linear scan that returns the first pen whose current color equals colorId, or -1 when
     * nothing matches or the list is empty.
     */
    public int indexOfPen(int colorId) {
        int index = -1;
        for (int i = 0; i < pens.size(); i++) {
            if (pens.get(i).getCurrentColor() == colorId) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.coloring_palette_item, parent, false);
        view.setLayoutParams(new AbsListView.LayoutParams(penWidth, penHeight));
        Logger.debug("pentest", "onCreateViewHolder i = " + i);
        return new PenPaletteHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Takes the holder's adapter position rather than the passed index and stores it on the
        // holder, so the click listener selects the pen this row currently shows.
        int position = viewHolder.getAdapterPosition();
        Logger.debug("pentest", "onBindViewHolder viewHolder = " + viewHolder);
        PenPaletteHolder holder = (PenPaletteHolder) viewHolder;
        holder.colorView.setPen(pens.get(position));
        holder.position = position;
    }

    /**
     * Searches forward from curBrush, wrapping past the end to 0, for the first Brush-mode pen
     * that is not editable, skipping other modes and editable brushes. With 4 pens, curBrush 1,
     * pen 2 editable and pen 3 not, index 2 is skipped and 3 is returned. If the search comes back
     * around to curBrush, curBrush is returned; a complete picture returns curBrush at once.
     */
    public int findNextBrush(int curBrush, ArtProvider pictureData) {
        if (pictureData.isComplete()) {
            return curBrush;
        }

        int newBrushIndex = curBrush + 1;
        // If the brush is the last one, the new brush should be the first one.
        while (newBrushIndex != curBrush) {
            if (newBrushIndex > pens.size() - 1) {
                newBrushIndex = 0;
                continue;
            }

            Pen pen = pens.get(newBrushIndex);
            if (pen.getMode() != ModelKind.Brush) {
                newBrushIndex++;
                continue;
            }

            if (!pen.isEditable()) {
                break;
            }

            newBrushIndex++;
        }

        return newBrushIndex;
    }

    @Override
    public int getItemCount() {
        return pens.size();
    }

    /**
     * Allows an ad only when none is pending and the stored drawing-entry count is at least 2; the
     * count defaults to 0 when unset.
     */
    private boolean shouldShowAd() {
        if (adShowing) {
            return false;
        }

        final int USER_ENTER_DRAWING_COUNT_THRESHOLD = 2;
        final String USER_ENTER_DRAWING_COUNT_KEY = "user_enter_drawing_count";
        int drawingCount = PrefUtils.getInt(USER_ENTER_DRAWING_COUNT_KEY, 0);
        if (drawingCount < USER_ENTER_DRAWING_COUNT_THRESHOLD) {
            return false;
        }
        return true;
    }

    /**
     * Hands the pen at position to the host; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void selectPen(int position) {
        host.onPainted(pens.get(position));
    }

    class PenPaletteHolder extends RecyclerView.ViewHolder {

        PaintColorView colorView;
        /**
         * Written on every bind and read by the click listener, which is created once in the
         * constructor.
         */
        int position;

        @SuppressLint("ClickableViewAccessibility")
        PenPaletteHolder(View itemView) {
            super(itemView);
            Logger.debug("pentestpenholder", "pen PenPalettesHolder");
            colorView = itemView.findViewById(R.id.color_index);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.debug("pentest", "pen OnClickListener");
                    selectPen(position);
                    EventLogger.logStep6();
                    // Only brush-mode pens count as brush selections and can lead to an ad.
                    if (pens.get(position).getMode() == ModelKind.Brush) {
                        GameStats.onBrushSelected();
                        if (shouldShowAd()) {
                            adShowing = true;
                            // The first ad uses one placement name and later ones use another;
                            // both report back to rewardListener.
                            if (rewardCount == 0) {
                                AdPreloader.showWithFallback((Activity) context, ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager(), "homepage", "change_pen_1", rewardListener);
                            } else {
                                AdPreloader.showWithFallback((Activity) context, ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager(), "homepage", "change_pen_other", rewardListener);
                            }
                        }
                    }
                }
            });
            colorView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // When this returns true, the view skips its own touch handling for that
                    // event, and so its click listener.
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });
        }
    }
}
