/*
 * Copies a UserInfoVideo's fields one by one into a new VideoList, converting between the two
 * models' field names and types.
 */
package com.torriza.mobile.utils;

import com.torriza.mobile.model.UserInfoVideo;
import com.torriza.mobile.model.VideoList;

public class ObjectTransferUtil {

	/**
	 * A null argument throws NullPointerException on the first field read.
	 */
	public static VideoList userInfoVideoToVideoList(UserInfoVideo userInfoVideo){
		VideoList videoList = new VideoList();
		videoList.charges = userInfoVideo.charges;
		videoList.commentCount=userInfoVideo.comment_count;
		videoList.downloadCount=userInfoVideo.download_count;
		videoList.durationTime=userInfoVideo.duration_time;
		videoList.favoriteCount=userInfoVideo.favorite_count;
		videoList.firstFrameUrl=userInfoVideo.first_frame_url;
		// Coordinates become decimal strings through Double.toString.
		videoList.latitude=Double.toString(userInfoVideo.latitude);
		videoList.longitude=Double.toString(userInfoVideo.longitude);
		videoList.nickName=userInfoVideo.nick_name;
		// orientation is text in the source and must parse as an int, or this throws
		// NumberFormatException.
		videoList.orientation=Integer.parseInt(userInfoVideo.orientation);
		videoList.playCount=userInfoVideo.play_count;
		videoList.portraitUrl=userInfoVideo.portrait_url;
		videoList.shotAddress=userInfoVideo.shot_address;
		videoList.shotTime=userInfoVideo.shot_time;
		// The uploader field takes the account name from uploader_account.
		videoList.uploader=userInfoVideo.uploader_account;
		videoList.uploadTime=userInfoVideo.upload_time;
		videoList.videoDesc=userInfoVideo.video_desc;
		videoList.videoId=userInfoVideo.video_id;
		videoList.videoName=userInfoVideo.video_name;
		videoList.videoUrl=userInfoVideo.video_url;
		return videoList ;
		
		
	}
	
}
