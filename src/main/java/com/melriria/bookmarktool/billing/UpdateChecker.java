/*
 * Runs a version check on a background thread and reports the outcome to MainActivity, which
 * serves as the UpdateListener. Every checkForUpdate call starts a new CheckTask. The task
 * compares the installed versionCode with the store's newest code and delivers the boolean on the
 * main thread through onPostExecute.
 */
package com.melriria.bookmarktool.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.melriria.bookmarktool.MainActivity;

import logging.Logger;
import standin.PlayStore;

/**
 * Compares the installed version with the newest one the app store lists, off the main thread.
 */
public class UpdateChecker {
    private final MainActivity activity;

    public UpdateChecker(MainActivity activity) {
        this.activity = activity;
    }

    public void checkForUpdate() {
        // The background work receives the application context; the activity is held only as the
        // listener.
        new CheckTask(activity).execute(activity.getApplicationContext());
    }

    /**
     * Static, so the task holds no hidden reference to an UpdateChecker.
     */
    private static class CheckTask extends AsyncTask<Context, Void, Boolean> {
        private final UpdateListener listener;

        CheckTask(UpdateListener listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            try {
                int installed = params[0].getPackageManager()
                        .getPackageInfo(params[0].getPackageName(), 0).versionCode;
                // Example: installed 12 and newest 13 give true; equal codes give false.
                return PlayStore.newestVersionCode(params[0]) > installed;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(e, "Unable to read the installed version.");
                // A failed lookup reports no update instead of an error.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean updateAvailable) {
            listener.onUpdateChecked(updateAvailable);
        }
    }
}
