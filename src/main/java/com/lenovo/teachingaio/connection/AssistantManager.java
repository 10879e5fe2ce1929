/*
 * Singleton that finds a PC peer and keeps the connection to it. connect() builds a list of
 * candidate addresses: the last saved address, a ".50" address on the local subnet, then device
 * addresses fetched from the cloud for each class. It then tries the candidates one at a time
 * through AssistantAgent; each failure stops that agent and, after 100 ms, moves on to the next
 * index, and running out of candidates reports failure. A cancel flag is checked between steps.
 * Received commands and thumbnail files go to the AssistantManagerCallback, and
 * sendAssistantMessage sends file ids as files and everything else as messages. setDataCallback
 * must be called before connect(), because several paths call mCallback without a null check.
 */
package com.lenovo.teachingaio.connection;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lenovo.smartclass.connection.SendFileEvent;
import com.lenovo.smartclass.connection.SmartMessage;
import com.lenovo.teachingaio.cloud.CloudUtil;
import com.lenovo.teachingaio.common.FileUtil;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.common.SharedPreferencesUtil;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.common.Utils;
import com.lenovo.teachingaio.model.ClassDeviceInfo;
import com.lenovo.teachingaio.model.ClassInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
* Implement the functions of setDataCallback()/connect()/disconnect()
* */
public class AssistantManager {
    public static final String TAG = "AssistantManager";
    /**
     * Created lazily with the context of the first getInstance call; contexts passed to later
     * calls are ignored.
     */
    private static AssistantManager mInstance;
    Context mContext;
    /**
     * Filled once in the constructor and shared by every AssistantAgent this manager creates.
     */
    private HashMap<Integer, Class> mId2ObjectMap;

    private AssistantAgent mAssistantAgent = null;
    /**
     * Guards the creation and teardown of mAssistantAgent, so at most one agent exists at a time.
     */
    private Object mAssistantAgentLock = new Object();
    private List<String> mConnectIPList = null;
    /**
     * Index of the candidate being tried; startAssistantAgent() increments it before use, so -1
     * means the next try uses element 0.
     */
    private int mConnectIPListIndex = -1;
    /**
     * Set by the agent callbacks; connect() and disconnect() read it to decide whether to act.
     */
    boolean mConnected;

    /**
     * Pending cancel request; connect() clears it, and so does checkCancel once it has seen it.
     */
    private boolean isCanceled = false;

    AssistantManager.AssistantManagerCallback mCallback;

