/*
 * OkHttp interceptor that logs each request before passing it down the chain, then logs the
 * response and returns it unchanged. Headers and request bodies are logged only when showResponse
 * is set or Logger.DEBUG is on. Otherwise, only the request line, URL and status code appear.
 * Bodies are logged only when their media type counts as text. Response bodies are read from a
 * cloned buffer so the caller can still consume them.
 */
package com.lenovo.smartedu.core.apiclient;

import android.text.TextUtils;

import com.lenovo.smartedu.common.utils.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class LoggerInterceptor implements Interceptor {
    public static final String TAG = Logger.getTag();
    /**
     * When true, this forces detailed request and response logging even when Logger.DEBUG is off.
     */
    private boolean showResponse;
    private String tag;

    /**
     * An empty or null tag falls back to the shared TAG.
     */
    public LoggerInterceptor(String tag, boolean showResponse) {
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        this.showResponse = showResponse;
        this.tag = tag;
    }

    /**
     * The request is logged before proceed, so it appears even when the call throws.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logForRequest(chain);
        Response response = chain.proceed(request);
        return logForResponse(response);
    }

    /**
     * Any exception while logging is swallowed so that logging can never fail the call. The same
     * response object is always returned.
     */
    private Response logForResponse(Response response) {
        try {
            HttpUrl url = response.request().url();
            Logger.d(tag, "url : " + url);
            Logger.d(tag, "code : " + response.code());
            if (showResponse || Logger.DEBUG) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    MediaType mediaType = responseBody.contentType();
                    if (mediaType != null) {
                        Logger.d(tag, "responseBody's contentType : " + mediaType.toString());

                        if (isText(mediaType)) {
                            long contentLength = responseBody.contentLength();
                            BufferedSource source = responseBody.source();
                            // Buffering the whole body into the source's buffer allows a copy to
                            // be read below while the original bytes stay available downstream.
                            source.request(Long.MAX_VALUE); // Buffer the entire body.
                            Buffer buffer = source.buffer();
                            MediaType contentType = responseBody.contentType();
                            Charset charset = StandardCharsets.UTF_8;
                            if (contentType != null && contentType.charset(StandardCharsets.UTF_8) != null) {
                                charset = contentType.charset(StandardCharsets.UTF_8);
                            }
                            // A length of 0 skips logging, while -1 (unknown length) is still read
                            // and logged.
                            if (charset != null && contentLength != 0) {
                                // Reading from a clone leaves the shared buffer intact for the
                                // response consumer.
                                String body = buffer.clone().readString(charset);
                                Logger.d(tag, "responseBody's content : " + body);
                            }
                        } else {
                            Logger.d(tag, "responseBody's content :  maybe [file part] , too large too print , ignored!");
                        }
                    } else {
                        Logger.d(tag, "responseBody's contentType is null ");
                    }
                } else {
                    Logger.d(tag, "responseBody is null ");
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * The detail flag and the body flag share one condition, so bodies are logged exactly when
     * details are.
     */
    private void logForRequest(Chain chain) throws IOException {
        boolean showDetails = showResponse || Logger.DEBUG;
        boolean logBody = showResponse || Logger.DEBUG;
        Request request = chain.request();
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // connection() is null when the interceptor is added as an application interceptor, so
        // HTTP/1.1 is printed as an assumed protocol.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage = "--> " + request.method() + ' ' + request.url() + ' ' + protocol;
        if (!showDetails && hasRequestBody) {
            // In the short form, only the length is shown, and it can read -1 when the length is
            // unknown.
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        Logger.d(tag, requestStartMessage);

        if (showDetails) {
            // Request body headers are only present when installed as a network interceptor. Force
            // them to be included (when available) so there values are known.
            if (hasRequestBody) {
                if (requestBody.contentType() != null) {
                    Logger.d(tag, "Content-Type: " + requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    Logger.d(tag, "Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    Logger.d(tag, name + ": " + headers.value(i));
                }
            }

            if (!logBody || !hasRequestBody) {
                Logger.d(tag, "--> END " + request.method());
            } else {
                // The body is written into a separate buffer so it can be decoded for the log.
                Buffer requestBuffer = new Buffer();
                requestBody.writeTo(requestBuffer);

                Charset charset = StandardCharsets.UTF_8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(StandardCharsets.UTF_8);
                }
                Logger.d(tag, "");
                // A body without a media type fails isText and is reported as binary.
                if (isText(contentType)) {
                    Logger.d(tag, requestBuffer.readString(charset));
                    Logger.d(tag, "--> END " + request.method()
                            + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    Logger.d(tag, "--> END " + request.method() + " (binary "
                            + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }
    }

    /**
     * Matches the "text" type or the exact subtypes json, xml, html and webviewhtml. For example,
     * "text/plain" and "application/json" pass, but "application/vnd.api+json" fails because its
     * whole subtype is compared.
     */
    private boolean isText(MediaType mediaType) {
        if (mediaType != null) {
            if (mediaType.type() != null && mediaType.type().equals("text")) {
                return true;
            }
            if (mediaType.subtype() != null) {
                if (mediaType.subtype().equals("json")
                        || mediaType.subtype().equals("xml")
                        || mediaType.subtype().equals("html")
                        || mediaType.subtype().equals("webviewhtml")) {
                    return true;
                }
            }
        }
        return false;
    }

}
