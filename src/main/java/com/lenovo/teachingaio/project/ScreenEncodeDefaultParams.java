/*
 * Fixed settings that ScreenProjectionEncoder reads: 1280x800 AVC (H.264) video at 2,500,000 bit/s
 * and 20 fps, with a key frame every 10 seconds.
 */
package com.lenovo.teachingaio.project;

import android.media.MediaFormat;

public class ScreenEncodeDefaultParams {
    protected static int WIDTH = 1280;
    protected static int HEIGHT = 800;
    protected static int BIT_RATE = 2500000;
    protected static int FRAME_RATE = 20;
    protected static int IFRAME_INTERVAL = 10;      // sec
    protected static String MIME_TYPE_STR = MediaFormat.MIMETYPE_VIDEO_AVC;
    protected static int MIME_TYPE_INT = 0;
}
