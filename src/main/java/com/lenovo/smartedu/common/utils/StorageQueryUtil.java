/*
 * Reports device storage as a two-element array of total and used bytes, or null when the query
 * fails. From Android M onward it reflects into StorageManager's hidden getVolumes and reads each
 * volume's type field. It counts mounted-readable private volumes (type 1) and public volumes
 * (type 0). On O and later, private volume size comes from StorageStatsManager through
 * getTotalSize. Below M it reflects into getVolumeList and sums each volume's total and usable
 * space.
 */
package com.lenovo.smartedu.common.utils;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class StorageQueryUtil {
    /**
     * Index 0 holds total space and index 1 holds used space. Used space for a private volume is
     * its size minus free space; for example, size 64000000000 with 20000000000 free adds
     * 44000000000. Any reflection failure on M and later, such as a volume without a public type
     * field, ends in the catch blocks and the method returns null.
     */
    public static long[] queryWithStorageManager(Context context){
        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method method = StorageManager.class.getDeclaredMethod("getVolumes");
                List<Object> volumes = (List<Object>)method.invoke(storageManager);
                long totalSpace = 0;
                long usedSpace = 0;
                for(Object volume:volumes){
                    // Volume types other than 0 and 1 are skipped and contribute nothing to either
                    // total.
                    int type = volume.getClass().getField("type").getInt(volume);
                    if (type == 1) {//VolumeInfo.TYPE_PRIVATE
                        long size = 0;
                        // Below N_MR1 the size stays 0 here, and a failed lookup gives -1, so the
                        // getTotalSpace fallback below supplies it.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String uuid = (String)volume.getClass().getDeclaredMethod("getFsUuid").invoke(volume);
                            // A uuid that is not a valid UUID string makes UUID.fromString throw
                            // IllegalArgumentException. getTotalSize does not catch it, so it
                            // reaches the generic catch here and the whole query returns null.
                            size = getTotalSize(context, uuid);
                        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            size = (long)StorageManager.class.getMethod("getPrimaryStorageSize").invoke(storageManager);
                        }
                        if((boolean)volume.getClass().getDeclaredMethod("isMountedReadable").invoke(volume)) {
                            File f = (File)volume.getClass().getDeclaredMethod("getPath").invoke(volume);
                            if(size <= 0){//如果获取不到private volume的size则使用file.getTotalSpace()方法
                                size = f.getTotalSpace();
                            }
                            totalSpace += size;
                            // getFreeSpace counts all unallocated bytes, while the pre-M branch
                            // uses getUsableSpace, so the two branches measure used space
                            // differently.
                            usedSpace += (size - f.getFreeSpace());
                        }
                    }else if(type == 0/*PUBLIC*/) {
                        if((boolean)volume.getClass().getDeclaredMethod("isMountedReadable").invoke(volume)) {
                            File f = (File)volume.getClass().getDeclaredMethod("getPath").invoke(volume);
                            // Public volumes take their size straight from the file system, with
                            // no StorageStatsManager lookup.
                            usedSpace += (f.getTotalSpace() - f.getFreeSpace());
                            totalSpace += f.getTotalSpace();
                        }
                    }
                }
                return new long[]{totalSpace, usedSpace};
            } catch (SecurityException e) {
                if(Logger.DEBUG) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                if(Logger.DEBUG) {
                    e.printStackTrace();
                }
            }
        }else {
            try {
                Method method = StorageManager.class.getDeclaredMethod("getVolumeList");
                StorageVolume[] volumes = (StorageVolume[])method.invoke(storageManager);
                // A null volume list also ends in the null return.
                if(volumes != null){
                    long totalSpace = 0;
                    long availableSpace = 0;
                    Method getPathFileMethod = null;
                    for(StorageVolume volume : volumes) {
                        // The getPathFile Method is looked up once, from the first volume, and
                        // reused for the rest, which relies on every element sharing that class.
                        if(getPathFileMethod == null) {
                            getPathFileMethod = volume.getClass().getDeclaredMethod("getPathFile");
                        }
                        File f = (File)getPathFileMethod.invoke(volume);
                        totalSpace += f.getTotalSpace();
                        availableSpace += f.getUsableSpace();
                    }
                    // Used space here is total minus usable; for example, total 32000000000 with
                    // 10000000000 usable gives 22000000000 used.
                    return new long[]{totalSpace, totalSpace - availableSpace};
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    static long getTotalSize(Context context, String uuid) {
        // -1 is returned when the stats service is missing (getSystemService gives null, then
        // NullPointerException) or getTotalBytes throws IOException; the caller then falls back to
        // File.getTotalSpace. A null uuid selects the default internal volume through
        // UUID_DEFAULT.
        long totalSize = -1;
        try {
            UUID uuidType = (uuid == null) ? StorageManager.UUID_DEFAULT: UUID.fromString(uuid);
            StorageStatsManager storageStatsManager = (StorageStatsManager)context.getSystemService(Context.STORAGE_STATS_SERVICE);
            totalSize = storageStatsManager.getTotalBytes(uuidType);
        } catch (NoSuchFieldError | NoClassDefFoundError | NullPointerException | IOException e) {
            e.printStackTrace();
        }
        return totalSize;
    }
}
