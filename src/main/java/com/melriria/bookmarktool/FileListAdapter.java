/*
 * Adapts a list of File objects for the file picker list. Each row uses the file_picker_list_item
 * layout and shows the entry's name with a file or folder icon.
 */
package com.melriria.bookmarktool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Lists files and folders with a matching icon.
 */
class FileListAdapter extends ArrayAdapter<File> {
    final FilePickerActivity activity;

    private List<File> files;

    /**
     * The raw List is passed to ArrayAdapter and also kept in files. getView reads files by
     * position.
     */
    public FileListAdapter(FilePickerActivity activity, Context context, List files) {
        super(context, R.layout.file_picker_list_item, android.R.id.text1, files);
        this.activity = activity;
        this.files = files;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        // A recycled row from the list is reused, and a new row is inflated only when none is
        // passed in. attachToRoot is false because the list attaches the row itself.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.file_picker_list_item, parent, false);
        }

        File file = files.get(position);

        ImageView imageView = (ImageView)row.findViewById(R.id.file_picker_image);
        TextView textView = (TextView)row.findViewById(R.id.file_picker_text);

        textView.setSingleLine(true);
        textView.setText(file.getName());

        // Anything that is not a regular file gets the folder icon, including a directory or a
        // path that no longer exists.
        if(file.isFile()) {
            imageView.setImageResource(R.drawable.file);
        }
        else {
            imageView.setImageResource(R.drawable.folder);
        }

        return row;
    }


}
