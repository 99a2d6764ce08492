/*
 * Backs up the contact book to a remote server. doBackup writes the contacts to a local file,
 * uploads it in chunks of up to 16 KB, then posts the resulting file URL and the contact count to
 * the backup service. Each chunk request returns the URL for the next chunk, and the reply to the
 * last chunk gives the download URL kept in serverUrl for updateServer. Progress reaches the
 * listener through an internal Handler: 10% after the local save, 10–90% during the upload and
 * 100% on success. Calling stop() ends the chunk loop before the next chunk and suppresses further
 * progress callbacks.
 */
package com.jh.freesms.setting.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FileDTO;
import com.jh.common.bean.FileUploadDTO;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.freesms.bean.ContactDataDTO;
import com.jh.freesms.bean.ContactDataDTOSend;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.setting.model.backup.BackupConfig;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class BackupTask {
	
	/**
	 * Count returned by the local save; sent to the server and returned by getContactNum.
	 */
	private int contactNum;
	public static final String BACKUP_URL = "http://contact.service.example/Sample.AMP.Contact.BP.ContactDataBakManageBP.svc/Bak";
    private String filePath;
    private String fileName;
    private BackupRecoverListener listener;
    private static final int TIME_OUT = 3000;
	/**
	 * Download URL built from the reply to the final chunk; it stays null until that chunk
	 * succeeds, and updateServer sends it as the data field.
	 */
	private String serverUrl;
	
	/**
	 * Starts at -1 so the task counts as running; the only other value it ever takes is STOPPED,
	 * set by stop(). The other constants below are handler message codes, not status values.
	 */
	private int status = -1;
	
    static final int STOPPED = 0;
    private static final int UPLOADING = 2;
    private static final int UPLOAD_CANCEL = 4;
    private static final int UPLOAD_SUCCESS = 1;
    private static final int ZIP_FINISH = 3;
    
	private static final int MAX_BUFFER_SIZE = 16 * 1024;
	private long fileSize;
    long uploadedSize = 0l;

    public BackupTask(String path, String uploadFileName, BackupRecoverListener listener){
    	this.filePath = path;
    	this.fileName = uploadFileName;
    	this.listener = listener;
    }
    
    public boolean isStopped() {
        return status == STOPPED;
    }
    
    public void stop() {
        status = STOPPED;
    }
    
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the task, and the listener calls run on that thread.
     */
    private Handler handler =  new Handler() {
        
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case UPLOADING:
				if(!isStopped() && listener != null){
					// msg.obj holds the boxed byte offset posted after each chunk. For a
					// 32768-byte file after the first 16384-byte chunk: 16384 * 0.8 * 100 / 32768
					// = 40, plus 10 gives 50.
					long currSize = Long.valueOf(msg.obj.toString());
					// upload covers the 10%..90% range of the overall progress
					listener.setProgress(new Float((currSize * 0.8) * 100.0 / fileSize).intValue() + 10);
				}
				break;
			case ZIP_FINISH:
				if(!isStopped() && listener != null){
					listener.setProgress(10);
				}
				break;
			case UPLOAD_SUCCESS:
				if(!isStopped() && listener != null){
					listener.setProgress(100);
					// Records the backup time and the contact count from the local save.
					BackupConfig backConfig = new BackupConfig();
					backConfig.setLastBackupTime(System.currentTimeMillis());
					backConfig.setBackPeopleCount(contactNum);
				}
				break;
			default:
				break;
			}
		}
    };

	public boolean doBackup() {
		boolean result = true;
		try {
			// Writes the contacts to filePath and returns how many were written; a failure here or
			// later lands in the catch and makes the result false.
			contactNum = ContactBook.getInstance().saveToLocalFile(filePath);
			Message msg = new Message();
			msg.what = ZIP_FINISH;
			handler.sendMessage(msg);
			
			uploadToFileServer();
			
			// If stop() was called during the upload, the chunk loop has exited early, so the
			// server record is skipped and false is returned.
			if (!isStopped()) {
				updateServer();
				Message message = new Message();
				message.what = UPLOAD_SUCCESS;
				handler.sendMessage(message);
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}finally{
			// The local file is deleted on every path: success, stop or exception.
			File delFile = new File(filePath);
			if (delFile.exists()) {
				delFile.delete();
			}
		}
		return result;
	}
	
    private void uploadToFileServer() throws Exception {
		File file = new File(filePath);
		// A missing file returns without uploading anything, leaving serverUrl unset.
		if (!file.exists() || !file.isFile()) {
			return;
		}
		
		fileSize = file.length();
		
		InputStream fileInStream = null;
		String tarUrl = "http://fileserver.service.example/Sample.JAP.BaseApp.FileServer.SV.FileSV.svc/UploadFile";
		try {
			int readed = 0;
			fileInStream = new BufferedInputStream(new FileInputStream(file));
			byte[] buf = new byte[MAX_BUFFER_SIZE];
			long pos = 0l;

			while ((readed = fileInStream.read(buf)) > 0) {
				if (status == STOPPED) {
					break;
				}
				byte[] target = buf;
				// A short read, normally the last one, is copied into an exact-size array so that
				// only the bytes read are encoded and pos advances by the real count.
				if (readed != buf.length) {
					target = new byte[readed];
					System.arraycopy(buf, 0, target, 0, readed);
				}
				String uploadResult = tarUrl;
				// Up to three attempts per chunk. An exception waits 20 seconds before the next
				// try. A non-null reply ends the loop by setting number to -1 and replaces tarUrl
				// with the URL for the next chunk.
				int number = 3;
				while (number > 0) {
					System.out.println("number:"+number);
					try {
						uploadResult = uploadFilePiece(tarUrl, pos, target, file.length());
					} catch (Exception ex) {
						System.out.println("ex:"+ex.getMessage());
						uploadResult = null;
						Thread.sleep(20000);
					}
					if (uploadResult == null) {
						number --;
					} else {
						tarUrl = uploadResult;
						number = -1;
					}
				}
				// After three failed attempts the whole backup aborts through doBackup's catch.
				if (uploadResult == null) {
					throw new JHException("server error!");
				}
				pos += target.length;
				
				Message msg = new Message();
				msg.what = UPLOADING;
				msg.obj = pos;
				handler.sendMessage(msg);
			}
		} finally {
			if (fileInStream != null) {
				try {
					fileInStream.close();
				} catch (IOException e) {
				}
			}
		}
    }

	/**
	 * Sends one chunk, Base64-encoded, with its start offset, the total size and the upload name,
	 * and turns the server's reply into the URL for the next step.
	 */
	private String uploadFilePiece(String url, long pos, byte[] bytes,
			long fileLength) throws Exception {

		FileDTO fileDTO = new FileDTO();
		fileDTO.setStartPosition(pos);
		fileDTO.setFileSize(fileLength);
		fileDTO.setIsClient(true);
		fileDTO.setFileDataFromPhone(Base64Util.encode(bytes));
		fileDTO.setUploadFileName(fileName);
		
		FileUploadDTO fileUploadDTO = new FileUploadDTO();
		fileUploadDTO.setFileDTO(fileDTO);

		JHHttpClient client = ContextDTO.getWebClient();
		client.setConnectTimeout(30000);
		client.setReadTimeout(90000);
		String response = client.request(url, GsonUtil.format(fileUploadDTO));
    	// The reply arrives as a quoted JSON string, so the quotes are dropped and escaped
    	// backslashes are collapsed before the reply is URL-encoded.
    	response = response.replace("\"", "");
    	response = response.replace("\\\\", "\\");
    	// While bytes remain (for a 40000-byte file, 16384 + 16384 < 40000), the reply becomes the
    	// fileUrl of the next upload request. The final chunk (32768 + 7232 = 40000) instead
    	// yields the download URL, which is saved in serverUrl.
    	if (bytes.length + pos < fileLength) {
        	response = "http://fileserver.service.example/Sample.JAP.BaseApp.FileServer.SV.FileSV.svc/UploadFile"
        			+ "?fileUrl=" + URLEncoder.encode(response, "UTF-8");
    	} else {
        	response = "http://fileserver.service.example/Sample.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL="
        			+ URLEncoder.encode(response, "UTF-8");
        	serverUrl = response;
    	}
		
        return response;
    }

    /**
     * Posts the download URL, user id, device number and contact count to the backup service with
     * 3-second timeouts; an error propagates to doBackup.
     */
    private void updateServer() throws Exception {

    	ContactDataDTO contactDataDTO = new ContactDataDTO();
    	
        contactDataDTO.setData(serverUrl);
        contactDataDTO.setUserId(ILoginService.getIntance().getLoginUserId());
        contactDataDTO.setDeviceNumber(AppSystem.getInstance().getDeviceNumber());
        contactDataDTO.setContactNum(String.valueOf(contactNum));
        
        ContactDataDTOSend cd = new ContactDataDTOSend();
        cd.setCd(contactDataDTO);
    	
        JHHttpClient client = ContextDTO.getWebClient();
		client.setConnectTimeout(TIME_OUT);
		client.setReadTimeout(TIME_OUT);
		client.request(BACKUP_URL, GsonUtil.format(cd));
    }


	public int getContactNum() {
		return contactNum;
	}
}
