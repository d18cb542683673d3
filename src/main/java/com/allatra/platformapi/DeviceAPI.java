/*
 * Exposes device features to a script layer that sends JSON strings in and gets results back as
 * Handler messages whose obj is a JSONObject carrying the caller's callback id and the payload.
 * Setter methods store numeric callback ids in fields. Later device events then check those fields
 * and post a message only when an id is set: key presses, back, pause, resume, child browser page
 * events and URI launch returns. Other methods act at once: they show dialogs and a spinner, send
 * email with logcat or database attachments, open URLs and cached files, download updates, clear
 * cookies and take screenshots. The Context must be an Activity for exitApp and should be one for
 * dialogs.
 */
package com.allatra.platformapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.allatra.WIGActivity;
import com.allatra.commons.utils.FileUtils;
import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.cache.CacheUtils;
import com.allatra.commons.utils.cache.CachedFile;
import com.allatra.helper.DeviceInfo;
import com.allatra.helper.Localization;
import com.allatra.helper.Utils;
import com.allatra.service.NetworkTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAPI {
	
	/**
	 * Callback ids for JS listeners; 0 means none registered, and because optInt returns 0 for a
	 * missing key, re-registering without the key clears the listener.
	 */
	private int keysCallback = 0;
	private int pauseCallback = 0;
	private int backCallback = 0;
	private int resumeCallback = 0;
	private int launchUriCallback = 0;
	
	/**
	 * Child browser callbacks use -1 as "none" because openChildBrowser defaults them to -1; an
	 * explicit 0 from the caller is still forwarded.
	 */
	private int pageLoadedCallback = -1;
	private int pageFailedCallback = -1;
	private int pageCancelledCallback = -1;

	/**
	 * Receives every result message; the message "what" is a JavaBridge constant that selects
	 * which callback kind the receiver dispatches.
	 */
	private Handler mHandler;
	/**
	 * Created lazily by displaySpinner and set back to null by hideSpinner, so the next spinner
	 * after a hide is a new dialog.
	 */
	private ProgressDialog mProgressDialog;

	private Context mContext;
	
	public DeviceAPI(Context context, Handler handler) {
		this.mHandler = handler;
		mContext = context;
	}
	
	public void showAppSettings() {
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", mContext.getPackageName(), null));
		mContext.startActivity(i);
	}
	
	/**
	 * Malformed JSON is only logged and leaves the previous id in place; valid JSON without
	 * "keysCallback" sets it to 0 and disables forwarding.
	 */
	public void setDeviceKeysListener(String inputParams) {
		JSONObject json;
		try {
			json = new JSONObject(inputParams);
			keysCallback = json.optInt("keysCallback");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an ACTION_SEND intent and, for type "log" or "database", first copies that data into
	 * the app's external files dir so it can be attached by file URI. Any other type sends the
	 * mail without an attachment. An IOException from starting logcat or writing the log abandons
	 * the whole send. A failed database copy is only logged, and the chooser still opens without
	 * an attachment.
	 */
	public void sendEmail(String type, String email) {

		
		try {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Debug log");
	
			emailIntent.putExtra(Intent.EXTRA_TEXT, "Please check the attachment file");
			
			String line;
			if(type.equals("log")) {
				// "-d" makes logcat dump the current buffer and exit, so the readLine loop below
				// reaches end of stream.
				Process process = Runtime.getRuntime().exec("logcat -d");
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				
				File logFile = new File(mContext.getExternalFilesDir(null), "logCat.txt");
				FileOutputStream fos = null;
				OutputStreamWriter fw = null;
				try {
				fos = new FileOutputStream(logFile);
				fw = new OutputStreamWriter(fos);
				
				while ((line = bufferedReader.readLine()) != null) {
					fw.write(line + "\r\n");
				}
				
				// These closes cover the normal path; the finally block repeats them quietly so an
				// exception mid-copy still releases the streams.
				fw.flush();
				fw.close();
				fos.close();
				} finally {
					closeQuietly(fw);
					closeQuietly(fos);
					closeQuietly(bufferedReader);
				}
				
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
			} else if(type.equals("database")) {
				try {
					File dbFile = mContext.getDatabasePath("allatraCache.db");
					File sdFile = new File(mContext.getExternalFilesDir(null), "allatraCache.db");
					
		            InputStream is = new FileInputStream(dbFile);
		            OutputStream os = new FileOutputStream(sdFile);
		            
		            // Copies in 1024-byte chunks until read returns -1 at end of file.
		            byte[] buffer = new byte[1024];
		            int length;
		            while ((length = is.read(buffer)) > 0) {
		                os.write(buffer, 0, length);
		            }
		            is.close();
		            os.close();
		            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sdFile));
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
	
	
			// Without an app able to take the intent, startActivity throws
			// ActivityNotFoundException, which is turned into a toast.
			try {
				mContext.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(mContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void sendLogEmail(String email) {
		sendEmail("log", email);
	}
	
	public void sendDatabaseEmail(String email) {
		sendEmail("database", email);
	}
	
	/**
	 * Returns the logcat dump as Base64 of its UTF-8 bytes, or null on IOException. Each line is
	 * followed by "\n\r", so the lines "A" and "B" become "A\n\rB\n\r" before encoding.
	 * Base64.DEFAULT inserts line breaks in the encoded text.
	 */
	public String getLogFile(){
		Process process = null;
		BufferedReader bufferedReader = null;
		try {
			process = Runtime.getRuntime().exec("logcat -d");
			bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
		
			StringBuilder log = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line + "\n");
				log.append("\r");
			}
			return Base64.encodeToString(log.toString().getBytes("UTF-8"), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(bufferedReader);
			if (process != null) {
				closeQuietly(process.getOutputStream());
				closeQuietly(process.getErrorStream());
				process.destroy();
			}
		}
		return null;
	}

	/**
	 * Ignores null and swallows close failures so cleanup in finally blocks cannot throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) { }
		}
	}
	
	/**
	 * Returns true only when a listener is registered and the key message was posted; it returns
	 * false when none is registered or building the JSON fails.
	 */
	public boolean onDeviceKeyPressed(String keyCode) {
		if(keysCallback != 0) {
	    	try {
	    		JSONObject json = new JSONObject();
				json.put("keysCallback", keysCallback);
	    		json.put("key", keyCode);
				mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_SET_DEVICE_KEYS_LISTENER_CALLBACK, json));
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean isBackCallbackReady() {
		return backCallback != 0;
	}

	/**
	 * Same contract as onDeviceKeyPressed: true only when a back callback exists and the message
	 * was posted.
	 */
	public boolean onBack() {
		if(backCallback != 0) {
			try {
				JSONObject json = new JSONObject();
				json.put("callback", backCallback);
				mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_ON_BACK_LISTENER_CALLBACK, json));
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public void setOnPauseListener(String inputParams) {
		JSONObject json;
		try {
			json = new JSONObject(inputParams);
			pauseCallback = json.optInt("pauseCallback");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other setters, the back listener id is read from the key "callback".
	 */
	public void setOnBackListener(String inputParams) {
		JSONObject json;
		try {
			json = new JSONObject(inputParams);
			backCallback = json.optInt("callback");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts without reporting whether a listener was registered, unlike onBack and
	 * onDeviceKeyPressed.
	 */
	public void onPausePressed() {
		if(pauseCallback != 0) {
	    	try {
	    		JSONObject json = new JSONObject();
				json.put("pauseCallback", pauseCallback);
				mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_SET_ON_PAUSE_LISTENER_CALLBACK, json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setOnResumeListener(String inputParams) {
		JSONObject json;
		try {
			json = new JSONObject(inputParams);
			resumeCallback = json.optInt("resumeCallback");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void onResumePressed() {
		if(resumeCallback != 0) {
	    	try {
	    		JSONObject json = new JSONObject();
				json.put("resumeCallback", resumeCallback);
				mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_SET_ON_RESUME_LISTENER_CALLBACK, json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Answers asynchronously: the "resultCallback" id, or 0 if absent, is posted back with a
	 * boolean "landscape" computed from Utils.getOrientation.
	 */
	public void isLandscape(String inputParams) {
		JSONObject json;
		try {
			json = new JSONObject(inputParams);
			int callback = json.optInt("resultCallback");
			boolean isLandscape = (Utils.getOrientation(mContext) == Utils.ORIENTATION_LANDSCAPE);
			JSONObject retval = new JSONObject();
			retval.put("callback", callback);
			retval.put("landscape", isLandscape);
			mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_IS_LANDSCAPE_CALLBACK, retval));
		} catch (JSONException e) {
            e.printStackTrace();
		}
	}
	
	/**
	 * Shows or updates one shared progress dialog. setCancelable(false) means the back key cannot
	 * dismiss it, so the only ways out are the optional cancel button or hideSpinner. Unlike the
	 * other callbacks, cancelCallback is read and sent as a string.
	 */
	public void displaySpinner(String inputParams){
		JSONObject json;
		try {
			json = new JSONObject(inputParams);
			
			String title = json.optString("title");
			String message = json.optString("message");
			boolean isCancellable = json.optBoolean("isCancellable", false);
			String cancelText = json.optString("cancelText");
			final String cancelCallback = json.optString("cancelCallback");
			
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(mContext);
			}
			if(isCancellable){
				mProgressDialog.setButton(cancelText, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							JSONObject jsonCancel = new JSONObject();
							jsonCancel.put("callback", cancelCallback);
							mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_DISPLAY_SPINNER_CANCEL_CALLBACK, jsonCancel));
							// After posting the cancel message, the dialog is dismissed and
							// dropped so the next displaySpinner call builds a fresh one.
							hideSpinner();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(false);
			// An already visible spinner just gets its new title and message instead of being
			// shown again.
			if(! mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void hideSpinner(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Shows a single-button alert and posts "resultCallback" when OK is pressed. Any spinner is
	 * hidden first so it does not sit over the alert. Closing the alert without pressing OK posts
	 * nothing, because only the button listener sends a message.
	 */
	public void displayMessageBox(String inputParams) {
		JSONObject json;
		try {
			hideSpinner();
			json = new JSONObject(inputParams);
			String title = json.optString("title");
			String message = json.optString("message");
			final int resultCallback = json.optInt("resultCallback");
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
			
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(message);
			
			alertDialogBuilder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
			    	try {
			    		JSONObject json = new JSONObject();
			    		json.put("callback", resultCallback);
						mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_DISPLAY_MESSAGE_BOX_CALLBACK, json));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			alertDialogBuilder.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds up to three buttons, all posting the same message id with their own callback. Button
	 * 1 is always added as the negative button. Buttons 2 and 3 are added only when their names
	 * are non-empty; optString returns "" for missing keys. For example, names "Cancel" and "OK"
	 * in button1_name and button3_name give a two-button dialog.
	 */
	public void displayConfirmationBox(String inputParams) {
		JSONObject json;
		try {
			hideSpinner();
			json = new JSONObject(inputParams);
			String title = json.optString("title");
			String message = json.optString("message");
			
			String button1Name = json.optString("button1_name");
			final int button1_callback = json.optInt("button1_callback");
			String button2Name = json.optString("button2_name");
			final int button2_callback = json.optInt("button2_callback");
			String button3Name = json.optString("button3_name");
			final int button3_callback = json.optInt("button3_callback");
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
			
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(message);
			
			alertDialogBuilder.setNegativeButton(button1Name,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
			    	try {
			    		JSONObject json = new JSONObject();
						json.put("callback", button1_callback);
						mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_DISPLAY_CONFIRMATION_BOX_CALLBACK, json));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			if(!button2Name.equals("")){
				alertDialogBuilder.setNeutralButton(button2Name,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
				    	try {
				    		JSONObject json = new JSONObject();
							json.put("callback", button2_callback);
							mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_DISPLAY_CONFIRMATION_BOX_CALLBACK, json));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			if(!button3Name.equals("")){
				alertDialogBuilder.setPositiveButton(button3Name,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
				    	try {
				    		JSONObject json = new JSONObject();
							json.put("callback", button3_callback);
							mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_DISPLAY_CONFIRMATION_BOX_CALLBACK, json));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			alertDialogBuilder.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public void startBrowser(String inputParams) {
    	try {
			JSONObject json = new JSONObject(inputParams);
			// getString throws when "url" is absent, so nothing is launched and the exception is
			// only logged.
			String url = json.getString("url");
			
	 		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			mContext.startActivity(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Takes the cache entry for the hash of "url" and renames it, in the same folder, to the
     * requested "fileName". It then opens the file with a viewer chosen by "type". The rename
     * moves the entry, so it no longer exists under its hashed name afterwards.
     */
    public void openCachedFile(String inputParams) {
		JSONObject json;
		try {
			json = new JSONObject(inputParams);
			String cachedUrl = json.getString("url");
			String fileName = json.getString("fileName");
			String fileType = json.getString("type");
			String hashedUrl = StrUtils.getHash(cachedUrl);
			
			CachedFile mCachedFile = CacheUtils.getFileFromCache(mContext, hashedUrl);
			
			String folderPath = mCachedFile.file.getAbsolutePath();
			// Strips the last path segment to get the cache folder, e.g. "/x/cache/abc" becomes
			// "/x/cache".
			folderPath = folderPath.substring(0, folderPath.lastIndexOf(File.separator));
			
			String mimeType;
			// Only "excel", "pdf" and "zip" map to specific MIME types; any other type opens as
			// text/html.
			if(fileType.equals("excel")) {
				mimeType = "application/vnd.ms-excel";
			} else if(fileType.equals("pdf")) {
				mimeType = "application/pdf";
			} else if(fileType.equals("zip")) {
				mimeType = "application/zip";
			} else {
				mimeType = "text/html";
			}
			
			String filePath = folderPath + File.separator + fileName;
			
			File file = new File(filePath);
			
			// Comparing canonical paths rejects a fileName that resolves outside the cache folder.
			// For example, "../a.pdf" resolves to the parent folder, so the method returns without
			// renaming or opening.
			String folderCanonicalPath = new File(folderPath).getCanonicalPath();
			if(!file.getCanonicalPath().startsWith(folderCanonicalPath + File.separator)) {
				return;
			}
			
			if(mCachedFile.file.renameTo(file)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(FileUtils.getUriForFile(mContext, file), mimeType);
	
				// Grants the receiving viewer read access to the URI built by
				// FileUtils.getUriForFile.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mContext.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the callback id into the caller's params object itself, then posts that same object.
	 */
	public void onChildBrowserPageLoaded(JSONObject params) {
		if(pageLoadedCallback == -1) { return; }
		
		try {
			params.put("callback", pageLoadedCallback);
			mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_BROWSER_PAGE_LOADED_CALLBACK, params));
		} catch (JSONException e) { }
	}
	
	public void onChildBrowserPageFailed(JSONObject params) {
		if(pageFailedCallback == -1) { return; }
		
		try {
			params.put("callback", pageFailedCallback);
			mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_BROWSER_PAGE_FAILED_CALLBACK, params));
		} catch (JSONException e) { }
	}
	
	public void onChildBrowserPageCancelled() {
		if(pageCancelledCallback == -1) { return; }
		
		try {
			JSONObject params = new JSONObject();
			params.put("callback", pageCancelledCallback);
			mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_BROWSER_PAGE_CANCELLED_CALLBACK, params));
		} catch (JSONException e) { }
	}
	
	/**
	 * Stores the page callbacks, each -1 when absent, and starts WIGActivity on the URL with the
	 * parent's bridge inherited. A null input does nothing. A missing "url" throws before the
	 * callbacks are changed, so earlier registrations are kept.
	 */
	public void openChildBrowser(String inputParams) {
		if(inputParams != null) {
			JSONObject json;
			try {
				json = new JSONObject(inputParams);
				String url = json.getString("url");
			
				pageLoadedCallback = json.optInt("loadCallback", -1);
				pageFailedCallback = json.optInt("failCallback", -1);
				pageCancelledCallback = json.optInt("cancelCallback", -1);
				
				Intent intent = new Intent(mContext, WIGActivity.class);
				intent.putExtra("Focusable", true);
		    	intent.putExtra("inheritParentJavaBridge", true);
		    	intent.putExtra("PlayURL", url);
		    	mContext.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Finishes only the most recent WIGActivity instance, if one exists.
	 */
	public void closeChildBroser() {
		WIGActivity instance = WIGActivity.getLastInstance();
		if(instance != null) {
			instance.finish();
		}
	}
	
	public void exitApplication(String resultString) {
		exitApp(mContext, resultString);
	}
	
	public static void exitApp(Context context) {
		exitApp(context, null);
	}
	
	/**
	 * Casts the context to Activity, so a non-Activity context throws ClassCastException. A
	 * WIGActivity gets cleanup() before finishing. A result with "userResult" is set only for a
	 * non-empty string; otherwise the activity finishes without a result being set here.
	 */
	public static void exitApp(Context context, String resultString) {
		Activity activity = ((Activity)context);
		if(activity instanceof WIGActivity) {
			((WIGActivity)activity).cleanup();
		}

		if(resultString != null && !resultString.equals("")) {
			Intent resultData = new Intent();
			resultData.putExtra("userResult", resultString);
			activity.setResult(Activity.RESULT_OK, resultData);
		}
		activity.finish();
	}
	
	/**
	 * The callback id is read as a string and is required; a missing key or bad JSON posts nothing
	 * and is not logged.
	 */
	public void getDeviceInfo(String inputParams){
		try {
			JSONObject input = new JSONObject(inputParams);
			JSONObject result = new JSONObject();
			result.put("callback", input.getString("callback"));
			result.put("result", DeviceInfo.getFullDeviceInfo(mContext));
			mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_GET_DEVICE_INFO_CALLBACK, result));
		} catch (JSONException e) { }
	}
	
	public void getDeviceId(String inputParams) {
		try {
			JSONObject input = new JSONObject(inputParams);
			JSONObject result = new JSONObject();
			result.put("callback", input.getString("callback"));
			result.put("result", DeviceInfo.getDeviceIdInfo(mContext));
			mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_GET_DEVICE_ID_CALLBACK, result));
		} catch (JSONException e) { }
	}
	
	/**
	 * URLs ending in ".apk" are downloaded through NetworkTask with localized progress texts, and
	 * any other URL is handed to launchUriActivity. On success the download is renamed to
	 * new_version.apk in its folder and passed to the package installer view intent. On failure a
	 * localized error alert is shown.
	 */
	public void installApplicationUpdate(String inputParams) {
		Utils.NetworkResultListener listener = new Utils.NetworkResultListener() {
			@Override
			public void onDataLoaded(Context context, String filePath) {
				File downloadFile = new File(filePath);
				File updateFile = new File(downloadFile.getParentFile(), "new_version.apk");
				downloadFile.renameTo(updateFile);
	
				Intent intent = new Intent(Intent.ACTION_VIEW);
	        	intent.setDataAndType(FileUtils.getUriForFile(mContext, updateFile), "application/vnd.android.package-archive");
	        	// NEW_TASK lets the installer start even when mContext is not an Activity.
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mContext.startActivity(intent);
			}
			@Override
			public void onProgressChanged(int progress) { }
			@Override
			public void onError(int code, long param) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(Localization.getLocalizedText(mContext, "ErrorUpdate"));
				builder.show();
			}
		};
		
		JSONObject inputParamsJSON;
		try {
			inputParamsJSON = new JSONObject(inputParams);
			String url = inputParamsJSON.optString("url");
			
			if(url.endsWith(".apk")) {
				// A missing "fileSize" gives 0 as the expected content length.
				int contentLength = inputParamsJSON.optInt("fileSize");

				if(url.length() > 0) {
					NetworkTask task = new NetworkTask(mContext, url, 60, Localization.getLocalizedText(mContext, "PleaseWait"), Localization.getLocalizedText(mContext, "LoadingUpdate"), listener, contentLength, null);
					task.execute();
				}
			} else {
				launchUriActivity(url);
			}
		} catch (JSONException e) {}
	}
	
	/**
	 * Returns a new random UUID in its 36-character hyphenated form on each call.
	 */
	public String getGUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	/**
	 * Overwrites each cookie for the URL with an empty value. For example, the header "a=1; b=2"
	 * splits on ";" into "a=1" and " b=2", and the names trimmed from before "=" give setCookie
	 * calls with "a=" and "b=". Nothing happens when no cookies exist for the URL.
	 */
	public void clearCookie(String url) {
		CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(url);
        
        if(cookieString == null || cookieString.equals("")) { return; }
        
        String[] cookies = cookieString.split(";");
        if (cookies.length > 0) {
	        for (int i = 0; i < cookies.length; i++) {
	            String[] cookieparts = cookies[i].split("=");
	            cookieManager.setCookie(url, cookieparts[0].trim() + "=");
	        }
	        CookieSyncManager.getInstance().sync();
        }
	}
	
	/**
	 * Copies the view's drawing cache while the cache is enabled and encodes it as PNG, then
	 * Base64 without line wraps. The result is added as "data" to the input JSON, and the whole
	 * input object, with its "callback", is posted back. A missing "callback" posts nothing.
	 */
	public void getScreenshot(View currentView, String inputParams) {
		JSONObject input;
		try {
			input = new JSONObject(inputParams);
			String callback = input.getString("callback");
			
			currentView.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(currentView.getDrawingCache());
			currentView.setDrawingCacheEnabled(false);
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    // PNG is lossless, so the quality value 100 has no effect on the output.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		
		    input.put("data", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
		    
		    mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_GET_SCREENSHOT_CALLBACK, input));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Returns false instead of throwing when parsing or starting the view intent fails, for
     * example when no app handles the URI.
     */
    private boolean launchUriActivity(String uriToLaunch) {
        boolean isLinkLaunched = false;
        try{
            Uri uri = Uri.parse(uriToLaunch);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
            isLinkLaunched = true;
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        return isLinkLaunched;
    }
	
	/**
	 * Stores the callback before launching, so a later onUriLaunchFinished reports to it. When the
	 * launch fails, errorCode 1 is posted immediately. A missing "callback" or "uri" aborts before
	 * anything is launched.
	 */
	public void launchUri(String inputParams){
        try {
        	JSONObject json = new JSONObject(inputParams);
        	launchUriCallback = json.getInt("callback");
        	String uri = json.getString("uri");
        	
			Log.d("DeviceAPI", "launchUri: " + uri);
        	if(!launchUriActivity(uri)){
				onUriLaunchFinished(null);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Maps the returned URI's host to errorCode 0 for "line_confirm" and 1 for "line_cancel". Any
	 * other host leaves the result object empty, and a null URI means failure with errorCode 1.
	 * The reply always goes to the most recent launchUriCallback.
	 */
	public void onUriLaunchFinished(Uri racedBackUri) {
		try {
			JSONObject result = new JSONObject();
			if(racedBackUri != null){
				if(racedBackUri.getHost().equals("line_confirm")){
					result.put("errorCode", 0);
				}else if(racedBackUri.getHost().equals("line_cancel")){
					result.put("errorCode", 1);
				}
			}else{
				result.put("errorCode", 1);
			}
			
			JSONObject responseObject = new JSONObject();
			responseObject.put("callback", launchUriCallback);
			responseObject.put("result", result);
			
			mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_LAUNCH_URI_CALLBACK, responseObject));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the push service tags to a list holding only the new spid, then echoes the input JSON
	 * back as the callback message. A missing "spid" or any other exception is only logged.
	 */
	public void changeApplicationSpid(String inputParams) {
        try {
        	JSONObject json = new JSONObject(inputParams);
        	String spid = json.getString("spid");
			Log.d("DeviceAPI", "change application spid to: " + spid);
        	List<String> tags = new ArrayList<String>();
        	tags.add(spid);
        	PushManager.setTags(mContext, tags);
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.DEVICE_CHANGE_APP_SPID_CALLBACK, json));
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
}
