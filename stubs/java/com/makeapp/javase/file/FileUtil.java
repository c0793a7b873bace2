// Stand-in for the makeapp utility library's FileUtil: written from this app's calls.
package com.makeapp.javase.file;

import java.io.File;

public class FileUtil {
    // A usable file: it exists and is not empty.
    public static boolean isValid(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }
}
