/*
 * Record for one comment on a video, tying the video and its uploader to the commenting user, the
 * text, the time and a hasLooked flag kept as a string. Fields are public and set by the
 * constructor.
 */
package com.torriza.mobile.model;

public class NewComment {
	public String videoId;
	public String uploaderAccount;
	public String userAccount; 
	public String nickName; 
	public String nickNameFirst; 
	public String portraitUrl;
	public String commentContent;
	public String commentTime;
	public String hasLooked;
	
	public NewComment(String videoId, String uploaderAccount, 
			String userAccount, String nickName, String nickNameFirst, String portraitUrl, 
			String commentContent, String commentTime, String hasLooked) {
		super();
		this.videoId = videoId;
		this.uploaderAccount = uploaderAccount;
		this.userAccount = userAccount;
		this.nickName = nickName;
		this.nickNameFirst = nickNameFirst;
		this.portraitUrl = portraitUrl;
		this.commentContent = commentContent;
		this.commentTime = commentTime;
		this.hasLooked = hasLooked;
	}

	@Override
	public String toString() {
		// Omits nickName, nickNameFirst and portraitUrl.
		return "NewComment [videoId=" + videoId + ", uploaderAccount="
				+ uploaderAccount + ", userAccount=" + userAccount
				+ ", commentContent=" + commentContent + ", commentTime="
				+ commentTime + ", hasLooked=" + hasLooked + "]";
	}

}
