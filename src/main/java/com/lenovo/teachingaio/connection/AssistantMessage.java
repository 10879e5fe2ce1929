/*
 * Defines the integer IDs of the messages passed between the assistant app and the computer side,
 * and the payload classes whose public fields carry each message's data. Every ID is ASS_BASE_ID
 * plus an offset, and the IDs are grouped into bands per feature: desktop casting, photo
 * projection, PPT control, camera recording, screen projection and student screen lock. Each
 * payload class is marked with the ID it belongs to. The PPT payloads all embed a
 * PPTControlFileBasicInfo, and its isEquals method lets two messages be matched to the same
 * presentation request.
 */
package com.lenovo.teachingaio.connection;

import android.text.TextUtils;

import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;
import com.lenovo.teachingaio.fragment.home.bean.LessonItem;

import java.io.Serializable;
import java.util.List;

/**
 * 此类包含了智能平板接收的消息类型定义，以及所有消息的具体字段定义
 */
public class AssistantMessage {
    /**
     * Base for every ID in this class: each constant is this value plus a fixed offset, so
     * ID_TEACHER_ASSISTANT_INFO is 2000 + 1 = 2001. Changing it renumbers every message at once,
     * so both ends of the connection would have to use the same new base.
     */
    public static final int ASS_BASE_ID = 2000;

    /**
     * 助手消息
     */
    public static final int ID_TEACHER_ASSISTANT_INFO = ASS_BASE_ID + 1;
    /**
     * Offsets 1 to 8 cover account, classroom and lesson messages, and end below the first feature
     * band, which starts at offset 11.
     */
    public static final int ID_CURRENT_CLASSROOM_INFO = ASS_BASE_ID + 2;
    public static final int ID_TEACHER_DIFFERENT_ACCOUNT = ASS_BASE_ID + 3;
    public static final int ID_CHANGE_CURRENT_CLASSROOM_INFO = ASS_BASE_ID + 4;
    public static final int ID_SELECT_LESSON_ANDROID = ASS_BASE_ID + 5;
    public static final int ID_UPDATE_SELECTED_LESSON_RESOUECE = ASS_BASE_ID + 6;
    public static final int ID_OPEN_LESSON_ITEM = ASS_BASE_ID + 7;
    public static final int ID_STOP_TEACH = ASS_BASE_ID + 8;

    /**
     * 电脑桌面投屏
     * 2011 ~ 2050
     */
    public static final int ID_DESKTOP_SCREEN_REQUEST = ASS_BASE_ID + 11;          //助手请求给电脑端发送投屏开始的信号
    /**
     * The desktop IDs continue in steps of one from the 2011 request up to 2021, so a new desktop
     * message should take 2022 to stay inside the 2011–2050 band.
     */
    public static final int ID_DESKTOP_SCREEN_START = ASS_BASE_ID + 12;            //电脑端收到投屏开始的信号后发送的反馈信号
    public static final int ID_DESKTOP_SCREEN_FRAME = ASS_BASE_ID + 13;            //电脑端发送的桌面投屏数据
    public static final int ID_DESKTOP_SCREEN_COMMENT_ON = ASS_BASE_ID + 14;       //电脑端批注开关打开信号
    public static final int ID_DESKTOP_SCREEN_COMMENT_OFF = ASS_BASE_ID + 15;      //电脑端批注开关关闭信号
    public static final int ID_DESKTOP_SCREEN_ANDROID_TOUCH_EVENT = ASS_BASE_ID + 16;  //助手端批注事件
    public static final int ID_DESKTOP_SCREEN_ANDROID_STOP = ASS_BASE_ID + 17;         //助手端停止演示
    public static final int ID_DESKTOP_SCREEN_WINDOWS_STOP = ASS_BASE_ID + 18;         //电脑端停止演示
    public static final int ID_DESKTOP_SCREEN_FAILED = ASS_BASE_ID + 19;               //电脑端投屏失败
    //助手端文本输入
    public static final int ID_DESKTOP_TEXT_INPUT = ASS_BASE_ID + 20;              //助手文本输入消息
    public static final int ID_DESKTOP_TEXT_DELETE = ASS_BASE_ID + 21;             //助手删除文本消息

