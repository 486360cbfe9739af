package com.galroro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gqzb.cr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GQZB_CR";
  public static final int VERSION_CODE = 20221009;
  public static final String VERSION_NAME = "20221009.0";
  public static final String HOST = "http://api.service.example/api/API_KEY";
  public static final String CR_LIVE_LIST = "http://list-one.example:26789/list/LIST_ID/cr.json";
  public static final String METHOD_LIVE_LIST = "http://list-two.example:25678/list/LIST_ID/live.json";
  public static final String METHOD_LIVE_REG = "1-1-5";
  public static final String TEXT_IMG_TAG = "live";
  public static final String PROVIDER = "com.gqzb.cr.fileprovider";
  public static final String APK_NAME = "Apk.apk";
}
