/*
 * Handles uncaught exceptions process-wide by writing a crash report file and then killing the
 * process. init must be called with a Context; it saves the previous default handler and installs
 * the singleton in its place. On a crash, uncaughtException calls handleException. That stops
 * SmartLogger, collects version name and code into the infos map, and writes those entries plus
 * the stack traces to a timestamped file under Params.CRASH_LOG_DIR.
 */
package com.lenovo.teachingaio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.smartclass.connection.Logger;
import com.lenovo.teachingaio.common.FileUtil;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.common.SmartLogger;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SmartCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "SmartCrashHandler";

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // CrashHandler实例
    private static SmartCrashHandler INSTANCE = new SmartCrashHandler();
    private Context mContext;
    // 用来存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<>();

    // 用于格式化日期,作为日志文件名的一部分
    private DateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss");

    /**
     * 禁止外部创建
     */
    private SmartCrashHandler() {
    }

    /**
     * 获取 CrashHandler 实例
     */
    public static SmartCrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // The previous handler must be read before the replacement; otherwise the saved reference
        // would be this handler and delegating would recurse into itself.
        mContext = context;
        // 获取默认的异常处理类
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置当前为默认异常处理类
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        SmartLogger.error(TAG, "uncaughtException()");
        // handleException returns false only for a null throwable, and then the saved handler
        // takes over if one exists. In every other case, including a null throwable with no saved
        // handler, the process sleeps 200 ms and kills itself, and the previous handler is not
        // called.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 默认异常处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // 若处理了异常信息
            try {
                // An interrupt is ignored; the process is killed either way.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * 自定义错误处理
     */
    private boolean handleException(Throwable ex) {

        SmartLogger.error(TAG, "handleException()");
        // SmartLogger is stopped before the null check, so it stops even when no report is
        // written.
        SmartLogger.stop();

        if (ex == null) {
            return false;
        }
        collectDeviceInfo(mContext);
        saveCrashInfo2File(ex);
        return true;
    }


    /**
     * Get crash info
     */
    private String getCrashInfo(Throwable ex) {
        // Prints the top trace, then walks getCause() and prints each cause into the same string.
        StringBuffer sb = new StringBuffer();
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);

        for (Throwable cause = ex.getCause(); cause != null; cause = cause
                .getCause()) {
            cause.printStackTrace(pw);
        }

        pw.close();

        sb.append(writer.toString());

        return sb.toString();
    }

    /**
     * 收集设备信息
     */
    private void collectDeviceInfo(Context ctx) {

        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null".
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(TAG, "An error occured when collect package info"
                    + e);
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称
     */
    private String saveCrashInfo2File(Throwable ex) {

        StringBuffer sb = new StringBuffer();
        // Entries come out in HashMap order, one key=value per line, followed by a blank line
        // before the traces.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        sb.append("\n");

        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();

        // 循环着把所有的异常信息写入sb中
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }

        pw.close();

        sb.append(writer.toString());

        try {
            // The yyyy-MM-dd-HH-mm-ss pattern has one-second resolution, so two crashes in the
            // same second write the same file and the later one replaces the earlier.
            String time = formatter.format(new Date());
            String fileName = "crash-" + time + ".log";
            // The app directory is created before the crash directory beneath it.
            FileUtil.createDir(Params.APP_DIR);
            FileUtil.createDir(Params.CRASH_LOG_DIR);
            try (FileOutputStream fos = new FileOutputStream(Params.CRASH_LOG_DIR + fileName)) {
                fos.write(sb.toString().getBytes());
            }

            // Returns the file name on success and null if any step throws; handleException
            // ignores the value.
            return fileName;
        } catch (Exception e) {
            Logger.info(TAG, "An error occured while writing file..."
                    + e);
        }
        return null;
    }
}
