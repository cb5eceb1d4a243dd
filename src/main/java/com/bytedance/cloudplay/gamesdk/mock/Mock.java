/*
 * Names given here are the keys that MockCaseManager.getMockScene and MockHelper.invokeCallback
 * look up. Runtime retention keeps the annotation readable through reflection.
 */
package com.bytedance.cloudplay.gamesdk.mock;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a scene interface method that the mock panel can stand in for (SCENE), or a listener method
 * the panel can call back (CALLBACK). Read at run time from the interface declaration.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Mock {
    MockType type();

    /** For SCENE, the name of the MockScene to show; for CALLBACK, the callback name a MockCase names. */
    String name();
}
