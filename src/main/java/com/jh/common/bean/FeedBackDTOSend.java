package com.jh.common.bean;

/**
 * 提交反馈服务（SubmitAppFeekback）的请求
 */
public class FeedBackDTOSend {

	private AppFeedbackDTO Feedback;

	public void setFeedback(AppFeedbackDTO feedback) {
		Feedback = feedback;
	}
}
