/*
 * Carries request parameters that are serialized with Gson, where each field's @Since value
 * decides whether it is written. Callers fill the fields through setters and hand the object to
 * Gson. Most string fields start as empty strings, so they go out as "" rather than being left
 * out; card_pwd and id start as null.
 */
package com.rendara.data;

import com.google.gson.annotations.Since;

public class Params {
	private String sn = "";
	
	@Since(1.2)
	private String client_id = "";
	
	@Since(1.2)
	private String password = "";
	
	@Since(1.0)
	private String device_id = "";
	
	@Since(1.3)
	private String token = "";
	
	@Since(1.4)
	private String card_sn = "";
	
	private String hardware = "";
	
	private String version = "";
	
	/**
	 * Unlike the other strings this starts as null, so Gson with default settings leaves it out
	 * until it is set.
	 */
	@Since(1.4)
	private String card_pwd;
	
	@Since(1.5)
	private String get = "";
	
	@Since(1.5)
	private String title = "";
	
	@Since(1.5)
	private String letter = "";
	
	@Since(1.5)
	private String order = "";
	
	@Since(1.5)
	private String area = "";
	
	@Since(1.5)
	private String language = "";
	
	@Since(1.5)
	private String year = "";
	
	/**
	 * The int fields default to 0, so at version 1.5 or above they are written as 0 when unset.
	 */
	@Since(1.5)
	private int page;
	
	@Since(1.5)
	private int number;
	
	@Since(1.5)
	private int category;
	
	@Since(1.5)
	private String id;
	
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getClient_id() {
		return client_id;
	}
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getCard_sn() {
		return card_sn;
	}
	public void setCard_sn(String card_sn) {
		this.card_sn = card_sn;
	}
	public String getHardware() {
		return hardware;
	}
	public void setHardware(String hardware) {
		this.hardware = hardware;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getCard_pwd() {
		return card_pwd;
	}
	public void setCard_pwd(String card_pwd) {
		this.card_pwd = card_pwd;
	}
	
	
	public String getGet() {
		return get;
	}
	public void setGet(String get) {
		this.get = get;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Prints only the identifying and credential fields, not the hardware or query fields.
	 */
	@Override
	public String toString() {
		return String.format("[Params: sn=%s client_id=%s password=%s device_id=%s token=%s]", sn, client_id, password, device_id, token );
	}
}
