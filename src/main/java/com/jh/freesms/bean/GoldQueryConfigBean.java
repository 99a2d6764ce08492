/*
 * Holds five int values, three named as rewards plus a gold balance and a GoldToSM figure, each
 * behind a plain getter and setter with no checks.
 */
package com.jh.freesms.bean;

public class GoldQueryConfigBean {
	/**
	 * As primitive ints, unset fields read as 0, so a value never set cannot be told apart from a
	 * real zero.
	 */
	private int DownloadAppReward;

	private int FeedbackReward;

	private int GoldBalance;

	private int GoldToSM;

	private int InvitationReward;

	public int getDownloadAppReward() {
		return DownloadAppReward;
	}

	public void setDownloadAppReward(int downloadAppReward) {
		DownloadAppReward = downloadAppReward;
	}

	public int getFeedbackReward() {
		return FeedbackReward;
	}

	public void setFeedbackReward(int feedbackReward) {
		FeedbackReward = feedbackReward;
	}

	public int getGoldBalance() {
		return GoldBalance;
	}

	public void setGoldBalance(int goldBalance) {
		GoldBalance = goldBalance;
	}

	public int getGoldToSM() {
		return GoldToSM;
	}

	public void setGoldToSM(int goldToSM) {
		GoldToSM = goldToSM;
	}

	public int getInvitationReward() {
		return InvitationReward;
	}

	public void setInvitationReward(int invitationReward) {
		InvitationReward = invitationReward;
	}

}
