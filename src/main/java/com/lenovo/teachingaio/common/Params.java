/*
 * Holds shared constants: service binding names, storage directories under the external storage
 * root, file-name suffixes, network defaults, language tags and lesson resource type codes. Every
 * directory constant ends with "/", so callers join file names directly to it.
 */
package com.lenovo.teachingaio.common;

import android.os.Environment;

/**
 * 应用参数
 **/
public class Params {


    public static final String ACCOUNT_PACKAGE = "com.lenovo.teachingaio";
    public static final String ACCOUNT_CLASS = "com.lenovo.smartedu.core.account.service.AccountManagerService";
    public static final String ACCOUNT_INTENT_ACTION = "com.lenovo.smartedu.action.ACTION_BIND_ACCOUNT";

    /**
     * app pkg name
     */
    public static final String APP_PACKAGE_NAME = ACCOUNT_PACKAGE;

    /**
     * SD路径
     */
    public static final String APP_DIR =
            Environment.getExternalStorageDirectory() + "/TeachingAIO/";

    public static final String IMAGE_PROJECTION_DIR = APP_DIR + "imageProjection/";

    public static final String IMAGE_PROJECTION_TMP_DIR = APP_DIR + "imageProjectionTmp/";

    /**
     * Fixed file name inside the projection directory, so each new projection image replaces the
     * previous one.
     */
    public static final String IMAGE_PROJECTION_FILE_PATH = IMAGE_PROJECTION_DIR + "projection.jpg";

    /**
     * Suffixes that already include the .jpg extension, matching the JPEG that
     * ImageUtil.saveBitmap always writes.
     */
    public static final String IMAGE_GRAY_SUFFIX = "_gray.jpg";
    public static final String IMAGE_BLACKWHITE_SUFFIX = "_blackwhite.jpg";
    public static final String IMAGE_CONTRAST_SUFFIX = "_contrast.jpg";

    // 存放PPT的路径
    public static final String PPT_CONTROL_DIR = APP_DIR + "pptControl/";

    // 存放在手机端通过网络端口接收到的从电脑端传来的文件
    public static final String CONNECTION_RECEIVE_FILE_DIR = APP_DIR + "fileReceive/";

    public static final String DOWNLOAD_DIR = APP_DIR + "download/";

    public static final String FILE_LOG_DIR = APP_DIR + "fileLogs/";

    public static final String CRASH_LOG_DIR = APP_DIR + "crashLogs/";

    public static final String TCP_DEFAULT_IP = "192.168.1.50";

    public static final String TCP_DEFAULT_IP_LAST_PART = "50";

    // 教学助手 socket（网络通讯端口）：20001
    public static int SMART_ASSISTANT_PORT = 20001;

    public static final String LANGUAGE_AREA_ZH_CN = "zh_CN";

    public static final String LANGUAGE_AREA_EN_US = "en_US";

    /**
     * Each resource type has its own code from 0 to 6.
     */
    public static final int LESSON_RESOURCE_TYPE_MATERIAL = 0;
    public static final int LESSON_RESOURCE_TYPE_COURSEWARE = 1;
    public static final int LESSON_RESOURCE_TYPE_MICRO = 2;
    public static final int LESSON_RESOURCE_TYPE_QUESTION = 3;
    public static final int LESSON_RESOURCE_TYPE_PAPER = 4;
    public static final int LESSON_RESOURCE_TYPE_PAINT = 5;
    public static final int LESSON_RESOURCE_TYPE_EXPER = 6;


}
