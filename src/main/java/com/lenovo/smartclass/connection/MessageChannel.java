/*
 * Runs a framed message link over a SmartSocket with two threads started by start(): a send thread
 * that drains a shared queue and writes each message, and a receive thread that reads frames and
 * hands them to the callback. A HeartBeatHandler shared by both threads tracks the last send and
 * receive times. The send thread queues empty heartbeats when idle and closes the channel when the
 * peer has been silent too long, while heartbeat frames that carry JSON set the idle limit from
 * the peer's side. Either thread ending calls stop(), which sets a shared exit flag and closes the
 * socket, so the other thread leaves its loop too.
 */
package com.lenovo.smartclass.connection;

import com.google.gson.Gson;

import java.util.concurrent.ConcurrentLinkedQueue;

//@formatter:off
/*
 * ###Explanation
 * 有两个线程: 一个用来从队列中获取消息并发送，队列为空时回调客户端的onMessageIdle()方法；
 * 另一个用来从网络中接收消息以及回调客户端的onMessageReceived()方法并把消息传给客户端。
 * 
 * ##Heart beat
 * 通信双方一段时间没有数据要发送时发送心跳包。如果某一方判断超过MAX_IDLE_TIME_S没有收到消息则判断为通信异常。
 * 本端的心跳时间被限制在MIN_HB_IN_SEC和MAX_HB_IN_SEC之间，对端发来的心跳时间直接采用。
 */
//@formatter:on

/**
 * 负责发送和接收消息。
 * 
 */
public class MessageChannel {
    private final String TAG = MessageChannel.class.getSimpleName();
    private SmartSocket mSocket;
    private ConcurrentLinkedQueue<SmartMessage> mMsgQueue;
    private MessageChannelCallback mCallback = null;
    /**
     * Pause of the send thread each time the queue is empty, so idle polling costs little CPU; a
     * message queued during the pause waits up to about this long.
     */
    private static int SEND_SLEEP_MS = 10;

    /**
     * Local idle limit in seconds after clamping into MIN_HB_IN_SEC..MAX_HB_IN_SEC; start()
     * applies it locally and sends it to the peer.
     */
    private int mHeartBeatMaxSec;
    public static int MAX_HB_IN_SEC = 60;
    /**
     * 心跳包最小值。
     */
    public static int MIN_HB_IN_SEC = 20;

    public MessageChannel(SmartSocket socket, int maxIdleTimeSec, MessageChannelCallback callback) {
        mSocket = socket;
        // Every socket read, including partial chunks of a frame, refreshes the last-receive time
        // used by the silence check.
        mSocket.setCallback(new SmartSocket.SmartSocketCallback() {

            @Override
            public void onReceiveBytes() {
                mHeartBeatHandler.onRecvMsg();
            }
        });
        mCallback = callback;
        mMsgQueue = new ConcurrentLinkedQueue<SmartMessage>();
        mHeartBeatMaxSec = maxIdleTimeSec;
        // Clamps into 20..60 with the current static values: 90 becomes 60, 5 becomes 20, 45 stays
        // 45.
        mHeartBeatMaxSec = Math.max(mHeartBeatMaxSec, MIN_HB_IN_SEC);
        mHeartBeatMaxSec = Math.min(mHeartBeatMaxSec, MAX_HB_IN_SEC);
    }

    /**
     * False after stop(), since SmartSocket.close() drops its socket.
     */
    public boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    /**
     * 队列消息。需要发送的消息通过此接口队列起来。
     * 
     * @param message
     */
    public void queueMessage(SmartMessage message) {
        // Unbounded, non-blocking and callable from any thread; the send thread picks the message
        // up on its next pass.
        mMsgQueue.offer(message);
    }

    /**
     * 如果队列消息为空，则会返回null。
     * 
     * @return
     */
    private SmartMessage getMessageFromQueue() {
        // Runs on the send thread on each empty poll, about every SEND_SLEEP_MS while idle; if the
        // callback queues something, the size check below returns it in the same call.
        if (mMsgQueue.size() <= 0) {
            mCallback.onMessageIdle();
        }

        return mMsgQueue.size() > 0 ? mMsgQueue.poll() : null;
    }

    /**
     * 启动发送线程和接收线程。
     */
    public void start() {
        // Must exist before either thread runs, because the socket callback and both loops use it.
        mHeartBeatHandler = new HeartBeatHandler();
        startReceive();
        startSend();
        // Queued after the send thread starts, so messages the caller queued before start() go out
        // ahead of the heartbeat settings.
        sendHeartBeatInfo(mHeartBeatMaxSec);
    }