    /**
     * 拍照投影
     * 2051 ~ 2100
     */
    public static final int ID_IMAGE_PROJECTION_REQUEST = ASS_BASE_ID + 51;              //助手请求给电脑端发送图片开始的信号
    /**
     * The file message 2052 carries its image as the byte array in ImageProjectionSendFile.
     */
    public static final int ID_IMAGE_PROJECTION_FILE = ASS_BASE_ID + 52;                 //助手成功获取图片后发送文件消息
    public static final int ID_IMAGE_PROJECTION_WINDOWS_SUCCESS = ASS_BASE_ID + 53;      //电脑全屏播放成功
    /**
     * These are declared out of numeric order: the computer's comment on/off messages are
     * 2056/2057 and the assistant's are 2054/2055, so match a received ID by its value, not by its
     * place in this list.
     */
    public static final int ID_IMAGE_PROJECTION_WINDOWS_COMMENT_ON = ASS_BASE_ID + 56;   //电脑端批注打开消息
    public static final int ID_IMAGE_PROJECTION_WINDOWS_COMMENT_OFF = ASS_BASE_ID + 57;  //电脑端批注关闭消息
    public static final int ID_IMAGE_PROJECTION_ANDROID_COMMENT_ON = ASS_BASE_ID + 54;   //助手端批注打开消息
    public static final int ID_IMAGE_PROJECTION_ANDROID_COMMENT_OFF = ASS_BASE_ID + 55;  //助手端批注关闭消息
    public static final int ID_IMAGE_PROJECTION_ANDROID_TOUCH_EVENT = ASS_BASE_ID + 58;  //助手端批注事件
    public static final int ID_IMAGE_PROJECTION_WINDOWS_TOUCH_EVENT = ASS_BASE_ID + 59;  //电脑端批注事件
    public static final int ID_IMAGE_PROJECTION_ANDROID_STOP = ASS_BASE_ID + 60;         //助手端停止演示
    public static final int ID_IMAGE_PROJECTION_WINDOWS_STOP = ASS_BASE_ID + 61;         //电脑端停止演示

    /**
     * PPT投影
     * 2101 ~ 2150
     */
    public static final int ID_PPT_CONTROL_ANDROID_FILE_REQUEST = ASS_BASE_ID + 101;            //助手请求给电脑端发送PPT开始的信号
    public static final int ID_PPT_CONTROL_WINDOWS_CANCEL = ASS_BASE_ID + 102;                  //电脑端取消PPT投影
    public static final int ID_PPT_CONTROL_WINDOWS_FULLSCREEN_FINISH = ASS_BASE_ID + 103;       //电脑端全屏解析完成消息
    public static final int ID_PPT_CONTROL_THUMBNAIL_GENERATED_READY = ASS_BASE_ID + 104;       //电脑全部缩略图生成完毕
    public static final int ID_PPT_CONTROL_THUMBNAIL_GENERATED_FAILED = ASS_BASE_ID + 105;      //电脑端缩略图生成失败
    public static final int ID_PPT_CONTROL_THUMBNAIL_REQUEST = ASS_BASE_ID + 106;               //助手请求缩略图文件
    public static final int ID_PPT_CONTROL_THUMBNAIL_FILE = ASS_BASE_ID + 107;                  //助手请求成功，电脑端发送缩略图信息
    public static final int ID_PPT_CONTROL_PAGE_IMAGE_REQUEST = ASS_BASE_ID + 108;              //助手端请求单页图像文件
    public static final int ID_PPT_CONTROL_PAGE_IMAGE_FILE = ASS_BASE_ID + 109;                 //单页图像文件消息
    /**
     * Each seek is one number below its response: the assistant's seek is 2110 and its response
     * 2111, and the computer's seek is 2112 and its response 2113, even though the declarations
     * here are in a different order.
     */
    public static final int ID_PPT_CONTROL_ANDROID_SEEK_RESPONSE = ASS_BASE_ID + 111;           //助手端PPT跳页的响应
    public static final int ID_PPT_CONTROL_WINDOWS_SEEK_RESPONSE = ASS_BASE_ID + 113;           //电脑端PPT跳页的响应
    public static final int ID_PPT_CONTROL_ANDROID_COMMENT_ON = ASS_BASE_ID + 114;              //助手端批注打开消息
    public static final int ID_PPT_CONTROL_WINDOWS_COMMENT_ON = ASS_BASE_ID + 116;              //电脑端批注打开消息
    public static final int ID_PPT_CONTROL_WINDOWS_COMMENT_OFF = ASS_BASE_ID + 117;             //电脑端批注关闭消息
    public static final int ID_PPT_CONTROL_ANDROID_SEEK = ASS_BASE_ID + 110;                    //助手端请求PPT跳页
    public static final int ID_PPT_CONTROL_WINDOWS_SEEK = ASS_BASE_ID + 112;                    //电脑端请求PPT跳页
    public static final int ID_PPT_CONTROL_ANDROID_COMMENT_OFF = ASS_BASE_ID + 115;             //助手端批注关闭消息
    public static final int ID_PPT_CONTROL_ANDROID_TOUCH_EVENT = ASS_BASE_ID + 118;             //助手端批注事件
    /**
     * The computer's stop is 2120 and the assistant's stop is 2119, which is the reverse of the
     * order in which they are declared.
     */
    public static final int ID_PPT_CONTROL_WINDOWS_STOP = ASS_BASE_ID + 120;                    //电脑端停止演示
    public static final int ID_PPT_CONTROL_ANDROID_STOP = ASS_BASE_ID + 119;                    //助手端停止演示
    public static final int ID_PPT_CONTROL_WINDOWS_INIT_FAILED = ASS_BASE_ID + 121;             //电脑端PPT初始化解析失败

