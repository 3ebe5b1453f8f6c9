/*
 * Shows the my art grid. The list is loaded when the view is created and again on each my art
 * notification: the repository reads it on its thread, then a main-looper post hands it to the
 * adapter. The observer and the viewDestroyed flag follow the view's lifetime, so a result that
 * arrives after onDestroyView is dropped. The pager's visibility hint is kept in userVisible, so
 * the page tracker is set both on a page change and on resume.
 */
package com.norsalix.game.colorfy.activities.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationListener;
import com.ihs.commons.utils.NotificationData;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.items.PictureItemView;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.ArtNotifications;
import com.norsalix.game.colorfy.data.PictureLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The my art page: a grid of the pictures the user has started, newest first. It reloads whenever
 * a picture joins my art.
 */
public class MyArtFragment extends Fragment {
    /**
     * Cells per row in the grid.
     */
    private final int spanCount = 2;

    /**
     * Created with the fragment, so it outlives a rebuilt view, and the new RecyclerView shows the
     * last list until the reload lands.
     */
    private MyArtAdapter adapter = new MyArtAdapter();
    private boolean userVisible = false;
    /**
     * Checked on the main thread before a loaded list is applied.
     */
    private boolean viewDestroyed = false;

    private NotificationListener myArtUpdateListener = new NotificationListener() {
        @Override
        public void onReceive(String s, NotificationData notificationData) {
            // Each notification reloads the whole list, not only the new picture.
            loadPictures();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_art, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.my_art_recycle_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        recyclerView.setAdapter(adapter);

        // The pager can rebuild the view of a fragment it keeps, so the flag is cleared for the
        // new view.
        viewDestroyed = false;
        // Paired with the removal in onDestroyView, so each created view adds the observer once.
        NotificationCenter.addObserver(ArtNotifications.myArtUpdateNotification, myArtUpdateListener);
        loadPictures();
        return root;
    }

    /**
     * The list is read on the repository's thread and shown on the main looper.
     */
    private void loadPictures() {
        PictureManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<PictureLevel> pictures = PictureManager.getInstance().getMyArt();
                // The adapter may only be touched on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!viewDestroyed) {
                            adapter.setPictures(pictures);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the view exists; the field lets onResume know the page is
        // showing.
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            PageTracker.setCurrentPage(PageTracker.PageType.MY_ART);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a picture while this page shows makes it the current page again.
        if (userVisible) {
            PageTracker.setCurrentPage(PageTracker.PageType.MY_ART);
        }
    }

    @Override
    public void onDestroyView() {
        // Set before the observer is removed, so a load that is already queued finds it and does
        // nothing.
        viewDestroyed = true;
        NotificationCenter.removeObserver(ArtNotifications.myArtUpdateNotification, myArtUpdateListener);
        super.onDestroyView();
    }

    private static class MyArtAdapter extends RecyclerView.Adapter<MyArtAdapter.ViewHolder> {
        private final PageLauncher.DrawSourceExtra drawSource =
                new PageLauncher.DrawSourceExtra(PageLauncher.DrawSourceExtra.SourceType.MY_ART_SOURCE, null);
        private List<PictureLevel> pictures = new ArrayList<>();

        void setPictures(List<PictureLevel> pictures) {
            // Keeps the given list itself and redraws every cell.
            this.pictures = pictures;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pictureitem, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Every cell gets the same my art draw source.
            holder.pictureItem.bind(pictures.get(position), drawSource);
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            // One item view per cell; bind() moves its status listener to the new picture.
            final PictureItemView pictureItem;

            ViewHolder(View itemView) {
                super(itemView);
                pictureItem = new PictureItemView(itemView.getContext(), itemView);
            }
        }
    }
}
