/*
 * Process-wide singleton holding the account service handle, the currently shown preview,
 * projection and desktop activities, the desktop-stream start info and a bounded queue of desktop
 * frames. Construction creates the working directories. clear() drops the account and the preview
 * and projection activity references, empties the temporary directories and discards the
 * singleton, so the next getInstance builds a new one. The user getters call the remote account
 * service and return null when it is absent, logged out or throws RemoteException. A producer puts
 * frames through insertDesktopScreenFrame and a consumer blocks in getDesktopScreenFrame.
 */
package com.lenovo.teachingaio.common;

import android.os.RemoteException;

import com.lenovo.smartedu.account.aidl.IAccountInterface;
import com.lenovo.teachingaio.activity.classroom.DesktopScreenActivity;
import com.lenovo.teachingaio.activity.classroom.PreviewCameraActivity;
import com.lenovo.teachingaio.activity.classroom.PreviewImageActivity;
import com.lenovo.teachingaio.activity.classroom.PreviewPPTActivity;
import com.lenovo.teachingaio.activity.classroom.PreviewVideoActivity;
import com.lenovo.teachingaio.activity.classroom.ProjectImageActivity;
import com.lenovo.teachingaio.connection.AssistantMessage;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 存储项目的全局数据：账号信息、当前页面activity、桌面流时的投影信息
 */
public class GlobalData {

    private final String TAG = GlobalData.class.getSimpleName();
    /**
     * Remote account service interface. Any call on it can throw RemoteException.
     */
    private IAccountInterface mAccount;
    private PreviewImageActivity mPreviewImageActivity;
    private ProjectImageActivity mProjectImageActivity;
    private PreviewCameraActivity mPreviewCameraActivity;
    private PreviewVideoActivity mPreviewVideoActivity;
    private PreviewPPTActivity mPreviewPPTActivity;
    private DesktopScreenActivity mDesktopScreenActivity;
    /**
     * Created only by initDesktopScreenFrameQueue. Until then the frame methods do nothing and
     * return 0 or null.
     */
    private LinkedBlockingQueue<byte[]> mDesktopScreenFrameQueue;
    private AssistantMessage.DesktopScreenStart mDesktopScreenInfo;


    private GlobalData() {
        mAccount = null;
        mPreviewImageActivity = null;
        mProjectImageActivity = null;
        mPreviewCameraActivity = null;
        mPreviewVideoActivity = null;
        mPreviewPPTActivity = null;
        mDesktopScreenActivity = null;
        mDesktopScreenInfo = null;
        checkDirs();
    }

    private static GlobalData mInstance;

    public static synchronized GlobalData getInstance() {
        if (null == mInstance) {
            mInstance = new GlobalData();
        }
        return mInstance;
    }

    /**
     * Runs on every construction, including the first getInstance after clear() has reset the
     * singleton.
     */
    private void checkDirs() {
        FileUtil.createDir(Params.APP_DIR);
        FileUtil.createDir(Params.IMAGE_PROJECTION_DIR);
        FileUtil.createDir(Params.IMAGE_PROJECTION_TMP_DIR);
        FileUtil.createDir(Params.PPT_CONTROL_DIR);
        FileUtil.createDir(Params.DOWNLOAD_DIR);
    }

    /**
     * Empties only temporary directories. DOWNLOAD_DIR and IMAGE_PROJECTION_DIR keep their
     * contents through clear().
     */
    private void clearDirs() {
        FileUtil.clearDir(Params.IMAGE_PROJECTION_TMP_DIR);
        FileUtil.clearDir(Params.PPT_CONTROL_DIR);
        FileUtil.clearDir(Params.CONNECTION_RECEIVE_FILE_DIR);
    }

    public void setAccountService(IAccountInterface account) {
        mAccount = account;
    }

    public IAccountInterface getAccountService() {
        return mAccount;
    }

