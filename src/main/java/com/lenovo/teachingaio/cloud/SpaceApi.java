package com.lenovo.teachingaio.cloud;

import com.lenovo.smartedu.core.apiclient.ApiClient;
import com.lenovo.smartedu.core.apiclient.ApiResponse;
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

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit service for the teaching cloud, on the space client. A null token leaves the header to
 * the client, which sends the logged-in user's.
 */
public interface SpaceApi {

    String PATH_UDMP_EVENT = "udmp/event";
    String PATH_LATEST_EDIT_CHAPTER = "lesson/latest-edit";
    String PATH_LESSON_DETAIL = "lesson/detail";
    String PATH_TEXTBOOKS = "textbook/list";
    String PATH_TEXTBOOK_CHAPTERS = "textbook/chapters";
    String PATH_TEACHER_INFO = "teacher/info";
    String PATH_TEACH_CLASSES = "teacher/classes";
    String PATH_CLASS_DEVICES = "class/devices";
    String PATH_LATEST_VERSION = "version/latest";
    String PATH_UPLOAD_VERSION = "version/upload";
    String PATH_UPLOAD_FILE = "file/upload";
    String PATH_FEEDBACK = "feedback/add";

    int API_TYPE = ApiClient.API_SPACE_TYPE;

    @POST(PATH_UDMP_EVENT)
    Observable<ApiResponse<Object>> uploadUDMPEvent(@Header(ApiClient.AUTH_HEADER) String token, @Body UDMPEvent event);

    @GET(PATH_LATEST_EDIT_CHAPTER)
    Observable<ApiResponse<LessonFilter>> queryLatestEditLessonChapter(@Header(ApiClient.AUTH_HEADER) String token);

    @GET(PATH_LESSON_DETAIL)
    Observable<ApiResponse<LessonDetailInfo>> queryLessonDetailInfo(@Header(ApiClient.AUTH_HEADER) String token, @Query("chapterId") int chapterId);

    @GET(PATH_TEXTBOOKS)
    Observable<ApiResponse<List<Textbook>>> queryLessonsTextbooks(@Header(ApiClient.AUTH_HEADER) String token);

    @GET(PATH_TEXTBOOK_CHAPTERS)
    Observable<ApiResponse<List<ChapterNodeInfo>>> queryTextbookChapters(@Header(ApiClient.AUTH_HEADER) String token, @Query("bookId") int bookId);

    @GET(PATH_TEACHER_INFO)
    Observable<ApiResponse<TeacherUserInfo>> queryTeacherUserInfo(@Header(ApiClient.AUTH_HEADER) String token);

    @GET(PATH_TEACH_CLASSES)
    Observable<ApiResponse<List<ClassInfo>>> queryTeachClasses(@Header(ApiClient.AUTH_HEADER) String token);

    @GET(PATH_CLASS_DEVICES)
    Observable<ApiResponse<List<ClassDeviceInfo>>> queryClassDevicesInfo(@Header(ApiClient.AUTH_HEADER) String token, @Query("classId") String classId);

    @GET(PATH_LATEST_VERSION)
    Observable<ApiResponse<CurrentLastestVersionInfo>> queryCurrentLastestVersion(@Header(ApiClient.AUTH_HEADER) String token, @Query("packageName") String packageName);

    @POST(PATH_UPLOAD_VERSION)
    Observable<ApiResponse<Object>> uploadVersionInfo(@Header(ApiClient.AUTH_HEADER) String token, @Body VersionUploadInfo info);

    /**
     * The file's bytes are the body; data is the URL it is then served at.
     */
    @POST(PATH_UPLOAD_FILE)
    Observable<ApiResponse<String>> uploadFile(@Header(ApiClient.AUTH_HEADER) String token, @Query("name") String name, @Body RequestBody file);

    @POST(PATH_FEEDBACK)
    Observable<ApiResponse<Object>> uploadFeedback(@Header(ApiClient.AUTH_HEADER) String token, @Body FeedbackInfo info);
}
