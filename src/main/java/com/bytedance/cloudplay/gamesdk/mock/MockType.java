/*
 * The two kinds a Mock annotation can carry: a scene entry point or a callback.
 */
package com.bytedance.cloudplay.gamesdk.mock;

public enum MockType {
    SCENE,
    CALLBACK
}
