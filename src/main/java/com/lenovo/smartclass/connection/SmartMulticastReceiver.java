/*
 * Listens on a multicast group in a background thread and reports the address of each datagram's
 * sender to the callback; the datagram contents are ignored. mExitFlag is both the stop signal and
 * the not-running marker. start() only spawns a thread when the flag is true, and the thread sets
 * it back to true when it ends, normally or after an error.
 */
package com.lenovo.smartclass.connection;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

/**
 * 接收多播消息，并把发送方的地址回调给客户端。<br>
 * 已经启动时再次调用start()不会启动新的接收线程。
 * 
 */
public class SmartMulticastReceiver {
    private final String TAG = "SmartMulticastReceiver";

    private String mMulticastIP;
    private int mMulticastPort;
    private DataCallback mCallback;
    /**
     * True means not running; it starts true so the first start() proceeds.
     */
    private volatile boolean mExitFlag = true;

    public interface DataCallback {
        public void onReceive(String ip);
    };

    public SmartMulticastReceiver(String multicastIP, int multicastPortNum, DataCallback dataCallback) {
        mMulticastIP = multicastIP;
        mMulticastPort = multicastPortNum;
        mCallback = dataCallback;
    }

    public void start() {
        if (!mExitFlag) {
            return;
        }
        mExitFlag = false;

        new Thread(new Runnable() {

            @Override
            public void run() {
                MulticastSocket dgSocket = null;
                try {
                    dgSocket = new MulticastSocket(mMulticastPort);
                    // The 2 s timeout wakes the loop so that a stop() takes effect within about 2
                    // s.
                    dgSocket.setSoTimeout(2000);
                    // For MulticastSocket, true asks to disable loopback, so this host's own
                    // multicast sends are normally not received.
                    dgSocket.setLoopbackMode(true);
                    // 加入多播组
                    InetAddress destAddress = InetAddress.getByName(mMulticastIP);
                    dgSocket.joinGroup(destAddress);
                    byte[] buffer = new byte[1024];
                    // receive() overwrites the packet's address with the sender's, so the group
                    // address given here does not reach the callback.
                    DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length, destAddress, mMulticastPort);

                    while (!mExitFlag) {
                        try {
                            dgSocket.receive(recvPacket);
                            String ip = recvPacket.getAddress().getHostAddress();
                            Logger.info(TAG, "Receive msg from: " + ip);
                            // Runs on the receiver thread once per datagram, so a sender that
                            // repeats its announcement is reported each time.
                            mCallback.onReceive(ip);
                        } catch (SocketTimeoutException e) {
                            // 为了让mExitFlag有机会更新而不至于使得线程无限等待。要确保mExitFlag被更新后容易马上退出线程。
                            Logger.info(TAG, "Receive timeout, try again");
                        }
                    }
                    Logger.info(TAG, "Close Socket");
                    dgSocket.close();
                } catch (Exception e) {
                    Logger.info(TAG, "MulticastSocket Exception: " + e.getMessage());
                    if (dgSocket != null) {
                        dgSocket.close();
                    }
                }
                // 异常退出时也复位mExitFlag，以便可以重新启动
                stop();
            }
        }).start();
    }

    public void stop() {
        mExitFlag = true;
    }
}
