package com.lorlefen.andrd.bizcard.filebrowser;

import java.io.File;
import java.util.Comparator;

/**
 * A FileComparator must place directories at top level.
 *
 */
class FileComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }

    /**
     * Directories sort before files. Within each group, File.compareTo orders by path string. For
     * example, dir "z" comes before file "a.txt".
     */
    public int compareFiles(File f, File g) {

        if (f.isDirectory()) { // f is a dir
            if (g.isDirectory()) { // g is a dir

                // ordering
                return f.compareTo(g);
            }
            return -1; // g is a file
        }
        // f is a file

        if (g.isDirectory()) {
            return 1;
        }

        // ordering
        return f.compareTo(g);
    }
}
