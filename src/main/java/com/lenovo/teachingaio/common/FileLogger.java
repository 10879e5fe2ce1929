/*
 * Sends info and error messages to the connection Logger. When storage permission and the log
 * switch are both on, it also appends them with time, level and tag to a text file. All file
 * writes share one lazily opened append-mode FileWriter under the instance lock. Every 20th write
 * flushes, except that every 100th write checks the file size instead. Past 1.5 MB the current
 * file is moved over the last-log file and the next write starts a fresh one, keeping two files at
 * most.
 */
package com.lenovo.teachingaio.common;

import android.text.TextUtils;

import com.lenovo.smartclass.connection.Logger;
import com.lenovo.smartedu.log.business.SmartEduLogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/*
 * 描述：需要存储日志，分2个文件存储，当前文件满1.5M后，覆盖最旧的文件存储
 * */
public class FileLogger {
    private static FileLogger mInstance;
    private final String CURRENT_LOG = Params.FILE_LOG_DIR + "log.txt";
    private final String LAST_LOG = Params.FILE_LOG_DIR + "log_last.txt";
    private FileWriter mFileWriter = null;
    /**
     * Set from outside once storage access is granted. While it is false, messages reach only the
     * Logger.
     */
    public static boolean hasStoragePermission = false;
    /**
     * Written as a banner each time a writer is opened, which starts every rotated file and every
     * reopen after close().
     */
    private String mVersionInfo = null;
    /**
     * Counts file writes from 0 to 99 and drives when flushes and size checks happen.
     */
    private int mLogCount = 0;

    private FileLogger() {
        FileUtil.createDir(Params.APP_DIR);
        FileUtil.createDir(Params.FILE_LOG_DIR);
    }

    public static synchronized FileLogger getInstance() {
        if (null == mInstance) {
            mInstance = new FileLogger();
        }
        return mInstance;
    }

    public void setVersionInfo(String versionInfo) {
        mVersionInfo = versionInfo;
    }

    /**
     * Opens the writer on demand in append mode. It returns false if that fails, and the message
     * is then left out of the file.
     */
    private boolean checkFileWriter() {
        if (null == mFileWriter) {
            try {
                mFileWriter = new FileWriter(CURRENT_LOG, true);
                if (!TextUtils.isEmpty(mVersionInfo)) {
                    mFileWriter.write("-------------------------------------\n"
                            + mVersionInfo + "-------------------------------------\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private boolean isCurrentLogFileFull() {
        // 3 * 512 * 1024 = 1,572,864 bytes, which is 1.5 MB.
        return new File(CURRENT_LOG).length() >= 3 * 512 * 1024;
    }

    public void info(String tag, String msg) {
        Logger.info(tag, msg);
        if (hasStoragePermission && SmartEduLogUtil.isOpenLog) {
            log(System.currentTimeMillis(), "INFO", tag, msg);
        }
    }

    public void error(String tag, String msg) {
        Logger.error(tag, msg);
        if (hasStoragePermission && SmartEduLogUtil.isOpenLog) {
            log(System.currentTimeMillis(), "ERROR", tag, msg);
        }
    }

    private void log(long time, String level, String tag, String msg) {
        synchronized (this) {
            if (checkFileWriter()) {
                String logContent = "";
                logContent += DateUtil.getDateStr(time, "MM-dd HH:mm:ss.SSS") + " ";
                logContent += level + "/";
                logContent += tag + ": ";
                logContent += TextUtils.isEmpty(msg) ? "" : msg;
                logContent += "\n";

                try {
                    mFileWriter.write(logContent);
                    mLogCount++;
                    // At counts 20, 40, 60 and 80 it flushes. At 100 the counter resets and the
                    // file is rotated if it is full.
                    if (mLogCount % 20 == 0) {
                        if (mLogCount == 100) {
                            mLogCount = 0;
                            if (isCurrentLogFileFull()) {
                                renameLogFile(LAST_LOG);
                            }
                        } else {
                            mFileWriter.flush();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Flushes and releases the writer. A later log call reopens the file in append mode and writes
     * the banner again.
     */
    public synchronized void close() {
        try {
            if (null != mFileWriter) {
                mFileWriter.flush();
                mFileWriter.close();
                mFileWriter = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the previous last-log file and moves the current one into its place. The writer is
     * nulled so the next write creates a new current file.
     */
    private void renameLogFile(String toFileName) {
        try {
            mFileWriter.flush();
            mFileWriter.close();
            mFileWriter = null;

            FileUtil.deleteFile(toFileName);
            FileUtil.moveFile(CURRENT_LOG, toFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
