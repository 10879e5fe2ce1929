/*
 * Declares one Retrofit call that fetches an EnvConfig for the given env query value; its absolute
 * URL makes Retrofit bypass the client's base URL.
 */
package com.lenovo.smartedu.core.account.api;

import com.lenovo.smartedu.core.account.model.EnvConfig;
import com.lenovo.smartedu.core.apiclient.ApiClient;
import com.lenovo.smartedu.core.apiclient.ApiResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SmartClassApi {

    int API_TYPE = ApiClient.API_SMART_CLASS_TYPE;

    @GET("https://class.school-platform.example/smartclass/api/v0/common/envConfig")
    Observable<ApiResponse<EnvConfig>> getEnvConfig(@Query("env") String env);
}
