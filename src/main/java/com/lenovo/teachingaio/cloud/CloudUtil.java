/*
 * Wraps the teaching-cloud REST interface from ApiClient in static methods that block until the
 * answer arrives. Each public method builds a request on the SpaceApi proxy and hands it to call,
 * which waits for the first response and keeps it only if it reports success; data then pulls the
 * payload out of it. Most methods take the token from the caller, but uploadUDMPEvent,
 * queryLatestEditLessonChapter and queryLessonDetailInfo read it from GlobalData. Textbook chapter
 * lists are looked up in SmartDBManager before the network is used, and downloadFile goes around
 * the proxy to stream a URL to disk with its own OkHttp client.
 */
package com.lenovo.teachingaio.cloud;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.core.apiclient.ApiClient;
import com.lenovo.smartedu.core.apiclient.ApiResponse;
import com.lenovo.teachingaio.BuildConfig;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.database.SmartDBManager;
import com.lenovo.teachingaio.fragment.home.bean.LessonDetailInfo;
import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;
import com.lenovo.teachingaio.fragment.home.bean.Textbook;
import com.lenovo.teachingaio.model.ChapterNodeInfo;
import com.lenovo.teachingaio.model.ClassDeviceInfo;
import com.lenovo.teachingaio.model.ClassInfo;
import com.lenovo.teachingaio.model.CurrentLastestVersionInfo;
import com.lenovo.teachingaio.model.FeedbackInfo;
import com.lenovo.teachingaio.model.TeacherUserInfo;
import com.lenovo.teachingaio.model.UDMPEvent;
import com.lenovo.teachingaio.model.VersionUploadInfo;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 教学云接口：同步调用，失败时返回null/false/""
 */
public class CloudUtil {
    private static final String TAG = "CloudUtil";

    /**
     * The proxy is fetched from ApiClient on every call rather than kept in a field.
     */
    private static SpaceApi api() {
        return ApiClient.getApi(SpaceApi.class);
    }

    /**
     * The answer when it is a success, else null; failures are logged.
     */
    private static <T> ApiResponse<T> call(Observable<ApiResponse<T>> observable) {
        try {
            // blockingFirst holds the calling thread until the first item arrives; an error or an
            // empty stream throws instead, and the catch below turns that into null.
            ApiResponse<T> response = observable.blockingFirst();
            if (response.isSuccess()) {
                return response;
            }
            // A reply that arrives but is not a success is logged with its code and msg, then
            // falls through to the null return.
            Logger.i(TAG, "code " + response.code + ": " + response.msg);
        } catch (Exception e) {
            Logger.i(TAG, "call exception:" + e.getMessage());
        }
        return null;
    }

    private static <T> T data(Observable<ApiResponse<T>> observable) {
        // Null means either that the call failed or that a successful reply carried no data;
        // callers cannot tell these two apart.
        ApiResponse<T> response = call(observable);
        return response == null ? null : response.data;
    }

    public static void uploadUDMPEvent(String userId, String eventCode) {
        UDMPEvent event = new UDMPEvent();
        event.appComponent = BuildConfig.APPLICATION_ID;
        event.clientType = ApiClient.getDeviceType();
        event.eventCode = eventCode;
        // The event time is epoch milliseconds written as a decimal string, and each event gets a
        // fresh random UUID as its logId.
        event.eventTime = String.valueOf(System.currentTimeMillis());
        event.logId = UUID.randomUUID().toString();
        event.topic = "TEACHAUX";
        event.userId = userId;
        // The result is discarded, so a failed upload leaves only a log line.
        call(api().uploadUDMPEvent(GlobalData.getInstance().getUserToken(), event));
    }

    public static LessonFilter queryLatestEditLessonChapter() {
        return data(api().queryLatestEditLessonChapter(GlobalData.getInstance().getUserToken()));
    }

    public static LessonDetailInfo queryLessonDetailInfo(int chapterId) {
        return data(api().queryLessonDetailInfo(GlobalData.getInstance().getUserToken(), chapterId));
    }

    public static List<Textbook> queryLessonsTextbooks(String token) {
        return data(api().queryLessonsTextbooks(token));
    }

