/*
 * Contract with a single no-argument, no-result check of invalid state.
 */
package com.lenovo.smartedu.common.iprovider;

public interface IInvalidStateService {
    String PATH = "IInvalidStateService";

    void checkInvalidState();
}
