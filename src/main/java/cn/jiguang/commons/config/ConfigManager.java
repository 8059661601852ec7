package cn.jiguang.commons.config;

import cn.jiguang.commons.model.ConfigInfo;

/**
 * Holds the collection's configuration. No push server is reached in this build, so the local
 * configuration is ready at once and awaitConfig answers right away.
 */
public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final ConfigInfo config = new ConfigInfo();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void awaitConfig(ResultCallback<ConfigInfo> callback) {
        // The callback runs on the caller's thread before awaitConfig returns, and gets the same
        // ConfigInfo every time.
        callback.onResult(config);
    }
}
