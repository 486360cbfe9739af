/*
 * Holds one process-wide record of device settings and a hardware fingerprint, reached through
 * Ins(). Callers set the content tag, provider, app id and key, device type and tips flag
 * directly. checkHardware(Context) fills the fingerprint and app version name. Other classes such
 * as UsrInfo read getDevType() to choose how user data is stored.
 */
package com.rendara.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.rendara.utils.Utils;

public class Dev {
	
	private String hardware;
	private String verCode;
	
	private String contentTag;
	private String provider;
	private String appID;
	private String appKey;
	private int devType;
	private boolean isShowTips;
	
	public String getContentTag() {
		return contentTag;
	}
	public void setContentTag(String contentTag) {
		this.contentTag = contentTag;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public String getAppID() {
		return appID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public int getDevType() {
		return devType;
	}
	public void setDevType(int devType) {
		this.devType = devType;
	}
	public boolean isShowTips() {
		return isShowTips;
	}
	public void setShowTips(boolean isShowTips) {
		this.isShowTips = isShowTips;
	}
	public String getHardware() {
		
		return hardware;
	}
	public String getVerCode() {
		return verCode;
	}
	
	/**
	 * Returns at once when hardware is already set, so the fingerprint and version are computed
	 * only on the first call. The fingerprint joins the model, CPU name, memory, disk space and
	 * network flag with dashes, e.g. parts M, C, R, D, F give "M-C-R-D-F".
	 */
	public void checkHardware(Context ctx) {
		if(!TextUtils.isEmpty(hardware)) return;
		
		String cpuName = Utils.getCpuName();
		String totalMM = Utils.getTotalMemory(ctx);
		String totalDS = Utils.getTotalDiskSpace(ctx);
		String hdLmt = Utils.getNetHardwareFlag(ctx);
		hardware =  String.format("%s-%s-%s-%s-%s", Build.MODEL, cpuName, totalMM, totalDS, hdLmt);
		try {
			PackageInfo pi;
			// If the package lookup fails, verCode stays null even though hardware has already
			// been set.
			pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			verCode = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
	}

	private static Dev instance;
	private Dev() {
		
	}
	public static Dev Ins() {
		if(instance==null) {
			synchronized (Dev.class) {
				if(instance==null) {
					instance = new Dev();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Clears only the static reference; the next Ins() builds a new object with every field unset.
	 */
	public void release() {
		instance = null;
	}
}
