/*
 * Starts the SSO link when the app process is created. It first checks whether the package
 * "com.meltavex.service.service" is installed. If it is, it asks SsoClientManager to connect and
 * hands it bHandler. The outcome comes back as messages to bHandler, which stores the manager in
 * the static cm, records a numeric ConnectStatus and shows a toast. Callers read cm through
 * getApplicatonCM, which returns null until a SERVICE_READY message has arrived.
 */
package com.meltavex.service.sso.android.client;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class ServiceProvider extends Application {

	public static SsoClientManager cm = null;

	/**
	 * Holds this class's own scale, not the Constant codes: 0 means not yet known, 1 ready, 2
	 * failed, 3 disconnected and 4 service not installed.
	 */
	public static int ConnectStatus = 0;

	@Override
	public void onCreate() {
		boolean isInstall = isServiceInstall();
		if (!isInstall) {
			// No connection is attempted here, so cm stays null and no handler message follows.
			ConnectStatus = 4;
		} else {
			Log.i("qianyuan", "启动ServiceProvider");
			try {
				// 主动链接service
				SsoClientManager.getSSOManager(this, bHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onCreate();
	}

	/** 返回SsoClientManager的实例对象 */
	public static SsoClientManager getApplicatonCM() {
		Log.i("qianyuan", "返回cm");
		return cm;
	}

	/** 客户端让Serivce连接服务端 */
	public void ConnectService() {
		try {
			SsoClientManager.getSSOManager(this, bHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 断开链接
	 */
	public void unConnectService() {
		try {
			SsoClientManager.quitSSO(this, bHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onLowMemory() {
		super.onLowMemory();
		Log.i("serviceProvider ", "onLowMemory");
	}

	public void onTerminate() {
		super.onTerminate();
		Log.i("serviceProvider ", "onTerminate");
	}
	
	/**
	 * 按系统语言返回对应的提示文本
	 */
	private String getMessage(String message) {
		// getLanguage gives a lowercase code such as "zh". Any language other than "zh" or "en"
		// gets the Chinese text, and an unrecognised message returns "".
		String language = Locale.getDefault().getLanguage();
		if ("zh".equals(language)) {
			if ("service ready".equals(message)) {
				return "人人Service开启";
			} else if ("service failed".equals(message)) {
				return "人人Service连接失败";
			} else if ("service unbind".equals(message)) {
				return "Service解绑";
			}
		} else if ("en".equals(language)) {
			if ("service ready".equals(message)) {
				return "service ready";
			} else if ("service failed".equals(message)) {
				return "service failed";
			} else if ("service unbind".equals(message)) {
				return "service unbind";
			}
		} else {
			if ("service ready".equals(message)) {
				Log.i("qianyuan", "台湾语种或者其他");
				return "人人Service开启";
			} else if ("service failed".equals(message)) {
				return "人人Service连接失败";
			} else if ("service unbind".equals(message)) {
				return "Service解绑";
			}
		}
		return "";
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates it. Here that is the
	 * thread constructing the Application, so handleMessage, and with it the toasts, runs on that
	 * thread.
	 */
	Handler bHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.SERVICE_READY:
				cm = (SsoClientManager) msg.obj;
				ConnectStatus = 1;
				Toast.makeText(ServiceProvider.this, getMessage("service ready"), Toast.LENGTH_LONG).show();
				break;
			case Constant.SERVICE_DISCONNECTED:
				ConnectStatus = 3;
				Toast.makeText(ServiceProvider.this, "人人Service调用失败，请重启手机或者重新安装人人Service", Toast.LENGTH_LONG).show();
				Toast.makeText(ServiceProvider.this, getMessage("service unbind"), Toast.LENGTH_LONG).show();
				Log.i("强制关闭","SERVICE_DISCONNECTED");
			    android.os.Process.killProcess(android.os.Process.myPid()); 
			    System.exit(0);
				
				break;
			case Constant.SERVICE_FAIlED:
				ConnectStatus = 2;
				Toast.makeText(ServiceProvider.this, getMessage("service failed"), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 判断service是否安装到了手机上
	 */
	public boolean isServiceInstall() {
		boolean isInstall = false;
		PackageInfo packageInfo = null;
		try {
			// A flags value of 0 asks only for basic package data. NameNotFoundException is how
			// absence shows up, and the catch turns it into a result of false.
			packageInfo = getPackageManager().getPackageInfo("com.meltavex.service.service", 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			System.out.println("not installed");
			isInstall = false;

		} else {
			isInstall = true;
			System.out.println("is installed");
		}

		return isInstall;
	}

}
