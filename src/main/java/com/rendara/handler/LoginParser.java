/*
 * Reads a login response JSON with a streaming Gson JsonReader and spreads its parts over shared
 * singletons and this object's fields. The top-level loop in parse keeps the numeric "code" and
 * string "msg" and hands the "data" object to parseDataObj, which sends "app", "client" and
 * "server" objects to their own parsers. The client fields go into UsrInfo, server hosts become
 * API and data hosts in HostUtil and are saved through AppAdapter, and app data yields the contact
 * and the list of apps with newer versions. After reading, the code sets the UsrInfo login flags;
 * callers then read the results through the getters.
 */
package com.rendara.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class LoginParser {
	private static final String TAG = "LoginParser";
	private Context mCtx;
	/**
	 * Starts at -1, which the switch in parse treats like any unknown code.
	 */
	private int code = -1;
	private String contact, msgStr;
	/**
	 * Null before the first parse; reset gives each parse a new empty list, and parseUpgradeItem
	 * appends to it.
	 */
	private List<UpdateApp> updateApps;
	
	private AppAdapter appAdapter;
	
	public LoginParser(Context ctx) {
		mCtx = ctx;
		appAdapter = AppAdapter.getInstance(mCtx);
	}
	
	private void clearDatas() {
		if (updateApps != null) {
			updateApps.clear();
			updateApps = null;
		}
	}
	
	/**
	 * The name variable keeps the last key read, so the following value token can be matched to
	 * "contact" or "upgrade"; the upgrade array is skipped when the stored KEY_USR_REFUSE_UPDATE
	 * flag is set.
	 */
	private void parseAppObj(JsonReader reader) {
		String name=null, value=null;
		boolean refuseUpdate = AppAdapter.getInstance(mCtx).getB("KEY_USR_REFUSE_UPDATE");
		String[] tips_array = (String[])AppAdapter.getInstance(mCtx).getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token)) {
					name = reader.nextName();
					if (!Utils.isNeedKey(name, "contact", "upgrade")) {
						reader.skipValue();
					}
				} else if (JsonToken.STRING.equals(token)) {
					value = reader.nextString();
					if (name.equals("contact")) {
						MLog.d(TAG, String.format("login contact=%s", value));
						contact = value;
						AppAdapter.getInstance(mCtx).saveStr("contact", value);
					}
				} else if (JsonToken.BEGIN_ARRAY.equals(token)) {
					if (name.equals("upgrade") && !refuseUpdate) {
						parseUpgrade(reader);
					} else {
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.endObject();
			} catch (Exception e) {
			}
		}
	}
	
	private void parseCliObj(JsonReader reader) {
		String name;
		UsrInfo usrInfo = UsrInfo.Ins();
		try {
			reader.beginObject();
			// Each branch reads or skips the value after its name, so the next peek is again a
			// name or the object's end.
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token)) {
					name = reader.nextName();
					if (name.equals("expire_time")) {
						// Long.valueOf throws on a non-numeric value, which ends reading of the
						// rest of the client object through the catch below.
						usrInfo.setExpireTimeStamp(Long.valueOf(reader.nextString()));
					}
					else if (name.equals("token")) {
						usrInfo.setUsrTOKEN(reader.nextString());
					}
					else if (name.equals("client_id")) {
						usrInfo.setUsrID(reader.nextString());
					}
					else if (name.equals("password")) {
						usrInfo.setUsrPS(reader.nextString());
					}
					else if (name.equals("duration")) {
						String expire = reader.nextString();
						usrInfo.setExpire(expire);
						MLog.d(TAG, String.format("expire=%s",expire));
					}
					else {
						reader.skipValue();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.endObject();
			} catch (Exception e) {
			}
		}
	}
	
	private void parseDataObj(JsonReader reader) {
		JsonToken token;
		String name=null;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				token = reader.peek();
				if (JsonToken.NAME.equals(token)) {
					name = reader.nextName();
					if (!Utils.isNeedKey(name, "app", "client", "server")) {
						reader.skipValue();
					}
				} else if (JsonToken.BEGIN_OBJECT.equals(token)) {
					// The key comes from the NAME token read on the previous pass.
					if (name.equals("app")) {
						parseAppObj(reader);
					} else if (name.equals("client")) {
						parseCliObj(reader);
					} else if (name.equals("server")) {
						parseSerObj(reader);
					}
				} else {
					// an array, a string or null under app, client or server carries nothing used here
					reader.skipValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.endObject();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Keeps order and drops empty and repeated URLs, so [{url:"a"},{url:"a"},{url:""}] gives
	 * ["a"].
	 */
	private List<String> parseHostArr(JsonReader reader) {
		List<String> arr = new ArrayList<String>();
		String url;
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				if (JsonToken.BEGIN_OBJECT.equals(token)) {
					url = parseHostObj(reader);
					if (!TextUtils.isEmpty(url) && arr.indexOf(url)<0) {
						arr.add(url);
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.endArray();
			} catch (Exception e) {
			}
		}
		return arr;
	}
	
	/**
	 * Returns the last "url" value in the object, or null when there is none.
	 */
	private String parseHostObj(JsonReader reader) {
		String name, url=null;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token)) {
					name = reader.nextName();
					if (name.equals("url")) {
						url = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.endObject();
			} catch (Exception e) {
			}
		}
		return url;
	}
	
	private void parseSerObj(JsonReader reader) {
		String name, apiHost, api=null;
		List<String> hosts = null;
		HostUtil hostUtil = HostUtil.Ins();
		StringBuilder builder = new StringBuilder();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token)) {
					name = reader.nextName();
					// Only the first of "hosts" or "host" is parsed; a later one falls through to
					// the skip branches.
					if (hosts==null && (name.equals("hosts") || name.equals("host"))) {
						hosts = parseHostArr(reader);
					} else if (name.equals("api")) {
						api = reader.nextString();
					}
					else if (name.equals("vod")) {
						hostUtil.setVodUrl(reader.nextString());
					}
					else {
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.endObject();
			} catch (Exception e) {
			}
		}
		int size = hosts==null ? 0 : hosts.size();
		if (size > 0) {
			List<String> apiList = new ArrayList<String>(size);
			for (int i=0;i<size;i++) {
				name = hosts.get(i);
				builder.setLength(0);
				builder.append(name);
				builder.append(api);
				apiHost = builder.toString();
				hostUtil.addApiHost(apiHost);
				hostUtil.addDataHost(name);
				apiList.add(apiHost);
			}
			AppAdapter.getInstance(null).saveHost(apiList);
			apiList.clear();
			hosts.clear();
		}
	}
	
	/**
	 * Builds three lists indexed alike: candidate packages, their installed version codes, and
	 * their tips. This app comes first with tips_array[0], then each configured entry at position
	 * i uses tips_array[i+1].
	 */
	private void parseUpgrade(JsonReader reader) {
		String[] pkg_array = (String[])appAdapter.getObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
		String[] tips_array = (String[])appAdapter.getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");
		int pkg_len = pkg_array==null ? 0 : pkg_array.length;
		int tips_len = tips_array==null ? 0 : tips_array.length;
		PackageManager pm = mCtx.getPackageManager();
		List<String> pkg_exs = new ArrayList<>();
		List<String> tips_exs = new ArrayList<>();
		List<Integer> vcodes = new ArrayList<>();
		String entry;
		int vcode=0;
		// Runs once; if this app's own package lookup fails, nothing is added for it and the
		// configured entries start at index 0.
		do {
			String packname = mCtx.getPackageName();
			try {
				PackageInfo pi = pm.getPackageInfo(packname, 0);
				pkg_exs.add(packname);
				vcodes.add(pi.versionCode);
				if (tips_len > 0) {
					tips_exs.add(tips_array[0]);
				}
			} catch (Exception e) {
			}
		} while(false);
		// entries are "packagename-flag": flag 0 always checks, flag 1 only when installed
		for (int i=0;i<pkg_len;i++) {
			entry = pkg_array[i];
			if (TextUtils.isEmpty(entry)) {
				continue;
			}
			// For example "com.example.player-1" splits into the package and flag "1"; any entry
			// that does not split into exactly two parts, such as a package name containing a
			// dash, is skipped.
			String[] arr = entry.split("-");
			if (arr.length != 2) {
				continue;
			}
			String pn = arr[0];
			MLog.d(TAG, "parseUpgrade "+pn);
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo(pn, 0);
				vcode = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// A package that is not installed counts as version 0, so for a flag-0 entry any
				// offered version above 0 is newer.
				vcode = 0;
			}
			// A flag-1 entry for an uninstalled package is dropped, as is any flag other than "0"
			// or "1".
			if (arr[1].equals("0") || (arr[1].equals("1") && pi != null)) {
				pkg_exs.add(pn);
				vcodes.add(vcode);
				if (tips_len > i+1) {
					tips_exs.add(tips_array[i+1]);
				}
			}
		}
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				// Only objects describe upgrades; other array elements are skipped.
				if (!JsonToken.BEGIN_OBJECT.equals(token)) {
					reader.skipValue();
					continue;
				}
				parseUpgradeItem(reader, pkg_exs, vcodes, tips_exs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.endArray();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Reads packagename, version and url from one upgrade object. The package is looked up in
	 * pkg_exs to find the matching installed version code and tips.
	 */
	private void parseUpgradeItem(JsonReader reader, 
			final List<String> pkg_exs, final List<Integer> vcodes, final List<String> tips_exs) {
		String name, packagename=null, version=null, url=null;
		int index = 0;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token)) {
					name = reader.nextName();
					if (name.equals("packagename")) {
						packagename = reader.nextString().trim();
						// indexOf returns -1 for a package that is not a candidate, which makes
						// the check below drop the item.
						index = pkg_exs.indexOf(packagename);
					} else if (name.equals("version")) {
						version = reader.nextString().trim();
					} else if (name.equals("url")) {
						url = reader.nextString().trim();
					} else {
						reader.skipValue();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.endObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing packagename leaves index at 0 but is still rejected by the empty-name test.
		if (index<0 
				|| TextUtils.isEmpty(packagename) 
				|| TextUtils.isEmpty(version) 
				|| TextUtils.isEmpty(url)) {
			return;
		}
		try {
			// For example version "42" against an installed 40 adds an UpdateApp; a non-numeric
			// version throws and the item is silently dropped.
			int in_version = Integer.valueOf(version);
			int currVersion = vcodes.get(index);
			if (currVersion < in_version) {
				UpdateApp ua = new UpdateApp();
				ua.setPackageName(packagename);
				ua.setVersion(in_version);
				if (tips_exs.size() > index) {
					ua.setTips(tips_exs.get(index));
				}
				ua.setUrl(url);
				updateApps.add(ua);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The name variable remembers the last key so the value branches know what they belong to. The
	 * first object seen with no key is the root and is opened directly.
	 */
	public void parse(String json) {
		clearDatas();
		reset();
		if (!TextUtils.isEmpty(json)) {
			StringReader sr = new StringReader(json);
			JsonReader reader = new JsonReader(sr);
			JsonToken token;
			String name=null, value=null;
			int val = 0;
			UsrInfo usrInfo;
			try {
				// The loop ends when hasNext reports the root object's closing brace.
				while (reader.hasNext()) {
					token = reader.peek();
					if (JsonToken.BEGIN_OBJECT.equals(token)) {
						if (TextUtils.isEmpty(name)) {
							reader.beginObject();
						} else if (name.equals("data")) {
							parseDataObj(reader);
						}
					} else if (JsonToken.END_OBJECT.equals(token)) {
						reader.endObject();
					} 
					else if (JsonToken.NAME.equals(token)) {
						name = reader.nextName();
						if (!Utils.isNeedKey(name, "data", "code", "msg")) {
							reader.skipValue();
						}
					} else if (JsonToken.STRING.equals(token)) {
						value = reader.nextString();
						if (name.equals("msg")) {
							msgStr = value;
							MLog.d(TAG, "parse msg "+msgStr);
						}
					} else if (JsonToken.NUMBER.equals(token)) {
						// nextInt throws on a value such as 1.5, which ends the loop and leaves
						// the fields read so far.
						val = reader.nextInt();
						if (name.equals("code")) {
							code = val;
						}
					} else if (JsonToken.BEGIN_ARRAY.equals(token)) {
						// A "data" array carries nothing used here and is skipped.
						if (name.equals("data")) {
							reader.skipValue();
						}
					} else {
						reader.skipValue();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MLog.e(TAG, "parseAct err");
			} finally {
				try {
					reader.close();
				} catch (Exception e) {
				}
				try {
					sr.close();
				} catch (Exception e) {
				}
			}
			usrInfo = UsrInfo.Ins();
			// Codes 0, 10012, 10017 and 10020 mean a successful login, 10016 means payment is
			// needed and 10015 means a password is needed. Any other code, including -1, clears
			// all three flags.
			switch (code) {
				case 0:
				case 10012:
				case 10017:
				case 10020:
					usrInfo.setLoginOk(true);
					usrInfo.setNeedPay(false);
					usrInfo.setNeedPS(false);
					break;
				case 10016:
					usrInfo.setLoginOk(false);
					usrInfo.setNeedPay(true);
					usrInfo.setNeedPS(false);
					break;
				case 10015:
					usrInfo.setLoginOk(false);
					usrInfo.setNeedPay(false);
					usrInfo.setNeedPS(true);
					break;
				default:
					usrInfo.setLoginOk(false);
					usrInfo.setNeedPay(false);
					usrInfo.setNeedPS(false);
					break;
			}
		}
	}
	
	/**
	 * Drops the context, adapter and results; getUpdateApps returns null afterwards.
	 */
	public void release() {
		clearDatas();
		appAdapter = null;
		contact = null;
		msgStr = null;
		mCtx = null;
	}
	
	private void reset() {
		updateApps = new ArrayList<>();
	}

	public int getCode() {
		return code;
	}
	
	public String getContact() {
		return contact;
	}
	
	public String getMsgStr() {
		return msgStr;
	}
	
	/**
	 * Returns the list itself rather than a copy; it is empty, not null, after a parse with no
	 * upgrades.
	 */
	public List<UpdateApp> getUpdateApps() {
		return updateApps;
	}
	
}
