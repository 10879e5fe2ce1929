package com.lenovo.teachingaio.cloud;

import android.support.annotation.NonNull;

import com.lenovo.smartedu.common.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CloudUtil {
    /**
     * 下载文件
     *
     * @param loadUrl  下载地址
     * @param filePath 保存路径
     */
    public static boolean downloadFile(@NonNull String loadUrl, @NonNull String filePath) {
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
            Response response = client.newCall(request).execute();
            byte[] buff = new byte[1024];
            is = response.body().byteStream();

            // FileOutputStream truncates any existing file at filePath before the body is copied
            // into it.
            fos = new FileOutputStream(new File(filePath));
            int len;
            while ((len = is.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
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
