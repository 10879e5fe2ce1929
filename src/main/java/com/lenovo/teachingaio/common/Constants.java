/*
 * Shared string constants: asset page names with the prefix that turns them into asset URLs, and
 * SharedPreferences file and key names.
 */
package com.lenovo.teachingaio.common;

public class Constants {

    //路径
    public static class AgreementPath {
        public static final String LOCAL_PREFIX = "file:///android_asset/";
        public static final String PRIVACY = "privacy.html";
        public static final String AGREEMENT = "agreement.html";
        public static final String CHILDREN = "children.html";
        public static final String SDKS = "sdks.html";
        public static final String OSC = "osc.html";
    }

    public static class PA {
        public static final String IS_FIRST_AGREE_TERM = "is_first_agree_term";
        public static final String AUTHORIZE_VERSION = "authorize_version";
        public static final String SP_FILE_NAME = "sp_pa";
    }

    //SharedPreferences key
    public static class SPKey {
        public static final String LOCAL_LOG_OPEN_STATE = "local_log_open_state";
    }
}
