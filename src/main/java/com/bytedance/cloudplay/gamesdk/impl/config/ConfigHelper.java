/*
 * Every caller gets the same mutable Config, made when the class loads.
 */
package com.bytedance.cloudplay.gamesdk.impl.config;

/**
 * Holds the one Config of the process.
 */
public class ConfigHelper {
    private static final Config sConfig = new Config();

    public static Config getConfig() {
        return sConfig;
    }
}
