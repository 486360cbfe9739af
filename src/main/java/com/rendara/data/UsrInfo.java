/*
 * Keeps one process-wide set of login data: five strings (id, password, MAC, serial, token) plus
 * login, payment and expiry flags. readUserInfo loads the five strings from a file with one value
 * per line under the app root, but only when a matching marker file exists. It then fills a
 * missing MAC or serial from device ids. writeUserInfo saves the strings back and creates the
 * markers. Both return early until setConfName has been called, and Dev's device type decides
 * whether the file or CYUtil does the loading and saving.
 */
package com.rendara.data;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.utils.CYUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.io.File;
import java.util.Arrays;

public class UsrInfo {
	private static final String TAG = UsrInfo.class.getSimpleName();
	
	private final int USR_INFO_NUM = 5;
	//ID    PSWD    MAC    SN   TK
	private String[] usrInfos = new String[USR_INFO_NUM];
	private int tlen;
	private boolean isNeedPS;
	private boolean isLoginOk;
	private String confName;
	private String expire;
	private long expireTimeStamp;
	private String needCheckPackageInfoForUpdate;
	private String msgStr;
	private String extraAuthKey;
	private boolean needPay;
	public boolean isNeedPay() {
		return needPay;
	}
	public void setNeedPay(boolean needPay) {
		this.needPay = needPay;
	}
	public String getXak() {
		return extraAuthKey;
	}
	public void setXak(String xak) {
		this.extraAuthKey = xak;
	}
	public long getExpireTimeStamp() {
		return expireTimeStamp;
	}
	public void setExpireTimeStamp(long expireTimeStamp) {
		this.expireTimeStamp = expireTimeStamp;
	}
	public String getMsgStr() {
		return msgStr;
	}
	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}
	public String getNeedCheckPackageInfoForUpdate() {
		return needCheckPackageInfoForUpdate;
	}
	public void setNeedCheckPackageInfoForUpdate(
			String needCheckPackageInfoForUpdate) {
		this.needCheckPackageInfoForUpdate = needCheckPackageInfoForUpdate;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public boolean isLoginOk() {
		return isLoginOk;
	}
	public void setLoginOk(boolean noNeedLogin) {
		this.isLoginOk = noNeedLogin;
	}
	public String getConfName() {
		return confName;
	}
	public void setConfName(String confName) {
		this.confName = confName;
	}
	public boolean isNeedPS() {
		return isNeedPS;
	}
	public void setNeedPS(boolean isNeedPS) {
		this.isNeedPS = isNeedPS;
	}
	public String getUsrID() {
		return usrInfos[0];
	}
	public void setUsrID(String usrID) {
		this.usrInfos[0]=usrID;
	}
	public String getUsrPS() {
		return usrInfos[1];
	}
	public void setUsrPS(String usrPS) {
		this.usrInfos[1]=usrPS;
	}
	public String getUsrMAC() {
		return usrInfos[2];
	}
	public void setUsrMAC(String usrMAC) {
		this.usrInfos[2]=usrMAC;
	}
	public String getUsrSN() {
		return usrInfos[3];
	}
	public void setUsrSN(String usrSN) {
		this.usrInfos[3]=usrSN;
	}
	public String getUsrTOKEN() {
		return usrInfos[4];
	}

	public void setUsrTOKEN(String usrTOKEN) {
		this.usrInfos[4]=usrTOKEN;
	}
	public int getTlen() {
		return tlen;
	}
	public void setTlen(int tlen) {
		this.tlen = tlen;
	}
	
	/**
	 * True only when all five slots are non-empty; writeUserInfo saves nothing otherwise.
	 */
	public boolean isInfoOK() {
		for(int i=0;i<USR_INFO_NUM;i++) {
			if(TextUtils.isEmpty(usrInfos[i])) return false;
		}
		return true;
	}

	/**
	 * Sets every slot to "" rather than null, so isInfoOK() is false after a reset. confName,
	 * expire and the message fields keep their values.
	 */
	public void reset() {
		tlen = 0;
		Arrays.fill(usrInfos,"");
		isNeedPS = false;
		needPay = false;
		isLoginOk=false;
	}
	public void release() {
		instance = null;
		usrInfos = null;
		confName = null;
		expire = null;
		needCheckPackageInfoForUpdate = null;
		msgStr = null;
	}
	private static volatile UsrInfo instance;
	private UsrInfo() {
		reset();
	}
	public static UsrInfo Ins() {
		if(instance==null) {
			synchronized (UsrInfo.class) {
				if(instance==null) {
					instance = new UsrInfo();
				}
			}
		}
		return instance;
	}

	public void readUserInfo(Context ctx) {
		if(TextUtils.isEmpty(confName) || ctx==null) return;
		int devType = Dev.Ins().getDevType();
		StringBuilder fName = new StringBuilder();
		try {
			boolean jyEx = false;
			fName.append(Utils.getRootPath(ctx)).append(File.separator);
			// lengthOrg marks the end of "root/", so each marker name replaces the config name
			// with "." plus a suffix, e.g. root/.X for suffix X.
			final int lengthOrg = fName.length();
			fName.append(confName);
			String cfgPath = fName.toString();
			String ext = Utils.enF(cfgPath);
			if(!TextUtils.isEmpty(ext)) {
				fName.setLength(lengthOrg);
				fName.append(".").append(ext);
				jyEx = new File(fName.toString()).exists();
			}
			// The fallback marker uses the config file's last-modified time. If the config file is
			// missing, File.lastModified() gives 0 and root/.0 is checked.
			File f = new File(cfgPath);
			if(!jyEx) {
				fName.setLength(lengthOrg);
				fName.append(".").append(f.lastModified());
				jyEx = new File(fName.toString()).exists();
			}
			
			if(jyEx) {
				if(devType==17177173||devType==17177172) {
					CYUtil.in(ctx);
				} else {
					String info = Utils.getFileContentForPath(cfgPath);
					if(!TextUtils.isEmpty(info)) {
						String[] usrInfoA = info.split("\n");
						// Line i goes to slot i. With fewer than five lines the later slots keep
						// their earlier values; a sixth line throws, and the catch turns that into
						// reset().
						for(int i=0;i<usrInfoA.length;i++) {
							usrInfos[i] = usrInfoA[i];
						}
					}
				}
				
				String mac = this.getUsrMAC();
				if(!TextUtils.isEmpty(mac)) {
					// A MAC that fails both format checks is cleared, so the block below replaces
					// it with a device id.
					boolean jyok = Utils.jyMac(mac) || Utils.jyMacLong(mac);
					if(!jyok){
						MLog.d(TAG, "mac is err");
						this.setUsrMAC(null);
					} else {
						MLog.d(TAG, "mac is ok");
					}
				}
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
			reset();
		}
		
		// Runs even after a failed load or a missing marker. For type 18188181 and the default
		// types, slot 2 gets a device id and slot 3 is set to that same value, so the serial
		// equals the MAC. Types 17177172 and 17177173 set only slot 2 and then call CYUtil.nsG().
		if(TextUtils.isEmpty(this.getUsrMAC()) || TextUtils.isEmpty(this.getUsrSN())) {
			if(devType==18188181) {
				usrInfos[2] = Utils.getOemID(ctx);
				usrInfos[3] = getUsrMAC();
			} else if(devType==17177172||devType==17177173) {
				usrInfos[2] = Utils.getOemID(ctx);
				CYUtil.nsG();
			} else {
				if(ctx.getPackageName().contains("cool")) {
					usrInfos[2] = Utils.getOemID(ctx);
				} else {
					usrInfos[2] = Utils.getDevID(ctx);
				}
				usrInfos[3] = getUsrMAC();
			}
		}
	}
	/**
	 * Deletes the old config first, so a failed save leaves no config file. Markers are created
	 * only after a successful save: the first is named from Utils.enF of the config path, and the
	 * second from that first marker's last-modified time.
	 */
	public void writeUserInfo(Context ctx) {
		if(TextUtils.isEmpty(confName) || ctx==null) return;
		if(!isInfoOK()) return;
		
		StringBuilder fName = new StringBuilder();
		File toF = new File(Utils.getRootPath(ctx), confName);
		if(toF.exists()) toF.delete();
		
		boolean saved = false;
		int devType = Dev.Ins().getDevType();
		
		if(devType==17177173||devType==17177172) {
			saved = CYUtil.out(ctx);
		} else {
			fName.setLength(0);
			for(int i=0;i<USR_INFO_NUM;i++) {
				fName.append(usrInfos[i]).append("\n");
			}
			saved = Utils.saveFileContentForPath(String.format("%s/%s",Utils.getRootPath(ctx), confName), fName.toString());
		}
		
		if(saved) {
			String ext = Utils.enF(toF.getAbsolutePath());
			if(TextUtils.isEmpty(ext))return;
			fName.setLength(0);
			fName.append(Utils.getRootPath(ctx)).append(File.separator).append(".");
			final int lengthOrg = fName.length();
			fName.append(ext);
			File jyf = new File(fName.toString());
			if(!jyf.exists()) {
				try {
					jyf.createNewFile();
				} catch (Exception e) {
				}
			}
			fName.setLength(lengthOrg);
			fName.append(jyf.lastModified());
			jyf = new File(fName.toString());
			if(!jyf.exists()) {
				try {
					jyf.createNewFile();
				} catch (Exception e) {
				}
			}
		}
	}
}
