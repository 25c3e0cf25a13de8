package com.torriza.mobile.interfaces.api;

import android.util.Log;

import com.torriza.mobile.config.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Client for the app's HTTP API. Every method builds a fresh map of form fields, where the "op"
 * entry names the server operation. The map goes to HttpRequest with UTF-8 encoding, and the raw
 * response text is returned unparsed. The class has no fields, so instances carry no state; only
 * getLocationVideo and getLocVideoList read shared values, from UserInfo. HashMap accepts null
 * values, so a null argument is stored as it is, and its iteration order is not the insertion
 * order.
 */
public class NetServer {
	/**
	 * 测试服务器是否能正常连接
	 * @param Version 客户端版本号
	 * @param PageItem 返回视频条数
	 * @param StartPos 返回开始条目位置
	 * @return 视频列表
	 * @throws Exception
	 */
	
	public String TestConn(String Version,int PageItem,int StartPos) throws Exception{
		// The connectivity check is the popular-video request itself, with the same op and fields
		// as getPopularVideo. A successful call returns that page of the list, not a plain status.
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getPopularVideo");
		params.put("Version", Version);
		// Paging values are sent as decimal strings. For example, PageItem 20 with StartPos 40
		// becomes "20" and "40". No range check is made here, so zero or negative values go out
		// unchanged.
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		// Each method repeats this endpoint in its own local, so changing the host means editing
		// every copy.
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		// Any exception from the request propagates to the caller, because nothing here catches or
		// retries. The same holds for every method below.
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 登录注册信息核对同步
	 * @param Version 客户端版本信息
	 * @param UserAccount 用户ID
	 * @param Password 用户密码
	 * @param UserType 用户类型
	 * @param AuthType 认证方式
	 * @param NickName 用户昵称
	 * @return 同步状态信息
	 * @throws Exception
	 */
	public String submitLoginInfo(String Version,String UserAccount,String Password,String UserType,String AuthType,String NickName) throws Exception{
		// This sends the same credential fields as login, but without Portrait or Sex.
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "submitLoginInfo");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("Password", Password);
		params.put("UserType", UserType);
		params.put("AuthType", AuthType);
		params.put("NickName", NickName);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 用户登录函数
	 * @param Version 客户端版本信息
	 * @param UserAccount 用户ID
	 * @param Password 用户密码
	 * @param UserType 用户类型
	 * @param AuthType 认证方式
	 * @param NickName 用户昵称
	 * @param Portrait 用户头像
	 * @param Sex 用户性别：非必选参数，只有AuthType为1时，才需要传参
	 * @return 服务器验证信息
	 * @throws Exception
	 */
	public String login(String Version,String UserAccount,String Password,String UserType,String AuthType,String NickName,String Portrait,String Sex) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "login");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("Password", Password);
		params.put("UserType", UserType);
		params.put("AuthType", AuthType);
		params.put("NickName", NickName);
		params.put("Portrait", Portrait);
		// Sex is added only when AuthType is exactly "1". For any other value, including null, the
		// Sex argument is dropped and no Sex key is sent. Calling equals on the literal keeps a
		// null AuthType from throwing.
		if("1".equals(AuthType)){
			params.put("Sex", Sex);
		}
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**新用户注册
	 * 
	 * @param Version 版本号
	 * @param UserAccount 用户账号
	 * @param Password 用户密码
	 * @param Portrait 用户头像
	 * @param Nickname 用户昵称
	 * @param Sex 用户性别
	 * @return json格式的返回值
	 * @throws Exception
	 */
	public String register(String Version, String UserAccount, String Password,
			String Portrait, String Nickname, String Sex) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// The server matches the op value "regist" exactly, so it keeps this spelling rather than
		// following the method name.
		params.put("op", "regist");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("Password", Password);
		params.put("Portrait", Portrait);
		// The parameter Nickname is sent under the key NickName, which matches login and
		// modifyUserBaseInfo.
		params.put("NickName", Nickname);
		params.put("Sex", Sex);
		// Registration uses a different host and port from the common API URL. Only
		// modifyUserBaseInfo shares this endpoint, so a change to it has to be made in both
		// methods.
		String url = "http://f.vidshare.example:8087/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 获取最热视频
	 * @param Version 客户端版本号
	 * @param PageItem 本次请求返回的视频条数
	 * @param StartPos 返回视频的首条位置
	 * @return 视频信息列表
	 * @throws Exception
	 */
	public String getPopularVideo(String version,int PageItem,int StartPos) throws Exception{
		// The paging values are logged at info level under tag "i" before the request is built.
		// getVideoComment does the same and also logs the VideoId.
		Log.i("i","PageItem="+PageItem+"   StartPos="+StartPos );
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getPopularVideo");
		params.put("Version", version);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 获取最新上传视频
	 * @param Version 客户端版本号
	 * @param PageItem 本次请求返回的视频条数
	 * @param StartPos 返回视频的首条位置
	 * @return 视频信息列表
	 * @throws Exception
	 */
	public String getLatestVideo(String version,int PageItem,int StartPos) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getLatestVideo");
		params.put("Version", version);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}

