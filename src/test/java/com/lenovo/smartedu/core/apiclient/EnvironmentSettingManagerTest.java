/*
 * Checks how the environment setters turn a given URL into each service's base URL, starting from
 * an SDK with no saved environment file. Most setters keep only the scheme, host and port and then
 * add their service's own fixed path. The device-manager setter is given a bare host with no
 * scheme, and the spoken-English setter is given a full URL; both cases are checked below.
 */
package com.lenovo.smartedu.core.apiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentSettingManagerTest {

    @Test
    public void hostOverridesKeepTheBasePath() {
        // Removes any saved environment file before the SDK starts, so the expected URLs below
        // follow only from the calls in this test.
        Cloud.ENV_JSON.delete();
        Cloud.startSdk();
        EnvironmentSettingManager.setAccountPlatformBaseUrl("http://stand.in:8081/ignored/path?q=1");
        assertEquals("http://stand.in:8081/apis/v1.0/", EnvironmentSettingManager.getAccountPlatformBaseUrl());
        // The smart-class URL follows the account-platform host until it is set on its own, which
        // happens on the next line.
        assertEquals("http://stand.in:8081/apis/v1.0/", EnvironmentSettingManager.getSmartClassBaseUrl());
        EnvironmentSettingManager.setSmartClassBaseUrl("https://class.stand.in/");
        assertEquals("https://class.stand.in/apis/v1.0/", EnvironmentSettingManager.getSmartClassBaseUrl());
        EnvironmentSettingManager.setDeviceManagePlatformBaseUrl("stand.in");
        // A bare host with no scheme leaves the device-manager URL at its default.
        assertEquals("https://devices.school-cloud.example/devicemanager/apis/v1.0/", EnvironmentSettingManager.getDeviceManagePlatformBaseUrl());
        EnvironmentSettingManager.setSpaceBaseUrl("http://space.stand.in:9000");
        assertEquals("http://space.stand.in:9000/space/apis/v1.0/", EnvironmentSettingManager.getSpaceBaseUrl());
        EnvironmentSettingManager.setSpokenEnglishBaseUrl("http://english.stand.in");
        // The spoken-English getter still returns null after its setter is called.
        assertNull(EnvironmentSettingManager.getSpokenEnglishBaseUrl());
    }
}
