/*
 * Keeps one process-wide copy of the custom configuration. The first getInstance call has
 * FileUtils place the custom.cfg asset under the app's files directory, then parses that file with
 * Gson into a CustomConfig. Later callers read that object or replace it through setCustomConfig,
 * which also rewrites the file as JSON, so the file and the in-memory object change together.
 * Reads and replacements of the object are synchronized on the instance.
 */
package com.quatero.hedumeeting.ui.config;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;

import rpm.thunder.app.util.FileUtils;

public class CustomSettings {

    private final String TAG = getClass().getSimpleName();
    private static final String sdkConfigFileName = "custom.cfg";
    /**
     * Static and ends with File.separator, so appending the file name gives the full path.
     */
    private static String configPath;
    private static CustomSettings customSettings = null;
    private CustomConfig customConfig = null;
    private static final Gson gson = new Gson();

    /**
     * Lazily creates the single instance under a class lock. Only the Context passed on the first
     * call is used; Context arguments on later calls are ignored.
     */
    public static CustomSettings getInstance(Context ctx) {
        if (customSettings == null) {
            synchronized (CustomSettings.class) {
                if (customSettings == null) {
                    customSettings = new CustomSettings(ctx);
                }
            }
        }
        return customSettings;
    }

    private CustomSettings(Context ctx) {
        configPath = ctx.getFilesDir().getAbsolutePath() + File.separator;
        FileUtils.copyAssetsFile(ctx, sdkConfigFileName ,configPath + sdkConfigFileName);
        // May store null, because loadConfig returns null when the file cannot be loaded; callers
        // of getCustomConfig must check for it.
        customConfig = loadConfig(configPath + sdkConfigFileName);
    }

    public synchronized CustomConfig getCustomConfig() {
        return customConfig;
    }

    /**
     * The same object is kept in memory and serialized, so later changes made to it by callers are
     * not written until this method is called again.
     */
    public synchronized void setCustomConfig(CustomConfig customConfig) {
        this.customConfig = customConfig;
        FileUtils.writeString2File(gson.toJson(customConfig), configPath + sdkConfigFileName);
    }

    /**
     * Returns null when the file is missing, is unreadable, or fails to read or parse; any
     * exception is swallowed and yields null as well.
     */
    private CustomConfig loadConfig(String cfgFileName) {
        try {
            File f = new File(cfgFileName);
            if (f.exists() && f.canRead()) {
                String jsonCfg = FileUtils.readFileToString(cfgFileName);
                return gson.fromJson(jsonCfg, CustomConfig.class);
            }
        } catch (Exception ex) {
        }
        return null;
    }

}
