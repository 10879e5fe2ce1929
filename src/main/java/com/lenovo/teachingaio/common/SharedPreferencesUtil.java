/*
 * Wraps SharedPreferences in two styles. Private typed helpers with fixed defaults use the
 * "TeachingAIO" file and write with commit. The generic get and put pick the getter or putter from
 * the runtime type of a value, take a file name, and write with apply. An empty or null file name
 * maps to the same "TeachingAIO" file, so both styles can share it.
 */
package com.lenovo.teachingaio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

/**
 * app参数类，用于存储应用的个人设置、应用独占的静态参数
 */

public class SharedPreferencesUtil {

    private static final String FNAME_TEACHING_AIO = "TeachingAIO";

    /**
     * Only the teacher PC IP is reset; a null value passed to putString removes the key.
     */
    public static void clear(Context context) {
        setTeacherPCIP(context, null);
    }

    /**
     * 获得教师pc端IP
     *
     * @param context
     * @return
     */
    public static String getTeacherPCIP(Context context) {
        // Returns null when no IP has been stored.
        return getString(context, "teacherPCIP");
    }

    /**
     * 设置教师pc端IP
     * @param context
     * @param teacherPCIP
     */
    public static void setTeacherPCIP(Context context, String teacherPCIP) {
        setString(context, "teacherPCIP", teacherPCIP);
    }

    public static boolean getFirstUseScreenProjection(Context context) {
        // getBoolean defaults to true, so this reports true until false is stored.
        return getBoolean(context, "firstUseScreenProjection");
    }

    public static void setFirstUseScreenProjection(Context context, boolean first) {
        setBoolean(context, "firstUseScreenProjection", first);
    }

    private static String getString(Context context, String key) {
        return context.getSharedPreferences(FNAME_TEACHING_AIO, Context.MODE_PRIVATE)
                .getString(key, null);
    }

    private static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.
                getSharedPreferences(FNAME_TEACHING_AIO, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, unlike the apply used in put.
        editor.commit();
    }

    private static int getInt(Context context, String key) {
        // -1 is returned when the key is missing, here and in getLong.
        return context.getSharedPreferences(FNAME_TEACHING_AIO, Context.MODE_PRIVATE)
                .getInt(key, -1);
    }

    private static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.
                getSharedPreferences(FNAME_TEACHING_AIO, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static long getLong(Context context, String key) {
        return context.getSharedPreferences(FNAME_TEACHING_AIO, Context.MODE_PRIVATE)
                .getLong(key, -1);
    }

    private static void setLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.
                getSharedPreferences(FNAME_TEACHING_AIO, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(FNAME_TEACHING_AIO, Context.MODE_PRIVATE)
                .getBoolean(key, true);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.
                getSharedPreferences(FNAME_TEACHING_AIO, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The default's type decides which getter runs. A null default or an unsupported type returns
     * the whole map from getAll instead of a single value. If the key holds a different type than
     * the default, the SharedPreferences getter throws ClassCastException.
     */
    public static Object get(String filename, Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(filename),
                Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Set) {
            return sp.getStringSet(key, (Set<String>) defaultObject);
        }
        return sp.getAll();
    }

    /**
     * A null object removes the key. Any other unsupported type changes nothing, but apply is
     * still called.
     */
    public static void put(String filename, Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(filename),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Set) {
            editor.putStringSet(key, (Set<String>) object);
        } else if (object == null) {
            editor.remove(key);
        }
        // apply writes to disk asynchronously; the in-memory value is visible to later reads
        // straight away.
        editor.apply();
    }

    private static String getFileName(String filename) {
        // The equality test leaves the result unchanged, because both branches give "TeachingAIO"
        // for that name.
        if (!TextUtils.isEmpty(filename) && !FNAME_TEACHING_AIO.equals(filename)) {
            return filename;
        } else {
            return FNAME_TEACHING_AIO;
        }
    }

}
