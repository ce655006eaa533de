/*
 * Shows where the backup file for the current browser mode lives and whether it exists, and starts
 * the backup and restore background tasks for that mode. currentUri picks one of three JSON file
 * names under a BookmarkBackup folder on external storage. It is set from the hosting
 * MainActivity's navigationMode when menu visibility changes, or through onUriChanged, and each
 * change refreshes the detail text. Progress display and the donate prompt are handed to
 * MainActivity, so the host activity must be a MainActivity or the casts throw ClassCastException.
 */
package com.melriria.bookmarktool.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melriria.bookmarktool.MainActivity;
import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.task.BackupParams;
import com.melriria.bookmarktool.task.ExportParams;

import logging.Logger;

import java.io.File;

/**
 * Fragment that contains backup and restore options
 */
public class BackupFragment extends Fragment {
    /**
     * Mode that selects the backup file and is passed to the backup and restore tasks; 0, 1 and 2
     * map to the android, chrome and samsung file names, and any other value falls back to the
     * android file.
     */
    private byte currentUri;
    private View rootView;

    final void refreshMainView() {
        ((MainActivity) getActivity()).maybeShowDonateDialog();
    }

    private void showProgress() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgress();
        }
    }

    final void hideProgress() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideProgress();
        }
    }

    /**
     * Fills the location and details TextViews; does nothing until onCreateView has set rootView.
     */
    void updateBackupDetails() {
        // Update TextView values
        if (rootView != null) {
            long length;
            File backupFile;
            // Set backup file name based on the current mode
            switch (currentUri) {
                case 0:
                    backupFile = new File(Environment.getExternalStorageDirectory(),
                            "BookmarkBackup" + File.separatorChar + "bookmarks.android.json");
                    break;
                case 1:
                    backupFile = new File(Environment.getExternalStorageDirectory(),
                            "BookmarkBackup" + File.separatorChar + "bookmarks.chrome.json");
                    break;
                case 2:
                    backupFile = new File(Environment.getExternalStorageDirectory(),
                            "BookmarkBackup" + File.separatorChar + "bookmarks.samsung.json");
                    break;

                default:
                    backupFile = new File(Environment.getExternalStorageDirectory(),
                            "BookmarkBackup" + File.separatorChar + "bookmarks.android.json");
                    break;
            }
            // Size in whole kilobytes, rounded down, so a 2047-byte file shows 1; File.length()
            // returns 0 for a missing file, so a missing backup shows 0.
            length = backupFile.length() / 1024;

            String[] backupStatus = getResources().getStringArray(R.array.backup_status);
            // Index 1 of backup_status is used only when the path is an existing regular file; a
            // missing file or a directory uses index 0.
            int backupStatusIndex = backupFile.isFile() ? 1 : 0;
            String backupDetailText = String.format( getString(R.string.backup_details),
                    backupStatus[backupStatusIndex], length );
            ((TextView) rootView.findViewById(R.id.location_path)).setText(backupFile.toString());
            Logger.debug("[backupBackup][setBackupFileDetails]Backup Location: '%s'.", backupFile);
            ((TextView) rootView.findViewById(R.id.backup_details)).setText(backupDetailText);
            Logger.debug("[backupBackup][setBackupFileDetails]File details: '%s'.", backupDetailText);
        }
    }

    public void onUriChanged(byte newUri) {
        Logger.debug("[uriChange] currentUri: %d.", newUri);
        currentUri = newUri;
        updateBackupDetails();
    }

    public boolean onBackButtonPressed() {
        Logger.debug("[onBackButtonPressed] processing...");
        // Always returns false, so this fragment never consumes the back press.
        return false;
    }

    public void backupBackup() {
        Logger.debug("[backupBackup] called.");
        showProgress();
        // getActivity() is dereferenced directly, so this must only run while the fragment is
        // attached.
        new BackupResultTask(this).execute(BackupParams.create( getActivity().getApplicationContext(), currentUri ));
    }

    public void backupRestore() {
        Logger.debug("[backupRestore] called.");
        showProgress();
        // Restore passes the activity itself, while backup passes the application context.
        new RestoreTask(this).execute(ExportParams.create( getActivity(), currentUri ));
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        rootView = inflater.inflate( R.layout.backup_bookmark, container, false );

        updateBackupDetails();
        return rootView;
    }

    @Override
    public void setMenuVisibility( boolean menuVisible ) {
        Logger.debug("[setMenuVisibility] menuVisible: %b", menuVisible);
        if (getActivity() != null) {
            // The mode is re-read even when the fragment is being hidden, but the details are
            // refreshed only when it becomes visible.
            currentUri = ((MainActivity) getActivity()).navigationMode;
        }
        if (menuVisible) {
            updateBackupDetails();
        }
        super.setMenuVisibility( menuVisible );
    }
}
