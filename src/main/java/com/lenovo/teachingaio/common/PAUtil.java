/*
 * Decides whether the privacy agreement prompt still has to be shown, using an agreement flag and
 * a version number kept in the "sp_pa" preferences file through SharedPreferencesUtil.
 */
package com.lenovo.teachingaio.common;

import android.content.Context;

/**
 * 提示用户隐私协议的工具类
 *
 */

public class PAUtil {


    /**
     * Returns true until agreePA has stored the flag as true. The casts work because get returns
     * the same boxed type as the default passed in.
     */
    public static boolean shouldShowPA(Context ctx) {
        boolean is_first_agree = (boolean) SharedPreferencesUtil.get("sp_pa", ctx, "is_first_agree_term", false);
        int authorize_version = (int) SharedPreferencesUtil.get("sp_pa", ctx, "authorize_version", 0);
        return is_first_agree ? false : true;
    }

    /**
     * Stores the flag and the version number under the same file and keys that shouldShowPA reads.
     */
    public static void agreePA(Context ctx) {
        SharedPreferencesUtil.put("sp_pa", ctx, "is_first_agree_term", true);
        int current_version = 23071401;
        SharedPreferencesUtil.put("sp_pa", ctx, "authorize_version", current_version);
    }

}
