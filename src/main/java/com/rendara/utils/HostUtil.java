/*
 * Process-wide registry of two host lists, API hosts and data hosts, each with a current pick that
 * rotates round-robin. Hosts are added without duplicates, and API URLs must contain "api".
 * getCurApiHost and getCurDataHost select an entry lazily when none is set, and switchNextApiHost
 * or switchNextDataHost moves the pick to the next entry. apiHostNum and dataHostNum bound the
 * rotation and are kept in step with the lists. reset() clears picks and counts; release() also
 * drops the lists and the singleton.
 */
package com.rendara.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HostUtil {
  private HostUtil() {
    reset();
    apiHosts = new ArrayList<>();
    dataHosts = new ArrayList<>();
  }

  private int apiHostNum;
  private String curApiHost;//api服务器
  private int curApiHostIndex;//当前api服务器
  private String curDataHost;
  private int curDataHostIndex;
  private int dataHostNum;
  private List<String> apiHosts;
  private List<String> dataHosts;
  private String vodUrl;
  private static HostUtil instance = null;

  public static HostUtil Ins() {
    if (instance == null) {
      synchronized (HostUtil.class) {
        if (instance == null) {
          instance = new HostUtil();
        }
      }
    }
    return instance;
  }

  public void addApiHost(String url) {
    // The URL is appended at the end. A URL that is empty, lacks "api", is already present, or
    // arrives after release() is ignored.
    if (!TextUtils.isEmpty(url) && url.contains("api") && apiHosts != null && apiHosts.indexOf(url) < 0) {
      apiHosts.add(url);
      apiHostNum++;
    }
  }

  public void addDataHost(String host) {
    if (TextUtils.isEmpty(host) || dataHosts == null || dataHosts.indexOf(host) >= 0) {
      return;
    }
    dataHosts.add(host);
    dataHostNum++;
  }

  public String getCurApiHost() {
    if (TextUtils.isEmpty(curApiHost)) {
      // Before any switch the index is -1, so the first call selects index 0.
      switchNextApiHost();
    }
    return curApiHost;
  }

  public String getCurDataHost() {
    if (TextUtils.isEmpty(curDataHost)) {
      switchNextDataHost();
    }
    return curDataHost;
  }

  public void release() {
    reset();
    dataHosts = null;
    apiHosts = null;
    instance = null;
  }

  public void reset() {
    // With the indexes back at -1, the next getCur call starts again at the first entry. With the
    // counts at zero, the switch methods do nothing until hosts are added again.
    curDataHostIndex = -1;
    curApiHostIndex = -1;
    Utils.releaseList(apiHosts);
    Utils.releaseList(dataHosts);
    curDataHost = null;
    curApiHost = null;
    apiHostNum = 0;
    dataHostNum = 0;
  }

  public void resetDataHosts() {
    Utils.releaseList(dataHosts);
    // Set to an empty string rather than null; getCurDataHost treats both alike through
    // TextUtils.isEmpty.
    curDataHost = "";
    curDataHostIndex = -1;
    dataHostNum = 0;
  }

  public void switchNextApiHost() {
    if (apiHostNum <= 0)
      return;
    curApiHostIndex++;
    // Wraps to the start: with 3 hosts, index 2 becomes 3 and is reset to 0.
    if (curApiHostIndex >= apiHostNum) {
      curApiHostIndex = 0;
    }
    curApiHost = apiHosts.get(curApiHostIndex);

  }

  public void switchNextDataHost() {
    if (dataHostNum <= 0)
      return;
    curDataHostIndex++;
    if (curDataHostIndex >= dataHostNum) {
      curDataHostIndex = 0;
    }
    curDataHost = dataHosts.get(curDataHostIndex);
  }


  public void addApiHost(int index, String url) {
    // index only has to be non-negative; the URL is still appended at the end, as in
    // addApiHost(String).
    if (!TextUtils.isEmpty(url) && url.contains("api") && apiHosts != null && apiHosts.indexOf(url) < 0 && (index >= 0)) {
      apiHosts.add(url);
      apiHostNum++;
    }
  }

  public void addDataHost(int index, String host) {
    if (TextUtils.isEmpty(host) || index < 0 || dataHosts == null || dataHosts.indexOf(host) >= 0) {
      return;
    }
    // List.add throws IndexOutOfBoundsException when index exceeds the current size.
    dataHosts.add(index, host);
    // Adding one host at 0 into an empty list sets the index to 0 but leaves curDataHost unset.
    // getCurDataHost then switches to index 1, wraps to 0 and returns that host.
    if (curDataHostIndex < 0) {
      curDataHostIndex = 0;
    }
    dataHostNum++;
  }

  public int getApiHostNum() {
    return apiHostNum;
  }

  public List<String> getApiHosts() {
    return apiHosts;
  }

  public int getCurApiHostIndex() {
    return curApiHostIndex;
  }

  public int getDataHostNum() {
    return dataHostNum;
  }

  public List<String> getDataHosts() {
    return dataHosts;
  }

  public String getVodUrl() {
    return vodUrl;
  }

  public void setVodUrl(String vodUrl) {
    this.vodUrl = vodUrl;
  }
}
