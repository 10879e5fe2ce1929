/*
 * Runs a throughput test between two peers over the message channel. On a TEST_SPEED_REQUEST with
 * a JSON size, this side answers with SET_TEST_SPEED_PARAMETER and then queues fixed 8 KiB data
 * chunks through the low-priority handler. The receiving side resets its statistics on the
 * parameter message, times the gaps between chunks, and, once its byte count equals the expected
 * size, returns a statistics message that the sender logs. The test state lives in fields between
 * calls, so one instance tracks at most one incoming test.
 */
package com.lenovo.smartclass.connection;

import com.google.gson.Gson;

/**
 * 速度测试
 * 
 */
final class PerformanceHandler {

    /**
     * 测试速度用到的参数
     * 
     */
    private class TestSpeedParameter {
        /**
         * 发送或者接收的数据块大小。单位：字节
         */
        public int SizeInBytesOneTime;
    }

    /**
     * 测试速度的统计数据
     * 
     */
    private class TestSpeedRecvStatistic {
        /**
         * 接收到SizeInBytes大小的数据总共花费的时间。单位：毫秒
         */
        public int TotalTimeMS;

        /**
         * 可能影响到平滑度的最大停顿时间。单位：毫秒 假设一秒刷新10次，如果大于100ms，则必定有卡顿。
         */
        public int MaxGapTwoFramesMS;

        /**
         * 收到的数据量。单位：字节
         */
        public int RecvDataSizeInBytes;
    }

    private static String TAG = "PerformanceHandler";

    /**
     * Non-null only while a test is being received; cleared on completion or overflow, after which
     * data chunks are dropped.
     */
    private TestSpeedParameter mTestSpeedParam = null;// 测试速度用到的参数

    /**
     * Time of the previous chunk, or of the parameter message for the first chunk, so the first
     * gap includes the wait before data starts.
     */
    private long mLastRecvMsg = System.currentTimeMillis();
    private TestSpeedRecvStatistic mStatistic;// 测试速度的统计数据

    /**
     * 发送数据时的数据块大小
     */
    private static int DATA_UNIT_SIZE = 8 * 1024;

    public PerformanceHandler() {
    }

    /**
     * Handle performance messages.
     * 
     * @param message return true if handled, otherwise, return false.
     */
    public boolean handleMessage(SmartMessage message, MessageChannel channel, LowPriorityMessageHandler msgHandler) {
        // True for the four test IDs, including dropped data chunks; false for any other ID.
        boolean handled = false;

        if (message.getID() == SmartMessage.SET_TEST_SPEED_PARAMETER_ID) {
            // The JSON key SizeInBytesOneTime must match the sender's; a missing key leaves the
            // size at 0.
            mTestSpeedParam = new Gson().fromJson(message.getContentAsStr(), TestSpeedParameter.class);
            Logger.info(TAG, "Set Test Parameter. SizeInBytes=" + mTestSpeedParam.SizeInBytesOneTime);

            // 新的统计，重新清理
            mStatistic = new TestSpeedRecvStatistic();
            // 初始化统计值
            mStatistic.TotalTimeMS = 0;
            mStatistic.MaxGapTwoFramesMS = 0;
            mStatistic.RecvDataSizeInBytes = 0;
            mLastRecvMsg = System.currentTimeMillis();
            handled = true;
        } else if (message.getID() == SmartMessage.TEST_SPEED_DATA_ID) {
            if (mTestSpeedParam == null) {
                // 没有进行中的测试（参数未到，或已结束/出错），丢弃这块数据
                return true;
            }
            long now = System.currentTimeMillis();
            long interval = now - mLastRecvMsg;
            mLastRecvMsg = now;

            // Summing gaps gives the time from the parameter message to the latest chunk; the long
            // interval is narrowed into the int field.
            mStatistic.TotalTimeMS += interval;
            mStatistic.MaxGapTwoFramesMS = (int) Math.max(interval, mStatistic.MaxGapTwoFramesMS);
            mStatistic.RecvDataSizeInBytes += message.getContent().length;

            // Completion needs an exact match: with 16384 expected, two 8192-byte chunks finish
            // the test; with 20000, the count goes 8192, 16384, 24576 and lands in the overflow
            // branch instead.
            if (mStatistic.RecvDataSizeInBytes == mTestSpeedParam.SizeInBytesOneTime) {
                Logger.info(TAG, "Receive all data");
                printStatistic(mStatistic);

                // 发送统计数据到对端
                SmartMessage msgRecvStatistic = new SmartMessage(SmartMessage.TEST_SPEED_RECV_STATISTIC_ID, new Gson()
                        .toJson(mStatistic).getBytes());
                channel.queueMessage(msgRecvStatistic);
                mTestSpeedParam = null;
                mStatistic = null;
            } else if (mStatistic.RecvDataSizeInBytes > mTestSpeedParam.SizeInBytesOneTime) {
                Logger.error(TAG,
                        "Data transfer error. SizeInBytes should not much more SizeInBytesOneTime. Current size="
                                + mStatistic.RecvDataSizeInBytes);
                // Only the parameter is cleared, so the remaining chunks are dropped and no
                // statistics are sent back.
                mTestSpeedParam = null;
            }

            handled = true;
        } else if (message.getID() == SmartMessage.TEST_SPEED_REQUEST_ID) {
            TestSpeedParameter param = new Gson().fromJson(message.getContentAsStr(), TestSpeedParameter.class);
            Logger.info(TAG, "Set Test Parameter. SizeInBytes=" + param.SizeInBytesOneTime);
            sendSpeedData(param, channel, msgHandler);
            handled = true;
        } else if (message.getID() == SmartMessage.TEST_SPEED_RECV_STATISTIC_ID) {
            TestSpeedRecvStatistic statistic = new Gson().fromJson(message.getContentAsStr(),
                    TestSpeedRecvStatistic.class);
            printStatistic(statistic);
            handled = true;
        }

        return handled;
    }

    private void sendSpeedData(TestSpeedParameter param, MessageChannel channel, LowPriorityMessageHandler msgHandler) {

        // 发送这次测干的参数
        SmartMessage msgSetSpeedParam = new SmartMessage(SmartMessage.SET_TEST_SPEED_PARAMETER_ID, new Gson().toJson(
                param).getBytes());
        // Goes on the channel queue directly, while the chunks go through msgHandler.
        channel.queueMessage(msgSetSpeedParam);

        // One zero-filled buffer is shared by every chunk message.
        byte[] bytes = new byte[DATA_UNIT_SIZE];

        // 封装成数据包发送给接收端
        int i;
        // One full 8192-byte chunk per started 8192 bytes of the size: 20000 queues 3 chunks,
        // 24576 bytes in all.
        for (i = 0; i < param.SizeInBytesOneTime; i += DATA_UNIT_SIZE) {
            SmartMessage message = new SmartMessage(SmartMessage.TEST_SPEED_DATA_ID, bytes);
            msgHandler.queueScreenFrame(message);
        }
        // i ends at the smallest multiple of 8192 not below the size, so it matches only for such
        // multiples; a size of 0 queues no chunks and matches.
        if (i != param.SizeInBytesOneTime) {
            Logger.error(TAG, "Should not reach here");
        }
    }

    private void printStatistic(TestSpeedRecvStatistic statistic) {
        Logger.info(TAG, "statistic: TotalTimeMS=" + statistic.TotalTimeMS + ", MaxGapTwoFramesMS="
                + statistic.MaxGapTwoFramesMS + ", RecvDataSizeInBytes=" + statistic.RecvDataSizeInBytes);
    }

}