    /**
     * 录播投影
     * 2201 ~ 2250
     */
    public static final int ID_CAMERA_PREVIEW_START = ASS_BASE_ID + 201;                //摄像头预览开始
    public static final int ID_CAMERA_PREVIEW_IMAGE = ASS_BASE_ID + 202;                //摄像头预览图片数据
    public static final int ID_CAMERA_PREVIEW_STOP = ASS_BASE_ID + 203;                 //摄像头预览结束
    public static final int ID_CAMERA_RECORDED_VIDEO = ASS_BASE_ID + 204;               //摄像头录制的视频
    /**
     * The computer's receipt message 2205 follows the recorded video sent as 2204.
     */
    public static final int ID_CAMERA_RECORDED_VIDEO_WINDOWS_RECEIVED = ASS_BASE_ID + 205;                //电脑端已接收录制的视频


    /**
     * 屏幕投影
     * 2251 ~ 2300
     */
    public static final int ID_SCREEN_PROJECTION_START = ASS_BASE_ID + 251;               //屏幕投影开始
    public static final int ID_SCREEN_PROJECTION_FRAME = ASS_BASE_ID + 252;               //屏幕投影图像数据
    public static final int ID_SCREEN_PROJECTION_ANDROID_STOP = ASS_BASE_ID + 253;        //助手端停止演示
    public static final int ID_SCREEN_PROJECTION_WINDOWS_STOP = ASS_BASE_ID + 254;        //电脑端停止演示

    /**
     * 屏幕锁屏/解锁
     * 2301 ~ 2350
     */
    public static final int ID_STUDENT_SCREEN_LOCK_REQUEST = ASS_BASE_ID + 301;         //助手端锁屏学生端请求
    public static final int ID_STUDENT_SCREEN_UNLOCK_REQUEST = ASS_BASE_ID + 302;       //助手端解锁学生端请求
    /**
     * Message 2303 carries a StudentScreenStatus payload, whose status uses the same 1/2 codes as
     * CurrentClassroomInfo.studentScreenStatus.
     */
    public static final int ID_STUDENT_SCREEN_STATUS = ASS_BASE_ID + 303;               //学生端屏幕状态

    /**
     * 助手消息结构定义
     */
    //2001
    public static class TeacherAssistantInfo {
        public String id;
        public String account;
        public String token;
        public String avatar;
        public String name;
    }

    //2002
    public static class CurrentClassroomInfo {
        public String classId;
        public String className;
        public int studentScreenStatus;   /* 学生屏幕状态，1：已解锁，2：已锁屏 */
        public int isSupportInteraction;  /* 是否支持互动，1：是，2：否 */
    }

    //2012
    public static class DesktopScreenStart {
        /**
         * Payload of 2012, which the computer sends after it receives the 2011 request.
         */
        public int encodeType;
        public int width;
        public int height;
    }

    //2013
    public static class DesktopScreenFrame {
        public byte[] data;
    }

    //2016
    public static class DesktopScreenAndroidTouchEvent {
        /**
         * The touch-event payloads for 2016, 2058 and 2059 have these same six fields, and
         * PPTControlAndroidTouchEvent (2118) adds only pptBasicInfo, so a field change has to be
         * repeated in each class.
         */
        public int event_type;
        public int color;
        public int strokeWidth;
        public float xRatio;
        public float yRatio;
        public boolean commentOn;
    }

    //2020
    public static class DesktopScreenAndroidTextInput {
        public String text;
    }

    //2052
    public static class ImageProjectionSendFile {
        public byte[] data;
    }

    //2058
    public static class ImageProjectionAndroidTouchEvent {
        public int event_type;
        public int color;
        public int strokeWidth;
        public float xRatio;
        public float yRatio;
        public boolean commentOn;
    }

