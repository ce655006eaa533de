/*
 * Filters a directory listing for the file picker. Subdirectories always pass, so the user can
 * keep navigating. Files pass when the name ends with any given suffix.
 */
package com.melriria.bookmarktool;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts directories and files whose names end in one of the given extensions.
 */
class ExtensionFileFilter implements FilenameFilter {
    final FilePickerActivity activity;

    private String[] extensions;

    public ExtensionFileFilter(FilePickerActivity activity, String[] extensions) {
        this.activity = activity;
        this.extensions = extensions;
    }

    public boolean accept(File dir, String filename) {
        File sel = new File(dir, filename);
        if (sel.isDirectory()) {
            return true;
        }

        // A null or empty extension array accepts every file. The match is a case-sensitive
        // endsWith, so with ".html" the name "a.html" passes but "A.HTML" does not.
        if(extensions == null || extensions.length <= 0){
            return true;
        }

        for(String ext : extensions){
            if (filename.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
