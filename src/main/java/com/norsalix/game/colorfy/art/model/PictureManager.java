/*
 * Process-wide repository of all `PictureLevel` objects, keyed by image path. `refresh` schedules
 * `initData` on the database thread. `initData` replaces the map with what `PictureDao` loads,
 * adds the default picture if missing, sets `dataLoaded`, starts the dependent managers, then sets
 * `initialized` and posts `"picture_init_finished"`. Until `dataLoaded` is set, lookups fall back
 * to the default picture or an empty list. The class also derives a byte key and an index on first
 * request and caches both under its monitor.
 */
package com.norsalix.game.colorfy.art.model;

import com.norsalix.game.colorfy.crypto.CipherKeys;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.PictureLoadHandler;
import com.norsalix.game.colorfy.banner.BannerConfig;
import com.norsalix.game.colorfy.data.daily.DailyArtManager;
import com.norsalix.game.colorfy.levelup.LevelUpManager;
import com.norsalix.game.colorfy.art.RedDotManager;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.art.source.ArtRepository;
import com.norsalix.game.colorfy.recommend.RecommendProvider;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.progress.GameProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureManager implements ArtRepository {
    /**
     * Volatile so that the double-checked locking in `getInstance` publishes a fully built object.
     */
    private static volatile ArtRepository instance = null;

    // Written on the database thread, read on the main thread.
    private volatile boolean initialized = false;
    private volatile boolean dataLoaded = false;

    /**
     * Replaced as a whole by `initData` rather than filled in place; the volatile reference lets
     * other threads see the new map.
     */
    private volatile Map<String, PictureLevel> pictures = new HashMap<>();

    private byte[] key = null;
    private int seed = -1;
    private PictureLevel lastPicture = null;
    /**
     * Built as free and forced, so it is always unlocked. It is inserted into the loaded map when
     * that map lacks its path.
     */
    private PictureLevel defaultPicture = new Picture("Fantasy_25.png", "Fantasy_25.png", true, false, 100, 0, Picture.PaintStatus.NOT_START, true, 0, false, false, 0, 0, "", "", "", 0, 0, "");

    private PictureManager() {
    }

    public static ArtRepository getInstance() {
        if (instance == null) {
            synchronized (PictureManager.class) {
                if (instance == null) {
                    instance = new PictureManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void refresh() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
               initData();
            }
        };
        PictureDao.getInstance().runOnDbThread(task);
    }

    private void initData() {
        // The default picture goes in only when the loaded data has no entry for its path, so a
        // stored copy wins.
        pictures = PictureDao.getInstance().loadAllPictures();
        if (pictures.get(defaultPicture.getImagePath()) == null) {
            pictures.put(defaultPicture.getImagePath(), defaultPicture);
        }
        // Set before the other managers start, so any lookup from that point on reads the loaded
        // map instead of falling back to the default picture.
        dataLoaded = true;
        DailyArtManager.getInstance();
       PictureLoadHandler.getInstance().onPicturesLoaded();
        RedDotManager.getInstance().syncCount();
        RecommendProvider.getInstance().enable();
        LevelUpManager.getInstance();
        GameProgress.Instance.load();
        BannerConfig.getInstance().reload();
        // Set just before the notification, so observers of `"picture_init_finished"` already see
        // `isInitialized` return true.
        initialized = true;
        com.ihs.commons.notification.NotificationCenter.postNotification("picture_init_finished");
        LevelUpManager.getInstance().applyDefaultLevel();
        LevelUpManager.getInstance().onLogin();
    }

    /*是否初始化数据*/
    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public PictureLevel getDefaultPicture() {
        return defaultPicture;
    }

    @Override
    public PictureLevel findItem(String name) {
        // Before loading, every name yields the default picture and an exception event is logged.
        // After loading, an unknown name yields null.
        if (!dataLoaded) {
            Map<String, String> errData = new HashMap<>();
            errData.put(com.norsalix.game.colorfy.framework.analytics.EventLogger.ERROR_KEY, "get_picture_null_init_not_finished");
            com.ihs.app.analytics.EventTracker.logEvent(EventLogger.EXCEPTION_EVENT, errData);
            return defaultPicture;
        }

        return pictures.get(name);
    }

    @Override
    public List<PictureLevel> findItems(List<String> names) {
        // Null input gives null, and an empty list is returned while data is not loaded. Names
        // that are not found are skipped, and repeated names give repeated entries; for example,
        // `[a, missing, a]` gives `[A, A]`.
        if (names == null) {
            return null;
        }

        List<PictureLevel> dupes = new ArrayList<>();
        if (!dataLoaded) {
            return dupes;
        }

        for (int i = 0; i < names.size(); i++) {
            PictureLevel picture = this.findItem(names.get(i));
            if (picture != null) {
                dupes.add(picture);
            }
        }
        return dupes;
    }


    @Override
    public List<PictureLevel> getMyArt() {
        return findItems(PictureDao.getInstance().getMyArtIds());
    }

    @Override
    public List<PictureLevel> getDailyChallenges() {
        return findItems(PictureDao.getInstance().getDailyChallengeIds());
    }

    @Override
    public int countLevelPictures() {
        return PictureDao.getInstance().countUserLevelPictures();
    }

    @Override
    public int getTotalFinishedExp() {
        return PictureDao.getInstance().getTotalFinishedExp();
    }

    @Override
    public byte[] getData() {
        synchronized (this) {
            // The bytes from `CipherKeys` are transformed on the first call only. `key` then
            // refers to the same array, so the XOR is written into it in place.
            if (key == null) {
                //拿到key 对其逐字节异或还原
                key = CipherKeys.KEY_BYTES;
                String text = "88_4_77" ;

                int index = 0;
                // The text is split on underscores into base, exponent and modulus, and base to
                // the power of exponent, modulo the modulus, becomes the factor XORed into every
                // byte.
                List<String> numStr = Arrays.asList(text.split("_"));
                int base = Integer.valueOf(numStr.get(0));
                int exponent = Integer.valueOf(numStr.get(1));
                double pow = Math.pow(base, exponent);
                int mod = Integer.valueOf(numStr.get(2));
                int count = (int) (pow % mod);  //异或因子
                for (byte dat : key) {
                    key[index] = (byte) (dat ^ count);
                    index++;
                }
            }
            return key;
        }
    }

    @Override
    public synchronized int getSelectedIndex() {
        if (seed == -1) {
            char[] t = {'L', '+', '('};
            char[] s = {'=', '/', 'J'};
            // In Java `+` binds tighter than `&`, so this is the sum of `t` masked by the sum of
            // `s`. The result plus 10 is cached in `seed`, with -1 meaning not yet computed.
            final int i = t[0] + t[1] + t[2] & s[0] + s[1] + s[2];
            seed = i + 10;

        }
        return seed;
    }

    @Override
    public void execute(Runnable runnable) {
        PictureDao.getInstance().runOnDbThread(runnable);
    }

    @Override
    public void setOpenReason(List<PictureLevel> items, PictureLevel.OpenReason obtainInfo) {
        // The whole list is handed to `PictureDao`, which applies the reason to each item there.
        PictureDao.getInstance().applyToEach(items, obtainInfo);
    }

    @Override
    public PictureLevel getLastPicture() {
        // Returns whatever setLastPicture last stored, or null before any call.
        return lastPicture;
    }

    @Override
    public void setLastPicture(PictureLevel item) {
        this.lastPicture = item;
    }

}
