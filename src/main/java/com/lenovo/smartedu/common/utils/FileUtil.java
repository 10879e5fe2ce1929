package com.lenovo.smartedu.common.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Creates the file and its folder when missing; an existing file keeps its content.
     */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            if (Logger.DEBUG) e.printStackTrace();
        }
        return file;
    }
}
