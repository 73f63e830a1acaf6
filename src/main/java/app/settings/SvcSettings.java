/*
 * Builds a settings object, shared through getInstance: the constructor calls
 * FileUtils.copyAssetsFile to place svc.cfg under the app files directory, then reads that copy
 * and parses it with JsonUtil into config. setConfig later swaps config and writes it back as JSON
 * to the same path. getSvcUri joins the server address, login flag, MCU Pro flag and the config's
 * retry count into one pipe-separated string. Only getConfig, setConfig and getSvcUri take the
 * object's lock; the public state fields are read and written without it.
 */
package app.settings;

import common.json.JsonUtil;

import android.content.Context;
import android.util.Log;

import com.poly.polyrtcsdk.data.SDKCallState;

import java.io.File;

import rpm.thunder.app.util.FileUtils;

/**
 * SVC设置缓存
 */
public class SvcSettings {
    public final String tag = SvcSettings.class.getSimpleName();
    public SvcConfig config = null;
    public String bitRate = "2048";
    public String serverAddress;
    public SDKCallState callState;
    public boolean callEncrypted;
    public String statistics;

    public boolean audioOn = false;
    public boolean videoOn = false;
    public boolean cameraOpenFailed = false;
    public int callId = -1;
    public boolean audioOnly = false;
    public boolean loggedIn = false;
    public boolean videoMuted = true;
    public boolean audioMuted = true;
    public boolean overlayVisible = false;
    public boolean watermarkEnabled = false;
    /**
     * Volatile, so the unlocked first check in getInstance sees a fully built object published by
     * another thread.
     */
    public static volatile SvcSettings instance;
    public static String configDir;
    public String selfName = "";
    public String myDisplayName;

    public SvcSettings(Context context) {
        // configDir is static and reset by every constructor run; setConfig builds its write path
        // from it, and the trailing separator lets svc.cfg append directly, e.g. ".../files" + "/"
        // + "svc.cfg".
        configDir = context.getFilesDir().getAbsolutePath() + File.separator;
        FileUtils.copyAssetsFile(context, SvcConfig.svcCfgFile, configDir + SvcConfig.svcCfgFile);

        String svcCfgFile = configDir + SvcConfig.svcCfgFile;
        SvcConfig loadedConfig = null;
        boolean bResult;
        try {
            File file = new File(svcCfgFile);
            bResult = file.exists();
            if (bResult) {
                bResult = file.canRead();
                if (bResult) {
                    String json = FileUtils.readFileToString(svcCfgFile);
                    loadedConfig = JsonUtil.fromJson(json, SvcConfig.class);
                }
            }
        } catch (Exception e) {
            // 读取或解析失败时配置保持为空
        }
        // Stays null if the file is missing or unreadable, or if reading or parsing throws,
        // because the catch leaves loadedConfig untouched.
        config = loadedConfig;
    }

    /**
     * Double-checked locking: only the Context of the call that builds the instance is used, and
     * later calls ignore their argument.
     */
    public static SvcSettings getInstance(Context context) {
        if (null == instance) {
            synchronized (SvcSettings.class) {
                if (null == instance) {
                    instance = new SvcSettings(context);
                }
            }
        }
        return instance;
    }

    public void setAudioMuted(boolean isAudioMuted) {
        Log.i(tag, "setCurAudioMuteStatus isAudioMuted = " + isAudioMuted);
        audioMuted = isAudioMuted;
    }

    public void setVideoMuted(boolean isVideoMuted) {
        Log.i(tag, "setCurVideoMuteStatus isVideoMuted = " + isVideoMuted);
        videoMuted = isVideoMuted;
    }

    public synchronized SvcConfig getConfig() {
        return config;
    }

    public synchronized void setConfig(SvcConfig svcConfig) {
        this.config = svcConfig;
        FileUtils.writeString2File(JsonUtil.toJson(svcConfig), configDir + SvcConfig.svcCfgFile);
    }

    // 格式：服务器|是否登录|是否开启mcu pro|重试次数
    public synchronized String getSvcUri(boolean isMCUPro) {
        Log.d(tag, "getSvcUri(), call SvcSettings, getLoginUser: isLoginUser = " + loggedIn);
        String server = "";
        String login = "";
        String mcuPro = "";
        String retries = "";
        String result = "";
        server = serverAddress;
        login = loggedIn ? "1" : "0";     // 是否登录
        mcuPro = isMCUPro ? "1" : "0";     // 是否开启mcu pro
        retries = Integer.toString(getConfig().retries);    // 重试次数
        result = String.format("%s|%s|%s|%s", server, login, mcuPro, retries);
        Log.d(tag, "getSvcUri: new uri = " + result + ", server = " + server);
        return result;
    }

    public void setServerAddress(String address) {
    }

    public void setUserName(String userName) {

    }

    public void setPassword(String password) {

    }

}