    public String getUsereId() {
        String userId = null;
        try {
            // Short-circuit order: each check is a remote call, and getUser is called a second
            // time to read the field. Null results if any check fails.
            if (null != mAccount && mAccount.isUserLogined() && null != mAccount.getUser()) {
                userId = mAccount.getUser().userId;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return userId;
    }

    public String getUserName() {
        String userName = null;
        try {
            if (null != mAccount && mAccount.isUserLogined() && null != mAccount.getUser()) {
                userName = mAccount.getUser().userName;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return userName;
    }

    public String getUserAccount() {
        String userAccount = null;
        try {
            if (null != mAccount && mAccount.isUserLogined() && null != mAccount.getUser()) {
                userAccount = mAccount.getUser().userAccount;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return userAccount;
    }

    public String getUserToken() {
        String token = null;
        try {
            // Unlike the other user getters, this one logs why the token ended up null.
            if (null != mAccount) {
                if (mAccount.isUserLogined()) {
                    token = mAccount.getToken();
                } else {
                    SmartLogger.info(TAG, "mAccount is not logined, token is null");
                }
            } else {
                SmartLogger.info(TAG, "mAccount is null, token is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            SmartLogger.info(TAG, "mAccount RemoteException: " + e.getMessage() + ", token is null");
        }
        return token;
    }

    public String getUserAvatar() {
        String imageUrl = null;
        try {
            if (null != mAccount && mAccount.isUserLogined() && null != mAccount.getUser()) {
                imageUrl = mAccount.getUser().avatar;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    public void setPreviewImageActivity(PreviewImageActivity activity) {
        mPreviewImageActivity = activity;
    }

    public PreviewImageActivity getPreviewImageActivity() {
        return mPreviewImageActivity;
    }

    public void setProjectImageActivity(ProjectImageActivity activity) {
        mProjectImageActivity = activity;
    }

    public ProjectImageActivity getProjectImageActivity() {
        return mProjectImageActivity;
    }

    public void setPreviewCameraActivity(PreviewCameraActivity activity) {
        mPreviewCameraActivity = activity;
    }

    public PreviewCameraActivity getPreviewCameraActivity() {
        return mPreviewCameraActivity;
    }

    public void setPreviewVideoActivity(PreviewVideoActivity activity) {
        mPreviewVideoActivity = activity;
    }

    public PreviewVideoActivity getPreviewVideoActivity() {
        return mPreviewVideoActivity;
    }

    public void setPreviewPPTActivity(PreviewPPTActivity activity) {
        mPreviewPPTActivity = activity;
    }

    public PreviewPPTActivity getPreviewPPTActivity() {
        return mPreviewPPTActivity;
    }

    public void setDesktopScreenInfo(AssistantMessage.DesktopScreenStart info) {
        mDesktopScreenInfo = info;
    }

    public AssistantMessage.DesktopScreenStart getDesktopScreenInfo() {
        return mDesktopScreenInfo;
    }

    public void setDesktopScreenActivity(DesktopScreenActivity activity) {
        mDesktopScreenActivity = activity;
    }

    public DesktopScreenActivity getDesktopScreenActivity() {
        return mDesktopScreenActivity;
    }

    public void initDesktopScreenFrameQueue() {
        // Holds up to 1000 frames. Calling this again replaces the queue and drops any frames
        // still waiting in the old one.
        mDesktopScreenFrameQueue = new LinkedBlockingQueue<byte[]>(1000);
    }

    public void insertDesktopScreenFrame(byte[] frame) {
        if (null != mDesktopScreenFrameQueue) {
            try {
                // put blocks the producer while 1000 frames are waiting, so a slow consumer holds
                // back the sender instead of frames being lost.
                mDesktopScreenFrameQueue.put(frame);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getDesktopScreenFrameCount() {
        if (null != mDesktopScreenFrameQueue) {
            return mDesktopScreenFrameQueue.size();
        }
        return 0;
    }

    public byte[] getDesktopScreenFrame() {
        if (null != mDesktopScreenFrameQueue) {
            try {
                // take blocks until a frame arrives. Null comes back only when there is no queue
                // or the wait is interrupted.
                return mDesktopScreenFrameQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void clearDesktopScreenFrameQueue() {
        if (null != mDesktopScreenFrameQueue) {
            // Discards waiting frames but keeps the queue, so frames can still be inserted
            // afterwards.
            mDesktopScreenFrameQueue.clear();
        }
    }

    public void clear() {
        mAccount = null;
        mPreviewImageActivity = null;
        mProjectImageActivity = null;
        mPreviewCameraActivity = null;
        mPreviewVideoActivity = null;
        mPreviewPPTActivity = null;
        clearDirs();
        // Callers still holding this object keep working with it, but they see the fields cleared
        // above.
        mInstance = null;
    }
}
