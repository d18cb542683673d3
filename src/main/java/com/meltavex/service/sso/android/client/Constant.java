/*
 * Declares the shared integer codes for the SSO client. The first group, named TYPE_*, tags
 * request types for the service. The second group reports the state of the link to the service.
 * Classes read these codes through the interface, and ServiceProvider switches on the connection
 * codes when it handles connection messages. The request codes and the connection codes use
 * separate ranges, so the two groups never clash.
 */
package com.meltavex.service.sso.android.client;

/**
 * Every field in an interface is implicitly public, static and final. Callers therefore use these
 * as compile-time constants, such as Constant.SERVICE_READY, with no instance needed.
 */
public interface Constant {
	/**
	 * 人人Serivce相关常量
	 */
	public static final int TYPE_LOGIN = 0x00000001;
	/**
	 * The request codes climb by one from TYPE_LOGIN = 1. Declaration order does not always match
	 * value: DELETEPHOTOTAG (0x1f) comes before ADDPHOTOTAGS (0x1e), and GETSTATUSCOMMENTS (0x35)
	 * comes before ADDSTATUSCOMMENT (0x34). Before adding a code, check the values already taken
	 * rather than incrementing the last line; NOTIFY_ACCOUNTCHANGE already holds 0x5f.
	 */
	public static final int TYPE_GET_TOKEN = 0x00000002;
	public static final int TYPE_GET_FRIENDS = 0x00000003;
	public static final int TYPE_GET_PICTUREINFO = 0x00000004;
	public static final int TYPE_GET_STATUS = 0x00000005;
	public static final int TYPE_GET_FEEDLIST = 0x00000006;
	public static final int TYPE_GET_ERRORAUTH = 0x00000007;
	public static final int TYPE_GET_LOGININFO = 0x00000008;
	public static final int TYPE_GET_PUBLISHFEED = 0x00000009;
	public static final int TYPE_GET_GETSHARECOMMENTS = 0x0000000a;
	public static final int TYPE_GET_ADDSHARECOMMENTS = 0x0000000b;
	public static final int TYPE_GET_GETLINK = 0x0000000c;
	public static final int TYPE_GET_PUBLISHLINK = 0x0000000d;
	public static final int TYPE_GET_GETCOUNT = 0x0000000e;
	public static final int TYPE_GET_SEARCHFRIENDS = 0x0000000f;
	public static final int TYPE_GET_UPDATEHEADPHOTO = 0x00000010;
	public static final int TYPE_GET_GETPHOTOS = 0x00000011;
	public static final int TYPE_GET_GETPHOTOALBUMS = 0x00000012;
	public static final int TYPE_GET_GETPHOTOCOMMENTS = 0x00000013;
	public static final int TYPE_GET_ADDPHOTOCOMMENT = 0x00000014;
	public static final int TYPE_GET_UPDATEPHOTOSBYBIN = 0x00000015;
	public static final int TYPE_GET_UPDATEPHOTOSBYBASE64 = 0x00000016;
	public static final int TYPE_GET_GETSHARECONTENTS = 0x00000017;
	/**
	 * The uppercase 0X prefix means the same as 0x, so this value is 24.
	 */
	public static final int TYPE_GET_GETONLINEFRIENDSLIST = 0X00000018;
	public static final int TYPE_GET_DELETEPHOTOCOMMENT = 0X00000019;
	/** 得到最近更改状态的用户 */
	public static final int TYPE_GET_GETLASTSTATUS = 0X0000001a;
	/** 得到状态集 */
	public static final int TYPE_GET_GETSTATUSSET = 0X0000001b;
	/** 得到混合相册标签信息 */
	public static final int TYPE_GET_GETPHOTOTAGS = 0X0000001c;
	/** 删除所有标签 */
	public static final int TYPE_GET_DELETEPHOTOTAGSALL = 0X0000001d;
	/** 删除一个标签接口 */
	public static final int TYPE_GET_DELETEPHOTOTAG = 0X0000001f;
	/** 标记@ */
	public static final int TYPE_GET_ADDPHOTOTAGS = 0X0000001e;
	/** 得到user信息 */
	public static final int TYPE_GET_AT_GETFRIEENDS = 0X00000020;
	/** 得到相册首页 */
	public static final int TYPE_GET_EXPLORER_GETPHOTOWALLS = 0X00000021;
	/** 得到app资源信息 */
	public static final int TYPE_GET_APP_GETINFO = 0X00000022;
	/** 得到共享好友列表 */
	public static final int TYPE_GET_FRIENDS_GETSHAREDFRIENDS = 0X00000023;
	/** 发出添加好友请求 */
	public static final int TYPE_GET_FRIENDS_FRIENDREQUEST = 0X00000024;
	/** 接受好友请求 */
	public static final int TYPE_GET_FRIENDS_ACCEPTFRIENDSREQUEST = 0X00000025;
	/** 得到邮箱好友请求信息状况 */
	public static final int TYPE_GET_FRIENDS_GETFRIENDSREQUESTINFO = 0X00000026;
	/** 删除所有好友请求 */
	public static final int TYPE_GET_FRIENDS_DENYFRIENDREQUESTALL = 0X00000027;
	/** 删除好友请求 */
	public static final int TYPE_GET_FRIENDS_DENYFRIENDREQUEST = 0X00000028;
	/** 推荐好友接口 */
	public static final int TYPE_GET_FRIENDS_RECOMMENDFRIEND = 0X00000029;
	/** 移除好友接口 */
	public static final int TYPE_GET_FRIENDS_REMOVEFRIEND = 0X0000002a;
	/** 关注好友 */
	public static final int TYPE_GET_FRIENDS_ADDFOCUSFRIEND = 0X0000002b;
	/** 获得关注好友列表 */
	public static final int TYPE_GET_FRIENDS_GETFOCUSFRIENDS = 0x0000002c;
	/** 取消关注好友 */
	public static final int TYPE_GET_FRIENDS_DELFOCUSFRIEND = 0x0000002d;
	/** 获得新鲜事推送数据 */
	public static final int TYPE_GET_GETNEWPUSHLIST = 0x0000002e;
	/** 获取新鲜事列表 */
	public static final int TYPE_GET_NEWS_GETNEWSLIST = 0x0000002f;
	/** 获取好友请求列表 */
	public static final int TYPE_GET_NEWS_FRIENDREQUESTLIST = 0x00000030;
	/** 阅读新鲜事 */
	public static final int TYPE_GET_NEWS_READNEWSBYID = 0x00000031;
	/** 获得好友生日信息列表 */
	public static final int TYPE_GET_NEWS_GETFRIENDSBIRTHDAY = 0x00000032;

