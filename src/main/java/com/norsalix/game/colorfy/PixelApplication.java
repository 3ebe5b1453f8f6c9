package com.norsalix.game.colorfy;

import android.text.TextUtils;

import com.ihs.app.framework.AppContext;
import com.ihs.commons.config.AppConfig;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.data.level.config.PictureCsvImporter;
import com.norsalix.game.colorfy.framework.sync.FolderSyncManager;
import com.norsalix.game.colorfy.recommend.RecommendSetUpdater;
import com.norsalix.game.colorfy.upgrade.LevelConfigDbUpgrade;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. On create it starts the picture start-up on a worker thread: the bundled
 * resource folder, then the resource server if the config names one, is synced into the files
 * directory, the picture CSV and recommend sets are brought into the database, the level config is
 * moved into the database once, and the picture repository is loaded on the db thread, which posts
 * "picture_init_finished" when ready.
 */
public class PixelApplication extends AppContext {
    private static final String ASSET_RESOURCE_PATH = "file:///android_asset/resource/";

    @Override
    public void onCreate() {
        super.onCreate();
        AppState.launchTime = System.currentTimeMillis();
        App.trackMainActivity(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                initPictures();
            }
        }, "picture_init").start();
    }

    private void initPictures() {
        // The asset route copies at once and returns the changed paths; it calls no listener.
        List<String> changed = new FolderSyncManager().sync(ASSET_RESOURCE_PATH, PicturePaths.getResourceDir(), null);
        // With a resource server set, what the last start downloaded is moved into place now and
        // what changed since is downloaded in the background for the next start.
        String resourceUrl = AppConfig.getString("", "Application", "ResourceSync", "BaseUrl");
        if (!TextUtils.isEmpty(resourceUrl)) {
            List<String> downloaded = new FolderSyncManager().sync(resourceUrl, PicturePaths.getResourceDir(), null);
            if (downloaded != null) {
                List<String> all = new ArrayList<>(downloaded);
                if (changed != null) {
                    all.addAll(changed);
                }
                changed = all;
            }
        }
        PictureCsvImporter.importIfChanged(changed);
        RecommendSetUpdater.refreshRecommendSets(changed);
        // Not on the db thread: its transaction is held here while its inserts run there.
        new LevelConfigDbUpgrade().run();
        PictureManager.getInstance().refresh();
    }
}
