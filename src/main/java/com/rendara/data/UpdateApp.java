/*
 * A plain holder for one app update entry: list position, download url, tips text, package name
 * and an integer version.
 */
package com.rendara.data;

public class UpdateApp {
	private int position;
	private String url;
	private String tips;
	private String packageName;
	private int verCode;
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	/**
	 * The version accessors read and write the verCode field, and toString prints that same number
	 * as version.
	 */
	public int getVersion() {
		return verCode;
	}
	public void setVersion(int version) {
		this.verCode = version;
	}
	@Override
	public String toString() {
			return String.format("[UpdateApp: position=%d url=%s tips=%s packageName=%s version=%d]", position, url, tips,packageName,verCode);
	}
}
