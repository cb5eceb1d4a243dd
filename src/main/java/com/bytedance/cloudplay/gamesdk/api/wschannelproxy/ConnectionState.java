/*
 * The states a long link can report.
 */
package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

public enum ConnectionState {
    CONNECTION_UNKNOWN, CONNECTING, CONNECT_FAILED, CONNECT_CLOSED, CONNECTED
}
