/*
 * Orders File objects for picker listings. compare casts both arguments to File and delegates to
 * compareFiles, so any other type throws ClassCastException.
 */
package com.melriria.bookmarktool;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts directories before files, then by name ignoring case.
 */
class FileNameComparator implements Comparator {
    final FilePickerActivity activity;

    FileNameComparator(FilePickerActivity activity) {
        this.activity = activity;
    }

    public int compareFiles(File file1, File file2) {
        // Example: folder "Zed" sorts before file "apple", and files "b.txt" and "A.txt" give
        // A.txt first. The same reference gives 0 without touching the file system.
        int compare = file1 == file2 ? 0 :
                file1.isDirectory() && file2.isFile() ? -1 :
                        file1.isFile() && file2.isDirectory() ? 1 :
                                file1.getName().compareToIgnoreCase(file2.getName());
        return compare;
    }

    @Override
    public int compare(Object object1, Object object2) {
        File file1 = (File) object1;
        File file2 = (File) object2;
        return compareFiles(file1, file2);
    }
}
