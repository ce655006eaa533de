package com.melriria.bookmarktool;

import android.view.View;

/**
 * Shows the progress bar if loading is still in progress.
 */
class ProgressShowRunnable implements Runnable {
    final MainActivity activity;

    ProgressShowRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // loading is read when the runnable runs, so a hideProgress call within the delay prevents
        // showing the bar.
        if (activity.loading) {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setIndeterminate(true);
        }
    }
}
