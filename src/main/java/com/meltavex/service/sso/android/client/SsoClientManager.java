/*
 * Bridges SDK calls to a separate Android service over AIDL. getSSOManager binds to it, and the
 * connection callback registers mCallback and posts code 1000 with the shared manager instance.
 * quitSSO unregisters, unbinds and posts code 1001. Each request method serializes its arguments
 * into a byte frame with DataOutputStream and passes it to pushRequest. The service answers
 * asynchronously through mCallback, which keeps only replies whose packed app id equals the static
 * AppId and posts them to the last non-null response handler. All state is static, so every
 * instance shares one binding, one pair of handlers and one AppId.
 */
package com.meltavex.service.sso.android.client;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.meltavex.service.service.IAIDLService;
import com.meltavex.service.service.ICallback;
import com.meltavex.service.service.Picture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Every field is static, so the instance posted with the 1000 message and any other instance send
 * through the same binding and deliver to the same handlers.
 */
public class SsoClientManager implements Constant{
	/**
	 * Created lazily in onServiceConnected on the first successful bind while bindHandler is set,
	 * then reused as the obj of every later 1000 message.
	 */
	private static SsoClientManager manager = null; 
	/**
	 * Target of every reply. pushRequest replaces it only when a request passes a non-null
	 * handler, so replies keep going to the last non-null handler any request supplied.
	 */
	private static Handler sdkHandler;  // 保存sdk传过来的hendler

	/**
	 * Holds the decimal app id parsed by getAppid from the second UTF string of a requestParam.
	 * Replies whose leading six digits differ from it are dropped in mCallback. It stays 0 until a
	 * request with a readable requestParam has been made.
	 */
	private static int AppId = 0;         //返回接口中的appId，用于校验
	/**
	 * Set in onServiceConnected and cleared by quitSSO or by a failed callback registration.
	 * getSSOManager binds only while it is null. pushRequest and updateToken do nothing while it
	 * is null.
	 */
	protected static IAIDLService mAIDLService;
	/**
	 * Receives the status codes 1000 (bound, manager as obj), 1001 (unbound or disconnected) and
	 * 1002 (bind failed). Only a non-null handler passed to getSSOManager or quitSSO replaces it.
	 */
	private static Handler bindHandler;
	
	private static AlertDialog exitDlg;

