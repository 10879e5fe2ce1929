/*
 * OkHttp interceptor that checks each JSON response body for a token error code after the call
 * returns. When "code" is 1001 or 1002, it records a log event with the request path, logs the
 * user out through IUserService if that service is available, and throws InvalidTokenException.
 * Because only IOException and JsonParseException are caught, that exception reaches the caller of
 * the call. Other responses are returned unchanged, and their bodies remain readable because the
 * interceptor reads a cloned buffer.
 */
package com.lenovo.smartedu.core.apiclient;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.log.business.SmartEduLogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class TokenInterceptor implements Interceptor {
    public static final String TAG = Logger.getTag();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        return tokenCodeIntercept(response);
    }

    /**
     * The encoded path is kept only for the log record written on a token error.
     */
    private Response tokenCodeIntercept(Response response) {
        try {
            String path = "";
            HttpUrl url = response.request().url();
            if (url != null) {
                path = url.encodedPath();
            }
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    if (isJsonResponse(contentType)) {
                        long contentLength = responseBody.contentLength();
                        BufferedSource source = responseBody.source();
                        // Buffers the full body so the clone read below leaves it readable for the
                        // caller.
                        source.request(Long.MAX_VALUE); // Buffer the entire body.
                        Buffer buffer = source.buffer();
                        MediaType mediaType = responseBody.contentType();
                        Charset charset = StandardCharsets.UTF_8;
                        if (mediaType != null && mediaType.charset(StandardCharsets.UTF_8) != null) {
                            charset = mediaType.charset(StandardCharsets.UTF_8);
                        }
                        // An empty body is skipped, while an unknown length (-1) is still parsed.
                        if (charset != null && contentLength != 0) {
                            String body = buffer.clone().readString(charset);
                            // Fields missing from the JSON keep their defaults, so a body without
                            // "code", or an empty one, parses to 0 and is not treated as a token error.
                            TokenCode tokenCode = new Gson().fromJson(body, TokenCode.class);
                            if (tokenCode == null) {
                                tokenCode = new TokenCode();
                            }
                            Logger.d(TAG, "tokenCode:" + tokenCode.code + " isInvalidTokenError:" + tokenCode.isInvalidTokenError());
                            if (tokenCode.isInvalidTokenError()) {
                                Logger.d(TAG, body);
                                SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(),
                                        "InvalidToken", path,
                                        String.valueOf(tokenCode.code),
                                        tokenCode.msg);
                                IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
                                if (userService != null) {
                                    userService.logout();
                                }
                                // Example message: "code=1002,msg=expired", or just "code=1001"
                                // when msg is empty. The user is already logged out when this is
                                // thrown.
                                throw new InvalidTokenException("code=" + tokenCode.code + (!TextUtils.isEmpty(tokenCode.msg) ? (",msg=" + tokenCode.msg) : ""));
                            }
                        }
                    }
                }
            }
        } catch (IOException | JsonParseException e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Only the exact subtype "json" matches, so "text/json" passes but "application/problem+json"
     * does not.
     */
    private boolean isJsonResponse(MediaType mediaType) {
        return mediaType.type() != null && mediaType.subtype() != null && mediaType.subtype().equals("json");
    }

    /**
     * Gson fills these fields by name from the response's "code" and "msg" keys.
     */
    static class TokenCode {
        public int code;
        public String msg;

        /**
         * Only these two codes end the session. Every other code, including 0, lets the response
         * through.
         */
        public boolean isInvalidTokenError() {
            return code == 1002 || code == 1001;
        }
    }
}
