/*
 * Retrofit declaration that posts a request body of log records to the sync-logs path. API_TYPE
 * ties the interface to the device-manage API type defined in ApiClient.
 */
package com.lenovo.smartedu.core.log.api;

import com.lenovo.smartedu.core.apiclient.ApiClient;
import com.lenovo.smartedu.core.log.model.UploadLogResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UploadLogApi {

    String PATH_UPLOAD_LOGS = "logs/sync-logs";

    int API_TYPE = ApiClient.API_DEVICE_MANAGE_TYPE;

    @POST(PATH_UPLOAD_LOGS)
    Observable<UploadLogResponse<String>> uploadLogs(@Body RequestBody body);
}