	/** 获得状态列表 */
	public static final int TYPE_GET_STATUS_GETSTATUSES = 0x00000033;
	/** 获得状态评论列表 */
	public static final int TYPE_GET_STATUS_GETSTATUSCOMMENTS = 0x00000035;
	/** 添加状态评论或者回复评论 */
	public static final int TYPE_GET_STATUS_ADDSTATUSCOMMENT = 0x00000034;
	/** 获得状态表情 */
	public static final int TYPE_GET_STATUS_GETEMOTIONS = 0x00000036;

	/** 获取好友在线列表 */
	public static final int TYPE_GET_USER_GETONLINESTATUS = 0x00000037;

	/** 获取个人资料资讯 */
	public static final int TYPE_GET_PROFILE_GETPROFILEINFO = 0x00000038;

	/** 更新手机客户端位置 */
	public static final int TYPE_GET_PHONECLIENT_ACTIVECLIENT = 0x00000039;
	/** 保存更新手机客户端版本 */
	public static final int TYPE_GET_CLIENT_GETCLIENTINFO = 0x0000003a;
	
	//分享
	public static final int TYPE_GET_SHARE_PUBLISH = 0x0000003b;
	
	/**  帐户数据更改的通知  */
	public static final int TYPE_GET_NOTIFY_ACCOUNTCHANGE = 0x0000005f;
	
	/**
	 * 链接服务端的状态，1000：返回服务正常1001：已经断开2000：未安装service
	 */
	public static final int SERVICE_READY = 1000;
	/**
	 * ServiceProvider's handler reads these codes from Message.what. A value of 1000 also carries
	 * the SsoClientManager in msg.obj. A value of 1001 makes the handler kill the app's own
	 * process.
	 */
	public static final int SERVICE_DISCONNECTED = 1001;
	/**
	 * On 1002 the handler sets ServiceProvider.ConnectStatus to 2 and shows a failure toast, but
	 * the process keeps running.
	 */
	public static final int SERVICE_FAIlED = 1002;

	/**
	 * Codes 2000 and 2001 have no case in ServiceProvider's switch, so they fall into its default
	 * branch and change nothing. When the service is absent, ServiceProvider sets ConnectStatus to
	 * 4 directly instead of using 2000.
	 */
	public static final int SERVICE_NOT_INSTALLED = 2000;
	public static final int SERVICE_UNINITIALIZED = 2001;
	
}
