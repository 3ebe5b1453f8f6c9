/*
 * Loads home banner entries from config.csv in the app's files directory into the list of a lazily
 * created singleton. loadConfig runs only through reload, and only when
 * AbTestConfig.hasInternalPlacement is true; otherwise the previous items stay. Each CSV row
 * becomes one BannerItem, keyed by the columns id, picture_name, title, content, button, url and
 * package_name. Until a reload succeeds, getItems returns an empty list.
 */
package com.norsalix.game.colorfy.banner;

import com.talsaria.analytics.AppLogger;
import com.ihs.app.framework.AppContext;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Banner配置信息
 */

public class BannerConfig {
    private static volatile BannerConfig instance;

    private List<BannerItem> items = new ArrayList<>();

    public List<BannerItem> getItems() {
        return items;
    }

    private BannerConfig() {
    }

    /**
     * Reads config.csv again; its rows replace the items.
     */
    public void reload() {
        this.loadConfig();
    }

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static BannerConfig getInstance() {
        if (instance == null) {
            synchronized (BannerConfig.class) {
                if (instance == null) {
                    instance = new BannerConfig();
                }
            }
        }
        return instance;
    }

    private String getConfigPath() {
        return AppContext.getContext().getFilesDir() + "/resource/HomeBannerConfig/config.csv";
    }

    private boolean loaded;

    private void loadConfig() {
        if (!canLoad()) {
            return;
        }
        // The list is cleared before reading, so a read that fails part way leaves only the rows
        // added before the exception.
        items.clear();
        try {
            List<Map<String, String>> results = FileUtils.readCsv(getConfigPath());
            for (Map<String, String> map : results) {
                BannerItem item = new BannerItem();
                item.setId(map.get("id"));
                item.setPictureName(map.get("picture_name"));
                item.setTitle(map.get("title"));
                item.setContent(map.get("content"));
                item.setButton(map.get("button"));
                item.setUrl(map.get("url"));
                item.setPackageName(map.get("package_name"));
                items.add(item);
            }
            // An empty file leaves loaded as it was; once loaded is true, nothing here sets it
            // back to false.
            if (items.size() > 0) {
                loaded = true;
            }
        } catch (Exception e) {
            // Any failure is logged with its message and not rethrown.
            AppLogger.log("read_home_banner_config_failed" + e.getMessage());
        }
    }


    public boolean isLoaded() {
        return loaded;

    }

    private boolean canLoad() {
        return AbTestConfig.hasInternalPlacement();
    }


    /**
     * Resolves a file name in the same folder as config.csv.
     */
    public String getFilePath(String name) {
        return AppContext.getContext().getFilesDir() + "/resource/HomeBannerConfig/" + name;
    }

}
