/*
 * Contract for geo-fence checks that take a management flag and a sync flag, plus location updates
 * and pushed policy commands.
 */
package com.lenovo.smartedu.common.iprovider;

import android.location.Location;

import com.lenovo.smartedu.common.IPushCommand;

public interface IGeoFenceMonitorService {
    String PATH = "IGeoFenceMonitorService";

    void checkGeoFence(boolean isMgmt, boolean needSync);
    void onLocationChanged(Location location);
    void execPolicy(IPushCommand cmd);
}