    /**
     * 章节目录，本地缓存14天
     */
    public static List<ChapterNodeInfo> queryTextbookChapters(String token, int bookId) {
        SmartDBManager db = SmartDBManager.getInstance(TeachingAIOApplication.getAppContext());
        // Any non-null stored content is parsed and returned, so the network is used only when the
        // database gives back null.
        String content = db.getTextbookChaptersContent(bookId);
        if (content != null) {
            // The anonymous TypeToken subclass keeps the generic List<ChapterNodeInfo> type, which
            // Gson needs to build ChapterNodeInfo elements.
            return new Gson().fromJson(content, new TypeToken<List<ChapterNodeInfo>>() {
            }.getType());
        }
        List<ChapterNodeInfo> chapters = data(api().queryTextbookChapters(token, bookId));
        // Only a non-null result is stored: a failed request writes nothing and is retried on the
        // next call, while an empty list is cached like any other.
        if (chapters != null) {
            db.createTextbookChaptersRecord(bookId, new Gson().toJson(chapters));
        }
        return chapters;
    }

    public static TeacherUserInfo queryTeacherUserInfo(String token) {
        return data(api().queryTeacherUserInfo(token));
    }

    public static CurrentLastestVersionInfo queryCurrentLastestVersion(String token) {
        // The application id is sent with the token so the server answers for this package.
        return data(api().queryCurrentLastestVersion(token, BuildConfig.APPLICATION_ID));
    }

    public static List<ClassInfo> queryTeachClasses(String token) {
        return data(api().queryTeachClasses(token));
    }

    public static List<ClassDeviceInfo> queryClassDevicesInfo(String token, String classId) {
        return data(api().queryClassDevicesInfo(token, classId));
    }

    /**
     * 上传文件，返回其云端地址
     */
    public static String uploadFile(String token, String path) {
        File file = new File(path);
        // The file is sent as an octet-stream body, with its bare name passed separately from the
        // full path.
        String url = data(api().uploadFile(token, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file)));
        // A failed upload, or a success with no URL, gives "" rather than null.
        return url == null ? "" : url;
    }

    public static boolean uploadFeedback(String token, FeedbackInfo info) {
        // Only the success flag counts here; the reply's data is ignored, so a success with null
        // data still gives true.
        return call(api().uploadFeedback(token, info)) != null;
    }

    /**
     * 上传版本记录
     */
    public static boolean uploadVersionInfo(String token, VersionUploadInfo info) {
        return call(api().uploadVersionInfo(token, info)) != null;
    }

    /**
     * 下载文件
     *
     * @param loadUrl  下载地址
     * @param filePath 保存路径
     */
    public static boolean downloadFile(@NonNull String loadUrl, @NonNull String filePath) {
        // The URL is parsed here, before the try, so an unparseable loadUrl throws
        // IllegalArgumentException out of the method instead of returning false.
        Request request = new Request.Builder().url(loadUrl).build();
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // A new client is built for each call, with 20 s to connect and 120 s allowed per
            // socket read rather than for the whole download.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // execute blocks until the headers arrive; an HTTP error status does not throw but
            // comes back as a normal Response.
            Response response = client.newCall(request).execute();
            // Each read copies at most 1024 bytes, so a 10 KB body takes at least ten passes of
            // the loop below.
            byte[] buff = new byte[1024];
            is = response.body().byteStream();
            // An error status leaves the file as it was; the body, an error page, is not saved.
            if (!response.isSuccessful()) {
                return false;
            }

            // FileOutputStream truncates any existing file at filePath before the body is copied
            // into it.
            fos = new FileOutputStream(new File(filePath));
            int len;
            // read returns -1 at end of stream, and a pass may get fewer than 1024 bytes, which is
            // why only len bytes are written.
            while ((len = is.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            // The data is flushed before true is returned, so the caller can open the file as soon
            // as this method reports success.
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.i("Agent.downloadFile", "downloadFile exception:" + e.getMessage());
        } finally {
            // The two streams are closed in separate try blocks so that a failure closing one
            // still lets the other close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.i("Agent.downloadFile", "inputStream close exception:" + e.getMessage());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.i("Agent.downloadFile", "outputStream close exception:" + e.getMessage());
                }
            }
        }
        // Reached only after an IOException; bytes already written stay in the file at filePath.
        return false;
    }
}
