/*
 * Fetches the logged-in user's balance and reports it as a string. execute passes this task to a
 * BaseExcutor. doTask posts the user id as JSON, parses the reply into ReturnGoldInfo and keeps
 * its Data value as goldNum. success then hands goldNum to success(String), which is empty here,
 * so a subclass overrides it to receive the value.
 */
package com.jh.common.about.service;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class GetGoldTask extends BaseTask{
	
	private static final String goldUrl = "http://finance.appservice.example/Example.AMP.Finance.SV.AccountSV.svc/GetBalanceByOwnerId";
	private String goldNum;
	private BaseTask getGold;
	
	public void execute(){
		new BaseExcutor(this).execute();
	}
	
	public void cancel() {
		if (getGold != null) {
			getGold.cancel();
		}
	}

	public void doTask() throws JHException {
		try {
			JHHttpClient webClient = ContextDTO.getWebClient();
			// With no logged-in user, no request is sent and goldNum stays null.
			if(ILoginService.getIntance().getLoginUserId() != null){
				// The body is built by concatenation, e.g. id "42" gives {"ownerId":"42"}.
				String value = webClient.request(goldUrl, "{\"ownerId\":\""
						+ ILoginService.getIntance().getLoginUserId() + "\"}");
				ReturnGoldInfo returnInfo = GsonUtil.parseMessage(value,
						ReturnGoldInfo.class);
				if (returnInfo.isIsSuccess()) {
					// An integer Data of 150 becomes the string "150".
					goldNum = "" + returnInfo.getData();
				} else {
					// A failed reply becomes a JHException carrying the server's Info text.
					throw new JHException(returnInfo.getInfo());
				}
			}
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
	}

	public void fail(String failMsg) {
		super.fail(failMsg);
	}

	public void success() {
		super.success();
		success(goldNum);
	}

	public void success(String goldNum) {
		
	}
	
	/**
	 * Field names match the reply's JSON keys Info, IsSuccess and Data, which GsonUtil maps onto
	 * these fields.
	 */
	private static class ReturnGoldInfo {
		private String Info;
		private boolean IsSuccess;
		private int Data;

		public String getInfo() {
			return Info;
		}

		public void setInfo(String info) {
			Info = info;
		}

		public boolean isIsSuccess() {
			return IsSuccess;
		}

		public void setIsSuccess(boolean isSuccess) {
			IsSuccess = isSuccess;
		}

		public int getData() {
			return Data;
		}

		public void setData(int data) {
			Data = data;
		}

	}

}
