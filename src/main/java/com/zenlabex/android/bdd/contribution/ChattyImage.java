package com.zenlabex.android.bdd.contribution;

/**
 * One chatty character image waiting in ChattyCharacterManager's download queue. Type 0 is the
 * pop image and 1 the large image.
 */
class ChattyImage {

	private String imageId;
	private int imageType;
	private String updateDate;

	ChattyImage(ChattyCharacterManager owner, String imageId, int imageType, String updateDate) {
		this.imageId = imageId;
		this.imageType = imageType;
		this.updateDate = updateDate;
	}

	String getImageId() {
		return imageId;
	}

	int getImageType() {
		return imageType;
	}

	String getUpdateDate() {
		return updateDate;
	}

}
