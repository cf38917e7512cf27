package com.obbevel.common.util;

/**
 * Answer of an online check, delivered on the main thread.
 */
public interface OnlineCallback {

    void onResult(boolean online);
}
