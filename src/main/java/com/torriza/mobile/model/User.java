/*
 * Carries one user's profile as public fields: account and login details, display data such as
 * nickname and portrait URLs, activity counters for follows and videos, and points, experience and
 * level values. Objects can only be built through the all-arguments constructor, because declaring
 * it suppresses the default no-argument one. Callers then read or overwrite the fields directly,
 * and toString prints every field by name.
 */
package com.torriza.mobile.model;

public class User {

	/**
	 * 用户账户
	 */
	public String userAccount;
	/**
	 * 用户密码
	 */
	public String userPassword;
	/**
	 * 用户类型
	 */
	public String userType;
	/**
	 * 第三方登录类型
	 */
	public String authType;
	/**
	 * 注册时间
	 */
	public String registTime;
	/**
	 * 头像
	 */
	public String portraitUrl;
	/**
	 * 性别
	 */
	public String sex;
	/**
	 * 昵称
	 */
	public String nickName;
	/**
	 * 关注人数
	 */
	public int followPeopleCount;
	/**
	 * 关注地数
	 */
	public int followLocationCount;
	/**
	 * 被关注数
	 */
	public int followersCount;
	/**
	 * 上传视频数
	 */
	public int uploadVideoCount;
	/**
	 * 收藏视频数
	 */
	public int favoriteVideoCount;
	/**
	 * 评论视频数
	 */
	public int commentVideoCount;
	/**
	 * 播放视频数
	 */
	public int playVideoCount;
	/**
	 * 下载视频数
	 */
	public int downloadVideoCount;
	/**
	 * 用户积分
	 */
	public int userPoints;
	/**
	 * 用户经验
	 */
	public int userExperience;
	/**
	 * 等级
	 */
	public int degree;
	/**
	 * 等级名称
	 */
	public String degreeName;
	/**
	 * 勋章数
	 */
	public int badgeCount;
	/**
	 * 大头像
	 */
	public String largePortraitUrl;
	/**
	 * 修改状态
	 */
	public int modifyStatus;

	/**
	 * Copies the 23 arguments into the fields of the same names, in declaration order. Eleven ints
	 * come in a row, from followPeopleCount through degree. Swapping two of them still compiles
	 * and silently puts a value in the wrong field, so check the order against the parameter list
	 * when calling.
	 */
	public User(String userAccount, String userPassword, String userType,String authType,
			String registTime, String portraitUrl, String sex, String nickName,
			int followPeopleCount, int followLocationCount, int followersCount,
			int uploadVideoCount, int favoriteVideoCount,
			int commentVideoCount, int playVideoCount, int downloadVideoCount,
			int userPoints, int userExperience, int degree, String degreeName,
			int badgeCount, String largePortraitUrl, int modifyStatus) {
		super();
		this.userAccount = userAccount;
		this.userPassword = userPassword;
		this.userType = userType;
		this.authType = authType;
		this.registTime = registTime;
		this.portraitUrl = portraitUrl;
		this.sex = sex;
		this.nickName = nickName;
		this.followPeopleCount = followPeopleCount;
		this.followLocationCount = followLocationCount;
		this.followersCount = followersCount;
		this.uploadVideoCount = uploadVideoCount;
		this.favoriteVideoCount = favoriteVideoCount;
		this.commentVideoCount = commentVideoCount;
		this.playVideoCount = playVideoCount;
		this.downloadVideoCount = downloadVideoCount;
		this.userPoints = userPoints;
		this.userExperience = userExperience;
		this.degree = degree;
		this.degreeName = degreeName;
		this.badgeCount = badgeCount;
		this.largePortraitUrl = largePortraitUrl;
		this.modifyStatus = modifyStatus;
	}

	@Override
	public String toString() {
		// Builds the text by plain concatenation in field order. Null String fields show as the
		// word null, and int fields show as decimal numbers.
		return "User [userAccount=" + userAccount + ", userPassword="
				+ userPassword + ", userType=" + userType + ", authType="
				+ authType + ", registTime=" + registTime + ", portraitUrl="
				+ portraitUrl + ", sex=" + sex + ", nickName=" + nickName
				+ ", followPeopleCount=" + followPeopleCount
				+ ", followLocationCount=" + followLocationCount
				+ ", followersCount=" + followersCount + ", uploadVideoCount="
				+ uploadVideoCount + ", favoriteVideoCount="
				+ favoriteVideoCount + ", commentVideoCount="
				+ commentVideoCount + ", playVideoCount=" + playVideoCount
				+ ", downloadVideoCount=" + downloadVideoCount
				+ ", userPoints=" + userPoints + ", userExperience="
				+ userExperience + ", degree=" + degree + ", degreeName="
				+ degreeName + ", badgeCount=" + badgeCount
				+ ", largePortraitUrl=" + largePortraitUrl + ", modifyStatus="
				+ modifyStatus + "]";
	}

}