	/**
	 * 请求视频的基本信息
	 * @param version 客户端版本号
	 * @param VideoId 视频ID
	 * @return 基本信息
	 * @throws Exception
	 */
	public String getVideoBaseInfo(String version,String VideoId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getVideoBaseInfo");
		params.put("Version", version);
		params.put("VideoId", VideoId);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 获取视频评论
	 * @param Version 客户端版本号
	 * @param VideoId 视频ID
	 * @param PageItem 本次请求返回的条数
	 * @param StartPos 返回条目的开始位置
	 * @return 评论列表
	 * @throws Exception
	 */
	public String getVideoComment(String Version,String VideoId,int PageItem,int StartPos) throws Exception{
		Log.i("i", "VideoId="+VideoId+" PageItem="+PageItem+" StartPos="+StartPos);
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getVideoComment");
		params.put("Version", Version);
		params.put("VideoId", VideoId);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 提交视频消费信息
	 * @param Version 客户端版本号
	 * @param UserAccount 用户账号
	 * @param VideoId 视频ID
	 * @param VideoCharges 视频费用
	 * @param Token 认证字段
	 * @return 服务器返回信息
	 * @throws Exception
	 */
	public String submitConsumptionInfo(String Version,String UserAccount,String VideoId,int VideoCharges,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "submitConsumptionInfo");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("VideoId", VideoId);
		// The charge is sent as a plain decimal integer. For example, 5 becomes "5" and -5 becomes
		// "-5". The sign is not checked here.
		params.put("VideoCharges", String.valueOf(VideoCharges));
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
}
	
	/**
	 * 播放页：收藏视频
	 * @param Version 客户端版本号
	 * @param UserAccount 用户ID
	 * @param VideoId 视频ID
	 * @param Token 认证字段
	 * @return 服务器返回信息
	 * @throws Exception
	 */
	public String addFavoriteVideo(String Version,String UserAccount,String VideoId,String Token)throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "addFavoriteVideo");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("VideoId", VideoId);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 评论视频
	 * @param Version 客户端版本号
	 * @param UserAccount 用户账号
	 * @param NickName 用户昵称
	 * @param VideoId 视频ID
	 * @param CommentContent 评论内容
	 * @param UserAccountList 被回复用户
	 * @param Token 认证字段
	 * @return 服务器返回信息
	 * @throws Exception
	 */
	public String commentVideo(String Version,String UserAccount,String NickName,
			String VideoId,String CommentContent,String UserAccountList, String Token)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "commentVideo");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("NickName", NickName);
		params.put("VideoId", VideoId);
		// The comment text goes under VideoCommentContent, not CommentContent. replayComment uses
		// the same key.
		params.put("VideoCommentContent", CommentContent);
		params.put("UserAccountList", UserAccountList);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 获取视野范围内的视频
	 * @param Version 客户端版本号
	 * @param LongitudeRT 视野范围的右上角经度
	 * @param LatitudeRT 视野范围的右上角纬度
	 * @param LongitudeLB 视野范围的左下角经度
	 * @param LatitudeLB 视野范围的左下角纬度
	 * @param Scale 当前地图的缩放级别
	 * @param ScreenWidth 手机屏幕宽度值
	 * @param ScreenHeight 手机屏幕高度值
	 * @param PageItem 本次请求返回的条数
	 * @param StartPos 返回条目的开始位置
	 * @return 区域内视频列表的json
	 * @throws Exception
	 */
	public String getLocationVideo(String Version,double LongitudeRT,double LatitudeRT,
			double LongitudeLB,double LatitudeLB,int Scale,int ScreenWidth,int ScreenHeight, int PageItem,int StartPos) throws Exception {
		// Besides the two corners, this call sends screen width and height. getLocVideoList
		// instead sends a centre point and a float scale.
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getLocationVideo");
		params.put("Version", Version);
		// The corner doubles are converted with String.valueOf, so values near zero come out in
		// scientific notation, for example 0.0005 as "5.0E-4".
		params.put("LongitudeRT", String.valueOf(LongitudeRT));
		params.put("LatitudeRT", String.valueOf(LatitudeRT));
		params.put("LongitudeLB", String.valueOf(LongitudeLB));
		params.put("LatitudeLB", String.valueOf(LatitudeLB));
		params.put("Scale", String.valueOf(Scale));
		params.put("ScreenWidth", String.valueOf(ScreenWidth));
		params.put("ScreenHeight", String.valueOf(ScreenHeight));
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		// Unlike the other methods, account and token are not parameters here. They are read from
		// the static UserInfo fields when the map is built, so they must already be set. A later
		// change to UserInfo does not alter a map that has already been built.
		params.put("UserAccount", UserInfo.username);
		params.put("Token", UserInfo.token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * @param Version 客户端版本号
	 * @param Scale 当前缩放值
	 * @param LongitudeRT 视野范围的右上角经度
	 * @param LatitudeRT 视野范围的右上角纬度
	 * @param LongitudeLB 视野范围的左下角经度
	 * @param LatitudeLB 视野范围的左下角纬度
	 * @param Longitude 经度
	 * @param Latitude 纬度
	 * @param PageItem 本次请求返回的条数
	 * @param StartPos 返回条目的开始位置
	 * @return json
	 * @throws Exception
	 */
	public String getLocVideoList(String version,float Scale,double LongitudeRT,
			double LatitudeRT,double LongitudeLB,double LatitudeLB,double Longitude,
			double Latitude, int PageItem,int StartPos) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getLocVideoList");
		params.put("Version", version);
		// Scale is a float, so 15 is sent as "15.0". getLocationVideo takes an int scale and would
		// send "15" for the same value.
		params.put("Scale", String.valueOf(Scale));
		params.put("Longitude", String.valueOf(Longitude));
		params.put("Latitude", String.valueOf(Latitude));
		params.put("LongitudeRT", String.valueOf(LongitudeRT));
		params.put("LatitudeRT", String.valueOf(LatitudeRT));
		params.put("LongitudeLB", String.valueOf(LongitudeLB));
		params.put("LatitudeLB", String.valueOf(LatitudeLB));
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		// The account and token come from UserInfo at call time, as in getLocationVideo.
		params.put("UserAccount",UserInfo.username);
		params.put("Token", UserInfo.token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}	

	/**
	 * 请求用户基本信息
	 * @param Version 客户端版本号
	 * @param UserAccount 用户ID
	 * @return 用户基本信息的json数据
	 * @throws Exception
	 */
	public String getUserBaseInfo(String Version,String UserAccount)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getUserBaseInfo");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 个人中心：获取徽章列表
	 * @param Version 客户端版本号
	 * @param UserAccount 用户ID
	 * @param PageItem 本次请求返回的条数
	 * @param StartPos 返回条目的开始位置
	 * @param ScreenWidth 手机屏幕宽度值
	 * @param ScreenHeight 手机屏幕高度值
	 * @return 徽章列表
	 * @throws Exception
	 */
	public String getBadgeList(String Version,String UserAccount,int PageItem,int StartPos,int ScreenWidth,int ScreenHeight)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getBadgeList");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		params.put("ScreenWidth", String.valueOf(ScreenWidth));
		params.put("ScreenHeight",String.valueOf(ScreenHeight));
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}

	
	/**
	 * 我上传的视频列表
	 * @param Version 客户端版本号
	 * @param UserAccount 用户ID
	 * @param PageItem 本次请求返回的视频条数
	 * @param StartPos 返回视频的首条位置
	 * @return 上传视频列表信息
	 * @throws Exception
	 */
	public String getUploadVideoList(String Version,String UserAccount,int PageItem,int StartPos)throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getUploadVideoList");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 我的收藏
	 * @param Version 客户端版本号
	 * @param UserAccount 用户ID
	 * @param PageItem 本次请求返回的视频条数
	 * @param StartPos 返回视频的首条位置
	 * @return 我的收藏视频列表
	 * @throws Exception
	 */
	public String getFavoriteVideoList(String Version,String UserAccount,int PageItem,int StartPos) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getFavoriteVideoList");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
		
	}
	
	/**
	 * 获取我关注的地点列表
	 * @param Version 客户端版本号
	 * @param UserAccount 用户ID
	 * @param PageItem 本次请求返回的条数
	 * @param StartPos 返回条目的开始位置
	 * @return 我关注的地点列表
	 * @throws Exception
	 */
	public String getFollowLocationList(String Version,String UserAccount,int PageItem,int StartPos,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getFollowLocationList");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 获取我关注人列表
	 * @param Version 客户端版本号
	 * @param UserAccount 用户账号
	 * @param GroupName 分组名称
	 * @param PageItem 分页的最大数量
	 * @param StartPos 初始位置
	 * @return 返回请求好友列表的json格式
	 * @throws Exception
	 */
	public String getFollowPeopleList(String Version,String UserAccount,
			String GroupName,int PageItem,int StartPos) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getFollowPeopleList");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("GroupName", GroupName);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 获取粉丝列表
	 * @param Version
	 * @param UserAccount
	 * @param PageItem
	 * @param StartPos
	 * @param Token
	 * @return
	 * @throws Exception
	 */
	public String getFollowerList(String Version,String UserAccount,
			int PageItem,int StartPos,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getFollowerList");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		params.put("Token",Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	public String importFollowers(String Version,String UserAccount,String FollowerNameList,String Token)throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "importFollowers");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		// The whole name list is one string under FollowerNameList, singular Follower.
		// setFollowersLooked uses a different spelling.
		params.put("FollowerNameList", FollowerNameList);
		params.put("Token",Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	public String importFollow(String Version,String UserAccount,String FollowNameList,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "importFollow");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		// The list is one string under FollowNameList, the same key changeFollowGroup uses.
		params.put("FollowNameList", FollowNameList);
		params.put("Token",Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 添加分组
	 * @param Version 客户端版本
	 * @param UserAccount 用户账户
	 * @param GroupName 分组名称
	 * @param Token 令牌
	 * @return
	 * @throws Exception
	 */
	public String addGroup(String Version,String UserAccount,String GroupName,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "addGroup");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		// The group name goes under FollowGroupName here, in modifyGroupName and in delGroup. It
		// goes under GroupName in getFollowPeopleList, addFollowPeople and getFollowPoepleVideo.
		// The key depends on the operation, not on the parameter name.
		params.put("FollowGroupName", GroupName);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 修改分组名称
	 * @param Version
	 * @param UserAccount
	 * @param GroupOriName
	 * @param GroupNewName
	 * @param Token
	 * @return
	 * @throws Exception
	 */
	public String modifyGroupName(String Version,String UserAccount,
			String GroupOriName,String GroupNewName,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "modifyGroupName");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("FollowGroupName", GroupOriName);
		params.put("NewFollowGroupName", GroupNewName);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 修改用户所在的分组
	 * @param Version 版本号
	 * @param UserAccount 用户账号
	 * @param GroupSrcId 原分组id
	 * @param GroupSrcName 原分组名称
	 * @param GroupDstId 目标分组id
	 * @param GroupDstName 目标分组名称
	 * @param FollowName 好友账号
	 * @param Token
	 * @return
	 * @throws Exception
	 */
	public String changeFollowGroup(String Version,String UserAccount,String GroupSrcId,
			String GroupSrcName,String GroupDstId,String GroupDstName,String FollowName,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "changeFollowGroup");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		// Both id and name are sent, for the source group and for the destination group.
		params.put("GroupSrcId", GroupSrcId);
		params.put("GroupSrcName", GroupSrcName);
		params.put("GroupDstId", GroupDstId);
		params.put("GroupDstName", GroupDstName);
		// A single FollowName is sent under the plural key FollowNameList. Whatever string is
		// passed becomes the whole value of that key.
		params.put("FollowNameList", FollowName);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * Only account and token are sent here, with no paging fields.
	 */
	public String getNewFollowerCount(String Version,String UserAccount,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getNewFollowerCount");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 获取用户播放历史
	 * @param Version 客户端版本
	 * @param UserAccount 用户账号
	 * @param PageItem 分页的最大数量
	 * @param StartPos 初始位置
	 * @param Token 令牌
	 * @return
	 * @throws Exception
	 */
	public String getPlayedVideo(String Version,String UserAccount,int PageItem,
			int StartPos,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getPlayedVideo");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("PageItem",String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 获取用户下载列表
	 * @param Version
	 * @param UserAccount
	 * @param PageItem
	 * @param StartPos
	 * @param Token
	 * @return
	 * @throws Exception
	 */
	public String getDownloadedVideo(String Version, String UserAccount,
			int PageItem, int StartPos, String Token) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getDownloadedVideo");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 视频评论
	 * @param Version 客户端版本号
	 * @param VideoId 视频标识
	 * @param PageItem 分页的最大数量
	 * @param StartPos 初始位置
	 * @return
	 * @throws Exception
	 */
	public String getVidComList(String Version,String VideoId,
			int PageItem,int StartPos) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getVidComList");
		params.put("Version", Version);
		params.put("VideoId", VideoId);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 删除分组
	 * @param UserAccount 用户账号
	 * @param GroupId 分组id
	 * @param GroupName 分组名称
	 * @param Token
	 * @return
	 * @throws Exception
	 */
	public String delGroup(String UserAccount,String GroupId,String GroupName,
			String Token) throws Exception{
		// This request carries no Version field, unlike every other method here.
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "delGroup");
		params.put("UserAccount", UserAccount);
		// Both the group id and the group name are sent for the same group.
		params.put("GroupId", GroupId);
		params.put("FollowGroupName", GroupName);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 将某个好友添加到某个分组
	 * @param Version 版本号
	 * @param UserAccount 用户账号
	 * @param FollowPeopleName 好友名称
	 * @param GroupName 分组名称
	 * @param Token
	 * @return
	 * @throws Exception
	 */
	public String addFollowPeople(String Version,String UserAccount,
			String FollowPeopleName,String GroupName,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "addFollowPeople");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("FollowPeopleName", FollowPeopleName);
		// Here the group travels under GroupName, not FollowGroupName.
		params.put("GroupName", GroupName);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 取消关注
	 * @param Version
	 * @param UserAccount
	 * @param FollowPeopleName
	 * @param Token
	 * @return
	 * @throws Exception
	 */
	public String delFollowPeople(String Version,String UserAccount,
			String FollowPeopleName,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "delFollowPeople");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("FollowPeopleName", FollowPeopleName);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 取消关注地点
	 * @param Version
	 * @param UserAccount
	 * @param FollowLocationName
	 * @param Token
	 * @return
	 * @throws Exception
	 */
	public String delFollowLocation(String Version,String UserAccount,
			String FollowLocationName,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "delFollowLocation");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("FollowLocationName", FollowLocationName);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 检查用户是否播放过某个视频
	 * @param Version 版本
	 * @param UserAccount 用户账号
	 * @param VideoId 视频ID
	 * @param Token
	 * @return
	 * @throws Exception
	 */
	public String checkPlayStatus(String Version,
			String UserAccount,String VideoId,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "checkPlayStatus");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("VideoId", VideoId);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * checkPlayStatus, checkDownloadStatus, checkFavoriteStatus and checkFollowPeopleStatus send
	 * the same four fields and differ only in the op and in the subject key.
	 */
	public String checkDownloadStatus(String Version,
			String UserAccount,String VideoId,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "checkDownloadStatus");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("VideoId", VideoId);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	public String checkFavoriteStatus(String Version,
			String UserAccount,String VideoId,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "checkFavoriteStatus");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("VideoId", VideoId);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	public String checkFollowPeopleStatus(String Version,
			String UserAccount,String FollowPeopleName,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "checkFollowPeopleStatus");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("FollowPeopleName", FollowPeopleName);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	public String delateVideo(String Version,String UserAccount,String VideoId,
			String Type,String Remark,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		// This op is delateVideo, spelled as the method is. It is a separate operation from
		// delVideo in deleteVideo below, which takes a different set of fields.
		params.put("op", "delateVideo");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("VideoId", VideoId);
		params.put("Type", Type);
		params.put("Remark", Remark);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 获取关注人分组列表
	 * @param Version
	 * @param UserAccount
	 * @param PageItem
	 * @param StartPos
	 * @param Token
	 * @return
	 * @throws Exception
	 */
	public String getFollowGroupList(String Version,String UserAccount,int PageItem,
			int StartPos,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getFollowGroupList");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 某个分组的关注信息
	 * @param Version 版本号
	 * @param UserAccount 用户账号
	 * @param GroupName 分组名称
	 * @param PageItem 分页的最大数量
	 * @param StartPos 初始位置
	 * @param Token 令牌
	 * @return
	 * @throws Exception
	 */
	public String getFollowPoepleVideo(String Version,String UserAccount,String GroupName,
			int PageItem,int StartPos,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		// The op string is spelled getFollowPeopleVideo, which differs from the method name.
		// Callers bind to the method name and the server matches the op, so the two can be changed
		// independently.
		params.put("op", "getFollowPeopleVideo");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("GroupName", GroupName);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * Type is forwarded as given, while paging works as in the other list calls.
	 */
	public String getNewComments(String Version,String UserAccount,int PageItem,
			int StartPos,String Type,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getNewComments");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		params.put("Type", Type);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * This sends only the email and token, with no UserAccount.
	 */
	public String createSendLiker(String Version,
			String Email,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		// The op is createSendLinker while the method is createSendLiker. The server matches only
		// the op value.
		params.put("op", "createSendLinker");
		params.put("Version", Version);
		params.put("Email", Email);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 检测版本信息
	 * @param Version
	 * @return
	 * @throws Exception
	 */
	public String checkVersion(String Version) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "checkVersion");
		params.put("Version", Version);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * The coordinates here are float, so only about seven significant digits survive. A longitude
	 * around 116 keeps roughly five decimal places. This call sends Token but no UserAccount.
	 */
	public String getLocVideoListRadius(String Version,float Longitede,float Latitude,int Radius,
			int PageItem,int StartPos,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getLocVideoListRadius");
		params.put("Version", Version);
		params.put("Longitude", String.valueOf(Longitede));
		params.put("Latitude", String.valueOf(Latitude));
		params.put("Radius", String.valueOf(Radius));
		params.put("PageItem", String.valueOf(PageItem));
		params.put("StartPos", String.valueOf(StartPos));
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * A reply names the replier, UserAccountFirst and UserAccountList together. CommentTime is
	 * passed through as whatever string the caller built.
	 */
	public String replayComment(String Version,String UserAccount,String NickName,
			String UserAccountFirst,String UserAccountList,String VideoId,
			String CommentContent,String CommentTime,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "replayComment");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("NickName", NickName);
		params.put("UserAccountFirst", UserAccountFirst);
		params.put("UserAccountList", UserAccountList);
		params.put("VideoId", VideoId);
		params.put("VideoCommentContent", CommentContent);
		params.put("CommentTime", CommentTime);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 检查用户注册状态
	 * @param Version
	 * @param UserAccount
	 * @param Token
	 * @param userArray
	 * @return
	 * @throws Exception
	 */
	public String checkRegistStatus(String Version,String UserAccount,String Token,String userArray) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "checkRegistStatus");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("Token", Token);
		// userArray is sent as UserAccountList. It is one string, so any joining of several
		// accounts happens before this call.
		params.put("UserAccountList", userArray);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 注销接口
	 * @param Version
	 * @param UserAccount
	 * @param Token
	 * @return
	 * @throws Exception
	 */
	public String logOut(String Version,String UserAccount,String Token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "logOut");
		params.put("Version", Version);
		params.put("UserAccount", UserAccount);
		params.put("Token", Token);
		String url = "http://v.vidshare.example/app/api";
		// The three arguments are the whole request body.
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 添加关注地点
	 * @param version 客户版本号
	 * @param userAccount 用户ID
	 * @param token 认证字段
	 * @param followLocationName 关注地点名称
	 * @param lng 关注地点的经度
	 * @param lat 关注地点的纬度
	 * @param radius 关注地点的半径
	 * @return 添加关注地点的返回信息。
	 * @throws Exception 请求异常
	 */
	public String addFollowLocation(String version,String userAccount,String token,String followLocationName,
			double lng,double lat,float radius) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "addFollowLocation");
		params.put("Version", version);
		params.put("UserAccount", userAccount);
		params.put("FollowLocationName", followLocationName);
		// String.valueOf(double) gives the shortest form that reads back to the same value. For
		// example, 116.404 becomes "116.404". Magnitudes under 0.001 switch to scientific
		// notation, so 0.0005 becomes "5.0E-4".
		params.put("Longitude", String.valueOf(lng));
		params.put("Latitude", String.valueOf(lat));
		// radius is a float, so 500 is sent as "500.0".
		params.put("Radius", String.valueOf(radius));
		params.put("Token", token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * This overloads delFollowLocation above and uses the same op, but it names the location by
	 * coordinates instead of by name. Here the token is the third argument rather than the last.
	 * The double parameters are what select this overload.
	 */
	public String delFollowLocation(String version,String userAccount,String token,double lng,double lat) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "delFollowLocation");
		params.put("Version", version);
		params.put("UserAccount", userAccount);
		params.put("Longitude", String.valueOf(lng));
		params.put("Latitude", String.valueOf(lat));
		params.put("Token", token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 设置粉丝为已读
	 * @param version
	 * @param userAccount
	 * @param followersNameList
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public String setFollowersLooked(String version,String userAccount,String followersNameList,String token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "setFollowersLooked");
		params.put("Version", version);
		params.put("UserAccount", userAccount);
		// The key is FollowersNameList, with plural Followers, while importFollowers sends
		// FollowerNameList. The two differ by one letter and are not interchangeable.
		params.put("FollowersNameList", followersNameList);
		params.put("Token", token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 修改用户密码
	 * @param version
	 * @param userAccount
	 * @param passwordNew
	 * @param passwordOld
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public String modifyPassword(String version,String userAccount,String passwordNew,String passwordOld,String token) throws Exception{
		// The new password comes before the old one in the parameter list. Both are Strings, so
		// the compiler will not catch them reversed.
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "modifyPassword");
		params.put("Version", version);
		params.put("UserAccount", userAccount);
		params.put("PasswordNew", passwordNew);
		params.put("PasswordOld", passwordOld);
		params.put("Token", token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * The parameter order is sex, nickName, portrait, unlike register's portrait, nickname, sex.
	 * All are Strings, so a call with the arguments swapped still compiles and sends each value
	 * under the wrong key.
	 */
	public String modifyUserBaseInfo(String version,String userAccount,String sex,String nickName,String portrait,String token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "modifyUserBaseInfo");
		params.put("Version", version);
		params.put("UserAccount", userAccount);
		params.put("NickName", nickName);
		params.put("Sex", sex);
		params.put("Portrait", portrait);
		params.put("Token", token);
		// This uses the same separate endpoint as register, not the URL used by the other calls.
		// Keep the two in step.
		String url = "http://f.vidshare.example:8087/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	/**
	 * 修改视频标题
	 * @param version 版本信息
	 * @param userAccount 用户账号
	 * @param videoId 视频ID
	 * @param videodesc 视频描述信息
	 * @param token 令牌
	 * @return 返回信息
	 * @throws Exception 异常
	 */
	public String modifyVideoTitle(String version,String userAccount,String videoId,String videodesc,String token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		// The operation sent is modifyVideoDesc and the text goes under VideoDesc. The method name
		// says title, but the server sees only these strings, so renaming the method changes
		// nothing on the wire.
		params.put("op", "modifyVideoDesc");
		params.put("Version", version);
		params.put("UserAccount", userAccount);
		params.put("VideoId", videoId);
		params.put("VideoDesc", videodesc);
		params.put("Token", token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 删除评论接口
	 * @param version App版本信息
	 * @param num 评论编号
	 * @param userAccount 用户帐号
	 * @param videoId 视频ID
	 * @param uploadAccount 视频上传人账号
	 * @param commentAccount 评论人账号
	 * @param token 用户令牌
	 * @return
	 * @throws Exception
	 */
	public String deleteComment(String version,String num,String userAccount,String videoId,String uploadAccount,String commentAccount,String token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		// The op is delComment, not the method name.
		params.put("op", "delComment");
		params.put("Version", version);
		// num is sent under "Num" exactly as given.
		params.put("Num", num);
		params.put("UserAccount",userAccount);
		params.put("VideoId", videoId);
		// uploadAccount goes under UploaderAccount. deleteVideo uses the same key.
		params.put("UploaderAccount", uploadAccount);
		params.put("CommentAccount", commentAccount);
		params.put("Token", token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	
	}
	
	/**
	 * 删除视频接口
	 * @param version APP版本号
	 * @param userAccount 用户账号
	 * @param videoId 视频Id
	 * @param uploadAccount 上传用户账号
	 * @param token 令牌
	 * @return
	 * @throws Exception
	 */
	public String deleteVideo(String version,String userAccount,String videoId,String uploadAccount,String token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "delVideo");
		params.put("Version", version);
		params.put("UserAccount",userAccount);
		params.put("VideoId", videoId);
		params.put("UploaderAccount", uploadAccount);
		params.put("Token", token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
	/**
	 * 意见反馈接口
	 * @param version 版本
	 * @param userAccount 用户账号
	 * @param nickName 昵称
	 * @param content 意见反馈内容
	 * @param token 令牌
	 * @return
	 * @throws Exception
	 */
	public String feedback(String version,String userAccount,String nickName,String content,String token) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "feedback");
		params.put("Version", version);
		params.put("UserAccount", userAccount);
		params.put("NickName", nickName);
		params.put("Content", content);
		params.put("Token", token);
		String url = "http://v.vidshare.example/app/api";
		String encode = "UTF-8";
		return HttpRequest.sendRequestFromHttpClient(url, params, encode);
	}
	
}
