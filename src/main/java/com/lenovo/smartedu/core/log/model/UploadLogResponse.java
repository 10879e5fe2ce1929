/*
 * Treats any response code at or above SUCCESS_CODE as a success.
 */
package com.lenovo.smartedu.core.log.model;

import com.lenovo.smartedu.core.apiclient.ApiResponse;

public class UploadLogResponse<T> extends ApiResponse {

    @Override
    public boolean isSuccess() {
        return code >= SUCCESS_CODE;
    }
}