    //2059
    public static class ImageProjectionWindowsTouchEvent {
        public int event_type;
        public int color;
        public int strokeWidth;
        public float xRatio;
        public float yRatio;
        public boolean commentOn;
    }

    //2101
    public static class PPTControlAndroidFileRequest {
        /**
         * Carries the file identity and the lesson filter, together with the sizes requested for
         * thumbnails and for full page images.
         */
        public LessonFilter lessonFilter;
        public PPTControlFileBasicInfo pptBasicInfo;
        public int thumbnailWidth;
        public int thumbnailHeight;
        public int pageImageWidth;
        public int pageImageHeight;
    }

    //2103
    public static class PPTControlWindowsFullscreenFinish {
        /**
         * Comparing pptBasicInfo with isEquals against the identity sent in 2101 tells whether
         * this result belongs to that request.
         */
        public PPTControlFileBasicInfo pptBasicInfo;
        public int initialPageIndex;
        public int totalPages;
        public List<String> remarkList;
    }

    //2107
    public static class PPTControlThumbnailFile {
        /**
         * Thumbnail data travels here as a raw byte array, while PPTControlPageImageFile (2109)
         * carries its image as Base64 text that must be decoded before use.
         */
        public PPTControlFileBasicInfo pptBasicInfo;
        public int thumbnailIndex;
        public String winFilePath;
        public byte[] fileData;
        public String padFilePath;
    }

    //2106
    public static class PPTControlThumbnailRequest {
        public PPTControlFileBasicInfo pptBasicInfo;
        public int thumbnailIndex;
    }

    //2108
    public static class PPTControlPageImageRequest {
        public PPTControlFileBasicInfo pptBasicInfo;
        public int pageIndex;
    }

    //2109
    public static class PPTControlPageImageFile {
        public PPTControlFileBasicInfo pptBasicInfo;
        public int pageIndex;
        public String winFilePath;
        public String fileBase64Data;
        public String padFilePath;
    }

    //2110
    public static class PPTControlAndroidSeek {
        public PPTControlFileBasicInfo pptBasicInfo;
        public int jumpToPageIndex;
    }

    //2111
    public static class PPTControlAndroidSeekResponse {
        /**
         * Holds both the requested page and the current page, so comparing the two shows whether
         * the jump landed where it was asked to.
         */
        public PPTControlFileBasicInfo pptBasicInfo;
        public int jumpToPageIndex;
        public int currentPageIndex;
    }

    //2112
    public static class PPTControlWindowsSeek {
        public PPTControlFileBasicInfo pptBasicInfo;
        public int jumpToPageIndex;
    }

    //2113
    public static class PPTControlWindowsSeekResponse {
        public PPTControlFileBasicInfo pptBasicInfo;
        public int jumpToPageIndex;
        public int currentPageIndex;
    }

    //2118
    public static class PPTControlAndroidTouchEvent {
        public PPTControlFileBasicInfo pptBasicInfo;
        public int event_type;
        public int color;
        public int strokeWidth;
        public float xRatio;
        public float yRatio;
        public boolean commentOn;
    }

    //通用
    public static class PPTControlFileBasicInfo implements Serializable {
        /**
         * The path and the request timestamp together identify one presentation request; the same
         * path with a different timestamp counts as a different request.
         */
        public String pptFilePath;
        public long pptRequestTimestamp;

        /**
         * Returns true only when this path is non-empty, equal to the other's path, and the
         * timestamps are equal. For example, {"a.ppt", 100} against {"a.ppt", 100} gives true, but
         * against {"a.ppt", 101} gives false. A null argument, or a null or empty path on this
         * side, always gives false. This is not equals(), so collections do not use it.
         */
        public boolean isEquals(PPTControlFileBasicInfo another) {
            if (another == null)
                return false;
            return (!TextUtils.isEmpty(pptFilePath)) && pptFilePath.equals(another.pptFilePath)
                    && (pptRequestTimestamp == another.pptRequestTimestamp);
        }
    }

    //2303
    public static class StudentScreenStatus {
        public int status;          /* 学生屏幕状态，1：已解锁，2：已锁屏 */
        public String message;
    }

    public class CurrentSelectedLessonInfo {
        public List<LessonItem> itemList; //当前正在讲课的list
        public LessonFilter lessonFilter; //当前正在讲课的filter
    }

    //2007
    public static class OpenLessonItemInfo {
        public LessonItem item;
        public LessonFilter lessonFilter;
    }
}
