package com.lenovo.smartclass.connection;

import com.google.gson.Gson;
import com.lenovo.smartclass.connection.SmartMessage.FileEventID;

import java.util.HashMap;

public class CommandPackager {
	private static String TAG = "CommandPackager";
    private MessageChannel  mMessageChannel;
    private CommandPackagerCallback mCallback;
    private HashMap<Integer, Class> mId2ObjectMap;
    private PerformanceHandler mPerformanceHandler = new PerformanceHandler();
    private LowPriorityMessageHandler mLowPriorityMessageHandler;

    public interface CommandPackagerCallback {
    	
        /**
         * To inform caller that a command is received.
         * @param messageId
         * @param event object. To identify the corresponding class of object, get by messageId.
         */
        void onCommandReceived(int messageId, Object event);
        
        /**
         * To inform caller that a file is received.
         * @param file event. Including the protocol class identity and the received file path.
         */
		void onFileReceived(SendFileEvent fileEvent);
		
		/**
		 * To inform caller that sending a file is finished.
		 * @param file event. Including the protocol class identity and the sent file path.
		 */
		void onSendFileFinished(SendFileEvent fileEvent);
		/**
		 * To inform caller the progress to send the file.
		 * @param event id.
		 * @param file event. Including the protocol class identity and the sent file path.
		 * @param the percent of handling the file.
		 */
		void OnSendFileProgress(FileEventID eventID,SendFileEvent fileEvent, int percent);
		/**
		 * To inform caller the progress to receive the file.
		 * @param event id.
		 * @param file event. Including the protocol class identity and the received file path.
		 * @param the percent to receive the file.
		 */
		void OnReceiveFileProgress(FileEventID eventID,SendFileEvent fileEvent, int percent);

        void onSocketException(String errMsg);
    }
    
    public CommandPackager(SmartSocket socket, HashMap<Integer, Class> id2ObjectMap,
    					   String fileReceivedDir,CommandPackagerCallback callback) {
    	this(socket,20,id2ObjectMap,fileReceivedDir,callback);
    }
    
    public CommandPackager(SmartSocket socket, int maxHeartBeatSeconds,
			   HashMap<Integer, Class> id2ObjectMap,
			   String fileReceivedDir,CommandPackagerCallback callback) {
    	mCallback = callback;
		mLowPriorityMessageHandler = new LowPriorityMessageHandler(fileReceivedDir, new LowPriorityMessageHandler.LowPriorityMessageHandlerCallback(){

			@Override
			public void onFileReceived(SendFileEvent fileEvent) {
				mCallback.onFileReceived(fileEvent);
			}

			@Override
			public void onSendFileFinished(SendFileEvent fileEvent) {
				mCallback.onSendFileFinished(fileEvent);
			}

			@Override
			public void OnSendFileProgress(FileEventID eventID,SendFileEvent fileEvent,int percent) {
				mCallback.OnSendFileProgress(eventID, fileEvent, percent);
			}

			@Override
			public void OnReceiveFileProgress(FileEventID eventID,
					SendFileEvent fileEvent, int percent) {
				mCallback.OnReceiveFileProgress(eventID, fileEvent, percent);
			}
			
		});
    	mMessageChannel = new MessageChannel(socket,maxHeartBeatSeconds,new MessageChannel.MessageChannelCallback() {

            @Override
            public void onMessageReceived(SmartMessage message) {
            	if (mLowPriorityMessageHandler.handleSendFileMessage(message, mMessageChannel)){
            		return;
            	}
            	
                int messageId = message.getID();
                if (messageId < SmartMessage.MAX_MSG_ID) {
                	boolean bRet = false;                	
                	
                	bRet = mLowPriorityMessageHandler.handleSendFileMessage(message, mMessageChannel);
                	if (bRet) {
                		return;
                	}
                	
                	bRet = mPerformanceHandler.handleMessage(message, mMessageChannel
                			, mLowPriorityMessageHandler);
                	if (bRet) {
                		return;
                	}
                	
                    Logger.error(TAG, "Unknown message. id=" + messageId);
                    return;
                }

                Object object = null;
                byte[] messageContent = message.getContent();
                if (null != messageContent) {
                    if (mId2ObjectMap.containsKey(messageId)) {
                        Class classRef = mId2ObjectMap.get(messageId);
                        Gson gson = new Gson();
                        object = gson.fromJson(message.getContentAsStr(), classRef);
                    } else {
                        object = messageContent;
                    }
                }
                mCallback.onCommandReceived(messageId, object);
            }

			@Override
			public void onSocketException(String errMsg) {
				mLowPriorityMessageHandler.close();
				mCallback.onSocketException(errMsg);
			}

            @Override
            public void onMessageIdle() {
                mLowPriorityMessageHandler.handleMessage(mMessageChannel);
            }
        });
        mId2ObjectMap = id2ObjectMap;
    	mMessageChannel.start();
    }
    
    public boolean isConnected() {
        return mMessageChannel != null && mMessageChannel.isConnected();
    }

    public void sendMessage(int messageId, Object object) {
    	boolean isByteArray = false;
        byte[] messageContent = null;
        if (null != object) {
            if (object instanceof byte[]) {
            	isByteArray = true;
                messageContent = (byte[]) object;
            } else {
                Gson gson = new Gson();
                messageContent = gson.toJson(object).getBytes();
            }
        }
        SmartMessage message = new SmartMessage(messageId, messageContent);
        if (isByteArray) {
        	mLowPriorityMessageHandler.queueScreenFrame(message);
        }else{
            mMessageChannel.queueMessage(message);        	
        }
    }
    
    public void sendScreenFrame(int messageId, byte[] screenFrameData) {
        SmartMessage message = new SmartMessage(messageId, screenFrameData);
        mLowPriorityMessageHandler.queueScreenFrame(message);
    }
    
    public void sendFile(int eventID,String filePath, int iparameter, String strparameter)
    {
    	SendFileEvent se = new SendFileEvent();
    	se.eventId = eventID;
    	se.filePath = filePath;
    	se.iparameter = iparameter;
    	se.strparameter = strparameter;
    	mLowPriorityMessageHandler.queueSendFile(se);
    }
    
    public void cancelSendFile(int eventID,String filePath)
    {
    	SendFileEvent se = new SendFileEvent();
    	se.eventId = eventID;
    	se.filePath = filePath;
    	mLowPriorityMessageHandler.cancelSendFile(se);
    }
    
    public void stop() {
        mMessageChannel.stop();
        mLowPriorityMessageHandler.close();
    }
}
