/*
 * Serializable value object for one comment: the writer's account, text, time and avatar, plus a
 * second account and nickname pair shown as text and a position marker. Fields are public and set
 * by the constructor.
 */
package com.torriza.mobile.model;

import java.io.Serializable;

public class CommentList  implements Serializable{
   
	/**
	 * Fixed so serialized instances stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	public String userAccount; 
	public String userAccountFirst;  //文本显示的用户账号
	public String commentContent;
	public String commentTime;
	public String portraitUrl;
	public String nickName;
	public String nickNameFirst;
	public String num; //用作动态评论时候，标记显示第几条评论的用户的。
	
	public CommentList(String userAccount,String userAccountFirst,String commentContent,String commentTime,String portraitUrl,String nickName,String nickNameFirst, String num) {
		super();
		this.userAccount = userAccount;
		this.userAccountFirst = userAccountFirst;
		this.commentContent = commentContent;
		this.commentTime = commentTime;
		this.portraitUrl = portraitUrl;
		this.nickName = nickName;
		this.nickNameFirst = nickNameFirst;
		this.num = num;
	}

	@Override
	public String toString() {
		// Lists every field except num.
		return "CommentList [userAccount=" + userAccount + ", userAccountFirst="
				+ userAccountFirst + ", commentContent=" + commentContent
				+ ", commentTime=" + commentTime + ", portraitUrl="
				+ portraitUrl + ", nickName=" + nickName + ", nickNameFirst="
				+ nickNameFirst + "]";
	}
	
}
