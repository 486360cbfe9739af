/*
 * Holds one OkHttpClient shared by all calls and offers synchronous request helpers: a JSON POST,
 * GETs with or without headers, a form POST, and raw Response or ResponseBody access. Each helper
 * blocks the calling thread in execute(), so on Android it must run off the main thread. The
 * string helpers read the whole body, close it in finally, and turn any failure into null. The
 * status code is only logged, so the body of an error response is returned like a successful one.
 */
package com.rendara.utils;

import androidx.collection.ArrayMap;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OKHttpUtils {

  private static final String TAG = OKHttpUtils.class.getSimpleName();

  private static OKHttpUtils okHttpUtils;
  /**
   * Static and assigned only in the constructor, so it is built once, together with the singleton.
   */
  private static OkHttpClient okHttpClient;

  public static OKHttpUtils getIns() {
    if (okHttpUtils == null) {
      synchronized (OKHttpUtils.class) {
        if (okHttpUtils == null) {
          okHttpUtils = new OKHttpUtils();
        }
      }
    }
    return okHttpUtils;
  }

  private OKHttpUtils() {
    initNetTools();
  }

  private void initNetTools() {
    // Builder calls with 8-second timeouts; redirect-following is set to false by followRedirects(false).
    okHttpClient = new OkHttpClient.Builder()
        .connectTimeout(8L, TimeUnit.SECONDS)
        .readTimeout(8L, TimeUnit.SECONDS)
        .writeTimeout(8L, TimeUnit.SECONDS)
        .followRedirects(false)
        .build();
  }

  public String getJsonUrlStr(String url, String json) {
    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    Request request = new Request.Builder().url(url).post(requestBody).build();
    ResponseBody body = null;
    try {
      Response response = okHttpClient.newCall(request).execute();
      MLog.d(TAG, String.format("url=%s code=%d", url, response.code()));
      body = response.body();
      // string() reads the full body into memory and decodes it with the response's charset, UTF-8
      // by default.
      return body.string();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (body != null) {
          body.close();
        }
      } catch (Exception e) {
      }
    }
    return null;
  }

  /**
   * Returns the body unread and unclosed; the caller owns it and must close it to free the
   * connection.
   */
  public ResponseBody getUrlBody(String url) {
    Response response = pUrl(url);
    return response == null ? null : response.body();
  }

  public String getUrlStr(String url) {
    ResponseBody body = null;
    Response response = pUrl(url);
    try {
      // When pUrl returned null, this line throws NullPointerException, and the empty catch turns
      // it into a null result.
      body = response.body();
      return body.string();
    } catch (Exception e) {
    } finally {
      if (body != null)
        body.close();
    }
    return null;
  }

  public Response pUrl(String url) {
    Request request = new Request.Builder().url(url).build();
    try {
      // Network failures give null. An unparsable url makes the builder above throw out of this
      // method instead. A returned Response holds an open body that the caller must close.
      return okHttpClient.newCall(request).execute();
    } catch (Exception e) {
    }
    return null;
  }

  public String getUrlStr(String url, ArrayMap<String, String> headers) {
    Request.Builder b = new Request.Builder();
    // A null or empty headers map adds no headers.
    int size = headers == null ? 0 : headers.size();
    if (size > 0) {
      for (String key : headers.keySet()) {
        b.addHeader(key, headers.get(key));
      }
    }
    Request request = b.url(url).build();
    ResponseBody body = null;
    try {
      Response response = okHttpClient.newCall(request).execute();
      body = response.body();
      return body.string();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (body != null) {
          body.close();
        }
      } catch (Exception e) {
      }
    }
    return null;
  }

  /**
   * Values are sent as a form-encoded body, not as JSON. With a null or empty map no body is
   * attached, and the request goes out as a GET.
   */
  public String getJsonUrlStr(String url, ArrayMap<String, String> headers, ArrayMap<String, String> json) {
    Request.Builder b = new Request.Builder();
    int size = headers == null ? 0 : headers.size();
    if (size > 0) {
      for (String key : headers.keySet()) {
        b.addHeader(key, headers.get(key));
      }
    }
    size = json == null ? 0 : json.size();
    if (size > 0) {
      FormBody.Builder rb = new FormBody.Builder();
      for (String key : json.keySet()) {
        rb.add(key, json.get(key));
      }
      b = b.post(rb.build());
    }

    Request request = b.url(url).build();
    ResponseBody body = null;
    try {
      Response resp = okHttpClient.newCall(request).execute();
      MLog.d(TAG, String.format("url=%s code=%d", url, resp.code()));
      body = resp.body();
      return body.string();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (body != null) {
          body.close();
        }
      } catch (Exception e) {
      }
    }
    return null;
  }

  public OkHttpClient getOhc() {
    return okHttpClient;
  }
}
