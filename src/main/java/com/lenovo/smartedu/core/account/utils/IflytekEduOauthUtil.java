/*
 * Reaches an optional OAuth library only through reflection, so this class loads even when that
 * library is absent. isAnhuiProvincePlatformAvaible probes for the EduOauth class. The instance
 * from getEduOauth is what loginH5, getEduOauthLoginName and logout invoke on. Every helper except
 * logout catches the reflection failures it lists and then returns null or does nothing, so a
 * missing library or a changed signature shows up only as absent results.
 */
package com.lenovo.smartedu.core.account.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IflytekEduOauthUtil {
    public static boolean isAnhuiProvincePlatformAvaible() {
        try {
            getEduOauthClass();
            return true;
        } catch (ClassNotFoundException e) {

        }
        return false;
    }

    public static Class getEduOauthClass() throws ClassNotFoundException {
        return Class.forName("com.iflytek.oauth.EduOauth");
    }

    public static Class getIRequestListenerClass() throws ClassNotFoundException {
        return Class.forName("com.iflytek.oauth.IRequestListener");
    }

    public static Object getEduOauth() {
        try {
            Class clazz = getEduOauthClass();
            Field field = clazz.getDeclaredField("eduOauth");
            field.setAccessible(true);
            // eduOauth is read as a static field, and get ignores the object passed for static
            // fields, so passing the Class works. An unset field or any lookup failure gives null.
            return field.get(clazz);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    public static String getEduOauthLoginName(Object eduOauth) {
        try {
            Class clazz = getEduOauthClass();
            Method method = clazz.getDeclaredMethod("getLoginName");
            method.setAccessible(true);
            // A null eduOauth makes invoke throw NullPointerException, which reaches the caller
            // because only the listed reflection exceptions are caught.
            return (String) method.invoke(eduOauth);
        } catch (IllegalAccessException e) {
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        }
        return null;
    }


    public static void logout(Object eduOauth, Object requestListener) throws Throwable {
        // Unlike the other helpers, this one passes every failure to the caller. It searches the
        // runtime class of eduOauth with getDeclaredMethod, which finds logout only if that exact
        // class declares it, not if it is inherited.
        Method method = eduOauth.getClass().getDeclaredMethod("logout", getIRequestListenerClass());
        method.setAccessible(true);
        method.invoke(eduOauth, requestListener);
    }

    public static void registInstance(Context context, String appId, String appKey, String appSecret) {

        try {
            Class clazz = getEduOauthClass();
            Method method = clazz.getDeclaredMethod("registInstance", Context.class, String.class, String.class, String.class);
            method.setAccessible(true);
            method.invoke(clazz, context, appId, appKey, appSecret);
        } catch (IllegalAccessException e) {
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        }
    }

    public static void loginH5(Object eduOauth, Context context, Object uiListener) {
        try {
            Class clazz = getEduOauthClass();
            Class uiListenerClass = Class.forName("com.iflytek.oauth.IUIListener");
            // The parameter type is Activity, so a context that is not an Activity makes invoke
            // throw IllegalArgumentException, which is not caught here.
            Method method = clazz.getDeclaredMethod("loginH5", Activity.class, uiListenerClass);
            method.setAccessible(true);
            method.invoke(eduOauth, context, uiListener);
        } catch (IllegalAccessException e) {
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        }

    }
}
