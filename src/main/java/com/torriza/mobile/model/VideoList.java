/*
 * Holds one video's data in public fields and derives related file addresses from videoUrl.
 * getVGAUrl, getCIFUrl and getVGAImageUrl each split videoUrl into a folder path and a base file
 * name through two private helpers, then append a fixed suffix and extension. isLandscape reads
 * the numeric orientation code. judgeVideoType returns videoType, which only the longer
 * constructor sets.
 */
package com.torriza.mobile.model;

import java.io.Serializable;

public class VideoList implements Serializable{

	private static final long serialVersionUID = 9121894657638232064L;
		
	public String videoId;
	public String uploader;
	public String portraitUrl;
	public String nickName;
	public String videoName;
	public String shotAddress;
	public String uploadTime;
	public int charges;
	public int durationTime;
	public int playCount;
	public int favoriteCount;
	public int downloadCount;
	public int commentCount;
	public String longitude;
	public String latitude;
	public String videoDesc;
	public String firstFrameUrl;
	public String videoUrl;
	public String shotTime;
	public String delateStatus;
	public String commentAccess;
	public  int orientation;
	public String resolution;
	
	/**
	 * 判断视频方向
	 */
	public boolean isLandscape() {
		// Codes 0, 3 and 4 count as landscape, and every other value, negatives included, does
		// not. An instance built by the no-argument constructor has orientation 0 and so reports
		// true.
		return (this.orientation == 0 || this.orientation == 3 || orientation == 4) ? true : false;
	}
	
	public void setOrientation(int value) {
		this.orientation = value;
	}
	
	public VideoList() {
	}

	/**
	 * Leaves shotTime, delateStatus, commentAccess and resolution null, orientation at 0 and
	 * videoType at -1.
	 */
	public VideoList(String videoId, String uploader,
			String portraitUrl, String nickName, String videoName,
			String shotAddress, String uploadTime, int charges,
			int durationTime, int playCount, int favoriteCount,
			int downloadCount,int commentCount, String longitude,
			String latitude, String videoDesc, String firstFrameUrl,
			String videoUrl) {
		super();
		this.videoId = videoId;
		this.uploader = uploader;
		this.portraitUrl = portraitUrl;
		this.nickName = nickName;
		this.videoName = videoName;
		this.shotAddress = shotAddress;
		this.uploadTime = uploadTime;
		this.charges = charges;
		this.durationTime = durationTime;
		this.playCount = playCount;
		this.favoriteCount = favoriteCount;
		this.downloadCount = downloadCount;
		this.commentCount = commentCount;
		this.longitude = longitude;
		this.latitude = latitude;
		this.videoDesc = videoDesc;
		this.firstFrameUrl = firstFrameUrl;
		this.videoUrl = videoUrl;
	}
	
	/**
	 * Sets every field, storing orietation in orientation and vidType in videoType.
	 */
	public VideoList(String videoId, String uploader,
			String portraitUrl, String nickName, String videoName,
			String shotTime , String shotAddress, String uploadTime, int charges,
			int durationTime, int playCount, int favoriteCount,
			int downloadCount,int commentCount, String longitude,
			String latitude, String videoDesc, String firstFrameUrl,
			String videoUrl,String delateStatus,String commentAccess,int orietation,String resolution, int vidType) {
		super();
		this.videoId = videoId;
		this.uploader = uploader;
		this.portraitUrl = portraitUrl;
		this.nickName = nickName;
		this.videoName = videoName;
		this.shotTime = shotTime;
		this.shotAddress = shotAddress;
		this.uploadTime = uploadTime;
		this.charges = charges;
		this.durationTime = durationTime;
		this.playCount = playCount;
		this.favoriteCount = favoriteCount;
		this.downloadCount = downloadCount;
		this.commentCount = commentCount;
		this.longitude = longitude;
		this.latitude = latitude;
		this.videoDesc = videoDesc;
		this.firstFrameUrl = firstFrameUrl;
		this.videoUrl = videoUrl;
		this.delateStatus = delateStatus;
		this.commentAccess = commentAccess;
		this.orientation = orietation;
		this.resolution = resolution;
		this.videoType = vidType;
	}
	
	/**
	 * Stays -1 unless the longer constructor or a direct assignment sets it.
	 */
	public int videoType = -1;
	
	public int judgeVideoType()
	{
		return videoType;
	}
	
	public String getVideo_url()
	{
		return this.videoUrl;
	}
	
	/**
	 * Returns videoUrl up to and including its last slash, so v/abc.flv gives v/. With no slash,
	 * lastIndexOf gives -1 and the result is empty.
	 */
	private String getBasePath()
	{
		int index = videoUrl.lastIndexOf("/");
		return videoUrl.substring(0, index + 1);
	}
	
	/**
	 * Takes the part after the last slash and cuts it at its last dot, so v/abc.flv gives abc. A
	 * name with no dot makes lastIndexOf return -1, and substring then throws
	 * StringIndexOutOfBoundsException. A null videoUrl throws NullPointerException here and in the
	 * other helpers.
	 */
	private String getBaseFileName()
	{
		int index = videoUrl.lastIndexOf("/");
		String tmp = videoUrl.substring(index +1);
		return tmp.substring(0, tmp.lastIndexOf("."));
	}
	
	/**
	 * Returns the text after the last dot, or the whole URL when there is no dot, because an index
	 * of -1 plus one is 0.
	 */
	private String getVideoType()
	{
		int index = videoUrl.lastIndexOf(".");
		return videoUrl.substring(index+1);
	}
	
	/**
	 * Always ends in .mp4 whatever the source extension, so v/abc.flv becomes v/abc_vga.mp4.
	 */
	public String getVGAUrl()
	{
		return getBasePath() + getBaseFileName() + "_vga." +"mp4";
	}
	
	public String getCIFUrl()
	{
		return getBasePath() + getBaseFileName() + "_cif." + "mp4";
	}
	
	/**
	 * Counts above 3 fall back to 0, while lower values, negatives included, pass through
	 * unchanged. On v/abc.flv, count 2 gives v/abc_vga_2.jpg and count 5 gives v/abc_vga_0.jpg.
	 */
	public String getVGAImageUrl(int count)
	{
		int safecount = count > 3 ? 0: count;
		return getBasePath() + getBaseFileName() + "_vga_" + safecount + ".jpg"; 
	}

	@Override
	public String toString() {
		return "VideoList [videoId=" + videoId + ", uploader=" + uploader
				+ ", portraitUrl=" + portraitUrl + ", nickName=" + nickName
				+ ", videoName=" + videoName + ", shotTime=" + shotTime
				+ ", shotAddress=" + shotAddress + ", uploadTime=" + uploadTime
				+ ", charges=" + charges + ", durationTime=" + durationTime
				+ ", playCount=" + playCount + ", favoriteCount="
				+ favoriteCount + ", downloadCount=" + downloadCount
				+ ", commentCount=" + commentCount + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", videoDesc=" + videoDesc
				+ ", firstFrameUrl=" + firstFrameUrl + ", videoUrl=" + videoUrl
				+ ", delateStatus=" + delateStatus + ", commentAccess="
				+ commentAccess + ", orientation=" + orientation
				+ ", resolution=" + resolution + "]";
	}
	

	
}
