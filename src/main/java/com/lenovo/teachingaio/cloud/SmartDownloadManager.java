/*
 * Queues lesson-resource downloads and works through them on a background worker thread. It also
 * downloads an app update and opens the system installer for it. Requests sit in a list guarded by
 * one lock object: downloadLessonItem appends to it and starts a worker only when the run flag is
 * off. The worker reads the head of the list, downloads it with one retry, records the saved path
 * in the database on success, shows a toast either way, and only then removes the head. The
 * reported download status combines the pending list, the database record and a check that the
 * recorded file still exists.
 */
package com.lenovo.teachingaio.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.common.FileUtil;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.database.SmartDBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源下载管理者
 * 支持课程资源下载、云端新版本下载
 */

public class SmartDownloadManager {
    private final String TAG = SmartDownloadManager.class.getSimpleName();
    /**
     * The values returned by getLessonItemDownloadStatus.
     */
    public static int STATUS_UNDOWNLOAD = 0;
    public static int STATUS_DOWNLOADING = 1;
    public static int STATUS_DOWNLOADED = 2;

    private static SmartDownloadManager mInstance;
    /**
     * Kept for installAPK, which needs it for the FileProvider lookup and startActivity.
     */
    private Context mContext;
    /**
     * Pending requests in arrival order. Index 0 is the one being downloaded, and it stays in the
     * list until it finishes, so status checks report it as downloading the whole time.
     */
    private List<LessonItemDownloadRequest> mLIDownloadRequestLst;
    /**
     * Guards both the request list and the check-and-set of mLIDownloadTaskRun.
     */
    private Object mLIDownloadRequestLstLock;
    private SmartDBManager mSmartDBManager;
    /**
     * True while a worker loop is running. downloadLessonItem sets it, and it is cleared by the
     * worker when the list is empty or by exit().
     */
    private boolean mLIDownloadTaskRun;
    /**
     * Set before an update download starts and cleared by its thread when it ends, whether the
     * download succeeded or not.
     */
    private boolean mIsDownloadingNewVersion;

    private SmartDownloadManager(Context context) {
        mContext = context;
        mLIDownloadRequestLst = new ArrayList<>();
        mLIDownloadRequestLstLock = new Object();
        mSmartDBManager = SmartDBManager.getInstance(context);
        mLIDownloadTaskRun = false;
        mIsDownloadingNewVersion = false;
    }

