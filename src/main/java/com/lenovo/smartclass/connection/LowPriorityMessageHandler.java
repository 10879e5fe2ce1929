/*
 * Sends screen frames and chunked file transfers over a MessageChannel, one item per handleMessage
 * call, and handles the matching incoming transfer messages. Each call sends a queued screen frame
 * if there is one; otherwise it takes one step of the current outgoing file: a JSON header, an
 * 8192-byte content chunk, a tail, or a cancel. After the tail, no new file starts until the
 * receiver's done message arrives. handleSendFileMessage runs the receiving side: it writes chunks
 * to a timestamp-named file and reports progress, completion or failure through the callback.
 * Sending and receiving state are separate, so one file can go out while another comes in.
 */
package com.lenovo.smartclass.connection;

import com.google.gson.Gson;
import com.lenovo.smartclass.connection.SmartMessage.FileEventID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LowPriorityMessageHandler {
	private static String TAG = "LowPriorityMessageHandler";
	private static int READFILEBUFSIZE = 8192;
	/**
	 * Screen frames always go before file work, so file sending stalls while frames keep arriving.
	 */
	private ConcurrentLinkedQueue<SmartMessage> mScreenFrameQueue;
	/**
	 * Pending outgoing files; polls and the cancel rebuild both lock on this queue so they cannot
	 * interleave.
	 */
	private ConcurrentLinkedQueue<SendFileEvent> mSendFilesQueue;
	private LowPriorityMessageHandlerCallback mCallback;
	
	public interface LowPriorityMessageHandlerCallback {
		void onFileReceived(SendFileEvent fileEvent);
		void onSendFileFinished(SendFileEvent fileEvent);
		void OnSendFileProgress(FileEventID eventID,SendFileEvent fileEvent, int percent);
		void OnReceiveFileProgress(FileEventID eventID,SendFileEvent fileEvent, int percent);
	}
	
	/**
	 * Open stream and progress counters for the single file being sent; it is closed on
	 * completion, cancel or failure.
	 */
	private class FileSender {
		public SendFileEvent mCurrentFile = null;
		private FileInputStream fis;
	    private boolean mIsCancelled = false;      
	    private long mTotalSize = 0;
	    private long mSendSize = 0;
	    private int mLastPercent = -1;
	    private LowPriorityMessageHandler mLowPriorityMessageHandler;
	    
	    /**
	     * The size is read before opening; a missing path makes the stream constructor throw,
	     * which handleMessage reports as FAILED.
	     */
	    public FileSender(SendFileEvent se,LowPriorityMessageHandler handler) throws FileNotFoundException {
	    	mCurrentFile = se;
	    	mLowPriorityMessageHandler = handler;
	    	
	    	File tempFile = new File(se.filePath);
	    	mTotalSize = tempFile.length();
	    	
	    	fis = new FileInputStream(mCurrentFile.filePath);
		}
	    
	    public void cancel() {
	    	// Only sets a flag; the next handleMessage call sends the cancel message and closes
	    	// the stream.
	    	mIsCancelled = true;
	    }
	    
	    public boolean isCancelled() {
	    	return mIsCancelled ;
	    }
	    
	    public long getTotalSize() {
	    	return mTotalSize;
	    }
	    
	    /**
	     * Returns null at end of stream before any division, so an empty file never divides by its
	     * zero size. Progress is reported only when the integer percent changes, e.g. 8192 of
	     * 20000 bytes gives 40.
	     */
	    public byte[] readFileContent() throws IOException {
	    	byte[] ret = null;
	    	if (fis != null) {
				byte[] data = new byte[READFILEBUFSIZE];
				int readbytes = fis.read(data);
				if (readbytes <=0) {
					return null;
				}
				
				mSendSize += readbytes;
				int percent = (int) (mSendSize * 100 / mTotalSize);
				if (percent != mLastPercent) {
					mLowPriorityMessageHandler.mCallback.OnSendFileProgress(FileEventID.PROGRESS, mCurrentFile, percent);
					mLastPercent = percent;
				}

				// A short final read is copied to an exact-length array, e.g. a 20000-byte file
				// goes as 8192, 8192 and 3616 bytes.
				if (readbytes == READFILEBUFSIZE) {
					ret = data;
				}else{
					ret = new byte[readbytes];
					System.arraycopy(data,0,ret,0,readbytes);
				}
				return ret;
	    	}
	    	return null;
	    }  
	    
	    public void close() {
	    	if (fis != null) {
	    		try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
	}
	
	/**
	 * Writes incoming chunks to a new local file and measures them against the totalSize sent in
	 * the header.
	 */
	private class FileReceiver {
		public SendFileEvent mCurrentFile = null;
		private FileOutputStream fos;
	    private long mRecvLength = 0;     
	    private int mLastPercent = -1;
	    private LowPriorityMessageHandler mLowPriorityMessageHandler;
	    
	    public FileReceiver(SendFileEvent se, LowPriorityMessageHandler handler) throws FileNotFoundException {
	    	mCurrentFile = se;
	    	// Only the extension of the sender's path is kept. The local name is the current time
	    	// to the millisecond plus that suffix, appended to the directory string without a
	    	// separator, so the directory must end with one.
	    	int dotIndex = se.filePath.lastIndexOf(".");
	    	String suffix = dotIndex >= 0 ? se.filePath.substring(dotIndex) : "";
	    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	    	Date d = new Date();
	    	String dateString = df.format(d);
	    	// The event's path is overwritten, so the callbacks report the local path.
	    	mCurrentFile.filePath = mFileReceivedDir + dateString + suffix;
	    	mLowPriorityMessageHandler = handler;
	    	
	    	fos = new FileOutputStream(new File(mCurrentFile.filePath));
	    	
		}
	    
	    public void writeFileContent(byte[] fileData) throws IOException {

	    	if (fos != null) {
	    		fos.write(fileData);
	    		mRecvLength += fileData.length;
	    		// Uses the sender's totalSize from the header, e.g. 16384 of 20000 bytes gives 81.
	    		int percent = (int) (mRecvLength * 100 / mCurrentFile.totalSize);
				if (percent != mLastPercent) {
					mLowPriorityMessageHandler.mCallback.OnReceiveFileProgress(FileEventID.PROGRESS, mCurrentFile, percent);
					mLastPercent = percent;
				}
	    	}
	    	
	    }
	    
	    public void close() {
	    	if (fos != null) {
	    		try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
	}	
	
	private FileSender mCurFileSender = null;
	private FileReceiver mCurFileReceiver = null;
	/**
	 * Set once the tail is queued and cleared by the receiver's done message; while set, no new
	 * file header is sent.
	 */
	private SendFileEvent mWaitRecvEvent = null;
	private String mFileReceivedDir;
	
    public LowPriorityMessageHandler(String fileReceivedDir,LowPriorityMessageHandlerCallback callback) {
    	mFileReceivedDir = fileReceivedDir;
    	// Created up front so that a FileReceiver can open its output file.
    	FileUtil.createDir(mFileReceivedDir);
    	mCallback = callback;
    	mScreenFrameQueue = new ConcurrentLinkedQueue<SmartMessage>();
    	mSendFilesQueue = new ConcurrentLinkedQueue<SendFileEvent>();
    }
    
    public void handleMessage(MessageChannel messagechannel) {
    	if (mScreenFrameQueue.size() > 0) {
    		messagechannel.queueMessage(mScreenFrameQueue.poll());
    		return;
    	}
    	
    	// This check comes after the frame check, so frames still go out while waiting.
    	if (mWaitRecvEvent != null) {
    		//wait client process
    		return;
    	}
    	
    	if(mCurFileSender == null) {
    		SendFileEvent se = null;
    		synchronized(mSendFilesQueue) {
	    		int queueSize = mSendFilesQueue.size();
	    		if (queueSize > 0) {
	    			se = mSendFilesQueue.poll();
	    		}
    		}
    		
    		if (se != null) {
    			try {
        			mCurFileSender = new FileSender(se,this);
        			// The size is stored before the event is serialized into the header, so the
        			// receiver can compute percentages.
        			se.totalSize = mCurFileSender.getTotalSize();
        			messagechannel.sendHeartBeatInfo(MessageChannel.MAX_HB_IN_SEC);
            		Gson gson = new Gson();
            		String strGson = gson.toJson(se);
            		// 100: file header
            		SmartMessage sm = new SmartMessage(SmartMessage.SEND_FILE_HEAD_ID, strGson.getBytes());
					messagechannel.queueMessage(sm);
				} catch (Exception e) {
					Logger.info(TAG, "Send SEND_FILE_HEAD_ID exception: " + e.getMessage());
					// If opening failed, mCurFileSender stays null, and the next call moves on to
					// the next queued file.
					mCallback.OnSendFileProgress(FileEventID.FAILED,se,0);
				}
        	}
    		
    	}else{
    		
    		// Cancel is checked before reading, so no chunk is sent after cancel has been seen.
    		if (mCurFileSender.isCancelled()) {
    			Logger.info(TAG, "File sending is cancelled");
    			// 104: sending cancelled
    			messagechannel.queueMessage(new SmartMessage(SmartMessage.SEND_FILE_CANCEL_ID, null));
				mCurFileSender.close();
				mCurFileSender = null;
				return;
    		}
    		
    		try {
    			byte[] fileData = mCurFileSender.readFileContent();
    			if (fileData != null) {
    				// 101: file content
    				messagechannel.queueMessage(new SmartMessage(SmartMessage.SEND_FILE_CONTENT_ID, fileData));
    			}else{
    				// 102: file completed
    				messagechannel.queueMessage(new SmartMessage(SmartMessage.SEND_FILE_TAIL_ID, null));
    				// Kept so that onSendFileFinished can report this event when the receiver
    				// confirms.
    				mWaitRecvEvent = mCurFileSender.mCurrentFile;
    				mCurFileSender.close();
    				mCurFileSender = null;
    			}
			} catch (Exception e) {
				Logger.info(TAG, "Send file content exception: " + e.getMessage());
				// 103: sending failed
				messagechannel.queueMessage(new SmartMessage(SmartMessage.SEND_FILE_FAILED_ID, null));
				// The peer is told before the callback runs, so it can delete its partial file.
				mCallback.OnSendFileProgress(FileEventID.FAILED,mCurFileSender.mCurrentFile,0);
				mCurFileSender.close();
				mCurFileSender = null;
			}
    	}
	}
    
    public void queueScreenFrame(SmartMessage message) {
    	mScreenFrameQueue.offer(message);
    }
    
    public void queueSendFile(SendFileEvent se)
    {
    	mSendFilesQueue.offer(se);
    }
    
    /**
     * Matches on both path and eventId. A match on the current file only sets the cancel flag;
     * otherwise matching queued entries are removed.
     */
    public void cancelSendFile(SendFileEvent se)
    {
    	FileSender curFileSender = mCurFileSender;
    	if  (curFileSender != null) {
    		SendFileEvent oSendFileEvent = curFileSender.mCurrentFile;
    		if (oSendFileEvent.filePath.equals(se.filePath) && oSendFileEvent.eventId == se.eventId){
    			curFileSender.cancel();    			
    			return;
    		}
    	}
    	
    	synchronized(mSendFilesQueue) {
    		int queueSize = mSendFilesQueue.size();
    		// Polls exactly the starting size and puts back the entries that do not match, which
    		// keeps their order.
    		for (int i = 0; i < queueSize; i++) {
    			SendFileEvent se2 = mSendFilesQueue.poll();
    			if (se2.filePath.equals(se.filePath) && se2.eventId == se.eventId) {
    				// matching event is dropped from the queue
    			}else{
    				mSendFilesQueue.offer(se2);
    			}
    		}   
    	}
    }
    
    /**
     * Returns true for every file-transfer id, even when nothing is in progress, and false
     * otherwise, so the caller can pass the message to other handlers.
     */
    public boolean handleSendFileMessage(SmartMessage message, MessageChannel channel) {
    	boolean ret = false;
    	
    	switch (message.getID()) {
			case SmartMessage.SEND_FILE_HEAD_ID:{ // file header
				Gson gson = new Gson();
				String gsonString = message.getContentAsStr();
				SendFileEvent se = gson.fromJson(gsonString, SendFileEvent.class);
				try {
					mCurFileReceiver = new FileReceiver(se,this);
				} catch (Exception e) {
					// The failure is reported with the sender's event, whose path is still the
					// sender's path.
					Logger.info(TAG, "Receive SEND_FILE_HEAD_ID exception: " + e.getMessage());
					mCallback.OnReceiveFileProgress(FileEventID.FAILED,se,0);
				}
				
				ret = true;
				break;
			}
				
			case SmartMessage.SEND_FILE_CONTENT_ID:{ // file content
				// Chunks that arrive with no open receiver are consumed and dropped.
				if (mCurFileReceiver != null) {
					try {
						mCurFileReceiver.writeFileContent(message.getContent());	
					} catch (Exception e) {
						Logger.info(TAG, "Receive SEND_FILE_CONTENT_ID exception: " + e.getMessage());
						mCallback.OnReceiveFileProgress(FileEventID.FAILED,mCurFileReceiver.mCurrentFile,0);
						mCurFileReceiver.close();
		    			// The partial file is deleted, so a failed transfer leaves nothing behind.
		    			FileUtil.deleteFile(mCurFileReceiver.mCurrentFile.filePath);
		    			mCurFileReceiver = null;
					}
				}
				
				ret = true;
				break;
			}
				
			case SmartMessage.SEND_FILE_TAIL_ID:{ // file completed
				if (mCurFileReceiver != null) {	
					SendFileEvent recvedFileEvent = mCurFileReceiver.mCurrentFile;
					mCurFileReceiver.close();
	    			// The receiver is cleared before the callback, and the done message then
	    			// releases the sender's wait.
	    			mCurFileReceiver = null;
					mCallback.onFileReceived(recvedFileEvent);
					// 105: tell the sender the file was received
	    			channel.queueMessage(new SmartMessage(SmartMessage.RECV_FILE_DONE_ID, null));
				}

				ret = true;
				break;
			}
				
			// Failure and cancel from the sender are handled the same way: report FAILED, close
			// the file, and delete the partial file.
			case SmartMessage.SEND_FILE_FAILED_ID: // sending failed
			case SmartMessage.SEND_FILE_CANCEL_ID:{ // sending cancelled
				if (mCurFileReceiver != null) {	
					mCallback.OnReceiveFileProgress(FileEventID.FAILED,mCurFileReceiver.mCurrentFile,0);					
					mCurFileReceiver.close();
	    			FileUtil.deleteFile(mCurFileReceiver.mCurrentFile.filePath);
	    			mCurFileReceiver = null;
				}

				ret = true;
				break;
			}
				
			case SmartMessage.RECV_FILE_DONE_ID:{ // receiver confirmed the file
				SendFileEvent tempWaitRecvEvent = mWaitRecvEvent;
	    		// Cleared before the callback so that the next handleMessage can start the next
	    		// file.
	    		mWaitRecvEvent = null;
				mCallback.onSendFileFinished(tempWaitRecvEvent);
				
	    		ret = true;
				break;
			}
		}
    	return ret;
    }
    
    /**
     * Only closes the streams; the queues, the wait state and any partial received file are left
     * as they are.
     */
    public void close() {
    	if  (mCurFileSender != null) {
    		mCurFileSender.close();
    		mCurFileSender = null;
    	}
    	
    	if (mCurFileReceiver != null) {
    		mCurFileReceiver.close();
    		mCurFileReceiver = null;
    	}
    }
}
