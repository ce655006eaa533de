/*
 * Lets the user browse storage and pick one file, then hands its path back to the caller. onCreate
 * reads the start folder and the accepted extensions from the launching intent. From then on,
 * every folder change goes through refreshFiles, which refills the shared files list that the
 * adapter displays. A chosen file ends the activity with RESULT_OK; any other exit keeps the
 * canceled result set at creation.
 */
package com.melriria.bookmarktool;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists a folder's subfolders and the files with the accepted extensions. A folder opens, back goes up
 * to the start folder and then leaves, and a file is returned under "file_path".
 */
public class FilePickerActivity extends ListActivity {
    private File startDirectory;
    private File directory;
    private String[] extensions;
    /**
     * Owned by the activity and handed to the adapter once; refreshFiles changes it in place, so
     * the adapter always shows this same list.
     */
    private final List<File> files = new ArrayList<File>();
    private FileListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("file_path");
        // A caller's "file_path" extra becomes the root that back will not climb past; without it
        // the root is external storage.
        startDirectory = path != null ? new File(path) : Environment.getExternalStorageDirectory();
        directory = startDirectory;
        ArrayList<String> accepted = getIntent().getStringArrayListExtra("accepted_file_extensions");
        // A missing extension list stays null and is passed to ExtensionFileFilter as is.
        extensions = accepted != null ? accepted.toArray(new String[0]) : null;
        adapter = new FileListAdapter(this, this, files);
        setListAdapter(adapter);
        // Set before any choice, so leaving by back or any other way reports cancellation unless a
        // file was picked.
        setResult(RESULT_CANCELED);
        refreshFiles();
    }

    private void refreshFiles() {
        files.clear();
        File[] listed = directory.listFiles(new ExtensionFileFilter(this, extensions));
        // listFiles returns null when the folder can't be read, which leaves an empty list.
        if (listed != null) {
            Collections.addAll(files, listed);
        }
        // Sorted after every listing because listFiles guarantees no order.
        Collections.sort(files, new FileNameComparator(this));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // position indexes the same list the adapter displays, so it matches the tapped row.
        File file = files.get(position);
        if (file.isDirectory()) {
            directory = file;
            refreshFiles();
        } else {
            setResult(RESULT_OK, new Intent().putExtra("file_path", file.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A null parent at a storage root also stops the climb, even when the start folder was
        // never reached.
        if (!directory.equals(startDirectory) && directory.getParentFile() != null) {
            directory = directory.getParentFile();
            refreshFiles();
        } else {
            super.onBackPressed();
        }
    }
}