    /**
     * Creates the instance on the first call only; the context passed on later calls is ignored.
     */
    public static synchronized SmartDownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SmartDownloadManager(context);
        }
        return mInstance;
    }

    /**
     * 获取课程资源下载状态: 未下载/下载中/下载完成
     */
    public int getLessonItemDownloadStatus(String lessonItemUrl, long lessonItemLastEditTime) {
        // No database record means the item was never completed, so the pending list decides
        // between downloading and not downloaded.
        String lessonItemDownloadLocalPath = mSmartDBManager.getLessonItemDownloadLocalPath(lessonItemUrl, lessonItemLastEditTime);
        if (lessonItemDownloadLocalPath == null) {
            if (isInLIDownloadRequestLst(lessonItemUrl, lessonItemLastEditTime)) {
                return STATUS_DOWNLOADING;
            } else {
                return STATUS_UNDOWNLOAD;
            }
        }

        if (FileUtil.isExist(lessonItemDownloadLocalPath)) {
            return STATUS_DOWNLOADED;
        } else {
            // The record points at a file that is gone, so the stale record is deleted. For
            // example, if the saved file was removed, this call returns STATUS_UNDOWNLOAD and
            // later calls take the no-record branch.
            mSmartDBManager.deleteLessonItemDownloadRecord(lessonItemUrl, lessonItemLastEditTime);
            return STATUS_UNDOWNLOAD;
        }
    }

    /**
     * 获取课程资源本地保存路径
     */
    public String getLessonItemDownloadPath(String lessonItemUrl, long lessonItemLastEditTime) {
        // Null when no record exists. The last-used time update is requested either way.
        String lessonItemDownloadLocalPath = mSmartDBManager.getLessonItemDownloadLocalPath(lessonItemUrl, lessonItemLastEditTime);
        //更新最后使用时间
        mSmartDBManager.updateLessonItemDownloadRecordLastUsedTime(lessonItemUrl, lessonItemLastEditTime);
        return lessonItemDownloadLocalPath;
    }

    /**
     * 下载课程资源
     */
    public void downloadLessonItem(String lessonItemUrl, long lessonItemLastEditTime, String lessonItemTitle) {
        // A request with the same url and edit time as one already queued is ignored, so two taps
        // queue a single download.
        addToLIDownloadRequestLst(lessonItemUrl, lessonItemLastEditTime, lessonItemTitle);
        // Under the list's lock, as the worker finds the list empty and clears the flag in one step.
        synchronized (mLIDownloadRequestLstLock) {
            if (!mLIDownloadTaskRun) {
                mLIDownloadTaskRun = true;
                startLessonItemDownloadTask();
            }
        }
    }

    /**
     * 获取当前是否正在下载新版本
     */
    public boolean isDownloadNewVersion() {
        return mIsDownloadingNewVersion;
    }

    /**
     * 下载新版本
     */
    public void downloadNewVersion(String downloadUrl) {
        // Set before the thread starts so that isDownloadNewVersion reports true at once.
        mIsDownloadingNewVersion = true;
        startNewVersionTask(downloadUrl);
    }

    /**
     * A request matches only on both url and edit time, so a newer edit of the same url counts as
     * a different request.
     */
    private boolean isInLIDownloadRequestLst(String lessonItemUrl, long lessonItemLastEditTime) {
        synchronized (mLIDownloadRequestLstLock) {
            for (int i = 0; i < mLIDownloadRequestLst.size(); i++) {
                if (mLIDownloadRequestLst.get(i).url.equals(lessonItemUrl) &&
                        mLIDownloadRequestLst.get(i).lastUpdateTime == lessonItemLastEditTime) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addToLIDownloadRequestLst(String lessonItemUrl, long lessonItemLastEditTime, String lessonItemTitle) {
        synchronized (mLIDownloadRequestLstLock) {
            for (int i = 0; i < mLIDownloadRequestLst.size(); i++) {
                if (mLIDownloadRequestLst.get(i).url.equals(lessonItemUrl) &&
                        mLIDownloadRequestLst.get(i).lastUpdateTime == lessonItemLastEditTime) {
                    return;
                }
            }
            LessonItemDownloadRequest request = new LessonItemDownloadRequest();
            request.url = lessonItemUrl;
            request.lastUpdateTime = lessonItemLastEditTime;
            request.title = lessonItemTitle;
            mLIDownloadRequestLst.add(request);
        }
    }

    /**
     * Peeks without removing anything; the worker removes the head only after handling it. The
     * caller here already holds the lock, and Java monitors are re-entrant.
     */
    private LessonItemDownloadRequest getCurrentLIDownloadRequest() {
        synchronized (mLIDownloadRequestLstLock) {
            if (mLIDownloadRequestLst.size() == 0) {
                return null;
            }
            return mLIDownloadRequestLst.get(0);
        }
    }

    private void removeTopLIDownloadRequest() {
        synchronized (mLIDownloadRequestLstLock) {
            if (mLIDownloadRequestLst.size() == 0) {
                return;
            }
            mLIDownloadRequestLst.remove(0);
        }
    }

    /**
     * Sequential worker: one download at a time, from the head of the list, until the list is
     * empty or exit() clears the flag.
     */
    private void startLessonItemDownloadTask() {
        new Thread(() -> {
            while (mLIDownloadTaskRun) {
                LessonItemDownloadRequest request;
                synchronized (mLIDownloadRequestLstLock) {
                    // The empty check and the flag clear happen under the lock that
                    // downloadLessonItem uses. A request added just after this point therefore
                    // finds the flag off and starts a new worker.
                    request = getCurrentLIDownloadRequest();
                    if (request == null) {
                        mLIDownloadTaskRun = false;
                        break;
                    }
                }
                String url = request.url;
                long lastEditTime = request.lastUpdateTime;
                String title = request.title;
                // The file name comes from the url alone, so different edit times of the same url
                // are saved to the same path.
                String filePath = Params.DOWNLOAD_DIR + FileUtil.getFileNameByUrl(url);
                // Blocking download. The flag is checked again afterwards so exit() ends the loop
                // before any record is written or toast shown, and the request stays in the list.
                boolean downloadRet = CloudUtil.downloadFile(url, filePath);
                if (!mLIDownloadTaskRun) {
                    break;
                }
                // Only one retry; a second failure is reported to the user.
                if (!downloadRet) {
                    SmartLogger.info(TAG, "Download (" + title + ", " + url + ", " + lastEditTime + ") fail, try again");
                    downloadRet = CloudUtil.downloadFile(url, filePath);
                }
                if (!mLIDownloadTaskRun) {
                    break;
                }
                if (downloadRet) {
                    SmartLogger.info(TAG, "Download (" + title + ", " + url + ", " + lastEditTime + ") success, save to " + filePath);
                    mSmartDBManager.createLessonItemDownloadRecord(url, lastEditTime, filePath);
                    CustomToast.showGrayToast(TeachingAIOApplication.getAppContext().getString(R.string.download_success_tip) + title);
                } else {
                    SmartLogger.info(TAG, "Download (" + title + ", " + url + ", " + lastEditTime + ") fail");
                    CustomToast.showGrayToast(TeachingAIOApplication.getAppContext().getString(R.string.download_fail_tip) + title);
                }
                // The head is removed after the record is written. Between the two steps a status
                // check already finds the record and reports the item as downloaded.
                removeTopLIDownloadRequest();
            }
        }
        ).start();
    }

    /**
     * Runs one update download with one retry on its own thread. A failure after the retry is only
     * visible through the cleared flag.
     */
    private void startNewVersionTask(String url) {
        new Thread(() -> {
            String filePath = Params.DOWNLOAD_DIR + FileUtil.getFileNameByUrl(url);
            boolean downloadRet = CloudUtil.downloadFile(url, filePath);
            if (!downloadRet) {
                SmartLogger.info(TAG, "Download (" + url + ") fail, try again");
                downloadRet = CloudUtil.downloadFile(url, filePath);
            }
            if (downloadRet) {
                SmartLogger.info(TAG, "Download (" + url + ") success, save to " + filePath);
                installAPK(filePath);
            }
            // Cleared on every path, so a new update download can start afterwards.
            mIsDownloadingNewVersion = false;
        }).start();
    }

    /**
     * 跳转到系统安装对话框
     */
    private void installAPK(String filePath) {
        //开启意图
        File file;
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //启动安装程序
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            file = new File(filePath);
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            uri = FileProvider.getUriForFile(mContext, "com.lenovo.teachingaio.fileprovider", file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            file = new File(filePath);
            uri = Uri.fromFile(file);
        }
        // The APK MIME type routes the intent to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    public void exit() {
        // Only clears the flag. The worker sees it after its current download call returns, so a
        // transfer already in progress runs to its end.
        mLIDownloadTaskRun = false;
    }

    /**
     * One queued download: the url and edit time identify it, and the title is used only in logs
     * and toasts.
     */
    private class LessonItemDownloadRequest {
        public String url;
        public long lastUpdateTime;
        public String title;
    }
}
