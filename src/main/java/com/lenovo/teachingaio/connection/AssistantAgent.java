/*
 * Keeps one socket connection to a single server address and port. connect() opens the socket on a
 * background thread, then builds a CommandPackager on it that decodes incoming commands using the
 * id-to-class map and stores received files under the receive directory. Packager events are
 * passed on to the AssistantAgentCallback. onConnected reports the outcome of each connect() call
 * whose attempt ends normally or with an IOException. sendMessage and sendFile go through the
 * packager, so they do nothing until a connect has succeeded, and nothing again after stop()
 * clears it.
 */
package com.lenovo.teachingaio.connection;

import android.content.Context;

import com.lenovo.smartclass.connection.CommandPackager;
import com.lenovo.smartclass.connection.SendFileEvent;
import com.lenovo.smartclass.connection.SmartMessage;
import com.lenovo.smartclass.connection.SmartSocket;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.common.Utils;

import java.io.IOException;
import java.util.HashMap;

public class AssistantAgent {

    private final String TAG = "AssistantAgent";

    private SmartSocket mSocket = null;
    /**
     * Volatile because the connect thread writes it while other threads read it in sendMessage,
     * sendFile and stop.
     */
    private volatile CommandPackager mCommandPackager = null;

    private Context mContext;
    private String mServerAddress;
    private int mServerPort;
    /**
     * Maps incoming command ids to the classes their payloads are decoded into; the caller's map
     * is stored as given and handed to the packager.
     */
    private HashMap<Integer, Class> mId2ObjectMap;

    public AssistantAgentCallback mCallback;

    /**
     * Only stores the settings and creates the socket; nothing is opened until connect() is
     * called.
     */
    public AssistantAgent(Context context, String serverAddress, int serverPort, HashMap<Integer, Class> id2ObjectMap, AssistantAgentCallback callback) {
        mContext = context;
        mServerAddress = serverAddress;
        mServerPort = serverPort;
        mSocket = new SmartSocket();
        mId2ObjectMap = id2ObjectMap;
        mCallback = callback;
    }

    public interface AssistantAgentCallback {
        void onConnected(boolean connectSuccess, String successIp);

        void onMessageReceived(int commandId, Object o);

        void onSendFileFinished(int commandId, String filePath);

        void OnSendFileProgress(SmartMessage.FileEventID fileEventID, SendFileEvent fileEvent, int progress);

        void onReceivedFile(int commandId, String filePath, int iparameter, String strparameter);

        void onDisconnected();
    }

    public void connect() {
        // The blocking socket connect runs on its own thread, so the caller returns at once and
        // learns the result only through onConnected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                try {
                    if (mSocket != null) {
                        mSocket.connect(mServerAddress, mServerPort);
                        is24GNetwork();
                        // The packager exists only after the socket connect returns; any later
                        // socket error reaches the listener as onDisconnected through
                        // onSocketException.
                        mCommandPackager = new CommandPackager(mSocket, mId2ObjectMap, Params.CONNECTION_RECEIVE_FILE_DIR, new CommandPackager.CommandPackagerCallback() {
                            @Override
                            public void onCommandReceived(int commandId, Object o) {
                                mCallback.onMessageReceived(commandId, o);
                            }

                            @Override
                            public void onSocketException(String s) {
                                mCallback.onDisconnected();
                            }

                            @Override
                            public void onFileReceived(SendFileEvent fileEvent) {
                                mCallback.onReceivedFile(fileEvent.eventId, fileEvent.filePath, fileEvent.iparameter, fileEvent.strparameter);
                            }

                            @Override
                            public void onSendFileFinished(SendFileEvent fileEvent) {
                                mCallback.onSendFileFinished(fileEvent.eventId, fileEvent.filePath);
                            }

                            @Override
                            public void OnSendFileProgress(SmartMessage.FileEventID fileEventID, SendFileEvent fileEvent, int progress) {
                                mCallback.OnSendFileProgress(fileEventID, fileEvent, progress);
                            }

                            @Override
                            public void OnReceiveFileProgress(SmartMessage.FileEventID fileEventID, SendFileEvent fileEvent, int progress) {

                            }
                        });
                        // Set only when both the socket connect and the packager construction
                        // finish without an IOException.
                        isSuccess = true;
                    }

                } catch (IOException e) {
                    SmartLogger.info(TAG, "Socket connect IOException: " + e.getMessage());
                }
                // Runs after both success and an IOException, and passes the address that was
                // tried so the listener can record it.
                mCallback.onConnected(isSuccess, mServerAddress);
            }
        }).start();
    }

    /**
     * Only the packager is shut down and dropped; from then on sendMessage and sendFile skip
     * silently.
     */
    public void stop() {
        if (mCommandPackager != null) {
            mCommandPackager.stop();
            mCommandPackager = null;
        }
    }

    public void sendMessage(int commandId, Object commandObject) {
        // Reads the volatile field once into a local, so the null check and the call use the same
        // object even if stop() clears the field meanwhile.
        CommandPackager packager = mCommandPackager;
        if (packager != null) {
            packager.sendMessage(commandId, commandObject);
        }
    }

    public void sendFile(int eventId, String filePath, int iParameter, String sParameter) {
        CommandPackager packager = mCommandPackager;
        if (packager != null) {
            packager.sendFile(eventId, filePath, iParameter, sParameter);
        }
    }

    /**
     * Checks whether the decimal form of the frequency starts with "2": for example, 2437 gives
     * "2437" and true, while 5180 gives false.
     */
    private boolean is24GNetwork() {
        int currentFrequency = Utils.getCurrentNetworkFrequency(mContext);
        String tmp = "" + currentFrequency;
        if (tmp.startsWith("2")) {
            return true;
        } else {
            return false;
        }
    }
}