    /**
     * Shared by both threads and stop(); volatile so a stop() from any thread is seen by the other
     * loop on its next pass.
     */
    private volatile boolean mShouldExit = false;

    private void startReceive() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                SmartSocket socket = mSocket;
                byte[] buffer = null;
                while (!mShouldExit) {
                    try {
                        // 读取一帧数据。一帧数据格式如下：
                        // ----------------------------------------------------------------------------
                        // Total size = 10 Bytes + content size
                        // | 2 bytes | 4 bytes | 4 bytes | content size
                        // | 0xAABB | ID | content size | content data |
                        // ----------------------------------------------------------------------------

                        // 读取第一个2Byte是的数据，包头的2byte(0xAABB)
                        buffer = socket.receive(2);
                        // A frame not starting with 0xAA 0xBB ends the receive thread; there is no
                        // search for a later header.
                        if (buffer[0] == (byte) 0xaa && buffer[1] == (byte) 0xbb) {
                            // 按照格式读取后面的数据
                            buffer = socket.receive(4);
                            int id = DataConvert.bytesToInt(buffer);
                            buffer = socket.receive(4);
                            int contentSize = DataConvert.bytesToInt(buffer);

                            // Zero length means no payload; a negative length is treated as a
                            // corrupt stream and ends the thread.
                            if (contentSize > 0) {
                                buffer = socket.receive(contentSize);
                            } else {
                                buffer = null;
                                if (contentSize < 0) {
                                    Logger.info(TAG, "Receive message dataLength is less than zero");
                                    break;
                                }
                            }

                            // Heart beat ID, don't notify client.
                            if (id != SmartMessage.HEARTBEAT_ID) {
                                // Runs on the receive thread for each non-heartbeat frame; a
                                // zero-length frame is delivered with null content.
                                mCallback.onMessageReceived(new SmartMessage(id, buffer));
                            } else {
                                // An empty heartbeat only keeps the link alive (the socket
                                // callback already refreshed the receive time); one with content
                                // carries the peer's JSON maxIdleTimeSec, which replaces the local
                                // limit without clamping.
                                if (buffer != null) {
                                    SmartMessage heartBeatMsg = new SmartMessage(id, buffer);

                                    HeartBeatInfo heartBeatInfo = new Gson().fromJson(heartBeatMsg.getContentAsStr(),
                                            HeartBeatInfo.class);
                                    mHeartBeatHandler.setMaxIdleTime(heartBeatInfo.maxIdleTimeSec);
                                }
                            }
                        } else {
                            Logger.info(TAG, "Receive data is not starting with 0xAABB");
                            break;
                        }
                    } catch (Exception e) {
                        // Any failure, such as a read timeout, end of stream or a JSON parse
                        // error, ends the receive thread.
                        Logger.info(TAG, "Receive data exception: " + e.getMessage());
                        e.printStackTrace();
                        break;
                    }
                }
                // Closing here also makes the send thread leave its loop and report
                // onSocketException.
                stop();
            }
        }).start();
    }

    /**
     * JSON body of heartbeat frames; the field name is the key on the wire.
     */
    private class HeartBeatInfo {
        public int maxIdleTimeSec;
    }

    /**
     * Holds the last send and receive times and the idle limit that both threads consult on every
     * pass.
     */
    private class HeartBeatHandler {
        private volatile long mLastRecvMsg;
        private volatile long mLastSendMsg;
        private int MAX_IDLE_TIME_S;

        public HeartBeatHandler() {
            mLastRecvMsg = System.currentTimeMillis();
            mLastSendMsg = System.currentTimeMillis();
            // Starts at MIN_HB_IN_SEC until start() applies the clamped local value, and a peer
            // heartbeat may later override it.
            MAX_IDLE_TIME_S = MIN_HB_IN_SEC;
        }

        public boolean isTooLongFromLastRecvMsg() {
            long intervalInMillis = System.currentTimeMillis() - mLastRecvMsg;
            // Whole seconds are compared, so with a 60 s limit the link counts as dead from 61 s
            // of silence.
            boolean result = ((intervalInMillis / 1000) > MAX_IDLE_TIME_S);
            if (result) {
                Logger.info(TAG, "No message from peer. time(sec)=" + intervalInMillis);
            }

            return result;
        }

        public boolean shouldSendHeartBeat() {
            long intervalInMillis = System.currentTimeMillis() - mLastSendMsg;
            // With a limit of 60 the threshold is 60/3+1 = 21, so a heartbeat is due after 22
            // whole seconds without a send; with 20 it is 6+1 = 7, giving 8 s.
            return ((intervalInMillis / 1000) > (MAX_IDLE_TIME_S / 3 + 1));
        }

        public void onRecvMsg() {
            mLastRecvMsg = System.currentTimeMillis();
        }

        public void onSendMsg() {
            mLastSendMsg = System.currentTimeMillis();
        }

        /**
         * Takes any value: a peer sending 0 makes the silence check trip after 1 s of silence.
         */
        public void setMaxIdleTime(int sec) {
            MAX_IDLE_TIME_S = sec;
            Logger.info(TAG, "Set MAX_IDLE_TIME_S to " + MAX_IDLE_TIME_S);
        }
    }

    private HeartBeatHandler mHeartBeatHandler;

    private void startSend() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                SmartSocket socket = mSocket;
                String errorMsg = "";
                while (!mShouldExit) {
                    try {
                        // At most one message per pass; the silence check below runs after every
                        // pass, sent or not.
                        SmartMessage message = getMessageFromQueue();
                        if (message != null) {
                            socket.send(message.generateBytes());
                            mHeartBeatHandler.onSendMsg();
                        } else {
                            try {
                                Thread.sleep(SEND_SLEEP_MS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // 当没有消息可发送且长时间没有发送任何数据时，发送一个心跳包。
                            if (mMsgQueue.size() <= 0 && mHeartBeatHandler.shouldSendHeartBeat()) {
                                // Added only while the queue is still empty so it never waits
                                // behind pending data; it goes out on a later pass, and that send
                                // resets the timer.
                                SmartMessage msgHeartbeat = new SmartMessage(SmartMessage.HEARTBEAT_ID, null);
                                queueMessage(msgHeartbeat);
                            }
                        }

                        // 长时间没有接收到任何数据，关闭通道
                        if (mHeartBeatHandler.isTooLongFromLastRecvMsg()) {
                            // Checked on every pass, so the exit comes within about SEND_SLEEP_MS
                            // of the limit being exceeded, unless a blocking write delays it.
                            errorMsg = "Too long no message from the other side";
                            Logger.info(TAG, errorMsg);
                            break;
                        }
                    } catch (Exception e) {
                        // A write failure, for example after the receive thread closed the socket,
                        // ends the loop with its message.
                        errorMsg = "Send data exception: " + e.getMessage();
                        Logger.info(TAG, errorMsg);
                        e.printStackTrace();
                        break;
                    }
                }
                // If the loop ended only because the exit flag was set, the callback still fires,
                // with errorMsg as initialized; each send thread fires it once.
                stop();
                mCallback.onSocketException(errorMsg);
            }
        }).start();
    }

    /**
     * 发送心跳包配置
     * 
     * @param maxIdleTime 单位 second
     */
    public void sendHeartBeatInfo(int maxIdleTime) {
        // Needs start() to have run, as the handler is created there; the value is applied locally
        // at once and queued for the peer, with no clamping here.
        HeartBeatInfo heartBeatInfo = new HeartBeatInfo();
        heartBeatInfo.maxIdleTimeSec = maxIdleTime;
        mHeartBeatHandler.setMaxIdleTime(maxIdleTime);
        SmartMessage controlMsg = new SmartMessage(SmartMessage.HEARTBEAT_ID,
                new Gson().toJson(heartBeatInfo).getBytes());
        queueMessage(controlMsg);
    }

    /**
     * May be called by both threads and by the caller, more than once; SmartSocket.close() is
     * synchronized and skips already closed streams.
     */
    public void stop() {
        mShouldExit = true;
        mSocket.close();
    }

    /**
     * Callback for MessageChannel
     * 
     */
    public interface MessageChannelCallback {

        /**
         * Callback to client when a message is received.<br>
         * Note that this method will be called in the receive thread.
         * 
         * @param message
         */
        public void onMessageReceived(SmartMessage message);

        /**
         * Callback to client when queue is empty.<br>
         * Note that this method will be called in the send thread.
         */
        public void onMessageIdle();

        /**
         * Called once from the send thread as it exits, for any reason.
         */
        public void onSocketException(String errorMsg);
    }
}
