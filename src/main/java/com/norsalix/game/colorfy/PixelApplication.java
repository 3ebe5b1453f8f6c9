package com.norsalix.game.colorfy;

import com.ihs.app.framework.AppContext;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.data.level.config.PictureCsvImporter;
import com.norsalix.game.colorfy.framework.sync.FolderSyncManager;
import com.norsalix.game.colorfy.recommend.RecommendSetUpdater;
import com.norsalix.game.colorfy.upgrade.LevelConfigDbUpgrade;

import java.util.List;

/**
 * The application. On create it starts the picture start-up on a worker thread: the bundled
 * resource folder is synced into the files directory, the picture CSV and recommend sets are
 * brought into the database, the level config is moved into the database once, and the picture
 * repository is loaded on the db thread, which posts "picture_init_finished" when ready.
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
        PictureCsvImporter.importIfChanged(changed);
        RecommendSetUpdater.refreshRecommendSets(changed);
        // Not on the db thread: its transaction is held here while its inserts run there.
        new LevelConfigDbUpgrade().run();
        PictureManager.getInstance().refresh();
    }
}
