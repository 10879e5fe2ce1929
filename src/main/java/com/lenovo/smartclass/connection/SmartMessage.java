/*
 * Holds a message ID and an optional payload and turns them into one wire frame: 0xAA 0xBB, a
 * 4-byte ID, a 4-byte payload length, then the payload. ID 0 is the heartbeat, 100 to 105 name
 * file messages, and 200 to 203 drive the speed test handler.
 */
package com.lenovo.smartclass.connection;

/**
 * 保存消息数据并提供生成字节数据的接口。
 * 
 */
public class SmartMessage {
    /**
     * Without a payload a heartbeat only keeps the link alive; with a JSON payload it sets the
     * peer's idle limit.
     */
    public static final int HEARTBEAT_ID = 0;

    /**
     * 文件头开始，对应cause
     */
    public static final int SEND_FILE_HEAD_ID = 100;
    /**
     * 文件内容，对应cause
     */
    public static final int SEND_FILE_CONTENT_ID = 101;
    /**
     * 文件尾消息，参数结果
     */
    public static final int SEND_FILE_TAIL_ID = 102;

    /**
     * 取消发送文件
     */
    public static final int SEND_FILE_CANCEL_ID = 104;
    /**
     * 通知接收方，接收完成
     */
    public static final int RECV_FILE_DONE_ID = 105;

    /**
     * 文件发送失败
     */
    public static final int SEND_FILE_FAILED_ID = 103;

    public enum FileEventID {
        DEFAULT, PROGRESS, FAILED
    }

    public static int MAX_MSG_ID = 999;

    public static int SET_TEST_SPEED_PARAMETER_ID = 200;
    public static int TEST_SPEED_DATA_ID = 201;
    public static int TEST_SPEED_REQUEST_ID = 202;
    public static int TEST_SPEED_RECV_STATISTIC_ID = 203;

    private int mID;
    private byte[] mContent;

    /**
     * @param id
     * @param content
     */
    public SmartMessage(int id, byte[] content) {
        super();
        mID = id;
        mContent = content;
    }

    public int getID() {
        return mID;
    }

    public byte[] getContent() {
        return mContent;
    }

    public String getContentAsStr() {
        // Decodes with the platform default charset, the same one String.getBytes() uses when
        // payloads are built in this package.
        return mContent == null ? null : new String(mContent);
    }

    /**
     * 按之前和接收端约定好的协议返回字节数据.
     * 
     * @return
     */
    public byte[] generateBytes() {
        // A null payload gives a 10-byte frame with length 0; a 3-byte payload gives 13 bytes,
        // with the payload at offsets 10 to 12.
        int dataSize = mContent == null ? 0 : mContent.length;
        byte[] bytes = new byte[dataSize + 10];

        // 2字节包头标志
        byte[] flag = getFlagBytes();
        System.arraycopy(flag, 0, bytes, 0, flag.length);

        // 再4字节消息ID
        byte[] idBytes = DataConvert.intToBytes(mID);
        // Offsets 2 and 6 require DataConvert.intToBytes to return exactly 4 bytes; the receiver
        // decodes both fields with DataConvert.bytesToInt.
        System.arraycopy(idBytes, 0, bytes, 2, idBytes.length);

        // 再4字节内容数据长度
        byte[] dataLenBytes = DataConvert.intToBytes(dataSize);
        System.arraycopy(dataLenBytes, 0, bytes, 6, dataLenBytes.length);

        // 最后内容数据
        if (mContent != null) {
            System.arraycopy(mContent, 0, bytes, 10, mContent.length);
        }
        return bytes;
    }

    /**
     * 默认取0xAABB
     * 
     * @return
     */
    private byte[] getFlagBytes() {
        return new byte[] { (byte) 0xAA, (byte) 0xBB };
    }
}
