/*
 * A single-method callback, handed to the panel through MockTool.setMockListener.
 */
package com.bytedance.cloudplay.gamesdk.mock;

/**
 * Told when the mock panel's "Mock" button is pressed, with the case built from the panel.
 */
public interface MockListener {
    void onMock(MockCase mockCase);
}
