/*
 * Holds one picture's metadata and paint state, and writes every change through to storage. Public
 * setters call one of two private `setStatus` paths. The `PaintStatus` overload maps the stage to
 * a `PictureStatus`; on `FINISHED` it also tells the paint paths, clears the red dot and grants
 * experience. The `PictureStatus` overload saves the whole picture through `PictureDao` and
 * notifies listeners on the main thread. Listeners are held as weak references, each paired with
 * an optional `Context`, and are pruned once either reference is gone. `getPictureData` caches one
 * `ArtProvider` until that provider's callback clears it.
 */
package com.norsalix.game.colorfy.art.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.norsalix.game.colorfy.data.ArtNotifications;
import com.norsalix.game.colorfy.data.PaintPaths;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.art.RedDotManager;
import com.norsalix.game.colorfy.data.level.config.LevelConfig;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.progress.GameProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class Picture implements PictureLevel {

    private String name; //图片名
    private String description;
    private String thumbnail;

    private boolean free;
    private boolean premium;

    private int points;
    private int level;
    /**
     * Current paint stage. After construction it changes only through `setStatus(PaintStatus)`,
     * which ignores a repeat of the value it already holds.
     */
    private PaintStatus status;

    private double ratio;

    private boolean forced;
    private boolean redDot;
    private boolean painted;
    private boolean dailyChallenge;

    private long startTime;  //开始时间
    /**
     * Set through `setLastUpdateTime`, which does not save or notify, unlike the other setters.
     */
    private long lastShownTime = 0l;
    /**
     * A value of zero or less means not obtained. `setOpenReason` stamps the current time once and
     * then refuses later reasons.
     */
    private long obtainTime;

    private String tag;
    private String artist;

    private int order;
    private int rank;
    /**
     * Each entry pairs a listener with the `Context` it belongs to. A null context reference means
     * the entry lives as long as the listener itself.
     */
    private List<Pair<WeakReference<StatusListener>, WeakReference<Context>>> listeners = new ArrayList<>();
    private OpenReason obtainInfo;
    /**
     * The provider handed out by `getPictureData`. Its `onDone` callback nulls this field, so the
     * next call builds a fresh one.
     */
    private ArtProvider pictureCache;

    private boolean todayUpdated = false;
    private boolean dailyRedDot = false;
    private boolean todayUpdate = false;


    /**
     * `obtainInfo` arrives as a code string and is converted with `OpenReason.fromCode`.
     * `dailyChallenge` and the today and daily-red-dot flags are not parameters and start as
     * false.
     */
    public Picture(String name, String thumbnail, boolean free, boolean premium,
                   int points, int level, PaintStatus status, boolean forced, long startTime, boolean redDot,
                   boolean painted, double ratio, long obtainTime, String tag, String artist,
                   String obtainInfo, int order, int rank, String description) {
        this.name = name;
        this.thumbnail = thumbnail;
        this.free = free;
        this.premium = premium;
        this.points = points;
        this.level = level;
        this.status = status;
        this.forced = forced;
        this.startTime = startTime;
        this.redDot = redDot;
        this.painted = painted;
        this.ratio = ratio;
        this.obtainTime = obtainTime;
        this.tag = tag;
        this.artist = artist;
        this.order = order;
        this.rank = rank;
        this.description = description;
        this.obtainInfo = OpenReason.fromCode(obtainInfo);
    }

    @Override
    public boolean isFinished() {
        return status == PaintStatus.FINISHED;
    }

    @Override
    public boolean isUnlocked() {
        // A picture counts as unlocked once it has been painted, or when it is free or forced,
        // whatever its obtain state.
        return isPainted() || free || forced;
    }

    public boolean isPainted() {
        return painted;
    }

    @Override
    public boolean isDailyChallenge() {
        return dailyChallenge;
    }

    @Override
    public void setDailyChallenge(boolean dailyChallenge) {
        this.dailyChallenge = dailyChallenge;
    }

    @Override
    public PaintStatus getStatus() {
        return status;
    }

    @Override
    public void markUserPainted() {
        // addToMyArt marks the picture painted and stamps a new start time before the
        // USER_PAINT_PICTURE status is saved.
        addToMyArt();
        setStatus(PictureStatus.USER_PAINT_PICTURE);
    }

    @Override
    public void addStatusListener(StatusListener listener, Context context) {
        if (listener == null) {
            return;
        }
        // Duplicates are detected by identity on the live listener. A second add of the same
        // object keeps the first entry and its context.
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<StatusListener> weakListener = listeners.get(i).first;
            if (weakListener != null && listener == weakListener.get()) {
                return;
            }
        }

        WeakReference<StatusListener> listenerWeakReference = new WeakReference<>(listener);
        // A null context is kept as a null reference, and `isListenerDead` then judges the entry
        // by the listener alone.
        WeakReference<Context> contextRef = context == null ? null : new WeakReference<>(context);
        listeners.add(new Pair(listenerWeakReference, contextRef));
    }

    @Override
    public void removeStatusListener(StatusListener listener, Context context) {
        // While scanning, entries whose listener has been collected are dropped. The scan stops at
        // the first entry matching the given listener; the context argument plays no part.
        Iterator<Pair<WeakReference<StatusListener>, WeakReference<Context>>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<StatusListener> weakRef = iterator.next().first;
            StatusListener existingListener = weakRef.get();
            if (existingListener == null) {
                iterator.remove();
            }
            if (existingListener == listener) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public boolean isTodayUpdated() {
        return todayUpdated;
    }

    @Override
    public boolean hasRedDot() {
        return redDot;
    }

    @Override
    public void setRedDot(boolean redDot) {
        // The global counter moves only when the flag actually flips, so it stays in step with the
        // number of pictures whose flag is set.
        if (this.redDot != redDot) {
            this.redDot = redDot;
            if (redDot) {
                RedDotManager.getInstance().increment();
            } else {
                RedDotManager.getInstance().decrement();
            }
            setStatus(PictureStatus.RED_DOT);
        }
    }

    /*获取经验值*/
    @Override
    public int getExp() {
        // A positive level takes its experience from the level table; otherwise the stored points
        // are used. For example, level 0 with 100 points gives 100.
        if (level > 0) {
            return LevelConfig.getPicCompleteExp(level);
        }
        return points;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLastUpdateTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }

    @Override
    public long getLastUpdateTime() {
        return lastShownTime;
    }

    @Override
    public void setDailyRedDot(boolean dailyRedDot) {
        // Unlike `setRedDot`, this saves and notifies even when the value is unchanged.
        this.dailyRedDot = dailyRedDot;
        setStatus(PictureStatus.DAILY_RED_DOT);
    }

    @Override
    public boolean hasDailyRedDot() {
        // Only an unfinished picture can show the daily red dot.
        return !isFinished() && dailyRedDot;
    }

    @Override
    public boolean isTodayUpdateItem() {
        return todayUpdate;
    }

    @Override
    public void setTodayUpdateItem(boolean todayUpdate) {
        this.todayUpdate = todayUpdate;
        setStatus(PictureStatus.TODAY_UPDATE_ITEM);
    }

    @Override
    public void setOpenReason(PictureLevel.OpenReason reason) {
        // Only the first reason is recorded. Once `obtainTime` is positive, later calls change
        // nothing and send no notification.
        if (isObtained()) {
            return;
        }
        obtainTime = System.currentTimeMillis();
        obtainInfo = reason;
        setStatus(PictureStatus.OBTAIN);
    }

    /*picture obtainTime > 0*/
    @Override
    public boolean isObtained() {
        return obtainTime > 0;
    }

    @Override
    public long getObtainTime() {
        return obtainTime;
    }

    @Override
    public int getDifficulty() {
        return rank;
    }

    /**
     * The recommend method and source are stored in the `tag` and `artist` fields that the
     * constructor fills.
     */
    @Override
    public String getRecommendMethod() {
        return tag;
    }

    @Override
    public void setRecommendMethod(String method) {
        tag = method;
    }

    @Override
    public String getRecommendFrom() {
        return artist;
    }

    @Override
    public void setRecommendFrom(String fromId) {
        artist = fromId;
    }

    @Override
    public OpenReason getOpenReason() {
        return obtainInfo;
    }

    /**
     * Returns the `name` field, which serves as the picture's key for equality, file paths and
     * every `PictureDao` call.
     */
    @Override
    public String getImagePath() {
        return name;
    }

    @Override
    public boolean isFree() {
        return free;
    }

    @Override
    public void addToMyArt() {
        // Each call stamps a new start time. The `MY_ART` status also makes the private
        // `setStatus` mark the picture in `PictureDao` before the update notification goes out.
        painted = true;
        startTime = Calendar.getInstance().getTimeInMillis();
        setStatus(PictureStatus.MY_ART);
        com.ihs.commons.notification.NotificationCenter.sendNotification(ArtNotifications.myArtUpdateNotification);
    }

    @Override
    public boolean isAnimated() {
        return premium;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public ArtProvider getPictureData() {
        // The first request, or the first after the provider has called `onDone`, creates a new
        // `PictureImpl`.
        if (pictureCache == null) {
            pictureCache = new PictureImpl(this, new ArtProvider.Callback() {
                @Override
                public void onDone() {
                    pictureCache = null;
                }
            });
            // Opening the data of an untouched picture moves it from `NOT_START` to `START`, which
            // saves it.
            if (status == PaintStatus.NOT_START) {
                setStatus(PaintStatus.START);
            }
        }
        return pictureCache;
    }

    @Override
    public String getPicturePath() {
        return PicturePaths.getPictureFilePath(this);
    }

    @Override
    public String getGifPath() {
        return PicturePaths.getGifFilePath(this);
    }

    @Override
    public String getProgressPath() {
        return PicturePaths.getPictureFolderFilePath(this);
    }

    @Override
    public void setStatus(PaintStatus status) {
        if (this.status == status) {
            return;
        }
        // The field is assigned before the mapping, so the save and the red-dot change in the
        // `FINISHED` branch already see the new stage.
        this.status = status;
        PictureStatus picStatus = null;
        switch (status) {
            case NOT_START:
                picStatus = PictureStatus.NOT_START;
                break;
            case START:
                picStatus = PictureStatus.START;
                break;
            case PAINTING:
                picStatus = PictureStatus.PAINTING;
                break;
            case FINISHED:
                // On FINISHED, the paint paths are told and the red dot is cleared first.
                // That can itself save and notify RED_DOT before the Finished status is saved.
                picStatus = PictureStatus.Finished;
                PaintPaths.getInstance().onPictureFinished(this);
                setRedDot(false);
                break;
            default:
                break;
        }
        setStatus(picStatus);
        // The reward is granted only after the `Finished` status has been saved and listeners have
        // been told.
        switch (status) {

            case FINISHED:
                grantReward();
                break;
            default:
                break;

        }

    }

    /*给予奖励*/
    private void grantReward() {
        //涂色完成
        int progress = GameProgress.Instance.getProgress(this.getImagePath());
        // Example: exp 150 and progress 33 give 150 * 33 / 100f = 49.5, truncated to 49.
        int exp = (int) (this.getExp() * progress / 100f);
        // The day count since first launch comes from `PaintPaths`; on day 1 the experience is
        // multiplied by the A/B-test factor.
        int day = PaintPaths.getInstance().getDay(com.talsaria.analytics.InstallInfo.getFirstLaunchTime());
        if (day == 1) {
            exp *= AbTestConfig.getFirstExp();
        }
        GameProgress.Instance.addExp(exp);

    }

    /*保存并通知监听器*/
    private void setStatus(PictureLevel.PictureStatus status) {
        // A null status means nothing was mapped, so nothing is saved or sent.
        if (status == null) {
            return;
        }

        if (status == PictureLevel.PictureStatus.MY_ART) {
            PictureDao.getInstance().markMyArt(this.getImagePath());
        }
        // The whole picture is saved on every status, whichever field changed. The save runs on
        // the caller's thread; only the notification moves.
        PictureDao.getInstance().savePictureMeta(this);

        // Off the main thread, the notification is posted to the main looper, so listeners always
        // run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(status);
                }
            });
        } else {
            notifyListeners(status);
        }

    }

    private void notifyListeners(PictureLevel.PictureStatus status) {
        // The loop walks a copy, so removing dead entries, or a listener adding or removing itself
        // during its callback, does not disturb the iteration.
        List<Pair<WeakReference<StatusListener>, WeakReference<Context>>> list = new ArrayList<Pair<WeakReference<StatusListener>, WeakReference<Context>>>(listeners);
        for (int i = 0; i < list.size(); i++) {
            Pair<WeakReference<StatusListener>, WeakReference<Context>> item = list.get(i);
            if (isListenerDead(item)) {
                listeners.remove(item);
            } else {
                StatusListener picListener = item.first.get();
                picListener.onStatusChanged(status);
            }
        }
    }

    /**
     * An entry is dead if its listener reference is null or cleared, its context was collected, or
     * its context is a destroyed `Activity`.
     */
    private boolean isListenerDead(Pair<WeakReference<StatusListener>, WeakReference<Context>> item) {
        WeakReference<StatusListener> listener = item.first;
        if (listener == null) {
            return true;
        }

        StatusListener strongRef = listener.get();
        if (strongRef == null) {
            return true;
        }

        WeakReference<Context> context = item.second;
        // With no context attached, a live listener is enough to keep the entry.
        if (context == null) {
            return false;
        }

        Context strongContext = context.get();
        if (strongContext == null) {
            return true;
        } else if (strongContext instanceof Activity && ((Activity) strongContext).isDestroyed()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Two pictures are equal when their image paths match, whatever their other fields.
        if (obj instanceof PictureLevel) {
            return getImagePath().equals(((PictureLevel) obj).getImagePath());
        }

        return false;
    }

    /**
     * Stages run from `NOT_START`, through `START` (set by `getPictureData`) and `PAINTING`, to
     * `FINISHED`. Only `FINISHED` triggers extra work in `setStatus`.
     */
    public enum PaintStatus {

        /*未开始*/
        NOT_START,
        /*开始*/
        START,
        /*绘画中*/
        PAINTING,
        /*绘画完成*/
        FINISHED,
    }

}