	/**
	 * 建立同步连接
	 * @param cont
	 * @param SDKHander
	 */
	public static void getSSOManager(Context cont, Handler SDKHander) {
		// A null argument keeps the handler from an earlier call, so status messages still reach
		// it.
		if (SDKHander != null)
			bindHandler = SDKHander;
		// Implicit intent that names the service only by its action string; no package or
		// component is set on it.
		Intent service = new Intent("com.meltavex.service.service.SsoService");
		// When an interface is already held, nothing happens and no status message is posted. The
		// 1000 message comes only from onServiceConnected.
		if (mAIDLService == null) {
			// A true result only means the bind request was accepted. The success message waits
			// until onServiceConnected has registered the callback.
			if(cont.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE))
				Log.i("ssoclient","绑定成功");
			else {
				// The duration argument 1 is the value of Toast.LENGTH_LONG.
				Toast.makeText(cont, "绑定失败，可能因为您没有安装人人Service，请检查后再试，谢谢！", 1)
						.show();
				if (bindHandler != null) {
					// Failure is reported as code 1002 with no obj, the same code
					// onServiceConnected posts when callback registration throws.
					Message msg = new Message();
					msg.what = 1002; // 绑定失败
					bindHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Steps run in a fixed order: unregister the callback while the interface still works, drop
	 * the interface, unbind, then post 1001. The handler parameter shadows the static sdkHandler
	 * field and only ever updates bindHandler.
	 */
	public static void quitSSO(Context cont, Handler sdkHandler) {
		if (sdkHandler != null)
			bindHandler = sdkHandler;
		if (mAIDLService != null) {
			try {
				// A RemoteException here is only logged, and teardown continues with the remaining
				// steps.
				mAIDLService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				Log.e("SsoClientActivity", "", e);
			}
			// Cleared before unbinding so that pushRequest and updateToken stop calling into the
			// service at once, and so that the next getSSOManager call binds again.
			mAIDLService = null;
		}
		Log.e("service unbind", "unbindService");
		// unbindService throws IllegalArgumentException when no binding is in place. That
		// exception is logged, so a repeated quitSSO still reaches the 1001 message.
		try {
			cont.unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			Log.e("SsoClientActivity", "", e);
		}
		// Posted here because the platform calls onServiceDisconnected only when a connection is
		// lost, not after a deliberate unbindService.
		if (bindHandler != null) {
			bindHandler.sendEmptyMessage(1001); // 已解绑
		}
	}

	/**
	 * Empty body: the argument is ignored and no state changes. Reply handlers are set only
	 * through the request methods, by way of pushRequest.
	 */
	public void setNotify(Handler sdkHandler) {

	}


	/**************************
	 * 各个接口的发送请求方法
	 ***************************/
	// 调用ssologin接口，进行登陆
	public void client_Login(String rr_key, String appID, byte[] requestParam,
			Handler SdkHandler) {
		// Unlike most builders, this one never calls getAppid. Its requestParam therefore does not
		// update AppId, and replies are filtered against whatever an earlier request set.
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			// Null strings become empty so writeUTF never receives null. Every builder below
			// applies the same defaulting to each string it writes.
			appID=( appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;

			// Frame layout shared by all builders: rr_key and appID as writeUTF strings (two-byte
			// length, then modified UTF-8), a four-byte big-endian operation number, the method's
			// own fields, then requestParam. With rr_key "ab", an empty appID and a null
			// requestParam, the frame is 00 02 61 62, 00 00, 00 00 00 01 and one 00 byte, 11 bytes
			// in all.
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation number 1. Each builder writes its own fixed number here, and that number
			// is what tells the calls apart inside an otherwise similar frame.
			dos.writeInt(1);
			// A null requestParam is replaced by a single zero byte, so the frame never ends right
			// after the fixed fields. A non-null array, even an empty one, is written unchanged.
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			// The bytes are copied out before connectClose runs in the finally block; the copy is
			// what gets sent.
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			// Any failure, such as writeUTF on a string whose encoding exceeds 65535 bytes, is
			// only printed. Nothing is sent and the caller receives no message.
			e.printStackTrace();
		} finally {
			// Runs whether or not the frame was sent; see connectClose.
			connectClose(dos, baos);
		}
	}

	// 调用 SsoLoginInfo获取登陆信息
	public void client_GetLoginInfo(String rr_key, String appID,
			byte[] requestParam, Handler SdkHandler) {
		// Runs before the frame is built and sent, so AppId already holds this requestParam's app
		// id when any reply to this request reaches mCallback.
		getAppid(requestParam);
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID=( appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 8. The frame is otherwise byte-for-byte the layout of client_Login.
			dos.writeInt(8);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	/**
	 * A null argument keeps the previous handler, so a request that passes no handler still has
	 * its reply delivered to whichever handler an earlier request supplied.
	 */
	private void setHandler(Handler sdkHander) {
		if (sdkHander != null) {
			sdkHandler = sdkHander;
		}
	}

	// 调用friendsGetFriends获取人人网好友列表
	public void friends_GetFriends(String rr_key, String appID, int page,
			int pagesize, byte[] requestParam, Handler SdkHandler) {
		// Each request with a readable requestParam overwrites the shared AppId. Requests made
		// with different app ids therefore change which replies later pass the filter in
		// mCallback, including replies to earlier requests.
		getAppid(requestParam);
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID=( appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 3, followed by page and pagesize as two four-byte ints. For page 2 and
			// pagesize 20 the field bytes are 00 00 00 02 00 00 00 14.
			dos.writeInt(3);
			dos.writeInt(page);
			dos.writeInt(pagesize);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	// 调用 clientGetPicture 获取图片
	public void client_GetPicture(String rr_key, String appID, String url,
			byte[] requestParam, Handler SdkHandler) {
		// Sets AppId from requestParam before the frame is sent, like every builder except
		// client_Login and feed_PublishFeed.
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID=( appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			dos.writeInt(4);
			// Operation 4 carries one string, the url. A null url is sent as the two zero length
			// bytes of an empty string.
			dos.writeUTF((url == null) ? "" : url);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	/**
	 * 状态相关方法
	 */
	// 调用 statusGetStatus 获取用户状态
	public void status_GetStatus(String rr_key, String appID,
			byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID=( appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 5 has no fields of its own: the frame is the two strings, the number and
			// requestParam.
			dos.writeInt(5);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									:requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	/**
	 * 鲜事相关方法
	 */
	// 调用 feedGetFeed 获取鲜事
	public void feed_GetFeed(String rr_key, String appID, int type, int page,
			int pagesize, long uid, byte[] requestParam, Handler SdkHandler) {
		// Updates AppId before the frame is built, as in the other builders.
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 6: type, page and pagesize as ints, then uid as an eight-byte long, 20
			// bytes of fields in total.
			dos.writeInt(6);
			dos.writeInt(type);
			dos.writeInt(page);
			dos.writeInt(pagesize);
			dos.writeLong(uid);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									:requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	// 调用 FeedPublish 发布鲜事
	public void feed_PublishFeed(String rr_key, String appID, String title,
			String url, String comment, byte[] requestParam, Handler SdkHandler) {
		// Like client_Login, this builder never calls getAppid, so its requestParam leaves AppId
		// unchanged.
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			url = (url == null) ? "" : url;
			comment = (comment == null) ? "" : comment; // 可以为null，我在此对其做初始化处理；
			title=(title==null)?"":title;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 9: title, url and comment as three UTF strings in that order, all
			// defaulted above so none is null.
			dos.writeInt(9);
			dos.writeUTF(title);
			dos.writeUTF(url);
			dos.writeUTF(comment);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	/**
	 * 分享相关方法
	 */
	// 调用 shareGetComments 获取该分享的评论列表
	public void share_GetComments(String rr_key, String appID, long shareId,
			long ownerId, int page, int count, int sort, byte[] requestParam,
			Handler SdkHandler) {
		// AppId is refreshed from requestParam before the frame is sent.
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 10: shareId and ownerId as longs, then page, count and sort as ints, 28
			// bytes of fields.
			dos.writeInt(10);
			dos.writeLong(shareId);
			dos.writeLong(ownerId);
			dos.writeInt(page);
			dos.writeInt(count);
			dos.writeInt(sort);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	// 调用 shareAddComment 评论分享
	public void share_AddComments(String rr_key, String appID, long ownerId,
			long rid, long shareId, String content, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			content=(content==null)?"":content;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 11: ownerId, rid and shareId as three longs (24 bytes), then the content
			// string with its two-byte length prefix.
			dos.writeInt(11);
			dos.writeLong(ownerId);
			dos.writeLong(rid);
			dos.writeLong(shareId);
			dos.writeUTF(content);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	// 调用 shareGetLink获取连接内容
	public void share_GetLink(String rr_key, String appID, String url,
			int content_size, byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			url=(url==null)?"":url;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 12: the url string, then content_size as a four-byte int.
			dos.writeInt(12);
			dos.writeUTF(url);
			dos.writeInt(content_size);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	// 调用sharePublish 发布分享
	public void share_PublishLink(String rr_key, String appID, String title,
			String description, String url, int from, String image,
			String comment, byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			// All five strings are defaulted up front because each goes through writeUTF, which
			// would fail on null.
			title=(title==null)?"":title;
			description=(description==null)?"":description;
			url = (url==null)?"":url;
			image=(image==null)?"":image;
			comment=(comment==null)?"":comment;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 13: title, description and url, then the int from, then image and comment.
			// The int sits between the string fields rather than after them.
			dos.writeInt(13);
			dos.writeUTF(title);
			dos.writeUTF(description);
			dos.writeUTF(url);
			dos.writeInt(from);
			dos.writeUTF(image);
			dos.writeUTF(comment);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}

	}

	/**
	 * 通知相关方法
	 */

	// 调用newsGetCount 获取新信息计数
	public void news_GetCount(String rr_key, String appID, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 14 has no fields of its own.
			dos.writeInt(14);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	/**
	 * 好友相关方法
	 */
	// 调用 friendsSearchFriends查找好友
	public void friends_SearchFriends(String rr_key, String appID, String name,
			int page, int pageSize, byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			name=(name==null)?"":name;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 15: the name string first, then page and pageSize ints.
			dos.writeInt(15);
			dos.writeUTF(name);
			dos.writeInt(page);
			dos.writeInt(pageSize);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	/**
	 * 照片，头像相关方法
	 */
	//调用photoUpdateHead 更新头像
	public void photo_UpdateHead(String rr_key, String appID, byte[] imgData,
			int from, String statistic, String description,byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			statistic=(statistic==null)?"":statistic;
			description=(description==null)?"":description;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 16. The frame carries the image bytes themselves, so its size grows with
			// the image.
			dos.writeInt(16);
			// imgData is written length-prefixed: a four-byte count, then the raw bytes. A 3-byte
			// image becomes 00 00 00 03 followed by those three bytes. A null imgData throws here,
			// the catch prints it, and nothing is sent.
			dos.writeInt(imgData.length);
			dos.write(imgData);
			// from, statistic and description follow the image bytes in this order.
			dos.writeInt(from);
			dos.writeUTF(statistic);
			dos.writeUTF(description);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	// 调用photoGetPhotos 取得照片信息
	public void photo_GetPhotos(String rr_key, String appID, long aid,
			long pid, long uid, int page, int count, int all, String password,
			byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			password=(password==null)?"":password;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 17: aid, pid and uid as longs, then page, count and all as ints (36
			// bytes), then the password string.
			dos.writeInt(17);
			dos.writeLong(aid);
			dos.writeLong(pid);
			dos.writeLong(uid);
			dos.writeInt(page);
			dos.writeInt(count);
			dos.writeInt(all);
			dos.writeUTF(password);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	/**
	 * 调用 photoGetAlbums
	 * 获取相册信息，相册为批量获取，批量获取与单个获取的区别是aid的数量，参数uid，aid，pid，请不要同时使用
	 */
	public void photo_GetAlbums(String rr_key, String appID, long aid,
			long uid, int page, int count, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 18: aid and uid as longs, then page and count as ints. No pid field is
			// written for this operation.
			dos.writeInt(18);
			dos.writeLong(aid);
			dos.writeLong(uid);
			dos.writeInt(page);
			dos.writeInt(count);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * 调用 获取照片、相册评论方法
	 */
	public void photo_GetPhotoOrAlbumComments(String rr_key, String appID,
			long aid, long pid, long uid, int page, int count, int sort,
			String password, byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			password=(password==null)?"":password;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 19 uses the layout of operation 17, except that sort stands where all
			// stands there.
			dos.writeInt(19);
			dos.writeLong(aid);
			dos.writeLong(pid);
			dos.writeLong(uid);
			dos.writeInt(page);
			dos.writeInt(count);
			dos.writeInt(sort);
			dos.writeUTF(password);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * 添加 照片评论
	 */
	public void photo_AddPhotoOrAlbumComment(String rr_key, String appID,
			long aid, long pid, long uid, int rid, String content,
			int isWhisper, byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			content=(content==null)?"":content;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 20: three longs, rid as a four-byte int rather than a long, the content
			// string, then isWhisper as an int.
			dos.writeInt(20);
			dos.writeLong(aid);
			dos.writeLong(pid);
			dos.writeLong(uid);
			dos.writeInt(rid);
			dos.writeUTF(content);
			dos.writeInt(isWhisper);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	/**
	 * 上传照片，以二进制流的方式
	 */
	public void photo_UpdateByBin(String rr_key, String appID, byte[] imgData,
			int type, String aid, String description, String placeData,
			byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			aid=(aid==null)?"":aid;
			description=(description==null)?"":description;
			placeData=(placeData==null)?"":placeData;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 21: length-prefixed image bytes, type as an int, then aid, description and
			// placeData as strings. aid is a string here, unlike the long aid of the other photo
			// operations.
			dos.writeInt(21);
			dos.writeInt(imgData.length);
			dos.write(imgData);
			dos.writeInt(type);
			dos.writeUTF(aid);
			dos.writeUTF(description);
			dos.writeUTF(placeData);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * 上传照片以base64的方式
	 */
	public void photo_UpdateByBase64(String rr_key, String appID,
			byte[] imgData, long aid, String caption, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			caption=(caption==null)?"":caption;

			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 22 writes imgData raw and length-prefixed, exactly as operation 21 does.
			// No base64 encoding takes place in this method; aid follows as a long, then caption.
			dos.writeInt(22);
			dos.writeInt(imgData.length);
			dos.write(imgData);
			dos.writeLong(aid);
			dos.writeUTF(caption);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	/**
	 * 
	 * 获取对象id 下面的连接列表
	 * 
	 */
	
	// 调用shareGetUrls 获取评论分享
		public void share_GetShareOrCollectContents(String rr_key, String appID, long id,
				long uid, int type,  int withSource,int needHtml,int onlyBr,int onlyDesc,byte[] requestParam,
				Handler SdkHandler) {
			getAppid(requestParam);
			ByteArrayOutputStream baos;
			DataOutputStream dos;
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			try {
				appID = (appID == null) ? "" : appID;
				rr_key = (rr_key == null) ? "" : rr_key;
				dos.writeUTF(rr_key);
				dos.writeUTF(appID);
				// Operation 23: id and uid as longs, then five ints: type, withSource, needHtml,
				// onlyBr and onlyDesc, 36 bytes of fields.
				dos.writeInt(23);
				dos.writeLong(id);
				dos.writeLong(uid);
				dos.writeInt(type);
				dos.writeInt(withSource);
				dos.writeInt(needHtml);
				dos.writeInt(onlyBr);
				dos.writeInt(onlyDesc);
				dos
						.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
										: requestParam);
				byte[] requestInfo = baos.toByteArray();
				pushRequest(SdkHandler, requestInfo);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				connectClose(dos, baos);
			}
		}
	
	/**
	 * 
	 * 调用 friendsGetOnline 取得在线好友
	 */
	
	public void friends_GetOnlineFriends(String rr_key, String appID,
			long uid, int page, int pageSize, boolean onlyOnline, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 24: uid, page and pageSize.
			dos.writeInt(24);
			dos.writeLong(uid);
			dos.writeInt(page);
			dos.writeInt(pageSize);
			// writeBoolean stores one byte: 1 for true, 0 for false.
			dos.writeBoolean(onlyOnline);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	/**
	 * 调用 photoDeletePhotosOrAlbumComment 删除照片或者相片的评论
	 */
	public void photo_DeletePhotosOrAlbumComment(String rr_key, String appID,
			long aid, long uid,long pid, long commentId, boolean batchRun,
			byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 25 writes aid, uid, pid and commentId, with uid before pid. Operations 17
			// and 19 put pid before uid.
			dos.writeInt(25);
			dos.writeLong(aid);
			dos.writeLong(uid);
			dos.writeLong(pid);
			dos.writeLong(commentId);
			dos.writeBoolean(batchRun);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * 调用 statusGetLastStatus 获取最近更新的状态
	 * @param user_ids
	 */
	public void status_GetLastStatus(String rr_key, String appID,
			String user_ids,byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			dos.writeInt(26);
			// Operation 26: user_ids is passed through as a single string, with no splitting or
			// checking here.
			dos.writeUTF(user_ids == null ? "" : user_ids);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/*
	 * 调用statusSetStatus 设置用户状态
	 */
	public void status_SetStatus(String rr_key, String appID,String status,
			String placeData,boolean batchRun,byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 27: status and placeData strings, then the batchRun flag byte.
			dos.writeInt(27);
			dos.writeUTF(status == null ? "" : status);
			dos.writeUTF(placeData == null ? "" : placeData);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * 
	 * 调用 photoGetPhotoTags 获取照片的标签列表
	 */
	public void photo_GetPhotoTags(String rr_key, String appID,
			long ownerId, long photoId, boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 28: ownerId and photoId longs, then batchRun. Operation 29 uses the same
			// 17-byte field layout, so only the number separates them.
			dos.writeInt(28);
			dos.writeLong(ownerId);
			dos.writeLong(photoId);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * 调用photoDeletePhotoTagsAll 删除照片的所有标签
	 */
	public void photo_DeletePhotoTagsAll(String rr_key, String appID,
			long ownerId, long photoId, boolean batchRun,
			byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 29 shares operation 28's field layout.
			dos.writeInt(29);
			dos.writeLong(ownerId);
			dos.writeLong(photoId);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									:requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	//photoAddTags 添加标签
	public void photo_AddTags(String rr_key, String appID,long ownerId,
			long albumId, long photoId, String tagList,boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 30: ownerId, albumId and photoId longs, the tagList string, then the
			// batchRun byte.
			dos.writeInt(30);
			dos.writeLong(ownerId);
			dos.writeLong(albumId);
			dos.writeLong(photoId);
			dos.writeUTF(tagList==null?"":tagList);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	/**
	 * photoDeleteTag 删除标签
	 */
	public void photo_DeleteTag(String rr_key, String appID,long ownerId,
			long tagId,boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 31: ownerId and tagId longs, then batchRun.
			dos.writeInt(31);
			dos.writeLong(ownerId);
			dos.writeLong(tagId);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * 调用 atGetFriends 获取好友在@选择器的排序
	 */
	public void at_GetFriends(String rr_key, String appID, int page,
			int pageSize, String key_word,byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 32: page and pageSize come before key_word, the reverse of operation 15,
			// where the string leads.
			dos.writeInt(32);
			dos.writeInt(page);
			dos.writeInt(pageSize);
			dos.writeUTF(key_word == null ? "" : key_word);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * 调用 explorerGetPhotoWalls 获取用户的照片墙
	 */
	public void explorer_GetPhotoWalls(String rr_key, String appID,
			byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 33 has no fields of its own.
			dos.writeInt(33);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									:requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * app获取info app基本信息
	 */
	public void app_GetInfo(String rr_key, String appID,
			byte[] requestParam, Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 34 has no fields of its own either. Only the operation number differs from
			// operation 33's frame.
			dos.writeInt(34);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									:requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * 调用 friendsGetSharedFriends
	 */
	public void friends_getSharedFriends(String rr_key, String appID,long uid,int page,
			int pageSize, boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 35: uid long, page and pageSize ints, batchRun byte. Operation 51 uses the
			// same layout.
			dos.writeInt(35);
			dos.writeLong(uid);
			dos.writeInt(page);
			dos.writeInt(pageSize);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									:requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * friendsRequestFriends 加好友
	 */
	public void friends_RequestFriends(String rr_key, String appID, long uid,String content,
			 boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 36: uid, the content string (empty when null), then batchRun.
			dos.writeInt(36);
			dos.writeLong(uid);
			dos.writeUTF(content==null?"":content);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									:requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * friendsAcceptFriendsRequest接受好友申请
	 */
	public void friends_AcceptFriendsRequest(String rr_key, String appID, long uid,
			 boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 37: uid then batchRun, 9 bytes of fields. Operations 40, 42, 43 and 45 use
			// this same layout.
			dos.writeInt(37);
			dos.writeLong(uid);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * friendsGetFriendsRequestList取得好友申请列表
	 */
	public void friends_GetFriendsRequestList(String rr_key, String appID,
			int page, int pageSize, int all,  boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 38: page, pageSize and all as ints, then batchRun, 13 bytes of fields.
			dos.writeInt(38);
			dos.writeInt(page);
			dos.writeInt(pageSize);
			dos.writeInt(all);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * friendsDneyFriendsRequestAll	拒绝所有请求
	 */
	public void friends_DneyFriendsRequestAll(String rr_key, String appID,
			  boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 39 carries only the batchRun byte.
			dos.writeInt(39);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * friendsDneyFriendsRequest 拒绝某个好友请求
	 */
	public void friends_DneyFriendsRequest(String rr_key, String appID,long uid,
			  boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 40: uid then batchRun, laid out as in operation 37.
			dos.writeInt(40);
			dos.writeLong(uid);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * friendsRecommendFriend 取得推荐给用户的人
	 */
	public void friends_RecommendFriend(String rr_key, String appID,
			int page, int pageSize,  boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 41: page and pageSize ints, then batchRun.
			dos.writeInt(41);
			dos.writeInt(page);
			dos.writeInt(pageSize);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * friendsRemoveFriend 删除人人中的好友
	 */
	public void friends_RemoveFriend(String rr_key, String appID,long uid,
			 boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 42: uid then batchRun.
			dos.writeInt(42);
			dos.writeLong(uid);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * friendsAddFocusFriend 加好友到谁关注
	 */
	public void friends_AddFocusFriend(String rr_key, String appID,long uid,
			 boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 43: uid then batchRun.
			dos.writeInt(43);
			dos.writeLong(uid);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * friendsGetFocusFriends	你的关注列表
	 */
	public void friends_GetFocusFriends(String rr_key, String appID,
			 boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 44 carries only batchRun, as operation 39 does.
			dos.writeInt(44);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/*
	 * friendsDeleteFocusFriend 从关注列表删除一个人
	 */
	public void friends_DelFocusFriend(String rr_key, String appID,long uid,
			  boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 45: uid then batchRun.
			dos.writeInt(45);
			dos.writeLong(uid);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}

	/**
	 * newsGetNewPushList 取得新状态
	 */
	public void news_GetNewPushList(String rr_key, String appID,
			int type,   byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 46: a single type int.
			dos.writeInt(46);
			dos.writeInt(type);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * newsGetNewsList 取得各类新信息
	 */
	public void news_GetNewsList(String rr_key, String appID,
			int type,String newsType,  byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 47: the type int, then the newsType string.
			dos.writeInt(47);
			dos.writeInt(type);
			dos.writeUTF(newsType==null?"":newsType);
			dos.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * newsFriendRequestList 取得新的好友请求列表
	 */
	public void news_FriendRequestList(String rr_key, String appID,
			 byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 48 has no fields of its own.
			dos.writeInt(48);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * newsReadNewsById 根据Id阅读新的信息
	 */
	public void news_ReadNewsById(String rr_key, String appID,long newsId,
			byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 49: newsId as an eight-byte long.
			dos.writeInt(49);
			dos.writeLong(newsId);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	/**
	newsGetFriendsBrithdayList 好友近期生日
	 */
	public void news_GetFriendsBrithdayList(String rr_key, String appID,
			byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 50 has no fields of its own.
			dos.writeInt(50);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * statusGetStatuses取得某个用户的状态
	 */
	public void status_GetStatuses(String rr_key, String appID, long uid,
			int page, int pageSize,  boolean batchRun, byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 51 uses the layout of operation 35: uid, page, pageSize, batchRun.
			dos.writeInt(51);
			dos.writeLong(uid);
			dos.writeInt(page);
			dos.writeInt(pageSize);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * statusAddStatusComment 给状态加评论
	 */
	public void status_AddStatusComment(String rr_key, String appID,long statusId,
			int ownerId,int rid,String content,boolean batchRun,byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 52: statusId as a long, but ownerId and rid as four-byte ints, then
			// content and batchRun.
			dos.writeInt(52);
			dos.writeLong(statusId);
			dos.writeInt(ownerId);
			dos.writeInt(rid);
			dos.writeUTF(content == null ? "" : content);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * statusGetStatusComments 取得状态的评论列表
	 */
	public void status_GetStatusComments(String rr_key, String appID,int ownerId,
			long statusId,int page,int pageSize,int withStatus,int sort,boolean batchRun,byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 53 writes the int ownerId before the long statusId, the reverse of
			// operation 52's order. withStatus and sort follow page and pageSize.
			dos.writeInt(53);
			dos.writeInt(ownerId);
			dos.writeLong(statusId);
			dos.writeInt(page);
			dos.writeInt(pageSize);
			dos.writeInt(withStatus);
			dos.writeInt(sort);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * statusGetEmoticons 调用表情列表
	 */
	public void status_GetEmoticons(String rr_key, String appID,
			byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 54 has no fields of its own.
			dos.writeInt(54);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * userGetOnlineStatus 调用在线状态
	 */
	public void user_GetOnlineStatus(String rr_key, String appID,
			String user_id_list,byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 55: user_id_list as one string.
			dos.writeInt(55);
			dos.writeUTF(user_id_list==null?"":user_id_list);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * userGetProfileInfo 获取用户的资料信息
	 */
	public void user_GetProfileInfo(String rr_key, String appID,
			int uid,int type,boolean batchRun,byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 56: uid as a four-byte int, unlike the long uid elsewhere, then type and
			// batchRun.
			dos.writeInt(56);
			dos.writeInt(uid);
			dos.writeInt(type);
			dos.writeBoolean(batchRun);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * phoneClientActiveClient sdk上传uniqId
	 */
	public void phoneClient_ActiveClient(String rr_key, String appID,
			String uniq_id,byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 57: uniq_id, then the fixed int 1 and boolean false, which no argument
			// affects.
			dos.writeInt(57);
			dos.writeUTF(uniq_id==null?"":uniq_id);
			dos.writeInt(1);
			dos.writeBoolean(false);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * phoneClientGetClientInfo 获取客户端信息
	 */
	public void phoneClient_GetClientInfo(String rr_key, String appID,
			byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 58 has no fields of its own.
			dos.writeInt(58);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	
	/**
	 * sharePublish 发布分享
	 */
	
	public void share_Publish(String rr_key, String appID,long id,
			long uid,int sourceType,int type,String url,byte[] requestParam,
			Handler SdkHandler) {
		getAppid(requestParam);
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		try {
			appID = (appID == null) ? "" : appID;
			rr_key = (rr_key == null) ? "" : rr_key;
			dos.writeUTF(rr_key);
			dos.writeUTF(appID);
			// Operation 59: id and uid longs, sourceType and type ints, then the url string.
			dos.writeInt(59);
			dos.writeLong(id);
			dos.writeLong(uid);
			dos.writeInt(sourceType);
			dos.writeInt(type);
			dos.writeUTF(url == null ? "" : url);
			dos
					.write((requestParam == null || "".equals(requestParam)) ? new byte[1]
									: requestParam);
			byte[] requestInfo = baos.toByteArray();
			pushRequest(SdkHandler, requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connectClose(dos, baos);
		}
	}
	/**
	 * 获取token
	 */
	public String updateToken(String rr_key, String appID) {

		// A synchronous call across the binder that returns its answer directly instead of through
		// mCallback. An empty string comes back both when no service is bound and when the call
		// throws RemoteException.
		if (mAIDLService != null) {
			try {
				return mAIDLService.getToken(rr_key, appID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	
	/****************************************
	 * 下面是辅助类型的方法，主要用于流操作
	 ****************************************/
	// 关闭流
	public void connectClose(DataOutputStream dos, ByteArrayOutputStream baos) {
		// Closing dos also closes the ByteArrayOutputStream it wraps, and closing a
		// ByteArrayOutputStream has no effect, so the second close changes nothing. Any exception
		// is only printed.
		try {
			if (dos != null) {
				dos.close();
			}
			if (baos != null) {
				baos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 将客户端想要请求的内容传给AIDLService
	public void pushRequest(Handler SdkHandler, byte[] requestInfo) {
		// With no bound service the frame is dropped silently: the handler is not updated and no
		// message is posted.
		if (mAIDLService != null) {
			try {
				// The handler is replaced before the request goes out, so a fast reply already
				// finds it. The replacement also applies to every later reply, not only this
				// request's.
				setHandler(SdkHandler);
				// Replies to this frame arrive later through mCallback, on whatever handler
				// sdkHandler holds at that moment.
				mAIDLService.request(requestInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// client在给service传时，service需要知道client相关联的appid对应的type
	public static int getTransferType(String app_id, int type) {
		Log.i("传输码转换", "app_id:" + app_id);
		Log.i("传输码转换", "type:" + type);
		// Joins the decimal app id and type as text. "123456" with type 7 gives "1234567", which
		// parses to 1234567. parseInt throws NumberFormatException when app_id is not numeric or
		// the joined digits exceed 2147483647, as with "123456" and type 12345.
		String s_type = app_id + String.valueOf(type);
		Log.i("传输码转换", "s_type:" + s_type);
		int temp = Integer.parseInt(s_type);
		System.out.println(temp);
		return temp;
	}

	// sso返回给client的type是跟appid合在一起的type，所以client需要得到真正的type
	public static int getMatchType(int s_type) {
		String sa_type = String.valueOf(s_type);
		// Drops the first six characters and parses the rest, so 1234567 yields 7 and 12345612
		// yields 12. This only splits correctly when the app id part is exactly six digits. A
		// six-digit value leaves an empty string, and parseInt throws.
		int type = Integer.parseInt(sa_type.substring(6, sa_type.length()));
		return type;
	}

	// sso返回给client的type是跟appid合在一起的type，所以client需要得到appid对比是否是属于自己的
	public static int getMatchAppid(int s_type) {
		// Keeps the first six characters, so 1234567 yields 123456. A value shorter than six
		// characters throws StringIndexOutOfBoundsException.
		int Appid = Integer.parseInt(String.valueOf(s_type).substring(0, 6));
		return Appid;
	}

	/**
	 * Reads the app id that replies are matched against. The first UTF string of requestParam is
	 * skipped and the second is parsed as a decimal int into the static AppId.
	 */
	public void getAppid(byte[] requestParam) {
		// A null requestParam carries no app id, so AppId keeps its previous value.
		if (requestParam == null)
			return;
		ByteArrayInputStream baos = new ByteArrayInputStream(requestParam);
		DataInputStream dos = new DataInputStream(baos);
		try {
			// The skipped string must be present and well-formed. Otherwise readUTF throws, the
			// exception is printed, and AppId keeps its old value.
			dos.readUTF();
			// A non-numeric or out-of-range second string throws NumberFormatException. AppId is
			// assigned only after parsing succeeds, so it keeps its old value.
			AppId = Integer.parseInt(dos.readUTF());
			Log.i("ssomclientManager", AppId + "");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing streams over an in-memory array releases nothing. The inner catch exists
			// because close declares IOException.
			try {
				dos.close();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// 进行SDK与Service的AIDL连接
	private static ServiceConnection mServiceConnection = new ServiceConnection() {
		// Only posts 1001 and leaves mAIDLService as it was. Calls through it until the next
		// onServiceConnected throw RemoteException, which pushRequest and updateToken catch and
		// print.
		public void onServiceDisconnected(ComponentName name) {
			if (bindHandler != null) {
				bindHandler.sendEmptyMessage(1001); // 已解绑
			}
		}

		// Runs after a successful bind. It converts the binder to the interface, registers
		// mCallback so replies can flow, and only then announces 1000, so a caller never gets the
		// manager before replies can be received.
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAIDLService = IAIDLService.Stub.asInterface(service);
			// If registration throws RemoteException, the interface is dropped and 1002 is sent
			// instead of 1000.
			try {
				// asInterface returns null for a null binder. In that case nothing is registered
				// and no status message is posted.
				if (mAIDLService != null) {
					mAIDLService.registerCallback(mCallback);
					// Without a bind handler, the callback is still registered, but no manager
					// instance is created or announced.
					if (bindHandler != null) {
						if (manager == null)
							manager = new SsoClientManager();
						Message msg = new Message();
						msg.what = 1000; // 绑定成功
						msg.obj = manager;
						bindHandler.sendMessage(msg);
					}
				}
			} catch (RemoteException e) {
				Log.e("SsoClientActivity", "", e);
				mAIDLService = null;
				if (bindHandler != null) {
					bindHandler.sendEmptyMessage(1002); // 绑定失败
				}
			}
		}
	};

	/**
	 * Stub the service calls with replies. When called from another process its methods run on a
	 * binder thread, and sendToClient's Handler.sendMessage moves delivery onto the handler's own
	 * thread.
	 */
	public static ICallback.Stub mCallback = new ICallback.Stub() {
		public void onResponse(int type, String result) throws RemoteException {
			int mAppid;
			int mType;
			Log.i("result", result);
			Log.i("AppId", AppId + "");
			// 类型1和7不带appid，直接转发
			if (type == 1 || type == 7) {
				sendToClient(type, result);
			} else {
				// Other types must carry AppId in their leading six digits. With AppId 123456, a
				// reply typed 12345603 is posted as type 3, while 65432103 is dropped with no
				// message or log.
				mAppid = getMatchAppid(type);
				mType = getMatchType(type);
				if (mAppid == AppId) {
					sendToClient(mType, result);
				}
			}
		}

		// Picture replies are always filtered by app id. There is no pass-through for types 1 and
		// 7 here, unlike onResponse.
		public void onResponseforPict(int Type, Picture pict) throws RemoteException {
			Log.i("传至此", "客户端基类接收到Picture : " + pict.getUrl());
			int mAppid = getMatchAppid(Type);
			int mType = getMatchType(Type);
			if (mAppid == AppId) {
				sendToClient(mType, pict);
			}
		}
	};

	/**
	 * Message.what carries the plain type, and obj carries either the String or the Picture, so
	 * the receiving handler must switch on what before casting obj. sdkHandler must already have
	 * been set by a pushRequest call with a non-null handler.
	 */
	private static void sendToClient(int type, Object result) {
		Message ms = new Message();
		ms.what = type;
		ms.obj = result;
		sdkHandler.sendMessage(ms);
	}

}
