/*
 * Callback that UpdateChecker's task calls once per check with its result.
 */
package com.melriria.bookmarktool.billing;

/**
 * Told on the main thread whether the store offers a newer version than the installed one.
 */
public interface UpdateListener {
    void onUpdateChecked(boolean updateAvailable);
}
