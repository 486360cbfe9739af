/*
 * Scans a JSON array of update entries and keeps the download url of one that targets this app
 * with a higher version code. The constructor reads the installed package name and versionCode
 * from the app context. parse walks the array and hands each object to parseItem, which sets
 * serApkUrl when an entry qualifies. getSerApkUrl returns that url, or null if no entry qualified.
 */
package com.selvarel.parsers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.utils.MLog;
import com.utils.AppMain;

import java.io.IOException;
import java.io.StringReader;

public class UpdateParser {
	private static final String TAG = UpdateParser.class.getSimpleName();
	
	private int selfVerCode;
	private String serApkUrl;
	private String selfPckName = AppMain.getAppCtx().getPackageName();
	
	public UpdateParser() {
		try {
			PackageInfo pi=AppMain.getAppCtx().getPackageManager().getPackageInfo(selfPckName,0);
			// If the lookup fails, selfVerCode stays 0, so any entry with a positive version
			// counts as newer.
			selfVerCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	public void release() {
	}
	public String getSerApkUrl() {
		return serApkUrl;
	}

	public void parse(String jsonStr) {
		if(TextUtils.isEmpty(jsonStr))return;
		
		StringReader strReader = new StringReader(jsonStr);
		JsonReader reader = new JsonReader(strReader);
		
		try {
			reader.beginArray();
			// Elements that are not objects are skipped, so in [1, {...}] only the object is
			// examined.
			while(reader.hasNext()) {
				JsonToken token = reader.peek();
				MLog.d(TAG, "parse " + token);
				if(JsonToken.BEGIN_OBJECT.equals(token)) {
					parseItem(reader);
				} else {
					reader.skipValue();
				}
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			try{reader.endArray();} catch(Exception e){}
			try{reader.close();} catch(Exception e){}
			try{strReader.close();} catch(Exception e){}
		}
	}
	private void parseItem(JsonReader reader) {
		String apkUrl = null;
		String version = null;
		String package_name = null;
		try {
			reader.beginObject();
			while(reader.hasNext()) {
				JsonToken token = reader.peek();
				MLog.d(TAG, "parseItem " + token);
				
				if(JsonToken.NAME.equals(token)) {
					String token_name = reader.nextName();
					if(token_name.equals("url")) {
						apkUrl = reader.nextString();
					} else if(token_name.equals("version")) {
						version = reader.nextString();
					} else if(token_name.equals("package_name")) {
						package_name = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// a broken item never yields an update url
			return;
		}finally{
			try{reader.endObject();} catch(Exception e){}
		}
		
		// All three fields must be present, package_name must equal this app's package, and
		// version must parse as an integer, or the entry is ignored. Each qualifying entry
		// overwrites serApkUrl: with installed code 5 and entries 7 then 6, the url of the 6 entry
		// is kept.
		if(!TextUtils.isEmpty(apkUrl)
			&& !TextUtils.isEmpty(version)
			&& !TextUtils.isEmpty(package_name)
			&& package_name.equals(selfPckName)) {
			try{
				int versionCode = Integer.valueOf(version);
				if(versionCode > selfVerCode) {
					serApkUrl = apkUrl;
				}
			} catch(Exception e) {
			}
		}
	}
	
}
