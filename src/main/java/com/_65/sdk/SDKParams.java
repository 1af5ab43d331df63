/*
 * Read-only view over the Properties that _65SDK.init loads from developer_config.properties;
 * getString returns null for any absent key, including every key when the file could not be read.
 */
package com._65.sdk;

import java.util.Properties;

/**
 * 游戏参数，读自 assets/developer_config.properties
 */
public class SDKParams {
    private final Properties properties;

    public SDKParams(Properties properties) {
        this.properties = properties;
    }

    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }
}
