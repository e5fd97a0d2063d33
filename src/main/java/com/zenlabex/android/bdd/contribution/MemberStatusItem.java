package com.zenlabex.android.bdd.contribution;

import java.util.Date;

/**
 * One row of a member's status history. A row whose fields are all null is the "read more"
 * marker added after a full page. Only the comment count changes after construction.
 */
class MemberStatusItem {
	private String parentId;

	private String statusId;

	private String message;

	private String imageId;

	private String imageKind;

	private int commentCount;

	private Date date;

	MemberStatusItem(MemberStatusActivity activity, String parentId, String statusId,
			String message, String imageId, String imageKind, int commentCount, Date date) {
		this.parentId = parentId;
		this.statusId = statusId;
		this.message = message;
		this.imageId = imageId;
		this.imageKind = imageKind;
		this.commentCount = commentCount;
		this.date = date;
	}

	public String getParentId() {
		return parentId;
	}

	public String getStatusId() {
		return statusId;
	}

	public String getMessage() {
		return message;
	}

	public String getImageId() {
		return imageId;
	}

	public String getImageKind() {
		return imageKind;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public Date getDate() {
		return date;
	}
}
