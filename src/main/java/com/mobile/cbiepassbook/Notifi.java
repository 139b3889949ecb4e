/*
 * A plain holder for one alert's six string fields; only seqNum, seqDtlSl and message can be read
 * back, the other three have setters alone.
 */
package com.mobile.cbiepassbook;

/**
 * One stored alert (a row of MNOTIFY) as the alert list shows it.
 */
public class Notifi {
	private String seqNum, seqDtlSl, userId, date, message, deleteFlag;

	public String getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(String seqNum) {
		this.seqNum = seqNum;
	}

	public String getSeqDtlSl() {
		return seqDtlSl;
	}

	public void setSeqDtlSl(String seqDtlSl) {
		this.seqDtlSl = seqDtlSl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
}