    public void setDataCallback(AssistantManager.AssistantManagerCallback callback) {
        mCallback = callback;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AssistantManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AssistantManager(context);
        }
        return mInstance;
    }

    private AssistantManager(Context context) {
        mContext = context;
        mConnected = false;
        // Registers the payload class for each command id sent from the PC; several PPT ids share
        // PPTControlFileBasicInfo.
        mId2ObjectMap = new HashMap<>();
        //PC -> Android
        mId2ObjectMap.put(AssistantMessage.ID_CURRENT_CLASSROOM_INFO, AssistantMessage.CurrentClassroomInfo.class);
        mId2ObjectMap.put(AssistantMessage.ID_CHANGE_CURRENT_CLASSROOM_INFO, AssistantMessage.CurrentClassroomInfo.class);
        mId2ObjectMap.put(AssistantMessage.ID_UPDATE_SELECTED_LESSON_RESOUECE, AssistantMessage.CurrentSelectedLessonInfo.class);
        mId2ObjectMap.put(AssistantMessage.ID_IMAGE_PROJECTION_WINDOWS_TOUCH_EVENT, AssistantMessage.ImageProjectionWindowsTouchEvent.class);
        mId2ObjectMap.put(AssistantMessage.ID_DESKTOP_SCREEN_START, AssistantMessage.DesktopScreenStart.class);
        mId2ObjectMap.put(AssistantMessage.ID_PPT_CONTROL_WINDOWS_CANCEL, AssistantMessage.PPTControlFileBasicInfo.class);
        mId2ObjectMap.put(AssistantMessage.ID_PPT_CONTROL_WINDOWS_FULLSCREEN_FINISH, AssistantMessage.PPTControlWindowsFullscreenFinish.class);
        mId2ObjectMap.put(AssistantMessage.ID_PPT_CONTROL_THUMBNAIL_GENERATED_READY, AssistantMessage.PPTControlFileBasicInfo.class);
        mId2ObjectMap.put(AssistantMessage.ID_PPT_CONTROL_THUMBNAIL_GENERATED_FAILED, AssistantMessage.PPTControlFileBasicInfo.class);
        mId2ObjectMap.put(AssistantMessage.ID_PPT_CONTROL_PAGE_IMAGE_FILE, AssistantMessage.PPTControlPageImageFile.class);
        mId2ObjectMap.put(AssistantMessage.ID_PPT_CONTROL_ANDROID_SEEK_RESPONSE, AssistantMessage.PPTControlAndroidSeekResponse.class);
        mId2ObjectMap.put(AssistantMessage.ID_PPT_CONTROL_WINDOWS_SEEK, AssistantMessage.PPTControlWindowsSeek.class);
        mId2ObjectMap.put(AssistantMessage.ID_PPT_CONTROL_ANDROID_COMMENT_ON, AssistantMessage.PPTControlFileBasicInfo.class);
        mId2ObjectMap.put(AssistantMessage.ID_PPT_CONTROL_ANDROID_COMMENT_OFF, AssistantMessage.PPTControlFileBasicInfo.class);
        mId2ObjectMap.put(AssistantMessage.ID_PPT_CONTROL_WINDOWS_STOP, AssistantMessage.PPTControlFileBasicInfo.class);
        mId2ObjectMap.put(AssistantMessage.ID_PPT_CONTROL_WINDOWS_INIT_FAILED, AssistantMessage.PPTControlFileBasicInfo.class);
        mId2ObjectMap.put(AssistantMessage.ID_STUDENT_SCREEN_STATUS, AssistantMessage.StudentScreenStatus.class);

    }

    public interface AssistantManagerCallback {
        void onConnectedToPC(boolean isSuccess);

        void onDisconnectedToPC();

        // should not take too much time, if time consumed, do it in the background
        void onMessageReceived(int commandID, Object commandObject);

        void OnSendFileProgress(int eventID, String filePath, int iParameter, String sParameter, SmartMessage.FileEventID fileID, int progress);
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Does nothing while connected; otherwise drops any stale cancel request and starts building
     * the candidate list, which in turn launches the connection attempts.
     */
    public void connect() {
        if (!mConnected) {
            SmartLogger.info(TAG, "Call connect()");
            isCanceled = false;
            generateConnectIPList();
        }

    }

    /**
     * Only raises the flag; it takes effect at the next checkpoint, and it does not undo an
     * attempt that then succeeds.
     */
    public void cancelConnect() {
        SmartLogger.info(TAG, "Call cancelConnect()");
        isCanceled = true;
    }

    /**
     * Returns true once per cancel request and resets the flag, so one cancel stops exactly one
     * step and the next cycle starts clean.
     */
    final boolean checkCancel() {
        if (isCanceled) {
            SmartLogger.info(TAG, "Current isCanceled = true");
            isCanceled = false;
            return true;
        } else {
            return false;
        }
    }

    private void generateConnectIPList() {
        // A fresh list each cycle replaces the previous one, so addresses never carry over between
        // connect() calls.
        mConnectIPList = new ArrayList<String>();
        SmartLogger.info(TAG, "*********generateConnectIPList*********");

        // The last address that connected successfully is tried first.
        String teacherPCIP = SharedPreferencesUtil.getTeacherPCIP(mContext);
        if (!TextUtils.isEmpty(teacherPCIP)) {
            mConnectIPList.add(teacherPCIP);
            SmartLogger.info(TAG, "Add last connected teacher PC IP " + teacherPCIP + " to connectIPList");
        }

        if (Utils.isNetworkAvailable(mContext)) {
            String localIP = Utils.getCurrentIP(mContext);
            String fixedIP = localIP.substring(0, localIP.lastIndexOf(".") + 1) + "50";
            SmartLogger.info(TAG, "Add fixed IP " + fixedIP + " to connectIPList");
            mConnectIPList.add(fixedIP);
        } else {
            // Without a network, a literal fixed address is used instead of one derived from the
            // local IP.
            mConnectIPList.add("192.168.1.50");
            SmartLogger.info(TAG, "Add fixed IP 192.168.1.50 to connectIPList");
        }

        // First cancel checkpoint, before any cloud work or thread is started.
        if (checkCancel()) {
            SmartLogger.info(TAG, "Before cloud querying, so return directly");
            return;
        }

        // The cloud queries and the start of the first attempt run on this background thread.
        new Thread(() -> {
            String userToken = GlobalData.getInstance().getUserToken();

            if (checkCancel()) {
                SmartLogger.info(TAG, "Before querying teach classes info, so return directly");
                return;
            }

            // Without a user token, only the saved and fixed addresses are tried.
            if (!TextUtils.isEmpty(userToken)) {
                SmartLogger.info(TAG, "Prepare to query teach classes info");
                List<ClassInfo> classInfoList = CloudUtil.queryTeachClasses(userToken);
                if (classInfoList != null && classInfoList.size() > 0) {
                    // Each class's device list is queried in turn, with a cancel check before
                    // every query, so a cancel can stop the loop partway.
                    for (int i = 0; i < classInfoList.size(); i++) {
                        String classId = classInfoList.get(i).classId;

                        if (!TextUtils.isEmpty(classId)) {
                            if (checkCancel()) {
                                SmartLogger.info(TAG, "Before querying class device info, so return directly");
                                return;
                            }
                            SmartLogger.info(TAG, "Prepare to query classId " + classId + " device info");
                            List<ClassDeviceInfo> classDeviceInfoList = CloudUtil.queryClassDevicesInfo(userToken, classId);
                            if (classDeviceInfoList != null && classDeviceInfoList.size() > 0) {
                                addToConnectIPList(classDeviceInfoList);
                            } else {
                                SmartLogger.info(TAG, "No ip records");
                            }
                        }
                    }
                }
            }

            if (mConnectIPList.size() == 0) {
                mCallback.onConnectedToPC(false);
            } else {
                if (checkCancel()) {
                    SmartLogger.info(TAG, "Before starting AssistantAgent, so return directly");
                    return;
                }
                // Resets the index so the first attempt uses the first candidate, the saved
                // address when there is one.
                mConnectIPListIndex = -1;
                startAssistantAgent();
            }
        }).start();
    }

    private void addToConnectIPList(List<ClassDeviceInfo> classDeviceInfoList) {
        for (int i = 0; i < classDeviceInfoList.size(); i++) {
            String localip = classDeviceInfoList.get(i).localip;
            if (!TextUtils.isEmpty(localip)) {
                String[] ipArrays = localip.split(";");

                for (int j = 0; j < ipArrays.length; j++) {
                    if (!mConnectIPList.contains(ipArrays[j])) {
                        mConnectIPList.add(ipArrays[j]);
                        SmartLogger.info(TAG, "Add " + ipArrays[j] + " to connectIPList");
                    }
                }
            }
        }
    }

    /**
     * Advances to the next candidate, or reports failure once the index passes the end of the
     * list. It is called from the cloud thread for the first try and from the retry thread after
     * each failure.
     */
    final void startAssistantAgent() {
        mConnectIPListIndex++;
        if (mConnectIPListIndex >= mConnectIPList.size()) {
            SmartLogger.info(TAG, "mConnectIPListIndex(" + mConnectIPListIndex + ") >= mConnectIPList.size(" + mConnectIPList.size() + "), so stop connect process");
            mCallback.onConnectedToPC(false);
        } else {
            if (checkCancel()) {
                SmartLogger.info(TAG, "Before starting next AssistantAgent, so stop next try");
                return;
            }
            startAssistantAgent(mConnectIPList.get(mConnectIPListIndex));
        }
    }

    /**
     * Skips creating an agent while one still exists; the failure path stops the old agent first,
     * so a retry can create the next one.
     */
    private void startAssistantAgent(String ip) {
        synchronized (mAssistantAgentLock) {
            if (mAssistantAgent == null) {
                mAssistantAgent = new AssistantAgent(mContext, ip, Params.SMART_ASSISTANT_PORT, mId2ObjectMap, mAssistantAgentDataCallback);
                mAssistantAgent.connect();
                SmartLogger.info(TAG, "AssistantAgent connecting to " + ip);
            }
        }
    }

    private AssistantAgent.AssistantAgentCallback mAssistantAgentDataCallback = new AssistantAgent.AssistantAgentCallback() {
        @Override
        public void onConnected(boolean connectSuccess, String successIp) {
            SmartLogger.info(TAG, "AssistantAgent onConnected(" + connectSuccess + ")");
            // Mirrors the result of the latest attempt.
            mConnected = connectSuccess;
            if (connectSuccess) {
                // A success wins over a pending cancel; the check here only clears the flag.
                if (checkCancel()) {
                    SmartLogger.info(TAG, "Connected success in this AssistantAgent, so ignore cancel");
                }
                // Saved so the next generateConnectIPList puts this address first.
                SharedPreferencesUtil.setTeacherPCIP(mContext, successIp);
                SmartLogger.info(TAG, "Save successIp: " + successIp);
                mCallback.onConnectedToPC(true);
            } else {
                // The failed agent is torn down so that startAssistantAgent(ip) can create the
                // next one.
                stopAssistantAgent();
                if (checkCancel()) {
                    SmartLogger.info(TAG, "Connected fail in this AssistantAgent, so exit directly");
                } else {
                    // The next attempt runs on a new thread after a 100 ms pause, not on the
                    // failed agent's connect thread.
                    new Thread(() -> {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startAssistantAgent();
                    }).start();
                }

            }
        }

        @Override
        public void onMessageReceived(int commandID, Object commandObject) {
            if (mCallback != null) {
                mCallback.onMessageReceived(commandID, commandObject);
            }
        }

        // File-send completion is not passed on to the manager's callback.
        @Override
        public void onSendFileFinished(int commandID, String filePath) {
        }

        @Override
        public void OnSendFileProgress(SmartMessage.FileEventID fileEventID, SendFileEvent fileEvent, int progress) {
            // Flattens the SendFileEvent into separate arguments for the manager's callback.
            mCallback.OnSendFileProgress(fileEvent.eventId, fileEvent.filePath, fileEvent.iparameter, fileEvent.strparameter, fileEventID, progress);
        }

        @Override
        public void onReceivedFile(int commandID, String filePath, int iParameter, String sParameter) {
            // Only thumbnail files are handled; any other received file is ignored. sParameter
            // carries the file's metadata as JSON, the file bytes are read from disk into
            // fileData, and the result is delivered as an ordinary message.
            AssistantMessage.PPTControlThumbnailFile thumbnailFile;
            if (commandID == AssistantMessage.ID_PPT_CONTROL_THUMBNAIL_FILE) {
                thumbnailFile = new Gson().fromJson(sParameter, AssistantMessage.PPTControlThumbnailFile.class);
                thumbnailFile.fileData = FileUtil.readFile(filePath);
                if (mCallback != null) {
                    mCallback.onMessageReceived(commandID, thumbnailFile);
                }
            }
        }

        @Override
        public void onDisconnected() {
            SmartLogger.info(TAG, "AssistantAgent onDisconnected");
            // Clears the state and the agent but does not start a new search; connect() has to be
            // called again.
            mConnected = false;
            stopAssistantAgent();
            if (mCallback != null) {
                mCallback.onDisconnectedToPC();
            }
        }
    };

    /**
     * After this returns, mAssistantAgent is null, which lets startAssistantAgent(ip) create a new
     * agent.
     */
    final void stopAssistantAgent() {
        synchronized (mAssistantAgentLock) {
            if (mAssistantAgent != null) {
                mAssistantAgent.stop();
                mAssistantAgent = null;
            }
        }
    }

    /**
     * Acts only while connected; an attempt that is still in progress is stopped with
     * cancelConnect instead.
     */
    public void disconnect() {
        if (mConnected) {
            stopAssistantAgent();
        }
    }

    /**
     * Reads the agent field once into a local; nothing is sent while no agent exists. For the two
     * file ids, commandObject must be a file path string: image projection files are sent with an
     * empty string parameter, and camera videos carry the file name as the string parameter.
     */
    public void sendAssistantMessage(int messageID, Object commandObject) {
        AssistantAgent agent = mAssistantAgent;
        if (agent != null) {
            if (messageID == AssistantMessage.ID_IMAGE_PROJECTION_FILE) {
                agent.sendFile(messageID, (String) commandObject, 0, "");
            } else if (messageID == AssistantMessage.ID_CAMERA_RECORDED_VIDEO) {
                agent.sendFile(messageID, (String) commandObject, 0, FileUtil.getFileName((String) commandObject));
            } else {
                agent.sendMessage(messageID, commandObject);
            }
        }
    }
}
