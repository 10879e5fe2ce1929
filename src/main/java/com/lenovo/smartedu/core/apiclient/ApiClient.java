/*
 * Builds and caches Retrofit service proxies for several backends, choosing an OkHttp client and
 * base URL from a static int API_TYPE constant that each service interface declares. getApi reads
 * that constant by reflection, creates the matching client if needed, builds a Retrofit with the
 * shared Gson converter and RxJava2 call adapter, and keeps the proxy in a weak cache keyed by
 * interface class. Every client runs a header interceptor before LoggerInterceptor: account-style
 * clients add an Authentication value chosen by request path, while device-manage-style clients
 * add the user token, signed clientId/time/token headers and device details. The cache and client
 * fields are guarded by the ApiClient class lock, and reset drops the cached proxies.
 */
package com.lenovo.smartedu.core.apiclient;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IPushService;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.utils.DeviceUtil;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.common.utils.Sha256Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Application meta-data key read by getMDMVersion.
     */
    static final String MDM_VERSION = "MDM_VERSION";
    static final int CONNECT_TIMEOUT_IN_SECONDS = 30;
    static final int READ_TIMEOUT_IN_SECONDS = 30;
    /**
     * Header name for the auth value; hasAuthentication looks for it so a value the service method
     * already set is not overridden.
     */
    public static final String AUTH_HEADER = "Authentication";
    private static final String TAG = Logger.getTag();
    /**
     * One client per API type, each created at most once under the ApiClient lock by its init
     * method.
     */
    private static OkHttpClient mAccountHttpClient, mDeviceManageHttpClient,
            mSmartClassHttpClient, mNtpHttpClient,
            mSuperAdminAccountHttpClient,
            mSuperAdminDeviceManageHttpClient, mSpaceHttpClient;
    /**
     * Proxies keyed by interface class. Values are weak, so a proxy no caller still references can
     * be collected and is rebuilt on the next getApi. Touch it only under the ApiClient class
     * lock.
     */
    private static Map<Class, WeakReference> mApiMap = new ArrayMap<>();

    /**
     * Shared by every Retrofit built here, so converters and adapters are not recreated for each
     * service.
     */
    private static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private static CallAdapter.Factory rxJavaCallAdapterFactory = RxJava2CallAdapterFactory.create();

    /**
     * Values a service interface puts in its static int API_TYPE field. getApi maps 1, 2, 3, 5, 6
     * and 7 to their own clients and any other value to the NTP client.
     */
    public static final int API_ACCOUNT_TYPE = 1;
    public static final int API_DEVICE_MANAGE_TYPE = 2;
    public static final int API_SMART_CLASS_TYPE = 3;
    public static final int API_NTP_TYPE = 4;
    public static final int API_SUPER_ADMIN_ACCOUNT_TYPE = 5;
    public static final int API_SUPER_ADMIN_DEVICE_MANAGE_TYPE = 6;
    public static final int API_SPACE_TYPE = 7;


    static {
        // The account and device-manage clients are built when the class loads; the other clients
        // are built the first time getApi needs them.
        initAccountHttpClient();
        initDeviceManageHttpClient();
    }

    /**
     * Returns the cached proxy for t while its weak reference still holds one; otherwise it builds
     * one for t's API type and caches it. The whole lookup runs under the ApiClient class lock,
     * the same lock reset takes, so two threads never build the same interface at once. An
     * interface without API_TYPE makes getApiType throw IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getApi(Class<T> t) {
        synchronized (ApiClient.class) {
            Object retV = null;
            // wr.get() is null both when nothing was cached and when the earlier proxy was
            // collected; both cases lead to a rebuild.
            WeakReference wr = mApiMap.get(t);
            if (null != wr) {
                retV = wr.get();
            }
            if (null == retV) {
                int apiType = getApiType(t);
                if (apiType == API_ACCOUNT_TYPE) {
                    // The init methods check for null again under the same reentrant lock, so this
                    // outer check only saves a call.
                    if (null == mAccountHttpClient) {
                        initAccountHttpClient();
                    }
                    // The base URL is read from EnvironmentSettingManager when the proxy is built,
                    // so a changed environment reaches only proxies built later, for example after
                    // reset.
                    retV = new Retrofit.Builder().client(mAccountHttpClient)
                            .baseUrl(EnvironmentSettingManager.getAccountPlatformBaseUrl())
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxJavaCallAdapterFactory)
                            .build().create(t);
                } else if (apiType == API_SMART_CLASS_TYPE) {
                    if (null == mSmartClassHttpClient) {
                        initSmartClassHttpClient();
                    }
                    retV = new Retrofit.Builder().client(mSmartClassHttpClient)
                            .baseUrl(EnvironmentSettingManager.getSmartClassBaseUrl())
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxJavaCallAdapterFactory)
                            .build().create(t);
                } else if (apiType == API_SPACE_TYPE) {
                    if (null == mSpaceHttpClient) {
                        initSpaceHttpClient();
                    }
                    retV = new Retrofit.Builder().client(mSpaceHttpClient)
                            .baseUrl(EnvironmentSettingManager.getSpaceBaseUrl())
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxJavaCallAdapterFactory)
                            .build().create(t);
                } else if (apiType == API_DEVICE_MANAGE_TYPE) {
                    if (null == mDeviceManageHttpClient) {
                        initDeviceManageHttpClient();
                    }
                    retV = new Retrofit.Builder().client(mDeviceManageHttpClient)
                            .baseUrl(EnvironmentSettingManager.getDeviceManagePlatformBaseUrl())
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxJavaCallAdapterFactory)
                            .build().create(t);
                } else if (apiType == API_SUPER_ADMIN_ACCOUNT_TYPE) {
                    if (null == mSuperAdminAccountHttpClient) {
                        initSuperAdminAccountHttpClient();
                    }
                    // Super-admin account APIs use the account base URL, but their client has no
                    // TokenInterceptor.
                    retV = new Retrofit.Builder().client(mSuperAdminAccountHttpClient)
                            .baseUrl(EnvironmentSettingManager.getAccountPlatformBaseUrl())
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxJavaCallAdapterFactory)
                            .build().create(t);
                } else if (apiType == API_SUPER_ADMIN_DEVICE_MANAGE_TYPE) {
                    if (null == mSuperAdminDeviceManageHttpClient) {
                        initSuperAdminDeviceManageHttpClient();
                    }
                    // Super-admin device-manage APIs use the device-manage base URL and header
                    // logic on their own client instance.
                    retV = new Retrofit.Builder().client(mSuperAdminDeviceManageHttpClient)
                            .baseUrl(EnvironmentSettingManager.getDeviceManagePlatformBaseUrl())
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxJavaCallAdapterFactory)
                            .build().create(t);
                } else {
                    // Covers API_TYPE 4 and any unrecognised value: the NTP client against the
                    // device-manage base URL.
                    if (null == mNtpHttpClient) {
                        initNtpHttpClient();
                    }
                    retV = new Retrofit.Builder().client(mNtpHttpClient)
                            .baseUrl(EnvironmentSettingManager.getDeviceManagePlatformBaseUrl())
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxJavaCallAdapterFactory)
                            .build().create(t);
                }
                // Only a weak reference is stored, so a caller that wants to reuse the proxy must
                // keep its own reference.
                mApiMap.put(t,new WeakReference(retV));
            }
            return (T) retV;
        }
    }


    /**
     * Reads the static int API_TYPE declared directly on t; getDeclaredField does not see
     * inherited fields. A missing or inaccessible field becomes IllegalArgumentException, and
     * getInt on a field that cannot convert to int throws IllegalArgumentException as well. getInt
     * ignores its argument for a static field.
     */
    static <T> int getApiType(Class<T> t) {
        int apiType;
        try {
            Field field = t.getDeclaredField("API_TYPE");
            field.setAccessible(true);
            apiType = field.getInt(t);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("api not defined API_TYPE !");
        }


        return apiType;
    }

    /**
     * 30 s connect and read timeouts. The lambda adds the device-manage headers to every request;
     * LoggerInterceptor comes after it and sees the request with those headers, because
     * application interceptors run in the order they were added.
     */
    private static void initDeviceManageHttpClient() {
        synchronized (ApiClient.class) {
            if (mDeviceManageHttpClient == null) {
                mDeviceManageHttpClient = new OkHttpClient.Builder()
                        .readTimeout(READ_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .connectTimeout(CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .addInterceptor(chain -> chain.proceed(addDeviceManageHttpClientHeader(chain.request().newBuilder()).build()))
                        .addInterceptor(new LoggerInterceptor(TAG, false))
                        .build();
            }
        }
    }

    /**
     * Configured like the device-manage client, but kept as a separate instance for the
     * super-admin device-manage APIs.
     */
    private static void initSuperAdminDeviceManageHttpClient() {
        synchronized (ApiClient.class) {
            if (mSuperAdminDeviceManageHttpClient == null) {
                mSuperAdminDeviceManageHttpClient = new OkHttpClient.Builder()
                        .readTimeout(READ_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .connectTimeout(CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .addInterceptor(chain -> chain.proceed(addDeviceManageHttpClientHeader(chain.request().newBuilder()).build()))
                        .addInterceptor(new LoggerInterceptor(TAG, false))
                        .build();
            }
        }
    }

    /**
     * Same configuration as the device-manage client; it serves API_TYPE 4 and unknown types.
     */
    private static void initNtpHttpClient() {
        synchronized (ApiClient.class) {
            if (mNtpHttpClient == null) {
                mNtpHttpClient = new OkHttpClient.Builder()
                        .readTimeout(READ_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .connectTimeout(CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .addInterceptor(chain -> chain.proceed(addDeviceManageHttpClientHeader(chain.request().newBuilder()).build()))
                        .addInterceptor(new LoggerInterceptor(TAG, false))
                        .build();
            }
        }
    }

    /**
     * Account headers, then logging, with TokenInterceptor added last so it receives the request
     * after the Authentication header is set.
     */
    private static void initAccountHttpClient() {
        synchronized (ApiClient.class) {
            if (mAccountHttpClient == null) {
                mAccountHttpClient = new OkHttpClient.Builder()
                        .readTimeout(READ_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .connectTimeout(CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .addInterceptor(chain -> chain.proceed(addAccountHttpClientHeader(chain.request().newBuilder()).build()))
                        .addInterceptor(new LoggerInterceptor(TAG, false))
                        .addInterceptor(new TokenInterceptor())
                        .build();
            }
        }
    }

    /**
     * Same chain as the account client, without TokenInterceptor.
     */
    private static void initSuperAdminAccountHttpClient() {
        synchronized (ApiClient.class) {
            if (mSuperAdminAccountHttpClient == null) {
                mSuperAdminAccountHttpClient = new OkHttpClient.Builder()
                        .readTimeout(READ_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .connectTimeout(CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .addInterceptor(chain -> chain.proceed(addAccountHttpClientHeader(chain.request().newBuilder()).build()))
                        .addInterceptor(new LoggerInterceptor(TAG, false))
                        .build();
            }
        }
    }

    /**
     * Configured the same as the account client, TokenInterceptor included.
     */
    private static void initSmartClassHttpClient() {
        synchronized (ApiClient.class) {
            if (mSmartClassHttpClient == null) {
                mSmartClassHttpClient = new OkHttpClient.Builder()
                        .readTimeout(READ_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .connectTimeout(CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .addInterceptor(chain -> chain.proceed(addAccountHttpClientHeader(chain.request().newBuilder()).build()))
                        .addInterceptor(new LoggerInterceptor(TAG, false))
                        .addInterceptor(new TokenInterceptor())
                        .build();
            }
        }
    }

    /**
     * Same chain as the account client, TokenInterceptor included.
     */
    private static void initSpaceHttpClient() {
        synchronized (ApiClient.class) {
            if (mSpaceHttpClient == null) {
                mSpaceHttpClient = new OkHttpClient.Builder()
                        .readTimeout(READ_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .connectTimeout(CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                        .addInterceptor(chain -> chain.proceed(addAccountHttpClientHeader(chain.request().newBuilder()).build()))
                        .addInterceptor(new LoggerInterceptor(TAG, false))
                        .addInterceptor(new TokenInterceptor())
                        .build();
            }
        }
    }

    /**
     * Adds Authentication only when the request has no non-empty one yet. With user token abc and
     * an ordinary path the value is abc. An empty token, or a path containing push/response,
     * switches to the push config token. A path ending in .png, .jpg or .jpeg, or containing
     * silent-login, overrides both with an empty value. A null choice is sent as an empty string.
     */
    static Request.Builder addAccountHttpClientHeader(Request.Builder builder) {
        if (!hasAuthentication(builder)) {
            String token = getToken();
            String authentication;
            if (TextUtils.isEmpty(token) || isPushPath(builder)) {
                authentication = getPushConfigToken();
            } else {
                authentication = token;
            }
            if (isPicturePath(builder)) {
                authentication = "";
            }
            builder.addHeader(AUTH_HEADER,
                    authentication == null ? "" : authentication);
        }
        // Unlike Authentication, these headers are added to every request whatever it already
        // carries.
        builder.addHeader("User-Agent", getUserAgent())
                .addHeader("lang", SmartEduSDK.getInstance().getLang())
                .addHeader("Realm", "platform.example")
                .addHeader("client", "Android " + SmartEduSDK.getInstance().getVersionName())
                .addHeader("deviceId", DeviceUtil.getDeviceID(SmartEduSDK.getInstance().getContext()));
        return builder;
    }

    /**
     * Request.Builder offers no getter, so this reads its private headers field by reflection. It
     * returns true only when a non-empty Authentication value is present. If the field cannot be
     * read, the exception is swallowed and the result is false, so the caller adds its own
     * Authentication header.
     */
    static boolean hasAuthentication(Request.Builder builder) {
        boolean hasAuthentication = false;
        try {
            Class<Request.Builder> builderClass = Request.Builder.class;
            Field headers = builderClass.getDeclaredField("headers");
            headers.setAccessible(true);
            Object headersField = headers.get(builder);
            if (headersField != null) {
                Headers.Builder headersBuilder = (Headers.Builder) headersField;
                hasAuthentication = !TextUtils.isEmpty(headersBuilder.get(AUTH_HEADER));
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        return hasAuthentication;
    }

    /**
     * Reads the builder's private url field and calls encodedPath on it by reflection. The result
     * is true when the path ends with .png, .jpg or .jpeg or contains silent-login. /x.png?v=1
     * counts, since the encoded path leaves out the query, but /x.PNG does not, because the suffix
     * test is case-sensitive. A null url or any reflection error gives false.
     */
    static boolean isPicturePath(Request.Builder builder){
        boolean isPicturePath = false ;
        try {
            Class<Request.Builder> builderClass = Request.Builder.class;
            Field urlField = builderClass.getDeclaredField("url");
            urlField.setAccessible(true);
            Object url = urlField.get(builder);
            if (url!=null) {
                Class httpUrlClass = url.getClass();
                Method encodedPath = httpUrlClass.getDeclaredMethod("encodedPath");
                encodedPath.setAccessible(true);
                Object encodedPathResult = encodedPath.invoke(url);
                if (encodedPathResult instanceof String) {
                    if (((String) encodedPathResult).endsWith(".png") || ((String) encodedPathResult).endsWith(".jpg") || ((String) encodedPathResult).endsWith(".jpeg") || ((String) encodedPathResult).contains("silent-login")) {
                        isPicturePath = true;
                    }
                }
                return isPicturePath;
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Same reflective path lookup as isPicturePath; true when the encoded path contains
     * push/response, e.g. /api/push/response/ack. A null url or a reflection error gives false.
     */
    static boolean isPushPath(Request.Builder builder){
        boolean isPushPath = false ;
        try {
            Class<Request.Builder> builderClass = Request.Builder.class;
            Field urlField = builderClass.getDeclaredField("url");
            urlField.setAccessible(true);
            Object url = urlField.get(builder);
            if (url!=null){
                Class httpUrlClass = url.getClass();
                Method encodedPath = httpUrlClass.getDeclaredMethod("encodedPath");
                encodedPath.setAccessible(true);
                Object encodedPathResult = encodedPath.invoke(url);
                if (encodedPathResult instanceof String) {
                    if (((String) encodedPathResult).contains("push/response")){
                        isPushPath = true ;
                    }
                }
                return isPushPath;
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Adds Authentication whenever the user token is non-empty, with no check for an existing
     * header. When both the MDM app key and secret are set, it adds clientId, the current millis
     * as time, and a token hashed from key, time and secret. The device and OS headers follow on
     * every request.
     */
    static Request.Builder addDeviceManageHttpClientHeader(Request.Builder builder) {
        String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader(AUTH_HEADER,
                    token);
        }
        String mdmAppKey = SmartEduSDK.getInstance().getMdmAppKey();
        String mdmAppSecret = SmartEduSDK.getInstance().getMdmAppSecret();
        if (!TextUtils.isEmpty(mdmAppKey) && !TextUtils.isEmpty(mdmAppSecret)) {
            builder.addHeader("clientId", mdmAppKey);
            // Read once, so the time header and the hash input carry the same value.
            long currentTimeMillis = System.currentTimeMillis();
            builder.addHeader("time", String.valueOf(currentTimeMillis));
            String mdmToken = getMdmToken(mdmAppKey, mdmAppSecret, currentTimeMillis);
            builder.addHeader("token", mdmToken);
        }
        builder.addHeader("User-Agent", getUserAgent())
                .addHeader("lang", SmartEduSDK.getInstance().getLang())
                .addHeader("deviceId", DeviceUtil.getDeviceID(SmartEduSDK.getInstance().getContext()))
                .addHeader("deviceBrand", Build.BRAND)
                .addHeader("deviceType", getDeviceType())
                .addHeader("deviceModel", Build.MODEL)
                .addHeader("version", Build.VERSION.RELEASE)
                .addHeader("versionName", Build.DISPLAY);


        return builder;
    }

    /**
     * Hashes key, time and secret joined in that order with no separator: key k, time 123 and
     * secret s give the input k123s.
     */
    static String getMdmToken(String clientKey, String clientSecret, long time) {
        return Sha256Util.getSHA256(clientKey + time + clientSecret);
    }


    /**
     * Reads the DEVICE_TYPE application meta-data. A NameNotFoundException, or an absent or empty
     * value, falls back to android-tablet.
     */
    public static String getDeviceType() {
        String result;
        try {
            result = SmartEduSDK.getInstance().getContext().getPackageManager()
                    .getApplicationInfo(SmartEduSDK.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("DEVICE_TYPE");
        } catch (PackageManager.NameNotFoundException e) {
            result = null;
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = "android-tablet";
        }
        return result;
    }

    /**
     * Produces e.g. app.pkg(Brand Display;android-tablet 11;42;2.3.0;MDM_1.0) from the package
     * name, Build.BRAND, Build.DISPLAY, a fixed android-tablet, the OS release, the app version
     * code and name, and getMDMVersion. %d needs an integral version code, otherwise String.format
     * throws IllegalFormatConversionException.
     */
    @SuppressLint("DefaultLocale")
    static String getUserAgent() {
        return String.format("%s(%s %s;%s %s;%d;%s;MDM_%s)",
                SmartEduSDK.getInstance().getContext().getPackageName(),
                Build.BRAND,
                Build.DISPLAY, "android-tablet", Build.VERSION.RELEASE,
                SmartEduSDK.getInstance().getVersionCode(), SmartEduSDK.getInstance().getVersionName(),
                getMDMVersion());
    }

    /**
     * MDM_VERSION meta-data, defaulting to 1.0 when it is absent or empty. It is logged on every
     * call, and getUserAgent calls it for every request.
     */
    static String getMDMVersion() {
        String result;
        try {
            result = SmartEduSDK.getInstance().getContext().getPackageManager()
                    .getApplicationInfo(SmartEduSDK.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString(MDM_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            result = null;
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = "1.0";
        }
        Logger.d(TAG, "MDM version:" + result);
        return result;
    }

    /**
     * User token from the IUserService that SmartEduSDK.navigation returns. When no service is
     * found it logs a warning and returns an empty string, which the header methods treat as no
     * token.
     */
    static String getToken() {
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
        if (null != userService) {
            return userService.getToken();
        }
        Logger.w(TAG, "getToken userService IS NULL");
        return "";
    }

    /**
     * Push configuration token from IPushService, or an empty string when no service is found;
     * addAccountHttpClientHeader then sends an empty Authentication value.
     */
    static String getPushConfigToken() {
        Logger.d(TAG, "getPushConfigToken");
        IPushService pushService = SmartEduSDK.getInstance().navigation(IPushService.class);
        if (null != pushService) {
            return pushService.getPushConfigToken();
        }
        Logger.d(TAG, "getPushConfigToken pushService IS NULL");
        return "";
    }

    /**
     * Clears only the proxy cache; the OkHttp clients stay. The next getApi builds fresh proxies
     * with the current base URLs. static synchronized takes the same ApiClient class lock as
     * getApi.
     */
    public static synchronized void reset() {
        mApiMap.clear();
        Logger.d(TAG, "reset");
    }

    @SuppressLint("DefaultLocale")
    public static String getErrorMessage(int stage, int code, final String extendStr) {
        String message = "";
        if (!TextUtils.isEmpty(extendStr)) {
            message = extendStr;
        }
        return message;
    }

    /**
     * Formats the message as Error:<message>; a null message gives Error: with nothing after it,
     * and a null error throws NullPointerException.
     */
    public static String getExceptionMessage(final Throwable error) {
        String errorMessage = error.getMessage();
        if (errorMessage == null)
            errorMessage = "";
        return String.format("Error:%s", errorMessage);
    }
}
