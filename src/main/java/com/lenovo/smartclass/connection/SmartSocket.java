/*
 * Wraps a blocking TCP socket with exact-length reads and whole-array writes. connect() must run
 * first, since send() and receive() use the streams it opens. Each read reports activity through
 * the optional callback, which MessageChannel uses to refresh its last-receive time.
 */
package com.lenovo.smartclass.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SmartSocket {
    private static final String TAG = "CONNECTION." + SmartSocket.class.getSimpleName();
    private SmartSocketCallback mCallback = null;
    private Socket mSocket = null;
    private InputStream mInputStream = null;

    private OutputStream mOutputStream = null;

    public interface SmartSocketCallback {
        public void onReceiveBytes();
    }

    public void setCallback(SmartSocketCallback callback) {
        mCallback = callback;
    }

    public void connect(String ip, int port) throws IOException {
        mSocket = new Socket();
        InetSocketAddress serverAddress = new InetSocketAddress(ip, port);
        // The connection attempt throws if it does not complete within 2000 ms.
        mSocket.connect(serverAddress, 2000);

        mInputStream = mSocket.getInputStream();
        mOutputStream = mSocket.getOutputStream();
        // Disables Nagle's algorithm so that small frames such as heartbeats go out at once.
        if (!mSocket.getTcpNoDelay()) {
            mSocket.setTcpNoDelay(true);
        }
        // 30 * 1000 * 2 = 60000 ms; a read that blocks longer throws SocketTimeoutException.
        mSocket.setSoTimeout(30 * 1000 * 2);
    }

    public boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    public void send(byte[] msg) throws IOException {
        mOutputStream.write(msg);
    }

    public byte[] receive(int bytesLen) throws IOException {
        // Loops until bytesLen bytes are gathered, reading at most 1024 per call: 2500 needs reads
        // of up to 1024, 1024 and 452. A bytesLen of 0 returns an empty array without reading.
        ByteArrayOutputStream result = new ByteArrayOutputStream(Math.min(bytesLen, 1024));
        byte[] buf = new byte[1024];
        for (int i = bytesLen; i > 0;) {
            int bytesRead = mInputStream.read(buf, 0, Math.min(i, buf.length));
            // Fires after every read, even one that hit end of stream.
            if (mCallback != null) {
                mCallback.onReceiveBytes();
            }
            if (bytesRead > 0) {
                result.write(buf, 0, bytesRead);
                i -= bytesRead;
            } else {
                // End of stream (-1) becomes an IOException; read cannot return 0 here because the
                // requested length is positive.
                throw new IOException();
            }
        }

        return result.toByteArray();
    }

    /**
     * Nulling each field makes a repeated close do nothing; synchronized because both channel
     * threads may call it.
     */
    public synchronized void close() {
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
            if (mSocket != null) {
                Logger.info(TAG, "Stop SmartSocket.");
                mSocket.close();
                mSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
