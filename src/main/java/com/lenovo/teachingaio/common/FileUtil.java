package com.lenovo.teachingaio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 文件工具
 */
public class FileUtil {

    private static final String TAG = "FileUtil";
    private static final String AUTHORITY = "com.lenovo.teachingaio.fileprovider";

    /**
     * 清空目录下的内容，目录本身保留
     */
    public static void clearDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearDir(file.getPath());
                }
                file.delete();
            }
        }
    }

    public static boolean moveFile(String srcPath, String destPath) {
        return new File(srcPath).renameTo(new File(destPath));
    }

    public static boolean copyFile(String srcPath, String destPath) {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            SmartLogger.error(TAG, "copyFile: " + e.getMessage());
            return false;
        }
    }

    public static void createDir(String dirPath) {
        new File(dirPath).mkdirs();
    }

    public static void deleteFile(String filePath) {
        if (isExist(filePath)) {
            new File(filePath).delete();
        }
    }

    public static boolean isExist(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    public static boolean writeFile(String filePath, byte[] data) {
        try (OutputStream out = new FileOutputStream(filePath)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            SmartLogger.error(TAG, "writeFile: " + e.getMessage());
            return false;
        }
    }

    /**
     * @return 文件内容，失败时为null
     */
    public static byte[] readFile(String filePath) {
        File file = new File(filePath);
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            int len;
            while (read < data.length && (len = in.read(data, read, data.length - read)) > 0) {
                read += len;
            }
            return data;
        } catch (IOException e) {
            SmartLogger.error(TAG, "readFile: " + e.getMessage());
            return null;
        }
    }

    /**
     * "/a/b/c.jpg" → "c.jpg"
     */
    public static String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /**
     * "/a/b/c.jpg" → "c"（withExt为false时）
     */
    public static String getFileName(String filePath, boolean withExt) {
        String name = getFileName(filePath);
        int dot = name.lastIndexOf('.');
        return withExt || dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * "/a/b/c.jpg" → "/a/b/"
     */
    public static String getFileDir(String filePath) {
        return filePath.substring(0, filePath.lastIndexOf('/') + 1);
    }

    /**
     * 下载地址的文件名（去掉查询参数）
     */
    public static String getFileNameByUrl(String url) {
        return getFileName(url.split("\\?")[0]);
    }

    /**
     * 小写扩展名，没有时为""
     */
    public static String getFileExtensionName(String filePath) {
        if (filePath == null) {
            return "";
        }
        String name = getFileName(filePath);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * 文件大小，单位MB，向上取整（空文件或不存在为0）
     */
    public static int getFileSizeByMB(String filePath) {
        return (int) Math.ceil(new File(filePath).length() / (1024.0 * 1024.0));
    }

    public static boolean isSupportedImageFormat(String filePath) {
        return Arrays.asList("jpg", "jpeg", "png", "bmp").contains(getFileExtensionName(filePath));
    }

    /**
     * 相册返回的Uri对应的文件路径，取不到时为null
     */
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            SmartLogger.error(TAG, "getImagePath: " + e.getMessage());
            return null;
        }
    }

    /**
     * 通知图库更新该文件（含已删除的文件）
     */
    public static void scanFileByMediaScanner(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
        }
    }

    public static boolean pickImageFile(Activity activity, int requestCode) {
        return startForResult(activity, null, null, requestCode);
    }

    public static boolean pickImageFile(Fragment fragment, int requestCode) {
        return startForResult(fragment.getActivity(), fragment, null, requestCode);
    }

    /**
     * 拍照，照片保存到filePath
     */
    public static boolean captureImageFile(Activity activity, String filePath, int requestCode) {
        return startForResult(activity, null, filePath, requestCode);
    }

    public static boolean captureImageFile(Fragment fragment, String filePath, int requestCode) {
        return startForResult(fragment.getActivity(), fragment, filePath, requestCode);
    }

    /**
     * 用本机应用打开文件
     */
    public static boolean openFileWithLocalApp(Context context, String filePath) {
        try {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtensionName(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(context, AUTHORITY, new File(filePath)),
                    type == null ? "*/*" : type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            SmartLogger.error(TAG, "openFileWithLocalApp: " + e.getMessage());
            return false;
        }
    }

    /**
     * outputPath为null时从相册选图，否则拍照保存到outputPath
     */
    private static boolean startForResult(Activity activity, Fragment fragment, String outputPath, int requestCode) {
        try {
            Intent intent;
            if (outputPath == null) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, new File(outputPath)));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            return true;
        } catch (Exception e) {
            SmartLogger.error(TAG, "startForResult: " + e.getMessage());
            return false;
        }
    }
}
