package com.rendara.data;

/**
 * The "system" part of a request (from, version, nonce, time, sign).
 */
public class System {
	/**
	 * Fields are only set, never read back here. Gson serializes the private fields directly.
	 */
	private String from;
	private String version;
	private String nonce;
	private String time;
	private String sign;
	public void setFrom(String from) {
		this.from = from;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	@Override
	public String toString() {
		return "System{from=" + from + ", version=" + version + ", nonce=" + nonce + ", time=" + time + ", sign=" + sign + "}";
	}
}
