/*
 * Declares the account service as Retrofit endpoints, each returning an RxJava Observable of
 * ApiResponse wrapping the payload. Paths are relative, so they resolve against the base URL the
 * client is built with. The user/ calls send plain LoginRequest or UpdateMyPasswordRequest bodies.
 * The rndKey header and the rndValue taken by LoginRequestV2.encodeAccessWord and
 * UpdateMyPasswordRequestV2.encode share their names with the two fields of the RndCodeResponse
 * from getAuthRndCode, so that call comes before the rndKey calls.
 */
package com.lenovo.smartedu.core.account.api;

import com.lenovo.smartedu.core.account.model.Avatar;
import com.lenovo.smartedu.core.account.model.Captcha;
import com.lenovo.smartedu.core.account.model.LoginRequest;
import com.lenovo.smartedu.core.account.model.LoginRequestV2;
import com.lenovo.smartedu.core.account.model.LoginResponse;
import com.lenovo.smartedu.core.account.model.LoginResponseV2;
import com.lenovo.smartedu.core.account.model.RefreshTokenRequest;
import com.lenovo.smartedu.core.account.model.RefreshTokenResponse;
import com.lenovo.smartedu.core.account.model.RndCodeResponse;
import com.lenovo.smartedu.core.account.model.StudentInfo;
import com.lenovo.smartedu.core.account.model.UpdateMyPasswordRequest;
import com.lenovo.smartedu.core.account.model.UpdateMyPasswordRequestV2;
import com.lenovo.smartedu.core.account.model.UpdatePrivacyRequest;
import com.lenovo.smartedu.core.account.model.UserInfo;
import com.lenovo.smartedu.core.account.utils.ManifestUtils;
import com.lenovo.smartedu.core.apiclient.ApiResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AccountApi {

    String PATH_GET_USER_INFO = "user/get";
    String PATH_GET_AVATARS = "user/get-avatars";
    String PATH_UPDATE_USER_INFO = "user/update";
    String PATH_UPDATE_MY_AVATAR = "user/default-avatar";
    String PATH_GET_STUDENT_INFO = "student/get-info";
    String PATH_LOGIN = "user/login";
    String PATH_SLIENT_LOGIN = "user/silent-login";
    String PATH_LOGOUT = "auth/logout";
    String PATH_REFRESH_TOKEN = "auth/ref-token";
    String PATH_UPDATE_MY_PWD = "user/update-my-pass";
    String PATH_UPDATE_PRIVACY = "privacy/update";

    String PATH_LOGOUT_V3 = "auth/logout-v3";
    String PATH_REFRESH_TOKEN_V3 = "auth/ref-token-v3";
    String PATH_AUTH_CAPTCHA = "auth/captcha";
    String PATH_AUTH_LOGIN = "auth/login";
    String PATH_AUTH_LOGIN_V3 = "auth/login-v3";
    String PATH_AUTH_LOGIN_APD = "auth/login-apd";
    String PATH_AUTH_LOGIN_WITH_CAPTCHA = "auth/login-ap";

    String PATH_AUTH_RND_CODE = "auth/rnd-code";

    String PATH_AUTH_UPDATE_MY_PWD = "auth/update-my-pass";

    /**
     * Interface fields are implicitly static final, so this is read from ManifestUtils once, when
     * the interface is initialized, and is never refreshed afterwards.
     */
    int API_TYPE = ManifestUtils.getAccountApiType();

    /**
     * 获取头像列表
     */
    @GET(PATH_GET_AVATARS)
    Observable<ApiResponse<List<Avatar>>> getAvatars();

    /**
     * 用户登陆
     */
    @POST(PATH_LOGIN)
    Observable<ApiResponse<LoginResponse>> login(@Body LoginRequest loginRequest);

    /**
     * Sends rndKey as an HTTP header of that name, and Retrofit leaves the header out when rndKey
     * is null. accessWord goes out exactly as the body holds it, so it is hashed only if
     * encodeAccessWord was called.
     */
    @POST(PATH_AUTH_LOGIN)
    Observable<ApiResponse<LoginResponseV2>> authLogin(@Header("rndKey") String rndKey,
            @Body LoginRequestV2 loginRequest);

    /**
     * The result carries captchaId and a captcha string; call Captcha.generateBitmap on it to get
     * an image.
     */
    @GET(PATH_AUTH_CAPTCHA)
    Observable<ApiResponse<Captcha>> getAuthCaptcha();

    /**
     * POST with no body; the RndCodeResponse supplies the rndKey header and the rndValue salt used
     * by the rndKey calls.
     */
    @POST(PATH_AUTH_RND_CODE)
    Observable<ApiResponse<RndCodeResponse>> getAuthRndCode();

    /**
     * Takes the same header and body as authLogin; only the path differs, and the same holds for
     * oauthLoginAPD and oauthLoginWitchCaptcha.
     */
    @POST(PATH_AUTH_LOGIN_V3)
    Observable<ApiResponse<LoginResponseV2>> oauthLoginV3(@Header("rndKey") String rndKey,
            @Body LoginRequestV2 loginRequest);

    @POST(PATH_AUTH_LOGIN_APD)
    Observable<ApiResponse<LoginResponseV2>> oauthLoginAPD(@Header("rndKey") String rndKey,
            @Body LoginRequestV2 loginRequest);

    /**
     * LoginRequestV2 has captchaId and captcha fields named like those of the Captcha returned by
     * getAuthCaptcha.
     */
    @POST(PATH_AUTH_LOGIN_WITH_CAPTCHA)
    Observable<ApiResponse<LoginResponseV2>> oauthLoginWitchCaptcha(@Header("rndKey") String rndKey,
            @Body LoginRequestV2 loginRequest);

    /**
     * 用户静默登陆
     */
    @POST(PATH_SLIENT_LOGIN)
    Observable<ApiResponse<LoginResponse>> silentLogin(@Body LoginRequest loginRequest);

    /**
     * 注销
     */
    @GET(PATH_LOGOUT)
    Observable<ApiResponse<String>> logout();

    /**
     * Has the same shape as logout, a GET with no parameters, so only the path tells the two
     * apart.
     */
    @GET(PATH_LOGOUT_V3)
    Observable<ApiResponse<String>> logoutV3();

    /**
     * 获取用户信息
     */
    @GET(PATH_GET_USER_INFO)
    Observable<ApiResponse<UserInfo>> getUserInfo();

    /**
     * 获取学生信息
     */
    @GET(PATH_GET_STUDENT_INFO)
    Observable<ApiResponse<StudentInfo>> getStudentInfo();

    /**
     * 更新用户信息
     */
    @POST(PATH_UPDATE_USER_INFO)
    Observable<ApiResponse<String>> updateUserInfo(@Body UserInfo request);

    /**
     * 更新用户头像
     */
    @POST(PATH_UPDATE_MY_AVATAR)
    Observable<ApiResponse<String>> updateMyAvatar(@Body Avatar request);

    /**
     * 刷新token
     */
    @POST(PATH_REFRESH_TOKEN)
    Observable<ApiResponse<RefreshTokenResponse>> refreshToken(@Body RefreshTokenRequest request);

    /**
     * 刷新token
     */
    @POST(PATH_REFRESH_TOKEN_V3)
    Observable<ApiResponse<RefreshTokenResponse>> refreshTokenV3(
            @Body RefreshTokenRequest request);


    /**
     * 更新密码
     */
    @POST(PATH_UPDATE_MY_PWD)
    Observable<ApiResponse<String>> updateMyPass(@Body UpdateMyPasswordRequest request);

    /**
     * Overloads the plain updateMyPass, and Java picks this form by its two arguments. The body is
     * sent as held, so it is hashed only if UpdateMyPasswordRequestV2.encode was called on it
     * first.
     */
    @POST(PATH_AUTH_UPDATE_MY_PWD)
    Observable<ApiResponse<String>> updateMyPass(@Header("rndKey") String rndKey,
            @Body UpdateMyPasswordRequestV2 request);

    /**
     * 更新隐私
     */
    @POST(PATH_UPDATE_PRIVACY)
    Observable<ApiResponse<String>> updatePrivacy(@Body UpdatePrivacyRequest request);

}
