/*
 * Host and retry settings that SvcSettings reads and writes as JSON.
 */
package app.settings;

/**
 * SVC配置信息
 */
public class SvcConfig {
    public static final String svcCfgFile = "svc.cfg";

    public String host = "";
    public int retries = 3;            // 重试次数
    public SvcConfig() {
    }
}
